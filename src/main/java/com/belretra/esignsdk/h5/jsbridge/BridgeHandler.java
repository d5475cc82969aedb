package com.belretra.esignsdk.h5.jsbridge;

/** Native side of a bridge handler the page calls by name. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
