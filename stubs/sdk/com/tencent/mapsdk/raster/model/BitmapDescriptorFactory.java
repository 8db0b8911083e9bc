// Stand-in for the Tencent map SDK (a renderer): makes marker icons.
package com.tencent.mapsdk.raster.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
