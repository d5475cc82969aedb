package com.meldarix.wlhy.vhc.common.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点击弹出单选列表的按钮。每个选项是一个 {id: 名称} 的 map；选中后显示名称（加单位），
 * getValue 取名称，getValueId 取 id。
 */
public class ButtonDialog extends TextView implements View.OnClickListener {
    private String title = "";
    private String unit = "";
    private List<HashMap<String, String>> data = new ArrayList<>();
    private String value = "";
    private String valueId = "";

    public ButtonDialog(Context context) {
        this(context, null);
    }

    public ButtonDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setTitle(String title) {
        this.title = title;
        setHint(title);
    }

    public void setData(List<HashMap<String, String>> data) {
        setData(data, "");
    }

    /** unit：显示在名称后面的单位，如 "米" */
    public void setData(List<HashMap<String, String>> data, String unit) {
        this.data = data == null ? new ArrayList<HashMap<String, String>>() : data;
        this.unit = unit == null ? "" : unit;
        show();
    }

    public String getValue() {
        return value;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
        show();
    }

    public void setValueId(String valueId) {
        this.valueId = valueId == null ? "" : valueId;
    }

    private void show() {
        setText(TextUtils.isEmpty(value) ? "" : value + unit);
    }

    @Override
    public void onClick(View v) {
        final String[] ids = new String[data.size()];
        String[] names = new String[data.size()];
        int checked = -1;
        for (int i = 0; i < data.size(); i++) {
            for (Map.Entry<String, String> entry : data.get(i).entrySet()) {
                ids[i] = entry.getKey();
                names[i] = entry.getValue() + unit;
            }
            if (ids[i] != null && ids[i].equals(valueId)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valueId = ids[which];
                        setValue(data.get(which).get(valueId));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("清除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        valueId = "";
                        setValue("");
                    }
                })
                .show();
    }
}
