package com.meldarix.wlhy.vhc;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.base.BaseActivity;

/**
 * 帮助页
 */
public class WebActivity extends BaseActivity {
    private static final String HELP_URL = "file:///android_asset/help.html";

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.web_help_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        ((WebView) findViewById(R.id.web_view)).loadUrl(HELP_URL);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
