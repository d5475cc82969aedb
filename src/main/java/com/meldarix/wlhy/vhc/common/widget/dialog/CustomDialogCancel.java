package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 地址调整确认：显示原/新提货地址和卸货地址，左右两个按钮。
 */
public class CustomDialogCancel extends Dialog {

    public CustomDialogCancel(Context context, String oldAddrDeli, String oldAddrArri, String newAddrDeli, String newAddrArri) {
        super(context);
        setContentView(R.layout.dialog_addr_change);
        ((TextView) findViewById(R.id.tv_old_deli)).setText("原提货地址：" + oldAddrDeli);
        ((TextView) findViewById(R.id.tv_old_arri)).setText("原卸货地址：" + oldAddrArri);
        ((TextView) findViewById(R.id.tv_new_deli)).setText("新提货地址：" + newAddrDeli);
        ((TextView) findViewById(R.id.tv_new_arri)).setText("新卸货地址：" + newAddrArri);
    }

    public void showDialog(String title, String msg, String leftText, String rightText,
                           View.OnClickListener left, View.OnClickListener right) {
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tvMsg = findViewById(R.id.tv_dialog_msg);
        tvMsg.setText(msg);
        tvMsg.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        Button btnLeft = findViewById(R.id.btn_dialog_left);
        Button btnRight = findViewById(R.id.btn_dialog_right);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        btnLeft.setOnClickListener(left);
        btnRight.setOnClickListener(right);
        show();
    }
}
