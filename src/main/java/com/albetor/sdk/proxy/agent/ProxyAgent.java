package com.albetor.sdk.proxy.agent;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.albetor.android.matoid.service.mtunnel.HttpHandler;
import com.albetor.android.matoid.service.mtunnel.TunnelCallback;
import com.albetor.sdk.config.AccessLogConfig;
import com.albetor.sdk.config.ConfigBase;
import com.albetor.sdk.config.NetworkConfig;
import com.albetor.sdk.config.remote.HijackConfig;
import com.albetor.sdk.config.remote.ProxyConfig;
import com.albetor.sdk.config.remote.SpeedTestConfig;
import com.albetor.sdk.diagnose.detect.NetworkDetector;
import com.albetor.sdk.diagnose.detect.NetworkDetector.DetectCallback;
import com.albetor.sdk.diagnose.speed.NetworkSpeedTest;
import com.albetor.sdk.crash.AuthManager;
import com.albetor.sdk.crash.CrashMonitor;
import com.albetor.sdk.crash.CrashReporter;
import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.crash.LogReporter;
import com.albetor.sdk.crash.NetworkType;
import com.albetor.sdk.crash.PortHelper;
import com.albetor.sdk.crash.ServiceException;
import com.albetor.sdk.crash.StartException;
import com.albetor.sdk.crash.StopAction;
import com.albetor.sdk.crash.data.CrashStore;
import com.albetor.sdk.crash.callback.AccessLogListener;
import com.albetor.sdk.crash.callback.P2pLogListener;
import com.albetor.sdk.crash.callback.ServiceCallback;
import com.albetor.sdk.net.Job;
import com.albetor.sdk.net.JobScheduler;
import com.albetor.sdk.net.ServerConfig;
import com.albetor.sdk.net.request.AuthRequest;
import com.albetor.sdk.net.request.AuthRequest.AuthRequestBuilder;
import com.albetor.sdk.net.request.AuthRequest.AuthRequestListener;
import com.albetor.sdk.net.request.HijackResult;
import com.albetor.sdk.net.request.ReportSender;
import com.albetor.sdk.util.DeviceUtil;
import com.albetor.sdk.util.FileUtil;
import com.albetor.sdk.util.Logger;
import com.albetor.sdk.util.SocketUtil;
import com.albetor.sdk.util.schedule.ScheduledTask;
import com.albetor.sdk.util.schedule.Scheduler;
import com.albetor.sdk.util.schedule.Task;
import com.albetor.sdk.proxy.Address;
import com.albetor.sdk.proxy.Proxy;
import com.albetor.sdk.proxy.ProxyBase;
import com.albetor.sdk.proxy.ProxyControl;
import com.albetor.sdk.proxy.ProxyRegistry;
import com.albetor.sdk.proxy.ProxyService;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Proxy agent of Maa. Instances are created through <code>ProxyAgent.create()</code>.
 */
public final class ProxyAgent extends ProxyBase {
    private static final String TAG = Logger.makeTag("MaaAgent");

    /**
     * Configuration object of Maa.
     */
    private final AtomicReference<ProxyConfig> config = new AtomicReference<ProxyConfig>();

    /**
     * The proxy address created by Maa. Null before Maa is started, and resets to null after
     * the sdk is disabled or the agent is stopped.
     */
    private final AtomicReference<Address> proxyAddress = new AtomicReference<Address>();

    /**
     * The current network type.
     */
    private final AtomicReference<NetworkType> networkState =
            new AtomicReference<NetworkType>();

    /**
     * A mark which indicates whether proxy has been registered to local manager
     */
    private boolean proxyRegistered = false;

    /**
     * Jobs which were deferred because the network was disconnected.
     */
    private final List<Job> failedJobs;

    /**
     * Agent options.
     */
    private final AgentOptions options;

    private ScheduledTask authSchedule;

    private ScheduledTask hijackSchedule;

    /**
     * Agent settings.
     */
    private final AgentSettings settings;

    private final AuthManager authManager;

    private final Handler mainHandler;

    /**
     * Actual proxy service object.
     */
    ProxyService service;

    /**
     * The reporter which sends access-logs which produced by the access-log manager.
     */
    private LogReporter accessLogReporter;

    private LogReporter p2pLogReporter;

    /**
     * A bolean mark which indicates the service is running.
     */
    private boolean started;

    /**
     * A bolean mark which indicates whether authentication runs before the service is started.
     */
    private boolean priorityToAuth;

    /**
     * A bolean mark to record whether the Maa has been stopped, to avoid double stopping. If the
     * Maa has been stopped and <code>stopAgent</code> is called again, nothing will happen and
     * this method will return directly.
     */
    private boolean stopped;

