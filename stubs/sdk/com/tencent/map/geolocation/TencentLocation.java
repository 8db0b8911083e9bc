// Stand-in for the Tencent location SDK (a device): one location fix.
package com.tencent.map.geolocation;

import java.util.List;

public class TencentLocation {

    public static final int ERROR_OK = 0;

    private final String city;
    private final String cityCode;
    private final double latitude;
    private final double longitude;
    private final List<String> poiList;

    TencentLocation(String city, String cityCode, double latitude, double longitude, List<String> poiList) {
        this.city = city;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiList = poiList;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<String> getPoiList() {
        return poiList;
    }

    @Override
    public String toString() {
        return "TencentLocation{" + city + " " + cityCode + " " + latitude + "," + longitude + "}";
    }
}
