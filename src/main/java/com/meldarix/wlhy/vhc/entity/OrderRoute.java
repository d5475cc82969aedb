package com.meldarix.wlhy.vhc.entity;

/**
 * 轨迹点：gpsX 经度，gpsY 纬度，source 为定位来源。
 */
public class OrderRoute {
    private double gpsX;
    private double gpsY;
    private String address;
    private String gpsTime;
    private String source;

    public double getGpsX() {
        return gpsX;
    }

    public double getGpsY() {
        return gpsY;
    }

    public String getAddress() {
        return address;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public String getSource() {
        return source;
    }
}
