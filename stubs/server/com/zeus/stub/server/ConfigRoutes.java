package com.zeus.stub.server;

/** Stand-in server routes: Config. */
public class ConfigRoutes {
    static void register() {
    }
}
