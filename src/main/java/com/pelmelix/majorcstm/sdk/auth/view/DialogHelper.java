/*
 * Builds the SDK's two kinds of dialog from layout resources. The first is a loading dialog with a
 * spinning image, which is returned without being shown. The second is a centered prompt with up
 * to two buttons; it is shown at once and reports the pressed button through ButtonClick. Both
 * turn a typed backslash followed by n in the supplied text into a real line break. The other
 * interfaces are callback shapes declared here for use elsewhere.
 */
package com.pelmelix.majorcstm.sdk.auth.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.R;

/**
 * 弹框工具类
 */
public class DialogHelper {

    /**
     * 加载框
     */
    public static Dialog getWaitDialog(final Context context, String message, boolean cancelable) {
        // 加载布局文件
        final RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.usercenter_loadding_dialog, null);
        // The layout is inflated with a null parent, so its own root layout params are dropped;
        // the content params passed to setContentView below size it as wrap_content.
        dialogView.setGravity(Gravity.CENTER);

        final ImageView loadImage = (ImageView) dialogView.findViewById(R.id.iv_usercenter_loading);
        TextView loadText = (TextView) dialogView.findViewById(R.id.tv_usercenter_loading);

        // The regex matches a literal backslash followed by n, so a typed backslash-n in the text
        // becomes a line break. An empty or null message leaves the layout's default text in
        // place.
        if (!TextUtils.isEmpty(message)) {
            loadText.setText(message.replaceAll("\\\\n","\n"));
        }
        // 创建对话框
        Dialog dialog = new Dialog(context, R.style.live_activity_style);
        dialog.setContentView(dialogView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        dialog.getWindow().setGravity(Gravity.CENTER);
        // The rotation starts in onShow rather than here, so it restarts each time the dialog is
        // shown. loadImage is final so this listener can reach it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.usercenter_loading_dialog_animation);
                loadImage.startAnimation(animation);
            }
        });
        // Only cancelling by a touch outside depends on cancelable; cancelling with the back key
        // keeps the Dialog default.
        if (cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        } else {
            dialog.setCanceledOnTouchOutside(false);
        }

        // The dialog is returned unshown, so the caller decides when to call show().
        return dialog;

    }

    /**
     * Same as the full overload, with the close icon hidden.
     */
    public static Dialog showDialogCenter(Activity activity, String title, String msg,
                                          String positiveButton, String negButton, ButtonClick callback, final String customColor) {
        return showDialogCenter(activity, title, msg, positiveButton, negButton, callback, customColor, false);

    }

    public static Dialog showDialogCenter(Activity activity, String title, String msg,
                                          String positiveButton, String negButton, final ButtonClick callback, final String customColor, boolean isShowCloseIcon) {
        // Returns null without building anything when there is no activity or it is finishing, so
        // callers must handle a null result.
        if (activity == null || activity.isFinishing())
            return null;
        // 这里不能使用getApplicationContext
        Activity fatherActivity = activity;// 父级
        // Climbs the getParent chain so the dialog is themed and created from the outermost
        // activity rather than an embedded child.
        while (fatherActivity.getParent() != null) {
            fatherActivity = fatherActivity.getParent();
        }
        ContextThemeWrapper wrapper = new ContextThemeWrapper(fatherActivity, R.style.UserCneterAlertDialogNewStyle);
        final AlertDialog dialog = new AlertDialog.Builder(wrapper).create();

        try {
            dialog.setCanceledOnTouchOutside(false);
            // show() runs before the window content is set, so the custom layout replaces the one
            // AlertDialog installs when first shown. The findViewById lookups below then search
            // that custom layout.
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setContentView(R.layout.dialog_usercenter_title);
            dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);// 此处可以设置dialog显示的位置
            TextView dialog_content = (TextView) dialogWindow.findViewById(R.id.dialog_content);
            TextView dialog_title = (TextView) dialogWindow.findViewById(R.id.dialog_title);
            ImageView dialog_close = (ImageView) dialogWindow.findViewById(R.id.iv_user_center_common_dialog_close);

            if (!TextUtils.isEmpty(title)) {
                dialog_title.setText(title.replaceAll("\\\\n", "\n"));
            }
            TextView dialog_confirm = (TextView) dialogWindow.findViewById(R.id.dialog_confirm);
            TextView dialog_cancel = (TextView) dialogWindow.findViewById(R.id.dialog_cancel);
            View v_line = dialogWindow.findViewById(R.id.v_user_center_middle_line);

            // Without negative text, the cancel button and its divider line are hidden, leaving
            // only the confirm button.
            if (!TextUtils.isEmpty(negButton)) {
                dialog_cancel.setText(negButton);
            } else {
                v_line.setVisibility(View.GONE);
                dialog_cancel.setVisibility(View.GONE);
            }

            // Only a non-empty message is rewritten; null or empty text goes to setText unchanged.
            if (!TextUtils.isEmpty(msg)) {
                dialog_content.setText(msg.replaceAll("\\\\n", "\n"));
            } else {
                dialog_content.setText(msg);
            }

            // With an empty positiveButton, the confirm label from the layout stays.
            if (!TextUtils.isEmpty(positiveButton))
                dialog_confirm.setText(positiveButton);

            // The default blue and text colors are applied only when customColor is empty; a
            // non-empty value leaves the layout's colors.
            if (TextUtils.isEmpty(customColor)) {
                dialog_confirm.setTextColor(fatherActivity.getResources().getColor(R.color.user_center_text_blue_color));
                dialog_cancel.setTextColor(fatherActivity.getResources().getColor(R.color.user_center_text_color));
            }
            // The close icon cancels the dialog without calling callback, so callers get neither
            // true nor false from it.
            if (isShowCloseIcon) {
                dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            } else {
                dialog_close.setVisibility(View.GONE);
            }

            // Confirm reports true and cancel reports false. In both cases the callback runs
            // first, and then the dialog is cancelled.
            dialog_confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick(true);
                    }
                    dialog.cancel();

                }
            });

            dialog_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClick(false);
                    }
                    dialog.cancel();

                }
            });
        } catch (Exception e) {
            // Any failure while filling in the content is only logged. The dialog is still
            // returned and may already be showing.
            e.printStackTrace();
        }

        return dialog;

    }

    /**
     * isCenter is true for the confirm button and false for the cancel button.
     */
    public interface ButtonClick {
        public void onClick(boolean isCenter);
    }

    public interface ConfirmAuthListener {
        public void submit(String code);
    }

    public interface BindPhoneLinstener {
        void onBindClick(String account, String code);

        void onSendCode(TextView view, String account);
    }

    public interface OnButtonClickListener {
        void onClick(View view);
    }
}
