// Stand-in for the e-sign SDK core's Base64Util (not served by any registry): Android's Base64.
package esign.sdk.core.util;

import android.util.Base64;

public class Base64Util {

    /** Base64 of bytes on one line, no line breaks. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
