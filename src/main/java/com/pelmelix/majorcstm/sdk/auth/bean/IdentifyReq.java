package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * One ID card side for OCR: side "1" portrait, "2" national emblem.
 */
public class IdentifyReq {

    private String imageBase64;

    private String filename;

    private String side;

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }
}
