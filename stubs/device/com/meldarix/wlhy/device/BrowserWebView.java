// Stand-in for the phone's WebView engine where Robolectric's WebView shadow falls short: a page the
// WebView loads enters its history, as a browser keeps it, and what the app sends to the page
// (evaluateJavascript, loadUrl("javascript:...")) is kept in order for the phone to show.
package com.meldarix.wlhy.device;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

@Implements(WebView.class)
public class BrowserWebView extends ShadowWebView {

    /** The scripts the app sent to its pages, oldest first. */
    static final Queue<String> SENT = new ConcurrentLinkedQueue<>();

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // a javascript: URL runs in the page shown and leaves the page and its history as they are
        if (url.startsWith("javascript:")) {
            SENT.add(url.substring("javascript:".length()));
            return;
        }
        super.loadUrl(url, additionalHttpHeaders);
        pushEntryToHistory(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        SENT.add(script);
    }

    @Resetter
    public static void reset() {
        ShadowWebView.reset();
        SENT.clear();
    }
}
