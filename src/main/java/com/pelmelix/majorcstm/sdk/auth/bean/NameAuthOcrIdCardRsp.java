package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * OCR answer of one ID card side: identify names the stored picture.
 */
public class NameAuthOcrIdCardRsp {

    private String idCard;

    private String name;

    private String identify;

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }
}
