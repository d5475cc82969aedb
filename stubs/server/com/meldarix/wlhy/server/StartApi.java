package com.meldarix.wlhy.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the program's start needs: base data and config (data/start.json), the home badges and
 * order lists, vehicle status, shared orders, location uploads and the freight-monitor reports
 * (orders in data/orders.json). Logged-in checks go through {@link CoreApi#user}.
 */
public final class StartApi implements StubServer.Module {
    private StubServer server;
    private Map<String, Object> start;
    private List<Map<String, Object>> orders;
    /** Uploaded positions per vehicle id, in arrival order. */
    private final Map<Integer, List<Map<String, Object>>> points = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        this.server = server;
        start = server.load("start");
        // the company's real-name/vehicle authorisation tag, on for a company that asks for it
        // (setting start.zjRealNameTag; the start command's ZJ_REALNAME=1)
        if (System.getProperty("start.zjRealNameTag") != null) {
            ((Map<String, Object>) ((Map<String, Object>) start.get("basicConfig")).get("companyConfig"))
                    .put("zjRealNameTag", Boolean.getBoolean("start.zjRealNameTag"));
        }
        // the company's licence control: an order asks first for the overdue certificates (checkAppLic)
        // (setting start.licOrderControl; the start command's LIC_ORDER_CONTROL=1)
        if (System.getProperty("start.licOrderControl") != null) {
            ((Map<String, Object>) ((Map<String, Object>) start.get("basicConfig")).get("certConfig"))
                    .put("licOrderControl", Boolean.getBoolean("start.licOrderControl"));
        }
        orders = (List<Map<String, Object>>) server.load("orders").get("orders");
        server.route("api/AppService/listBasicConfig", r -> CoreApi.ok(start.get("basicConfig")));
        server.route("api/AppService/listSpecialConfig", r -> CoreApi.ok(start.get("specialConfig")));
        server.route("api/AppService/getAppProvinceAndCity", r -> CoreApi.ok(start.get("regions")));
        server.route("api/AppService/getVhcDicts", r -> CoreApi.ok(start.get("dicts")));
        server.route("api/AppService/pendingTip", this::pendingTip);
        server.route("api/AppService/getShareOrderDetail", this::shareOrderDetail);
        server.route("api/AppVhcService/getVhcStatus", this::vhcStatus);
        server.route("api/AppLocService/addVhcLoc", this::addVhcLoc);
        server.route("api/AppOrderService/feedbackRpt", this::feedbackRpt);
        server.route("api/AppUserService/getZjLocToken", this::zjLocToken);
        server.route("api/AppUserService/zjRealNameInfoSave", this::zjRealNameInfoSave);
        server.route("api/AppOrderService/getPushOrderList", this::pushOrderList);
        server.route("api/AppOrderService/getLateOrder", this::lateOrders);
    }

    /** Every order of the store (orders.json), for the areas that work on orders. */
    public List<Map<String, Object>> orders() {
        return orders;
    }

    /** The order with that id, or null. */
    public Map<String, Object> order(String id) {
        for (Map<String, Object> order : orders) {
            if (order.get("id").equals(id)) {
                return order;
            }
        }
        return null;
    }

    /** The positions uploaded for a vehicle (locationTime, latitude, longitude, ..., locType). */
    public List<Map<String, Object>> points(int vhcId) {
        return points.computeIfAbsent(vhcId, k -> new ArrayList<>());
    }

    /** The frequently-run city ids of a vehicle (empty: not set yet). */
    @SuppressWarnings("unchecked")
    public List<Object> vhcCities(int vhcId) {
        Map<String, Object> all = (Map<String, Object>) start.get("vhcCities");
        return (List<Object>) all.computeIfAbsent(String.valueOf(vhcId), k -> new ArrayList<>());
    }

    private boolean loggedIn(StubServer.Request request) {
        return server.module(CoreApi.class).user(request) != null;
    }

    /** The logged-in driver's vehicle id, or 0 (not logged in or no vehicle). */
    @SuppressWarnings("unchecked")
    private int vhcId(StubServer.Request request) {
        Map<String, Object> user = server.module(CoreApi.class).user(request);
        Map<String, Object> vhc = user == null ? null : (Map<String, Object>) user.get("vhc");
        return vhc == null ? 0 : ((Number) vhc.get("vhcId")).intValue();
    }

    /** Null when the request is the logged-in driver's and names his vehicle, else the failure. */
    private Map<String, Object> checkVhc(StubServer.Request request) {
        if (!loggedIn(request)) {
            return CoreApi.fail("请先登录");
        }
        int own = vhcId(request);
        return own != 0 && String.valueOf(own).equals(request.param("vhcId")) ? null : CoreApi.fail("车辆不存在");
    }

    private Object pendingTip(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        int vhcId = vhcId(request);
        int recommand = pushedTo(vhcId).size();
        int running = 0;
        for (Map<String, Object> order : orders) {
            if (number(order.get("vhcId")) == vhcId && status(order) >= 5 && status(order) < 30) {
                running++;
            }
        }
        Map<String, Object> tip = new LinkedHashMap<>();
        tip.put("recommand", recommand);
        tip.put("order", running);
        return CoreApi.ok(tip);
    }

    private Object vhcStatus(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("city_status", vhcCities(vhcId(request)).isEmpty() ? 0 : 1);
        return CoreApi.ok(status);
    }

    /** A shared order: the sharer's id and an order still open for grabbing. */
    private Object shareOrderDetail(StubServer.Request request) {
        String sharer = request.param("user_Id");
        Map<String, Object> order = order(request.param("id"));
        if (sharer == null || !sharer.matches("\\d+") || order == null || status(order) != 0) {
            return CoreApi.fail("该货源已失效");
        }
        return CoreApi.ok(summary(order));
    }

    /** One position (locations holds one fix) or a batch; kept per vehicle with its locType. */
    private Object addVhcLoc(StubServer.Request request) {
        String vhc = request.param("vhcId");
        String pushId = request.param("pushId");
        String locations = request.param("locations");
        if (vhc == null || !vhc.matches("[1-9]\\d*") || pushId == null || pushId.isEmpty() || locations == null) {
            return CoreApi.fail("参数错误");
        }
        int own = vhcId(request);
        if (own != 0 && own != Integer.parseInt(vhc)) {
            return CoreApi.fail("车辆不存在");
        }
        List<Map<String, Object>> fixes = StubServer.GSON.fromJson(locations,
                new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() { }.getType());
        if (fixes == null || fixes.isEmpty()) {
            return CoreApi.fail("没有定位点");
        }
        for (Map<String, Object> fix : fixes) {
            fix.put("locType", request.param("locType"));
            fix.put("pushId", pushId);
            points(Integer.parseInt(vhc)).add(fix);
        }
        StubServer.log("addVhcLoc vhc " + vhc + ": " + fixes.size() + " point(s), " + points(Integer.parseInt(vhc)).size() + " kept");
        return CoreApi.ok(fixes.size());
    }

    /** Start (type 0) or arrival (type 1) report of the freight-monitor SDK, kept on the order. */
    @SuppressWarnings("unchecked")
    private Object feedbackRpt(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        Map<String, Object> order = order(request.param("orderId"));
        String type = request.param("type");
        if (order == null || !("0".equals(type) || "1".equals(type))) {
            return CoreApi.fail("运单不存在");
        }
        Map<String, Object> report = new LinkedHashMap<>(request.form);
        ((List<Object>) order.computeIfAbsent("feedbacks", k -> new ArrayList<>())).add(report);
        StubServer.log("feedbackRpt order " + order.get("id") + " type " + type + " success " + request.param("success"));
        return CoreApi.ok(null);
    }

    /** The real-name / vehicle authorisation kept for a plate; data null when none yet. */
    @SuppressWarnings("unchecked")
    private Object zjLocToken(StubServer.Request request) {
        if (!loggedIn(request)) {
            return CoreApi.fail("请先登录");
        }
        String plate = request.param("plate");
        if (plate == null || plate.isEmpty()) {
            return CoreApi.fail("车牌号不能为空");
        }
        return CoreApi.ok(((Map<String, Object>) start.get("zjAuth")).get(plate));
    }

    /** Real-name result (appUserId) or vehicle authorisation (accessToken, expTime) for a plate. */
    @SuppressWarnings("unchecked")
    private Object zjRealNameInfoSave(StubServer.Request request) {
        if (!loggedIn(request)) {
            return CoreApi.fail("请先登录");
        }
        String appUserId = request.param("appUserId");
        String plate = request.param("plate");
        if (appUserId == null || appUserId.isEmpty() || plate == null || plate.isEmpty()) {
            return CoreApi.fail("参数错误");
        }
        String token = request.param("accessToken");
        String expTime = request.param("expTime");
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("appId", appUserId);
        auth.put("name", plate);
        auth.put("valid", token != null && !token.isEmpty() && expTime != null && Double.parseDouble(expTime) > 0);
        ((Map<String, Object>) start.get("zjAuth")).put(plate, auth);
        return CoreApi.ok(null);
    }

    /** Open orders pushed to the vehicle, newest id first, after the cursor id, rows per page. */
    private Object pushOrderList(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        return CoreApi.ok(page(pushedTo(vhcId(request)), request));
    }

    /**
     * The vehicle's orders by status (1 running, 2 finished), filtered by from / to place (a city
     * id, or a province id: its cities) and the pubTime range, paged like the push list.
     */
    private Object lateOrders(StubServer.Request request) {
        Map<String, Object> error = checkVhc(request);
        if (error != null) {
            return error;
        }
        String wanted = request.param("status");
        String from = request.param("from");
        String to = request.param("to");
        String pubStart = request.param("pubTime");
        String pubEnd = request.param("pubTimeEnd");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            int status = status(order);
            boolean match = "1".equals(wanted) ? status >= 5 && status < 30 : "2".equals(wanted) && status >= 30;
            String pub = String.valueOf(order.get("pubTime"));
            if (match && number(order.get("vhcId")) == vhcId(request)
                    && (from == null || inPlace(from, order.get("fromCityId"))) && (to == null || inPlace(to, order.get("toCityId")))
                    && (pubStart == null || pubStart.isEmpty() || pub.compareTo(pubStart) >= 0)
                    && (pubEnd == null || pubEnd.isEmpty() || pub.compareTo(pubEnd) <= 0)) {
                found.add(order);
            }
        }
        return CoreApi.ok(page(found, request));
    }

    /** Whether the city lies in the place sent: that city, or the province holding it (regions). */
    @SuppressWarnings("unchecked")
    private boolean inPlace(String place, Object cityId) {
        for (Map<String, Object> province : regions()) {
            for (Map<String, Object> city : (List<Map<String, Object>>) province.get("citys")) {
                if (city.get("id").equals(cityId) && place.equals(province.get("id"))) {
                    return true;
                }
            }
        }
        return place.equals(cityId);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> pushedTo(int vhcId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders) {
            List<Object> pushTo = (List<Object>) order.get("pushTo");
            List<Object> denied = (List<Object>) order.get("deniedBy");
            if (status(order) == 0 && pushTo != null && contains(pushTo, vhcId) && (denied == null || !contains(denied, vhcId))) {
                list.add(order);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> list, StubServer.Request request) {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("id")), Long.parseLong((String) a.get("id"))));
        String cursor = request.param("id");
        long after = cursor == null || cursor.isEmpty() ? 0 : Long.parseLong(cursor);
        int rows = request.param("rows") == null ? 10 : Integer.parseInt(request.param("rows"));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> order : sorted) {
            if ((after == 0 || Long.parseLong((String) order.get("id")) < after) && page.size() < rows) {
                page.add(summary(order));
            }
        }
        return page;
    }

    /** The list fields of an order. */
    private static Map<String, Object> summary(Map<String, Object> order) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[]{"id", "no", "status", "fromcity", "tocity", "goostype", "weightDes", "mileage",
                "deliTime", "ord_mode", "transname"}) {
            row.put(key, order.get(key));
        }
        return row;
    }

    private static boolean contains(List<Object> ids, int id) {
        for (Object value : ids) {
            if (number(value) == id) {
                return true;
            }
        }
        return false;
    }

    private static int status(Map<String, Object> order) {
        return number(order.get("status"));
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    /** The name of the entry with that id in a vehicle dictionary (VHC_LENGTH, VHC_WIDTH, ...); "" when none. */
    @SuppressWarnings("unchecked")
    public String dictName(String dict, Object id) {
        for (Map<String, Object> entry : (List<Map<String, Object>>) ((Map<String, Object>) start.get("dicts")).get(dict)) {
            if (id != null && number(entry.get("id")) == number(id)) {
                return (String) entry.get("name");
            }
        }
        return "";
    }

    /** The provinces of the base data, each with its cities (citys: id, name, short_name, pid). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> regions() {
        return (List<Map<String, Object>>) start.get("regions");
    }
}
