package com.pelmelix.majorcstm.sdk.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.R;

/**
 * Title bar of the SDK's screens: back and the title.
 */
public class UCenterTitleView extends RelativeLayout {

    public interface OnTitleClickListener {
        void leftClick();

        void closeClick();
    }

    private final TextView titleTv;
    private OnTitleClickListener listener;

    public UCenterTitleView(Context context) {
        this(context, null);
    }

    public UCenterTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.usercenter_title_view, this, true);
        titleTv = findViewById(R.id.usercenter_title_tv);
        findViewById(R.id.usercenter_title_back_tv).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.leftClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    /** Moves the bar below the status bar the immersive screen draws under. */
    public void setImmerseTitie() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }
}
