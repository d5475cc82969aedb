package com.belretra.esignsdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belretra.esignsdk.h5.H5Activity;

/** Entry of the e-sign SDK: opens the signing page and checks that it can be reached. */
public class EsignSdk {

    /** Request code the signing page is started with. */
    public static final int REQUEST_CODE_H5 = 2001;

    private static final EsignSdk INSTANCE = new EsignSdk();

    public interface OnInitListener {
        void onSuccess();

        void onFail();
    }

    public static EsignSdk getInstance() {
        return INSTANCE;
    }

    /** The signing pages are served online: init succeeds when the device has a connection. */
    public void init(Activity activity, OnInitListener listener) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }

    /** Opens the signing page at url, for the result {@link #REQUEST_CODE_H5}. */
    public void startH5Activity(Activity activity, String url) {
        H5Activity.startActivity(activity, url);
    }
}
