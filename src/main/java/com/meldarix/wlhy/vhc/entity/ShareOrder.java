package com.meldarix.wlhy.vhc.entity;

/**
 * 分享的货源
 */
public class ShareOrder {
    private String id;
    private String no;
    private String fromcity;
    private String tocity;
    private String goostype;
    private String weightDes;
    private String deliTime;

    public String getId() { return id; }
    public String getNo() { return no; }
    public String getFromcity() { return fromcity; }
    public String getTocity() { return tocity; }
    public String getGoostype() { return goostype; }
    public String getWeightDes() { return weightDes; }
    public String getDeliTime() { return deliTime; }
}
