package com.meldarix.wlhy.vhc.common.util;

import java.io.File;
import java.util.Locale;

public class FileUtils {
    private static final String[][] MIME_TYPES = {
            {".jpg", "image/jpeg"}, {".jpeg", "image/jpeg"}, {".png", "image/png"}, {".gif", "image/gif"},
            {".mp4", "video/mp4"}, {".3gp", "video/3gpp"}, {".mp3", "audio/mpeg"}, {".amr", "audio/amr"},
            {".txt", "text/plain"}, {".pdf", "application/pdf"}};

    /** MIME type by the file's extension, the wildcard type when unknown. */
    public static String getMIMEType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String[] type : MIME_TYPES) {
            if (name.endsWith(type[0])) {
                return type[1];
            }
        }
        return "*/*";
    }

    public static boolean isPng(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).endsWith(".png");
    }

    public static void createDirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
