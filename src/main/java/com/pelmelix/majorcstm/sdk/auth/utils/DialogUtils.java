package com.pelmelix.majorcstm.sdk.auth.utils;

import android.app.Activity;

import com.pelmelix.majorcstm.sdk.auth.listener.CallInterface;
import com.pelmelix.majorcstm.sdk.auth.view.DialogHelper;

/**
 * The SDK's dialogs, built on {@link DialogHelper}.
 */
public class DialogUtils {

    /**
     * The privacy agreement: "同意" calls execute, "不同意" (shown when isButtonVisb) calls cancel.
     */
    public static void checkPrivateProtocol(Activity activity, final CallInterface callInterface, boolean isButtonVisb) {
        DialogHelper.showDialogCenter(activity, "用户协议与隐私政策",
                "实名认证需要采集您的身份证照片、姓名、身份证号和手机号，仅用于身份核验。请阅读并同意《用户协议与隐私政策》后继续。",
                "同意", isButtonVisb ? "不同意" : null, new DialogHelper.ButtonClick() {
                    @Override
                    public void onClick(boolean isCenter) {
                        if (isCenter) {
                            callInterface.execute();
                        } else {
                            callInterface.cancel();
                        }
                    }
                }, null);
    }

    /**
     * A prompt with two buttons: leftText runs left.execute, rightText runs right.execute.
     */
    public static void showPromptAlertDialog(Activity activity, String title, String leftText, String rightText,
                                             final CallInterface left, final CallInterface right) {
        DialogHelper.showDialogCenter(activity, title, null, rightText, leftText, new DialogHelper.ButtonClick() {
            @Override
            public void onClick(boolean isCenter) {
                CallInterface chosen = isCenter ? right : left;
                if (chosen != null) {
                    chosen.execute();
                }
            }
        }, null);
    }
}
