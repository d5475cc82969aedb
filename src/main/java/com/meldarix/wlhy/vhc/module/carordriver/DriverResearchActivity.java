package com.meldarix.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 司机管理：车辆登记的司机（searchCarDriver）。点一位司机进入他的证件照（DriverCarCardActivity，driverId），
 * "添加司机"先验证手机号（DriverPhoneValActivity）。每次回到本页都重新加载。
 */
public class DriverResearchActivity extends BaseActivity {
    private final List<Integer> driverIds = new ArrayList<>();
    private ListView list;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cardriver_list);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.cardriver_drivers);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        list = (ListView) findViewById(R.id.lv_list);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Bundle b = new Bundle();
            b.putInt("driverId", driverIds.get(position));
            b.putInt("vhcid", myuser.getUserInfo().getVhcId());
            startActivity(DriverCarCardActivity.class, b);
        });
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse res = new BaseResponse(result);
                if (!res.success || TextUtils.isEmpty(res.getData())) {
                    showToastShort(res.msg);
                    return;
                }
                driverIds.clear();
                List<String> rows = new ArrayList<>();
                for (Map<?, ?> driver : GsonUtils.fromJsonList(res.getData(), Map.class)) {
                    driverIds.add(((Number) driver.get("driverId")).intValue());
                    rows.add(driver.get("name") + "  " + driver.get("mobile"));
                }
                list.setAdapter(new ArrayAdapter<>(DriverResearchActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onCompleted() {
            }
        }, HttpClient.getService(ApiService.class).searchCarDriver(params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_add) {
            startActivity(DriverPhoneValActivity.class);
        }
    }
}
