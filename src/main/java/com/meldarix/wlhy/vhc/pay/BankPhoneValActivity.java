package com.meldarix.wlhy.vhc.pay;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.entity.BankItemInfo;
import com.meldarix.wlhy.vhc.entity.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 银行卡短信验证：extras "type" 1 保存（"bankinput" 为表单中的卡），2 删除（"id" 为卡的id）。
 * 向司机手机发验证码（requestVerify），校验（checkVerify）通过后保存（saveEbank）或删除（deleteEbank），
 * 成功后关闭本页与银行卡编辑页。
 */
public class BankPhoneValActivity extends BaseActivity {
    private int type;
    private BankItemInfo bankinput;
    private String mobile;
    private EditText et_code;
    private Button btn_get_code;
    private CountDownTimer timer;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bank_phone_val);
    }

    @Override
    public void initUI() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(R.string.bank_phone_val_title);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        et_code = findViewById(R.id.et_code);
        btn_get_code = findViewById(R.id.btn_get_code);
        btn_get_code.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
        type = getIntent().getIntExtra("type", 1);
        bankinput = (BankItemInfo) getIntent().getSerializableExtra("bankinput");
        mobile = myuser.getUserInfo().getDriver_mobile();
        if (bankinput != null) {
            ((TextView) findViewById(R.id.tv_bank_info)).setText(bankinput.getBank() + "  " + bankinput.getCard_no()
                    + "\n" + bankinput.getCard_user());
        }
        ((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.bank_phone_val_phone,
                mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile));
        ((Button) findViewById(R.id.btn_next)).setText(type == 2 ? R.string.bank_phone_val_delete : R.string.bank_phone_val_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                iActManage.finishActivity(this);
                break;
            case R.id.btn_get_code:
                Map<String, Object> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("type", type);
                call(HttpClient.getService(ApiService.class).requestVerify(params), response -> {
                    showToastShort(getString(R.string.bank_phone_val_sent));
                    startTimer();
                });
                break;
            case R.id.btn_next:
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToastShort(getString(R.string.bank_phone_val_code_empty));
                    return;
                }
                Map<String, Object> check = new HashMap<>();
                check.put("mobile", mobile);
                check.put("code", code);
                call(HttpClient.getService(ApiService.class).checkVerify(check), response -> submit());
                break;
            default:
                break;
        }
    }

    private void submit() {
        Map<String, Object> params = new HashMap<>();
        params.put("vhcId", myuser.getUserInfo().getVhcId());
        params.put("userId", myuser.getUserInfo().getUserId());
        Observable<Map<String, Object>> request;
        if (type == 2) {
            params.put("id", getIntent().getStringExtra("id"));
            request = HttpClient.getService(ApiService.class).deleteEbank(params);
        } else {
            params.put("ebank_id", bankinput.getEbank_id());
            params.put("card_no", bankinput.getCard_no().replaceAll(" ", ""));
            params.put("card_user", bankinput.getCard_user());
            params.put("bank_name", bankinput.getBank());
            params.put("flag", bankinput.getFlag());
            params.put("province", bankinput.getProvince());
            params.put("city", bankinput.getCity());
            params.put("card_site", bankinput.getCard_site());
            request = HttpClient.getService(ApiService.class).saveEbank(params);
        }
        call(request, response -> {
            showToastShort(getString(type == 2 ? R.string.bank_phone_val_deleted : R.string.bank_phone_val_saved));
            iActManage.finishActivity(EditBankActivity.class);
            iActManage.finishActivity(this);
        });
    }

    private void startTimer() {
        btn_get_code.setEnabled(false);
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btn_get_code.setText(getString(R.string.bank_phone_val_wait, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btn_get_code.setEnabled(true);
                btn_get_code.setText(R.string.bank_phone_val_get_code);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private interface Success {
        void onSuccess(BaseResponse response);
    }

    /** 成功时回调，失败时提示服务器的消息 */
    private void call(Observable<Map<String, Object>> request, final Success success) {
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(BankPhoneValActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> data) {
                BaseResponse response = new BaseResponse(data);
                if (response.success) {
                    success.onSuccess(response);
                } else {
                    showToastShort(response.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, request);
    }
}
