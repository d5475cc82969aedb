// Stand-in for the native "wsld" tunnel engine of the Maa SDK, which can't be had here: nothing to load; the SDK's Java ProxyService does the proxying.
package com.albetor.android.matoid.service.mtunnel;

import android.content.Context;

public final class HttpHandler {
    private HttpHandler() {
    }

    /**
     * Loads the engine; true when it is ready.
     */
    public static boolean init(Context context) {
        return true;
    }
}
