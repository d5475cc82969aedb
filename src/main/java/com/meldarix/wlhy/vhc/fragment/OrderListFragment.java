package com.meldarix.wlhy.vhc.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.engine.MyUserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 首页的运单列表：每次显示时从服务器重新加载（第一页），未登录时提示登录
 */
public abstract class OrderListFragment extends Fragment {
    protected ListView lv_list;
    protected TextView tv_empty;
    private final List<Map<String, Object>> rows = new ArrayList<>();
    private SimpleAdapter adapter;

    /** 当前用户的请求，未登录时不调用 */
    protected abstract Observable<Map<String, Object>> request(UserInfo userInfo);

    /** 点击一行运单 */
    protected abstract void onOrderClick(Map<String, Object> order);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        lv_list = view.findViewById(R.id.lv_list);
        tv_empty = view.findViewById(R.id.tv_empty);
        adapter = new SimpleAdapter(getActivity(), rows, R.layout.item_order_row,
                new String[]{"route", "goods", "deliTime"}, new int[]{R.id.tv_route, R.id.tv_goods, R.id.tv_time});
        lv_list.setAdapter(adapter);
        lv_list.setEmptyView(tv_empty);
        lv_list.setOnItemClickListener((parent, v, position, id) -> onOrderClick(rows.get(position)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    protected void load() {
        MyUser user = MyUserManager.getInstance(getActivity()).getUser();
        if (user == null || user.getUserInfo() == null) {
            tv_empty.setText(R.string.list_need_login);
            return;
        }
        HttpServices.execute(getActivity(), new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(Map<String, Object> body) {
                if (!isAdded()) {
                    return;
                }
                BaseResponse response = new BaseResponse(body);
                if (!response.success) {
                    tv_empty.setText(response.msg);
                    return;
                }
                rows.clear();
                Object data = body.get("data");
                if (data instanceof List) {
                    for (Object item : (List<?>) data) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> order = new HashMap<>((Map<String, Object>) item);
                        order.put("route", order.get("fromcity") + " → " + order.get("tocity"));
                        order.put("goods", order.get("goostype") + "  " + order.get("weightDes"));
                        rows.add(order);
                    }
                }
                tv_empty.setText(R.string.list_empty);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted() {
            }
        }, request(user.getUserInfo()));
    }
}
