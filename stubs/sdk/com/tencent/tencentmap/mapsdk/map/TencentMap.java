// Stand-in for the Tencent map SDK (a renderer): keeps the centre, zoom and markers of a MapView and tells the
// camera listener when the centre changes.
package com.tencent.tencentmap.mapsdk.map;

import com.tencent.mapsdk.raster.model.CameraPosition;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface OnMapCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    // The map opens on the app's default city, Beijing.
    LatLng center = new LatLng(39.9042, 116.4074);
    int zoom = 10;
    boolean satellite;
    private boolean traffic;
    private OnMapCameraChangeListener cameraListener;

    TencentMap(MapView view) {
        this.view = view;
    }

    public void setSatelliteEnabled(boolean enabled) {
        satellite = enabled;
        view.invalidate();
    }

    /**
     * Only stored in this stub, and MapView draws no traffic layer, unlike the real map.
     */
    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
        view.invalidate();
    }

    public void setOnMapCameraChangeListener(OnMapCameraChangeListener listener) {
        cameraListener = listener;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void setCenter(LatLng latLng) {
        if (latLng.getLatitude() == center.getLatitude() && latLng.getLongitude() == center.getLongitude()) {
            return;
        }
        center = latLng;
        view.invalidate();
        if (cameraListener != null) {
            CameraPosition position = new CameraPosition(center, zoom);
            cameraListener.onCameraChange(position);
            cameraListener.onCameraChangeFinish(position);
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    void clear() {
        markers.clear();
        cameraListener = null;
    }
}
