package com.meldarix.wlhy.vhc.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.wlhy.vhc.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期区间选择：开始日期、结束日期两个格子，点击弹出日期选择（可清除）。
 * 日期为 "yyyy-MM-dd"，未选为 ""。
 */
public class DateSelectButton extends LinearLayout {
    private final TextView tv_date_start;
    private final TextView tv_date_end;
    private String str_date_start = "";
    private String str_date_end = "";

    public DateSelectButton(Context context) {
        this(context, null);
    }

    public DateSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_date_select, this);
        tv_date_start = findViewById(R.id.tv_date_start);
        tv_date_end = findViewById(R.id.tv_date_end);
        tv_date_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(true);
            }
        });
        tv_date_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(false);
            }
        });
    }

    public String getStr_date_start() {
        return str_date_start;
    }

    public String getStr_date_end() {
        return str_date_end;
    }

    public void setStr_date_start(String date) {
        str_date_start = date == null ? "" : date;
        tv_date_start.setText(str_date_start);
    }

    public void setStr_date_end(String date) {
        str_date_end = date == null ? "" : date;
        tv_date_end.setText(str_date_end);
    }

    private void pick(final boolean start) {
        String current = start ? str_date_start : str_date_end;
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(current)) {
            String[] ymd = current.split("-");
            calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (start) {
                    setStr_date_start(date);
                } else {
                    setStr_date_end(date);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (start) {
                    setStr_date_start("");
                } else {
                    setStr_date_end("");
                }
            }
        });
        dialog.show();
    }
}
