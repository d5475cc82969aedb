package com.meldarix.wlhy.vhc.testing;

import com.meldarix.wlhy.server.StubServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Starts the stand-in server with the data files of stubs/server/data before each test and stops
 * it after, so every test begins from the same data. It listens on the setting server.port, which
 * the app reads through ProductConfig (surefire sets a free port; without it one is picked here).
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    static {
        if (System.getProperty("server.port") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("server.port", String.valueOf(socket.getLocalPort()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    protected void before() throws IOException {
        server = StubServer.fromSettings().start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer server() {
        return server;
    }
}
