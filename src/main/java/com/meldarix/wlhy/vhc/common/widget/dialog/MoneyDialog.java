package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 待提现：收款人、卡号、待提现金额；输入提现金额可算手续费，确认后回调
 */
public class MoneyDialog extends Dialog {

    public interface OnResearchFarelistener {
        void ResearchFarelistener();
    }

    private final EditText et_money;
    private final TextView tv_fare;

    public MoneyDialog(Activity activity, String title, String bankMan, String bankCardNo, String pendingDraw) {
        super(activity);
        setContentView(R.layout.dialog_money);
        ((TextView) findViewById(R.id.tv_money_title)).setText(title);
        ((TextView) findViewById(R.id.tv_money_man)).setText(bankMan);
        ((TextView) findViewById(R.id.tv_money_card)).setText(bankCardNo);
        ((TextView) findViewById(R.id.tv_money_pending)).setText(pendingDraw);
        et_money = findViewById(R.id.et_money);
        tv_fare = findViewById(R.id.tv_money_fare);
    }

    public void setOnResearchFarelistener(OnResearchFarelistener listener) {
        findViewById(R.id.btn_money_fare).setOnClickListener(v -> listener.ResearchFarelistener());
    }

    /** 输入的提现金额 */
    public String getValue() {
        return et_money.getText().toString().trim();
    }

    public void setFare(double fare) {
        tv_fare.setText(String.format("%.2f", fare));
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_money_ok).setOnClickListener(listener);
    }
}
