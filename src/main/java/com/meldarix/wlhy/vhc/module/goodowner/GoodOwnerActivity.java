package com.meldarix.wlhy.vhc.module.goodowner;

import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.Repute;

import java.util.HashMap;
import java.util.Map;

/**
 * 货主资料：托运人名称与信誉评分
 */
public class GoodOwnerActivity extends BaseActivity {
    private TextView tv_shipper_name;
    private RatingBar rtb_shipper_rate;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_owner);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.good_owner_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        tv_shipper_name = findViewById(R.id.tv_shipper_name);
        rtb_shipper_rate = findViewById(R.id.rtb_shipper_rate);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("shipperId", getIntent().getIntExtra("shipper_id", 0));
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(GoodOwnerActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> body) {
                BaseResponse response = new BaseResponse(body);
                Repute repute = response.success ? response.getObj(Repute.class) : null;
                if (repute == null) {
                    showToastShort(response.msg);
                    return;
                }
                tv_shipper_name.setText(repute.getShipperName());
                rtb_shipper_rate.setRating(repute.getRate());
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).getShipperRepute(map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
