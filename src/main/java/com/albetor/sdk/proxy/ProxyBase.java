package com.albetor.sdk.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.crash.NetworkType;
import com.albetor.sdk.crash.StartException;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Base of the proxy agent: it holds the app context, sets up the device info and the SDK
 * directory, and tells the agent when the network changes.
 */
public abstract class ProxyBase {
    protected final Context context;
    private BroadcastReceiver networkReceiver;

    protected ProxyBase(Context context) {
        this.context = context.getApplicationContext();
    }

    protected void setUp(Context context) {
        new File(DeviceInfo.getInstance(context).getSdkDir()).mkdirs();
    }

    protected synchronized void startListening() {
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onNetworkChanged(ctx);
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected synchronized void stopListening() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public static StartException toException(int code) {
        return new StartException("proxy service failed to start", code);
    }

    public abstract Socket openSocket(String host, int port, int timeout);

    public abstract void closeSocket(Socket socket) throws IOException;

    public abstract void refreshRoute();

    public abstract Address getAddress();

    public abstract NetworkType getNetworkState();

    public abstract Context getContext();

    protected abstract void onNetworkChanged(Context context);
}
