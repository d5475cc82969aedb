/*
 * Stores the outcome of a user-authentication step. It holds two nested AuthBaseRsp results, one
 * for the mobile three-element check and one for the two-element check, plus string status codes.
 */
package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * @Title: SaveAuthInfoRsp
 * @Description:存储用户认证的信息
 */
public class SaveAuthInfoRsp {
    private AuthBaseRsp userMobileThreeElement;
    private AuthBaseRsp userTwoMeta;

    //1,核验码校验 2,人工审核 3,人像认证 4,个人实名认证
    private String realStatus;
    private String checkPhoneCertStatus;

    public AuthBaseRsp getUserMobileThreeElement() {
        return userMobileThreeElement;
    }

    public void setUserMobileThreeElement(AuthBaseRsp userMobileThreeElement) {
        this.userMobileThreeElement = userMobileThreeElement;
    }

    public AuthBaseRsp getUserTwoMeta() {
        return userTwoMeta;
    }

    public void setUserTwoMeta(AuthBaseRsp userTwoMeta) {
        this.userTwoMeta = userTwoMeta;
    }

    public String getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(String realStatus) {
        this.realStatus = realStatus;
    }

    public String getCheckPhoneCertStatus() {
        return checkPhoneCertStatus;
    }

    public void setCheckPhoneCertStatus(String checkPhoneCertStatus) {
        this.checkPhoneCertStatus = checkPhoneCertStatus;
    }
}
