package com.meldarix.wlhy.vhc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meldarix.wlhy.vhc.base.BaseActivity;

/**
 * 添加银行卡：即不带 ebank_id 的银行卡编辑页（EditBankActivity）。
 */
public class AddBankActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
    }

    @Override
    public void initUI() {
    }

    @Override
    public void initData() {
        startActivity(new Intent().setClassName(this, "com.meldarix.wlhy.vhc.pay.EditBankActivity"));
        iActManage.finishActivity(this);
    }

    @Override
    public void onClick(View v) {
    }
}
