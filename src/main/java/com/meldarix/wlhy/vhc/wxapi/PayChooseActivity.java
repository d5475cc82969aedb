package com.meldarix.wlhy.vhc.wxapi;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.OrderInfo;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 支付运单押金（order）：下单支付后查询支付状态，已支付（2）时返回 RESULT_OK。
 */
public class PayChooseActivity extends BaseActivity {
    private OrderInfo order;
    private TextView tv_pay_status;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay_choose);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.pay_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        tv_pay_status = findViewById(R.id.tv_pay_status);
    }

    @Override
    public void initData() {
        order = (OrderInfo) getIntent().getSerializableExtra("order");
        double amt = order != null && order.getDepositOrd() != null ? order.getDepositOrd().getAmt() : 0;
        ((TextView) findViewById(R.id.tv_pay_amount)).setText(getString(R.string.pay_amount, String.valueOf(amt)));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_pay && order != null) {
            request(true);
        }
    }

    /** 先下单支付，再查询支付状态 */
    private void request(boolean pay) {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", order.getId());
        map.put("vhcId", myuser.getUserInfo().getVhcId());
        ApiService api = HttpClient.getService(ApiService.class);
        Observable<Map<String, Object>> call = pay ? api.getPayInfoData(map) : api.getWxPayStatus(map);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(PayChooseActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> body) {
                BaseResponse response = new BaseResponse(body);
                if (!response.success) {
                    showToastShort(response.msg);
                } else if (pay) {
                    request(false);
                } else {
                    OrderInfo.WxPayOrderStatus status = response.getObj(OrderInfo.WxPayOrderStatus.class);
                    tv_pay_status.setText(status == null ? "" : status.getName());
                    if (status != null && status.getValue() == 2) {
                        setResult(RESULT_OK);
                        iActManage.finishActivity(PayChooseActivity.this);
                    }
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, call);
    }
}
