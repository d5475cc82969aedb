package com.meldarix.wlhy.vhc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 加载基础数据与配置到BaseInfoManager：基础配置、特殊配置、省市区、车辆字典；
 * 已登录时再加载评价指标。全部完成后停止。
 */
public class BaseDataService extends Service {
    private int pending;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isLogin = intent != null && intent.getBooleanExtra("islogin", false);
        ApiService api = HttpClient.getService(ApiService.class);
        Map<String, Object> params = new HashMap<>();
        load(BaseInfoManager.BASIC_CONFIG, api.listBasicConfig(params));
        load(BaseInfoManager.SPECIAL_CONFIG, api.getSpecialConfig(params));
        load(BaseInfoManager.REGION, api.getProvinceAndCity(params));
        load(BaseInfoManager.VHC_DICTS, api.getVhcDicts(params));
        if (isLogin) {
            load(BaseInfoManager.SUGGEST_KPI, api.getSuggestKpi(params));
        }
        return START_NOT_STICKY;
    }

    private void load(final String key, Observable<Map<String, Object>> call) {
        pending++;
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> body) {
                BaseResponse response = new BaseResponse(body);
                if (response.success && response.getData() != null) {
                    BaseInfoManager.save(BaseDataService.this, response.getData(), key);
                }
            }

            @Override
            public void onCompleted() {
                if (--pending == 0) {
                    stopSelf();
                }
            }
        }, call);
    }
}
