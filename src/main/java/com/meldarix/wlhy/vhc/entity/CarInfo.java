package com.meldarix.wlhy.vhc.entity;

import java.io.Serializable;

/**
 * 车辆信息（getVhcInfo）：基本信息、是否车主（is_owner 1 为车主）和挂车（没有时为 null）
 */
public class CarInfo implements Serializable {
    private int vhcId;
    private String plate;
    private int boardTypeId;
    private int boardLengthId;
    private int boardWidthId;
    private int carBoxHeightId;
    private int vhcEnergyType;
    private int plateColorId;
    private double checkWeight;
    private double maxWeight;
    private double maxVolume;
    private int is_owner;
    private Trailer trailer;

    public int getVhcId() {
        return vhcId;
    }

    public String getPlate() {
        return plate;
    }

    public int getBoardTypeId() {
        return boardTypeId;
    }

    public int getBoardLengthId() {
        return boardLengthId;
    }

    public int getBoardWidthId() {
        return boardWidthId;
    }

    public int getCarBoxHeightId() {
        return carBoxHeightId;
    }

    public int getVhcEnergyType() {
        return vhcEnergyType;
    }

    public int getPlateColorId() {
        return plateColorId;
    }

    public double getCheckWeight() {
        return checkWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public double getMaxVolume() {
        return maxVolume;
    }

    public int getIs_owner() {
        return is_owner;
    }

    public Trailer getTrailer() {
        return trailer;
    }

    /** 车辆的挂车；plate 带"挂"字 */
    public static class Trailer implements Serializable {
        private int id;
        private String plate;

        public int getId() {
            return id;
        }

        public String getPlate() {
            return plate;
        }
    }
}
