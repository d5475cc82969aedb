package com.meldarix.wlhy.vhc.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Which fixes of the device count: failed fix types and (near) zero coordinates do not. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    private static boolean validFix(String deviceSetting) {
        System.setProperty(LocationClient.SETTING, deviceSetting);
        BDLocation[] fix = new BDLocation[1];
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        client.setLocOption(new LocationClientOption());
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                fix[0] = location;
            }
        });
        client.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        client.stop();
        return LocationUtils.locationIsValid(fix[0]);
    }

    @Test
    public void onlyRealFixesAreValid() {
        assertEquals(true, validFix("34.7466,113.6253"));
        assertEquals(true, validFix("-33.8688,-151.2093"));
        assertEquals(false, validFix("off"));
        assertEquals(false, validFix("0,113.6253"));
        assertEquals(false, validFix("34.7466,0.0"));
        assertEquals(false, LocationUtils.locationIsValid(null));
    }
}
