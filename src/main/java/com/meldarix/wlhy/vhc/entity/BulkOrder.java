package com.meldarix.wlhy.vhc.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 调度单（散货运单）详情，扫码后由 omsOrderDetailForDz 返回
 */
public class BulkOrder {
    private Order order;
    private String unitPrice;
    private String handlingCharge;
    private BulkType bulkType;
    private List<Goods> goods = new ArrayList<>();
    private Bulk bulk;
    private String singleWeight;
    private double oneWayTime;   // 单程时间（小时）

    public Order getOrder() {
        return order;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public String getHandlingCharge() {
        return handlingCharge;
    }

    public BulkType getBulkType() {
        return bulkType;
    }

    public List<Goods> getGoods() {
        return goods == null ? new ArrayList<Goods>() : goods;
    }

    public Bulk getBulk() {
        return bulk;
    }

    public String getSingleWeight() {
        return singleWeight;
    }

    public double getOneWayTime() {
        return oneWayTime;
    }

    /** 客户、项目、货主、代收车辆：只用到名称和 id */
    public static class Party {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Order {
        private Party customer;
        private Party project;
        private String custNo;
        private Party shipper;
        private String mileage;
        private Address loadAddr;
        private Address unloadAddr;

        public Party getCustomer() {
            return customer;
        }

        public Party getProject() {
            return project;
        }

        public String getCustNo() {
            return custNo;
        }

        public Party getShipper() {
            return shipper;
        }

        public String getMileage() {
            return mileage;
        }

        public Address getLoadAddr() {
            return loadAddr;
        }

        public Address getUnloadAddr() {
            return unloadAddr;
        }
    }

    public static class Address {
        private String region;
        private String address;
        private double gpsX;
        private double gpsY;

        public String getRegion() {
            return region;
        }

        public String getAddress() {
            return address;
        }

        public double getGpsX() {
            return gpsX;
        }

        public double getGpsY() {
            return gpsY;
        }
    }

    /** 0 按重量（吨），其它按体积（方） */
    public static class BulkType {
        private int value;

        public int getValue() {
            return value;
        }
    }

    public static class Goods {
        private String goods_name;
        private String unitWorth;
        private String weight;
        private String weightValid;
        private String volume;
        private String volumeValid;

        public String getGoods_name() {
            return goods_name;
        }

        public String getUnitWorth() {
            return unitWorth;
        }

        public String getWeight() {
            return weight;
        }

        public String getWeightValid() {
            return weightValid;
        }

        public String getVolume() {
            return volume;
        }

        public String getVolumeValid() {
            return volumeValid;
        }
    }

    public static class Bulk {
        private int id;
        private Party agentVhc;
        private String oilFee;
        private String deposit;

        public int getId() {
            return id;
        }

        public Party getAgentVhc() {
            return agentVhc;
        }

        public String getOilFee() {
            return oilFee;
        }

        public String getDeposit() {
            return deposit;
        }
    }
}
