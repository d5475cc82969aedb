package com.meldarix.wlhy.vhc.entity;

/**
 * 轨迹页的运单概要；beginTime/endTime 为 "yyyy-MM-dd HH:mm:ss"。
 */
public class OrderTrace {
    private String no;
    private String status;
    private String deliRegion;
    private String arriRegion;
    private String plate;
    private String driverName;
    private String mobile;
    private String beginTime;
    private String endTime;
    private Addrs addrs;

    public String getNo() {
        return no;
    }

    public String getStatus() {
        return status;
    }

    public String getDeliRegion() {
        return deliRegion;
    }

    public String getArriRegion() {
        return arriRegion;
    }

    public String getPlate() {
        return plate;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public Addrs getAddrs() {
        return addrs;
    }

    public static class Addrs {
        private Address loadAddr;
        private Address unloadAddr;

        public Address getLoadAddr() {
            return loadAddr;
        }

        public Address getUnloadAddr() {
            return unloadAddr;
        }

        public static class Address {
            private double gpsX;
            private double gpsY;

            public double getGpsX() {
                return gpsX;
            }

            public double getGpsY() {
                return gpsY;
            }
        }
    }
}
