package com.albetor.sdk.net.request;

import com.albetor.sdk.crash.data.CrashRecord;
import com.albetor.sdk.crash.data.CrashStore;
import com.albetor.sdk.net.Job;
import com.albetor.sdk.net.JobScheduler;
import com.albetor.sdk.upload.CrashUploader;
import com.albetor.sdk.upload.UploadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Uploads crash records, with a native crash's saved log, to the SDK's report server.
 */
public final class ReportSender implements CrashUploader {
    @Override
    public UploadTask createTask(final CrashRecord record) {
        return new UploadTask() {
            @Override
            public void execute() {
                final UploadCallback cb = callback;
                JobScheduler.getInstance().submit(new Job() {
                    @Override
                    public String getKey() {
                        return "crash-" + record.getId();
                    }

                    @Override
                    protected String getPath() {
                        return "maa/report/crash";
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        try {
                            JSONObject json = record.toJson();
                            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                                String name = it.next();
                                params.put(name, json.getString(name));
                            }
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        params.put("log", CrashStore.readLog(record));
                        return params;
                    }

                    @Override
                    protected void onResult(int status, String body) {
                        if (cb == null) {
                            return;
                        }
                        if (status == 200) {
                            cb.onSuccess();
                        } else {
                            cb.onFailure();
                        }
                    }
                });
            }
        };
    }
}
