package com.meldarix.wlhy.vhc.safe;

import java.security.MessageDigest;

public class SHA1 {

    /**
     * Lower-case hex SHA-1 of text followed by key, encoded in charset.
     */
    public static String sign(String text, String key, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest((text + key).getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
