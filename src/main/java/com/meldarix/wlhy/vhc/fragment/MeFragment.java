package com.meldarix.wlhy.vhc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldarix.wlhy.vhc.HomeActivity;
import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.MyUser;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.module.carordriver.DriverCityActivity;
import com.meldarix.wlhy.vhc.module.carordriver.MyCarActivity;
import com.meldarix.wlhy.vhc.module.suggest.FeedBackActivity;

/**
 * 我的：当前司机与车辆，待处理运单提示，我的车辆入口
 */
public class MeFragment extends Fragment {
    private TextView tv_order_tip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        TextView tv_name = view.findViewById(R.id.tv_me_name);
        TextView tv_plate = view.findViewById(R.id.tv_me_plate);
        tv_order_tip = view.findViewById(R.id.tv_me_order_tip);
        MyUser user = MyUserManager.getInstance(getActivity()).getUser();
        if (user != null && user.getUserInfo() != null) {
            UserInfo info = user.getUserInfo();
            tv_name.setText(info.getDriver_name() != null ? info.getDriver_name() : info.getName());
            tv_plate.setText(info.getPlate());
        } else {
            tv_name.setText(R.string.list_need_login);
        }
        view.findViewById(R.id.ll_my_car).setOnClickListener(v -> startActivity(new Intent(getActivity(), MyCarActivity.class)));
        view.findViewById(R.id.ll_driver_city).setOnClickListener(v -> startActivity(new Intent(getActivity(), DriverCityActivity.class)));
        view.findViewById(R.id.ll_feedback).setOnClickListener(v -> startActivity(new Intent(getActivity(), FeedBackActivity.class)));
        setOrderTip(((HomeActivity) getActivity()).getmOrderTipCount() > 0);
        return view;
    }

    /** 有待处理运单时显示提示 */
    public void setOrderTip(boolean show) {
        if (tv_order_tip != null) {
            tv_order_tip.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
