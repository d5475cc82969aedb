package com.pelmelix.majorcstm.sdk.auth.listener;

/**
 * The two answers of a dialog: confirm and dismiss.
 */
public interface CallInterface {

    void execute();

    void cancel();
}
