package com.belretra.esignsdk.data;

/** Posted on EventBus with the business result the signing page reports (a JSON text). */
public class AuthEvent {
    public String result;
}
