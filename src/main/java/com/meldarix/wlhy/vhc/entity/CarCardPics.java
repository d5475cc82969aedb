package com.meldarix.wlhy.vhc.entity;

/**
 * 车辆证件照的文件 id（"" 为未修改）
 */
public class CarCardPics {
    private String vhcLicenceId;
    private String vhcLicSideId;
    private String vhcLicSideReId;
    private String roadLicenceId;
    private String vhcPurchaseTaxId;
    private String sweepId;
    private String insuranceId;
    private String mancarId;

    public String getVhcLicenceId() {
        return vhcLicenceId;
    }

    public void setVhcLicenceId(String vhcLicenceId) {
        this.vhcLicenceId = vhcLicenceId;
    }

    public String getVhcLicSideId() {
        return vhcLicSideId;
    }

    public void setVhcLicSideId(String vhcLicSideId) {
        this.vhcLicSideId = vhcLicSideId;
    }

    public String getVhcLicSideReId() {
        return vhcLicSideReId;
    }

    public void setVhcLicSideReId(String vhcLicSideReId) {
        this.vhcLicSideReId = vhcLicSideReId;
    }

    public String getRoadLicenceId() {
        return roadLicenceId;
    }

    public void setRoadLicenceId(String roadLicenceId) {
        this.roadLicenceId = roadLicenceId;
    }

    public String getVhcPurchaseTaxId() {
        return vhcPurchaseTaxId;
    }

    public void setVhcPurchaseTaxId(String vhcPurchaseTaxId) {
        this.vhcPurchaseTaxId = vhcPurchaseTaxId;
    }

    public String getSweepId() {
        return sweepId;
    }

    public void setSweepId(String sweepId) {
        this.sweepId = sweepId;
    }

    public String getInsuranceId() {
        return insuranceId;
    }

    public void setInsuranceId(String insuranceId) {
        this.insuranceId = insuranceId;
    }

    public String getMancarId() {
        return mancarId;
    }

    public void setMancarId(String mancarId) {
        this.mancarId = mancarId;
    }
}
