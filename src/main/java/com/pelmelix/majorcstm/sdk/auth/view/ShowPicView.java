package com.pelmelix.majorcstm.sdk.auth.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.R;

/**
 * The choice of where an ID card picture comes from, over the screen: camera (1), album (2) or
 * cancel (3, also a tap beside the choices).
 */
public class ShowPicView extends FrameLayout implements View.OnClickListener {

    public interface OnPopupClickListener {
        void onBtnClick(int flag);
    }

    private final TextView titleTv;
    private OnPopupClickListener mOnPopupClickListener;

    public ShowPicView(Context context) {
        this(context, null);
    }

    public ShowPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.usercenter_show_pic_view, this, true);
        titleTv = findViewById(R.id.usercenter_show_pic_title_tv);
        findViewById(R.id.usercenter_show_pic_camera_tv).setOnClickListener(this);
        findViewById(R.id.usercenter_show_pic_album_tv).setOnClickListener(this);
        findViewById(R.id.usercenter_show_pic_cancel_tv).setOnClickListener(this);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public void setmOnPopupClickListener(OnPopupClickListener listener) {
        this.mOnPopupClickListener = listener;
    }

    /** Shows the choice for the front ("0") or back ("1") of the card. */
    public void showView(String state) {
        titleTv.setText("1".equals(state) ? "上传身份证国徽面" : "上传身份证人像面");
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int flag = id == R.id.usercenter_show_pic_camera_tv ? 1 : id == R.id.usercenter_show_pic_album_tv ? 2 : 3;
        setVisibility(GONE);
        if (mOnPopupClickListener != null) {
            mOnPopupClickListener.onBtnClick(flag);
        }
    }
}
