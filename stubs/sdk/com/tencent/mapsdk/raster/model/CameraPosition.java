// Stand-in for the Tencent map SDK (a renderer): where the map looks, handed to the camera listener.
package com.tencent.mapsdk.raster.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
