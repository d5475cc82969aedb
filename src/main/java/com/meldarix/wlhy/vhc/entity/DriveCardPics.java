package com.meldarix.wlhy.vhc.entity;

/**
 * 司机证件照的文件 id（"" 为未修改）
 */
public class DriveCardPics {
    private String driverLicenceId;
    private String driverLicIdReId;
    private String certCardId;
    private String driverHeaderId;
    private String driverIdcardId;
    private String driverIdcardReId;

    public String getDriverLicenceId() {
        return driverLicenceId;
    }

    public void setDriverLicenceId(String driverLicenceId) {
        this.driverLicenceId = driverLicenceId;
    }

    public String getDriverLicIdReId() {
        return driverLicIdReId;
    }

    public void setDriverLicIdReId(String driverLicIdReId) {
        this.driverLicIdReId = driverLicIdReId;
    }

    public String getCertCardId() {
        return certCardId;
    }

    public void setCertCardId(String certCardId) {
        this.certCardId = certCardId;
    }

    public String getDriverHeaderId() {
        return driverHeaderId;
    }

    public void setDriverHeaderId(String driverHeaderId) {
        this.driverHeaderId = driverHeaderId;
    }

    public String getDriverIdcardId() {
        return driverIdcardId;
    }

    public void setDriverIdcardId(String driverIdcardId) {
        this.driverIdcardId = driverIdcardId;
    }

    public String getDriverIdcardReId() {
        return driverIdcardReId;
    }

    public void setDriverIdcardReId(String driverIdcardReId) {
        this.driverIdcardReId = driverIdcardReId;
    }
}
