package com.meldarix.wlhy.vhc.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClickUtilsTest {

    /** Every test's clock starts at the same time: a click of an earlier test must not count. */
    @Test
    public void aClickWithinHalfASecondOfTheLastIsDropped() {
        assertFalse(ClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        assertTrue(ClickUtils.isFastClick());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        assertFalse(ClickUtils.isFastClick());
    }

    @Test
    public void aNewApplicationStartsWithoutAPreviousClick() {
        assertFalse(ClickUtils.isFastClick());
    }
}
