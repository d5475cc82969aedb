package com.pelmelix.majorcstm.sdk.auth.retorfit;

/**
 * Answer of a {@link com.pelmelix.majorcstm.sdk.auth.retorfit.network.RetrofitRequest}, on the main
 * thread. T is the type the reply's data is read as (String: its JSON text).
 */
public interface ResultCallback<T> {

    void onSuccess(String status, String message, T data);

    void onError(ResponseErrorBean error);
}
