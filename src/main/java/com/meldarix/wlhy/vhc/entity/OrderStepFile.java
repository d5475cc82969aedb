package com.meldarix.wlhy.vhc.entity;

/**
 * 自定义节点已上传的文件（图片或视频）
 */
public class OrderStepFile {
    private String id;
    private String url;
    private boolean video;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }
}
