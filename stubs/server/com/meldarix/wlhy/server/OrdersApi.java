package com.meldarix.wlhy.server;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders: a pushed order's detail, grabbing a one-price order and quoting a bid order
 * (ranked, with a quote limit), refusing and cancelling, the transport order with its steps,
 * loading and unloading, the contract (PDF), the route from the positions addVhcLoc kept, and
 * changes of price (updateOrder, saveOrderChg) and address (ClientAPI method orderService.modifyAddr).
 * The orders are StartApi's (data/orders.json); shippers, accounts, oil cards and texts
 * are in data/orders1.json. Per vehicle an order keeps quotes (locked for its quoteLockMinutes),
 * deniedBy, cancelledBy; once accepted it has vhcId and status 5 (to load), then 15 (loaded), 20 (unloaded).
 */
public final class OrdersApi implements StubServer.Module {
    private static final String SVC = "api/AppOrderService/";
    private static final DecimalFormat MONEY = new DecimalFormat("#0.00");

    private StubServer server;
    private Map<String, Object> store;
    private final Map<String, Boolean> payments = new LinkedHashMap<>();

    @Override
    public void register(StubServer server) {
        this.server = server;
        store = server.load("orders1");
        server.route(SVC + "getPushOrderDetail", r -> detail(r, false));
        server.route(SVC + "getFailOrderDetail", r -> detail(r, true));
        server.route(SVC + "denyPushOrder", this::deny);
        server.route(SVC + "getOrderIsMaxQuote", this::isMaxQuote);
        server.route(SVC + "quotePushOrder", this::quote);
        server.route(SVC + "onePriceQuote", this::onePrice);
        server.route(SVC + "getOrderQuoteRanking", this::ranking);
        server.route(SVC + "cancelOrderQuote", this::cancelQuote);
        server.route(SVC + "getRunOrderDetail", this::runDetail);
        server.route(SVC + "getTdOrderCustomSteps", this::steps);
        server.route(SVC + "loadOrder", this::load);
        server.route(SVC + "getOrderSimple", this::simple);
        server.route(SVC + "findOrderRoute", this::route);
        server.route(SVC + "getOrderChg", this::orderChg);
        server.route(SVC + "updateOrder", this::updateOrder);
        server.route(SVC + "saveOrderChg", this::saveOrderChg);
        server.route(SVC + "saveOrderRisk", this::saveRisk);
        server.route(SVC + "getWxPayStatus", this::payStatus);
        server.route("apidata/DataWxPayService/appTransactions", this::pay);
        server.route("api/AppFnService/getVhcAccountInfo", this::accountInfo);
        server.route("api/AppVhcService/checkAppLic", this::checkLic);
        server.route("api/PrcTransportService/getSignflows", this::signFlows);
        server.route("api/PrcTransportService/getEsignTransContarct", this::esignContract);
        server.route("api/PrcTransportService/getContractDetail", this::contractDetail);
        server.route("api/AppReputeService/getShipperRepute", this::shipperRepute);
        server.route("api/AppReputeService/cmt2Shpr", this::comment);
        server.route("api/AppOilService/listOilCard", this::oilCards);
        server.route("prc/get", this::contractPdf);
        server.route("pro/appRegistPro", r -> html(text("platform")));
        server.method("orderService.modifyAddr", this::modifyAddr);
    }

    // ---- helpers ------------------------------------------------------------------------------

