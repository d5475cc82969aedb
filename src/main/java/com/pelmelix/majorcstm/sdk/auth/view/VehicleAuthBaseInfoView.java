package com.pelmelix.majorcstm.sdk.auth.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.R;

/**
 * Lower part of the real-name form: the OCR'd name and number, phone, SMS code with its button,
 * the agreement link and quit. Clicks of its controls go to the listener set on it.
 */
public class VehicleAuthBaseInfoView extends LinearLayout implements View.OnClickListener {

    private final TextView nameTv;
    private final TextView idCardTv;
    private final EditText phoneEt;
    private final EditText smsCodeEt;
    private final TextView getSmsCodeTv;
    private final View bottomMarginRl;
    private View.OnClickListener onClickListener;

    public VehicleAuthBaseInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.usercenter_vehicle_auth_base_info_view, this, true);
        nameTv = findViewById(R.id.usercenter_base_info_name_tv);
        idCardTv = findViewById(R.id.usercenter_base_info_idcard_tv);
        phoneEt = findViewById(R.id.usercenter_base_info_phone_et);
        smsCodeEt = findViewById(R.id.usercenter_base_info_code_et);
        getSmsCodeTv = findViewById(R.id.usercenter_name_auth_get_sms_code_tv);
        bottomMarginRl = findViewById(R.id.usercenter_base_info_bottom_margin_rl);
        getSmsCodeTv.setOnClickListener(this);
        findViewById(R.id.vehicle_auth_base_protocol_tv).setOnClickListener(this);
        findViewById(R.id.vehicle_auth_layout_quite_tv).setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public View getBottomMarginRl() {
        return bottomMarginRl;
    }

    public EditText getSmsCodeEt() {
        return smsCodeEt;
    }

    public EditText getPhoneEt() {
        return phoneEt;
    }

    /** Shows what the OCR of the portrait side read. */
    public void setNameAuthView(String name, String idCard, String identify) {
        nameTv.setText(name == null ? "" : name);
        idCardTv.setText(idCard == null ? "" : idCard);
    }

    public String getPhone() {
        return phoneEt.getText().toString().trim();
    }

    public String getInputCode() {
        return smsCodeEt.getText().toString().trim();
    }

    /** The code button shows the countdown and can't be pressed while it runs. */
    public void reViewCountDown(String timeStr, boolean startCountDown) {
        getSmsCodeTv.setText(timeStr);
        getSmsCodeTv.setEnabled(!startCountDown);
    }
}
