// Stand-in for the Tencent location SDK (a device): one location fix.
package com.tencent.map.geolocation;

import java.util.List;

public class TencentLocation {

    public static final int ERROR_OK = 0;

    private final String province;
    private final String city;
    private final String district;
    private final String cityCode;
    private final double latitude;
    private final double longitude;
    private final List<String> poiList;

    TencentLocation(String province, String city, String district, String cityCode, double latitude, double longitude,
                    List<String> poiList) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiList = poiList;
    }

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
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
        return "TencentLocation{" + province + " " + city + " " + district + " " + cityCode + " " + latitude + "," + longitude + "}";
    }
}
