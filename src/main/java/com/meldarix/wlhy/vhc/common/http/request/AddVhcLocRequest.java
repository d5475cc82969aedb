package com.meldarix.wlhy.vhc.common.http.request;

import com.meldarix.wlhy.vhc.baidu.lbs.LocationInfo;
import com.meldarix.wlhy.vhc.common.util.GsonUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Form of api/AppLocService/addVhcLoc. Fields: vhcId, pushId, locType (only when set), and
 * locations: a JSON array of the fixes, each with the LocationInfo properties locationTime
 * ("yyyy/MM/dd HH:mm:ss"), latitude, longitude, province, city, district, addrStr, radius, speed.
 * One fix (setLocation) is an array of one. Fields without a value are left out.
 */
public class AddVhcLocRequest {
    private final int vhcId;
    private final String pushId;
    private String locType;
    private List<LocationInfo> locations;

    public AddVhcLocRequest(int vhcId, String pushId) {
        this.vhcId = vhcId;
        this.pushId = pushId;
    }

    public void setLocation(LocationInfo location) {
        locations = location == null ? null : Collections.singletonList(location);
    }

    public void setBatchLocations(List<LocationInfo> batchLocations) {
        locations = batchLocations;
    }

    public void setLocType(String locType) {
        this.locType = locType;
    }

    public Map<String, Object> getMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("vhcId", vhcId);
        if (pushId != null) {
            map.put("pushId", pushId);
        }
        if (locType != null) {
            map.put("locType", locType);
        }
        if (locations != null) {
            map.put("locations", GsonUtils.toJson(locations));
        }
        return map;
    }
}
