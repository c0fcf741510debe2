package com.welmelor.app;

import com.brirolor.areasdk.sdk.AreaNetClient;
import com.brirolor.areasdk.standin.AreaMachineStandIn;
import com.brirolor.code.app.AppGlobal;
import com.brirolor.global.Config;
import com.welmelor.app.smarthome.until.SmartConfigs;
import com.welmelor.standin.gateway.GatewayStandIn;
import com.welmelor.standin.server.BackendServer;

import org.robolectric.RuntimeEnvironment;

/**
 * The stand-ins on loopback for runs and tests: the backend server, the LAN machines and the
 * smart-home gateway (SmartConfigs' search address and port point at it), started once per
 * Robolectric sandbox, and the app pointed at them as TestActivity's Save does (Config
 * plus AppGlobal), before the first request. {@link #reset()} puts their data back to the seed.
 */
public final class StandIns {
    public static BackendServer server;
    public static AreaMachineStandIn machines;
    public static GatewayStandIn gateway;

    public static synchronized void start() {
        try {
            if (server == null) {
                server = BackendServer.start(0);
                machines = AreaMachineStandIn.start(0);
                gateway = GatewayStandIn.start(0);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Config.BASE_URL = server.baseUrl();
        Config.H5BASE_URL = server.baseUrl();
        AppGlobal.init(RuntimeEnvironment.getApplication()).withApiHost(Config.BASE_URL).configure();
        AreaNetClient.setSearchAddress(AreaMachineStandIn.MACHINE_IP);
        AreaNetClient.setPort(machines.getPort());
        SmartConfigs.broadcastIp = GatewayStandIn.IP;
        SmartConfigs.port = gateway.getPort();
    }

    /** Back to the seed: the server's data, the machines and the gateway (started anew). */
    public static synchronized void reset() {
        start();
        server.reset();
        machines.stop();
        try {
            machines = AreaMachineStandIn.start(0);
            gateway.stop();
            gateway = GatewayStandIn.start(0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        AreaNetClient.setPort(machines.getPort());
        SmartConfigs.port = gateway.getPort();
    }

    private StandIns() {
    }
}
