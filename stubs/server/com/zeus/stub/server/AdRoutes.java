package com.zeus.stub.server;

/** Stand-in server routes: Ad. */
public class AdRoutes {
    static void register() {
    }
}
