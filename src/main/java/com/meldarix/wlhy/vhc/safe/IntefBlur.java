package com.meldarix.wlhy.vhc.safe;

import com.meldarix.wlhy.vhc.common.util.MD5Util;

/**
 * Derives the AES key of a token: the first 16 hex digits of MD5(token + "#" + userId). The server
 * derives the same key from the token it issued and the user it issued it to.
 */
public class IntefBlur {

    public String decode(String token, int userId) {
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("no token");
        }
        return MD5Util.getMD5Str(token + "#" + userId).substring(0, 16);
    }
}
