// Stand-in for the Baidu mobile statistics SDK (com.baidu.mobstat): event reporting.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/** Records the app's events in the log, as the SDK would queue them for upload. */
public class StatService {
    public static void onEvent(Context context, String eventId, String label) {
        Log.i("StatService", eventId + " " + label);
    }
}
