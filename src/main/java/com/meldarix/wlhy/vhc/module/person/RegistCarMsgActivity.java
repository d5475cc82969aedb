package com.meldarix.wlhy.vhc.module.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.CommCallBack;
import com.meldarix.wlhy.vhc.common.http.HttpClient;
import com.meldarix.wlhy.vhc.common.http.HttpServices;
import com.meldarix.wlhy.vhc.common.http.service.ApiService;
import com.meldarix.wlhy.vhc.common.util.ClickUtils;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;
import com.meldarix.wlhy.vhc.common.widget.LayoutButton;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.Dict;
import com.meldarix.wlhy.vhc.entity.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 车辆信息：注册（extra from_activity 为 "register"：手机号、短信验证码、登录密码）或添加车辆的第一步，
 * 填车牌号与车身长度。下一步先由服务器校验手机号与车牌（validateMobilePlate），注册时再建账号
 * （userRegister）并记为当前用户，证件页用它的 userId，再以它登录（login，保存会话与令牌）。填写的值存入 regist_submit，证件页随请求一起
 * 发送，也作为 extras 交给它；离开时草稿存 regist_carmsg。证件页：ProductConfig.NEED_NEWLiC_UI()
 * 时为 RegistCarCardActivity2（from_activity 原样交给它），否则注册为 RegistCarCardActivity、
 * 添加车辆为 BindNewCarCardActivity。证件页成功后关闭本页。
 */
public class RegistCarMsgActivity extends BaseActivity {
    private static final String CARNOREGIST_MSG = "regist_carmsg";
    private static final String REGIST_SUBMIT = "regist_submit";

