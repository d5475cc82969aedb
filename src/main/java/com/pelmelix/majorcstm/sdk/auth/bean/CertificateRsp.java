package com.pelmelix.majorcstm.sdk.auth.bean;

/**
 * A result without data (cancel, failure): status and message.
 */
public class CertificateRsp {

    private String status;

    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** The message under the key the app reads. */
    public String getErrorMsg() {
        return message;
    }
}
