// Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served here).
package com.baidu.mapapi.map;

/** What to draw on the map; MapView draws the overlays its BaiduMap keeps. */
public abstract class OverlayOptions {
}
