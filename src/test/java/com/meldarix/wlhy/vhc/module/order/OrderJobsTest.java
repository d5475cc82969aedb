package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.HomeActivity;
import com.meldarix.wlhy.vhc.common.widget.pulltorefresh.PullToRefreshListView;
import com.meldarix.wlhy.vhc.entity.LateOrder;
import com.meldarix.wlhy.vhc.entity.RunOrderDetail;
import com.meldarix.wlhy.vhc.module.goodowner.GoodOwnerActivity;
import com.meldarix.wlhy.vhc.module.setting.PdfViewActivity;
import com.meldarix.wlhy.vhc.module.setting.ProtocolActivity;
import com.meldarix.wlhy.vhc.module.suggest.FeedBackActivity;
import com.meldarix.wlhy.vhc.testing.OrderPhone;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The order jobs, from the home tabs through the order screens, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private OrderPhone phone;

    @Before
    public void logIn() {
        phone = OrderPhone.loggedIn();
    }

    private Map<String, Object> order(String id) {
        return server.server().module(StartApi.class).order(id);
    }

    private int status(String id) {
        return ((Number) order(id).get("status")).intValue();
    }

    /** Confirms the accept dialog, signs the transport contract on the e-sign page and confirms again. */
    private void signAndConfirm() {
        phone.run("tap btn_dialog_right", "tap btn_dialog_right",
                "js EsignBridge.send [\"notification\", \"{\\\"type\\\":\\\"businessResult\\\",\\\"data\\\":{\\\"key\\\":\\\"sign\\\",\\\"res\\\":\\\"success\\\"}}\", null]",
                "back", "tap btn_ok", "wait 1", "tap btn_dialog_right");
    }

    private Bundle extras() {
        return phone.top().getIntent().getExtras();
    }

    /** The goods tab lists 1007 (quoted), 1002 (one price) and 1001 (bid), newest first. */
    @Test
    public void grabAndQuote() {
        phone.run("item lv_list 2", "tap btn_ok", "tap agreementchx", "tap btn_ok");
        phone.sees("→ toast 请输入报价金额");
        phone.run("type edt_price 1234567", "tap btn_ok");
        phone.sees("→ toast 报价金额输入有误");
        phone.run("type edt_price 7500", "tap btn_ok", "wait 1");
        assertEquals("运费：7500.00元", phone.text("tv_dialog_msg"));
        assertTrue(phone.text("tv_car_info").startsWith("中石化加油卡 尾号0001\n豫A12345"));
        signAndConfirm();
        phone.sees("→ toast 报价成功，请等待货主确认");
        List<?> quotes = (List<?>) order("1001").get("quotes");
        assertEquals(7500.0, ((Map<?, ?>) quotes.get(1)).get("amount"));

        phone.run("tap btn_title_bar_cancel", "item lv_list 1", "tap btn_ok", "wait 1");
        assertEquals("运费：6800.00元", phone.text("tv_dialog_msg"));
        signAndConfirm();
        phone.sees("→ toast 抢单成功");
        assertEquals(OrderTranActivity.class, phone.top().getClass());
        assertEquals(101.0, order("1002").get("vhcId"));
        assertEquals(5, status("1002"));
    }

    @Test
    public void refuseAndCancelQuote() {
        phone.run("item lv_list 1", "tap btn_refuse", "tap btn_dialog_right", "wait 1");
        assertEquals("HomeActivity", phone.top().getClass().getSimpleName());
        assertEquals(List.of(101), order("1002").get("deniedBy"));

        phone.run("item lv_list 0", "wait 1");
        assertEquals("我的报价：8200.00元", phone.text("tv_price"));
        phone.run("tap btn_cancel", "wait 1");
        assertEquals("您的报价当前排名第2，确定撤消报价吗？", phone.text("tv_dialog_msg"));
        phone.run("tap btn_dialog_right");
        phone.sees("→ toast 撤消报价成功");
        assertEquals("已撤消报价", phone.text("tv_order_state"));
        assertFalse(phone.shows("btn_cancel"));
        assertEquals(1, ((List<?>) order("1007").get("quotes")).size());
        assertEquals(List.of(101), order("1007").get("cancelledBy"));
    }

    @Test
    public void viewAnOrder() throws Exception {
        phone.run("item lv_list 1", "wait 2");
        double km = new BigDecimal(DistanceUtil.getDistance(new LatLng(34.7466, 113.6253), new LatLng(34.6197, 112.454)) / 1000)
                .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        assertEquals("距您" + km + "公里", phone.text("tv_order_bar_title"));
        phone.run("tap ll_arrow");
        assertEquals("装货付：2000.00元", phone.text("tv_charge"));
        phone.run("tap view_goodowner", "wait 1");
        assertEquals(GoodOwnerActivity.class, phone.top().getClass());
        assertEquals("洛阳宏达化肥有限公司", phone.text("tv_shipper_name"));
        assertEquals(4.0f, ((RatingBar) phone.find("rtb_shipper_rate")).getRating(), 0.01);
        phone.run("back", "tap agreementtxt", "wait 1");
        assertEquals(ProtocolActivity.class, phone.top().getClass());
        String page = shadowOf((WebView) phone.find("wv_protocol")).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("诚信协议") && page.contains("YD202612180002"));

        // a shared order: its code in the clipboard brings up the share dialog on the home screen
        String code = Base64.encodeToString("1005,1".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        phone.run("back", "clip 好货分享$" + code + "$", "back", "wait 1", "tap btn_share_detail", "wait 1");
        assertEquals(OrderActivity.class, phone.top().getClass());
        assertEquals("YD202612170005", phone.text("tv_runorder_no"));
        assertEquals("当前运单需要押金：500.0元（待支付）", phone.text("tv_pay"));
        assertFalse(phone.shows("fl_order_operate"));

        // a running order the shipper gave to another vehicle opens as a failed order
        phone.run("back", "tap 运单");
        order("1003").put("vhcId", 102);
        phone.run("item lv_list 0", "wait 1");
        assertEquals(OrderActivity.class, phone.top().getClass());
        assertEquals(3, extras().getInt("orderfrom"));
        assertEquals("YD202612150003", phone.text("tv_runorder_no"));
        assertTrue(phone.shows("tv_miss_cancel"));
    }

    /** The transport screen's dialog keeps the touches; its location tip takes no focus, so one back leaves the screen. */
    @Test
    public void aDialogKeepsTheTouchesAndTheLocationTipLetsBackLeave() {
        phone.run("start OrderTranActivity orderid:s=1003", "wait 2", "tap btn_load");
        assertThrows(AssertionError.class, () -> phone.run("tap receiptupload"));
        phone.run("back");
        assertTrue(phone.shows("tv_tip"));
        phone.run("back");
        assertEquals(HomeActivity.class, phone.top().getClass());
    }

    @Test
    public void transportDetail() throws Exception {
        phone.run("tap 运单", "item lv_list 0", "wait 2");
        assertEquals(OrderTranActivity.class, phone.top().getClass());
        assertTrue(phone.shows("steps_deli"));
        assertEquals("郑州中原物流有限公司", phone.text("tv_goodowner_name"));

        phone.run("tap goodsowner", "item select_dialog_listview 0", "tap 好");
        phone.sees("→ other app: android.intent.action.DIAL tel:13903710001");

        phone.run("tap btn_load", "item select_dialog_listview 0", "tap btn_dialog_right");
        phone.sees("→ toast 提交成功");
        assertEquals(15, status("1003"));

        phone.run("tap three_protocol", "wait 1");
        assertEquals(PdfViewActivity.class, phone.top().getClass());
        byte[] pdf = Files.readAllBytes(new File(extras().getString("protocol_file")).toPath());
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF") && new String(pdf, StandardCharsets.ISO_8859_1).contains("YD202612150003"));
        assertEquals("protocol.pdf（1页）", phone.text("tv_pdf_file"));
        Bitmap page = ((BitmapDrawable) ((ImageView) ((ViewGroup) phone.find("ll_pdf_pages")).getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(595 * 2, page.getWidth());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != Color.WHITE));
        assertEquals(Color.WHITE, page.getPixel(0, 0));

        phone.run("back", "tap btn_load", "item select_dialog_listview 0", "tap btn_dialog_right");
        phone.sees("→ toast 提交成功");
        assertEquals(20, status("1003"));

        phone.run("tap usercamera");
        assertEquals("OrderTranPhotoActivity2", phone.top().getClass().getSimpleName());
        assertEquals("1003", extras().getString("orderid"));
        assertEquals(1, ((List<?>) extras().getSerializable("tihuoLatLngs")).size());
        assertEquals(1, ((List<?>) extras().getSerializable("shouHuoLatLngs")).size());
        assertEquals(610.0, extras().getDouble("Loc_mileage"), 0);
        phone.run("back", "tap receiptupload");
        assertEquals("OrderTranElectronBackAct", phone.top().getClass().getSimpleName());
        assertEquals("1003", ((RunOrderDetail) extras().getSerializable("order")).getId());
        phone.run("back", "tap clockIn_bt");
        assertEquals(OrderTraceActivity.class, phone.top().getClass());
        assertEquals("YD202612150003", extras().getString("order_no"));
        phone.run("back", "tap btn_report", "item select_dialog_listview 1");
        assertEquals(FeedBackActivity.class, phone.top().getClass());
        assertEquals(1, extras().getInt("report_type"));
        assertEquals("1003", extras().getString("orderid"));

        // a finished order (from outside the lists, as a notification would open it) is rated
        phone.run("back", "back", "start OrderTranActivity orderid:s=1004", "tap btn_comment");
        assertEquals(OrderTranCommentActivity.class, phone.top().getClass());
        assertEquals("1004", ((LateOrder) extras().getSerializable("LateOrder")).getId());
        assertEquals(13, extras().getInt("shipper_id"));
        phone.run("tap btn_submit");
        phone.sees("→ toast 评价成功");
    }

    /** The shipper drops a running order's deposit: the transport screen loads it again without one. */
    @Test
    public void aDroppedDepositIsLoadedAgain() {
        order("1003").put("depositOrd", Map.of("depositTag", true, "amt", 300));
        phone.run("start OrderTranActivity orderid:s=1003", "wait 2");
        assertTrue(phone.text("tv_pay").startsWith("当前运单需要押金：300.0元"));
        order("1003").remove("depositOrd");
        phone.run("tap clockIn_bt", "wait 1", "back", "wait 2");
        assertEquals(OrderTranActivity.class, phone.top().getClass());
    }

    @Test
    public void changeAddressAndPrice() {
        phone.run("tap 运单", "item lv_list 0", "wait 2", "tap change_confirm", "tap btn_mod_addr");
        assertEquals("新卸货地址：湖北省宜昌市伍家岗区夷陵大道58号", phone.text("tv_new_arri"));
        phone.run("tap btn_dialog_right", "wait 1");
        phone.sees("→ toast 已同意地址调整");
        assertEquals("湖北省宜昌市伍家岗区夷陵大道58号", phone.text("tv_end_address"));

        phone.run("tap change_confirm", "tap btn_mod_price", "wait 1");
        assertEquals(OrderTranModActivity.class, phone.top().getClass());
        assertEquals("发货人已申请改价，请确认", phone.text("tv_beizhu"));
        phone.run("tap btn_confirm", "wait 1");
        assertEquals(OrderTranActivity.class, phone.top().getClass());
        assertEquals(4500.0, order("1003").get("action_Amount"));
        assertEquals("4300.00元", phone.text("tv_runorder_daoshou"));

        phone.run("tap ordermodify", "tap btn_mod_price", "type 4500.00 4800", "tap btn_mod");
        phone.sees("→ toast 改价申请已提交");
        List<?> changes = (List<?>) order("1003").get("changes");
        Map<?, ?> mine = (Map<?, ?>) changes.get(changes.size() - 1);
        assertEquals("4800", mine.get("newMainCharge"));
        assertEquals("0", mine.get("chg_status"));
        // his own request waits for the shipper: nothing for him to confirm
        phone.run("wait 1");
        assertFalse(phone.shows("change_confirm"));
        phone.run("tap ordermodify", "tap btn_mod_price", "wait 1");
        assertEquals("改价申请已提交，等待托运人确认", phone.text("tv_beizhu"));
    }

    @Test
    public void routeTrace() {
        phone.run("tap 运单", "item lv_list 0", "wait 2", "tap clockIn_bt", "wait 2");
        assertEquals("YD202612150003", phone.text("tv_no"));
        assertEquals("待装货", phone.text("tv_status"));
        assertEquals("豫A12345", phone.text("tv_plate"));
        assertEquals("2026-12-15 10:00", phone.text("tv_start_time"));
        MapView map = (MapView) phone.find("bmapView");
        phone.run("tap 轨迹列表");
        assertTrue(phone.shows("contain_routelist"));
        int points = ((PullToRefreshListView) phone.find("lv_list")).getRefreshableView().getAdapter().getCount();
        assertTrue(points > 0);
        // load and unload markers and their line, then a marker per point and the route line
        assertEquals(2 + 1 + points + 1, map.getMap().getOverlays().size());
        assertEquals(9f, map.getMap().getMapStatus().zoom, 0);
        assertFalse(phone.shows("fl_empty"));
        phone.run("tap cb_l", "tap bt_search", "wait 1");
        assertTrue(phone.shows("fl_empty"));
    }

    /** A trace whose summary did not come: both times are picked from now and the search runs. */
    @Test
    public void aTraceWithoutItsSummaryTakesTimesAndSearches() {
        phone.run("start OrderTraceActivity orderid:s=1003 order_no:s=YD000", "wait 1", "tap tv_start_time", "tap OK",
                "tap tv_end_time", "tap OK", "tap bt_search", "wait 1");
        assertEquals(OrderTraceActivity.class, phone.top().getClass());
    }
}
