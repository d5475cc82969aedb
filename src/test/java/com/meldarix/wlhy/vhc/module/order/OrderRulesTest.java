package com.meldarix.wlhy.vhc.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meldarix.wlhy.server.StartApi;
import com.meldarix.wlhy.vhc.common.http.ClientAPI;
import com.meldarix.wlhy.vhc.common.http.ClientAPIAbstract;
import com.meldarix.wlhy.vhc.common.http.request.ModifyAddrRequest;
import com.meldarix.wlhy.vhc.common.util.StringUtils;
import com.meldarix.wlhy.vhc.engine.MyUserManager;
import com.meldarix.wlhy.vhc.entity.BaseResponse;
import com.meldarix.wlhy.vhc.entity.UserInfo;
import com.meldarix.wlhy.vhc.testing.MainLooper;
import com.meldarix.wlhy.vhc.testing.OrderPhone;
import com.meldarix.wlhy.vhc.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the order jobs rest on: price ranges, the order page's state branches, the encrypted address call. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void quotePricesAndChangedValuesAreChecked() {
        for (String ok : new String[]{"7500", "0.01", "999999.99", "12."}) {
            assertTrue(ok, StringUtils.checkRange2(ok));
        }
        for (String wrong : new String[]{"", "0", "0.00", "1234567", "12.345", "1,000", "-5"}) {
            assertFalse(wrong, StringUtils.checkRange2(wrong));
        }
        for (String ok : new String[]{"", "0", "4800.5", "999999"}) {
            assertTrue(ok, StringUtils.checkRange(ok));
        }
        for (String wrong : new String[]{"1234567", "1.234", "-1", "a"}) {
            assertFalse(wrong, StringUtils.checkRange(wrong));
        }
    }

    /** The order page's panel follows the vehicle's state on the order and where it was opened from. */
    @Test
    public void orderPageStates() {
        OrderPhone phone = OrderPhone.loggedIn();
        phone.run("start OrderActivity orderid:s=1007", "wait 1");
        assertEquals("已报价，等待货主确认", phone.text("tv_order_state"));
        assertEquals("我的报价：8200.00元", phone.text("tv_price"));
        assertTrue(phone.shows("btn_cancel"));

        phone.run("back", "start OrderActivity orderid:s=1006 orderfrom=1", "wait 1");
        assertEquals("已被其他车辆成交", phone.text("tv_order_state"));
        assertFalse(phone.shows("btn_cancel"));

        phone.run("back", "start OrderActivity orderid:s=1006 orderfrom=3 status=15", "wait 1");
        assertEquals("豫B54321", phone.text("tv_miss_car"));
        assertEquals("7600.00元", phone.text("tv_miss_price"));
        assertEquals("7900.00元", phone.text("tv_miss_my_price"));
        assertFalse(phone.shows("tv_miss_cancel"));

        phone.run("back", "start OrderActivity orderid:s=1002", "wait 1");
        assertEquals("抢单", phone.text("btn_ok"));
        assertFalse(phone.shows("edt_price"));
        assertTrue(phone.shows("tv_once_price_beizhu"));
    }

    /** An order sent without its address list still opens. */
    @Test
    public void anOrderWithoutAddressesOpens() {
        OrderPhone phone = OrderPhone.loggedIn();
        server.server().module(StartApi.class).order("1002").remove("orderAddress");
        phone.run("start OrderActivity orderid:s=1002", "wait 1");
        assertEquals("抢单", phone.text("btn_ok"));
    }

    /** A quote is locked for the order's lock time (1001: 30 minutes): reopened, cancelling waits until then. */
    @Test
    @SuppressWarnings("unchecked")
    public void aQuoteCanBeCancelledOnlyAfterItsLock() throws Exception {
        OrderPhone phone = OrderPhone.loggedIn();
        // the server's clock is the wall clock (java.time), this class sees the phone's
        long now = Instant.now().toEpochMilli();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> quote = new LinkedHashMap<>(Map.of("vhcId", 101, "userId", 1, "amount", 7500, "time", format.format(new Date(now))));
        ((List<Object>) server.server().module(StartApi.class).order("1001").get("quotes")).add(quote);
        phone.run("start OrderActivity orderid:s=1001", "wait 1");
        String unlock = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(format.parse((String) quote.get("time")).getTime() + 30 * 60000L));
        assertEquals("已报价，等待货主确认（" + unlock + "后可撤消报价）", phone.text("tv_order_state"));
        assertFalse(phone.shows("btn_cancel"));

        // half an hour later
        quote.put("time", format.format(new Date(now - 30 * 60000L)));
        phone.run("back", "start OrderActivity orderid:s=1001", "wait 1");
        assertEquals("已报价，等待货主确认", phone.text("tv_order_state"));
        assertTrue(phone.shows("btn_cancel"));
    }

    /** A shipper's price change the driver refused is no longer pending: the change page shows the order's freight. */
    @Test
    public void aRefusedPriceChangeIsNoLongerPending() {
        OrderPhone phone = OrderPhone.loggedIn();
        phone.run("start OrderTranActivity orderid:s=1003", "wait 1", "tap change_confirm", "tap btn_mod_price", "wait 1", "tap btn_refuse", "wait 1");
        assertFalse(phone.shows("change_confirm"));
        phone.run("tap ordermodify", "tap btn_mod_price", "wait 1");
        assertEquals("您已拒绝改价请求", phone.text("tv_beizhu"));
        assertEquals("4200.00", phone.text("lbtn_4/le_value"));
        assertEquals("", phone.text("et_remake"));
    }

    /** A finished order's change page is locked, also when its change record has no state. */
    @Test
    @SuppressWarnings("unchecked")
    public void aFinishedOrdersChangePageIsLocked() {
        OrderPhone phone = OrderPhone.loggedIn();
        Map<String, Object> order = server.server().module(StartApi.class).order("1003");
        order.put("status", 30);
        phone.run("start OrderTranActivity orderid:s=1003", "wait 1");
        ((List<Map<String, Object>>) order.get("changes")).get(0).remove("chg_status");
        phone.run("tap ordermodify", "tap btn_mod_price", "wait 1");
        assertEquals(OrderTranModActivity.class, phone.top().getClass());
        assertFalse(phone.find("btn_mod").isEnabled());
    }

    private BaseResponse modifyAddr(long chgId, boolean accept) {
        List<String> replies = new ArrayList<>();
        ModifyAddrRequest request = new ModifyAddrRequest(chgId);
        request.setAccept(accept);
        ClientAPI.requestAPIServer(RuntimeEnvironment.getApplication(), request.getMap(), new ClientAPIAbstract.MyHttpRequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json) {
                replies.add(json);
            }

            @Override
            public void onFailure(int code, String msg) {
                replies.add("failure " + code + " " + msg);
            }

            @Override
            public void onFinish() {
                replies.add("finish");
            }
        });
        MainLooper.idleUntil(() -> replies.contains("finish"));
        return new BaseResponse(replies.get(0));
    }

    /** The address change goes through ClientAPI's encrypted protocol; a refusal keeps the addresses. */
    @Test
    public void refusedAddressChangeThroughTheEncryptedCall() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        user.setUserId(1);
        MyUserManager.getInstance(context).setLoginUserInfo(user);
        Map<String, Object> order = server.server().module(StartApi.class).order("1003");
        Object before = order.get("orderAddress").toString();

        BaseResponse refused = modifyAddr(31, false);
        assertTrue(refused.msg, refused.success);
        assertEquals("已拒绝地址调整", refused.msg);
        assertNull(order.get("add_chg"));
        assertEquals(before, order.get("orderAddress").toString());

        BaseResponse again = modifyAddr(31, true);
        assertFalse(again.success);
        assertEquals("地址调整不存在", again.msg);
    }
}
