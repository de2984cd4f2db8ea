package com.velvotro.powerapp.gongtt;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.URI;

import standin.GatewayServer;

/**
 * Starts the stand-in gateway on the port that the setting pwr.gateway names (surefire's system properties)
 * before Robolectric creates BaseApplication, whose start loads the login config from that gateway. A Robolectric
 * plugin (named in META-INF/services), run in the test's own sandbox, so the tests see the same gateway.
 */
public class StandInGatewayAtStart implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        String gateway = System.getProperty("pwr.gateway");
        if (gateway == null) {
            return;
        }
        try {
            GatewayServer.start(URI.create(gateway).getPort());
        } catch (BindException e) {
            // the port is taken: a stand-in gateway run on its own (standin.GatewayServer PORT) serves it
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
