package com.zeus.stub.server;

/** Stand-in server routes: CashOut. */
public class CashOutRoutes {
    static void register() {
    }
}
