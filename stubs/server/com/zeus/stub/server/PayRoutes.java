package com.zeus.stub.server;

/** Stand-in server routes: Pay. */
public class PayRoutes {
    static void register() {
    }
}
