package com.albetor.sdk.proxy;

import com.albetor.android.matoid.service.mtunnel.TunnelCallback;
import com.albetor.sdk.crash.PortHelper;
import com.albetor.sdk.crash.ServiceException;
import com.albetor.sdk.crash.callback.ServiceCallback;
import com.albetor.sdk.net.JobScheduler;
import com.albetor.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The local proxy of Maa on 127.0.0.1. It carries three kinds of connection to the host asked
 * for: sockets opened through the agent (the destination is held by their local port), HTTP
 * CONNECT tunnels, and plain HTTP requests with an absolute address. Each connection is written
 * to the access log. It also resolves hosts, keeps routes, and runs the hijack detection.
 */
public final class ProxyService {
    private static final String TAG = Logger.makeTag("ProxyService");
    /**
     * {@link #start()} result when the local port can not be opened.
     */
    public static final int ERROR_BIND = -3;
    private static final int TIMEOUT = 15000;

    private final ServiceCallback serviceCallback;
    private final TunnelCallback tunnelCallback;
    private final Map<String, Long> routes = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> resolved = new ConcurrentHashMap<String, String>();
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket server;
    private ExecutorService workers;
    private volatile boolean stopping;
    private volatile boolean accelerated;
    private volatile String node;

    public ProxyService(ServiceCallback serviceCallback, TunnelCallback tunnelCallback) {
        this.serviceCallback = serviceCallback;
        this.tunnelCallback = tunnelCallback;
    }

    /**
     * Open the local port and start serving; 0 when it runs, else an error code.
     */
    public synchronized int start() {
        try {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            Logger.info(TAG, "bind local port failed", e);
            return ERROR_BIND;
        }
        workers = Executors.newCachedThreadPool();
        workers.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        return 0;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() {
        if (server == null || stopping) {
            return;
        }
        stopping = true;
        close(server);
        synchronized (sockets) {
            for (Socket s : sockets) {
                close(s);
            }
        }
        workers.shutdownNow();
    }

    public void setAccelerated(boolean accelerated) throws ServiceException {
        checkRunning();
        this.accelerated = accelerated;
    }

    /**
     * The network changed: forget the addresses resolved on the old one.
     */
    public void resetNetwork() throws ServiceException {
        checkRunning();
        resolved.clear();
    }

    /**
     * Take the node of the current network's config and drop expired routes.
     */
    public void refresh() throws ServiceException {
        checkRunning();
        node = serviceCallback.getNetworkConfig().getHost();
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = routes.values().iterator(); it.hasNext(); ) {
            if (it.next() < now) {
                it.remove();
            }
        }
    }

    public String resolve(String host) throws ServiceException {
        checkRunning();
        String ip = resolved.get(host);
        if (ip == null) {
            try {
                ip = InetAddress.getByName(host).getHostAddress();
            } catch (IOException e) {
                throw new ServiceException("can not resolve " + host, e);
            }
            resolved.put(host, ip);
        }
        return ip;
    }

    /**
     * Send the host's connections through the acceleration node for the next expire milliseconds.
     */
    public void setRoute(String host, long expire) {
        routes.put(host, System.currentTimeMillis() + expire);
    }

