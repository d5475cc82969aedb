package com.pelmelix.majorcstm.sdk.auth.presenter;

import android.os.Handler;
import android.os.Looper;

import com.pelmelix.majorcstm.sdk.auth.apis.UserCenterAuthApi;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateReq;
import com.pelmelix.majorcstm.sdk.auth.bean.IdentifyReq;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthOcrIdCardRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.SmsCheckCodeReq;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.view.IUCenterNameAuthView;

/**
 * Server work of the real-name screen: ID card OCR, the SMS code with its countdown, and the
 * certificate.
 */
public class UCenterNameAuthPresenter {

    private static final int COUNTDOWN_SECONDS = 60;

    private final IUCenterNameAuthView mView;
    private final UserCenterAuthApi api = new UserCenterAuthApi();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int secondsLeft;
    private boolean destroyed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                mView.setSmsTime(secondsLeft + "s后重新获取", true);
                secondsLeft--;
                handler.postDelayed(this, 1000);
            } else {
                mView.setSmsTime("获取验证码", false);
            }
        }
    };

    public UCenterNameAuthPresenter(IUCenterNameAuthView view) {
        this.mView = view;
    }

    /** Sends the chosen picture of that side for OCR. */
    public void uploadImg(final int side) {
        final IdentifyReq request = new IdentifyReq();
        request.setImageBase64(mView.getImageBase64());
        request.setFilename(mView.getFilename());
        request.setSide(mView.getSide());
        api.uploadOcrImg(new UserCenterAuthApi.ResponseListener<NameAuthOcrIdCardRsp>() {
            @Override
            public void onSuccessRsp(NameAuthOcrIdCardRsp rsp) {
                if (destroyed) {
                    return;
                }
                mView.setNameAuthOcrIdCardRsp(rsp, side);
                mView.uploadResult(rsp == null ? null : rsp.getIdentify(), side);
            }

            @Override
            public void onError(ResponseErrorBean error) {
                if (destroyed) {
                    return;
                }
                mView.setNameAuthOcrIdCardRsp(null, side);
                mView.uploadImgFail(request.getFilename(), side, error.getErrorMsg());
            }
        }, request, mView.getUploadImageUrl());
    }

    public void sendSmsCode() {
        SmsCheckCodeReq request = new SmsCheckCodeReq();
        request.setPhone(mView.getPhone());
        api.getSmsCode(request, new UserCenterAuthApi.ResponseListener<String>() {
            @Override
            public void onSuccessRsp(String rsp) {
                if (!destroyed) {
                    mView.sendSmsCodeSuccess();
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                if (!destroyed) {
                    mView.sendSmsCodeFail(error.getErrorMsg());
                }
            }
        });
    }

    /** Counts down the wait before another code may be asked for, once a second. */
    public void startCountdown() {
        handler.removeCallbacks(tick);
        secondsLeft = COUNTDOWN_SECONDS;
        tick.run();
    }

    public void certificate() {
        CertificateReq request = new CertificateReq();
        request.setName(mView.getName());
        request.setIdCard(mView.getIdCard());
        request.setPhone(mView.getPhone());
        request.setVerifyCode(mView.getVerifyCode());
        request.setIdentifyFace(mView.getIdentifyFace());
        request.setIdentifyNation(mView.getIdentifyNation());
        api.certificate(request, new UserCenterAuthApi.ResponseListener<String>() {
            @Override
            public void onSuccessRsp(String data) {
                if (!destroyed) {
                    mView.certificationSuccess(data);
                }
            }

            @Override
            public void onError(ResponseErrorBean error) {
                if (!destroyed) {
                    mView.certificationFail(error.getErrorMsg());
                }
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
