package com.pelmelix.majorcstm.sdk.auth.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.pelmelix.majorcstm.sdk.auth.R;
import com.pelmelix.majorcstm.sdk.auth.apis.UserCenterAuthApi;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthReq;
import com.pelmelix.majorcstm.sdk.auth.bean.WxinProgramShareReq;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.utils.ToastUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterActivityManager;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;
import com.pelmelix.majorcstm.sdk.auth.view.UCenterTitleView;

/**
 * Vehicle authorisation of a real-name user (extra VEHICLE_APP_USERID): the plate is authorised
 * (the app gets vno, accessToken and ttl through onVehicleAuthResult), then may be shared to the
 * WeChat mini program (onShareToMiniProgramResult). Leaving before an authorisation reports a
 * cancel.
 */
public class VehicleAuthActivity extends UCenterBaseActivity implements View.OnClickListener {

    private final UserCenterAuthApi api = new UserCenterAuthApi();
    private String appUserId;
    private EditText vnoEt;
    private TextView statusTv;
    private boolean authorised;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_vehicle_auth_layout);
        appUserId = getIntent().getStringExtra(UCenterConstant.VEHICLE_APP_USERID);
        UCenterTitleView titleView = findViewById(R.id.usercenter_vehicle_auth_title_view);
        titleView.setTitle("车辆授权");
        titleView.setListener(new UCenterTitleView.OnTitleClickListener() {
            @Override
            public void leftClick() {
                leftClicked();
            }

            @Override
            public void closeClick() {
                leftClicked();
            }
        });
        vnoEt = findViewById(R.id.usercenter_vehicle_auth_vno_et);
        statusTv = findViewById(R.id.usercenter_vehicle_auth_status_tv);
        findViewById(R.id.usercenter_vehicle_auth_apply_tv).setOnClickListener(this);
        findViewById(R.id.usercenter_vehicle_auth_share_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String vno = vnoEt.getText().toString().trim().toUpperCase();
        if (vno.isEmpty()) {
            ToastUtils.showLong("请输入车牌号");
            return;
        }
        showWaitDialog();
        if (v.getId() == R.id.usercenter_vehicle_auth_apply_tv) {
            VehicleAuthReq request = new VehicleAuthReq();
            request.setAppUserId(appUserId);
            request.setVno(vno);
            api.vehicleAuthApply(request, new UserCenterAuthApi.ResponseListener<String>() {
                @Override
                public void onSuccessRsp(String data) {
                    hideWaitDialog();
                    authorised = true;
                    statusTv.setText("车辆已授权");
                    UserMajorSDK.getInstance().vehicleAuthCallback(UserMajorSDK.successJson(data));
                }

                @Override
                public void onError(ResponseErrorBean error) {
                    failed(error);
                }
            });
        } else {
            WxinProgramShareReq request = new WxinProgramShareReq();
            request.setAppUserId(appUserId);
            request.setVno(vno);
            api.vehicleShareApply(request, new UserCenterAuthApi.ResponseListener<String>() {
                @Override
                public void onSuccessRsp(String data) {
                    hideWaitDialog();
                    UserMajorSDK.getInstance().shareToMiniProgramCallback(UserMajorSDK.successJson(data));
                }

                @Override
                public void onError(ResponseErrorBean error) {
                    failed(error);
                }
            });
        }
    }

    private void failed(ResponseErrorBean error) {
        hideWaitDialog();
        statusTv.setText(error.getErrorMsg());
        ToastUtils.showLong(error.getErrorMsg());
    }

    private void leftClicked() {
        if (!authorised) {
            CertificateRsp rsp = new CertificateRsp();
            rsp.setStatus(UCenterConstant.VEHICLE_STATUS_NO_RESULT);
            rsp.setMessage("取消操作");
            UserMajorSDK.getInstance().vehicleAuthCallback(JSON.toJSONString(rsp));
        }
        UCenterActivityManager.getScreenManager().popActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            leftClicked();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
