package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 运单异常信息列表（orderid）
 */
public class OrderUnusualListActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_list);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.order_exception_info);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", getIntent().getStringExtra("orderid"));
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(OrderUnusualListActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> body) {
                BaseResponse response = new BaseResponse(body);
                if (!response.success) {
                    showToastShort(response.msg);
                    return;
                }
                List<String> rows = new ArrayList<>();
                List<Map> events = response.getObjList(Map.class);
                if (events != null) {
                    for (Map event : events) {
                        rows.add(event.get("time") + "  " + event.get("content"));
                    }
                }
                TextView tv_empty = findViewById(R.id.tv_empty);
                tv_empty.setText(R.string.order_exception_empty);
                tv_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                ((ListView) findViewById(R.id.lv_list)).setAdapter(
                        new ArrayAdapter<>(OrderUnusualListActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).getOrderEvent(map));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