    /**
     * Check each server ("host:port") for hijacking: a random token sent to it must come back
     * unchanged. The findings go to the tunnel callback's onDetectResult.
     */
    public void setRoutes(final String[] servers) throws ServiceException {
        checkRunning();
        workers.execute(new Runnable() {
            @Override
            public void run() {
                JSONArray result = new JSONArray();
                Random random = new Random();
                for (String server : servers) {
                    JSONObject o = new JSONObject();
                    try {
                        o.put("server", server);
                        String token = Long.toHexString(random.nextLong());
                        try {
                            String body = JobScheduler.fetch("http://" + server + "/maa/hijack?token=" + token, java.net.Proxy.NO_PROXY, TIMEOUT);
                            o.put("hijacked", !token.equals(body.trim()));
                        } catch (IOException e) {
                            o.put("error", String.valueOf(e.getMessage()));
                        }
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                    result.put(o);
                }
                tunnelCallback.onDetectResult(result.toString());
            }
        });
    }

    private void checkRunning() throws ServiceException {
        if (server == null || stopping) {
            throw new ServiceException("proxy service is not running");
        }
    }

    private void acceptLoop() {
        try {
            while (true) {
                final Socket client = server.accept();
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                });
            }
        } catch (Exception e) {
            if (!stopping) {
                // The tunnel ended without being stopped.
                Logger.warn(TAG, "proxy service ended: " + e);
                tunnelCallback.onFinish();
            }
        }
    }

    private void serve(Socket client) {
        sockets.add(client);
        try {
            String dest = PortHelper.lookup(client.getPort());
            InputStream in = new BufferedInputStream(client.getInputStream());
            byte[] head = null;
            if (dest == null) {
                String request = readHead(in);
                String[] lines = request.split("\r\n");
                String[] first = lines[0].split(" ");
                if (first.length != 3) {
                    reply(client, "400 Bad Request");
                    return;
                }
                if ("CONNECT".equals(first[0])) {
                    dest = first[1];
                    int colon = dest.lastIndexOf(':');
                    if (colon < 0 || !dest.substring(colon + 1).matches("\\d{1,5}")
                            || Integer.parseInt(dest.substring(colon + 1)) > 65535) {
                        reply(client, "400 Bad Request");
                        return;
                    }
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
                } else {
                    URI uri = new URI(first[1]);
                    if (uri.getHost() == null) {
                        reply(client, "400 Bad Request");
                        return;
                    }
                    dest = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
                    String path = uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
                    StringBuilder sb = new StringBuilder(first[0]).append(' ').append(path)
                            .append(uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()).append(' ').append(first[2]).append("\r\n");
                    for (int i = 1; i < lines.length; i++) {
                        String name = lines[i].toLowerCase();
                        if (!name.startsWith("proxy-connection:") && !name.startsWith("connection:")) {
                            sb.append(lines[i]).append("\r\n");
                        }
                    }
                    head = sb.append("Connection: close\r\n\r\n").toString().getBytes("ISO-8859-1");
                }
            }
            tunnel(client, in, dest, head);
        } catch (IOException e) {
            Logger.debug(TAG, "connection failed: " + e);
        } catch (URISyntaxException e) {
            Logger.debug(TAG, "bad request: " + e);
        } finally {
            close(client);
            sockets.remove(client);
        }
    }

    private void tunnel(Socket client, InputStream in, String dest, byte[] head) throws IOException {
        int colon = dest.lastIndexOf(':');
        String host = dest.substring(0, colon);
        int port = Integer.parseInt(dest.substring(colon + 1));
        long begin = System.currentTimeMillis();
        final Socket upstream = new Socket();
        sockets.add(upstream);
        try {
            String ip = resolved.get(host);
            upstream.connect(new InetSocketAddress(ip != null ? InetAddress.getByName(ip) : InetAddress.getByName(host), port), TIMEOUT);
            final OutputStream up = upstream.getOutputStream();
            if (head != null) {
                up.write(head);
            }
            final InputStream from = in;
            final AtomicLong sent = new AtomicLong(head == null ? 0 : head.length);
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(from, up, sent);
                    try {
                        upstream.shutdownOutput();
                    } catch (IOException e) {
                        close(upstream);
                    }
                }
            });
            AtomicLong received = new AtomicLong();
            pipe(upstream.getInputStream(), client.getOutputStream(), received);
            writeAccessLog(dest, sent.get(), received.get(), System.currentTimeMillis() - begin);
        } finally {
            close(upstream);
            sockets.remove(upstream);
        }
    }

    private static void pipe(InputStream in, OutputStream out, AtomicLong count) {
        byte[] buf = new byte[8192];
        try {
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
                count.addAndGet(len);
            }
        } catch (IOException e) {
            // the other side closed
        }
    }

    /**
     * One line per connection: time, destination, bytes sent and received, milliseconds, network
     * status and the node it went through ("direct" when not accelerated).
     */
    private synchronized void writeAccessLog(String dest, long sent, long received, long ms) {
        String host = dest.substring(0, dest.lastIndexOf(':'));
        Long route = routes.get(host);
        boolean viaNode = node != null && (accelerated || route != null && route >= System.currentTimeMillis());
        String line = System.currentTimeMillis() + " " + dest + " sent=" + sent + " received=" + received + " ms=" + ms
                + " net=" + tunnelCallback.getStatus() + " via=" + (viaNode ? node : "direct") + "\n";
        try {
            Writer writer = new FileWriter(serviceCallback.getAccessLogPath(), true);
            try {
                writer.write(line);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Logger.info(TAG, "write access log error", e);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            sb.append((char) c);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) {
                return sb.substring(0, sb.length() - 4);
            }
        }
        throw new IOException("connection closed before the request head");
    }

    private static void reply(Socket client, String status) throws IOException {
        client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nConnection: close\r\nContent-Length: 0\r\n\r\n").getBytes("ISO-8859-1"));
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
