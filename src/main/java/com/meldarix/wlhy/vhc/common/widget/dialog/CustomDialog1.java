package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 确认对话框：每次show时给出标题、内容与按钮；按钮未设监听时点击即关闭
 */
public class CustomDialog1 extends Dialog {
    private final TextView tv_title;
    private final TextView tv_msg;
    private final Button btn_left;
    private final Button btn_center;
    private final Button btn_right;

    public CustomDialog1(Context context) {
        super(context);
        setContentView(R.layout.dialog_custom);
        tv_title = findViewById(R.id.tv_dialog_title);
        tv_msg = findViewById(R.id.tv_dialog_msg);
        btn_left = findViewById(R.id.btn_dialog_left);
        btn_center = findViewById(R.id.btn_dialog_center);
        btn_right = findViewById(R.id.btn_dialog_right);
    }

    /** 单按钮“确定” */
    public void showDialog(String title, String msg, View.OnClickListener ok) {
        show(title, msg);
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_center.setVisibility(View.VISIBLE);
        btn_center.setText("确定");
        btn_center.setOnClickListener(orDismiss(ok));
    }

    /** “取消”“确定”两个按钮 */
    public void showDialog(String title, String msg, View.OnClickListener left, View.OnClickListener right) {
        showDialog(title, msg, "取消", "确定", left, right);
    }

    public void showDialog(String title, String msg, String leftText, String rightText,
                           View.OnClickListener left, View.OnClickListener right) {
        show(title, msg);
        btn_center.setVisibility(View.GONE);
        btn_left.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        btn_left.setText(leftText);
        btn_right.setText(rightText);
        btn_left.setOnClickListener(orDismiss(left));
        btn_right.setOnClickListener(orDismiss(right));
    }

    public void showDialog2(String title, String msg, String leftText, String rightText,
                            View.OnClickListener left, View.OnClickListener right) {
        showDialog(title, msg, leftText, rightText, left, right);
    }

    private void show(String title, String msg) {
        tv_title.setText(title);
        tv_msg.setText(msg);
        show();
    }

    private View.OnClickListener orDismiss(View.OnClickListener listener) {
        return listener != null ? listener : v -> dismiss();
    }
}
