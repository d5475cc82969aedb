package com.meldarix.wlhy.server;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Orders, part 2: the scanned dispatch order (accept, then make the transport order), custom-step
 * files, bulk pound notes, electronic receipts and transport photos. Data: data/orders2.json
 * (dispatch orders, the shippers' receipt addresses, order events; step files, pound notes,
 * receipts and photos are added as the app sends them). Transport orders are StartApi's store,
 * uploaded files CoreApi's (by id or guid). Review states: -1 rejected, 0 waiting, 1 passed.
 */
public final class Orders2Api implements StubServer.Module {
    private static final String SVC = "api/AppOrderService/";
    private static final String OMS = "api/OmsOrderService/";
    private static final int NOT_PASS = -1;
    private static final int WAIT = 0;
    private static final int PASS = 1;
    /** The run-photo id lists of upLoadOrderRunPic and the picture type each one files under. */
    private static final String[][] RUN_TYPES = {{"deliPicIds", "TD_ATTA_DELI"}, {"delBillPicIds", "TD_ATTA_DELBILL"},
            {"arriPicIds", "TD_ATTA_ARRI"}, {"runPicIds", "TD_ATTA_OPERATE"}};

    private StubServer server;
    private Map<String, Object> store;
    /** Dispatch orders accepted by a vehicle: id, bulk, vhc, times; orderId once made. */
    private final List<Map<String, Object>> acceptances = new ArrayList<>();
    private int nextId = 9000;

    @Override
    public void register(StubServer server) {
        this.server = server;
        store = server.load("orders2");
        server.route(OMS + "omsOrderDetailForDz", this::dispatchDetail);
        server.route(OMS + "acceptDzOrderForApp", this::accept);
        server.route(OMS + "makeDealDzOrder", this::makeDeal);
        server.route(SVC + "getCustomStepsFile", this::stepFiles);
        server.route(SVC + "saveCustomStepsFile", this::saveStepFiles);
        server.route(SVC + "getPoundPic", this::poundPic);
        server.route(SVC + "upLoadPoundPic", this::upLoadPoundPic);
        server.route(SVC + "getOrderReceiptPics", this::receiptPics);
        server.route("api/AppService/getReceiptUUID", this::receiptUuid);
        server.route(SVC + "delOrderReceiptPic", this::delPic);
        server.route(SVC + "getOrderRunPic", this::runPics);
        server.route(SVC + "upLoadOrderRunPic", this::upLoadRunPics);
        server.route(SVC + "getOrdRecShipperAddr", this::shipperAddr);
        server.route(SVC + "getOrderEvent", this::orderEvent);
    }

    /** The pictures of a section ("receipts", "runPics") of an order, as stored (the shipper reviews them here). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> pictures(String section, String orderId) {
        return (List<Map<String, Object>>) section(section).computeIfAbsent(orderId, k -> new ArrayList<>());
    }

    /** The pound note of an order: weights and the stored deli/arri pictures. */
    public Map<String, Object> poundNote(String orderId) {
        return pounds(server.module(StartApi.class).order(orderId));
    }

    // ---- helpers ------------------------------------------------------------------------------

    private CoreApi core() {
        return server.module(CoreApi.class);
    }

    @SuppressWarnings("unchecked")
    private int vhcId(StubServer.Request request) {
        Map<String, Object> user = core().user(request);
        Map<String, Object> vhc = user == null ? null : (Map<String, Object>) user.get("vhc");
        return vhc == null ? 0 : number(vhc.get("vhcId"));
    }

