package com.meldarix.wlhy.vhc.common.http;

/**
 * Callback of {@link HttpServices#execute}: onStart before the request, onNext with the reply,
 * onCompleted at the end whether the request succeeded or failed. All three run on the main thread.
 */
public interface CommCallBack<T> {
    void onStart();

    void onNext(T t);

    void onCompleted();
}
