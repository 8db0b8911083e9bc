// Stand-in for the Tencent map SDK (a renderer): a marker shown on a MapView until removed.
package com.tencent.mapsdk.raster.model;

import android.view.View;

import java.util.List;

public class Marker {

    private final MarkerOptions options;
    private final List<Marker> markers;
    private final View mapView;

    public Marker(MarkerOptions options, List<Marker> markers, View mapView) {
        this.options = options;
        this.markers = markers;
        this.mapView = mapView;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void remove() {
        markers.remove(this);
        mapView.invalidate();
    }
}
