package com.meldarix.wlhy.vhc.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一行"名称 + 已选值 >"，点击从选项里选一项；每个选项是一个 {id: 名称} 的 HashMap。
 */
public class LayoutSelectButton extends LinearLayout implements View.OnClickListener {

    private final TextView tvValue;
    private final TextView tvLabel;
    private List<HashMap<String, String>> data;
    private String value = "";
    private String valueId = "";

    public LayoutSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.shared_row_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.shared_padding);
        setPadding(padding, 0, padding, 0);
        LayoutInflater.from(context).inflate(R.layout.widget_layout_button, this, true);
        tvLabel = (TextView) findViewById(R.id.lb_label);
        tvValue = (TextView) findViewById(R.id.lb_value);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LayoutSelectButton);
        tvLabel.setText(a.getText(R.styleable.LayoutSelectButton_android_text));
        tvValue.setHint(a.getText(R.styleable.LayoutSelectButton_android_hint));
        a.recycle();
        setOnClickListener(this);
        tvValue.setOnClickListener(this);
    }

    public void setData(List<HashMap<String, String>> data) {
        this.data = data;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        tvValue.setText(this.value);
    }

    public String getValue() {
        return value;
    }

    public void setValueId(String valueId) {
        this.valueId = valueId == null ? "" : valueId;
    }

    public String getValueId() {
        return valueId;
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled() || data == null || data.isEmpty()) {
            return;
        }
        final String[] ids = new String[data.size()];
        final String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            for (Map.Entry<String, String> e : data.get(i).entrySet()) {
                ids[i] = e.getKey();
                names[i] = e.getValue();
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(tvLabel.getText())
                .setItems(names, (dialog, which) -> {
                    setValue(names[which]);
                    setValueId(ids[which]);
                })
                .show();
    }
}
