package com.pelmelix.majorcstm.sdk.auth.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FitTextViewTest {

    private static FitTextView laidOut(String text, int width) {
        FitTextView view = new FitTextView(RuntimeEnvironment.getApplication());
        view.setText(text);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, 200);
        return view;
    }

    /** The size the view is created with is the largest it uses. */
    private static final float MAX = new FitTextView(RuntimeEnvironment.getApplication()).getTextSize();

    @Test
    public void longTextShrinksToTheWidth() {
        FitTextView view = laidOut("货运司机实名认证车辆授权", 10);
        assertTrue(view.getTextSize() < MAX);
    }

    @Test
    public void shortTextKeepsItsSize() {
        assertEquals(MAX, laidOut("京A", 1000).getTextSize(), 0.5f);
    }
}
