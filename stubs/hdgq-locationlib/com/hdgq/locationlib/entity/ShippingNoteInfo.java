// Stand-in for the freight-monitor location SDK (com.hdgq.locationlib): one shipping note.
package com.hdgq.locationlib.entity;

/** A waybill the SDK reports positions for. */
public class ShippingNoteInfo {
    private String shippingNoteNumber;
    private String serialNumber;
    private String startCountrySubdivisionCode;
    private String endCountrySubdivisionCode;
    private Double startLongitude;
    private Double startLatitude;
    private String startLocationText;
    private Double endLongitude;
    private Double endLatitude;
    private String endLocationText;
    private String vehicleNumber;
    private String driverName;
    private long interval;
    private int sendCount;

    public String getShippingNoteNumber() { return shippingNoteNumber; }
    public void setShippingNoteNumber(String v) { shippingNoteNumber = v; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String v) { serialNumber = v; }
    public void setStartCountrySubdivisionCode(String v) { startCountrySubdivisionCode = v; }
    public void setEndCountrySubdivisionCode(String v) { endCountrySubdivisionCode = v; }
    public void setStartLongitude(Double v) { startLongitude = v; }
    public void setStartLatitude(Double v) { startLatitude = v; }
    public void setStartLocationText(String v) { startLocationText = v; }
    public void setEndLongitude(Double v) { endLongitude = v; }
    public void setEndLatitude(Double v) { endLatitude = v; }
    public void setEndLocationText(String v) { endLocationText = v; }
    public String getVehicleNumber() { return vehicleNumber; }
    public void setVehicleNumber(String v) { vehicleNumber = v; }
    public String getDriverName() { return driverName; }
    public void setDriverName(String v) { driverName = v; }
    public long getInterval() { return interval; }
    public void setInterval(long v) { interval = v; }
    public int getSendCount() { return sendCount; }
    public void setSendCount(int v) { sendCount = v; }
}
