package com.zeus.stub.server;

/** Stand-in server routes: Support. */
public class SupportRoutes {
    static void register() {
    }
}
