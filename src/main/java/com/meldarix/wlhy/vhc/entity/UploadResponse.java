package com.meldarix.wlhy.vhc.entity;

import com.google.gson.JsonParseException;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;

/**
 * Reply of file/upload4mobile: {"flag":true,"msg":..,"obj":{SysFile}}. Unreadable text is a
 * failure.
 */
public class UploadResponse {
    private boolean flag;
    private SysFile obj;

    public UploadResponse(String body) {
        try {
            UploadResponse response = GsonUtils.fromJson(body, UploadResponse.class);
            if (response != null) {
                flag = response.flag && response.obj != null;
                obj = response.obj;
            }
        } catch (JsonParseException e) {
            flag = false;
        }
    }

    public boolean getFlag() {
        return flag;
    }

    public SysFile getObj() {
        return obj;
    }
}
