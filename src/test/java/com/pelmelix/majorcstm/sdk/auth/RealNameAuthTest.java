package com.pelmelix.majorcstm.sdk.auth;

import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.PORTRAIT;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.answer;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.caller;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.idle;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.jpeg;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.next;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelmelix.majorcstm.sdk.auth.activity.UCenterAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.UCenterOCRActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.VehicleAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;

import com.meldarix.wlhy.vhc.testing.PhoneUser;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

/** Real-name authentication from the app's call, and leaving it. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final SdkTestSupport sdk = new SdkTestSupport();

    @Before
    public void setUp() throws Exception {
        sdk.start(server.server(), true);
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** Opens the screen as the app does and agrees to the privacy dialog. */
    static UCenterAuthActivity open() {
        Activity caller = caller();
        UserMajorSDK.getInstance().startRealNameAuthActivity(caller);
        UCenterAuthActivity screen = next(caller, UCenterAuthActivity.class);
        // the dialog waits for the first layout, retrying every 80 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        click(ShadowDialog.getLatestDialog(), R.id.dialog_confirm);
        return screen;
    }

    static void click(Dialog dialog, int id) {
        dialog.getWindow().findViewById(id).performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(String json) {
        return new Gson().fromJson(json, Map.class);
    }

    @Test
    public void idCardPhoneAndCodeGiveTheAppUserToTheApp() throws Exception {
        UCenterAuthActivity screen = open();

        // front: camera, through the OCR screen and the camera app
        screen.findViewById(R.id.usercenter_name_auth_front_rl).performClick();
        screen.findViewById(R.id.usercenter_show_pic_camera_tv).performClick();
        ShadowActivity.IntentForResult ocrStart = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("0", ocrStart.intent.getStringExtra(UCenterConstant.PARAM_TYPE));
        UCenterOCRActivity ocr = Robolectric.buildActivity(UCenterOCRActivity.class, ocrStart.intent).setup().get();
        ShadowActivity.IntentForResult camera = shadowOf(ocr).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertTrue(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        answer(ocr, camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PhoneUser.jpeg(screen.getCacheDir(), "front.jpg", PORTRAIT))));
        assertTrue(ocr.isFinishing());
        answer(screen, ocrStart, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        TextView frontTips = screen.findViewById(R.id.usercenter_name_auth_front_tips_tv);
        waitFor("front upload", () -> "上传成功".equals(frontTips.getText().toString()));
        // the card's name and number, read off the portrait
        assertEquals("张伟", ((TextView) screen.findViewById(R.id.usercenter_base_info_name_tv)).getText().toString());
        assertEquals("410105199003071234", ((TextView) screen.findViewById(R.id.usercenter_base_info_idcard_tv)).getText().toString());

        // back: album
        screen.findViewById(R.id.usercenter_name_auth_back_rl).performClick();
        screen.findViewById(R.id.usercenter_show_pic_album_tv).performClick();
        ShadowActivity.IntentForResult album = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        answer(screen, album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("back.jpg", 0x993300))));
        TextView backTips = screen.findViewById(R.id.usercenter_name_auth_back_tips_tv);
        waitFor("back upload", () -> "上传成功".equals(backTips.getText().toString()));

        // a wrong phone is refused before anything is sent
        EditText phone = screen.findViewById(R.id.usercenter_base_info_phone_et);
        TextView getCode = screen.findViewById(R.id.usercenter_name_auth_get_sms_code_tv);
        phone.setText("1380013800");
        getCode.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertNull(sdk.api.smsCode("1380013800"));

        phone.setText("13800138000");
        getCode.performClick();
        waitFor("countdown", () -> getCode.getText().toString().endsWith("s后重新获取"));
        assertFalse(getCode.isEnabled());
        EditText code = screen.findViewById(R.id.usercenter_base_info_code_et);
        code.setText(sdk.api.smsCode("13800138000"));
        assertTrue(screen.findViewById(R.id.usercenter_name_auth_submit_btn_ll).isClickable());

        screen.findViewById(R.id.usercenter_name_auth_submit_btn).performClick();
        waitFor("result", () -> !sdk.realName.isEmpty());
        Map<String, Object> result = map(sdk.realName.get(0));
        assertEquals("1001", result.get("status").toString());
        assertEquals("AU10001", result.get("appUserId").toString());
        assertEquals("13800138000", result.get("phone"));
        assertEquals("张伟", result.get("name"));
        assertEquals("410105199003071234", result.get("idCard"));

        // the success dialog leads on to the vehicle authorisation of that user
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("实名认证成功", ((TextView) done.getWindow().findViewById(R.id.dialog_title)).getText().toString());
        click(done, R.id.dialog_confirm);
        Intent vehicle = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleAuthActivity.class.getName(), vehicle.getComponent().getClassName());
        assertEquals("AU10001", vehicle.getStringExtra(UCenterConstant.VEHICLE_APP_USERID));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingSendsTheCancelWithItsMessage() {
        UCenterAuthActivity screen = open();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        assertTrue(screen.isFinishing());
        assertEquals(1, sdk.realName.size());
        Map<String, Object> result = map(sdk.realName.get(0));
        assertEquals(UCenterConstant.VEHICLE_STATUS_NO_RESULT, result.get("status").toString());
        assertEquals("取消操作", result.get("errorMsg").toString());
    }

    @Test
    public void theAgreementIsAskedOnce() {
        open().finish();
        Activity caller = caller();
        UserMajorSDK.getInstance().startRealNameAuthActivity(caller);
        Dialog agreement = ShadowDialog.getLatestDialog();
        next(caller, UCenterAuthActivity.class);
        idle();
        assertTrue(agreement == ShadowDialog.getLatestDialog());
    }
}
