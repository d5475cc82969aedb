package com.meldarix.wlhy.vhc.entity;

/**
 * 平台基础配置（listBasicConfig）：公告、电子签约、企业、电子回单与证件配置
 */
public class BasicConfig {
    private Notice notice;
    private ESignConfig eSignConfig;
    private CompanyConfig companyConfig;
    private DzConfig dzConfig;
    private CertConfig certConfig;

    public Notice getNotice() {
        return notice;
    }

    public ESignConfig geteSignConfig() {
        return eSignConfig;
    }

    public CompanyConfig getCompanyConfig() {
        return companyConfig;
    }

    public DzConfig getDzConfig() {
        return dzConfig;
    }

    public CertConfig getCertConfig() {
        return certConfig;
    }

    /** 公告 */
    public static class Notice {
        private int id;
        private String version;
        private String title;
        private String content;

        public int getId() {
            return id;
        }

        public String getVersion() {
            return version;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }

    /** 电子签约 */
    public static class ESignConfig {
        private boolean enableEsign;
        private boolean signAuth;

        public boolean isEnableEsign() {
            return enableEsign;
        }

        public boolean isSignAuth() {
            return signAuth;
        }
    }

    /** 企业配置 */
    public static class CompanyConfig {
        private boolean zjRealNameTag;

        public boolean isZjRealNameTag() {
            return zjRealNameTag;
        }
    }

    /** 网点电子回单与分账配置 */
    public static class DzConfig {
        private boolean infoValid;
        private boolean chargeValid;

        public boolean isInfoValid() {
            return infoValid;
        }

        public boolean isChargeValid() {
            return chargeValid;
        }
    }

    /** 证件配置：每种证件是否上传、是否必传 */
    public static class CertConfig {
        private boolean licOrderControl;
        private boolean vhcLicence, vhcLicenceReq, vhcLicenceSide, vhcLicenceSideReq, vhcLicenceSideRe, vhcLicenceSideReReq;
        private boolean vhcLicenceG, vhcLicenceGReq, roadlicence, roadlicenceReq, roadlicenceG, roadlicenceGReq;
        private boolean vhcPurchaseTax, vhcPurchaseTaxReq, sweep, sweepReq, insurance, insuranceReq, mancar, mancarReq;
        private boolean drivercardRe, drivercardReReq, driverLicence, driverLicenceReq, driverLicenceRe, driverLicenceReReq;
        private boolean cert, certReq, driverHeader, driverHeaderReq;

        public boolean isLicOrderControl() { return licOrderControl; }
        public boolean isVhcLicence() { return vhcLicence; }
        public boolean isVhcLicenceReq() { return vhcLicenceReq; }
        public boolean isVhcLicenceSide() { return vhcLicenceSide; }
        public boolean isVhcLicenceSideReq() { return vhcLicenceSideReq; }
        public boolean isVhcLicenceSideRe() { return vhcLicenceSideRe; }
        public boolean isVhcLicenceSideReReq() { return vhcLicenceSideReReq; }
        public boolean isVhcLicenceG() { return vhcLicenceG; }
        public boolean isVhcLicenceGReq() { return vhcLicenceGReq; }
        public boolean isRoadlicence() { return roadlicence; }
        public boolean isRoadlicenceReq() { return roadlicenceReq; }
        public boolean isRoadlicenceG() { return roadlicenceG; }
        public boolean isRoadlicenceGReq() { return roadlicenceGReq; }
        public boolean isVhcPurchaseTax() { return vhcPurchaseTax; }
        public boolean isVhcPurchaseTaxReq() { return vhcPurchaseTaxReq; }
        public boolean isSweep() { return sweep; }
        public boolean isSweepReq() { return sweepReq; }
        public boolean isInsurance() { return insurance; }
        public boolean isInsuranceReq() { return insuranceReq; }
        public boolean isMancar() { return mancar; }
        public boolean isMancarReq() { return mancarReq; }
        public boolean isDrivercardRe() { return drivercardRe; }
        public boolean isDrivercardReReq() { return drivercardReReq; }
        public boolean isDriverLicence() { return driverLicence; }
        public boolean isDriverLicenceReq() { return driverLicenceReq; }
        public boolean isDriverLicenceRe() { return driverLicenceRe; }
        public boolean isDriverLicenceReReq() { return driverLicenceReReq; }
        public boolean isCert() { return cert; }
        public boolean isCertReq() { return certReq; }
        public boolean isDriverHeader() { return driverHeader; }
        public boolean isDriverHeaderReq() { return driverHeaderReq; }
    }
}
