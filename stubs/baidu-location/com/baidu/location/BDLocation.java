// Stand-in for the Baidu location SDK (com.baidu.location): one position fix.
package com.baidu.location;

/** One fix as the location client delivers it. */
public class BDLocation {
    /** Network fix. */
    public static final int TypeNetWorkLocation = 161;
    /** No fix could be had. */
    public static final int TypeServerError = 167;

    int locType = TypeServerError;
    double latitude = 4.9E-324;
    double longitude = 4.9E-324;
    float radius;
    float speed;
    String province;
    String city;
    String district;
    String cityCode;
    String addrStr;
    String locationDescribe;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public float getSpeed() { return speed; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getCityCode() { return cityCode; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
}
