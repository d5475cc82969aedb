package com.meldarix.wlhy.vhc.entity;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.fragment.MeFragment;
import com.meldarix.wlhy.vhc.fragment.OrderFragment;
import com.meldarix.wlhy.vhc.fragment.RobGoodsFragment;

/**
 * 首页底部导航：0 货源（推荐货源角标），1 运单，2 我的
 */
public enum MainTab {
    ROB_GOODS(0, R.string.tab_rob_goods, R.drawable.tab_icon_goods, RobGoodsFragment.class),
    ORDER(1, R.string.tab_order, R.drawable.tab_icon_order, OrderFragment.class),
    ME(2, R.string.tab_me, R.drawable.tab_icon_me, MeFragment.class);

    private final int idx;
    private final int resName;
    private final int resIcon;
    private final Class<?> clz;

    MainTab(int idx, int resName, int resIcon, Class<?> clz) {
        this.idx = idx;
        this.resName = resName;
        this.resIcon = resIcon;
        this.clz = clz;
    }

    public int getIdx() {
        return idx;
    }

    public int getResName() {
        return resName;
    }

    public int getResIcon() {
        return resIcon;
    }

    public Class<?> getClz() {
        return clz;
    }
}
