package com.albetor.sdk.crash.data;

import android.content.Context;

import com.albetor.sdk.crash.DeviceInfo;
import com.albetor.sdk.util.Logger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps crash records as JSON files under the SDK directory until they are uploaded. A native
 * crash's log, "&lt;sdkDir&gt;/&lt;id&gt;.log", goes with its record.
 */
public class CrashStore {
    private static final String TAG = Logger.makeTag("CrashStore");

    private final File sdkDir;
    private final File dir;

    public CrashStore(Context context) {
        sdkDir = new File(DeviceInfo.getInstance(context).getSdkDir());
        dir = new File(sdkDir, "crash");
    }

    public synchronized void save(CrashRecord record) {
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(new File(dir, record.getId() + ".json"));
            try {
                out.write(record.toJson().toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Logger.info(TAG, "save crash record error", e);
        }
    }

    public synchronized List<CrashRecord> loadAll() {
        List<CrashRecord> records = new ArrayList<CrashRecord>();
        File[] files = dir.listFiles();
        if (files == null) {
            return records;
        }
        for (File file : files) {
            try {
                records.add(CrashRecord.fromJson(new JSONObject(read(file))));
            } catch (Exception e) {
                Logger.info(TAG, "drop unreadable crash record " + file.getName(), e);
                file.delete();
            }
        }
        return records;
    }

    public synchronized void remove(CrashRecord record) {
        new File(dir, record.getId() + ".json").delete();
        new File(sdkDir, record.getId() + ".log").delete();
    }

    /**
     * The saved native crash log of the record, or null when it has none.
     */
    public static String readLog(CrashRecord record) {
        File log = new File(DeviceInfo.getInstance().getSdkDir(), record.getId() + ".log");
        try {
            return log.length() > 0 ? read(log) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            return new String(data, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
