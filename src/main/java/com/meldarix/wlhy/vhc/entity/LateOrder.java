package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 运单列表中的一行，也作为打开运单详情的参数。
 */
public class LateOrder implements Serializable {
    private String id;
    private String goostype;
    private String fromcity;
    private String tocity;
    private int status;
    private String no;
    private int ord_mode;
    private String mileage;
    private String deliTime;
    private String weightDes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoostype() {
        return goostype;
    }

    public void setGoostype(String goostype) {
        this.goostype = goostype;
    }

    public String getFromcity() {
        return fromcity;
    }

    public void setFromcity(String fromcity) {
        this.fromcity = fromcity;
    }

    public String getTocity() {
        return tocity;
    }

    public void setTocity(String tocity) {
        this.tocity = tocity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getOrd_mode() {
        return ord_mode;
    }

    public void setOrd_mode(int ord_mode) {
        this.ord_mode = ord_mode;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getDeliTime() {
        return deliTime;
    }

    public String getWeightDes() {
        return weightDes;
    }
}
