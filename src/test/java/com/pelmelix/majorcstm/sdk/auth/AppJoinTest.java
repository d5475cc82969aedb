package com.pelmelix.majorcstm.sdk.auth;

import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.PORTRAIT;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.jpeg;
import static com.pelmelix.majorcstm.sdk.auth.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.meldarix.wlhy.device.Phone;
import com.meldarix.wlhy.server.PelmelixApi;
import com.meldarix.wlhy.server.StubServer;
import com.meldarix.wlhy.vhc.testing.PhoneUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app's side: its start initialises the SDK, Home's prompt opens it, and Home's listener
 * saves what comes back, all on the phone stand-in against a server whose company config turns
 * the real-name tag on. The server is up before the app starts, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJoinTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = Files.createTempDirectory("pelmelix-data");
        for (File file : new File("stubs/server/data").listFiles()) {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(data.resolve(file.getName()), json.replace("\"zjRealNameTag\": false", "\"zjRealNameTag\": true")
                    .getBytes(StandardCharsets.UTF_8));
        }
        server = new StubServer(Integer.parseInt(System.getProperty("server.port")), data.toFile()).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void homesPromptRunsTheSdkAndSavesItsResults() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream screen = new ByteArrayOutputStream();
        Phone phone = new Phone(new PrintStream(screen, true, "UTF-8")).launch();
        for (String line : new String[]{"tap 确定", "type et_login_name 13800138000", "type et_password 123456", "tap btn_login"}) {
            phone.run(line);
        }
        realNamePrompt(phone);
        for (String line : new String[]{"wait 1", "tap 同意", "back"}) {
            phone.run(line);
        }
        assertTrue(screen.toString("UTF-8"), screen.toString("UTF-8").contains("→ toast 取消操作"));

        File front = PhoneUser.jpeg(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg", PORTRAIT);
        File back = jpeg("back.jpg", 0x775533);
        phone.run("start com.meldarix.wlhy.vhc.HomeActivity");
        realNamePrompt(phone);
        for (String line : new String[]{"tap usercenter_name_auth_front_rl", "tap 从相册选择", "answer " + front}) {
            phone.run(line);
        }
        // the album's picture is prepared on a thread of its own before it uploads: the answer waits for both
        assertEquals("上传成功", text(phone, R.id.usercenter_name_auth_front_tips_tv));
        for (String line : new String[]{"tap usercenter_name_auth_back_rl", "tap 从相册选择", "answer " + back}) {
            phone.run(line);
        }
        waitFor("back", () -> "上传成功".equals(text(phone, R.id.usercenter_name_auth_back_tips_tv)));
        phone.run("type usercenter_base_info_phone_et 13800138000");
        phone.run("tap 获取验证码");
        screen.reset();
        for (String line : new String[]{"type usercenter_base_info_code_et " + server.module(PelmelixApi.class).smsCode("13800138000"),
                "tap 提交认证", "tap 去授权", "type usercenter_vehicle_auth_vno_et 豫A12345", "tap 申请授权"}) {
            phone.run(line);
        }
        String shown = screen.toString("UTF-8");
        // Home saved the real-name result, then the vehicle authorisation
        assertTrue(shown, shown.matches("(?s).*→ toast 操作成功.*→ activity VehicleAuthActivity.*→ toast 操作成功.*"));

        ShadowLog.clear();
        phone.run("tap 分享到小程序");
        boolean wechatAsked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            wechatAsked |= item.tag.contains("MicroMsg") && item.msg.contains("sendReq");
        }
        assertTrue(String.valueOf(ShadowLog.getLogs()), wechatAsked);
        phone.run("quit");
    }

    /** Taps Home's real-name prompt; the payout-card prompt, whose reply may come after it and lie over it, is put away first. */
    private static void realNamePrompt(Phone phone) {
        if ("立即前往".equals(phone.text("btn_dialog_right"))) {
            phone.run("tap 取消");
        }
        phone.run("tap 前往认证");
    }

    private static String text(Phone phone, int id) {
        return ((TextView) phone.top().findViewById(id)).getText().toString();
    }
}
