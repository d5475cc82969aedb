package com.meldarix.wlhy.vhc.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.meldarix.wlhy.vhc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择框：在 [startDate, endDate]（"yyyy-MM-dd HH:mm"，如 "2050-1-1 24:00"）之间选一个时间，
 * 以 "yyyy-MM-dd HH:mm" 交给 ResultHandler；超出范围的取最近的边界。初始为 startDate。
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private final Context context;
    private final ResultHandler handler;
    private final Calendar start;
    private final Calendar end;
    private String title;
    private boolean loop = true;

    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        this.start = parse(startDate);
        this.end = parse(endDate);
    }

    private static Calendar parse(String time) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException | NullPointerException e) {
            // 无法解析时从现在开始
        }
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 滚轮是否循环 */
    public void setIsLoop(boolean isLoop) {
        this.loop = isLoop;
    }

    public void show() {
        View view = View.inflate(context, R.layout.dialog_time_selector, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.ts_date);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.ts_time);
        datePicker.setMinDate(startOfDay(start));
        datePicker.setMaxDate(end.getTimeInMillis());
        datePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(start.get(Calendar.MINUTE));
        setWrap(view);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                    if (picked.before(start)) {
                        picked = start;
                    } else if (picked.after(end)) {
                        picked = end;
                    }
                    handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(picked.getTime()));
                })
                .show();
    }

    private static long startOfDay(Calendar c) {
        Calendar day = (Calendar) c.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        return day.getTimeInMillis();
    }

    private void setWrap(View view) {
        if (view instanceof NumberPicker) {
            ((NumberPicker) view).setWrapSelectorWheel(loop);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setWrap(group.getChildAt(i));
            }
        }
    }
}
