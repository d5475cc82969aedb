package com.pelmelix.majorcstm.sdk.auth.view;

import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthOcrIdCardRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.SaveAuthInfoRsp;

/**
 * The real-name screen as its presenter sees it: what it reads for a request and what it is told
 * of the answers.
 */
public interface IUCenterNameAuthView {

    void showWaitingDialog();

    void hideDialog();

    String getTicket();

    String getMerchantCode();

    void authNotComplete(String status, String message);

    void authComplete(String name, String idCard, String ocrName);

    void noAuthStatus();

    void authStatusError(String message);

    void setName(String name);

    void setIdCard(String idCard);

    String getImageBase64();

    String getFilename();

    String getSide();

    void uploadResult(String result, int isFront);

    void uploadImgFail(String filePath, int isFront, String message);

    String getType();

    String getIsCheckPhoneCert();

    void setNameAuthOcrIdCardRsp(NameAuthOcrIdCardRsp nameAuthOcrIdCardRsp, int isFront);

    NameAuthOcrIdCardRsp getNameAuthOcrIdCardRsp();

    String getPhone();

    void setSmsTime(String timeStr, boolean startCountDown);

    String getName();

    String getIdCard();

    String getVerifyCode();

    String getIdentifyFace();

    String getIdentifyNation();

    String getUploadImageUrl();

    void sendSmsCodeSuccess();

    void sendSmsCodeFail(String message);

    void certificationSuccess(String result);

    void certificationFail(String message);

    void vehicleAuthApplySuccess(String appUserId);

    void vehicleAuthApplyFail(String message);

    void showToast(int msg);

    void showToast(String msg);

    void saveUserInfoSuccess(SaveAuthInfoRsp saveAuthInfoRsp);

    void saveUserInfoFail(String message);

    void getVehicleShareSuccess(String vehicle);

    String getVin();

    String getVno();

    void getVehicleSharFail(String message);

    String getAppUserId();

    String getIdCradBackUrl();

    String getIdCradFrontUrl();

    String getIdentify();
}
