/*
 * Carries the result of a real-name authentication query, adding status codes and identity fields
 * to BaseRsp. Every status is kept as a String code, so checks must compare against text such as
 * "0", "1" or "2", not integers. The accessors read and write the fields as stored, without
 * validation.
 */
package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * @Title: NameAuthRsp
 * @Description: 查询实名认证返回信息
 */
public class NameAuthRsp extends BaseRsp {
    //是否需要系统核赋码做最终核验    0- 否 ， 1-是
    private String authPhoneCertStatus;
    //实名认证状态      0-实名认证中，1-实名认证通过（成功），2-实名认证失败
    private String realAuthStatus;
    //用户人像认证状态  0-待认证，1-认证通过，2-认证失败
    private String userPortraitAuthStatus;

    /**
     * The field and accessor names authLeve and authStauts are used as written. Renaming them also
     * renames the getter and setter that callers use.
     */
    private String authLeve;
    private String authStauts;
    /**
     * The ID card number and image references are held as plain strings. Nothing here masks or
     * checks them.
     */
    private String idCardNo;
    private String idCardNoPicBack;
    private String idCardNoPicFront;
    private String realName;
    private String updateTime;
    private String userId;

    public String getAuthPhoneCertStatus() {
        return authPhoneCertStatus;
    }

    public void setAuthPhoneCertStatus(String authPhoneCertStatus) {
        this.authPhoneCertStatus = authPhoneCertStatus;
    }

    /**
     * The returned code follows the comment above the field: "0" in progress, "1" passed, "2"
     * failed.
     */
    public String getRealAuthStatus() {
        return realAuthStatus;
    }

    public void setRealAuthStatus(String realAuthStatus) {
        this.realAuthStatus = realAuthStatus;
    }

    /**
     * Here "0" means waiting, unlike realAuthStatus, where "0" means in progress.
     */
    public String getUserPortraitAuthStatus() {
        return userPortraitAuthStatus;
    }

    public void setUserPortraitAuthStatus(String userPortraitAuthStatus) {
        this.userPortraitAuthStatus = userPortraitAuthStatus;
    }

    public String getAuthLeve() {
        return authLeve;
    }

    public void setAuthLeve(String authLeve) {
        this.authLeve = authLeve;
    }

    public String getAuthStauts() {
        return authStauts;
    }

    public void setAuthStauts(String authStauts) {
        this.authStauts = authStauts;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getIdCardNoPicBack() {
        return idCardNoPicBack;
    }

    public void setIdCardNoPicBack(String idCardNoPicBack) {
        this.idCardNoPicBack = idCardNoPicBack;
    }

    public String getIdCardNoPicFront() {
        return idCardNoPicFront;
    }

    public void setIdCardNoPicFront(String idCardNoPicFront) {
        this.idCardNoPicFront = idCardNoPicFront;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
