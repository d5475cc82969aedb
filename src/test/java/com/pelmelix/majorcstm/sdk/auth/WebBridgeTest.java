package com.pelmelix.majorcstm.sdk.auth;

import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.answer;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.idle;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.jpeg;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.next;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.pelmelix.majorcstm.sdk.auth.activity.UCenterAuthActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.UCenterOCRActivity;
import com.pelmelix.majorcstm.sdk.auth.activity.VipAuthWebViewActivity;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;

import com.meldarix.wlhy.device.Phone;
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
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The agreement page and the actions it runs through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Rule
    public final StubServerRule server = new StubServerRule();
    private final SdkTestSupport sdk = new SdkTestSupport();
    private VipAuthWebViewActivity page;
    private ShadowWebView web;
    private VipAuthWebViewActivity.JsBridge bridge;

    @Before
    public void setUp() throws Exception {
        sdk.start(server.server(), true);
        UCenterAuthActivity screen = RealNameAuthTest.open();
        screen.findViewById(R.id.vehicle_auth_base_protocol_tv).performClick();
        page = next(screen, VipAuthWebViewActivity.class);
        web = shadowOf((WebView) page.findViewById(R.id.usercenter_web_view));
        bridge = (VipAuthWebViewActivity.JsBridge) web.getJavascriptInterface("ucenter");
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void exec(String action, String pluginId, String json) {
        bridge.exec(action, pluginId, json == null ? "" : Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        idle();
    }

    @Test
    public void thePageRunsItsActions() throws Exception {
        assertEquals(UserCenterConfig.protocolUrl, web.getLastLoadedUrl());
        assertTrue(web.getLastLoadedUrl().endsWith("/vehicleauth/protocol"));

        exec("hideTitle", "t", null);
        assertEquals(View.GONE, page.findViewById(R.id.usercenter_web_title_view).getVisibility());
        exec("showTitle", "t", null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.usercenter_web_title_view).getVisibility());
        exec("showWaitDialog", "w", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        exec("hideWaitDialog", "w", null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a picture: the OCR screen, the camera app, then the compressed picture in Base64
        exec("openOcrPage", "pic", "{\"pageType\":\"1\"}");
        ShadowActivity.IntentForResult ocrStart = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("1", ocrStart.intent.getStringExtra(UCenterConstant.PARAM_TYPE));
        UCenterOCRActivity ocr = Robolectric.buildActivity(UCenterOCRActivity.class, ocrStart.intent).setup().get();
        File picture = jpeg("licence.jpg", 0x446688);
        answer(ocr, shadowOf(ocr).getNextStartedActivityForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        answer(page, ocrStart, shadowOf(ocr).getResultCode(), shadowOf(ocr).getResultIntent());
        String base64 = Base64.encodeToString(Files.readAllBytes(picture.toPath()), Base64.NO_WRAP);
        waitFor("picture", () -> web.getLastEvaluatedJavascript() != null);
        assertEquals("ucenterCallback('pic',{'data':'" + base64 + "','fileName':'licence.jpg'})", web.getLastEvaluatedJavascript());

        exec("openOcrPage", "again", "{\"pageType\":\"0\"}");
        answer(page, shadowOf(page).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals("ucenterCallback('again',{'code':-1})", web.getLastEvaluatedJavascript());

        exec("closeWindow", "c", "{\"action\":\"closeWindow\"}");
        assertTrue(page.isFinishing());
    }

    /** A share whose image can not be downloaded still hides the wait dialog. */
    @Test
    public void aShareWhoseImageIsMissingHidesTheWaitDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        exec("share", "s", "{\"title\":\"t\",\"imgUrl\":\"http://127.0.0.1:" + server.server().port() + "/no-such-image.png\"}");
        assertNotSame(before, ShadowDialog.getLatestDialog());
        waitFor("wait dialog hidden", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePhoneShowsThePagesAnswerAfterTheCall() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        Phone phone = new Phone(new PrintStream(shown, true, "UTF-8"));
        phone.run("start VipAuthWebViewActivity url:s=" + UserCenterConfig.protocolUrl);
        phone.run("js ucenter.exec [\"personalAuth\", \"p1\", \"\"]");
        assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").endsWith("→ page ucenterCallback('p1',{'status':'-2'})\n"));
        phone.run("quit");
    }
}
