package com.meldarix.wlhy.vhc.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;
import com.meldarix.wlhy.vhc.entity.Dict;

import java.util.List;

/**
 * 一行"名称 + 已选值 >"，点击从字典列表里选一项：value = 名称，valueId = id。
 * 银行选择时显示的是 bankValue（开户行名）；选"其它"（id -1）时可手动输入开户行。
 */
public class LayoutButton extends LinearLayout implements View.OnClickListener {

    public interface SelectListener {
        void onSelect();
    }

    /** 返回 false 时不接受这次选择 */
    public interface JudgeSelectListener {
        boolean onJudgeSelect(Dict dict);
    }

    private static final String OTHER_ID = "-1";

    private final EditText etValue;
    private final CharSequence hint;
    private List<Dict> data;
    private String unit = "";
    private String value = "";
    private String valueId = "";
    private SelectListener selectListener;
    private JudgeSelectListener judgeSelectListener;

    public LayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.shared_row_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.shared_padding);
        setPadding(padding, 0, padding, 0);
        LayoutInflater.from(context).inflate(R.layout.widget_layout_button, this, true);
        etValue = (EditText) findViewById(R.id.lb_value);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutButton);
        ((TextView) findViewById(R.id.lb_label)).setText(a.getText(R.styleable.LayoutButton_android_text));
        hint = a.getText(R.styleable.LayoutButton_android_hint);
        a.recycle();
        etValue.setHint(hint);
        setOnClickListener(this);
        etValue.setOnClickListener(this);
    }

    public void setData(List<Dict> data) {
        this.data = data;
    }

    public void setData(List<Dict> data, String unit) {
        this.data = data;
        this.unit = unit == null ? "" : unit;
    }

    public void setValue(String value) {
        setValue(value, unit);
    }

    /** 显示 value + unit，getValue 只返回 value */
    public void setValue(String value, String unit) {
        this.value = value == null ? "" : value;
        this.unit = unit == null ? "" : unit;
        etValue.setText(this.value.length() == 0 ? "" : this.value + this.unit);
    }

    public String getValue() {
        return value;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId == null ? "" : valueId;
        boolean typing = OTHER_ID.equals(this.valueId);
        etValue.setFocusable(typing);
        etValue.setFocusableInTouchMode(typing);
        etValue.setOnClickListener(typing ? null : this);
        etValue.setHint(typing ? getContext().getString(R.string.shared_other_bank_hint) : hint);
    }

    public String getValueId() {
        return valueId;
    }

    /** 显示的开户行名 */
    public void setBankValue(String bankValue) {
        etValue.setText(bankValue);
    }

    public String getBankVlaue() {
        return etValue.getText().toString().trim();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setJudgeSelectListener(JudgeSelectListener judgeSelectListener) {
        this.judgeSelectListener = judgeSelectListener;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || data == null || data.isEmpty()) {
            return;
        }
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = data.get(i).getName() + unit;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(((TextView) findViewById(R.id.lb_label)).getText())
                .setItems(names, (dialog, which) -> select(data.get(which)))
                .show();
    }

    private void select(Dict dict) {
        if (judgeSelectListener != null && !judgeSelectListener.onJudgeSelect(dict)) {
            return;
        }
        setValue(dict.getName(), unit);
        setValueId(String.valueOf(dict.getId()));
        if (OTHER_ID.equals(valueId)) {
            etValue.setText("");
            etValue.requestFocus();
        }
        if (selectListener != null) {
            selectListener.onSelect();
        }
    }
}
