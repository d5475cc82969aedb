package com.meldarix.wlhy.vhc.fragment;

import android.content.Intent;

import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 运单：本车运输中的运单（getLateOrder，status 1）
 */
public class OrderFragment extends OrderListFragment {

    @Override
    protected Observable<Map<String, Object>> request(UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userInfo.getUserId());
        params.put("vhcId", userInfo.getVhcId());
        params.put("status", 1);
        params.put("id", "0");
        params.put("rows", 20);
        return HttpClient.getService(ApiService.class).getLateOrder(params);
    }

    /** 运单详情 */
    @Override
    protected void onOrderClick(Map<String, Object> order) {
        startActivity(new Intent().setClassName(getActivity(), "com.meldarix.wlhy.vhc.module.order.OrderTranActivity")
                .putExtra("orderid", String.valueOf(order.get("id"))));
    }
}
