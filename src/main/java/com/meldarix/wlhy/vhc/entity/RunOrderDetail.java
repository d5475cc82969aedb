package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 运单（运输中）详情。status：5/10 待装货，15 待卸货，30 及以上已完成。
 * chg_id 大于 0 表示有待处理的改价，add_chg 为待确认的地址调整，prcId 为 0 表示运输协议尚未生成。
 */
public class RunOrderDetail extends OrderInfo {
    private int status;
    private String fromcity;
    private String tocity;
    private int ord_mode;
    private double realPay;
    private Account account;
    private Repute repute;
    private String cmt_status;
    private long chg_id;
    private boolean chg_show;
    private String chg_status_name;
    private CompanyCert companyCert;
    private String fromcode;
    private String tocode;
    private Double fromLat;
    private Double fromLon;
    private Double toLat;
    private Double toLon;
    private String fromAddr;
    private String toAddr;
    private AddChg add_chg;
    private long prcId;
    private int bulkType;
    private int shipper_id;
    private double loc_mileage;
    private String notice;
    private int reportId;
    private int complainId;
    private String goodNo;
    private String total_Amount;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFromcity() {
        return fromcity;
    }

    public String getTocity() {
        return tocity;
    }

    public int getOrd_mode() {
        return ord_mode;
    }

    /** 某一类地址：0 提货点，1 卸货点。 */
    public List<OrderAddress> getOrderAddress(int type) {
        List<OrderAddress> list = new ArrayList<>();
        if (getOrderAddress() != null) {
            for (OrderAddress address : getOrderAddress()) {
                if ((address.getType() == 0) == (type == 0)) {
                    list.add(address);
                }
            }
        }
        return list;
    }

    public double getRealPay() {
        return realPay;
    }

    public Account getAccount() {
        return account;
    }

    public Repute getRepute() {
        return repute;
    }

    public String getCmt_status() {
        return cmt_status;
    }

    public long getChg_id() {
        return chg_id;
    }

    public boolean isChg_show() {
        return chg_show;
    }

    public String getChg_status_name() {
        return chg_status_name;
    }

    public CompanyCert getCompanyCert() {
        return companyCert;
    }

    public String getFromcode() {
        return fromcode;
    }

    public String getTocode() {
        return tocode;
    }

    public Double getFromLat() {
        return fromLat;
    }

    public Double getFromLon() {
        return fromLon;
    }

    public Double getToLat() {
        return toLat;
    }

    public Double getToLon() {
        return toLon;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    public String getToAddr() {
        return toAddr;
    }

    public AddChg getAdd_chg() {
        return add_chg;
    }

    public long getPrcId() {
        return prcId;
    }

    public int getBulkType() {
        return bulkType;
    }

    public int getShipper_id() {
        return shipper_id;
    }

    public double getLoc_mileage() {
        return loc_mileage;
    }

    public String getNotice() {
        return notice;
    }

    public int getReportId() {
        return reportId;
    }

    public int getComplainId() {
        return complainId;
    }

    public String getGoodNo() {
        return goodNo;
    }

    public String getTotal_Amount() {
        return total_Amount;
    }

    /** 数值的显示形式，去掉多余的 0（如 "2.50" 显示为 "2.5"）；空值显示为空。 */
    public String getValue(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    /** 收款账户：每项含 step（环节）与 info（账户）。 */
    public static class Account implements Serializable {
        private List<Map<String, String>> card_info;
        private List<Map<String, String>> ebank_info;

        public List<Map<String, String>> getCard_info() {
            return card_info;
        }

        public List<Map<String, String>> getEbank_info() {
            return ebank_info;
        }
    }

    /** 运单所属公司在部平台的定位上报凭证 */
    public static class CompanyCert implements Serializable {
        private String appId;
        private String android_appSecurity;
        private String enterpriseSenderCode;
        private String environment;

        public String getAppId() {
            return appId;
        }

        public String getAndroid_appSecurity() {
            return android_appSecurity;
        }

        public String getEnterpriseSenderCode() {
            return enterpriseSenderCode;
        }

        public String getEnvironment() {
            return environment;
        }
    }

    /** 托运人发起的地址调整 */
    public static class AddChg implements Serializable {
        private long chg_id;
        private String oldAddr_deli;
        private String oldAddr_arri;
        private String newAddr_deli;
        private String newAddr_arri;

        public long getChg_id() {
            return chg_id;
        }

        public String getOldAddr_deli() {
            return oldAddr_deli;
        }

        public String getOldAddr_arri() {
            return oldAddr_arri;
        }

        public String getNewAddr_deli() {
            return newAddr_deli;
        }

        public String getNewAddr_arri() {
            return newAddr_arri;
        }
    }
}
