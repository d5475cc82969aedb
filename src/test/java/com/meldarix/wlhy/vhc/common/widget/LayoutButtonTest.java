package com.meldarix.wlhy.vhc.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.meldarix.wlhy.vhc.entity.Dict;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayoutButtonTest {

    private static Dict dict(int id, String name) {
        Dict d = new Dict();
        d.setId(id);
        d.setName(name);
        return d;
    }

    private void choose(LayoutButton button, int item) {
        button.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void aPickSetsValueAndIdUnlessTheJudgeRefuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutButton bank = new LayoutButton(activity, null);
        final int[] selects = {0};
        bank.setData(Arrays.asList(dict(3, "工商银行"), dict(-1, "其它")));
        bank.setBankValue("请选择开户行");
        bank.setSelectListener(() -> selects[0]++);

        bank.setJudgeSelectListener(d -> d.getId() != -1);
        choose(bank, 1);
        assertEquals("", bank.getValueId());
        assertEquals("请选择开户行", bank.getBankVlaue());
        assertEquals(0, selects[0]);

        choose(bank, 0);
        assertEquals("工商银行", bank.getValue());
        assertEquals("3", bank.getValueId());
        assertEquals("工商银行", bank.getBankVlaue());
        assertEquals(1, selects[0]);

        LayoutButton length = new LayoutButton(activity, null);
        length.setData(Arrays.asList(dict(7, "4.2")), "米");
        choose(length, 0);
        assertEquals("4.2", length.getValue());
        assertEquals("7", length.getValueId());
    }
}
