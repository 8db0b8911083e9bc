// Stand-in for the Tencent LBS search web service: a point given and returned in degrees.
package com.tencent.lbssearch.object;

public class Location {

    public float lat;
    public float lng;

    public Location lat(float lat) {
        this.lat = lat;
        return this;
    }

    public Location lng(float lng) {
        this.lng = lng;
        return this;
    }
}
