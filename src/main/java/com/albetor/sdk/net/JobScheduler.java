package com.albetor.sdk.net;

import com.albetor.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on a background thread: each is POSTed as a form to the SDK's server, through the
 * local proxy once the agent has one. {@link #stop()} lets queued jobs finish; the next
 * {@link #submit(Job)} starts a new thread.
 */
public final class JobScheduler {
    private static final String TAG = Logger.makeTag("JobScheduler");
    private static final JobScheduler INSTANCE = new JobScheduler();

    private ExecutorService executor;
    private volatile int timeout = 30000;
    private volatile Proxy proxy = Proxy.NO_PROXY;

    private JobScheduler() {
    }

    public static JobScheduler getInstance() {
        return INSTANCE;
    }

    public void setTimeout(int ms) {
        timeout = ms;
    }

    public void setProxyAddress(String host, int port) {
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }

    public synchronized void submit(final Job job) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(job);
            }
        });
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        proxy = Proxy.NO_PROXY;
    }

    private void perform(Job job) {
        int status = -1;
        String body = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : job.getParams().entrySet()) {
                if (e.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.getServer() + job.getPath()).openConnection(proxy);
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Connection", "close");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            status = c.getResponseCode();
            body = read(status < 400 ? c.getInputStream() : c.getErrorStream());
        } catch (IOException e) {
            Logger.info(TAG, "job " + job.getKey() + " failed", e);
        }
        try {
            job.onResult(status, body);
        } catch (Throwable t) {
            Logger.info(TAG, "job " + job.getKey() + " result error", t);
        }
    }

    /**
     * GET the url (through the proxy unless it is {@link Proxy#NO_PROXY}) and return the body of a
     * 2xx answer; any other answer is an IOException.
     */
    public static String fetch(String url, Proxy proxy, int timeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setRequestProperty("Connection", "close");
        int status = c.getResponseCode();
        if (status / 100 != 2) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        return read(c.getInputStream());
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
