package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 多个装卸货地址：提货时间与各提货点，卸货时间与各卸货点，再加里程。
 */
public class OrderAddressView2 extends LinearLayout {
    private final TextView tvStartTime, tvStartAddress, tvEndTime, tvEndAddress, tvMileage;
    private String startTime, endTime;

    public OrderAddressView2(Context context) {
        this(context, null);
    }

    public OrderAddressView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvStartTime = add();
        tvStartAddress = add();
        tvMileage = add();
        tvEndTime = add();
        tvEndAddress = add();
    }

    private TextView add() {
        TextView tv = new TextView(getContext());
        addView(tv);
        return tv;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
        tvStartTime.setText("提货时间：" + startTime);
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
        tvEndTime.setText("卸货时间：" + endTime);
    }

    public void setStartAddress(List<String> addresses) {
        tvStartAddress.setText(join("提货点", addresses));
    }

    public void setEndAddress(List<String> addresses) {
        tvEndAddress.setText(join("卸货点", addresses));
    }

    public void setMileage(String mileage) {
        tvMileage.setText(mileage == null ? "" : mileage + "公里");
    }

    private static String join(String label, List<String> addresses) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < addresses.size(); i++) {
            sb.append(i == 0 ? "" : "\n").append(label).append(i + 1).append("：").append(addresses.get(i));
        }
        return sb.toString();
    }
}
