package com.albetor.sdk.upload;

import com.albetor.sdk.crash.data.CrashRecord;

/**
 * Makes the upload of a crash record.
 */
public interface CrashUploader {
    UploadTask createTask(CrashRecord record);
}
