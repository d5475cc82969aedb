package com.meldarix.wlhy.vhc.module.carordriver;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;

/**
 * 添加司机第一步：核对新司机的手机号，再为本车登记他的证件照（DriverCarCardActivity，mobile 与 vhcid）。
 */
public class DriverPhoneValActivity extends BaseActivity {
    private EditText et_mobile;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_driver_phone_val);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.cardriver_driver_add);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        } else if (v.getId() == R.id.btn_next && checkPhone(et_mobile.getText().toString().trim())) {
            Bundle b = new Bundle();
            b.putString("mobile", et_mobile.getText().toString().trim());
            b.putInt("vhcid", myuser.getUserInfo().getVhcId());
            startActivity(DriverCarCardActivity.class, b);
        }
    }
}
