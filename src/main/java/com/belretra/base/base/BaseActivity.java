package com.belretra.base.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the SDK's screens: asks for the window features, sets the layout, then lets the
 * screen find its views, load its data and start.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoTitle();
        setContentView(layoutId());
        initView();
        initData();
        start();
    }

    protected abstract int layoutId();

    protected abstract void setNoTitle();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void start();
}
