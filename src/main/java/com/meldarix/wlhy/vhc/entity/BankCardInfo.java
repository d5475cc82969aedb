package com.meldarix.wlhy.vhc.entity;

/**
 * 车辆绑定的收款账户：开户行、支行、卡号、开户人（"未维护"为无）、待提现金额、开户城市
 */
public class BankCardInfo {
    private Bank bank;
    private Dict branch;
    private String branchSite;
    private String bankCardNo;
    private String bankMan;
    private String pendingDraw;
    private City city;

    public Bank getBank() {
        return bank;
    }

    public Dict getBranch() {
        return branch;
    }

    public String getBranchSite() {
        return branchSite;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankMan() {
        return bankMan;
    }

    public String getPendingDraw() {
        return pendingDraw;
    }

    public City getCity() {
        return city;
    }

    public static class City {
        private String id;

        public String getId() {
            return id;
        }
    }
}