    private StartApi start() {
        return server.module(StartApi.class);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> vhc(StubServer.Request request) {
        Map<String, Object> user = server.module(CoreApi.class).user(request);
        return user == null ? null : (Map<String, Object>) user.get("vhc");
    }

    private int vhcId(StubServer.Request request) {
        Map<String, Object> vhc = vhc(request);
        return vhc == null ? 0 : number(vhc.get("vhcId"));
    }

    /** The failure when the request is not the logged-in driver's own vehicle (param vhcId), else null. */
    private Map<String, Object> checkVhc(StubServer.Request request) {
        if (server.module(CoreApi.class).user(request) == null) {
            return CoreApi.fail("请先登录");
        }
        int own = vhcId(request);
        return own != 0 && String.valueOf(own).equals(request.param("vhcId")) ? null : CoreApi.fail("车辆不存在");
    }

    /** The order named by the first of the params that is set; null when unknown. */
    private Map<String, Object> order(StubServer.Request request, String... params) {
        for (String param : params) {
            if (request.param(param) != null) {
                return start().order(request.param(param));
            }
        }
        return null;
    }

    /** The order accepted by the requesting driver's vehicle, or null. */
    private Map<String, Object> ownOrder(StubServer.Request request, String param) {
        Map<String, Object> order = order(request, param);
        int vhcId = vhcId(request);
        return order != null && vhcId != 0 && number(order.get("vhcId")) == vhcId ? order : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Map<String, Object> map, String key) {
        return (List<Object>) map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static boolean contains(List<Object> ids, int id) {
        for (Object value : ids) {
            if (number(value) == id) {
                return true;
            }
        }
        return false;
    }

    static int number(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(String.valueOf(value));
    }

    private static double money(Object value) {
        return value == null ? 0 : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @SuppressWarnings("unchecked")
    private String text(String name) {
        return (String) ((Map<String, Object>) store.get("texts")).get(name);
    }

    private static StubServer.Reply html(String body) {
        return new StubServer.Reply(200, "text/html;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> quoteOf(Map<String, Object> order, int vhcId) {
        for (Map<String, Object> quote : maps(order, "quotes")) {
            if (number(quote.get("vhcId")) == vhcId) {
                return quote;
            }
        }
        return null;
    }

    /** 0 open, 1 quoted, 5 dealt with this vehicle, -1 refused, -2 quote cancelled, -3 dealt with another, -5 closed. */
    private int quiteStatus(Map<String, Object> order, int vhcId) {
        int dealt = number(order.get("vhcId"));
        if (dealt != 0) {
            return dealt == vhcId ? 5 : -3;
        }
        if (contains(list(order, "deniedBy"), vhcId)) {
            return -1;
        }
        if (contains(list(order, "cancelledBy"), vhcId)) {
            return -2;
        }
        if (quoteOf(order, vhcId) != null) {
            return 1;
        }
        return number(order.get("status")) == 0 ? 0 : -5;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> shipper(Map<String, Object> order) {
        for (Map<String, Object> shipper : (List<Map<String, Object>>) store.get("shippers")) {
            if (number(shipper.get("id")) == number(order.get("shipperId"))) {
                return shipper;
            }
        }
        return null;
    }

    private Map<String, Object> repute(Map<String, Object> shipper) {
        if (shipper == null) {
            return null;
        }
        Map<String, Object> repute = new LinkedHashMap<>();
        repute.put("shipperName", shipper.get("shipperName"));
        List<Object> scores = list(shipper, "scores");
        double sum = 0;
        for (Object score : scores) {
            sum += money(score);
        }
        repute.put("rate", scores.isEmpty() ? 0 : Math.round(sum / scores.size() * 10) / 10.0);
        return repute;
    }

    /** The order as the app reads it, without the store's bookkeeping. */
    private static Map<String, Object> publicFields(Map<String, Object> order) {
        Map<String, Object> view = new LinkedHashMap<>(order);
        for (String key : new String[]{"pushTo", "deniedBy", "cancelledBy", "quotes", "feedbacks", "changes", "comments",
                "risks", "loads", "signedBy"}) {
            view.remove(key);
        }
        return view;
    }

    // ---- grab / quote -------------------------------------------------------------------------

    /** A pushed, shared or failed order as this vehicle sees it. */
    private Object detail(StubServer.Request request, boolean failed) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        Map<String, Object> order = order(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        int vhcId = vhcId(request);
        int quite = quiteStatus(order, vhcId);
        if (!failed && quite != 0 && quite != 1 && quite != 5 && !contains(list(order, "pushTo"), vhcId)) {
            return CoreApi.fail("该货源已失效");
        }
        Map<String, Object> view = publicFields(order);
        Map<String, Object> quote = quoteOf(order, vhcId);
        view.put("q_Id", order.get("id") + "_" + vhcId);
        view.put("quite_status", quite);
        view.put("amount", quote == null ? 0 : money(quote.get("amount")));
        view.put("myAmount", quote == null ? "" : MONEY.format(money(quote.get("amount"))) + "元");
        view.put("goodOwner", repute(shipper(order)));
        view.put("wxPayOrderStatus", payState(order, vhcId));
        // the order's quote lock (quoteLockMinutes): a quote can be cancelled from its time plus the lock on
        String unlock = unlockTime(order, quote);
        view.put("cancelTimeRange", number(order.get("quoteLockMinutes")) > 0 ? number(order.get("quoteLockMinutes")) + "分钟" : "");
        view.put("cancelTime", unlock == null ? "" : unlock);
        view.put("q_lockflag", unlock != null && now().compareTo(unlock) < 0 ? 1 : 0);
        view.putIfAbsent("o_lockflag", 0);
        return CoreApi.ok(view);
    }

    /** When the quote can be cancelled ("yyyy-MM-dd HH:mm": its time plus the order's lock), null without a lock. */
    private static String unlockTime(Map<String, Object> order, Map<String, Object> quote) {
        int minutes = number(order.get("quoteLockMinutes"));
        if (quote == null || minutes <= 0) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(new Date(format.parse(String.valueOf(quote.get("time"))).getTime() + minutes * 60000L));
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object deny(StubServer.Request request) {
        String id = request.param("id");
        String[] parts = id == null ? new String[0] : id.split("_");
        Map<String, Object> order = parts.length == 2 ? start().order(parts[0]) : null;
        int vhcId = vhcId(request);
        if (order == null || vhcId == 0 || !parts[1].equals(String.valueOf(vhcId))) {
            return CoreApi.fail("运单不存在");
        }
        if (quiteStatus(order, vhcId) != 0) {
            return CoreApi.fail("该运单已不能拒绝");
        }
        list(order, "deniedBy").add(vhcId);
        StubServer.log("denyPushOrder order " + order.get("id") + " vhc " + vhcId);
        return CoreApi.ok(null);
    }

    private Object isMaxQuote(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        int max = number(order.get("maxQuote"));
        Map<String, Object> permit = new LinkedHashMap<>();
        permit.put("isDeny", max > 0 && maps(order, "quotes").size() >= max && quoteOf(order, vhcId(request)) == null ? 1 : 0);
        permit.put("maxCount", max);
        return CoreApi.ok(permit);
    }

    /** A bid: at most maxQuote vehicles, an amount above 0 and not above the shipper's ceiling (amountLimit). */
    private Object quote(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        int vhcId = vhcId(request);
        if (!"BID_VHC".equals(order.get("transname")) || quiteStatus(order, vhcId) != 0) {
            return CoreApi.fail("该运单不能报价");
        }
        String amount = request.param("amount");
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (RuntimeException e) {
            return CoreApi.fail("报价金额有误");
        }
        if (value <= 0 || (order.get("amountLimit") != null && value > money(order.get("amountLimit")))) {
            return CoreApi.fail("报价金额超出范围");
        }
        int max = number(order.get("maxQuote"));
        if (max > 0 && maps(order, "quotes").size() >= max) {
            return CoreApi.fail("报价车辆已满");
        }
        Map<String, Object> quote = new LinkedHashMap<>();
        quote.put("vhcId", vhcId);
        quote.put("userId", number(request.param("userId")));
        quote.put("amount", value);
        quote.put("time", now());
        maps(order, "quotes").add(quote);
        StubServer.log("quotePushOrder order " + order.get("id") + " vhc " + vhcId + " amount " + amount);
        return CoreApi.ok("true");
    }

    /** A one-price order goes to the first vehicle that takes it at its price: it becomes the driver's order, to load. */
    private Object onePrice(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        int vhcId = vhcId(request);
        if ("BID_VHC".equals(order.get("transname"))) {
            return CoreApi.fail("竞价运单请报价");
        }
        if (quiteStatus(order, vhcId) != 0) {
            return CoreApi.fail("运单已被抢");
        }
        if (Math.abs(money(request.param("quote")) - money(order.get("action_Amount"))) > 0.005) {
            return CoreApi.fail("运价已变更，请刷新");
        }
        deal(order, request);
        StubServer.log("onePriceQuote order " + order.get("id") + " taken by vhc " + vhcId);
        return CoreApi.ok("true");
    }

    @SuppressWarnings("unchecked")
    private void deal(Map<String, Object> order, StubServer.Request request) {
        Map<String, Object> user = server.module(CoreApi.class).user(request);
        Map<String, Object> vhc = (Map<String, Object>) user.get("vhc");
        order.put("vhcId", vhc.get("vhcId"));
        order.put("status", 5);
        order.put("action_plate", vhc.get("plate"));
        order.put("driverName", user.get("realName"));
        order.put("driverMobile", user.get("mobile"));
        order.put("dealTime", now());
        order.put("prcId", number(order.get("id")));
    }

    /** The vehicle's place among the quotes, cheapest first. */
    private Object ranking(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "id");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        Map<String, Object> mine = quoteOf(order, vhcId(request));
        if (mine == null) {
            return CoreApi.fail("您还没有报价");
        }
        int rank = 1;
        for (Map<String, Object> quote : maps(order, "quotes")) {
            if (money(quote.get("amount")) < money(mine.get("amount"))) {
                rank++;
            }
        }
        return CoreApi.ok(rank);
    }

    private Object cancelQuote(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "id");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        int vhcId = vhcId(request);
        Map<String, Object> mine = quoteOf(order, vhcId);
        if (mine == null || quiteStatus(order, vhcId) != 1) {
            return CoreApi.fail("没有可撤消的报价");
        }
        String unlock = unlockTime(order, mine);
        if (unlock != null && now().compareTo(unlock) < 0) {
            return CoreApi.fail(unlock + "后可撤消报价");
        }
        maps(order, "quotes").remove(mine);
        list(order, "cancelledBy").add(vhcId);
        StubServer.log("cancelOrderQuote order " + order.get("id") + " vhc " + vhcId);
        return CoreApi.ok(null);
    }

    private Object accountInfo(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("ebank_info", bankCard(request));
        info.put("card_info", oilCard(request));
        return CoreApi.ok(info);
    }

    /** The driver's default bank card (FeedbackApi's store) as "bank 尾号1234 holder", "" when none is default. */
    private String bankCard(StubServer.Request request) {
        for (Map<String, Object> card : server.module(FeedbackApi.class).cards(server.module(CoreApi.class).user(request))) {
            String no = String.valueOf(card.get("card_no"));
            if (number(card.get("flag")) == 1) {
                return card.get("bank") + " 尾号" + no.substring(Math.max(0, no.length() - 4)) + " " + card.get("card_user");
            }
        }
        return "";
    }

    /** The vehicle's oil cards: those of orders1.json, then those linked to its plate at registration (RegistApi). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> oilCardsOf(StubServer.Request request) {
        List<Map<String, Object>> cards = new ArrayList<>((List<Map<String, Object>>) ((Map<String, Object>) store.get("oilCards"))
                .getOrDefault(String.valueOf(vhcId(request)), new ArrayList<>()));
        Map<String, Object> vhc = vhc(request);
        for (Map<String, Object> linked : server.module(RegistApi.class).oilCards()) {
            if (vhc != null && String.valueOf(vhc.get("plate")).equals(linked.get("plate"))) {
                Map<String, Object> card = new LinkedHashMap<>(linked);
                card.put("name", "加油卡");
                card.put("type", 1);
                cards.add(card);
            }
        }
        return cards;
    }

    /** The vehicle's first oil card as "name 尾号1234", "" when none. */
    private String oilCard(StubServer.Request request) {
        List<Map<String, Object>> cards = oilCardsOf(request);
        if (cards.isEmpty()) {
            return "";
        }
        String no = String.valueOf(cards.get(0).get("cardNo"));
        return cards.get(0).get("name") + " 尾号" + no.substring(Math.max(0, no.length() - 4));
    }

    /** Names of the overdue certificates of the vehicle and its driver (CarDriverApi's), joined with "、"; "" when none. */
    private Object checkLic(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        return CoreApi.ok(String.join("、", server.module(CarDriverApi.class).overdue(vhcId(request), number(request.param("driverId")))));
    }

    private Object signFlows(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        return CoreApi.ok(contains(list(order, "signedBy"), vhcId(request)) ? 2 : 0);
    }

    private Object esignContract(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        return CoreApi.ok("http://127.0.0.1:" + server.port() + "/api/PrcTransportService/getContractDetail?orderId="
                + order.get("id") + "&type=" + request.param("type") + "&page=true");
    }

    /** The integrity agreement of an order, or its transport contract (type trans_contract_vhc), as HTML. */
    private Object contractDetail(StubServer.Request request) {
        Map<String, Object> order = order(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        boolean contract = "trans_contract_vhc".equals(request.param("type"));
        Map<String, Object> shipper = shipper(order);
        String page = String.format(text(contract ? "contract" : "credit"), order.get("no"),
                shipper == null ? "" : shipper.get("shipperName"), order.get("fromcity"), order.get("tocity"),
                MONEY.format(money(order.get("action_Amount"))));
        return request.param("page") != null ? html(page) : CoreApi.ok(page);
    }

    // ---- transport order ----------------------------------------------------------------------

    /** The driver's own order in transport; empty data for any other order (the app then shows it as failed). */
    private Object runDetail(StubServer.Request request) {
        if (server.module(CoreApi.class).user(request) == null) {
            return CoreApi.fail("请先登录");
        }
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.ok(null);
        }
        int vhcId = vhcId(request);
        Map<String, Object> view = publicFields(order);
        Map<String, Object> shipper = shipper(order);
        view.put("repute", repute(shipper));
        view.put("shipper_id", order.get("shipperId"));
        view.put("realPay", money(order.get("action_Amount")) - money(order.get("fee")));
        view.put("total_Amount", MONEY.format(money(order.get("action_Amount"))));
        view.put("cmt_status", order.get("comments") == null ? "评价货主" : "已评价");
        Map<String, Object> accounts = new LinkedHashMap<>();
        String bank = bankCard(request);
        String oil = oilCard(request);
        accounts.put("ebank_info", bank.isEmpty() ? null : List.of(Map.of("step", "运费", "info", bank)));
        accounts.put("card_info", oil.isEmpty() ? null : List.of(Map.of("step", "油费", "info", oil)));
        view.put("account", accounts);
        view.put("reportId", server.module(FeedbackApi.class).reportId(String.valueOf(order.get("id")), 0));
        view.put("complainId", server.module(FeedbackApi.class).reportId(String.valueOf(order.get("id")), 1));
        // only the shipper's pending change (chg_type 1) waits for the driver; his own waits for the shipper
        Map<String, Object> change = pendingChange(order);
        if (change != null && number(change.get("chg_type")) != 1) {
            change = null;
        }
        view.put("chg_id", change == null ? 0 : change.get("chg_id"));
        view.put("chg_show", change != null);
        view.put("chg_status_name", change == null ? null : change.get("status_name"));
        List<Map<String, Object>> addresses = maps(order, "orderAddress");
        for (Map<String, Object> address : addresses) {
            String side = number(address.get("type")) == 0 ? "from" : "to";
            view.putIfAbsent(side + "Lat", address.get("gpsy"));
            view.putIfAbsent(side + "Lon", address.get("gpsx"));
            view.putIfAbsent(side + "Addr", address.get("address"));
        }
        view.put("wxPayOrderStatus", payState(order, vhcId));
        return CoreApi.ok(view);
    }

    private Object steps(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        return order == null ? CoreApi.fail("运单不存在") : CoreApi.ok(order.get("steps"));
    }

    /** Loading (type 0) of an order to load (status 5/10) makes it 15; unloading (type 1) of a loaded one makes it 20. */
    private Object load(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = ownOrder(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        String type = request.param("type");
        int status = number(order.get("status"));
        if ("0".equals(type) && (status == 5 || status == 10)) {
            order.put("status", 15);
            order.put("loadTime", now());
        } else if ("1".equals(type) && status == 15) {
            order.put("status", 20);
            order.put("unloadTime", now());
        } else {
            return CoreApi.fail("0".equals(type) ? "当前运单不能确认装货" : "当前运单不能确认卸货");
        }
        maps(order, "loads").add(new LinkedHashMap<>(request.form));
        StubServer.log("loadOrder order " + order.get("id") + " type " + type + " at " + request.param("address")
                + " -> status " + order.get("status"));
        return CoreApi.ok(null);
    }

    /** The transport contract as a one-page PDF. */
    private Object contractPdf(StubServer.Request request) {
        Map<String, Object> order = null;
        for (Map<String, Object> o : start().orders()) {
            if (o.get("prcId") != null && String.valueOf(number(o.get("prcId"))).equals(request.param("prcId"))) {
                order = o;
            }
        }
        if (order == null) {
            return StubServer.Reply.text(404, "no contract");
        }
        String[] lines = {"Transport contract " + order.get("no"), "Order id: " + order.get("id"),
                "From " + order.get("fromCityId") + " to " + order.get("toCityId") + ", " + order.get("mileage") + " km",
                "Freight: " + MONEY.format(money(order.get("action_Amount"))) + " CNY", "Signed: " + order.get("dealTime")};
        return new StubServer.Reply(200, "application/pdf", pdf(lines));
    }

    /** A minimal PDF 1.4 file: one A4 page with the lines in Helvetica. */
    static byte[] pdf(String[] lines) {
        StringBuilder content = new StringBuilder("BT /F1 14 Tf 60 780 Td 20 TL");
        for (String line : lines) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        content.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- route trace --------------------------------------------------------------------------

    private static final String[] STATUS = {"0:待接单", "5:待装货", "10:待装货", "15:运输中", "20:已卸货", "25:回单已上传", "30:已完成"};

    private static String statusName(int status) {
        String name = "";
        for (String s : STATUS) {
            if (Integer.parseInt(s.split(":")[0]) <= status) {
                name = s.split(":")[1];
            }
        }
        return name;
    }

    /** The summary of the driver's order with that number: route, vehicle, driver and the transport time. */
    private Object simple(StubServer.Request request) {
        int vhcId = vhcId(request);
        for (Map<String, Object> order : start().orders()) {
            if (order.get("no").equals(request.param("no")) && vhcId != 0 && number(order.get("vhcId")) == vhcId) {
                Map<String, Object> trace = new LinkedHashMap<>();
                trace.put("no", order.get("no"));
                trace.put("status", statusName(number(order.get("status"))));
                trace.put("deliRegion", order.get("fromcity"));
                trace.put("arriRegion", order.get("tocity"));
                trace.put("plate", order.get("action_plate"));
                trace.put("driverName", order.get("driverName"));
                trace.put("mobile", order.get("driverMobile"));
                Object begin = order.get("loadTime") != null ? order.get("loadTime") : order.get("dealTime");
                trace.put("beginTime", begin != null ? begin : order.get("deliTime"));
                trace.put("endTime", order.get("unloadTime") != null ? order.get("unloadTime") : now());
                Map<String, Object> addrs = new LinkedHashMap<>();
                for (Map<String, Object> address : maps(order, "orderAddress")) {
                    Map<String, Object> point = new LinkedHashMap<>();
                    point.put("gpsX", address.get("gpsx"));
                    point.put("gpsY", address.get("gpsy"));
                    addrs.putIfAbsent(number(address.get("type")) == 0 ? "loadAddr" : "unloadAddr", point);
                }
                trace.put("addrs", addrs);
                return CoreApi.ok(trace);
            }
        }
        return CoreApi.fail("运单不存在");
    }

    /**
     * The positions addVhcLoc kept for the order's vehicle between beginTime and endTime
     * ("yyyy-MM-dd HH:mm"), of the wanted GPS types (the app's own fixes are type 1), newest first.
     */
    @SuppressWarnings("unchecked")
    private Object route(StubServer.Request request) throws ParseException {
        Map<String, Object> query = StubServer.GSON.fromJson(request.param("qParams"), Map.class);
        Map<String, Object> q = query == null ? null : (Map<String, Object>) query.get("q");
        Map<String, Object> order = q == null ? null : start().order(String.valueOf(q.get("orderId")));
        int vhcId = vhcId(request);
        if (order == null || vhcId == 0 || number(order.get("vhcId")) != vhcId) {
            return CoreApi.fail("运单不存在");
        }
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date begin = minute.parse(String.valueOf(q.get("beginTime")));
        Date end = new Date(minute.parse(String.valueOf(q.get("endTime"))).getTime() + 59999);
        List<String> types = List.of(String.valueOf(q.get("gps_type")).split(","));
        int limit = query.get("limit") == null ? 5000 : number(query.get("limit"));
        SimpleDateFormat fixTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Map<String, Object>> points = new ArrayList<>();
        List<Map<String, Object>> fixes = start().points(vhcId);
        for (int i = fixes.size() - 1; i >= 0 && points.size() < limit; i--) {
            Map<String, Object> fix = fixes.get(i);
            Date time = fixTime.parse(String.valueOf(fix.get("locationTime")));
            if (types.contains("1") && !time.before(begin) && !time.after(end)) {
                Map<String, Object> point = new LinkedHashMap<>();
                point.put("gpsX", fix.get("longitude"));
                point.put("gpsY", fix.get("latitude"));
                point.put("address", fix.get("addrStr"));
                point.put("gpsTime", out.format(time));
                point.put("source", "APP定位");
                points.add(point);
            }
        }
        return CoreApi.ok(points);
    }

    // ---- changes ------------------------------------------------------------------------------

    private Map<String, Object> pendingChange(Map<String, Object> order) {
        for (Map<String, Object> change : maps(order, "changes")) {
            if ("0".equals(change.get("chg_status"))) {
                return change;
            }
        }
        return null;
    }

    /** The latest change of the order (old and new values, state), or no data when it has none. */
    private Object orderChg(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "id");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        List<Map<String, Object>> changes = maps(order, "changes");
        if (changes.isEmpty()) {
            return CoreApi.ok(null);
        }
        Map<String, Object> change = new LinkedHashMap<>(changes.get(changes.size() - 1));
        Map<String, Object> shipper = shipper(order);
        change.put("shipper_name", shipper == null ? "" : shipper.get("shipperName"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] field : new String[][]{{"体积", "Volume"}, {"重量", "Weight"}, {"运费", "MainCharge"}}) {
            if (!String.valueOf(change.get("old" + field[1])).equals(String.valueOf(change.get("new" + field[1])))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("type", field[0]);
                row.put("oldAmt", change.get("old" + field[1]));
                row.put("newAmt", change.get("new" + field[1]));
                rows.add(row);
            }
        }
        change.put("chg_d", Map.of("pre", Map.of("data", rows)));
        // a shipper's change the driver answered is no longer pending: its values and remark are not put
        // forward again (the order holds what was agreed); the rows above keep what it asked
        if (number(change.get("chg_type")) == 1 && !"0".equals(change.get("chg_status"))) {
            for (String key : new String[]{"newVolume", "newWeight", "newMainCharge", "newAmt", "applyRemark"}) {
                change.remove(key);
            }
        }
        return CoreApi.ok(change);
    }

    /** The driver's change request: the values he set, against the order's, waiting for the shipper. */
    private Object updateOrder(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = ownOrder(request, "id");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        if (number(order.get("status")) >= 30 || pendingChange(order) != null) {
            return CoreApi.fail("该运单不能改价");
        }
        Map<String, Object> change = newChange(order, 0);
        change.put("newVolume", request.param("volume") != null ? request.param("volume") : order.get("volume"));
        change.put("newWeight", request.param("weight") != null ? request.param("weight") : order.get("weight"));
        change.put("newMainCharge", request.param("allCharge") != null ? request.param("allCharge") : change.get("oldMainCharge"));
        change.put("newAmt", request.param("amt") != null ? request.param("amt") : order.get("goodNo"));
        change.put("applyRemark", request.param("applyRemark"));
        change.put("type_name", "司机申请改价");
        change.put("status_name", "待托运人确认");
        maps(order, "changes").add(change);
        StubServer.log("updateOrder order " + order.get("id") + " change " + change.get("chg_id") + ": freight "
                + change.get("oldMainCharge") + " -> " + change.get("newMainCharge"));
        return CoreApi.ok(null);
    }

    private Map<String, Object> newChange(Map<String, Object> order, int type) {
        int id = 1;
        for (Map<String, Object> o : start().orders()) {
            for (Map<String, Object> c : maps(o, "changes")) {
                id = Math.max(id, number(c.get("chg_id")) + 1);
            }
        }
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("chg_id", id);
        change.put("chg_type", type);
        change.put("chg_status", "0");
        change.put("status", order.get("status"));
        change.put("oldVolume", order.get("volume"));
        change.put("oldWeight", order.get("weight"));
        change.put("oldMainCharge", MONEY.format(money(order.get("action_Amount"))));
        change.put("oldAmt", order.get("goodNo"));
        return change;
    }

    /** The driver's answer to a shipper's change: agreed values go into the order. */
    private Object saveOrderChg(StubServer.Request request) {
        int vhcId = vhcId(request);
        for (Map<String, Object> order : start().orders()) {
            for (Map<String, Object> change : maps(order, "changes")) {
                if (String.valueOf(number(change.get("chg_id"))).equals(request.param("chg_id")) && vhcId != 0
                        && number(order.get("vhcId")) == vhcId) {
                    if (number(change.get("chg_type")) != 1 || !"0".equals(change.get("chg_status"))) {
                        return CoreApi.fail("该改价已处理");
                    }
                    boolean agree = "true".equals(request.param("is_confirm"));
                    change.put("chg_status", agree ? "1" : "-1");
                    change.put("status_name", agree ? "已同意改价" : "已拒绝改价");
                    change.put("remark", request.param("remark"));
                    if (agree) {
                        order.put("volume", change.get("newVolume"));
                        order.put("weight", change.get("newWeight"));
                        order.put("action_Amount", money(change.get("newMainCharge")));
                    }
                    StubServer.log("saveOrderChg change " + number(change.get("chg_id")) + (agree ? " agreed" : " refused"));
                    return CoreApi.ok(null);
                }
            }
        }
        return CoreApi.fail("改价记录不存在");
    }

    /** ClientAPI method: agree (accept true) to the shipper's new addresses, or keep the old ones. */
    @SuppressWarnings("unchecked")
    private Object modifyAddr(StubServer.Request request) {
        int vhcId = vhcId(request);
        for (Map<String, Object> order : start().orders()) {
            Map<String, Object> chg = (Map<String, Object>) order.get("add_chg");
            if (chg != null && String.valueOf(number(chg.get("chg_id"))).equals(request.param("chg_id"))
                    && vhcId != 0 && number(order.get("vhcId")) == vhcId) {
                boolean accept = "true".equals(request.param("accept"));
                if (accept) {
                    for (Map<String, Object> address : maps(order, "orderAddress")) {
                        Object moved = chg.get(number(address.get("type")) == 0 ? "newDeli" : "newArri");
                        if (moved != null) {
                            address.putAll((Map<String, Object>) moved);
                        }
                    }
                }
                order.remove("add_chg");
                StubServer.log("modifyAddr order " + order.get("id") + (accept ? " accepted" : " refused"));
                Map<String, Object> reply = CoreApi.ok(null);
                reply.put("msg", accept ? "已同意地址调整" : "已拒绝地址调整");
                return reply;
            }
        }
        return CoreApi.fail("地址调整不存在");
    }

    // ---- screens the order pages open ---------------------------------------------------------

    private Object shipperRepute(StubServer.Request request) {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("shipperId", request.param("shipperId"));
        Map<String, Object> repute = repute(shipper(order));
        return repute == null ? CoreApi.fail("货主不存在") : CoreApi.ok(repute);
    }

    /** The driver's rating of the shipper for a finished order, once. */
    private Object comment(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        int score = number(request.param("score"));
        if (order == null || number(order.get("status")) < 30) {
            return CoreApi.fail("运单完成后才能评价");
        }
        if (order.get("comments") != null) {
            return CoreApi.fail("您已评价过该运单");
        }
        if (score < 1 || score > 5) {
            return CoreApi.fail("请选择评分");
        }
        Map<String, Object> comment = new LinkedHashMap<>(request.form);
        list(order, "comments").add(comment);
        Map<String, Object> shipper = shipper(order);
        if (shipper != null) {
            list(shipper, "scores").add(score);
        }
        return CoreApi.ok(null);
    }

    private Object saveRisk(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        String remark = request.param("remark");
        if (order == null || remark == null || remark.isEmpty()) {
            return CoreApi.fail(order == null ? "运单不存在" : "请描述运单风险");
        }
        list(order, "risks").add(remark);
        return CoreApi.ok(null);
    }

    private Object oilCards(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : oilCardsOf(request)) {
            if (request.param("oilCardType") == null || number(card.get("type")) == number(request.param("oilCardType"))) {
                cards.add(card);
            }
        }
        return CoreApi.ok(cards);
    }

    /** Deposit payment state of an order for a vehicle: 2 paid, 0 to pay. */
    private Map<String, Object> payState(Map<String, Object> order, int vhcId) {
        boolean paid = payments.containsKey(order.get("id") + "_" + vhcId);
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("value", paid ? 2 : 0);
        state.put("name", paid ? "已支付" : "待支付");
        return state;
    }

    /** Stand-in for WeChat Pay: paying an order's deposit succeeds at once. */
    private Object pay(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        payments.put(order.get("id") + "_" + vhcId(request), true);
        StubServer.log("deposit of order " + order.get("id") + " paid by vhc " + vhcId(request));
        return CoreApi.ok(payState(order, vhcId(request)));
    }

    private Object payStatus(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        Map<String, Object> order = order(request, "orderId");
        if (error != null || order == null) {
            return error != null ? error : CoreApi.fail("运单不存在");
        }
        return CoreApi.ok(payState(order, vhcId(request)));
    }
}
