package com.pelmelix.majorcstm.sdk.auth.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelmelix.majorcstm.sdk.auth.R;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.presenter.UCenterWebViewPresenter;
import com.pelmelix.majorcstm.sdk.auth.view.IUCenterWebViewView;
import com.pelmelix.majorcstm.sdk.auth.view.UCenterTitleView;

/**
 * Web page of the SDK (the agreement and the pages it opens). The page calls
 * {@code ucenter.exec(action, pluginId, base64Json)}; answers come back through
 * {@code ucenterCallback(pluginId, json)} and {@code ucenterTransferAction(json)}.
 */
public class VipAuthWebViewActivity extends UCenterBaseActivity implements IUCenterWebViewView {

    private static final int REQUEST_PIC = 1;

    private UCenterTitleView titleView;
    private WebView webView;
    private UCenterWebViewPresenter presenter;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_web_view_layout);
        titleView = findViewById(R.id.usercenter_web_title_view);
        webView = findViewById(R.id.usercenter_web_view);
        presenter = new UCenterWebViewPresenter(this);
        titleView.setListener(new UCenterTitleView.OnTitleClickListener() {
            @Override
            public void leftClick() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }

            @Override
            public void closeClick() {
                finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                titleView.setTitle(view.getTitle());
            }
        });
        webView.addJavascriptInterface(new JsBridge(), "ucenter");
        webView.loadUrl(getIntent().getStringExtra(UCenterConstant.PARAM_URL));
    }

    /** What the page reaches as window.ucenter. */
    public class JsBridge {
        @JavascriptInterface
        public void exec(String action, String pluginId, String json) {
            presenter.exec(action, pluginId, json);
        }
    }

    private void js(String script) {
        webView.evaluateJavascript(script, null);
    }

    @Override
    public void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showWaitingDialog() {
        showWaitDialog();
    }

    @Override
    public void hideDialog() {
        hideWaitDialog();
    }

    @Override
    public void callBackPluginId(String pluginId, String json) {
        js("ucenterCallback('" + pluginId + "'," + json + ")");
    }

    @Override
    public void startNewWebViewActivity(String url) {
        startActivity(new Intent(this, VipAuthWebViewActivity.class).putExtra(UCenterConstant.PARAM_URL, url));
    }

    @Override
    public void hideTitle(boolean hide) {
        titleView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finishWebView(String json) {
        finish();
    }

    @Override
    public void choosePic(String pageType) {
        startActivityForResult(new Intent(this, UCenterOCRActivity.class)
                .putExtra(UCenterConstant.PARAM_TYPE, pageType)
                .putExtra(UCenterConstant.PARAM_TITLE, String.valueOf(getTitle())), REQUEST_PIC);
    }

    @Override
    public void transferAction(String json) {
        js("ucenterTransferAction(" + json + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PIC) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                presenter.compressImage(data.getStringExtra(UCenterConstant.IMAGE_FILE_PATH));
            } else {
                presenter.callBackCancel();
            }
        }
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        webView.destroy();
        super.onDestroy();
    }
}
