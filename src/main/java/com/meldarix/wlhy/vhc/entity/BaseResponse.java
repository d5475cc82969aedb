package com.meldarix.wlhy.vhc.entity;

import com.meldarix.wlhy.vhc.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * The server's reply envelope {"success":..,"code":..,"msg":..,"data":..}; other keys are
 * ignored. data is kept as text: a string as it is, a number or boolean as its plain text
 * (57, not 57.0), an object or array as JSON, "" when absent. A missing or unreadable reply is a
 * failure.
 */
public class BaseResponse {
    public boolean success;
    public String msg;
    public int code;
    public String data = "";

    public BaseResponse(Map<String, Object> map) {
        read(map);
    }

    public BaseResponse(String json) {
        try {
            read(GsonUtils.fromJson(json, Map.class));
        } catch (RuntimeException e) {
            success = false;
        }
    }

    private void read(Map<?, ?> map) {
        if (map == null) {
            return;
        }
        Object ok = map.get("success");
        success = ok instanceof Boolean ? (Boolean) ok : "true".equals(String.valueOf(ok));
        msg = map.get("msg") == null ? null : String.valueOf(map.get("msg"));
        Object c = map.get("code");
        if (c instanceof Number) {
            code = ((Number) c).intValue();
        } else if (c != null && String.valueOf(c).matches("-?\\d+")) {
            code = Integer.parseInt(String.valueOf(c));
        }
        Object d = map.get("data");
        data = d == null ? "" : d instanceof String ? (String) d : GsonUtils.toJson(d);
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public boolean getFlag() {
        return success;
    }

    /** Sets the error text that msg shows. */
    public void setDescription(String description) {
        msg = description;
    }

    /** data read as clazz, null when empty. */
    public <T> T getObj(Class<T> clazz) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        return GsonUtils.fromJson(data, clazz);
    }

    /** data read as an ArrayList of clazz, null when empty. */
    public <T> ArrayList<T> getObjList(Class<T> clazz) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        return (ArrayList<T>) GsonUtils.fromJsonList(data, clazz);
    }
}
