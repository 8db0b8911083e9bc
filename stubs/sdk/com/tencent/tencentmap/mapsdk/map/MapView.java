// Stand-in for the Tencent map SDK (a renderer): a plain View holding a TencentMap; it draws the marker icons
// around the centre at the map's zoom and stops drawing while paused.
package com.tencent.tencentmap.mapsdk.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

public class MapView extends View {

    private TencentMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    public void onResume() {
        setWillNotDraw(false);
        invalidate();
    }

    public void onRestart() {
        invalidate();
    }

    public void onPause() {
        setWillNotDraw(true);
    }

    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (map == null) {
            return;
        }
        canvas.drawColor(map.satellite ? 0xFF3B4A3B : 0xFFF2EFE9);
        double pixelsPerDegree = 256 * Math.pow(2, map.zoom) / 360;
        LatLng center = map.center;
        for (Marker marker : map.markers) {
            MarkerOptions o = marker.getOptions();
            Bitmap icon = o.getIcon() == null ? null : BitmapFactory.decodeResource(getResources(), o.getIcon().getResId());
            if (icon == null) {
                continue;
            }
            double x = getWidth() / 2.0 + (o.getPosition().getLongitude() - center.getLongitude()) * pixelsPerDegree;
            double y = getHeight() / 2.0
                    - (mercator(o.getPosition().getLatitude()) - mercator(center.getLatitude())) * pixelsPerDegree;
            canvas.drawBitmap(icon, (float) (x - o.getAnchorU() * icon.getWidth()),
                    (float) (y - o.getAnchorV() * icon.getHeight()), null);
        }
    }

    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