    /** The transport order named by the param when it runs on the requesting driver's vehicle, else null. */
    private Map<String, Object> ownOrder(StubServer.Request request, String param) {
        Map<String, Object> order = request.param(param) == null ? null : server.module(StartApi.class).order(request.param(param));
        int vhcId = vhcId(request);
        return order != null && vhcId != 0 && number(order.get("vhcId")) == vhcId ? order : null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> section(String name) {
        return (Map<String, Object>) store.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static int number(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? 0
                : value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(String.valueOf(value));
    }

    private static double decimal(Object value) {
        return value == null || String.valueOf(value).isEmpty() ? 0
                : value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }

    /** "12,34," to [12, 34]. */
    private static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** A failure the app shows as it is (code 1001). */
    private static Map<String, Object> refuse(String msg) {
        Map<String, Object> reply = CoreApi.fail(msg);
        reply.put("code", 1001);
        return reply;
    }

    private static String statusName(int status) {
        return status == NOT_PASS ? "不通过" : status == PASS ? "已审核" : "待审核";
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** The first file id or guid that the file store does not know, or null. */
    private String unknownFile(List<String> ids) {
        for (String id : ids) {
            if (core().file(id) == null) {
                return id;
            }
        }
        return null;
    }

    /** One stored picture (a receipt, pound note or run photo) as the app's picture lists read it. */
    private Map<String, Object> picture(Map<String, Object> pic, String type) {
        Map<String, Object> file = core().file(String.valueOf(pic.get("guid")));
        int status = number(pic.get("status"));
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", pic.get("id"));
        view.put("guid", pic.get("guid"));
        view.put("uuid", pic.get("guid"));
        view.put("fileId", file == null ? "" : file.get("id"));
        view.put("filePath", file == null ? "" : file.get("file_path"));
        String name = file == null ? "" : String.valueOf(file.get("fileName"));
        view.put("extension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "");
        view.put("status", status);
        view.put("status_name", statusName(status));
        view.put("type", type);
        return view;
    }

    /** A stored picture record for the file with that id or guid. */
    private Map<String, Object> record(String idOrGuid, String type) {
        Map<String, Object> pic = new LinkedHashMap<>();
        pic.put("id", String.valueOf(++nextId));
        pic.put("guid", core().file(idOrGuid).get("guid"));
        pic.put("type", type);
        pic.put("status", WAIT);
        return pic;
    }

    /** The stored record of that file among the pictures, else a new waiting one. */
    private Map<String, Object> keep(List<Map<String, Object>> pictures, String idOrGuid, String type) {
        Object guid = core().file(idOrGuid).get("guid");
        for (Map<String, Object> pic : pictures) {
            if (guid.equals(pic.get("guid"))) {
                return pic;
            }
        }
        return record(idOrGuid, type);
    }

    // ---- the scanned dispatch order -----------------------------------------------------------

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> dispatchOrders() {
        return (List<Map<String, Object>>) store.get("dispatchOrders");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> dispatchByBulk(int bulkId) {
        for (Map<String, Object> dispatch : dispatchOrders()) {
            if (number(((Map<String, Object>) dispatch.get("bulk")).get("id")) == bulkId) {
                return dispatch;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static boolean byWeight(Map<String, Object> dispatch) {
        Map<String, Object> type = (Map<String, Object>) dispatch.get("bulkType");
        return type != null && number(type.get("value")) == 0;
    }

    /** The goods line that still holds one vehicle's quantity, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> goodsFor(Map<String, Object> dispatch) {
        String valid = byWeight(dispatch) ? "weightValid" : "volumeValid";
        for (Map<String, Object> goods : (List<Map<String, Object>>) dispatch.get("goods")) {
            if (decimal(goods.get(valid)) >= decimal(dispatch.get("singleWeight"))) {
                return goods;
            }
        }
        return null;
    }

    private static String amount(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private Object dispatchDetail(StubServer.Request request) {
        if (core().user(request) == null) {
            return CoreApi.fail("请先登录");
        }
        for (Map<String, Object> dispatch : dispatchOrders()) {
            if (dispatch.get("no").equals(request.param("no"))) {
                return CoreApi.ok(dispatch);
            }
        }
        return CoreApi.fail("调度单不存在：" + request.param("no"));
    }

    private Object accept(StubServer.Request request) {
        int vhcId = vhcId(request);
        if (vhcId == 0 || vhcId != number(request.param("vhc"))) {
            return CoreApi.fail("车辆不存在");
        }
        Map<String, Object> dispatch = dispatchByBulk(number(request.param("bulk")));
        if (dispatch == null) {
            return CoreApi.fail("调度单不存在");
        }
        String deli = request.param("deliTime");
        String arri = request.param("arriTime");
        if (deli == null || deli.isEmpty() || arri == null || arri.isEmpty() || arri.compareTo(deli) < 0) {
            return CoreApi.fail("请正确选择提货和卸货时间");
        }
        if (goodsFor(dispatch) == null) {
            return CoreApi.fail("剩余货量不足，不能接单");
        }
        Map<String, Object> acceptance = new LinkedHashMap<>();
        acceptance.put("id", ++nextId);
        acceptance.put("bulk", number(request.param("bulk")));
        acceptance.put("vhcId", vhcId);
        acceptance.put("deliTime", deli);
        acceptance.put("arriTime", arri);
        acceptance.put("gpsx", request.param("gpsx"));
        acceptance.put("gpsy", request.param("gpsy"));
        acceptances.add(acceptance);
        StubServer.log("dispatch order " + dispatch.get("no") + " accepted by vehicle " + vhcId + " as " + acceptance.get("id"));
        return CoreApi.ok(acceptance.get("id"));
    }

    /** The accepted dispatch order becomes a transport order of the vehicle (status 5, to load). */
    @SuppressWarnings("unchecked")
    private Object makeDeal(StubServer.Request request) {
        Map<String, Object> acceptance = null;
        for (Map<String, Object> a : acceptances) {
            if (number(a.get("id")) == number(request.param("id"))) {
                acceptance = a;
            }
        }
        if (acceptance == null || number(acceptance.get("vhcId")) != vhcId(request)) {
            return CoreApi.fail("接单记录不存在");
        }
        if (acceptance.get("orderId") != null) {
            return CoreApi.ok(Integer.parseInt((String) acceptance.get("orderId")));
        }
        Map<String, Object> dispatch = dispatchByBulk(number(acceptance.get("bulk")));
        Map<String, Object> goods = goodsFor(dispatch);
        if (goods == null) {
            return CoreApi.fail("剩余货量不足，不能接单");
        }
        boolean weight = byWeight(dispatch);
        String valid = weight ? "weightValid" : "volumeValid";
        goods.put(valid, amount(decimal(goods.get(valid)) - decimal(dispatch.get("singleWeight"))));

        List<Map<String, Object>> orders = server.module(StartApi.class).orders();
        int id = 0;
        for (Map<String, Object> order : orders) {
            id = Math.max(id, number(order.get("id")));
        }
        id++;
        Map<String, Object> info = (Map<String, Object>) dispatch.get("order");
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", String.valueOf(id));
        order.put("no", "YD" + now("yyyyMMdd") + String.format("%04d", id % 10000));
        order.put("status", 5);
        order.put("pushTo", new ArrayList<>());
        order.put("vhcId", acceptance.get("vhcId"));
        order.put("fromcity", dispatch.get("fromcity"));
        order.put("tocity", dispatch.get("tocity"));
        order.put("fromCityId", dispatch.get("fromCityId"));
        order.put("toCityId", dispatch.get("toCityId"));
        String single = dispatch.get("singleWeight") + (weight ? "吨" : "方");
        order.put("goostype", goods.get("goods_name"));
        order.put("goodsDes", goods.get("goods_name"));
        order.put("goodTypeRatio_text", weight ? "重货" : "泡货");
        order.put("goods", List.of(goods.get("goods_name") + "," + single));
        order.put("weight", weight ? dispatch.get("singleWeight") : "0");
        order.put("volume", weight ? "0" : dispatch.get("singleWeight"));
        Map<String, Object> vhc = (Map<String, Object>) core().user(request).get("vhc");
        order.put("length", server.module(StartApi.class).dictName("VHC_LENGTH", vhc.get("boardLengthId")));
        order.put("broad", server.module(StartApi.class).dictName("VHC_WIDTH", vhc.get("boardWidthId")));
        order.put("cargo_value", amount(decimal(goods.get("unitWorth")) * decimal(dispatch.get("singleWeight"))));
        order.put("weightDes", single);
        order.put("fromcode", dispatch.get("fromCityId"));
        order.put("tocode", dispatch.get("toCityId"));
        order.put("mileage", info.get("mileage"));
        order.put("ord_mode", 0);
        order.put("transname", "ONE_PRICE");
        order.put("deliTime", acceptance.get("deliTime") + ":00");
        order.put("arriTime", acceptance.get("arriTime") + ":00");
        order.put("pubTime", now("yyyy-MM-dd HH:mm:ss"));
        order.put("dealTime", now("yyyy-MM-dd HH:mm:ss"));
        order.put("shipperId", ((Map<String, Object>) info.get("shipper")).get("id"));
        order.put("unit_price", decimal(dispatch.get("unitPrice")));
        order.put("bulkType", ((Map<String, Object>) dispatch.get("bulkType")).get("value"));
        order.put("action_Amount", decimal(dispatch.get("unitPrice")) * decimal(dispatch.get("singleWeight")));
        order.put("dispatchNo", dispatch.get("no"));
        order.put("loc_mileage", dispatch.get("loc_mileage"));
        List<Map<String, Object>> addresses = new ArrayList<>();
        String[] sides = {"loadAddr", "unloadAddr"};
        for (int type = 0; type < 2; type++) {
            Map<String, Object> addr = (Map<String, Object>) info.get(sides[type]);
            Map<String, Object> address = new LinkedHashMap<>();
            address.put("type", type);
            address.put("deli_time", (type == 0 ? acceptance.get("deliTime") : acceptance.get("arriTime")) + ":00");
            address.put("address", addr.get("region") + "" + addr.get("address"));
            address.put("gpsx", addr.get("gpsX"));
            address.put("gpsy", addr.get("gpsY"));
            address.put("linkman", addr.get("linkman"));
            address.put("tel", addr.get("tel"));
            addresses.add(address);
        }
        order.put("orderAddress", addresses);
        order.put("gpsx", addresses.get(0).get("gpsx"));
        order.put("gpsy", addresses.get(0).get("gpsy"));
        orders.add(order);
        acceptance.put("orderId", order.get("id"));
        StubServer.log("dispatch order " + dispatch.get("no") + " made transport order " + order.get("id") + " (" + order.get("no") + ")");
        return CoreApi.ok(id);
    }

    // ---- custom-step files --------------------------------------------------------------------

    /** The order and the step with that id among the steps of the vehicle's orders: {order, step}, or null. */
    @SuppressWarnings("unchecked")
    private Object[] step(StubServer.Request request, int stepId) {
        int vhcId = vhcId(request);
        for (Map<String, Object> order : server.module(StartApi.class).orders()) {
            Map<String, Object> steps = order.get("steps") instanceof Map ? (Map<String, Object>) order.get("steps") : null;
            if (steps == null || vhcId == 0 || number(order.get("vhcId")) != vhcId) {
                continue;
            }
            for (String side : new String[] {"deli_steps", "arri_steps"}) {
                for (Map<String, Object> step : steps.get(side) == null ? new ArrayList<Map<String, Object>>()
                        : (List<Map<String, Object>>) steps.get(side)) {
                    if (number(step.get("id")) == stepId) {
                        return new Object[] {order, step};
                    }
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Object stepFiles(StubServer.Request request) {
        if (step(request, number(request.param("stepId"))) == null) {
            return CoreApi.fail("节点不存在");
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (Object id : (List<Object>) section("stepFiles").getOrDefault(request.param("stepId"), new ArrayList<>())) {
            Map<String, Object> file = core().file(String.valueOf(id));
            if (file != null) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("id", file.get("id"));
                view.put("url", file.get("file_path"));
                view.put("video", String.valueOf(file.get("fileName")).toLowerCase().endsWith(".mp4"));
                files.add(view);
            }
        }
        return CoreApi.ok(files);
    }

    /**
     * The step's files are replaced by the ids sent and the step is done (status 1); a pound step's
     * weight goes to the order's pound note.
     */
    @SuppressWarnings("unchecked")
    private Object saveStepFiles(StubServer.Request request) {
        Object[] found = step(request, number(request.param("stepId")));
        if (found == null) {
            return CoreApi.fail("节点不存在");
        }
        List<String> ids = ids(request.param("ids"));
        if (ids.isEmpty()) {
            return CoreApi.fail("请选择上传图片或视频");
        }
        String unknown = unknownFile(ids);
        if (unknown != null) {
            return CoreApi.fail("文件不存在：" + unknown);
        }
        Map<String, Object> detail = (Map<String, Object>) ((Map<String, Object>) found[1]).get("detail");
        String code = detail == null ? "" : String.valueOf(detail.get("code"));
        if (code.contains("_POUND")) {
            if (decimal(request.param("weight")) <= 0) {
                return CoreApi.fail("请输入吨位");
            }
            pounds((Map<String, Object>) found[0]).put(code.contains("DELI_") ? "deliWeight" : "arriWeight", request.param("weight"));
        }
        section("stepFiles").put(request.param("stepId"), new ArrayList<Object>(ids));
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("value", 1);
        ((Map<String, Object>) found[1]).put("status", status);
        StubServer.log("step " + request.param("stepId") + " files " + ids);
        return CoreApi.ok(null);
    }

    // ---- bulk pound notes ---------------------------------------------------------------------

    private Map<String, Object> pounds(Map<String, Object> order) {
        @SuppressWarnings("unchecked")
        Map<String, Object> pounds = (Map<String, Object>) section("pounds").computeIfAbsent(String.valueOf(order.get("id")), k -> {
            Map<String, Object> empty = new LinkedHashMap<>();
            for (String key : new String[] {"deliWeight", "arriWeight", "deliVolume", "arriVolume"}) {
                empty.put(key, "0");
            }
            empty.put("deli", new ArrayList<>());
            empty.put("arri", new ArrayList<>());
            return empty;
        });
        return pounds;
    }

    @SuppressWarnings("unchecked")
    private Object poundPic(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        Map<String, Object> pounds = pounds(order);
        Map<String, Object> view = new LinkedHashMap<>();
        for (String key : new String[] {"deliWeight", "arriWeight", "deliVolume", "arriVolume"}) {
            view.put(key, pounds.get(key));
        }
        for (String side : new String[] {"deli", "arri"}) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> pic : (List<Map<String, Object>>) pounds.get(side)) {
                list.add(picture(pic, side));
            }
            view.put(side + "_pounds", list);
        }
        return CoreApi.ok(view);
    }

    /** Both weights (tons, or m³ for a bulk order by volume) and the complete lists of note ids. */
    @SuppressWarnings("unchecked")
    private Object upLoadPoundPic(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        if (number(order.get("status")) >= 30) {
            return refuse("交易已完成，磅单不能再修改");
        }
        List<String> deli = ids(request.param("deliPicIds"));
        List<String> arri = ids(request.param("arriPicIds"));
        if (deli.isEmpty() || decimal(request.param("deliWeight")) <= 0) {
            return CoreApi.fail("请上传提货磅单并填写提货量");
        }
        if (arri.isEmpty() != (decimal(request.param("arriWeight")) <= 0)) {
            return CoreApi.fail("卸货磅单和卸货量需同时填写");
        }
        List<String> all = new ArrayList<>(deli);
        all.addAll(arri);
        String unknown = unknownFile(all);
        if (unknown != null) {
            return CoreApi.fail("文件不存在：" + unknown);
        }
        Map<String, Object> pounds = pounds(order);
        boolean volume = number(order.get("bulkType")) != 0;
        pounds.put(volume ? "deliVolume" : "deliWeight", request.param("deliWeight"));
        pounds.put(volume ? "arriVolume" : "arriWeight", arri.isEmpty() ? "0" : request.param("arriWeight"));
        String[][] sides = {{"deli", request.param("deliPicIds")}, {"arri", request.param("arriPicIds")}};
        for (String[] side : sides) {
            List<Map<String, Object>> kept = new ArrayList<>();
            for (String id : ids(side[1])) {
                kept.add(keep((List<Map<String, Object>>) pounds.get(side[0]), id, side[0]));
            }
            pounds.put(side[0], kept);
        }
        StubServer.log("pound notes of order " + order.get("id") + ": " + deli + " / " + arri);
        return CoreApi.ok(null);
    }

    // ---- electronic receipts ------------------------------------------------------------------

    /** The receipts of the order: f_status "2" once the file with the receipt's guid arrived, else "-1". */
    private Object receiptPics(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        String type = request.param("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> receipt : pictures("receipts", String.valueOf(order.get("id")))) {
            if (type == null || type.equals(String.valueOf(receipt.get("type")))) {
                Map<String, Object> view = picture(receipt, null);
                view.put("orderStatus", number(order.get("status")));
                view.put("f_status", core().file(String.valueOf(receipt.get("guid"))) == null ? "-1" : "2");
                list.add(view);
            }
        }
        return CoreApi.ok(list);
    }

    /**
     * map: {"list index": "the receipt's guid, or '' for a new one"}; answers {"list index": guid}.
     * A resent receipt gets a new guid and waits for review again.
     */
    private Object receiptUuid(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "order_id");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        if (number(order.get("status")) >= 30) {
            return CoreApi.fail("交易已完成，回单不能再修改");
        }
        Map<String, String> wanted;
        try {
            wanted = StubServer.GSON.fromJson(request.param("map"), new TypeToken<LinkedHashMap<String, String>>() { }.getType());
        } catch (RuntimeException e) {
            wanted = null;
        }
        if (wanted == null || wanted.isEmpty()) {
            return CoreApi.fail("没有要上传的回单");
        }
        List<Map<String, Object>> receipts = pictures("receipts", String.valueOf(order.get("id")));
        Map<String, String> guids = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : wanted.entrySet()) {
            Map<String, Object> receipt = null;
            for (Map<String, Object> r : receipts) {
                if (entry.getValue() != null && !entry.getValue().isEmpty() && entry.getValue().equals(r.get("guid"))) {
                    receipt = r;
                }
            }
            if (receipt == null) {
                receipt = new LinkedHashMap<>();
                receipt.put("id", String.valueOf(++nextId));
                receipt.put("type", String.valueOf(number(request.param("type"))));
                receipts.add(receipt);
            }
            receipt.put("guid", UUID.randomUUID().toString().replace("-", ""));
            receipt.put("status", WAIT);
            guids.put(entry.getKey(), (String) receipt.get("guid"));
        }
        StubServer.log("receipt guids for order " + order.get("id") + ": " + guids);
        return CoreApi.ok(guids);
    }

    /** receiptPicId: a receipt's id or a run photo's file id. Passed pictures stay. */
    private Object delPic(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        if (number(order.get("status")) >= 30) {
            return refuse("交易已完成，不能删除");
        }
        String id = request.param("receiptPicId");
        for (String section : new String[] {"receipts", "runPics"}) {
            List<Map<String, Object>> pictures = pictures(section, String.valueOf(order.get("id")));
            for (Map<String, Object> pic : pictures) {
                Map<String, Object> file = core().file(String.valueOf(pic.get("guid")));
                if (id != null && (id.equals(pic.get("id")) || file != null && id.equals(file.get("id")))) {
                    if (number(pic.get("status")) == PASS) {
                        return refuse("已审核的图片不能删除");
                    }
                    pictures.remove(pic);
                    StubServer.log("deleted picture " + id + " of order " + order.get("id"));
                    return CoreApi.ok(null);
                }
            }
        }
        return refuse("图片不存在");
    }

    // ---- transport photos ---------------------------------------------------------------------

    private Object runPics(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> pic : pictures("runPics", String.valueOf(order.get("id")))) {
            list.add(picture(pic, String.valueOf(pic.get("type"))));
        }
        return CoreApi.ok(list);
    }

    /** Guid lists per picture type ("g1,g2,"); the new ones are added, waiting for review. */
    private Object upLoadRunPics(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        if (number(order.get("status")) >= 30) {
            return refuse("交易已完成，不能再上传");
        }
        List<String> all = new ArrayList<>();
        for (String[] type : RUN_TYPES) {
            all.addAll(ids(request.param(type[0])));
        }
        String unknown = unknownFile(all);
        if (unknown != null) {
            return CoreApi.fail("文件不存在：" + unknown);
        }
        List<Map<String, Object>> pictures = pictures("runPics", String.valueOf(order.get("id")));
        for (String[] type : RUN_TYPES) {
            for (String guid : ids(request.param(type[0]))) {
                Map<String, Object> pic = keep(pictures, guid, type[1]);
                if (!pictures.contains(pic)) {
                    pictures.add(pic);
                }
            }
        }
        StubServer.log("run photos of order " + order.get("id") + ": " + all);
        return CoreApi.ok(null);
    }

    // ---- receipt address and requirements -----------------------------------------------------

    private Object shipperAddr(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "orderId");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        Object address = section("receiptAddress").get(String.valueOf(number(order.get("shipperId"))));
        return CoreApi.ok(address == null ? "" : address);
    }

    /** The order's latest event of that type (26: the receipt requirements) as {remark}; none: no data. */
    @SuppressWarnings("unchecked")
    private Object orderEvent(StubServer.Request request) {
        Map<String, Object> order = ownOrder(request, "order_id");
        if (order == null) {
            return CoreApi.fail("运单不存在");
        }
        Map<String, Object> found = null;
        for (Map<String, Object> event : (List<Map<String, Object>>) section("orderEvents")
                .getOrDefault(String.valueOf(order.get("id")), new ArrayList<>())) {
            if (number(event.get("type")) == number(request.param("type"))) {
                found = new LinkedHashMap<>();
                found.put("remark", event.get("remark"));
            }
        }
        return CoreApi.ok(found);
    }
}
