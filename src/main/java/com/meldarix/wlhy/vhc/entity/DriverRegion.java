package com.meldarix.wlhy.vhc.entity;

import java.util.List;

/**
 * 省份及其城市、区县
 */
public class DriverRegion {
    private String id;
    private String short_name;
    private List<DriverCity> citys;

    public String getId() {
        return id;
    }

    public String getShort_name() {
        return short_name;
    }

    public List<DriverCity> getCitys() {
        return citys;
    }

    public static class DriverCity {
        private String id;
        private String name;
        private String short_name;
        private String pid;
        private List<DriverCity> dists;

        public DriverCity(String id, String name, String short_name, String pid) {
            this.id = id;
            this.name = name;
            this.short_name = short_name;
            this.pid = pid;
        }

        public String getId() {
            return id;
        }

        public String getShort_name() {
            return short_name;
        }

        public List<DriverCity> getDists() {
            return dists;
        }
    }
}
