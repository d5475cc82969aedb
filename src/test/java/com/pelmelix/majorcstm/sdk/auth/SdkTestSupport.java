package com.pelmelix.majorcstm.sdk.auth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.meldarix.wlhy.server.PelmelixApi;
import com.meldarix.wlhy.server.StubServer;
import com.meldarix.wlhy.vhc.constant.ProductConfig;
import com.meldarix.wlhy.vhc.testing.PhoneUser;
import com.pelmelix.majorcstm.sdk.auth.apis.UserCenterAuthApi;
import com.pelmelix.majorcstm.sdk.auth.bean.CertificateReq;
import com.pelmelix.majorcstm.sdk.auth.bean.IdentifyReq;
import com.pelmelix.majorcstm.sdk.auth.bean.NameAuthOcrIdCardRsp;
import com.pelmelix.majorcstm.sdk.auth.bean.SmsCheckCodeReq;
import com.pelmelix.majorcstm.sdk.auth.constant.UCenterConstant;
import com.pelmelix.majorcstm.sdk.auth.listener.UserMajorCallbackListener;
import com.pelmelix.majorcstm.sdk.auth.retorfit.ResponseErrorBean;
import com.pelmelix.majorcstm.sdk.auth.utils.UCenterUtils;
import com.pelmelix.majorcstm.sdk.auth.utils.UserCenterConfig;
import com.pelmelix.majorcstm.sdk.auth.utils.UserMajorSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * The SDK against the stand-in server (StubServerRule), initialised as the app's start does, and a
 * listener that keeps what the SDK hands back.
 */
public class SdkTestSupport {

    /** The printed text of an ID card's portrait side, carried as its picture's JPEG comment. */
    public static final String PORTRAIT = "姓名 张伟\n性别 男 民族 汉\n出生 1990年3月7日\n住址 河南省郑州市金水区花园路1号\n公民身份号码 410105199003071234";

    public final List<String> ticket = new ArrayList<>();
    public final List<String> realName = new ArrayList<>();
    public final List<String> vehicle = new ArrayList<>();
    public final List<String> share = new ArrayList<>();
    public final List<String> vehicleInfo = new ArrayList<>();
    public final UserMajorCallbackListener listener = new UserMajorCallbackListener() {
        public void onGetTicket(String t, String merchantCode, String appId) { ticket.add(t); }
        public void onVehicleAuthResult(String json) { vehicle.add(json); }
        public void onRealNameAuthResult(String json) { realName.add(json); }
        public void onShareToMiniProgramResult(String json) { share.add(json); }
        public void onCheckVehicleAuthInfoResult(String json) { vehicleInfo.add(json); }
    };
    public StubServer server;
    public PelmelixApi api;
    public Application app;

    /**
     * Takes the started server and, when init is set, initialises the SDK as the app's start does
     * and waits for the ticket.
     */
    public SdkTestSupport start(StubServer started, boolean init) throws Exception {
        server = started;
        api = server.module(PelmelixApi.class);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps its roots across Robolectric's per-test data dirs
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // let the app start's own init settle before the SDK's state is set for the test
        Thread.sleep(200);
        idle();
        UserCenterConfig.ticket = null;
        UserCenterConfig.appUserId = null;
        UserMajorSDK.getInstance().addCallbackListener(listener);
        if (init) {
            UserMajorSDK.getInstance().init(app, ProductConfig.SERVER_ROOT());
            waitFor("ticket", () -> !ticket.isEmpty());
        }
        return this;
    }

    public void stop() {
        UserMajorSDK.getInstance().removeCallbackListener(listener);
    }

    /** Waits for the SDK call's answer: its data, or an AssertionError with the error message. */
    @SuppressWarnings("unchecked")
    public static <T> T ok(Consumer<UserCenterAuthApi.ResponseListener<T>> call) {
        Object[] box = new Object[1];
        call.accept(new UserCenterAuthApi.ResponseListener<T>() {
            public void onSuccessRsp(T rsp) { box[0] = rsp == null ? "" : rsp; }
            public void onError(ResponseErrorBean error) { box[0] = new AssertionError(error.getErrorMsg()); }
        });
        waitFor("reply", () -> box[0] != null);
        if (box[0] instanceof AssertionError) {
            throw (AssertionError) box[0];
        }
        return (T) box[0];
    }

    /** A real-name user made through the SDK's calls; its appUserId. */
    public String certify(String phone) throws IOException {
        UserCenterAuthApi auth = new UserCenterAuthApi();
        SmsCheckCodeReq sms = new SmsCheckCodeReq();
        sms.setPhone(phone);
        ok(l -> auth.getSmsCode(sms, l));
        CertificateReq request = new CertificateReq();
        request.setPhone(phone);
        request.setVerifyCode(api.smsCode(phone));
        for (String side : new String[]{"1", "2"}) {
            IdentifyReq picture = new IdentifyReq();
            picture.setSide(side);
            File file = side.equals("1") ? PhoneUser.jpeg(app.getCacheDir(), phone + ".jpg", PORTRAIT) : jpeg(phone + ".jpg", 0x224466);
            picture.setImageBase64(UCenterUtils.getImageStr(file.getPath(), "1"));
            NameAuthOcrIdCardRsp rsp = ok(l -> auth.uploadOcrImg(l, picture, UCenterConstant.VEHICLE_AUTH_OCR_ID_AUTH));
            if (side.equals("1")) {
                request.setIdentifyFace(rsp.getIdentify());
                request.setName(rsp.getName());
                request.setIdCard(rsp.getIdCard());
            } else {
                request.setIdentifyNation(rsp.getIdentify());
            }
        }
        String data = ok(l -> auth.certificate(request, l));
        return JSON.parseObject(data).getString("appUserId");
    }

    public static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity the caller started last, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the caller's last startActivityForResult as the other app would. */
    public static void answer(Activity from, ShadowActivity.IntentForResult pending, int code, Intent data) {
        shadowOf(from).receiveResult(pending.intent, code, data);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A small real JPEG picture. */
    public static File jpeg(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, rgb + x * y);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(image, "jpg", file);
        return file;
    }
}
