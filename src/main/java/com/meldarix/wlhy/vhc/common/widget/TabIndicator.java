package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 底部导航的一个标签：图标、名称与角标
 */
public class TabIndicator extends LinearLayout {
    private final ImageView iv_icon;
    private final TextView tv_name;
    private final TextView tv_msgnum;

    public TabIndicator(Context context) {
        super(context);
        View.inflate(context, R.layout.tab_indicator, this);
        iv_icon = findViewById(R.id.iv_tab_icon);
        tv_name = findViewById(R.id.tv_tab_name);
        tv_msgnum = findViewById(R.id.tv_msgnum);
    }

    public void setMyText(int iconRes, int nameRes) {
        iv_icon.setImageResource(iconRes);
        tv_name.setText(nameRes);
    }

    /**
     * 主题图标：本地文件路径或http地址，两张都取到后换成选中/未选中的图标
     */
    public void setMyIcon(final String normalPath, final String selectedPath) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Drawable normal = load(normalPath);
            Drawable selected = load(selectedPath);
            if (normal == null || selected == null) {
                return;
            }
            StateListDrawable icon = new StateListDrawable();
            icon.addState(new int[]{android.R.attr.state_selected}, selected);
            icon.addState(new int[]{}, normal);
            main.post(() -> iv_icon.setImageDrawable(icon));
        }).start();
    }

    public TextView getTv_msgnum() {
        return tv_msgnum;
    }

    private Drawable load(String path) {
        if (path == null) {
            return null;
        }
        if (!path.startsWith("http")) {
            return Drawable.createFromPath(path);
        }
        try (InputStream in = new URL(path).openStream()) {
            return Drawable.createFromStream(in, path);
        } catch (Exception e) {
            return null;
        }
    }
}
