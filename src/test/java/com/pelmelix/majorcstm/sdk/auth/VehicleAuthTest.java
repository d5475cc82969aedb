package com.pelmelix.majorcstm.sdk.auth;

import static com.pelmelix.majorcstm.sdk.auth.RealNameAuthTest.map;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.caller;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.next;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.ok;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.activity.VehicleAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.apis.UserCenterAuthApi;
import com.pelmelix.majorcstm.sdk.auth.bean.VehicleAuthReq;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;

import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Vehicle authorisation with its share, and its query. */
@RunWith(RobolectricTestRunner.class)
public class VehicleAuthTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final SdkTestSupport sdk = new SdkTestSupport();
    private String appUserId;

    @Before
    public void setUp() throws Exception {
        sdk.start(server.server(), true);
        appUserId = sdk.certify("13900139000");
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void applyGivesTheTokenThenTheShareGoesToTheApp() {
        Activity caller = caller();
        UserMajorSDK.getInstance().startVehicleAuthActivity(caller, appUserId);
        VehicleAuthActivity screen = next(caller, VehicleAuthActivity.class);
        ((EditText) screen.findViewById(R.id.usercenter_vehicle_auth_vno_et)).setText("京a12345");
        TextView status = screen.findViewById(R.id.usercenter_vehicle_auth_status_tv);

        screen.findViewById(R.id.usercenter_vehicle_auth_share_tv).performClick();
        waitFor("refusal", () -> "车辆未授权".equals(status.getText().toString()));
        assertTrue(sdk.share.isEmpty());

        screen.findViewById(R.id.usercenter_vehicle_auth_apply_tv).performClick();
        waitFor("authorisation", () -> !sdk.vehicle.isEmpty());
        Map<String, Object> result = map(sdk.vehicle.get(0));
        assertEquals("1001", result.get("status").toString());
        assertEquals("京A12345", result.get("vno").toString());
        assertEquals(32, result.get("accessToken").toString().length());
        assertEquals(2592000, ((Double) result.get("ttl")).intValue());

        screen.findViewById(R.id.usercenter_vehicle_auth_share_tv).performClick();
        waitFor("share", () -> !sdk.share.isEmpty());
        Map<String, Object> share = map(sdk.share.get(0));
        assertEquals("1001", share.get("status").toString());
        assertTrue(share.get("path").toString().startsWith("pages/vehicleAuth/index?shareId=SH1"));
    }

    @Test
    public void theQueryTellsAuthorisedFromUnknownVehicles() {
        VehicleAuthReq request = new VehicleAuthReq();
        request.setAppUserId(appUserId);
        request.setVno("京A12345");
        ok(l -> new UserCenterAuthApi().vehicleAuthApply(request, l));

        UserMajorSDK.getInstance().checkVehicleAuthInfo(appUserId, "京A12345");
        waitFor("info", () -> sdk.vehicleInfo.size() == 1);
        Map<String, Object> info = map(sdk.vehicleInfo.get(0));
        assertEquals("1001", info.get("status"));
        assertEquals("1", info.get("authStatus"));
        assertTrue((Double) info.get("ttl") > 2591000);

        UserMajorSDK.getInstance().checkVehicleAuthInfo(appUserId, "京B54321");
        waitFor("info", () -> sdk.vehicleInfo.size() == 2);
        Map<String, Object> unknown = map(sdk.vehicleInfo.get(1));
        assertEquals("1004", unknown.get("status"));
        assertEquals("车辆未授权", unknown.get("errorMsg"));
    }
}
