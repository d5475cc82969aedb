package com.meldarix.wlhy.vhc.module.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录：手机号与密码登录，成功后回到首页（BaseActivity.login）
 */
public class LoginActivity extends BaseActivity {
    private EditText et_login_name;
    private EditText et_password;

    @Override
    public void createActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initUI() {
        et_login_name = findViewById(R.id.et_login_name);
        et_password = findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        View back = findViewById(R.id.iv_title_bar_cancel);
        back.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        boolean showBack = bundle != null && bundle.getBoolean("is_show_back", false);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: {
                String loginName = et_login_name.getText().toString().trim();
                String password = et_password.getText().toString();
                if (!checkPhone(loginName)) {
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToastShort(getString(R.string.login_password_empty));
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("loginName", loginName);
                map.put("password", password);
                login(map);
                break;
            }
            case R.id.iv_title_bar_cancel:
                finish();
                break;
            case R.id.tv_register: {
                Bundle bundle = new Bundle();
                bundle.putString("from_activity", "register");
                startActivity(RegistCarMsgActivity.class, bundle);
                break;
            }
            default:
                break;
        }
    }
}
