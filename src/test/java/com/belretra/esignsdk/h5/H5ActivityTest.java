package com.belretra.esignsdk.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belretra.esignsdk.EsignSdk;
import com.belretra.esignsdk.R;
import com.belretra.esignsdk.data.AuthEvent;
import com.belretra.esignsdk.h5.jsbridge.BridgeWebView;
import com.belretra.esignsdk.h5.view.X5WebView;
import com.belretra.esignsdk.video.PreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class H5ActivityTest {

    private static final String CONTRACT = "https://esign.example/contract?flowId=f1";

    public static class AuthEvents {
        public final List<AuthEvent> events = new ArrayList<>();

        @Subscribe
        public void on(AuthEvent event) {
            events.add(event);
        }
    }

    /** The page as OrderActivity opens it, through EsignSdk. */
    private static H5Activity openContract(String url) {
        Activity order = Robolectric.buildActivity(Activity.class).setup().get();
        EsignSdk.getInstance().startH5Activity(order, url);
        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(EsignSdk.REQUEST_CODE_H5, started.requestCode);
        return Robolectric.buildActivity(H5Activity.class, started.intent).setup().get();
    }

    private static X5WebView web(Activity h5) {
        return h5.findViewById(R.id.webview);
    }

    private static WebViewClient client(Activity h5) {
        return shadowOf(web(h5)).getWebViewClient();
    }

    /** The page calls a registered bridge handler. */
    private static void page(Activity h5, String handler, String data) {
        web(h5).send(handler, data, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signTheContract() throws Exception {
        H5Activity h5 = openContract(CONTRACT);
        assertEquals(View.VISIBLE, web(h5).getVisibility());
        assertEquals(CONTRACT, shadowOf(web(h5)).getLastLoadedUrl());

        AuthEvents received = new AuthEvents();
        EventBus.getDefault().register(received);
        try {
            page(h5, "notification", "{\"type\":\"businessResult\",\"data\":{\"key\":\"sign\",\"res\":\"success\"}}");
        } finally {
            EventBus.getDefault().unregister(received);
        }
        JSONObject result = new JSONObject(received.events.get(0).result);
        assertEquals("sign", result.getString("key"));
        assertEquals("success", result.getString("res"));

        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "js://signCallback?tsignCode=0"));
        assertEquals("签署结果： 签署成功", ShadowToast.getTextOfLatestToast());
        assertFalse(h5.isFinishing());
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "esign://demo/signBack?tsignCode=1"));
        assertEquals("签署结果： 签署失败", ShadowToast.getTextOfLatestToast());
        assertTrue(h5.isFinishing());
    }

    @Test
    public void withoutNetworkInitFailsAndShowsTheExceptionPanel() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        H5Activity h5 = openContract(CONTRACT);
        assertEquals(View.VISIBLE, h5.findViewById(R.id.ll_exception).getVisibility());
        assertEquals(View.GONE, web(h5).getVisibility());
        assertNull(shadowOf(web(h5)).getLastLoadedUrl());
    }

    @Test
    public void realNamePageByLink() throws Exception {
        String page = "https://esign.example/realname?flowId=f2&name=张三";
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("esign://facesdk?realnameUrl=" + URLEncoder.encode(page, "utf-8")));
        assertEquals(H5Activity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        ActivityController<H5Activity> controller = Robolectric.buildActivity(H5Activity.class, link).setup();
        assertEquals(page, shadowOf(web(controller.get())).getLastLoadedUrl());

        String next = "https://esign.example/realname?flowId=f3";
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("esign://facesdk?realnameUrl=" + URLEncoder.encode(next, "utf-8"))));
        assertEquals(next, shadowOf(web(controller.get())).getLastLoadedUrl());
        // both pages are in the history: back returns to the first
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(controller.get().isFinishing());
        assertEquals(page, web(controller.get()).getUrl());
    }

    @Test
    public void recordingComesBackToThePageAsBase64() throws Exception {
        H5Activity h5 = openContract(CONTRACT);
        page(h5, "notification", "{\"type\":\"record\",\"data\":\"眨眼,张嘴\"}");
        ShadowActivity.IntentForResult toPreview = shadowOf(h5).getNextStartedActivityForResult();
        assertEquals(18, toPreview.requestCode);
        assertEquals(PreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        assertEquals("眨眼,张嘴", toPreview.intent.getStringExtra("actionList"));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        byte[] video = "recorded video bytes".getBytes(StandardCharsets.UTF_8);
        File recorded = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VID_1.mp4");
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write(video);
        }
        shadowOf(preview).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        shadowOf(h5).receiveResult(toPreview.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        String js = shadowOf(web(h5)).getLastEvaluatedJavascript();
        String prefix = "WebViewJavascriptBridge._handle(\"getRecordFile\",";
        assertTrue(js, js.startsWith(prefix));
        String data = (String) new JSONTokener(js.substring(prefix.length(), js.length() - 1)).nextValue();
        String file = new JSONObject(data).getString("file");
        assertTrue(file.startsWith("data:video/mp4;base64,"));
        assertArrayEquals(video, Base64.decode(file.substring("data:video/mp4;base64,".length()), Base64.DEFAULT));
    }

    @Test
    public void backGoesBackInThePageElseCloses() {
        H5Activity h5 = openContract(CONTRACT);
        web(h5).loadUrl("https://esign.example/contract/sign");
        h5.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web(h5)).getGoBackInvocations());
        assertFalse(h5.isFinishing());
        h5.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(h5.isFinishing());
    }

    /** A page opened over the first and closed again leaves the first its own web view and context. */
    @Test
    public void aSecondPageLeavesTheFirstItsOwn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", CONTRACT);
        ActivityController<H5Activity> first = Robolectric.buildActivity(H5Activity.class, intent).setup();
        web(first.get()).loadUrl("https://esign.example/contract/sign");
        first.pause().stop();
        Robolectric.buildActivity(H5Activity.class, intent).setup().pause().stop().destroy();
        first.restart().resume();

        first.get().findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web(first.get())).getGoBackInvocations());
        assertFalse(first.get().isFinishing());
        assertTrue(client(first.get()).shouldOverrideUrlLoading(web(first.get()), "js://signCallback?tsignCode=0"));
        assertEquals("签署结果： 签署成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeCloses() {
        H5Activity h5 = openContract(CONTRACT);
        h5.findViewById(R.id.close).performClick();
        assertTrue(h5.isFinishing());

        H5Activity byPage = openContract(CONTRACT);
        page(byPage, "close", "{}");
        assertTrue(byPage.isFinishing());
    }

    @Test
    public void pagesGetTheBridgeAndItsAnswers() {
        H5Activity h5 = openContract(CONTRACT);
        assertEquals(web(h5), shadowOf(web(h5)).getJavascriptInterface(BridgeWebView.JS_INTERFACE));
        shadowOf(web(h5)).performSuccessfulPageLoadClientCallbacks();
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "https://esign.example/contract/sign"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BridgeWebView.BRIDGE_JS, shadowOf(web(h5)).getLastEvaluatedJavascript());
        assertEquals("https://esign.example/contract/sign", // Robolectric's page title is its URL
                ((TextView) h5.findViewById(R.id.tv_title)).getText().toString());

        web(h5).send("router", "{\"url\":\"https://esign.example/help\"}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://esign.example/help", shadowOf(h5).getNextStartedActivity().getDataString());
        assertEquals("WebViewJavascriptBridge._response(\"cb_1\",\"true\")", shadowOf(web(h5)).getLastEvaluatedJavascript());
    }

    @Test
    public void urlSchemes() {
        H5Activity h5 = openContract(CONTRACT);
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "http://esign.example/next"));
        assertEquals("http://esign.example/next", shadowOf(web(h5)).getLastLoadedUrl());
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "alipays://platformapi/startapp?appId=1"));
        assertEquals("alipays", shadowOf(h5).getNextStartedActivity().getData().getScheme());
        assertFalse(client(h5).shouldOverrideUrlLoading(web(h5), "tel:10086"));

        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "jsbridge://tsignRealBack?status=false"));
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "esign://demo/realBack?status=false"));
        assertFalse(h5.isFinishing());
        assertTrue(client(h5).shouldOverrideUrlLoading(web(h5), "jsbridge://tsignRealBack?status=true"));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
        assertTrue(h5.isFinishing());

        H5Activity real = openContract(CONTRACT);
        assertTrue(client(real).shouldOverrideUrlLoading(web(real), "esign://demo/realBack?status=true"));
        assertTrue(real.isFinishing());
    }

    @Test
    public void anAlipayContractLinkOpensAlipayInstead() {
        H5Activity h5 = openContract("alipays://platformapi/startapp?appId=2");
        assertEquals("alipays", shadowOf(h5).getNextStartedActivity().getData().getScheme());
        assertNull(shadowOf(web(h5)).getLastLoadedUrl());
    }
}
