package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldarix.wlhy.vhc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 星级评分：5颗星，点第n颗星评n星；监听收到所点星的序号（0起，即星数-1）
 */
public class MyRatingBar extends LinearLayout {
    private static final int STARS = 5;

    public interface OnRatingChangeListener {
        void onRatingChange(View view, int rate);
    }

    private final List<ImageView> stars = new ArrayList<>();
    private int star;
    private OnRatingChangeListener listener;

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int size = getResources().getDimensionPixelSize(R.dimen.feedback_star_size);
        for (int i = 0; i < STARS; i++) {
            final int index = i;
            ImageView view = new ImageView(context);
            view.setContentDescription((i + 1) + "星");
            view.setPadding(size / 8, 0, size / 8, 0);
            view.setOnClickListener(v -> {
                setStar(index + 1);
                if (listener != null) {
                    listener.onRatingChange(MyRatingBar.this, index);
                }
            });
            addView(view, new LayoutParams(size, size));
            stars.add(view);
        }
        setStar(0);
    }

    public void setStar(int star) {
        this.star = Math.max(0, Math.min(STARS, star));
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).setImageResource(i < this.star ? R.drawable.feedback_star_on : R.drawable.feedback_star_off);
        }
    }

    public int getStar() {
        return star;
    }

    /** 不可点时只显示 */
    @Override
    public void setClickable(boolean clickable) {
        if (stars == null) {
            super.setClickable(clickable);
            return;
        }
        for (ImageView view : stars) {
            view.setClickable(clickable);
            view.setEnabled(clickable);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }
}
