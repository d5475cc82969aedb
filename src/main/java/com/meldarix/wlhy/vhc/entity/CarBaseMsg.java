package com.meldarix.wlhy.vhc.entity;

/**
 * 车辆基本信息（提交 updateVhcInfo 的各项，id 与数值都为文本）
 */
public class CarBaseMsg {
    private String carBoardLenthId;
    private String carBoardTypeId;
    private String plateColorId;
    private String carBoardWidth;
    private String carBoxHeight;
    private String vhcEnergyType;
    private String maxLoadVolume;
    private String maxLoadWeight;
    private String checkWeight;

    public String getCarBoardLenthId() {
        return carBoardLenthId;
    }

    public void setCarBoardLenthId(String carBoardLenthId) {
        this.carBoardLenthId = carBoardLenthId;
    }

    public String getCarBoardTypeId() {
        return carBoardTypeId;
    }

    public void setCarBoardTypeId(String carBoardTypeId) {
        this.carBoardTypeId = carBoardTypeId;
    }

    public String getPlateColorId() {
        return plateColorId;
    }

    public void setPlateColorId(String plateColorId) {
        this.plateColorId = plateColorId;
    }

    public String getCarBoardWidth() {
        return carBoardWidth;
    }

    public void setCarBoardWidth(String carBoardWidth) {
        this.carBoardWidth = carBoardWidth;
    }

    public String getCarBoxHeight() {
        return carBoxHeight;
    }

    public void setCarBoxHeight(String carBoxHeight) {
        this.carBoxHeight = carBoxHeight;
    }

    public String getVhcEnergyType() {
        return vhcEnergyType;
    }

    public void setVhcEnergyType(String vhcEnergyType) {
        this.vhcEnergyType = vhcEnergyType;
    }

    public String getMaxLoadVolume() {
        return maxLoadVolume;
    }

    public void setMaxLoadVolume(String maxLoadVolume) {
        this.maxLoadVolume = maxLoadVolume;
    }

    public String getMaxLoadWeight() {
        return maxLoadWeight;
    }

    public void setMaxLoadWeight(String maxLoadWeight) {
        this.maxLoadWeight = maxLoadWeight;
    }

    public String getCheckWeight() {
        return checkWeight;
    }

    public void setCheckWeight(String checkWeight) {
        this.checkWeight = checkWeight;
    }
}
