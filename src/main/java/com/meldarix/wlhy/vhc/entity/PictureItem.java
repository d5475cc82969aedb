package com.meldarix.wlhy.vhc.entity;

/**
 * 一张证件照及其审核状态与证件信息（getVhcLics、getDriverLics 的一项）：code 为证件种类（DRIVER_LICENCE、VHC_LICENCE 等），
 * fileStatus 文件是否合格，status 审核状态（1 通过，0 审核中，-1、-2 不通过），level 2 为过期，licStatus 证件是否通过。
 */
public class PictureItem {
    private String code;
    private String guid;
    private boolean fileStatus;
    private String fileId;
    private String filePath;
    private int status;
    private int level;
    private boolean licStatus;
    private String name;
    private String no;
    private String vehicleClass;
    private String start_date;
    private String end_date;
    private String issue_organ;
    private String vhc_mode_desc;
    private String vin;
    private String register_time;
    private String issue_date;
    private String total_weight;
    private String load_weight;
    private String permit_number;

    public String getCode() {
        return code;
    }

    public String getGuid() {
        return guid;
    }

    public boolean getFileStatus() {
        return fileStatus;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public boolean getLicStatus() {
        return licStatus;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public String getVehicleClass() {
        return vehicleClass;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getIssue_organ() {
        return issue_organ;
    }

    public String getVhc_mode_desc() {
        return vhc_mode_desc;
    }

    public String getVin() {
        return vin;
    }

    public String getRegister_time() {
        return register_time;
    }

    public String getIssue_date() {
        return issue_date;
    }

    public String getTotal_weight() {
        return total_weight;
    }

    public String getLoad_weight() {
        return load_weight;
    }

    public String getPermit_number() {
        return permit_number;
    }
}
