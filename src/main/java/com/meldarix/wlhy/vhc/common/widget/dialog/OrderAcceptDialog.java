package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 接单确认：运费说明、收款银行卡、油卡与车辆；可去添加银行卡或设置默认油卡。
 */
public class OrderAcceptDialog extends Dialog {

    public OrderAcceptDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_order_accept);
    }

    public void setTMessage(String title, String content, String accountInfo, String carInfo) {
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        TextView tvContent = findViewById(R.id.tv_dialog_msg);
        tvContent.setText(content);
        tvContent.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tv_account_info)).setText(accountInfo == null || accountInfo.isEmpty() ? "未绑定银行卡" : accountInfo);
        ((TextView) findViewById(R.id.tv_car_info)).setText(carInfo);
    }

    public void setButtonLeft(String text) {
        ((Button) findViewById(R.id.btn_dialog_left)).setText(text);
    }

    public void setButtonRight(String text) {
        ((Button) findViewById(R.id.btn_dialog_right)).setText(text);
    }

    /** left 为 null 时左按钮只关闭对话框 */
    public void setBtnClickListener(View.OnClickListener left, View.OnClickListener confirm,
                                    View.OnClickListener addBank, View.OnClickListener oilDefault) {
        findViewById(R.id.btn_dialog_left).setOnClickListener(left != null ? left : v -> dismiss());
        findViewById(R.id.btn_dialog_right).setOnClickListener(confirm);
        findViewById(R.id.btn_add_bank).setOnClickListener(addBank);
        findViewById(R.id.btn_oil_default).setOnClickListener(oilDefault);
    }

    /** 0：点对话框外不关闭 */
    public void setTouchType(int type) {
        setCanceledOnTouchOutside(type != 0);
    }
}
