package com.meldarix.wlhy.vhc.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

/**
 * 一行"名称 + 输入框(+ 前后缀单位)"。用户改过值后，输入完成（软键盘完成或失去焦点）时回调 onSelect；
 * getState 表示用户是否改过值。setOldValue 在旁边显示修改前的值。
 */
public class LayoutEnterButton extends LinearLayout {

    public interface SelectListener {
        void onSelect();
    }

    private final EditText etValue;
    private final TextView tvPre;
    private final TextView tvUnit;
    private final TextView tvOld;
    private SelectListener selectListener;
    private boolean moneyFormat;
    private int dMaxLen;
    /** 代码在 setValue 时为 true：不算用户修改，也不受输入限制 */
    private boolean setting;
    private boolean state;
    private boolean edited;

    public LayoutEnterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.shared_row_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.shared_padding);
        setPadding(padding, 0, padding, 0);
        LayoutInflater.from(context).inflate(R.layout.widget_layout_enter_button, this, true);
        etValue = (EditText) findViewById(R.id.le_value);
        tvPre = (TextView) findViewById(R.id.le_pre);
        tvUnit = (TextView) findViewById(R.id.le_unit);
        tvOld = (TextView) findViewById(R.id.le_old);
        tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutEnterButton);
        ((TextView) findViewById(R.id.le_label)).setText(a.getText(R.styleable.LayoutEnterButton_android_text));
        etValue.setHint(a.getText(R.styleable.LayoutEnterButton_android_hint));
        a.recycle();
        etValue.setFilters(new InputFilter[]{new NumberFilter()});
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!setting) {
                    state = true;
                    edited = true;
                }
            }
        });
        etValue.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                finishInput();
            }
            return false;
        });
        etValue.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                finishInput();
            }
        });
    }

    private void finishInput() {
        if (edited) {
            edited = false;
            if (selectListener != null) {
                selectListener.onSelect();
            }
        }
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setValue(String value) {
        setting = true;
        etValue.setText(value == null ? "" : value);
        setting = false;
    }

    public String getValue() {
        return etValue.getText().toString().trim();
    }

    /** 修改前的值（划线显示） */
    public void setOldValue(String oldValue) {
        tvOld.setText(oldValue);
        tvOld.setVisibility(VISIBLE);
    }

    /** 用户是否改过值 */
    public boolean getState() {
        return state;
    }

    /** 金额：可输入小数，最多两位 */
    public void setMoneyFormat(boolean moneyFormat) {
        this.moneyFormat = moneyFormat;
        if (moneyFormat) {
            etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /** 值前、值后的单位，如 ("", "元") */
    public void setPreUnit(String pre, String unit) {
        tvPre.setText(pre);
        tvUnit.setText(unit);
    }

    /** 整数部分最多几位（0 = 不限） */
    public void setDMaxLen(int dMaxLen) {
        this.dMaxLen = dMaxLen;
    }

    public void setInputType(int type) {
        etValue.setInputType(type);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        etValue.setEnabled(enabled);
    }

    /** 用户输入时限制整数位数和金额的小数位数 */
    private class NumberFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, android.text.Spanned dest, int dstart, int dend) {
            if (setting) {
                return null;
            }
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            int intLen = dot < 0 ? result.length() : dot;
            if (dMaxLen > 0 && intLen > dMaxLen || moneyFormat && dot >= 0 && result.length() - dot - 1 > 2) {
                return "";
            }
            return null;
        }
    }
}
