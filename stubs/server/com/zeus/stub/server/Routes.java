package com.zeus.stub.server;

/** The stand-in server's routes, one class an area. */
class Routes {
    static void registerAll() {
        InitRoutes.register();
        UserRoutes.register();
        RealNameRoutes.register();
        PayRoutes.register();
        CashOutRoutes.register();
        ServiceRoutes.register();
        AdRoutes.register();
        AnalyticsRoutes.register();
        ConfigRoutes.register();
        SupportRoutes.register();
    }
}
