package com.zeus.stub.server;

/** Stand-in server routes: RealName. */
public class RealNameRoutes {
    static void register() {
    }
}
