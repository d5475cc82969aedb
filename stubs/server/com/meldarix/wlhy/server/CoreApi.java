package com.meldarix.wlhy.server;

import com.google.gson.reflect.TypeToken;
import com.meldarix.wlhy.vhc.common.util.MD5Util;
import com.meldarix.wlhy.vhc.safe.AES;
import com.meldarix.wlhy.vhc.safe.IntefBlur;
import com.meldarix.wlhy.vhc.safe.SHA1;

import java.lang.reflect.Type;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Core endpoints: driver log-in (SHARETOKEN header and JSESSIONID cookie), the app's ClientAPI
 * protocol (token issue, the encrypted "en" host, the plain apim/base/batch hosts dispatching the
 * methods of {@link StubServer#method}) and the file store (file/upload4mobile, filestorage/ID).
 * Data: data/core.json (drivers, each with his vehicle; the files the file store starts with, their
 * bytes beside it in data). Replies are the app's envelope {success, code, msg, data}: see {@link #ok}
 * and {@link #fail}.
 */
public final class CoreApi implements StubServer.Module {
    private static final long TOKEN_LIFE = 2 * 60 * 60 * 1000L;
    private static final Type MAP = new TypeToken<LinkedHashMap<String, Object>>() { }.getType();

    private StubServer server;
    private List<Map<String, Object>> drivers;
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();

    private static final class Token {
        final int userId;
        final long issued = System.currentTimeMillis();

        Token(int userId) {
            this.userId = userId;
        }

        boolean expired() {
            return System.currentTimeMillis() - issued > TOKEN_LIFE;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(StubServer server) {
        this.server = server;
        Map<String, Object> core = server.load("core");
        drivers = (List<Map<String, Object>>) core.get("drivers");
        // the files the store starts with (their bytes in data), named by guid in other areas' data (receipts)
        for (Map<String, Object> file : (List<Map<String, Object>>) core.getOrDefault("files", List.of())) {
            String name = (String) file.get("fileName");
            keep((String) file.get("id"), (String) file.get("guid"), name, server.loadFile(name));
        }
        server.route("login", this::login);
        server.route("gsh-server-http/en", this::encrypted);
        for (String host : new String[] {"apim", "base", "batch"}) {
            server.route("gsh-server-http/" + host, this::plain);
        }
        server.route("file/upload4mobile", this::upload);
        server.route("filestorage/", this::download);
    }

    /**
     * The logged-in driver of a request, found by its SHARETOKEN header, its ClientAPI token (query
     * TO) or its JSESSIONID cookie; null when none is valid. The driver map holds id, loginName,
     * mobile, realName, idcardNo, verified and his vehicle under "vhc" (vhcId, plate, ...).
     */
    public Map<String, Object> user(StubServer.Request request) {
        for (String token : new String[] {request.header("SHARETOKEN"), request.query.get("TO")}) {
            Token t = token == null ? null : tokens.get(token);
            if (t != null && !t.expired() && driver(t.userId) != null) {
                return driver(t.userId);
            }
        }
        Integer id = sessions.get(request.cookie("JSESSIONID"));
        return id == null ? null : driver(id);
    }

    /** The driver accounts of the store (the live list): modules that create accounts add them here. */
    public List<Map<String, Object>> drivers() {
        return drivers;
    }

    /** A driver account as the app's UserInfo reads it (see vehicle); his vehicle fields when he has one. */
    public Map<String, Object> userInfo(Map<String, Object> driver) {
        Map<String, Object> info = driver.get("vhc") != null ? vehicle(driver) : new LinkedHashMap<>();
        info.put("userId", driver.get("id"));
        info.put("driver_mobile", driver.get("mobile"));
        return info;
    }

    /** A stored file's record (id, guid, fileName, fileSize, file_path) by id or guid; null when unknown. */
    public Map<String, Object> file(String idOrGuid) {
        if (files.containsKey(idOrGuid)) {
            return files.get(idOrGuid);
        }
        for (Map<String, Object> meta : files.values()) {
            if (meta.get("guid").equals(idOrGuid)) {
                return meta;
            }
        }
        return null;
    }

    /** A success envelope (code 200) carrying data. */
    public static Map<String, Object> ok(Object data) {
        return envelope(true, 200, "操作成功", data);
    }

    /** A failure envelope (code 500) with the message the app shows. */
    public static Map<String, Object> fail(String msg) {
        return envelope(false, 500, msg, null);
    }

    private static Map<String, Object> envelope(boolean success, int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", success);
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    private Map<String, Object> driver(int id) {
        for (Map<String, Object> driver : drivers) {
            if (((Number) driver.get("id")).intValue() == id) {
                return driver;
            }
        }
        return null;
    }

    private String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(userId));
        return token;
    }

    private Object login(StubServer.Request request) {
        String name = request.param("loginName");
        String password = request.param("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return fail("请输入账号和密码");
        }
        Map<String, Object> driver = null;
        for (Map<String, Object> d : drivers) {
            if (name.equals(d.get("loginName")) || name.equals(d.get("mobile"))) {
                driver = d;
            }
        }
        if (driver == null || !password.equals(driver.get("password"))) {
            return fail("账号或密码错误");
        }
        int id = ((Number) driver.get("id")).intValue();
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, id);
        Map<String, Object> body = envelope(true, 200, "登录成功", null);
        Map<String, Object> user = new LinkedHashMap<>(driver);
        user.remove("vhc");
        body.put("user", user);
        if (driver.get("vhc") != null) {
            body.put("vhc", vehicle(driver));
        }
        StubServer.log("login " + name);
        // setting login.plainCookie: the session cookie without attributes ("JSESSIONID=…")
        return StubServer.Reply.json(body).header("SHARETOKEN", issueToken(id))
                .header("Set-Cookie", "JSESSIONID=" + session + (Boolean.getBoolean("login.plainCookie") ? "" : "; Path=/"));
    }

    /** The driver's vehicle as the app's UserInfo reads it: with the driver's ids and identity. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> vehicle(Map<String, Object> driver) {
        Map<String, Object> vhc = new LinkedHashMap<>((Map<String, Object>) driver.get("vhc"));
        vhc.put("userId", driver.get("id"));
        vhc.put("currentVhcId", vhc.get("vhcId"));
        vhc.put("realName", driver.get("realName"));
        vhc.put("idcardNo", driver.get("idcardNo"));
        vhc.put("verified", driver.get("verified"));
        vhc.put("driver_name", driver.get("realName"));
        vhc.put("driver_mobile", driver.get("mobile"));
        return vhc;
    }

    /**
     * Without TO the body SD is the plain token request {"method":"AppSecurityService.getToken",
     * "params":{"user_id":N}}. With TO, L must be MD5(SD) and SI SHA1(SD + L + TI); SD is then the
     * call encrypted with the token's key, and so is the answer. Token errors (9003 unknown, 9004
     * expired) are answered in plain JSON, since the key is not known.
     */
    private Object encrypted(StubServer.Request request) throws Exception {
        String sd = request.param("SD");
        String to = request.query.get("TO");
        if (sd == null) {
            return fail("缺少参数");
        }
        if (to == null) {
            return issue(sd);
        }
        Token token = tokens.get(to);
        if (token == null) {
            return envelope(false, 9003, "token无效", null);
        }
        if (token.expired()) {
            tokens.remove(to);
            return envelope(false, 9004, "token已过期", null);
        }
        String l = request.query.get("L");
        if (!MD5Util.getMD5Str(sd).equals(l) || !SHA1.sign(sd + l + request.query.get("TI"), "", "UTF-8").equals(request.query.get("SI"))) {
            return fail("签名错误");
        }
        String key = new IntefBlur().decode(to, token.userId);
        Map<String, Object> call;
        try {
            call = StubServer.GSON.fromJson(AES.decrypt(sd, key), MAP);
        } catch (Exception e) {
            return fail("解密失败");
        }
        request.form.clear();
        if (call.get("params") instanceof Map) {
            for (Map.Entry<?, ?> param : ((Map<?, ?>) call.get("params")).entrySet()) {
                Object value = param.getValue();
                request.form.put(String.valueOf(param.getKey()), value instanceof String ? (String) value : StubServer.GSON.toJson(value));
            }
        }
        String name = (String) call.get("method");
        StubServer.Handler method = server.method(name);
        Object answer = method == null ? fail("没有该方法：" + name) : method.handle(request);
        return new StubServer.Reply(200, "text/plain;charset=UTF-8",
                AES.encrypt(StubServer.GSON.toJson(answer), key).getBytes(StandardCharsets.UTF_8));
    }

    private Object issue(String sd) {
        Map<String, Object> call = StubServer.GSON.fromJson(sd, MAP);
        if (!"AppSecurityService.getToken".equals(call.get("method"))) {
            return fail("请先获取token");
        }
        Object userId = call.get("params") instanceof Map ? ((Map<?, ?>) call.get("params")).get("user_id") : null;
        int id = userId instanceof Number ? ((Number) userId).intValue() : 0;
        if (id != 0 && driver(id) == null) {
            return fail("用户不存在");
        }
        return ok(issueToken(id));
    }

    /** apim/base/batch: the method named by the form field methodIdentifier, unencrypted. */
    private Object plain(StubServer.Request request) throws Exception {
        String name = request.param("methodIdentifier");
        StubServer.Handler method = server.method(name);
        return method == null ? fail("没有该方法：" + name) : method.handle(request);
    }

    /** Multipart filedata (one or more files) plus fields; answers {flag, msg, obj: the first file}. */
    private Object upload(StubServer.Request request) {
        List<StubServer.Upload> uploads = request.files.get("filedata");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("flag", uploads != null);
        reply.put("msg", uploads != null ? "上传成功" : "没有上传文件");
        if (uploads != null) {
            for (StubServer.Upload upload : uploads) {
                String id = String.valueOf(files.size() + 1);
                // a file for a slot whose guid the app was given (a receipt, getReceiptUUID) keeps that guid
                String named = request.param("guid");
                String guid = named != null && !named.isEmpty() ? named : UUID.randomUUID().toString().replace("-", "");
                reply.putIfAbsent("obj", keep(id, guid, upload.fileName, upload.content));
                StubServer.log("stored file " + id + " " + upload.fileName + " (" + upload.content.length + " bytes)");
            }
        }
        return reply;
    }

    private Map<String, Object> keep(String id, String guid, String fileName, byte[] content) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("id", id);
        meta.put("guid", guid);
        meta.put("fileName", fileName);
        meta.put("fileSize", content.length);
        meta.put("file_path", "http://127.0.0.1:" + server.port() + "/filestorage/" + guid);
        files.put(id, meta);
        contents.put(id, content);
        return meta;
    }

    private Object download(StubServer.Request request) {
        Map<String, Object> meta = file(request.path.substring("filestorage/".length()));
        if (meta == null) {
            return StubServer.Reply.text(404, "没有该文件");
        }
        String type = URLConnection.guessContentTypeFromName((String) meta.get("fileName"));
        return new StubServer.Reply(200, type == null ? "application/octet-stream" : type, contents.get(meta.get("id")));
    }
}
