package com.belretra.esignsdk.h5.view;

import android.content.Context;
import android.util.AttributeSet;

import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;

/** The signing page's WebView, as declared in layout activity_h5. */
public class X5WebView extends BridgeWebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
