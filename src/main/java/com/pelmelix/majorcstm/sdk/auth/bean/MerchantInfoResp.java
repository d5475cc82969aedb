/*
 * Holds merchant, product and business-line settings returned by a merchant-info query, with plain
 * getters and setters and no validation. The fields include display names and codes, page links, a
 * customer service number, accepted login modes and key material. No accessor copies or transforms
 * its value.
 */
package com.pelmelix.majorcstm.sdk.auth.bean;

import java.util.ArrayList;

/**
 * @Title: MerchantInfoResp
 * @Description: 获取商户信息返回对象
 */
public class MerchantInfoResp {

    private String merchantName;//商户名

    private String bizLineName;//业务线名称

    private String productName;//产品名称

    private String productCode;//产品code

    private String bizLineCode;//产品所属业务线的code

    private String usercenterDomain;//用户中心获取验证码跳转页面的的域名

    private String customerServiceTel; //客服电话
    private String forgetPageUrl; //忘记密码页面链接
    private String indexPageUrl; //引导页链接
    /**
     * This flag is a String rather than a boolean, so callers must compare it as text.
     */
    private String showPasswordGuidePage; //是否显示密码设置引导页

    /**
     * The getter and setter share this list by reference. Changes a caller makes to the returned
     * list change the bean, and a null list stays null.
     */
    private ArrayList<String> loginModes; //前置条件判断的登录方式

    public String getShowPasswordGuidePage() {
        return showPasswordGuidePage;
    }

    public void setShowPasswordGuidePage(String showPasswordGuidePage) {
        this.showPasswordGuidePage = showPasswordGuidePage;
    }


    /**
     * These fields are declared after the guide-page accessors but otherwise follow the same plain
     * pattern. Their values pass through unchanged.
     */
    private String pwdKey32;
    private String secretKey;
    private String businessLogo;

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getBizLineName() {
        return bizLineName;
    }

    public void setBizLineName(String bizLineName) {
        this.bizLineName = bizLineName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getBizLineCode() {
        return bizLineCode;
    }

    public void setBizLineCode(String bizLineCode) {
        this.bizLineCode = bizLineCode;
    }

    public String getUsercenterDomain() {
        return usercenterDomain;
    }

    public void setUsercenterDomain(String usercenterDomain) {
        this.usercenterDomain = usercenterDomain;
    }

    public String getCustomerServiceTel() {
        return customerServiceTel;
    }

    public void setCustomerServiceTel(String customerServiceTel) {
        this.customerServiceTel = customerServiceTel;
    }

    public String getForgetPageUrl() {
        return forgetPageUrl;
    }

    public void setForgetPageUrl(String forgetPageUrl) {
        this.forgetPageUrl = forgetPageUrl;
    }

    public String getIndexPageUrl() {
        return indexPageUrl;
    }

    public void setIndexPageUrl(String indexPageUrl) {
        this.indexPageUrl = indexPageUrl;
    }

    /**
     * The field reference is returned directly, not a copy.
     */
    public ArrayList<String> getLoginModes() {
        return loginModes;
    }

    /**
     * The list is stored as passed. Later changes the caller makes to it show through the getter.
     */
    public void setLoginModes(ArrayList<String> loginModes) {
        this.loginModes = loginModes;
    }

    public String getPwdKey32() {
        return pwdKey32;
    }

    public void setPwdKey32(String pwdKey32) {
        this.pwdKey32 = pwdKey32;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getBusinessLogo() {
        return businessLogo;
    }

    public void setBusinessLogo(String businessLogo) {
        this.businessLogo = businessLogo;
    }
}
