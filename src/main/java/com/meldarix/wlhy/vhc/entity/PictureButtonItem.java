package com.meldarix.wlhy.vhc.entity;

/**
 * 图片控件的数据：一张图片（或视频）的本地路径/地址、服务器 id、审核状态和上传状态
 */
public class PictureButtonItem {
    // 上传状态 intState
    public static final int STATE_NEW = 0;      // 空位，还没有图片
    public static final int STATE_SUCEED = 1;   // 已上传到服务器
    public static final int STATE_NONE = 2;     // 有图片，尚未上传
    public static final int STATE_FAIL = 3;     // 上传失败

    // 审核状态 status（与服务器的状态码一致）
    public static final int PSTATE_NOT_UP = -2;      // 本地新加，服务器上没有
    public static final int PSTATE_NOT_PASS = -1;    // 审核不通过
    public static final int PSTATE_WAIT = 0;         // 待审核
    public static final int PSTATE_PASS = 1;         // 已审核
    public static final int PSTATE_UPLOAD_FAIL = 2;  // 等待上传（上次上传失败）

    private int status = PSTATE_NOT_UP;
    private String str_uuid = "";
    private String str_value = "";
    private String str_tv_text = "";
    private int intState = STATE_NEW;
    private String str_id = "";
    private String last_id = "";
    private String extension = "";
    private String mimeType = "";

    public PictureButtonItem() {
    }

    public PictureButtonItem(int status, String uuid, String value, String tvText) {
        this.status = status;
        this.str_uuid = uuid;
        this.str_value = value;
        this.str_tv_text = tvText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStr_uuid() {
        return str_uuid;
    }

    public void setStr_uuid(String str_uuid) {
        this.str_uuid = str_uuid;
    }

    public String getStr_value() {
        return str_value;
    }

    public void setStr_value(String str_value) {
        this.str_value = str_value;
    }

    public String getStr_tv_text() {
        return str_tv_text;
    }

    public void setStr_tv_text(String str_tv_text) {
        this.str_tv_text = str_tv_text;
    }

    public int getIntState() {
        return intState;
    }

    public void setIntState(int intState) {
        this.intState = intState;
    }

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
    }

    public String getLast_id() {
        return last_id;
    }

    public void setLast_id(String last_id) {
        this.last_id = last_id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
