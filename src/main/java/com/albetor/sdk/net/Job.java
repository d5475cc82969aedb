package com.albetor.sdk.net;

import java.util.Map;

/**
 * A request to the SDK's server, run by {@link JobScheduler}. Jobs with the same key are the
 * same request; a job can be run again after it failed.
 */
public abstract class Job {
    public abstract String getKey();

    /**
     * Path under the server address, for example "maa/auth".
     */
    protected abstract String getPath();

    /**
     * Form fields sent with the request.
     */
    protected abstract Map<String, String> getParams();

    /**
     * The HTTP status and body of the answer; status -1 and a null body when the server was not
     * reached.
     */
    protected abstract void onResult(int status, String body);
}
