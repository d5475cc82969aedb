package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * Real-name request: the OCR'd card, the phone and its SMS code.
 */
public class CertificateReq {

    private String name;

    private String idCard;

    private String phone;

    private String verifyCode;

    private String identifyFace;

    private String identifyNation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getIdentifyFace() {
        return identifyFace;
    }

    public void setIdentifyFace(String identifyFace) {
        this.identifyFace = identifyFace;
    }

    public String getIdentifyNation() {
        return identifyNation;
    }

    public void setIdentifyNation(String identifyNation) {
        this.identifyNation = identifyNation;
    }
}
