package com.zeus.stub.server;

/** Stand-in server routes: Analytics. */
public class AnalyticsRoutes {
    static void register() {
    }
}