    private boolean isRegist;
    private String fromActivity;
    private EditText et_mobile, et_code, et_password, et_carno;
    private LayoutButton lbtn_car_board_length;
    private SavaFillMsgDao sdbObject;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_regist_carmsg);
    }

    @Override
    public void initUI() {
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        et_carno = (EditText) findViewById(R.id.et_carno);
        lbtn_car_board_length = (LayoutButton) findViewById(R.id.lbtn_car_board_length);
        findViewById(R.id.iv_title_bar_cancel).setOnClickListener(this);
        findViewById(R.id.tv_get_code).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

    @Override
    public void initData() {
        fromActivity = getIntent().getStringExtra("from_activity");
        isRegist = "register".equals(fromActivity);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(isRegist ? R.string.regist_title : R.string.regist_add_car);
        findViewById(R.id.ll_regist_account).setVisibility(isRegist ? View.VISIBLE : View.GONE);
        Map<String, List<Dict>> dicts = BaseInfoManager.getCarType(this);
        List<Dict> lengths = dicts == null ? null : dicts.get("VHC_LENGTH");
        lbtn_car_board_length.setData(lengths == null ? new ArrayList<Dict>() : lengths, "米");

        sdbObject = new SavaFillMsgDao(mApplication);
        HashMap<String, String> draft = sdbObject.getWidgetValue(CARNOREGIST_MSG);
        et_mobile.setText(draft.get("mobile"));
        et_carno.setText(draft.get("carNo"));
        lbtn_car_board_length.setValue(draft.get("carBoardLenthName"), "米");
        lbtn_car_board_length.setValueId(draft.get("carBoardLenth"));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_title_bar_cancel:
                saveData();
                finish();
                break;
            case R.id.tv_get_code:
                if (checkPhone(mobile())) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("mobile", mobile());
                    request(HttpClient.getService(ApiService.class).sendRegisterCode(params),
                            response -> showToastShort(getString(R.string.regist_code_sent)));
                }
                break;
            case R.id.btn_next:
                next();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
        }
        return super.onKeyDown(keyCode, event);
    }

    private String mobile() {
        return et_mobile.getText().toString().trim();
    }

    private String carNo() {
        return et_carno.getText().toString().trim().toUpperCase();
    }

    /** Checks the form, then the mobile and plate on the server; a registration creates the account next. */
    private void next() {
        if (isRegist && (!checkPhone(mobile()) || !checkCode(et_code.getText().toString().trim()))) {
            return;
        }
        if (isRegist && et_password.getText().length() < 6) {
            showToastShort(getString(R.string.regist_password_short));
            return;
        }
        if (TextUtils.isEmpty(carNo())) {
            showToastShort(getString(R.string.regist_carno_empty));
            return;
        }
        if (TextUtils.isEmpty(lbtn_car_board_length.getValueId())) {
            showToastShort(getString(R.string.register_carmsg_empty_carlength));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("carNo", carNo());
        params.put("userId", myuser == null ? 0 : myuser.getUserInfo().getUserId());
        if (isRegist) {
            params.put("mobile", mobile());
        }
        request(HttpClient.getService(ApiService.class).validateMobilePlate(params), response -> {
            if (isRegist && myuser == null) {
                userRegister();
            } else {
                toCertificates();
            }
        });
    }

    /** The new account becomes the current user, whose userId the certificate step sends, and logs in. */
    private void userRegister() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile());
        params.put("code", et_code.getText().toString().trim());
        params.put("password", et_password.getText().toString());
        request(HttpClient.getService(ApiService.class).userRegister(params), response -> {
            MyUserManager.getInstance(this).setUserInfo(GsonUtils.fromJson(response.getData(), UserInfo.class));
            myuser = MyUserManager.getInstance(this).getUser();
            logIn();
        });
    }

    /**
     * Logs the new account in and keeps what BaseActivity.login keeps, the JSESSIONID session and
     * the SHARETOKEN token, so that the registered driver is known to the server; then the certificates.
     */
    private void logIn() {
        Map<String, Object> params = new HashMap<>();
        params.put("loginName", mobile());
        params.put("password", et_password.getText().toString());
        HttpServices.execute(this, new CommCallBack<Response<Map<String, Object>>>() {
            @Override
            public void onStart() {
                popDialog.show(RegistCarMsgActivity.this);
            }

            @Override
            public void onNext(Response<Map<String, Object>> res) {
                BaseResponse response = new BaseResponse(res.body());
                String cookie = res.headers().get("Set-Cookie");
                if (!response.success || TextUtils.isEmpty(cookie)) {
                    showToastLong(response.msg);
                    return;
                }
                ClientAPI.setSessionId(RegistCarMsgActivity.this, cookie.split(";")[0]);
                ClientAPI.setCurrentToken(RegistCarMsgActivity.this, res.headers().get("SHARETOKEN"));
                toCertificates();
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, HttpClient.getService(ApiService.class).login(params));
    }

    private void toCertificates() {
        saveData();
        Map<String, String> values = new LinkedHashMap<>();
        values.put("carNo", carNo());
        values.put("carBoardLenth", lbtn_car_board_length.getValueId());
        if (isRegist) {
            values.put("mobile", mobile());
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> value : values.entrySet()) {
            sdbObject.save(REGIST_SUBMIT, value.getKey(), value.getValue());
            bundle.putString(value.getKey(), value.getValue());
        }
        if (ProductConfig.NEED_NEWLiC_UI()) {
            Bundle from = new Bundle(bundle);
            from.putString("from_activity", String.valueOf(fromActivity));
            startActivity(RegistCarCardActivity2.class, from);
        } else {
            Class<?> next = isRegist ? RegistCarCardActivity.class : BindNewCarCardActivity.class;
            startActivity(next, bundle);
        }
    }

    private void saveData() {
        sdbObject.save(CARNOREGIST_MSG, "mobile", mobile());
        sdbObject.save(CARNOREGIST_MSG, "carNo", carNo());
        sdbObject.save(CARNOREGIST_MSG, "carBoardLenth", lbtn_car_board_length.getValueId());
        sdbObject.save(CARNOREGIST_MSG, "carBoardLenthName", lbtn_car_board_length.getValue());
    }

    private interface OnSuccess {
        void onSuccess(BaseResponse response);
    }

    /** Runs a call with the loading dialog; a failure shows the server's message. */
    private void request(io.reactivex.Observable<Map<String, Object>> call, final OnSuccess onSuccess) {
        HttpServices.execute(this, new CommCallBack<Map<String, Object>>() {
            @Override
            public void onStart() {
                popDialog.show(RegistCarMsgActivity.this);
            }

            @Override
            public void onNext(Map<String, Object> map) {
                BaseResponse response = new BaseResponse(map);
                if (response.success) {
                    onSuccess.onSuccess(response);
                } else {
                    showToastLong(response.msg);
                }
            }

            @Override
            public void onCompleted() {
                popDialog.hide();
            }
        }, call);
    }
}
