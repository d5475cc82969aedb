package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 推送（抢单）运单详情。transname 为 BID_VHC 时是竞价单，否则是一口价单；
 * quite_status：0 可报价，1 已报价，其他为关闭原因。
 */
public class OrderInfo implements Serializable {
    private String id;
    private String q_Id;
    private int ordMode;
    private String remark;
    private String transname;
    private double amount;
    private double action_Amount;
    private String no;
    private String shipper_no;
    private String goodsDes;
    private String goodTypeRatio_text;
    private String volume;
    private String weight;
    private String cargo_value;
    private String mileage;
    private String length;
    private String broad;
    private List<String> goods;
    private Repute goodOwner;
    private List<OrderAddress> orderAddress;
    private String unfit;
    private OrderCharge charge;
    private AgentRight agentRight;
    private double unit_price;
    private int disp_type;
    private String cancelTimeRange;
    private String cancelTime;
    private String action_plate;
    private String myAmount;
    private int quite_status;
    private String error;
    private int q_lockflag;
    private int o_lockflag;
    private int shipperId;
    private double gpsx;
    private double gpsy;
    private int oilCardType;
    private DepositOrd depositOrd;
    private WxPayOrderStatus wxPayOrderStatus;

    public String getId() {
        return id;
    }

    public String getQ_Id() {
        return q_Id;
    }

    public int getOrdMode() {
        return ordMode;
    }

    public String getRemark() {
        return remark;
    }

    public String getTransname() {
        return transname;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getAction_Amount() {
        return action_Amount;
    }

    public void setAction_Amount(double action_Amount) {
        this.action_Amount = action_Amount;
    }

    public String getNo() {
        return no;
    }

    public String getShipper_no() {
        return shipper_no;
    }

    public String getGoodsDes() {
        return goodsDes;
    }

    public String getGoodTypeRatio_text() {
        return goodTypeRatio_text;
    }

    public String getVolume() {
        return volume;
    }

    public String getWeight() {
        return weight;
    }

    public String getCargo_value() {
        return cargo_value;
    }

    public String getMileage() {
        return mileage;
    }

    public String getLength() {
        return length;
    }

    public String getBroad() {
        return broad;
    }

    public List<String> getGoods() {
        return goods;
    }

    public Repute getGoodOwner() {
        return goodOwner;
    }

    public List<OrderAddress> getOrderAddress() {
        return orderAddress;
    }

    public String getUnfit() {
        return unfit;
    }

    public OrderCharge getCharge() {
        return charge;
    }

    public AgentRight getAgentRight() {
        return agentRight;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public int getDisp_type() {
        return disp_type;
    }

    public String getCancelTimeRange() {
        return cancelTimeRange;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    /** 可报价时为截止时间的提示，已报价时为可撤消报价的时间；没有时间时为空。 */
    public String getCancelTimeText(boolean forOpenState, String range) {
        if (range == null || range.isEmpty()) {
            return "";
        }
        return forOpenState ? "报价截止时间：" + range : "（" + range + "后可撤消报价）";
    }

    public String getAction_plate() {
        return action_plate;
    }

    /** 成交车辆 */
    public String getMissCarInfo() {
        return action_plate;
    }

    /** 成交价 */
    public String getFormatActionAmount() {
        return new DecimalFormat("#0.00").format(action_Amount) + "元";
    }

    /** 我的报价 */
    public String getMyAmount() {
        return myAmount;
    }

    public int getQuite_status() {
        return quite_status;
    }

    public void setQuite_status(int quite_status) {
        this.quite_status = quite_status;
    }

    public String getError() {
        return error;
    }

    public String getOrderBottomText(double fare) {
        return "我的报价：" + new DecimalFormat("#0.00").format(fare) + "元";
    }

    public int getQ_lockflag() {
        return q_lockflag;
    }

    public int getO_lockflag() {
        return o_lockflag;
    }

    public int getShipperId() {
        return shipperId;
    }

    /** 接单确认框中的运费说明：单价单另附单价。 */
    public String getGoodUpPrice(OrderInfo info) {
        DecimalFormat df = new DecimalFormat("#0.00");
        String text = "运费：" + df.format(info.getAction_Amount()) + "元";
        return info.getUnit_price() != 0 ? text + "（单价" + df.format(info.getUnit_price()) + "元）" : text;
    }

    public double getGpsx() {
        return gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public int getOilCardType() {
        return oilCardType;
    }

    public DepositOrd getDepositOrd() {
        return depositOrd;
    }

    public WxPayOrderStatus getWxPayOrderStatus() {
        return wxPayOrderStatus;
    }

    /** 运单押金 */
    public static class DepositOrd implements Serializable {
        private boolean depositTag;
        private double amt;

        public boolean isDepositTag() {
            return depositTag;
        }

        public double getAmt() {
            return amt;
        }
    }

    /** 押金支付状态：value 2 为已支付。 */
    public static class WxPayOrderStatus implements Serializable {
        private int value;
        private String name;

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