    /**
     * Private constructor of Maa. Options and settings are set up, the wsld library is loaded and
     * the local configuration is parsed. If the local configuration is empty, a default
     * configuration object is created. Then the wsg support is checked and the authentication
     * manager is created.
     *
     * @param context Context of SDK on Android.
     * @param options Agent options.
     * @throws StartException If a network problem mark is found or the library can not be loaded.
     */
    private ProxyAgent(Context context, AgentOptions options) throws StartException {
        super(context);
        this.options = options;
        this.settings = AgentSettings.create(this.context);
        // The network_error_mark check runs after setUp but before the native library loads, so a
        // device that failed a previous diagnosis never reaches HttpHandler.init; the mark is
        // written by diagnoseNetwork and this constructor never clears it.
        setUp(this.context);

        if (settings.getBoolean("network_error_mark", false)) {
            throw new StartException("found network problem mark", -9);
        }

        if (!HttpHandler.init(context)) {
            throw new StartException("load wsld failed", -2);
        }

        String rules = settings.getLocalConfig();
        Logger.info(TAG, "local configuration", rules);
        ProxyConfig c = TextUtils.isEmpty(rules) ? null : ProxyConfig.parse(rules);

        if (null == c) {
            Logger.info(TAG, "configuration is empty, use default");
            c = new ProxyConfig();
        }
        // compareAndSet from null always succeeds here because the reference is fresh, so config
        // is non-null for the rest of the agent's life; later code calls config.get() without a
        // null check on that basis.
        this.config.compareAndSet(null, c);
        checkWsgSupport(context);
        failedJobs = new ArrayList<Job>();
        mainHandler = new Handler(Looper.getMainLooper());
        // The auth manager gets the configuration object current at construction; a later
        // updateConfig swaps the reference in this.config but does not hand the new object to
        // authManager.
        authManager = new AuthManager(settings, config.get());
        // Timeout is in milliseconds: 30000 is 30 seconds for every job submitted afterwards,
        // including the auth request.
        JobScheduler.getInstance().setTimeout(30000);
    }

    /**
     * Check whether current network is connected.
     *
     * @return true indicates the network is connected.
     */
    private boolean isNetworkConnected() {
        return getNetworkState().isKnown();
    }

    /**
     * Starts the crash monitor.
     */
    private static void resetErrorTracker() {
        CrashMonitor.getInstance().start();
    }

    /**
     * Disable the Maa. The proxy address is cleared, the http proxy is unregistered and the
     * service stops accelerating.
     */
    private void disableSdk() {
        Logger.info(TAG, "do disable sdk action");
        proxyAddress.getAndSet(null);
        unregisterProxy();
        config.get().setEnabled(false);

        try {
            service.setAccelerated(false);
        } catch (ServiceException e) {
            stopAgent();
        }
    }

    /**
     * Reset the native crash mark, check whether the local configuration enableSDK is set
     * <code>true</code>. Then start the service and schedules the auth task and hijack detect
     * task. If any expection occurs, stop the service and clear.
     */
    private void enableSdk() {
        settings.setNdkCrashMark(false);
        boolean isEnabled = config.get().isEnabled();
        Logger.debug(TAG, "enableSDK is " + isEnabled);
        if (isEnabled) {
            try {
                startService();
                scheduleAuth();
                scheduleHijackDetect();
                runSpeedTest();
                return;
            } catch (Throwable e) {
                Logger.info(TAG, "failed to start service", e);
            }
        }
        stopAgent();
    }

    private void shutdownIfIdle() {
        stopAgent();
    }

