package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.meldarix.wlhy.server.Orders2Api;
import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.db.dao.SavaFillMsgDao;
import com.meldarix.wlhy.vhc.entity.LateOrder;
import com.meldarix.wlhy.vhc.testing.MainLooper;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Map;

/** The order search, the scanned dispatch order and the location-report test screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchScanTestScreenTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private DriverPhone driver;

    @Before
    public void logIn() {
        driver = new DriverPhone();
    }

    @After
    public void quit() {
        driver.quit();
    }

    @Test
    public void searchNeedsACityFindsTheVehiclesOrdersAndKeepsTheConditionsPerUser() {
        driver.run("start ResearchOrderActivity status=1", "tap btn_research");
        assertTrue(driver.printed().contains("→ toast 请选择出发地或目的地"));

        driver.run("tap tv_province", "item gv_city_pop 0", "tap tv_city", "item gv_city_pop 1", "wait 1", "tap btn_research", "wait");
        String screen = driver.phone.screen();
        assertTrue(screen, screen.contains("0: 郑州  →  宜昌 610 建材 25吨 提货时间：2026-12-16 09:00:00 YD202612150003"));
        assertTrue(screen.contains("tv_title AppCompatTextView \"搜索结果\""));
        assertEquals(false, screen.contains("1:"));

        driver.run("item lv_list 0");
        assertTrue(driver.printed(), driver.phone.top() instanceof OrderTranActivity);
        LateOrder opened = (LateOrder) driver.phone.top().getIntent().getSerializableExtra("LateOrder");
        assertEquals("1003", opened.getId());

        // the conditions are the driver's (user 1) and come back on the next search
        SavaFillMsgDao saved = new SavaFillMsgDao(driver.phone.app);
        MainLooper.idleUntil(() -> "410100".equals(saved.getWidgetValue("research_good1").get("scpv_from_city")));
        assertTrue(saved.getWidgetValue("research_good2").isEmpty());
        driver.run("back", "back", "start ResearchOrderActivity status=1");
        assertEquals("郑州", driver.text("tv_city"));
    }

    @Test
    public void aSearchFromAWholeProvinceFindsTheOrdersFromItsCities() {
        // 河南, 全省: the app sends the province's id
        driver.run("start ResearchOrderActivity status=1", "tap tv_province", "item gv_city_pop 0", "tap tv_city", "item gv_city_pop 0",
                "wait 1", "tap btn_research", "wait");
        String screen = driver.phone.screen();
        assertTrue(screen, screen.contains("0: 郑州  →  宜昌 610 建材 25吨 提货时间：2026-12-16 09:00:00 YD202612150003"));
    }

    @Test
    public void restoredConditionsOpenTheMoreFieldsAndAStartAfterTheEndIsRefused() {
        SavaFillMsgDao saved = new SavaFillMsgDao(driver.phone.app);
        saved.save("research_good1", "scpv_from_city", "410100");
        saved.save("research_good1", "lsbtn_date_start", "2026-12-20");
        saved.save("research_good1", "lsbtn_date_end", "2026-12-10");
        saved.save("research_good1", "edt_weight_min", "20");
        driver.run("start ResearchOrderActivity status=1");
        assertEquals("20", driver.text("edt_weight_min"));
        assertEquals("收起更多条件", driver.text("tv_more"));
        driver.run("tap btn_research");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 开始日期不能晚于结束日期"));
        assertEquals("搜索货源", driver.text("tv_title"));
    }

    @Test
    public void aScannedDispatchOrderIsAcceptedAndBecomesTheVehiclesTransportOrder() throws Exception {
        driver.run("start ScanOrderActivity order_no:s=DZ202612180001", "wait");
        assertEquals("郑州中原物流有限公司", driver.text("tv_shipper_name"));
        assertEquals("螺纹钢 总共300吨，剩余300吨", driver.text("tv_goods_detail"));
        assertEquals("该运单由[豫A88888]代为收款", driver.text("agent_name"));
        // the picked minute has begun already: a pickup time the driver chose in the past is refused
        driver.run("tap tv_start_time", "tap OK", "tap btn_ok");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 提货时间不能早于当前时间"));
        // a later pickup time moves the unloading time by the order's one-way time (9.5 h)
        driver.run("tap tv_start_time", "type year 2027", "tap OK");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(570L * 60 * 1000, format.parse(driver.text("tv_end_time")).getTime()
                - format.parse(driver.text("tv_start_time")).getTime());

        driver.run("tap btn_ok", "wait", "tap 确认", "wait");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 接单成功"));
        assertTrue(driver.phone.top() instanceof OrderTranActivity);
        String id = driver.phone.top().getIntent().getStringExtra("orderid");
        Map<String, Object> order = server.server().module(StartApi.class).order(id);
        assertEquals(101, ((Number) order.get("vhcId")).intValue());
        assertEquals(5, ((Number) order.get("status")).intValue());
        assertEquals("30吨", order.get("weightDes"));

        driver.run("start ScanOrderActivity order_no:s=DZ202612180001", "wait");
        assertEquals("螺纹钢 总共300吨，剩余270吨", driver.text("tv_goods_detail"));
    }

    @Test
    public void aDispatchOrderThatDidNotLoadIsNotAccepted() {
        driver.run("start ScanOrderActivity order_no:s=DZ202612189999", "wait", "tap btn_ok");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 提货时间不能早于当前时间"));
    }

    @Test
    public void theDispatchOrderByVolumeIsTakenWithItsTimesOnTheAcceptingVehicle() throws Exception {
        driver.run("start ScanOrderActivity order_no:s=DZ202612180002", "wait");
        assertEquals("尿素 总共80方，剩余30方", driver.text("tv_goods_detail"));
        // a picked unloading time moves the pickup time back by the one-way time (16 h)
        driver.run("tap tv_end_time", "type year 2027", "tap OK");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(16L * 60 * 60 * 1000, format.parse(driver.text("tv_end_time")).getTime()
                - format.parse(driver.text("tv_start_time")).getTime());

        driver.run("tap btn_ok", "wait", "tap 确认", "wait");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 接单成功"));
        // the new transport order has the accepting vehicle's size (9.6 m, 2.3 m: core.json's ids in the dictionaries)
        assertEquals("车型：车长9.6米 车宽2.3米", driver.text("tv_runorder_car"));
        String id = driver.phone.top().getIntent().getStringExtra("orderid");
        assertEquals("10方", server.server().module(StartApi.class).order(id).get("weightDes"));
        driver.run("start ScanOrderActivity order_no:s=DZ202612180002", "wait");
        assertEquals("尿素 总共80方，剩余20方", driver.text("tv_goods_detail"));
    }

    @Test
    public void theTestScreenStartsSendsAndStopsTheFirstWaybill() {
        driver.run("start TestActivity", "wait", "tap btn_deliver", "wait 1", "tap btn_send", "wait 1", "tap btn_arrival",
                "wait 1", "tap btn_pause");
        assertTrue(driver.printed(), driver.printed().contains("→ toast 货物启运上传成功\n→ toast 定位上传成功,间隔300000毫秒,上传点1个\n"
                + "→ toast 货物到达上传成功\n→ toast 当前场景无需暂停"));
    }
}
