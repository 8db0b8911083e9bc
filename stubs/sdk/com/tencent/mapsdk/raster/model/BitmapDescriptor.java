// Stand-in for the Tencent map SDK (a renderer): a marker icon, an app drawable.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptor {

    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
