package com.albetor.sdk.upload;

/**
 * One upload. {@link #execute()} returns at once; the callback is told the outcome exactly once.
 */
public abstract class UploadTask {
    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    protected UploadCallback callback;

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    public abstract void execute();
}
