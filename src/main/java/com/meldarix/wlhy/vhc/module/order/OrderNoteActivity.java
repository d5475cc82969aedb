package com.meldarix.wlhy.vhc.module.order;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;

/**
 * 运单须知：运单号、须知与备注
 */
public class OrderNoteActivity extends BaseActivity {

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_note);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.order_know);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {
        ((TextView) findViewById(R.id.tv_order_no)).setText("运单号：" + getIntent().getStringExtra("order_no"));
        ((TextView) findViewById(R.id.tv_order_notice)).setText("须知：" + getIntent().getStringExtra("order_notice"));
        ((TextView) findViewById(R.id.tv_order_remark)).setText("备注：" + getIntent().getStringExtra("order_remark"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_cancel) {
            iActManage.finishActivity(this);
        }
    }
}
