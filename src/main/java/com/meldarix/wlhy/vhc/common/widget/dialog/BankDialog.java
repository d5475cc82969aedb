package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.meldarix.wlhy.vhc.R;

/**
 * 银行卡管理：删除银行卡 / 取消
 */
public class BankDialog extends Dialog {

    public BankDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_bank);
        findViewById(R.id.btn_bank_cancel).setOnClickListener(v -> dismiss());
    }

    public void show(View.OnClickListener onDelete) {
        findViewById(R.id.btn_bank_delete).setOnClickListener(onDelete);
        show();
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
