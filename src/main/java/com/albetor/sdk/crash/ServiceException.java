package com.albetor.sdk.crash;

/**
 * Thrown by the proxy service when it is not running or can not do what it was asked.
 */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
