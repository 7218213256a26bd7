package com.zeus.stub.server;

/** Stand-in server routes: Service. */
public class ServiceRoutes {
    static void register() {
    }
}
