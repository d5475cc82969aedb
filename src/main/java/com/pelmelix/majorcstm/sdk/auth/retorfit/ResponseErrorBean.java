package com.pelmelix.majorcstm.sdk.auth.retorfit;

/**
 * A failed request: the server's status and message, or "-1" and the cause when no reply came.
 */
public class ResponseErrorBean {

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

    /** The text to show the user. */
    public String getErrorMsg() {
        return message;
    }
}
