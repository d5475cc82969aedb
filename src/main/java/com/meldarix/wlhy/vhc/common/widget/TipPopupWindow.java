package com.meldarix.wlhy.vhc.common.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.meldarix.wlhy.vhc.R;

/**
 * 顶部提示条（位置上传成功后显示），3秒后自动隐藏
 */
public class TipPopupWindow {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PopupWindow pop;

    public TipPopupWindow(Activity activity) {
        this.activity = activity;
        View view = View.inflate(activity, R.layout.popup_tip, null);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return pop != null && pop.isShowing();
    }

    public void showCommon() {
        if (pop == null || activity.isFinishing()) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (anchor.getWindowToken() == null) {
            return;
        }
        pop.showAtLocation(anchor, Gravity.TOP, 0, 0);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::hide, 3000);
    }

    public void hide() {
        handler.removeCallbacksAndMessages(null);
        if (isShowing()) {
            pop.dismiss();
        }
    }

    public void destroy() {
        hide();
        pop = null;
    }
}
