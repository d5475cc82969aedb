package com.albetor.sdk.util;

import com.albetor.sdk.crash.PortHelper;
import com.albetor.sdk.proxy.Address;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens sockets through the local proxy. The proxy finds where a socket goes by its local port,
 * which is held in {@link PortHelper} until the socket is closed through the agent.
 */
public final class SocketUtil {
    private static volatile Address address;

    private SocketUtil() {
    }

    /**
     * Remember the local proxy; null makes {@link #connect} open direct sockets.
     */
    public static void setAddress(Address proxyAddress) {
        address = proxyAddress;
    }

    public static Socket connect(String host, int port, int timeout) throws IOException {
        Address proxy = address;
        Socket socket = new Socket();
        if (proxy == null) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return socket;
        }
        int localPort = -1;
        try {
            socket.bind(new InetSocketAddress(InetAddress.getByName(proxy.getHost()), 0));
            localPort = socket.getLocalPort();
            PortHelper.hold(localPort, host + ":" + port);
            socket.connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), timeout);
            return socket;
        } catch (IOException e) {
            PortHelper.release(localPort);
            socket.close();
            throw e;
        }
    }
}
