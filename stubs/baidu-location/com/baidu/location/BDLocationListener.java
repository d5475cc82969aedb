// Stand-in for the Baidu location SDK (com.baidu.location): fix listener interface.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
