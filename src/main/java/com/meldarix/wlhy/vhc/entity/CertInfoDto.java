package com.meldarix.wlhy.vhc.entity;

/**
 * 证件识别信息，以 JSON 提交（字段名即 JSON 键）
 */
public class CertInfoDto {
    // 车辆
    private int vhc;
    private String vhc_type;
    private String vin;
    private String vhc_issue_organ;
    private String vhc_regist_date;
    private String vhc_issue_date;
    private String total_weight;
    private String load_weight;
    private String transportation_license;
    private String buss_certification_no;
    // 司机
    private int driver;
    private String name;
    private String idNo;
    private String driving_no;
    private String driving_type;
    private String driving_start_time;
    private String driving_end_time;
    private String driving_issue_organ;
    private String certification_no;

    public void setVhc(int vhc) {
        this.vhc = vhc;
    }

    public void setVhc_type(String vhc_type) {
        this.vhc_type = vhc_type;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setVhc_issue_organ(String vhc_issue_organ) {
        this.vhc_issue_organ = vhc_issue_organ;
    }

    public void setVhc_regist_date(String vhc_regist_date) {
        this.vhc_regist_date = vhc_regist_date;
    }

    public void setVhc_issue_date(String vhc_issue_date) {
        this.vhc_issue_date = vhc_issue_date;
    }

    public void setTotal_weight(String total_weight) {
        this.total_weight = total_weight;
    }

    public void setLoad_weight(String load_weight) {
        this.load_weight = load_weight;
    }

    public void setTransportation_license(String transportation_license) {
        this.transportation_license = transportation_license;
    }

    public void setBuss_certification_no(String buss_certification_no) {
        this.buss_certification_no = buss_certification_no;
    }

    public void setDriver(int driver) {
        this.driver = driver;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public void setDriving_no(String driving_no) {
        this.driving_no = driving_no;
    }

    public void setDriving_type(String driving_type) {
        this.driving_type = driving_type;
    }

    public void setDriving_start_time(String driving_start_time) {
        this.driving_start_time = driving_start_time;
    }

    public void setDriving_end_time(String driving_end_time) {
        this.driving_end_time = driving_end_time;
    }

    public void setDriving_issue_organ(String driving_issue_organ) {
        this.driving_issue_organ = driving_issue_organ;
    }

    public void setCertification_no(String certification_no) {
        this.certification_no = certification_no;
    }
}
