package com.meldarix.wlhy.vhc.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 协议：没有 orderid 时为平台协议；有 orderid 时为该运单的诚信协议，protocol_type 为
 * trans_contract_vhc 时为运输协议。
 */
public class ProtocolActivity extends BaseActivity {
    private WebView wv_protocol;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_protocol);
    }

    @Override
    public void initUI() {
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        wv_protocol = findViewById(R.id.wv_protocol);
    }

    @Override
    public void initData() {
        String orderId = getIntent().getStringExtra("orderid");
        String type = getIntent().getStringExtra("protocol_type");
        TextView title = findViewById(R.id.tv_title_bar_title);
        if (TextUtils.isEmpty(orderId)) {
            title.setText(R.string.protocol_title);
            wv_protocol.loadUrl(ClientAPI.PROTOCOL);
            return;
        }
        title.setText(type == null ? R.string.protocol_credit_title : R.string.protocol_trans_title);
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        if (type != null) {
            map.put("type", type);
        }
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(ProtocolActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> body) {
                BaseResponse response = new BaseResponse(body);
                if (response.success) {
                    wv_protocol.loadDataWithBaseURL(null, response.getData(), "text/html", "UTF-8", null);
                } else {
                    showToastShort(response.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).getContractDetail(map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
