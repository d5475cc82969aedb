package com.meldarix.wlhy.vhc.module.carordriver;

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
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.DriverRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加常跑城市：列出基础数据中的城市，点选一个即加入车辆的常跑城市（addCity）并返回。
 */
public class DriverCitySelectActivity extends BaseActivity {
    private final List<String> cityIds = new ArrayList<>();

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cardriver_list);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.cardriver_city_select_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_add).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        List<String> names = new ArrayList<>();
        for (DriverRegion province : BaseInfoManager.getDriverRegion(this)) {
            if (province.getCitys() != null) {
                for (DriverRegion.DriverCity city : province.getCitys()) {
                    cityIds.add(city.getId());
                    names.add(province.getShort_name() + " " + city.getShort_name());
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.lv_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> addCity(cityIds.get(position)));
    }

    private void addCity(String cityId) {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("cityId", cityId);
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(DriverCitySelectActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> result) {
                BaseResponse res = new BaseResponse(result);
                if (res.success) {
                    iActManage.finishActivity(DriverCitySelectActivity.this);
                } else {
                    showToastShort(res.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).addCity(params));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
