package com.belretra.esignsdk.h5.base;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;

/** Client of a {@link BridgeWebView}: gives every loaded page the bridge's JS side. */
public class BaseWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BaseWebViewClient(Activity activity, BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(BridgeWebView.BRIDGE_JS, null);
    }
}
