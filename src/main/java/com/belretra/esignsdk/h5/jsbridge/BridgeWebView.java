package com.belretra.esignsdk.h5.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a JS bridge that needs no URL interception: the page calls native handlers through
 * the JavaScript interface {@link #JS_INTERFACE}, native code calls the page through evaluateJavascript.
 * {@link #BRIDGE_JS}, injected when a page has loaded, gives the page window.WebViewJavascriptBridge
 * with registerHandler(name, fn) and callHandler(name, data, callback).
 */
public class BridgeWebView extends WebView {

    public static final String JS_INTERFACE = "EsignBridge";
    public static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var handlers={},callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){var id=null;if(cb){id='cb_'+(++seq);callbacks[id]=cb;}"
            + JS_INTERFACE + ".send(name,typeof data==='string'?data:JSON.stringify(data),id);},"
            + "_handle:function(name,data){var fn=handlers[name];return fn?fn(data):null;},"
            + "_response:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb)cb(data);}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, JS_INTERFACE);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /**
     * The page calls the handler registered as handlerName with data; its answer goes back to the
     * page's callback callbackId (none when null). Runs the handler on the main thread.
     */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            if (handler == null) return;
            handler.handler(data, response -> {
                if (callbackId != null) {
                    evaluateJavascript("WebViewJavascriptBridge._response(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(response) + ")", null);
                }
            });
        });
    }

    /** Calls the page's handler handlerName with data; its return value comes to callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        evaluateJavascript("WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName)
                + "," + JSONObject.quote(data) + ")", value -> {
            if (callBack != null) callBack.onCallBack(value);
        });
    }
}
