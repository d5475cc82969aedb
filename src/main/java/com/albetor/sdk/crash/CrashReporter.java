/*
 * Captures crashes in three ways and feeds them through a CrashStore to a CrashUploader.
 * Construction installs a process-wide default uncaught-exception handler that saves each fatal
 * Throwable as a record and then passes it on to whatever handler was there before. Caught
 * exceptions given to handleException or handleExceptionWithTag are uploaded straight away, at
 * most once per distinct identity key for the life of the object, while saveException only stores
 * them. reportPending later uploads everything the store holds, and onNdkCrashed saves a bare
 * record and starts a background thread that copies matching logcat lines into a file named after
 * that record's id.
 */
package com.albetor.sdk.crash;

import android.text.TextUtils;

import com.albetor.sdk.crash.data.CrashRecord;
import com.albetor.sdk.crash.data.CrashStore;
import com.albetor.sdk.upload.CrashUploader;
import com.albetor.sdk.upload.UploadTask;
import com.albetor.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

public final class CrashReporter extends CrashMonitor {
    public static final String TAG = Logger.makeTag("WspxExceptionMonitor");
    /**
     * Holds digests of identity keys already reported in this process. It is never cleared, and
     * access to it is synchronized on the list itself.
     */
    private final ArrayList<String> reportedKeys = new ArrayList<String>();
    private final CrashUploader reporter;
    private final CrashStore store;
    /**
     * Handler that was the default before ours was installed; it stays null when there was none or
     * when an UncaughtHandler was already in place, and then nothing is chained.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public CrashReporter(CrashStore store, CrashUploader reporter) {
        this.reporter = reporter;
        this.store = store;

        // Runs on every construction; a second CrashReporter finds the first one's UncaughtHandler
        // already installed and does not replace it, so only the first reporter's store receives
        // fatal crashes.
        installHandler();
    }

    private void installHandler() {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (currentHandler != null) {
            // Any UncaughtHandler counts, whichever CrashReporter owns it, so the handler is never
            // wrapped around itself.
            if (currentHandler instanceof UncaughtHandler) {
                Logger.info("Wspx crash handler already installed.");
                return;
            }

            previousHandler = currentHandler;
            Logger.debug(TAG, "Installing wspx crash handler and chaining " + previousHandler.getClass().getName() + ".");
        } else {
            Logger.debug(TAG, "Installing wspx crash handler.");
        }

        Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
    }

    @Override
    public void reportPending() {
        // Each stored record goes through report, which deletes it from the store once its upload
        // finishes, whether it succeeded or not, or at once if the record is not reportable.
        for (CrashRecord record : store.loadAll()) {
            report(record);
        }
    }

    @Override
    public void onNdkCrashed() {
        // getInstance() returns null until DeviceInfo.getInstance(Context) has run; the
        // NullPointerException at getSdkDir is then caught below and only logged, after the record
        // has already been saved.
        final DeviceInfo deviceInfo = DeviceInfo.getInstance();
        try {
            CrashRecord record = new CrashRecord();
            // The record is saved before the log file exists, so a stored record can have no
            // matching file if any later step fails.
            store.save(record);

            // For an sdkDir of /d/com.maa.sdk and a record id X the path is /d/com.maa.sdk/X.log.
            final String path = MessageFormat.format("{0}/{1}.log", deviceInfo.getSdkDir(), record.getId().toString());
            File file = new File(path);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    return;
                }
            }
            // The stream is handed to LogcatSaver, which closes it when copying ends; this method
            // returns without waiting for that thread.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            final String deviceId = deviceInfo.getDeviceId();
            LogcatSaver saver = new LogcatSaver(deviceId, fileOutputStream);
            new Thread(saver).start();
        } catch (Throwable t) {
            Logger.debug(TAG, "caught exception when onNdkCrashed", t);
            return;
        }
    }

    @Override
    public void saveException(Throwable t) {
        if (t == null) {
            return;
        }

        // Only stores the record; nothing is uploaded until reportPending runs.
        try {
            // 总是保存崩溃信息
            CrashRecord record = new CrashRecord(t);
            store.save(record);
        } catch (Throwable th) {
            Logger.info(TAG, "save uncaught exception error");
            return;
        }
    }

    /**
     * catch useful exception
     */
    @Override
    public void handleException(Throwable t) {
        handleExceptionWithTag(t, null);
    }

    /**
     * Uploads the exception immediately, but only the first time its identity key is seen;
     * customTag, which may be null, is set on the record before its identity is taken.
     */
    @Override
    public void handleExceptionWithTag(Throwable t, String customTag) {
        if (t == null) {
            return;
        }

        try {
            CrashRecord record = new CrashRecord(t);
            record.setTag(customTag);
            String uniqueKey = record.getIdentity().getKey();

            // Records with a null or empty identity key are dropped without being stored or
            // reported.
            if (TextUtils.isEmpty(uniqueKey)) {
                return;
            }

            uniqueKey = Hashes.Digest.hash(uniqueKey);

            boolean isNew;
            synchronized (reportedKeys) {
                // contains and add run in one synchronized block so two threads with the same key
                // cannot both see it as new; ArrayList.add always returns true, so isNew just
                // means the key was absent. The lookup scans every key seen so far.
                isNew = !reportedKeys.contains(uniqueKey) && reportedKeys.add(uniqueKey);
            }
            if (isNew) {
                report(record);
            }
        } catch (Throwable th) {
            Logger.info(TAG, "wspx caught exception handle error");
            return;
        }
    }

