package com.albetor.sdk.crash;

/**
 * The agent could not start; the code tells why (for example -9 for a network problem mark, -2
 * when the engine could not be loaded, or the code the proxy service returned).
 */
public class StartException extends Exception {
    private final int code;

    public StartException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
