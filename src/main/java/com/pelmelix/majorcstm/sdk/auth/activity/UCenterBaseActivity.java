package com.pelmelix.majorcstm.sdk.auth.activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;
import com.pelmelix.majorcstm.sdk.auth.view.DialogHelper;

/**
 * Base of the SDK's screens: the loading dialog, and the application for the SDK's toasts and
 * preferences even before the SDK is initialised.
 */
public abstract class UCenterBaseActivity extends AppCompatActivity {

    protected String TAG = getClass().getSimpleName();
    private Dialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserCenterConfig.app == null) {
            UserCenterConfig.app = getApplication();
        }
    }

    /** Whether the screen takes part in real-name authentication. */
    protected boolean shouldAddRealAuthAction() {
        return false;
    }

    /** Hook for screens that work with the SDK's ticket. */
    protected void handleTicket(String ticket, String merchantCode) {
    }

    protected void showWaitDialog() {
        if (waitDialog == null) {
            waitDialog = DialogHelper.getWaitDialog(this, "加载中...", false);
        }
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    protected void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideWaitDialog();
        super.onDestroy();
    }
}
