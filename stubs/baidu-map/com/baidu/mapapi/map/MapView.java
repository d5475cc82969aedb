// Stand-in for the Baidu map SDK's MapView (the SDK is not served here): no tiles, it draws the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * A plain view that draws the polylines and markers of its BaiduMap around the map status'
 * centre at its zoom level (256 px per world width at zoom 0, equirectangular).
 */
public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        invalidate();
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        MapStatus status = map.getMapStatus();
        if (status == null || status.target == null) {
            return;
        }
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        for (OverlayOptions options : map.getOverlays()) {
            if (options instanceof PolylineOptions) {
                PolylineOptions line = (PolylineOptions) options;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(line.getWidth());
                paint.setColor(line.getColor());
                paint.setPathEffect(line.isDottedLine() ? new DashPathEffect(new float[]{20, 10}, 0) : null);
                LatLng last = null;
                for (LatLng p : line.getPoints()) {
                    if (last != null) {
                        canvas.drawLine(x(last, status, pxPerDegree), y(last, status, pxPerDegree),
                                x(p, status, pxPerDegree), y(p, status, pxPerDegree), paint);
                    }
                    last = p;
                }
            }
        }
        for (OverlayOptions options : map.getOverlays()) {
            if (options instanceof MarkerOptions && ((MarkerOptions) options).getPosition() != null) {
                MarkerOptions marker = (MarkerOptions) options;
                int cx = (int) x(marker.getPosition(), status, pxPerDegree);
                int cy = (int) y(marker.getPosition(), status, pxPerDegree);
                Drawable icon = marker.getIcon() == null ? null : getContext().getDrawable(marker.getIcon().getResourceId());
                if (icon != null) {
                    icon.setAlpha((int) (marker.getAlpha() * 255));
                    icon.setBounds(cx - 20, cy - 40, cx + 20, cy);
                    icon.draw(canvas);
                }
            }
        }
    }

    private float x(LatLng p, MapStatus status, double pxPerDegree) {
        return (float) (getWidth() / 2.0 + (p.longitude - status.target.longitude) * pxPerDegree);
    }

    private float y(LatLng p, MapStatus status, double pxPerDegree) {
        return (float) (getHeight() / 2.0 - (p.latitude - status.target.latitude) * pxPerDegree);
    }
}
