package com.zeus.stub.server;

/** Stand-in server routes: User. */
public class UserRoutes {
    static void register() {
    }
}
