package com.belretra.esignsdk.h5.handle;

import android.app.Activity;

import com.belretra.esignsdk.h5.jsbridge.BridgeHandler;
import com.belretra.esignsdk.h5.jsbridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "notification": the page reports {"type": ..., "data": ...}; type businessResult hands on data
 * (the result JSON), backToFinish closes the page, record asks for a video of the actions in data.
 */
public class NotificationBridgeHandler implements BridgeHandler {

    public interface OnNotification {
        void businessResult(String businessResult);

        void backToFinish();

        void record(String actionList);
    }

    private final OnNotification listener;

    public NotificationBridgeHandler(Activity activity, OnNotification listener) {
        this.listener = listener;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject message = new JSONObject(data);
            String type = message.getString("type");
            if ("businessResult".equals(type)) {
                listener.businessResult(message.optString("data"));
            } else if ("backToFinish".equals(type)) {
                listener.backToFinish();
            } else if ("record".equals(type)) {
                listener.record(message.optString("data"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