    /**
     * Unregister the network proxy in main thread.
     */
    private void unregisterProxy() {
        if (!proxyRegistered) {
            return;
        }
        proxyRegistered = false;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ProxyControl.unregister(context);
            }
        });
    }

    /**
     * Run speed test by the speed test configuration. If the  speed test
     * configuration is empty, Maa will do not perform network speed test.
     */
    private void runSpeedTest() {
        SpeedTestConfig speedTestConfig = config.get().getSpeedTestConfig();
        if (speedTestConfig == null || speedTestConfig.ips == null || speedTestConfig.hosts == null || speedTestConfig.hosts.isEmpty() || speedTestConfig.mode != 0 && speedTestConfig.mode != 1) {
            Logger.debug(TAG, "speed test closed");
            onSpeedTestDone((String) null);
        } else if (speedTestConfig.ips.size() == 1) {
            String host = speedTestConfig.ips.get(0);
            Logger.debug(TAG, "only one ip, direct reset dest host: " + host);
            onSpeedTestDone(host);
        } else {
            runOnMainThread(new SpeedTestRunnable(this, speedTestConfig));
        }
    }

    /**
     * Schedule an auth task. When schedule a new auth task, period will be compaired to ensure
     * its a new one. The last schedule will be canceled. If the period is the same as last,
     * nothing happends. The auth task first runs after one period and creates an auth request,
     * which is submitted to the job scheduler.
     */
    private void scheduleAuth() {
        try {
            // Minutes become milliseconds as a long only after the int product is formed, so the
            // multiplication runs in the return type of getAuthPeriodMinutes; for example 30
            // minutes gives 30 * 60 * 1000 = 1800000 ms.
            long period = getConfig().getAuthPeriodMinutes() * 60 * 1000;
            // An existing schedule with the same period is kept so that repeated auth results do
            // not restart the countdown; only a changed period cancels and replaces it.
            if (authSchedule != null) {
                // The cast assumes authSchedule only ever holds an AuthTask, which holds because
                // this method is the only place that assigns it.
                if (period == AuthTask.class.cast(authSchedule.getTask()).getPeriod()) {
                    return;
                }
                Logger.debug(TAG, "Auth period changed");
                authSchedule.cancel();
            }

            Logger.debug(TAG, "auth period start with " + period + " ms");
            AuthTask task = new AuthTask(this, period);
            authSchedule = Scheduler.getInstance().schedule(task);
        } catch (Throwable e) {
            Logger.info(TAG, "schedual auth error", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }


    private void scheduleHijackDetect() {
        HijackConfig hijackConfig = config.get().getHijackConfig();
        // No servers means hijack detection stays off; an existing hijackSchedule is left running
        // in that case.
        if (hijackConfig == null || hijackConfig.getServers() == null) {
            return;
        }
        // Same minutes-to-milliseconds conversion as for auth; 5 minutes gives 300000 ms.
        long period = hijackConfig.getPeriodMinutes() * 60 * 1000;
        if (hijackSchedule != null) {
            if (period == HijackDetectTask.class.cast(hijackSchedule.getTask()).getPeriod()) {
                return;
            }
            Logger.debug(TAG, "hijack detect period changed");
            hijackSchedule.cancel();
        }
        Logger.debug(TAG, "hijack period detect start with " + period + " ms");
        HijackDetectTask task = new HijackDetectTask(hijackConfig);
        hijackSchedule = Scheduler.getInstance().schedule(task);
    }

    /**
     * Backup the access-log to a temporary file for diagnose only.
     */
    private String backupAccessLog() {
        String src = DeviceInfo.getInstance().getAccessLogPath();
        // The copy sits next to the original with "0" before ".log", e.g. access.log becomes
        // access0.log. indexOf returns -1 when the path has no ".log", and substring then throws,
        // which the IOException handler does not catch.
        String dst = src.substring(0, src.indexOf(".log")) + "0.log";
        try {
            FileUtil.copy(new File(src), new File(dst));
            return dst;
        } catch (IOException e) {
            Logger.info(TAG, "backup accesslog error", e);
            // An empty string, not null, is returned on a copy failure, and diagnoseNetwork passes
            // it on to the detector unchanged.
            return "";
        }
    }

    /**
     * Load local configuration which has been saved by agent settings. When the configuration
     * object is empty, a default one will be created instead.
     *
     * @return true if the loaded configuration was set
     */
    private boolean loadLocalConfig() {
        String rules = settings.getLocalConfig();
        Logger.info(TAG, "local configuration", rules);
        ProxyConfig c = TextUtils.isEmpty(rules) ? null : ProxyConfig.parse(rules);
        if (null == c) {
            Logger.info(TAG, "configuration is empty, use default");
            c = new ProxyConfig();
        }
        // Returns false when a configuration is already present, because compareAndSet only
        // replaces null; in that case the parsed one is discarded.
        return this.config.compareAndSet(null, c);
    }

    /**
     * Create an auth request and submit to job scheduler to perform.
     */
    private void doAuth() {
        Logger.debug(TAG, "do auth");
        AuthRequestBuilder builder = new AuthRequestBuilder(DeviceInfo.getInstance());
        builder.setAuthKey(authManager.getAuthKey());
        // networkState must be set before this runs; initAuthState sets it before startAgent can
        // reach doAuth.
        builder.setNetworkName(networkState.get().getName());
        // Goes through scheduleTask, so with no known network the request is parked in failedJobs
        // instead of being sent.
        scheduleTask(new AuthRequest(builder, new AuthRequestListener() {
            @Override
            public void onSuccess(AuthRequest request) {
                onConfigPulled(request.getConfigJson());
            }

            @Override
            public void onFailure(AuthRequest request) {
                // A failed auth hands the request to onAuthResult, which keeps the job in
                // failedJobs so it is resent on the next network change.
                onAuthResult(request);
            }
        }));
    }

    /**
     * Start access-log and p2sp-log reporter.
     */
    private void startReporters() {
        try {
            AccessLogConfig logConfig = config.get().getAccessLogConfig();
            // A disabled access-log config stops a running reporter but keeps the reference;
            // stopAgent later calls stop on it again.
            if (logConfig.isDisabled()) {
                if (accessLogReporter != null) {
                    accessLogReporter.stop();
                    Logger.debug("accesslog reportor disabled");
                }
            } else {
                Logger.debug("accesslog reportor enabled");
                String logPath = DeviceInfo.getInstance().getAccessLogPath();
                // Any previous reporter is stopped before being replaced, so repeated calls (every
                // speed test completion) never leave two reporters on the same log file.
                if (accessLogReporter != null) {
                    accessLogReporter.stop();
                }
                accessLogReporter = new LogReporter(logConfig, logPath, new AccessLogListener(this));
                accessLogReporter.start();
            }
        } catch (Throwable e) {
            Logger.info(TAG, "start access log report error", e);
            CrashMonitor.getInstance().reportError(e);
        }

        if (options.getP2pCallback() == null) {
            Logger.debug("p2plog reportor disabled");
            return;
        }

        try {
            Logger.debug("p2plog reportor enabled");
            // The p2p reporter is created once per agent and is not rebuilt when the configuration
            // changes; stopAgent nulls it so a restart creates a fresh one.
            if (p2pLogReporter == null) {
                // Fixed config for the p2p log with no server; the meaning of 1 and -1 is defined
                // by AccessLogConfig.
                AccessLogConfig alc = new AccessLogConfig(1, -1, null);
                String rootDir = config.get().getP2pConfig().getDirectory();
                // The directory from the p2p config is appended straight after the storage root,
                // so it must start with a path separator to form a valid path.
                String logPath =
                        MessageFormat.format("{0}{1}/{2}", Environment.getExternalStorageDirectory().getPath(), rootDir, "p2sp_log.txt");
                p2pLogReporter = new LogReporter(alc, logPath, new P2pLogListener(this));
                p2pLogReporter.start();
            }
        } catch (Throwable e) {
            Logger.info(TAG, "start p2sp log report error", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }

    /**
     * Start access-log reporter. Controlled by <code>ProxyConfig</code> setting.
     */
    private void startAccessLogReporter() {
        try {
            AccessLogConfig logConfig = config.get().getAccessLogConfig();
            if (logConfig.isDisabled()) {
                if (accessLogReporter != null) {
                    accessLogReporter.stop();
                    Logger.debug("accesslog reportor disabled");
                }
            } else {
                Logger.debug("accesslog reportor enabled");
                String logPath = DeviceInfo.getInstance().getAccessLogPath();
                if (accessLogReporter != null) {
                    accessLogReporter.stop();
                }
                accessLogReporter = new LogReporter(logConfig, logPath, new AccessLogListener(this));
                accessLogReporter.start();
            }
        } catch (Throwable e) {
            Logger.info(TAG, "start access log report error", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }

    /**
     * Start P2P log reporter. Controlled by <code>AgentOptions</code> setting.
     */
    private void startP2pLogReporter() {
        if (options.getP2pCallback() == null) {
            Logger.debug("p2plog reportor disabled");
            return;
        }
        try {
            Logger.debug("p2plog reportor enabled");
            if (p2pLogReporter == null) {
                AccessLogConfig alc = new AccessLogConfig(1, -1, null);
                String rootDir = config.get().getP2pConfig().getDirectory();
                String logPath =
                        MessageFormat.format("{0}{1}/{2}", Environment.getExternalStorageDirectory().getPath(), rootDir, "p2sp_log.txt");
                p2pLogReporter = new LogReporter(alc, logPath, new P2pLogListener(this));
                p2pLogReporter.start();
            }
        } catch (Throwable e) {
            Logger.info(TAG, "start p2sp log report error", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }

    private static ScheduledTask schedule(Task task) {
        return Scheduler.getInstance().schedule(task);
    }

    /**
     * Create and start the agent and register it to the ProxyRegistry.
     *
     * @param context Context of SDK on Android.
     * @param options Agent options.
     * @return The instance of the agent.
     * @throws StartException If the agent can not be created or started.
     */
    public static ProxyAgent create(Context context, AgentOptions options) throws StartException {
        long time = System.currentTimeMillis();
        // The constructor can throw before startAgent runs, in which case nothing is registered
        // and the registry keeps its previous value.
        ProxyAgent a = new ProxyAgent(context, options);
        a.startAgent();
        // Registered only after startAgent returns; if startAgent throws, the registry is not set
        // to this agent.
        ProxyRegistry.setCurrent(a);
        Logger.debug(TAG, "maa agent start used: " + (System.currentTimeMillis() - time));
        return a;
    }

    /**
     * Run runnable on main thread.
     *
     * @param r Runnable to be ran on the main thread.
     */
    private void runOnMainThread(Runnable r) {
        if (r == null) {
            throw new IllegalArgumentException("runnable can not be null");
        }
        // Runs inline on the main thread so callers there see the effect immediately; from other
        // threads the work is queued and runs later.
        if (DeviceUtil.isMainThread()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * Add job to failed jobs.
     *
     * @param job Job to be added to failed jobs.
     */
    private void addFailedJob(Job job) {
        // Jobs are de-duplicated by key, so at most one job per key waits in failedJobs; a later
        // job with the same key is dropped, not replacing the earlier one.
        boolean value = false;
        for (Iterator<Job> iterator = failedJobs.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getKey().equals(job.getKey())) {
                value = true;
                break;
            }
        }
        if (!value) {
            failedJobs.add(job);
        }
    }

    /**
     * Check whether the device can decode the wsg test images and store the result in the
     * settings, unless it has been stored before.
     *
     * @param context Context of SDK on Android.
     */
    private void checkWsgSupport(Context context) {
        // -1 means the capability was never probed; any stored value, including 0, skips the probe
        // on later starts.
        int webp = settings.getInt("wsg_support", -1);
        if (webp == -1) {
            try {
                int optValue = 0;
                // Below API 14 the probe is skipped and 0 is stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // Alpha support is tested first: 2 means the alpha image decodes, 1 means only
                    // the non-alpha image decodes, 0 means neither.
                    if (BitmapFactory.decodeStream(context.getAssets().open("has_alpha.wsg")) != null) {
                        optValue = 2;
                    } else if (BitmapFactory.decodeStream(context.getAssets().open("no_alpha.wsg")) != null) {
                        optValue = 1;
                    }
                }

                settings.putInt("wsg_support", optValue);
                Logger.info(TAG, "wsg capability: " + optValue);
                return;
            } catch (IOException e) {
                Logger.info(TAG, "wsg get webp support status error", e);
                return;
            }
        }
        Logger.info(TAG, "wsg capability: " + webp);
    }

    /**
     * Update local configuration. The configuration will be saved in agent setting and
     * local configuration will be set to the pulled one.
     *
     * @param config Configuration which pulled from server.
     */
    private void updateConfig(String config) {
        ProxyConfig c = ProxyConfig.parse(config);
        // A response that fails to parse leaves both the in-memory and the saved configuration
        // unchanged.
        if (c != null) {
            this.config.getAndSet(c);
            // The raw string is saved rather than the parsed object, so the next construction
            // parses it again through getLocalConfig.
            settings.saveLocalConfig(config);
        } else {
            Logger.warn(TAG, "update config failed");
        }
    }

    /**
     * Create a proxy agent with default options and initialize its auth state without starting it.
     *
     * @param context Context of SDK on Android.
     * @return The initialized proxy agent.
     * @throws StartException If the agent can not be created.
     */
    private static ProxyAgent createInitialized(Context context) throws StartException {
        ProxyAgent a = new ProxyAgent(context, new AgentOptions());
        a.initAuthState();
        return a;
    }

    public static DeviceInfo getSdkSettings() {
        return DeviceInfo.getInstance();
    }

    /**
     * Get verison of Maa.
     *
     * @return The version of Maa in String.
     */
    private static String getVersion() {
        return Proxy.getVersion();
    }

    /**
     * Check whether needs to use Maa. In the full version of Maa this is decided by the
     * <code>canUseFull</code> option, in the simplify version by the <code>canUseSimplify</code> option.
     *
     * @return true indicates Maa can be used.
     */
    private boolean shouldUseProxy() {
        if (Proxy.isSimplify()) {
            return options.canUseSimplify();
        }
        return options.canUseFull();
    }

    /**
     * Start the agent. If the agent needs to priority authentication, only the authentication is
     * started; otherwise the service is started first.
     *
     * @throws StartException If the service can not be started.
     */
    private synchronized void startAgent() throws StartException {
        Logger.debug(TAG, "start agent");
        initAuthState();
        // With priority to auth the service is not started here; onConfigPulled starts it through
        // enableSdk once the server answers.
        if (!priorityToAuth) {
            startService();
            // Reporters start right away only when no auth is due; otherwise they start after a
            // successful pull leads to a speed test and onSpeedTestDone.
            if (authManager.needsAuth()) {
                doAuth();
            } else {
                startReporters();
            }
        } else {
            doAuth();
        }
        resetErrorTracker();
    }

    /**
     * Stop the agent. The proxy is unregistered, the service and the log reporters are stopped,
     * the schedulers are shut down and the registry is informed that the agent has stopped.
     */
    private synchronized void stopAgent() {
        // Makes stopping idempotent; initAuthState is the only place that clears the flag again.
        if (stopped) {
            return;
        }
        stopped = true;
        stopListening();
        unregisterProxy();
        if (service != null) {
            service.stop();
            service = null;
        }
        if (accessLogReporter != null) {
            accessLogReporter.stop();
            accessLogReporter = null;
        }
        if (p2pLogReporter != null) {
            p2pLogReporter.stop();
            p2pLogReporter = null;
        }
        // Shutting down the shared schedulers also ends the auth and hijack schedules, so their
        // references are dropped and a restart schedules them anew.
        Scheduler.getInstance().shutdown();
        authSchedule = null;
        hijackSchedule = null;
        JobScheduler.getInstance().stop();
        CrashMonitor.post(new StopAction());
        proxyAddress.getAndSet(null);
        started = false;
        // The registry is told the agent stopped even when stopAgent is called from inside
        // startService during create.
        ProxyRegistry.setCurrent(ProxyRegistry.STOPPED);
    }

    private AuthManager getAuthManager() {
        return authManager;
    }

    private boolean isStarted() {
        return started;
    }

    /**
     * Init agent auth state.
     */
    private void initAuthState() {
        // Clearing stopped here is what allows a stopped agent to be started again, as
        // diagnoseNetwork does.
        stopped = false;
        applyConfig();
        networkState.set(NetworkType.getCurrentNetworkType(context, null));
        startListening();
        // Must run after applyConfig and reflects the current config and crash mark; startAgent
        // branches on it.
        priorityToAuth = isPriorityToAuth();
        Logger.info(TAG, "isPriorityToAuth", String.valueOf(priorityToAuth));
        CrashMonitor.post(new CrashReporter(new CrashStore(context), new ReportSender()));
    }

    /**
     * Start Maa service. Set the local proxy address, init the job scheduler with it and
     * register the proxy route.
     */
    private void startService() throws StartException {
        Logger.debug(TAG, "start service");
        service = new ProxyService(new ServiceCallback(this), new HijackCallback(this));
        int result = service.start();
        // A non-zero start code stops the whole agent before the exception is thrown, so callers
        // receive an already stopped agent.
        if (result != 0) {
            stopAgent();
            throw ProxyBase.toException(result);
        }
        int port = service.getPort();
        // The proxy address is set before started becomes true, and both before the route is
        // refreshed, because refreshRoute reads getAddress.
        proxyAddress.getAndSet(new Address("127.0.0.1", port));
        started = true;
        SocketUtil.setAddress(getAddress());
        JobScheduler.getInstance().setProxyAddress("127.0.0.1", port);
        // Only the full version registers the system HTTP proxy; the simplified version never
        // calls refreshRoute here.
        if (!Proxy.isSimplify()) {
            refreshRoute();
        }
        Logger.verbose(TAG, "service start succeed with port " + port);
        Logger.info(TAG, "via proxy is " + isAccelerated());
    }

    /**
     * Apply local configuration by setting the device id prefix and the access-log server.
     */
    private void applyConfig() {
        ProxyConfig config = this.config.get();
        String prefix = config.getDeviceIdPrefix();
        if (!TextUtils.isEmpty(prefix)) {
            DeviceInfo.getInstance().setDeviceIdPrefix(prefix);
        }
        // getAccessLogConfig is dereferenced without a null check, so the configuration must
        // always carry an access-log config.
        ServerConfig.setServer(config.getAccessLogConfig().getServer());
    }

    /**
     * Whether to priority to authentication. If the SDK is locally disabled or the native
     * crash mark is found, priority to authentication.
     *
     * @return Result to judge whether Maa should priority to authentication.
     */
    private boolean isPriorityToAuth() {
        if (!getConfig().isEnabled()) {
            Logger.info(TAG, "priority to auth: enableSDK is false");
            return true;
        }
        // The native crash mark is set by HijackCallback.onFinish and cleared by enableSdk, so one
        // crash routes the next start through auth first.
        if (settings.getBoolean("ndk_crash_mark", false)) {
            Logger.info(TAG, "priority to auth: crash found");
            return true;
        }
        return false;
    }

    /**
     * Submit all the failed jobs to the job scheduler, removing each from the list.
     */
    private void flushFailedJobs() {
        Iterator<Job> iterator = failedJobs.iterator();
        while (iterator.hasNext()) {
            Job job = iterator.next();
            // Each job leaves the list before it is submitted, so a job that fails again is added
            // back only through onAuthResult or scheduleTask.
            iterator.remove();
            JobScheduler.getInstance().submit(job);
        }
    }

    /**
     * Read from the P2P cache. If the P2P callback has been set, callback onReadCache.
     *
     * @param hash   Hash value of the cache-word.
     * @param offset Offset of the P2P task.
     * @param buffer Byte buffer to read into.
     * @param size   Size to read.
     * @return Result of onReadCache, or 0 if no P2P callback has been set.
     */
    public int readCache(String hash, long offset, byte buffer[], int size) {
        Proxy.P2PIoCallback ioCallback = options.getP2pCallback();
        if (ioCallback != null) {
            // The argument order differs from this method: the callback takes size before buffer.
            return ioCallback.onReadCache(hash, offset, size, buffer);
        } else {
            return 0;
        }
    }

    /**
     * Open a socket of the Maa, which connects to the host and port.
     *
     * @param host    Conencted host of the socket.
     * @param port    Connected port of the socket.
     * @param timeout Timeout period of opening the socket.
     * @return Opened socket or null if any error happens when opening.
     */
    @Override
    public synchronized Socket openSocket(String host, int port, int timeout) {
        // Returns null instead of throwing so callers can fall back to a direct connection.
        if (!started) {
            Logger.info(TAG, "Agent is not started");
            return null;
        }
        if (TextUtils.isEmpty(host)) {
            Logger.info(TAG, "host is empty");
            return null;
        }
        try {
            return SocketUtil.connect(host, port, timeout);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Callback of network changed. If the device is disconnected, stop the agent. If the
     * network state differs from before, store it. If the service has been started, reset the
     * service network, update acceleration and refresh the route, then submit failed jobs when
     * connected; stop the agent when the service fails. If the agent priorities authentication
     * and the network is connected, submit the failed jobs. Otherwise log a warning.
     *
     * @param context Context of SDK on Android.
     */
    @Override
    protected void onNetworkChanged(Context context) {
        // A disconnected device stops the agent outright; it is not restarted here when the
        // network comes back.
        if (DeviceUtil.isDisconnected(context)) {
            stopAgent();
            return;
        }
        NetworkType oldState = networkState.get();
        NetworkType state = (NetworkType.getCurrentNetworkType(context, null));
        Logger.info(TAG, DeviceUtil.concat("network change to ", state.getTypeLabel()));
        // Repeated broadcasts for the same network are ignored, so the service is reset only on a
        // real change.
        if (state.isSameAs(oldState)) {
            return;
        }
        networkState.getAndSet(state);
        if (started) {
            try {
                service.resetNetwork();
                service.setAccelerated(isAccelerated());
                refreshRoute();
                if (state.isConnected()) {
                    // Parked jobs are resent only once the new network is connected, after the
                    // route is refreshed to match it.
                    flushFailedJobs();
                }
            } catch (ServiceException e) {
                stopAgent();
                return;
            }
        } else {
            // In priority-to-auth mode the service is not running, so only the parked auth request
            // is retried.
            if (priorityToAuth) {
                if (state.isConnected()) {
                    flushFailedJobs();
                }
            } else {
                Logger.warn(TAG, "Invalid operate on network changed");
            }
        }
        return;
    }

    /**
     * Handle a failed auth request by adding its job to the failed jobs. If Maa has been stopped,
     * return directly. Otherwise apply the auth result; if the service has been started,
     * reschedule the auth task and, if the device is rejected, disable the SDK locally and stop
     * accelerating. If the service has not been started and the agent priorities authentication,
     * stop the agent.
     *
     * @param request Request of authentication.
     */
    synchronized void onAuthResult(AuthRequest request) {
        // The job is parked even when the agent is stopped, so a later restart can resend it.
        addFailedJob(request.getJob());
        if (stopped) {
            return;
        }
        try {
            authManager.applyResult(request.getAuthResult());
            if (started) {
                scheduleAuth();
                if (authManager.isRejected()) {
                    // A rejected device turns acceleration off for this run only; the change is
                    // not written to the saved configuration.
                    config.get().setEnabled(false);
                    service.setAccelerated(false);
                }
            } else {
                // In priority-to-auth mode a failed auth means the service is never started, so
                // the agent is stopped.
                if (priorityToAuth) {
                    stopAgent();
                }
            }
        } catch (Throwable e) {
            Logger.info(TAG, "auth failure error", e);
            CrashMonitor.getInstance().reportError(e);
        }
        return;
    }

    /**
     * Submit the job to job scheduler by now or add to a failed job.
     *
     * @param job The being-scheduled job.
     */
    public void scheduleTask(Job job) {
        // Uses isKnown, not isConnected, to decide whether to send now; jobs are parked only for
        // an unknown network state.
        if (getNetworkState().isKnown()) {
            JobScheduler.getInstance().submit(job);
        } else {
            Logger.debug(TAG, "network disconnected, add to failed jobs");
            boolean value = false;
            for (Iterator<Job> iterator = failedJobs.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getKey().equals(job.getKey())) {
                    value = true;
                    break;
                }
            }
            if (!value) {
                failedJobs.add(job);
            }
        }
    }

    public synchronized void diagnoseNetwork(final Proxy.NetworkDetectListener listener) {
        Logger.info(TAG, "network diagnose with useMAA=true");
        boolean shouldPerformDiagnose = true;
        String logPath = null;
        try {
            // The mark is written before the restart so that if the restart crashes the process,
            // the next construction refuses to start; the mark is not cleared here.
            settings.putBoolean("network_error_mark", true);
            stopAgent();
            logPath = backupAccessLog();
            options.setDiagnosing(true);
            // Restarting runs initAuthState again, which resets stopped and re-reads the config
            // for a new service; the restarted agent is registered again, as create does.
            startAgent();
            ProxyRegistry.setCurrent(this);
        } catch (StartException e) {
            Log.e(TAG, new StringBuilder().append("Failed to start proxy: ").append(e.getMessage()).toString());
            shouldPerformDiagnose = false;
        } catch (Throwable t) {
            Log.e(TAG, new StringBuilder().append("Failed to restart proxy: ").append(t.getMessage()).toString());
            shouldPerformDiagnose = false;
        }
        if (!shouldPerformDiagnose) {
            if (listener != null) {
                listener.onDetectionFinished(null);
            }
            return;
        }
        Log.w(Logger.getTag(), "start network detection");
        // proxyAddress can be null here if the restart chose priority to auth, since the service
        // is then not started.
        NetworkDetector detector = new NetworkDetector(this, proxyAddress.get());
        detector.setCallback(new DetectCallback() {
            @Override
            public void onDetected(String result) {
                Logger.info(TAG, result);
                if (listener != null) {
                    listener.onDetectionFinished(result);
                }
            }
        });
        // logPath is the backup copy made before the restart, or an empty string if the copy
        // failed.
        detector.setRoute(0, logPath);
        detector.run();
    }

    /**
     * Handle auth success. The auth manager is reset and the local configuration is updated and
     * applied. If the service has been started, the auth and hijack detect tasks are rescheduled
     * and, according to enableSDK, the speed test is run or the SDK is disabled. Otherwise, if
     * the agent priorities authentication, the SDK is enabled.
     *
     * @param config Configuration pulled from the server.
     */
    synchronized void onConfigPulled(String config) {
        // The toast is shown before the stopped check, so it appears even when the pulled config
        // is then ignored.
        showToast("Pull configuration successfully");
        if (stopped) {
            return;
        }
        try {
            // Resetting first clears the auth backoff state before the new config may change the
            // auth period.
            authManager.reset();
            updateConfig(config);
            applyConfig();
            if (started) {
                scheduleAuth();
                scheduleHijackDetect();
                boolean enabled = this.config.get().isEnabled();
                Logger.debug(TAG, "enableSDK: " + enabled);
                if (enabled) {
                    runSpeedTest();
                } else {
                    disableSdk();
                }
                // Decided after disableSdk or runSpeedTest, but the speed test on the main thread
                // may not have finished, so this reflects the state at this moment.
                showToast(isAccelerated() ? "Accelerated" : "Back to the source");
            } else if (priorityToAuth) {
                enableSdk();
            }
        } catch (Throwable e) {
            Logger.info(TAG, "catch exception when auth success", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }

    public void setRoute(String host, long expire) {
        if (service != null) {
            service.setRoute(host, expire);
        }
    }

    @Override
    public synchronized void closeSocket(Socket socket) throws IOException {
        if (!started) {
            Logger.info(TAG, "Agent is not started");
            return;
        }
        // The local port is released before closing, while the socket still reports it.
        PortHelper.release(socket.getLocalPort());
        socket.close();
    }

    /**
     * Register the http proxy with the local proxy address in main thread, if the options allow
     * using the proxy.
     */
    @Override
    public void refreshRoute() {
        final Address address = getAddress();
        if (address == null) {
            return;
        }
        if (Proxy.isSimplify()) {
            if (!options.canUseSimplify()) {
                return;
            }
        } else if (!options.canUseFull()) {
            return;
        }
        // The flag is set before the main-thread registration runs, so an unregister issued in
        // between still sees a registered proxy and removes it.
        proxyRegistered = true;
        runOnMainThread(new Runnable() {
            public void run() {
                ProxyControl.register(context, address.getHost(), address.getPort());
            }
        });
    }

    /**
     * Show a toast message to the user.
     *
     * @param message Message to present to user
     */
    public void showToast(final String message) {
        Logger.info(TAG, "show toast : " + message);
        ConfigBase c = getConfig();
        // Toasts are suppressed when disabled and also while the configuration is blocked or
        // paused.
        if (!c.isToastEnabled() || c.isBlocked() || c.isPaused()) {
            Logger.info(TAG, "show toast is closed");
            return;
        }
        runOnMainThread(new Runnable() {
            public void run() {
                Toast.makeText(context, "maa: " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public Address getAddress() {
        // With bypass on, callers get no proxy address even while the service runs, and
        // refreshRoute skips registration.
        if (options.isBypassed()) {
            return null;
        }
        return this.proxyAddress.get();
    }

    public String resolveHost(String host) {
        try {
            return service == null ? "" : service.resolve(host);
        } catch (ServiceException e) {
            // An empty string, not null, signals that the service could not resolve the host.
            return "";
        }
    }

    /**
     * Get current network state.
     *
     * @return Current active network state.
     */
    @Override
    public NetworkType getNetworkState() {
        return networkState.get();
    }

    public synchronized void onSpeedTestDone(String hostPort) {
        if (stopped) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(hostPort)) {
                int code = getNetworkState().getCode();
                // The host from the speed test is written into the config of the network that is
                // current now, which may differ from the one the test ran on.
                NetworkConfig c = getConfig().getNetworkConfig(code);
                c.setHost(hostPort);
                c.setEnabled(true);
            }
            // The refresh picks up the changed network config before acceleration is set from it.
            service.refresh();
            service.setAccelerated(isAccelerated());
            startReporters();
        } catch (ServiceException e) {
            Logger.warn(TAG, e.toString());
            stopAgent();
        } catch (Throwable e) {
            Logger.info(TAG, "speed completed handle error", e);
            CrashMonitor.getInstance().reportError(e);
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    public AgentOptions getOptions() {
        return options;
    }

    public AgentSettings getSettings() {
        return settings;
    }

    public boolean isAccelerated() {
        if (!getNetworkState().isConnected()) {
            return false;
        }
        NetworkConfig c = getAppConfig();
        return !c.isDisabled();
    }

    public NetworkConfig getAppConfig() {
        int code = getNetworkState().getCode();
        return getConfig().getNetworkConfig(code);
    }

    public ProxyConfig getConfig() {
        return config.get();
    }

    static final class HijackCallback extends TunnelCallback {
        private final ProxyAgent agent;

        public HijackCallback(ProxyAgent agent) {
            this.agent = agent;
        }

        @Override
        public int getStatus() {
            int code = agent.getNetworkState().getCode();
            // -1 means no network type is known; 3 is reported to the tunnel in its place.
            return code != -1 ? code : 3;
        }

        @Override
        public int readCache(String hash, long offset, byte[] buffer, int size) {
            return agent.readCache(hash, offset, buffer, size);
        }

        @Override
        public void onDetectResult(String result) {
            Logger.info(TAG, "hijack detection result: " + result);
            agent.scheduleTask(new HijackResult(result));
        }

        @Override
        public void onFinish() {
            // The crash mark is set whenever the tunnel finishes and is cleared only by enableSdk,
            // so a finish without a later enable makes the next start put auth first.
            agent.getSettings().setNdkCrashMark(true);
            super.onFinish();
        }
    }

    final class HijackDetectTask extends Task {
        private final HijackConfig hijackConfig;

        public HijackDetectTask(HijackConfig hijackConfig) {
            this.hijackConfig = hijackConfig;
        }

        @Override
        protected long getPeriod() {
            return hijackConfig.getPeriodMinutes() * 60 * 1000;
        }

        @Override
        protected void execute() {
            String servers[] = hijackConfig.getServers();
            if (servers == null) {
                return;
            }
            try {
                service.setRoutes(servers);
            } catch (ServiceException e) {
                // A service failure stops further hijack detection for this agent;
                // scheduleHijackDetect only re-creates the schedule when the period changes.
                hijackSchedule.cancel();
            }
        }

        @Override
        protected long getInitialDelay() {
            // Hijack detection runs at once, whereas auth waits one full period because startAgent
            // already authenticates.
            return 0L;
        }
    }

    static final class AuthTask extends Task {
        private final ProxyAgent agent;
        private final long periodMs;

        public AuthTask(ProxyAgent agent, long periodMs) {
            this.agent = agent;
            this.periodMs = periodMs;
        }

        @Override
        protected long getPeriod() {
            return periodMs;
        }

        @Override
        protected void execute() {
            agent.doAuth();
        }

        @Override
        protected long getInitialDelay() {
            // The first auth run is delayed by one period so it does not repeat the auth done at
            // start.
            return periodMs;
        }
    }

    static final class SpeedTestRunnable implements Runnable {
        private final ProxyAgent agent;
        private final SpeedTestConfig speedTestConfig;
        private final int networkType;

        public SpeedTestRunnable(ProxyAgent agent, SpeedTestConfig speedTestConfig) {
            this.agent = agent;
            this.speedTestConfig = speedTestConfig;
            // The network type is captured when the runnable is built, not when it runs on the
            // main thread.
            networkType = agent.getNetworkState().getCode();
        }

        @Override
        public void run() {
            try {
                NetworkSpeedTest test = new NetworkSpeedTest(agent, speedTestConfig);
                test.setNetworkType(networkType);
                test.start();
            } catch (Throwable e) {
                Logger.info(TAG, "speed test error", e);
                CrashMonitor.getInstance().reportError(e);
            }
        }
    }


}
