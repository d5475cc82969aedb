package com.meldarix.wlhy.vhc.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The one loopj client of the app. Requests are tagged with their context, so
 * getClient().cancelRequests(context, true) cancels a screen's requests, and carry the stored
 * token and session cookie.
 */
public class AsyncHttpUtils {
    private static AsyncHttpClient client;

    public static synchronized AsyncHttpClient getClient() {
        if (client == null) {
            client = new AsyncHttpClient();
            client.setTimeout(60 * 1000);
        }
        return client;
    }

    public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        List<Header> headers = new ArrayList<>();
        String token = ClientAPI.getCurrentToken(context);
        String session = ClientAPI.getSessionId(context);
        if (!TextUtils.isEmpty(token)) {
            headers.add(new BasicHeader("SHARETOKEN", token));
        }
        if (!TextUtils.isEmpty(session)) {
            headers.add(new BasicHeader("Cookie", session));
        }
        getClient().post(context, url, headers.toArray(new Header[0]), params, null, handler);
    }
}
