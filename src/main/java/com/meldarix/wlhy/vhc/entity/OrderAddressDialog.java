package com.meldarix.wlhy.vhc.entity;

/**
 * 联系托运人列表的一行：提货点n/卸货点n 及其地址。
 */
public class OrderAddressDialog {
    private String typeName;
    private OrderAddress orderAddress;

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public OrderAddress getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(OrderAddress orderAddress) {
        this.orderAddress = orderAddress;
    }
}
