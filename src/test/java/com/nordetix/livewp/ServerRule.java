package com.nordetix.livewp;

import org.junit.rules.ExternalResource;

import livewp.server.WallpaperServer;

/**
 * Test support: starts the server replacement (stubs/livewp/server) on a free loopback port and points the
 * livewp.server setting at it for the test, so the app's HTTP stand-ins reach it; clears both afterwards.
 * Use: {@code @Rule public ServerRule server = new ServerRule();}
 */
public class ServerRule extends ExternalResource {

    private WallpaperServer server;

    @Override
    protected void before() throws Throwable {
        server = WallpaperServer.start(0);
        System.setProperty("livewp.server", server.address());
    }

    @Override
    protected void after() {
        System.clearProperty("livewp.server");
        server.stop();
    }

    /** The server's address, e.g. http://127.0.0.1:PORT. */
    public String address() {
        return server.address();
    }
}
