package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.meldarix.wlhy.vhc.R;

/**
 * 运单调整：修改运价或处理地址调整。
 */
public class EditOrderTranDialog extends Dialog {

    public EditOrderTranDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_edit_order_tran);
    }

    public void show(View.OnClickListener modifyPrice, View.OnClickListener adjustAddress) {
        findViewById(R.id.btn_mod_price).setOnClickListener(modifyPrice);
        findViewById(R.id.btn_mod_addr).setOnClickListener(adjustAddress);
        show();
    }

    public void dimiss() {
        dismiss();
    }
}
