package com.meldarix.wlhy.vhc.timeselector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.meldarix.wlhy.vhc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeSelectorTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> picked = new ArrayList<>();
    private final TimeSelector selector = new TimeSelector(activity, picked::add, "2024-01-05 09:05", "2050-1-1 24:00");

    private String pick(int year, int month, int day, int hour, int minute) {
        selector.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.ts_date)).updateDate(year, month, day);
        TimePicker time = (TimePicker) dialog.findViewById(R.id.ts_time);
        time.setCurrentHour(hour);
        time.setCurrentMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return picked.get(picked.size() - 1);
    }

    @Test
    public void givesTheTimeInRangeAsYearMonthDayHourMinute() {
        assertEquals("2030-02-03 07:04", pick(2030, 1, 3, 7, 4));
        assertEquals("2024-01-05 09:05", pick(2024, 0, 5, 8, 0));
        assertEquals("2050-01-02 00:00", pick(2050, 0, 2, 23, 59));
    }
}
