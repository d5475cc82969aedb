package com.pelmelix.majorcstm.sdk.auth;

import static com.pelmelix.majorcstm.sdk.auth.RealNameAuthTest.map;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.answer;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.caller;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.jpeg;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.next;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmelix.majorcstm.sdk.auth.activity.UCenterAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.UserCenterPermissionsActivity;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;

import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The rules the real-name jobs rest on: the SDK's init, submit, picture refusals, error statuses. */
@RunWith(RobolectricTestRunner.class)
public class NameAuthRulesTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final SdkTestSupport sdk = new SdkTestSupport();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void withoutInitTheScreenCloses() throws Exception {
        sdk.start(server.server(), false);
        Activity caller = caller();
        UserMajorSDK.getInstance().startRealNameAuthActivity(caller);
        UCenterAuthActivity screen = next(caller, UCenterAuthActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals("请先初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitWaitsForBothSidesPhoneAndCode() throws Exception {
        sdk.start(server.server(), true);
        UCenterAuthActivity screen = RealNameAuthTest.open();
        ((EditText) screen.findViewById(R.id.usercenter_base_info_phone_et)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.usercenter_base_info_code_et)).setText("123456");
        assertFalse(screen.findViewById(R.id.usercenter_name_auth_submit_btn_ll).isClickable());

        screen.findViewById(R.id.usercenter_name_auth_submit_btn).performClick();
        assertEquals("请上传身份证人像面", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedStoragePermissionIsNotAskedAgain() throws Exception {
        sdk.start(server.server(), true);
        shadowOf(sdk.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UCenterAuthActivity screen = RealNameAuthTest.open();
        screen.findViewById(R.id.usercenter_name_auth_front_rl).performClick();
        screen.findViewById(R.id.usercenter_show_pic_album_tv).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UserCenterPermissionsActivity.class.getName(), ask.intent.getComponent().getClassName());
        answer(screen, ask, Activity.RESULT_CANCELED, null);
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            assertFalse(String.valueOf(started.intent.getComponent()).contains("UserCenterPermissionsActivity"));
        }
    }

    @Test
    public void aRefusedPictureShowsTheServersMessageAndBlocksSubmit() throws Exception {
        sdk.start(server.server(), true);
        UCenterAuthActivity screen = RealNameAuthTest.open();
        File notAPicture = new File(screen.getCacheDir(), "notes.jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        screen.findViewById(R.id.usercenter_name_auth_front_rl).performClick();
        screen.findViewById(R.id.usercenter_show_pic_album_tv).performClick();
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));

        TextView tips = screen.findViewById(R.id.usercenter_name_auth_front_tips_tv);
        waitFor("refusal", () -> "上传失败".equals(tips.getText().toString()));
        assertEquals("请上传JPG或PNG格式的证件照片",
                ((TextView) screen.findViewById(R.id.usercenter_name_auth_front_fail_tv)).getText().toString());

        // the other side and a complete phone and code still don't make it submittable
        screen.findViewById(R.id.usercenter_name_auth_back_rl).performClick();
        screen.findViewById(R.id.usercenter_show_pic_album_tv).performClick();
        answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("back.jpg", 0x808080))));
        TextView backTips = screen.findViewById(R.id.usercenter_name_auth_back_tips_tv);
        waitFor("back", () -> "上传成功".equals(backTips.getText().toString()));
        ((EditText) screen.findViewById(R.id.usercenter_base_info_phone_et)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.usercenter_base_info_code_et)).setText("123456");
        assertFalse(screen.findViewById(R.id.usercenter_name_auth_submit_btn_ll).isClickable());
    }

    @Test
    public void aPortraitWithoutNameAndNumberIsNotCertified() throws Exception {
        sdk.start(server.server(), true);
        UCenterAuthActivity screen = RealNameAuthTest.open();
        int[][] sides = {{R.id.usercenter_name_auth_front_rl, R.id.usercenter_name_auth_front_tips_tv},
                {R.id.usercenter_name_auth_back_rl, R.id.usercenter_name_auth_back_tips_tv}};
        for (int[] side : sides) {
            screen.findViewById(side[0]).performClick();
            screen.findViewById(R.id.usercenter_show_pic_album_tv).performClick();
            answer(screen, shadowOf(screen).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(side[0] + ".jpg", side[0]))));
            TextView tips = screen.findViewById(side[1]);
            waitFor("upload", () -> "上传成功".equals(tips.getText().toString()));
        }
        assertEquals("", ((TextView) screen.findViewById(R.id.usercenter_base_info_name_tv)).getText().toString());
        ((EditText) screen.findViewById(R.id.usercenter_base_info_phone_et)).setText("13800138000");
        screen.findViewById(R.id.usercenter_name_auth_get_sms_code_tv).performClick();
        waitFor("code", () -> sdk.api.smsCode("13800138000") != null);
        ((EditText) screen.findViewById(R.id.usercenter_base_info_code_et)).setText(sdk.api.smsCode("13800138000"));

        screen.findViewById(R.id.usercenter_name_auth_submit_btn).performClick();
        waitFor("refusal", () -> "未识别到姓名和身份证号，请重新上传身份证人像面".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sdk.realName.isEmpty());
    }

    @Test
    public void errorsReachTheAppWithTheirStatusAndMessage() throws Exception {
        sdk.start(server.server(), true);
        UserCenterConfig.ticket = "stale";
        UserMajorSDK.getInstance().checkVehicleAuthInfo("AU10001", "京A12345");
        waitFor("refusal", () -> sdk.vehicleInfo.size() == 1);
        assertEquals("1003", map(sdk.vehicleInfo.get(0)).get("status"));
        assertEquals("ticket无效，请先初始化", map(sdk.vehicleInfo.get(0)).get("errorMsg"));

        sdk.server.stop();
        UserMajorSDK.getInstance().checkVehicleAuthInfo("AU10001", "京A12345");
        waitFor("no server", () -> sdk.vehicleInfo.size() == 2);
        assertEquals("-1", map(sdk.vehicleInfo.get(1)).get("status"));
        assertEquals("网络不给力", map(sdk.vehicleInfo.get(1)).get("errorMsg"));
        // no ticket either: the app is told so
        UserMajorSDK.getInstance().init(sdk.app, ProductConfig.SERVER_ROOT());
        waitFor("no ticket", () -> sdk.ticket.size() == 2);
        assertNull(sdk.ticket.get(1));
    }
}
