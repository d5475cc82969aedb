package com.meldarix.wlhy.server;

import com.baidu.ocr.sdk.OCR;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Endpoints of the authorisation SDK (com.pelmelix.majorcstm.sdk.auth): the init ticket, the
 * agreement page, SMS codes, ID card uploads, the real-name certificate, vehicle authorisation,
 * its share to the mini program and its query. Bodies are JSON; replies are the SDK's envelope
 * {status, message, data} with status "1001" for success. Every call but init needs the ticket
 * header init gave. The recognition engine is not here: the portrait side's printed text is what
 * its JPEG carries as comment (read as the OCR stand-in reads a bank card), giving the name
 * ("姓名 …") and the 18-digit ID number; a picture without it answers no name or number.
 */
public final class PelmelixApi implements StubServer.Module {

    static final String OK = "1001";
    static final String REFUSED = "1002";
    static final String BAD_TICKET = "1003";
    static final String NOT_FOUND = "1004";

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern PLATE = Pattern.compile(
            "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{5,6}$");
    private static final Pattern NAME = Pattern.compile("姓\\s*名\\s*(\\S+)");
    private static final Pattern ID_NUMBER = Pattern.compile("(?<![0-9])[0-9]{17}[0-9X](?![0-9X])");

    private interface Action {
        Map<String, Object> run(Map<String, Object> body) throws Exception;
    }

    private final SecureRandom random = new SecureRandom();
    private Map<String, Object> store;

    @Override
    public void register(StubServer server) {
        store = server.load("pelmelix");
        server.route("vehicleauth/sdk/init", this::init);
        server.route("vehicleauth/protocol", request -> new StubServer.Reply(200, "text/html;charset=UTF-8",
                PROTOCOL_PAGE.getBytes(StandardCharsets.UTF_8)));
        server.route("vehicleauth/sms/send", withTicket(this::sendSmsCode));
        server.route("vehicleauth/ocr/idcard", withTicket(this::uploadIdCard));
        server.route("vehicleauth/certificate", withTicket(this::certificate));
        server.route("vehicleauth/vehicle/apply", withTicket(this::vehicleApply));
        server.route("vehicleauth/vehicle/share", withTicket(this::vehicleShare));
        server.route("vehicleauth/vehicle/info", withTicket(this::vehicleInfo));
    }

    /** The SMS code last sent to the phone and not used yet, or null. */
    public String smsCode(String phone) {
        Map<String, Object> sms = find("smsCodes", "phone", phone);
        return sms == null ? null : (String) sms.get("code");
    }

