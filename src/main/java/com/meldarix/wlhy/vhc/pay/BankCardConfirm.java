package com.meldarix.wlhy.vhc.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;

/**
 * 确认识别出的银行卡：extra "data" {card_name, card_no, card_type}，可修改；确认后以结果码0带回
 * "data" {card_name, card_no}
 */
public class BankCardConfirm extends BaseActivity {
    private EditText et_card_name;
    private EditText et_card_no;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_card_confirm);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.bank_card_confirm_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        et_card_name = findViewById(R.id.et_card_name);
        et_card_no = findViewById(R.id.et_card_no);
    }

    @Override
    public void initData() {
        Bundle card = getIntent().getBundleExtra("data");
        if (card == null) {
            return;
        }
        et_card_name.setText(card.getString("card_name"));
        et_card_no.setText(card.getString("card_no"));
        String type = card.getString("card_type");
        ((TextView) findViewById(R.id.tv_card_type)).setText("Debit".equals(type) ? R.string.bank_card_debit
                : "Credit".equals(type) ? R.string.bank_card_credit : R.string.bank_card_unknown);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            Bundle card = new Bundle();
            card.putString("card_name", et_card_name.getText().toString().trim());
            card.putString("card_no", et_card_no.getText().toString().trim());
            setResult(0, new Intent().putExtra("data", card));
        }
        iActManage.finishActivity(this);
    }
}
