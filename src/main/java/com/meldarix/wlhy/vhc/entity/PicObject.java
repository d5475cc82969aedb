package com.meldarix.wlhy.vhc.entity;

/**
 * 订单图片（回单、运输照片），服务器 getOrderReceiptPics / getOrderRunPic 返回的一项
 */
public class PicObject {
    private String id;
    private String guid;
    private String uuid;
    private String filePath;
    private int status;          // 审核状态，见 PictureButtonItem.PSTATE_*
    private int orderStatus;     // 订单状态
    private String type;         // TD_ATTA_DELI / TD_ATTA_DELBILL / TD_ATTA_ARRI / TD_ATTA_OPERATE
    private String fileId;
    private String status_name;
    private String extension;
    private String f_status;     // "2" 已上传，"-1" 上传失败

    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getType() {
        return type;
    }

    public String getFileId() {
        return fileId;
    }

    public String getStatus_name() {
        return status_name;
    }

    public String getExtension() {
        return extension;
    }

    public String getF_status() {
        return f_status;
    }
}
