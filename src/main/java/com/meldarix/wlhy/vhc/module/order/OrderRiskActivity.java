package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 运单风险上报（orderid）
 */
public class OrderRiskActivity extends BaseActivity {
    private EditText et_risk;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_risk);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.order_risk_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        et_risk = findViewById(R.id.et_risk);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_submit) {
            Map<String, Object> map = new HashMap<>();
            map.put("orderId", getIntent().getStringExtra("orderid"));
            map.put("remark", et_risk.getText().toString());
            HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
                @Override
                public void onStart() {
                    popDialog.show(OrderRiskActivity.this);
                }

                @Override
                public void onNext(Map<String, Object> body) {
                    BaseResponse response = new BaseResponse(body);
                    showToastShort(response.success ? getString(R.string.order_risk_done) : response.msg);
                    if (response.success) {
                        iActManage.finishActivity(OrderRiskActivity.this);
                    }
                }

                @Override
                public void onCompleted() {
                    popDialog.hide();
                }
            }, HttpClient.getService(ApiService.class).saveOrderRisk(map));
        }
    }
}
