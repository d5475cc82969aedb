package com.meldarix.wlhy.vhc.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner and a message over the screen of the context it is shown on. Type 1
 * can be cancelled with back, type 0 (e.g. while recognising a picture) can't. hide() is safe
 * when nothing is shown.
 */
public class PopDialog {
    private final int type;
    private Dialog dialog;
    private Context shownOn;
    private TextView message;

    public PopDialog(Context context) {
        this(context, 1);
    }

    public PopDialog(Context context, int type) {
        this.type = type;
    }

    public void show(Context context) {
        show(context, type, null);
    }

    public void show(Context context, int type) {
        show(context, type, null);
    }

    public void show(Context context, int type, String msg) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null || !dialog.isShowing() || shownOn != context) {
            hide();
            shownOn = context;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(40, 30, 40, 30);
            layout.addView(new ProgressBar(context));
            message = new TextView(context);
            message.setPadding(30, 0, 0, 0);
            layout.addView(message);
            dialog.setContentView(layout);
            dialog.setCancelable(type == 1);
            dialog.show();
        }
        message.setText(msg == null ? "加载中..." : msg);
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        shownOn = null;
    }
}
