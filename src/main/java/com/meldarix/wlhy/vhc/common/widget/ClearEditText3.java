package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.common.widget.listener.TextChangedListener;

/**
 * 带左侧图标和清除按钮的输入框；内容每次变化（也包括 setText）都通知 TextChangedListener，参数为本控件的 id。
 */
public class ClearEditText3 extends LinearLayout {
    private final ImageView ivLeft;
    private final EditText editText;
    private final TextView tvClear;
    private TextChangedListener listener;

    public ClearEditText3(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.widget_clear_edit_text3, this, true);
        ivLeft = (ImageView) findViewById(R.id.cet_left);
        editText = (EditText) findViewById(R.id.cet_edit);
        tvClear = (TextView) findViewById(R.id.cet_clear);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClearEditText3);
        editText.setHint(a.getText(R.styleable.ClearEditText3_android_hint));
        a.recycle();
        tvClear.setOnClickListener(v -> editText.setText(""));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvClear.setVisibility(s.length() > 0 ? VISIBLE : GONE);
                if (listener != null) {
                    listener.onTextChanged(getId());
                }
            }
        });
    }

    public void setDrawableLeftVisibility(boolean visible) {
        ivLeft.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
