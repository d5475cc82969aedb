package com.albetor.sdk.proxy.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.ConnectivityManager;

import com.albetor.sdk.MaaServerTest;
import com.albetor.sdk.config.remote.ProxyConfig;
import com.albetor.sdk.crash.StartException;
import com.albetor.sdk.net.request.HijackResult;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.ProxyRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class ProxyAgentTest extends MaaServerTest {

    @After
    public void stopAgent() {
        disconnect();
    }

    private String serverAddress() {
        return "127.0.0.1:" + server.port();
    }

    private boolean reported(String type, String text) throws Exception {
        return reports(type).stream().anyMatch(r -> String.valueOf(r.get("result") != null ? r.get("result") : r.get("lines")).contains(text));
    }

    /** The agent starts its proxy at once, registers it, pulls and keeps the config, and reports the access log. */
    @Test
    public void startPullsConfigAndReportsAccessLog() throws Exception {
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        Address address = agent.getAddress();
        assertEquals("127.0.0.1", address.getHost());
        assertEquals(String.valueOf(address.getPort()), System.getProperty("http.proxyPort"));

        await("config pulled", () -> agent.getConfig().getHijackConfig() != null);
        assertEquals(serverAddress(), ProxyConfig.parse(agent.getSettings().getLocalConfig()).getHijackConfig().getServers()[0]);

        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(address.getHost(), address.getPort()));
        try (InputStream in = new URL("http://" + serverAddress() + "/maa/hijack?token=through-proxy").openConnection(proxy).getInputStream()) {
            assertEquals("through-proxy", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        await("access log report", () -> reported("access", " " + serverAddress() + " "));
    }

    /** A socket opened through the agent reaches the host asked for; hosts resolve; the P2P cache is read through the caller's callback. */
    @Test
    public void socketResolveAndCacheGoThroughTheAgent() throws Exception {
        byte[] cache = "cached-bytes".getBytes(StandardCharsets.UTF_8);
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions().setP2pCallback((hash, offset, size, buffer) -> {
            System.arraycopy(cache, (int) offset, buffer, 0, size);
            return size;
        }));

        Socket socket = agent.openSocket("127.0.0.1", server.port(), 5000);
        socket.getOutputStream().write("GET /maa/hijack?token=by-socket HTTP/1.1\r\nHost: maa\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.endsWith("by-socket"));
        agent.closeSocket(socket);
        assertNull(agent.openSocket("", 80, 1000));

        assertEquals("127.0.0.1", agent.resolveHost("localhost"));
        byte[] buffer = new byte[6];
        assertEquals(6, agent.readCache("hash", 6, buffer, 6));
        assertEquals("-bytes", new String(buffer, StandardCharsets.UTF_8));
    }

    /** With the pulled config, hijack detection reports its finding and the speed test picks the node that answers. */
    @Test
    public void hijackDetectionAndSpeedTestRunFromTheConfig() throws Exception {
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        await("hijack report", () -> reported("hijack", "\"hijacked\":false"));
        await("speed test", () -> serverAddress().equals(agent.getAppConfig().getHost()));
        assertTrue(agent.isAccelerated());
    }

    /** A CONNECT without a port is answered 400 rather than ending the proxy's worker. */
    @Test
    public void connectWithoutPortIsRefused() throws Exception {
        Address address = ProxyAgent.create(app, new AgentOptions()).getAddress();
        try (Socket socket = new Socket(address.getHost(), address.getPort())) {
            socket.getOutputStream().write("CONNECT 127.0.0.1 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(answer, answer.startsWith("HTTP/1.1 400 Bad Request"));
        }
    }

    /** Diagnosis reports both routes and keeps the restarted agent registered, and its network problem mark refuses later starts with code -9. */
    @Test
    public void diagnosisReportsAndBlocksLaterStarts() throws Exception {
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        String[] result = new String[1];
        agent.diagnoseNetwork(r -> result[0] = r);
        assertTrue(result[0], result[0].contains("direct: ok") && result[0].matches("(?s).*proxy 127\\.0\\.0\\.1:\\d+: ok.*"));
        assertNotNull(agent.getAddress());
        Field current = ProxyRegistry.class.getDeclaredField("current");
        current.setAccessible(true);
        assertSame(agent, current.get(null));

        disconnect();
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        try {
            ProxyAgent.create(app, new AgentOptions());
            fail("started despite the network problem mark");
        } catch (StartException e) {
            assertEquals(-9, e.getCode());
        }
    }

    /** Jobs made without a network wait, one per key, and go out when a network comes; losing it stops the agent, which then resolves no host. */
    @Test
    public void networkChangeSendsDeferredJobsAndDisconnectStops() throws Exception {
        setNetwork(-1, false);
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        agent.scheduleTask(new HijackResult("first"));
        agent.scheduleTask(new HijackResult("second"));
        Thread.sleep(300);
        assertNull(agent.getSettings().getLocalConfig());
        assertTrue(reports("hijack").isEmpty());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        broadcastNetworkChange();
        await("deferred auth", () -> agent.getSettings().getLocalConfig() != null);
        await("deferred report", () -> reported("hijack", "first"));
        assertFalse(reported("hijack", "second"));

        disconnect();
        assertNull(agent.getAddress());
        assertNull(agent.openSocket("127.0.0.1", server.port(), 1000));
        assertNull(System.getProperty("http.proxyHost"));
        assertEquals("", agent.resolveHost("localhost"));
        agent.setRoute("localhost", 1000);
    }

    /** A saved config that does not parse gives way to the default, which starts the proxy at once. */
    @Test
    public void unreadableSavedConfigFallsBackToDefault() throws Exception {
        AgentSettings.create(app).saveLocalConfig("{not json");
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        assertTrue(agent.getConfig().isEnabled());
        assertNotNull(agent.getAddress());
    }

    /** A saved config with the SDK off puts auth first: the proxy starts only once the pulled config turns it on. */
    @Test
    public void disabledSavedConfigStartsAfterAuth() throws Exception {
        AgentSettings.create(app).saveLocalConfig("{\"enableSDK\": false}");
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        assertNull(agent.getAddress());
        await("started by the pulled config", () -> agent.getAddress() != null);
    }

    /** The server refuses a key it keeps no config for, and the agent stops accelerating. */
    @Test
    public void refusedKeyTurnsTheSdkOff() throws Exception {
        Path dir = Files.createTempDirectory("maa-data");
        try (var files = Files.list(dataDir.toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dir.resolve(file.getFileName()));
            }
        }
        Files.writeString(dir.resolve("albetor.json"), "{\"configs\": {}}");
        stopServer();
        dataDir = dir.toFile();
        startServer();

        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        assertTrue(agent.getConfig().isEnabled());
        await("refused", () -> !agent.getConfig().isEnabled());
        assertNull(agent.getSettings().getLocalConfig());
    }
}
