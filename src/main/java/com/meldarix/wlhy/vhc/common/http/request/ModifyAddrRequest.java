package com.meldarix.wlhy.vhc.common.http.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同意/拒绝托运人的地址调整（加密接口 orderService.modifyAddr）。
 * getMap() 是 LinkedHashMap，ClientAPI 从中取出 methodIdentifier。
 */
public class ModifyAddrRequest {
    private final long chgId;
    private boolean accept;

    public ModifyAddrRequest(long chgId) {
        this.chgId = chgId;
    }

    public void setAccept(boolean accept) {
        this.accept = accept;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("methodIdentifier", "orderService.modifyAddr");
        map.put("chg_id", chgId);
        map.put("accept", accept);
        return map;
    }
}
