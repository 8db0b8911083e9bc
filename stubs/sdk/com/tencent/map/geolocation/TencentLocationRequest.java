// Stand-in for the Tencent location SDK (a device): how often and in how much detail to locate.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    public static final int REQUEST_LEVEL_POI = 4;

    /**
     * Kept but never read here, so fixes don't repeat at this interval as in the real SDK.
     */
    private long interval;
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }
}
