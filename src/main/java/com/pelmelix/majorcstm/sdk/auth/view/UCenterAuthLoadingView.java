package com.pelmelix.majorcstm.sdk.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The scanning strip over an ID card picture while it uploads.
 */
public class UCenterAuthLoadingView extends RelativeLayout {

    public UCenterAuthLoadingView(Context context) {
        super(context);
    }

    public UCenterAuthLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
