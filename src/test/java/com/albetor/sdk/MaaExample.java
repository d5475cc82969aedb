package com.albetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.albetor.sdk.crash.CrashMonitor;
import com.albetor.sdk.proxy.agent.AgentOptions;
import com.albetor.sdk.proxy.agent.ProxyAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * README example: an app's use of the Maa SDK against the running stand-in server
 * ({@code mvn -q -B test -Dtest=MaaExample}).
 */
@RunWith(RobolectricTestRunner.class)
public class MaaExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: an id and a Wi-Fi network.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // The app: start the agent, use a socket through it, report a handled exception.
        ProxyAgent agent = ProxyAgent.create(app, new AgentOptions());
        System.out.println("agent started, local proxy " + agent.getAddress());
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("config pulled and kept: " + (agent.getSettings().getLocalConfig() != null)
                + ", accelerated via " + agent.getAppConfig().getHost());

        Socket socket = agent.openSocket("127.0.0.1", Integer.parseInt(System.getProperty("server.port", "18080")), 5000);
        socket.getOutputStream().write("GET /maa/hijack?token=hello HTTP/1.1\r\nHost: maa\r\nConnection: close\r\n\r\n"
                .getBytes(StandardCharsets.ISO_8859_1));
        String answer = new String(socket.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        System.out.println("socket through the agent: " + answer.substring(0, answer.indexOf('\r'))
                + ", body " + answer.substring(answer.indexOf("\r\n\r\n") + 4));
        agent.closeSocket(socket);

        try {
            Integer.parseInt("not a number");
        } catch (NumberFormatException e) {
            CrashMonitor.getInstance().handleException(e);
            System.out.println("handled exception reported: " + e.getMessage());
        }
        Thread.sleep(1500);

        // The device goes offline, which stops the agent.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("agent stopped, local proxy " + agent.getAddress());
    }
}
