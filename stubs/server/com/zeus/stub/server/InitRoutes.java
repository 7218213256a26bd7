package com.zeus.stub.server;

/** Stand-in server routes: Init. */
public class InitRoutes {
    static void register() {
    }
}