    /**
     * Reportable records get one upload attempt; both callbacks delete the record, so a failed
     * upload is not retried by reportPending. Non-reportable records are deleted without
     * uploading.
     */
    private void report(CrashRecord record) {
        if (!record.isReportable()) {
            store.remove(record);
            return;
        }

        UploadTask task = reporter.createTask(record);

        task.setCallback(new UploadTask.UploadCallback() {
                @Override
                public final void onSuccess() {
                    Logger.info("report crash success");
                    store.remove(record);
                }

                @Override
                public final void onFailure() {
                    Logger.info("report crash failure");
                    store.remove(record);
                }
        });

        task.execute();
    }

    /**
     * Hands the crash to the earlier default handler; with none recorded, the exception goes no
     * further than this handler.
     */
    private void chainUncaught(Thread thread, Throwable ex) {
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Installed as the process-wide default handler; holds its CrashReporter explicitly so it can
     * reach the store and the chained handler.
     */
    final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
        private CrashReporter owner = CrashReporter.this;

        @Override
        public final void uncaughtException(Thread thread, Throwable ex) {
            Logger.debug("caught uncaught exception", ex);
            if (ex == null) {
                return;
            }

            try {
                // 总是保存崩溃信息
                CrashRecord record = new CrashRecord(ex);
                owner.store.save(record);
            } catch (Throwable th) {
                Logger.info(TAG, "save uncaught exception error");
                return;
            } finally {
                // Runs on every path through the try, including when the save throws and the catch
                // returns, so the earlier handler sees every non-null crash.
                owner.chainUncaught(thread, ex);
            }
        }
    }
    
    /**
     * Background job that streams logcat output into the given file stream, starting at the first
     * chunk that contains the device id together with "pid:" and "tid:", and capping how much is
     * written.
     */
    static final class LogcatSaver implements Runnable {
        private final FileOutputStream output;
        private final String marker;

        public LogcatSaver(String deviceId, FileOutputStream output) {
            this.marker = deviceId;
            this.output = output;
        }
        
        /**
         * Matching is done per 1024-byte chunk decoded with the platform default charset; the
         * matching chunk and every later one are written, so 20 full chunks fit before the loop
         * breaks. The output stream is closed here, but the input stream is left to the caller.
         */
        private void copyMatchingLines(InputStream inputStream) {
            InputStream is = null;
            FileOutputStream o = null;
            String marker = this.marker;
            try {
                is = inputStream;
                o = this.output;
                byte[] buf = new byte[1024];
                int len;
                boolean hasCrashed = false;
                int written = 0;
                final int maxWrite = 20 * 1024;
                while ((len = is.read(buf)) != -1) {
                    if (len > 0) {
                        // Once set, hasCrashed is never cleared, so later chunks are written
                        // without being searched.
                        if (!hasCrashed) {
                            final String str = new String(buf, 0, len);
                            if (str.contains(marker) && str.contains("pid:") && str.contains("tid:")) {
                                hasCrashed = true;
                            }
                        }

                        // Writing stops once 20480 bytes have been written. The final buffer can
                        // push the total up to 1023 bytes past that, and reading then stops.
                        if (!hasCrashed || written >= maxWrite) {
                            continue;
                        }

                        Logger.debug(TAG, "read count: " + len);
                        o.write(buf, 0, len);
                        o.flush();
                        written += len;
                        if (written >= maxWrite) {
                            break;
                        }
                    }
                }
                // Logged after the size-limit break as well as at end of stream.
                Logger.debug(TAG, "read -1 break");
            } catch (Throwable t) {
                Logger.debug(TAG, "failed to save crash to file", t);
            } finally {
                try {
                    if (o != null) {
                        o.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        public void run() {
            // A failure to start logcat is logged and ends the job; the finally block destroys the
            // process, if one was started, and closes its input stream on every path.
            Process logcat = null;
            InputStream is = null;
            try {
                // logcat without -d does not exit on its own, so it is destroyed once the read
                // loop stops.
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime", "-s", "DEBUG"});
                is = logcat.getInputStream();
                if (is != null) {
                    copyMatchingLines(is);
                }
                logcat.destroy();
                // waitFor after destroy lets the killed process be reaped before the stream is
                // closed; the destroy in finally repeats this for the exception path.
                logcat.waitFor();
                Logger.debug(TAG, "save crash to file");
            } catch (Throwable t) {
                Logger.debug(TAG, "failed to exec logcat", t);
            } finally {
                if (logcat != null) {
                    logcat.destroy();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
