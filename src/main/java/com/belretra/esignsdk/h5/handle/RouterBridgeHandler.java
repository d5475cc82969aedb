package com.belretra.esignsdk.h5.handle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.belretra.esignsdk.h5.jsbridge.BridgeHandler;
import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/** "router": the page opens {"url": ...} in the app that handles it (browser, Alipay); answers whether one did. */
public class RouterBridgeHandler implements BridgeHandler {

    private final Activity activity;

    public RouterBridgeHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        boolean opened;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new JSONObject(data).getString("url"))));
            opened = true;
        } catch (JSONException | ActivityNotFoundException e) {
            opened = false;
        }
        function.onCallBack(String.valueOf(opened));
    }
}
