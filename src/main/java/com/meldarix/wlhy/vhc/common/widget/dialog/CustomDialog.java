package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 提示对话框：单按钮（中间）或双按钮（左、右）；按钮未设监听时点击即关闭
 */
public class CustomDialog extends Dialog {
    private final TextView tv_title;
    private final TextView tv_msg;
    private final TextView tv_third;
    private final Button btn_left;
    private final Button btn_center;
    private final Button btn_right;

    public CustomDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_custom);
        tv_title = findViewById(R.id.tv_dialog_title);
        tv_msg = findViewById(R.id.tv_dialog_msg);
        tv_third = findViewById(R.id.tv_dialog_third);
        btn_left = findViewById(R.id.btn_dialog_left);
        btn_center = findViewById(R.id.btn_dialog_center);
        btn_right = findViewById(R.id.btn_dialog_right);
        setBtnClickListener(null);
    }

    public void setTMessage(String title, String msg) {
        setTitle(title);
        setMessage(msg);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String msg) {
        tv_msg.setText(msg);
    }

    /** 附加说明 */
    public void setThird(String third) {
        tv_third.setText(third);
        tv_third.setVisibility(View.VISIBLE);
    }

    public void setGravity(int gravity) {
        tv_msg.setGravity(gravity);
    }

    /** 单按钮 */
    public void setBtnClickListener(View.OnClickListener listener) {
        btn_left.setVisibility(View.GONE);
        btn_right.setVisibility(View.GONE);
        btn_center.setVisibility(View.VISIBLE);
        btn_center.setOnClickListener(orDismiss(listener));
    }

    /** 双按钮 */
    public void setBtnClickListener(View.OnClickListener left, View.OnClickListener right) {
        btn_center.setVisibility(View.GONE);
        btn_left.setVisibility(View.VISIBLE);
        btn_right.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(orDismiss(left));
        btn_right.setOnClickListener(orDismiss(right));
    }

    /**
     * 0：返回键与点击外部可关闭；1：仅返回键可关闭；2：只能点按钮关闭
     */
    public void setTouchType(int touchType) {
        setCancelable(touchType != 2);
        setCanceledOnTouchOutside(touchType == 0);
    }

    public void setButtonCenter(String text) {
        btn_center.setText(text);
    }

    public void setButtonLeft(String text) {
        btn_left.setText(text);
    }

    public void setButtonRight(String text) {
        btn_right.setText(text);
    }

    private View.OnClickListener orDismiss(View.OnClickListener listener) {
        return listener != null ? listener : v -> dismiss();
    }
}
