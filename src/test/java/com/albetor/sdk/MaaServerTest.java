package com.albetor.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.albetor.sdk.net.ServerConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldarix.wlhy.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the stand-in server on a free port, points the SDK's server setting at it, and gives the
 * device an id and a Wi-Fi network; the crash handler the SDK installs is taken out afterwards.
 */
public abstract class MaaServerTest {
    protected Application app;
    protected StubServer server;
    protected File dataDir = new File("stubs/server/data");
    private Thread.UncaughtExceptionHandler savedHandler;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        savedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new StubServer(port, dataDir).start();
        System.setProperty("albetor.server", "http://127.0.0.1:" + port + "/");
        ServerConfig.setServer(null);
    }


    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("albetor.server");
        Thread.setDefaultUncaughtExceptionHandler(savedHandler);
    }

    protected void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The device loses its network, which stops a running agent. */
    protected void disconnect() {
        setNetwork(-1, false);
        broadcastNetworkChange();
    }

    protected void broadcastNetworkChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reports of that type the server stored. */
    protected List<Map<String, Object>> reports(String type) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.port() + "/maa/reports?type=" + type);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
                    new TypeToken<List<Map<String, Object>>>() { }.getType());
        }
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
