package com.meldarix.wlhy.vhc.entity;

/**
 * A file stored on the server, as file/upload4mobile answers it.
 */
public class SysFile {
    private String id;
    private String guid;

    public String getId() {
        return id;
    }

    public String getGuid() {
        return guid;
    }
}
