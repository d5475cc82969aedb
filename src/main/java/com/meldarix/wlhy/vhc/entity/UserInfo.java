package com.meldarix.wlhy.vhc.entity;

/**
 * The logged-in driver and his current vehicle, as the server's login ("vhc") and registration
 * replies give it.
 */
public class UserInfo {
    private int userId;
    private String name;
    private String password;
    private String realName;
    private String idcardNo;
    private boolean msgTj;
    private boolean verified;
    private int vhcId;
    private int currentVhcId;
    private String plate;
    private String trailer_plate;
    private int driver_id;
    private String driver_name;
    private String driver_mobile;
    private int boardTypeId;
    private int boardLengthId;
    private int boardWidthId;
    private int carBoxHeightId;
    private int vhcEnergyType;
    private int plateColorId;
    private double checkWeight;
    private double maxWeight;
    private double maxVolume;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdcardNo() {
        return idcardNo;
    }

    public void setMsgTj(boolean msgTj) {
        this.msgTj = msgTj;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getVhcId() {
        return vhcId;
    }

    public int getCurrentVhcId() {
        return currentVhcId;
    }

    public String getPlate() {
        return plate;
    }

    public String getTrailer_plate() {
        return trailer_plate;
    }

    public int getDriver_id() {
        return driver_id;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public String getDriver_mobile() {
        return driver_mobile;
    }

    public int getBoardTypeId() {
        return boardTypeId;
    }

    public void setBoardTypeId(int boardTypeId) {
        this.boardTypeId = boardTypeId;
    }

    public int getBoardLengthId() {
        return boardLengthId;
    }

    public void setBoardLengthId(int boardLengthId) {
        this.boardLengthId = boardLengthId;
    }

    public int getBoardWidthId() {
        return boardWidthId;
    }

    public void setBoardWidthId(int boardWidthId) {
        this.boardWidthId = boardWidthId;
    }

    public int getCarBoxHeightId() {
        return carBoxHeightId;
    }

    public void setCarBoxHeightId(int carBoxHeightId) {
        this.carBoxHeightId = carBoxHeightId;
    }

    public int getVhcEnergyType() {
        return vhcEnergyType;
    }

    public void setVhcEnergyType(int vhcEnergyType) {
        this.vhcEnergyType = vhcEnergyType;
    }

    public int getPlateColorId() {
        return plateColorId;
    }

    public void setPlateColorId(int plateColorId) {
        this.plateColorId = plateColorId;
    }

    public double getCheckWeight() {
        return checkWeight;
    }

    public void setCheckWeight(double checkWeight) {
        this.checkWeight = checkWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public double getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(double maxVolume) {
        this.maxVolume = maxVolume;
    }
}
