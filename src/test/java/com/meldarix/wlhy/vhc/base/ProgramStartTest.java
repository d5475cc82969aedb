package com.meldarix.wlhy.vhc.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.meldarix.wlhy.device.Phone;
import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.HomeActivity;
import com.meldarix.wlhy.vhc.Wl01AppContext;
import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.db.sharedpreferences.KVUsers;
import com.meldarix.wlhy.vhc.engine.BaseInfoManager;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.engine.VhcStatusManager;
import com.meldarix.wlhy.vhc.module.person.LoginActivity;
import com.meldarix.wlhy.vhc.resident.HideActivity;
import com.meldarix.wlhy.vhc.resident.ResidentService;
import com.meldarix.wlhy.vhc.services.LocationOpenApiSendService;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** The jobs of the program's start, run on the phone stand-in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProgramStartTest {
    private static final String ZHENGZHOU = "34.7466,113.6253,河南省,郑州市,金水区,中国河南省郑州市金水区花园路,在国贸360附近,268";

    @Rule
    public StubServerRule server = new StubServerRule();

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Phone phone;

    @Before
    public void setUp() {
        System.setProperty("device.location", ZHENGZHOU);
        phone = new Phone(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        phone.run("quit");
        System.clearProperty("login.plainCookie");
    }

    private String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    private void logIn() {
        phone.launch();
        phone.run("tap 确定");
        phone.run("type et_login_name 13800138000");
        phone.run("type et_password 123456");
        phone.run("tap btn_login");
        phone.run("wait");
    }


    @Test
    public void startLoggedOutOffersLogin() {
        phone.launch();
        assertTrue(phone.top() instanceof HomeActivity);
        assertTrue(phone.screen().contains("tv_tab_name AppCompatTextView \"运单\""));
        assertEquals("未登录", phone.text("tv_dialog_title"));
        phone.run("tap 确定");
        assertTrue(phone.top() instanceof LoginActivity);
        assertTrue(phone.find("iv_title_bar_cancel").isShown());
    }

    @Test
    public void logInRefusesEmptyFieldsAndWrongPasswordThenKeepsTheDriver() {
        phone.launch();
        phone.run("tap 确定");
        phone.run("tap btn_login");
        phone.run("type et_login_name 13800138000");
        phone.run("tap btn_login");
        phone.run("type et_password 654321");
        phone.run("tap btn_login");
        assertTrue(printed(), printed().contains("→ toast 请输入手机号\n→ toast 请输入密码\n→ toast 账号或密码错误"));
        assertTrue(phone.top() instanceof LoginActivity);

        phone.run("type et_password 123456");
        phone.run("tap btn_login");
        assertTrue(phone.top() instanceof HomeActivity);
        Context app = phone.app;
        assertEquals(101, MyUserManager.getInstance(app).getUser().getUserInfo().getVhcId());
        assertEquals(1, MyUserManager.getInstance(app).getUser().getUserInfo().getUserId());
        assertEquals(101, new KVUsers(app).getVhcId());
        assertFalse(ClientAPI.getCurrentToken(app).isEmpty());
    }

    @Test
    public void logInKeepsASessionCookieWithoutAttributes() {
        System.setProperty("login.plainCookie", "true");
        logIn();
        assertTrue(phone.top() instanceof HomeActivity);
        assertTrue(ClientAPI.getSessionId(phone.app).matches("JSESSIONID=\\w+"));
    }

    @Test
    public void loggedInStartLoadsConfigAsksNoticeAndVehicleAndOpensSharedOrder() {
        logIn();
        assertEquals("400-800-1234", BaseInfoManager.getSpecialConfig(phone.app).getFunc().getServicePhone());
        assertEquals("3", phone.text("tv_msgnum"));
        assertEquals("温馨提示", phone.text("tv_dialog_title"));
        phone.run("tap 取消");
        assertEquals("平台公告", phone.text("tv_dialog_title"));
        phone.run("tap 确定");
        assertEquals("请确认车辆", phone.text("tv_dialog_title"));
        phone.run("tap 确定");
        phone.run("back");
        phone.run("back");
        assertEquals(0, VhcStatusManager.getVs().getCity_status());
        assertTrue(printed(), printed().contains("→ activity MyCarActivity\n→ activity DriverCityActivity"));

        String code = Base64.getUrlEncoder().encodeToString("1002,1".getBytes(StandardCharsets.UTF_8));
        phone.run("clip 【货源分享】洛阳到上海的化肥，复制打开$" + code + "$");
        phone.run("tap 我的");
        phone.run("start MyCarActivity");
        phone.run("back");
        assertEquals("洛阳 → 上海", phone.text("tv_share_route"));
        phone.run("tap 查看详情");
        assertTrue(printed().contains("→ activity OrderActivity"));

        // a later start: the notice was seen, the vehicle status is still checked
        phone.run("quit");
        VhcStatusManager.setVs(null);
        printed.reset();
        phone = new Phone(new PrintStream(printed, true)).launch();
        assertFalse(phone.screen().contains("平台公告"));
        assertNotNull(VhcStatusManager.getVs());
        assertTrue(printed().contains("→ activity DriverCityActivity"));
    }

    @Test
    public void fixesAreUploadedOnlineAndBatchedWhenOffline() throws Exception {
        logIn();
        phone.run("wait 600"); // the resident service's next fix (every 10 min) is uploaded at once
        List<Map<String, Object>> points = server.server().module(StartApi.class).points(101);
        assertTrue(points.size() >= 1);
        assertEquals(34.7466, (Double) points.get(0).get("latitude"), 1e-9);
        assertEquals("河南省郑州市金水区花园路在国贸360附近", points.get(0).get("addrStr"));
        phone.run("gps 34.7466,113.6253,河南省,郑州市,金水区,,在国贸360附近,268"); // a fix without an address string
        phone.run("wait 600");
        assertEquals("在国贸360附近", points.get(points.size() - 1).get("addrStr"));
        int online = points.size();

        phone.run("home");
        phone.run("net off");
        phone.run("wait 6600");
        List<LocationInfo> kept = ((Wl01AppContext) phone.app).getFinalDb().findAll(LocationInfo.class);
        assertEquals(11, kept.size());
        assertEquals(online, points.size());

        server.server().stop(); // the network is back, the server not yet: the batch fails and is kept
        phone.run("net on");
        phone.run("wait 20");
        assertEquals(11, ((Wl01AppContext) phone.app).getFinalDb().findAll(LocationInfo.class).size());
        server.server().start();
        phone.run("wait 600"); // the next batch, and the fix of these 10 minutes
        assertEquals(online + 11 + 1, points.size());
        assertTrue(((Wl01AppContext) phone.app).getFinalDb().findAll(LocationInfo.class).isEmpty());
    }

    @Test
    public void freightMonitorReportsReachTheSdkAndTheServer() {
        System.setProperty("device.location", "off");
        logIn();
        HomeActivity home = (HomeActivity) phone.top();
        boolean[] done = new boolean[3];
        ShippingNoteInfo note = new ShippingNoteInfo();
        note.setShippingNoteNumber("YD202612150003");
        ShippingNoteInfo[] notes = {note};
        // no fix yet: the start report cannot be sent, the waiting screen still goes on
        home.locationApiAuth("app", "secret", "sender", "release", () -> done[0] = true);
        home.locationApiStart(notes, "1003", () -> done[1] = true);
        phone.run("wait");
        assertTrue(done[0] && done[1]);
        assertNull(server.server().module(StartApi.class).order("1003").get("feedbacks"));

        System.setProperty("device.location", ZHENGZHOU);
        home.startLocation(false);
        phone.run("wait");
        home.locationApiStop(notes, "1003", () -> done[2] = true);
        phone.run("wait");
        assertTrue(done[2]);
        List<?> feedbacks = (List<?>) server.server().module(StartApi.class).order("1003").get("feedbacks");
        assertEquals("1", ((Map<?, ?>) feedbacks.get(0)).get("type"));
        assertEquals("true", ((Map<?, ?>) feedbacks.get(0)).get("success"));
        assertNotNull(phone.service(LocationOpenApiSendService.class));
    }

    @Test
    public void backgroundPartsRun() {
        NotificationManager notifications = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(phone.app, "channelId").build();
        notifications.notify(7, notification);
        phone.app.getSharedPreferences("kv_users", Context.MODE_PRIVATE).edit().putString("noticeS", "7,x").commit();
        logIn();
        assertNull(shadowOf(notifications).getNotification(7));
        assertEquals("", new KVUsers(phone.app).getNoticeS());

        ResidentService resident = (ResidentService) phone.service(ResidentService.class);
        assertNotNull(resident);
        assertNotNull(shadowOf(resident).getLastForegroundNotification());
        AlarmManager alarms = (AlarmManager) phone.app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm ack = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.interval == 60000) {
                ack = alarm;
            }
        }
        assertNotNull(ack);
        resident.stopSelf();
        phone.run("wait 0");
        assertNull(phone.service(ResidentService.class));
        shadowOf(alarms).fireAlarm(ack);
        phone.run("wait 0");
        assertNotNull(phone.service(ResidentService.class));

        phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        phone.run("wait 1");
        assertTrue(phone.top() instanceof HideActivity);
        phone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        phone.run("wait 0");
        assertTrue(phone.top() instanceof HomeActivity);

        phone.app.sendBroadcast(new Intent("com.meldarix.wlhy.vhc.refreshtips"));
        phone.run("wait");
        assertEquals("3", phone.text("tv_msgnum"));
    }
}
