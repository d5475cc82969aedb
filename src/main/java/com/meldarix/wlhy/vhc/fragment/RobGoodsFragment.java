package com.meldarix.wlhy.vhc.fragment;

import android.content.Intent;

import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 货源：推送给本车的货源（getPushOrderList）
 */
public class RobGoodsFragment extends OrderListFragment {

    @Override
    protected Observable<Map<String, Object>> request(UserInfo userInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", userInfo.getVhcId());
        params.put("id", "0");
        params.put("rows", 20);
        return HttpClient.getService(ApiService.class).getPushOrderList(params);
    }

    /** 抢单界面（推荐货源：orderfrom 1） */
    @Override
    protected void onOrderClick(Map<String, Object> order) {
        startActivity(new Intent().setClassName(getActivity(), "com.meldarix.wlhy.vhc.module.order.OrderActivity")
                .putExtra("orderid", String.valueOf(order.get("id")))
                .putExtra("orderfrom", 1));
    }
}
