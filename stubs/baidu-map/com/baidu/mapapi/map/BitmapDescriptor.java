// Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served here).
package com.baidu.mapapi.map;

/** A marker image, kept as the drawable resource it comes from. */
public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