    private Object init(StubServer.Request request) {
        Map<String, Object> body = body(request);
        Map<String, Object> app = find("apps", "appId", body.get("appId"));
        if (app == null) {
            return reply(REFUSED, "应用未登记: " + body.get("appId"), null);
        }
        String ticket = "TK" + hex(16);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("ticket", ticket);
        entry.put("appId", app.get("appId"));
        entry.put("issuedAt", System.currentTimeMillis());
        list("tickets").add(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ticket", ticket);
        data.put("appId", app.get("appId"));
        data.put("merchantCode", app.get("merchantCode"));
        data.put("protocolUrl", "http://" + request.header("Host") + "/vehicleauth/protocol");
        return reply(OK, "初始化成功", data);
    }

    private Map<String, Object> sendSmsCode(Map<String, Object> body) {
        String phone = str(body.get("phone"));
        if (!MOBILE.matcher(phone).matches()) {
            return reply(REFUSED, "手机号格式不正确", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        list("smsCodes").removeIf(sms -> phone.equals(sms.get("phone")));
        Map<String, Object> sms = new LinkedHashMap<>();
        sms.put("phone", phone);
        sms.put("code", code);
        sms.put("sentAt", System.currentTimeMillis());
        list("smsCodes").add(sms);
        StubServer.log("pelmelix: SMS code " + code + " to " + phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", phone);
        data.put("expiresIn", setting("smsCodeSeconds"));
        return reply(OK, "验证码已发送", data);
    }

    /**
     * Keeps the picture of one card side (1 portrait, 2 emblem), names it by its digest and reads
     * the portrait's name and ID number from its text.
     */
    private Map<String, Object> uploadIdCard(Map<String, Object> body) throws Exception {
        String side = str(body.get("side"));
        if (!side.equals("1") && !side.equals("2")) {
            return reply(REFUSED, "证件面不正确", null);
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(str(body.get("imageBase64")));
        } catch (IllegalArgumentException e) {
            return reply(REFUSED, "图片数据无效", null);
        }
        boolean jpeg = image.length > 3 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
        boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (!jpeg && !png) {
            return reply(REFUSED, "请上传JPG或PNG格式的证件照片", null);
        }
        StringBuilder digest = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(image)) {
            digest.append(String.format("%02x", b));
        }
        String identify = "IDC" + side + "-" + digest.substring(0, 20);
        if (find("uploads", "identify", identify) == null) {
            Map<String, Object> upload = new LinkedHashMap<>();
            upload.put("identify", identify);
            upload.put("side", side);
            upload.put("filename", body.get("filename"));
            upload.put("bytes", image.length);
            list("uploads").add(upload);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("identify", identify);
        data.put("side", side);
        String text = jpeg && side.equals("1") ? OCR.jpegComment(image) : "";
        Matcher name = NAME.matcher(text);
        Matcher number = ID_NUMBER.matcher(text);
        data.put("name", name.find() ? name.group(1) : null);
        data.put("idCard", number.find() ? number.group() : null);
        boolean read = data.get("name") != null || data.get("idCard") != null;
        return reply(OK, read ? "识别成功" : "已上传，未识别到证件文字", data);
    }

    private Map<String, Object> certificate(Map<String, Object> body) {
        String phone = str(body.get("phone"));
        Map<String, Object> sms = find("smsCodes", "phone", phone);
        if (sms == null) {
            return reply(REFUSED, "请先获取验证码", null);
        }
        if (System.currentTimeMillis() - ((Number) sms.get("sentAt")).longValue() > setting("smsCodeSeconds") * 1000L) {
            return reply(REFUSED, "验证码已过期，请重新获取", null);
        }
        if (!sms.get("code").equals(str(body.get("verifyCode")))) {
            return reply(REFUSED, "验证码错误", null);
        }
        Map<String, Object> face = find("uploads", "identify", body.get("identifyFace"));
        if (face == null || !"1".equals(face.get("side"))) {
            return reply(REFUSED, "请上传身份证人像面", null);
        }
        Map<String, Object> nation = find("uploads", "identify", body.get("identifyNation"));
        if (nation == null || !"2".equals(nation.get("side"))) {
            return reply(REFUSED, "请上传身份证国徽面", null);
        }
        String name = str(body.get("name"));
        String idCard = str(body.get("idCard"));
        if (name.isEmpty() || idCard.isEmpty()) {
            return reply(REFUSED, "未识别到姓名和身份证号，请重新上传身份证人像面", null);
        }
        list("smsCodes").remove(sms);
        Map<String, Object> user = find("users", "phone", phone);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("appUserId", "AU" + (10001 + list("users").size()));
            user.put("phone", phone);
            list("users").add(user);
        }
        user.put("name", name);
        user.put("idCard", idCard);
        user.put("identifyFace", face.get("identify"));
        user.put("identifyNation", nation.get("identify"));
        user.put("certifiedAt", System.currentTimeMillis());
        StubServer.log("pelmelix: " + user.get("appUserId") + " certified: " + name + ", ID " + idCard + ", phone " + phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appUserId", user.get("appUserId"));
        data.put("phone", phone);
        data.put("name", user.get("name"));
        data.put("idCard", user.get("idCard"));
        return reply(OK, "实名认证成功", data);
    }

    private Map<String, Object> vehicleApply(Map<String, Object> body) {
        String appUserId = str(body.get("appUserId"));
        String vno = str(body.get("vno"));
        if (find("users", "appUserId", appUserId) == null) {
            return reply(REFUSED, "用户未实名认证", null);
        }
        if (!PLATE.matcher(vno).matches()) {
            return reply(REFUSED, "车牌号格式不正确", null);
        }
        list("vehicleAuths").removeIf(a -> appUserId.equals(a.get("appUserId")) && vno.equals(a.get("vno")));
        long ttl = setting("tokenSeconds");
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("appUserId", appUserId);
        auth.put("vno", vno);
        auth.put("accessToken", hex(16));
        auth.put("ttl", ttl);
        auth.put("expiresAt", System.currentTimeMillis() + ttl * 1000L);
        list("vehicleAuths").add(auth);
        Map<String, Object> data = new LinkedHashMap<>(auth);
        data.remove("expiresAt");
        return reply(OK, "车辆授权成功", data);
    }

    private Map<String, Object> vehicleShare(Map<String, Object> body) {
        Map<String, Object> auth = vehicleAuth(body);
        if (auth == null) {
            return reply(NOT_FOUND, "车辆未授权", null);
        }
        String shareId = "SH" + (list("shares").size() + 1) + hex(4);
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("shareId", shareId);
        share.put("appUserId", auth.get("appUserId"));
        share.put("vno", auth.get("vno"));
        share.put("path", store("settings").get("miniProgramPath") + "?shareId=" + shareId);
        list("shares").add(share);
        return reply(OK, "分享已生成", new LinkedHashMap<>(share));
    }

    private Map<String, Object> vehicleInfo(Map<String, Object> body) {
        Map<String, Object> auth = vehicleAuth(body);
        if (auth == null) {
            return reply(NOT_FOUND, "车辆未授权", null);
        }
        long left = (((Number) auth.get("expiresAt")).longValue() - System.currentTimeMillis()) / 1000L;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appUserId", auth.get("appUserId"));
        data.put("vno", auth.get("vno"));
        data.put("authStatus", left > 0 ? "1" : "2");
        data.put("ttl", Math.max(left, 0));
        return reply(OK, left > 0 ? "车辆已授权" : "车辆授权已过期", data);
    }

    /** The live authorisation of body's appUserId and vno, or null. */
    private Map<String, Object> vehicleAuth(Map<String, Object> body) {
        for (Map<String, Object> auth : list("vehicleAuths")) {
            if (auth.get("appUserId").equals(body.get("appUserId")) && auth.get("vno").equals(body.get("vno"))) {
                return auth;
            }
        }
        return null;
    }

    private StubServer.Handler withTicket(Action action) {
        return request -> {
            if (find("tickets", "ticket", request.header("ticket")) == null) {
                return reply(BAD_TICKET, "ticket无效，请先初始化", null);
            }
            return action.run(body(request));
        };
    }

    private static Map<String, Object> body(StubServer.Request request) {
        Map<String, Object> body = StubServer.GSON.fromJson(request.text(), Map.class);
        return body == null ? new LinkedHashMap<>() : body;
    }

    private static Map<String, Object> reply(String status, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        return (List<Map<String, Object>>) store.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> store(String name) {
        return (Map<String, Object>) store.get(name);
    }

    private long setting(String name) {
        return ((Number) store("settings").get(name)).longValue();
    }

    private Map<String, Object> find(String list, String key, Object value) {
        for (Map<String, Object> item : list(list)) {
            if (value != null && value.equals(item.get(key))) {
                return item;
            }
        }
        return null;
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    private String hex(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder text = new StringBuilder();
        for (byte b : raw) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    private static final String PROTOCOL_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<title>用户协议与隐私政策</title></head><body><h3>用户协议与隐私政策</h3>"
            + "<p>实名认证与车辆授权会采集您的身份证照片、手机号和车牌号，仅用于身份核验与车辆授权，"
            + "不会用于其他目的。</p>"
            + "<button onclick=\"ucenter.exec('closeWindow','protocol','')\">我已阅读</button></body></html>";
}
