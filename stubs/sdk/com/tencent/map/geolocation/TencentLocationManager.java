// Stand-in for the Tencent location SDK (a device): each requestLocationUpdates delivers one fix on the main
// thread. The fix comes from the system properties agentchat.location.province, .city, .district, .citycode,
// .lat and .lng, each falling back to the app's default city, Beijing. With the POI request level it lists the places nearby.
// With agentchat.location.error set, the fix reports that error code, as a device without a fix does.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.Places;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {

    private static TencentLocationManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> pending = new HashMap<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        double lat = Double.parseDouble(System.getProperty("agentchat.location.lat", "39.9042"));
        double lng = Double.parseDouble(System.getProperty("agentchat.location.lng", "116.4074"));
        List<String> pois = new ArrayList<>();
        if (request.getRequestLevel() >= TencentLocationRequest.REQUEST_LEVEL_POI) {
            for (Poi poi : Places.nearby(lat, lng)) {
                pois.add(poi.title);
            }
        }
        final TencentLocation fix = new TencentLocation(System.getProperty("agentchat.location.province", "北京市"),
                System.getProperty("agentchat.location.city", "北京市"),
                System.getProperty("agentchat.location.district", "东城区"),
                System.getProperty("agentchat.location.citycode", "110100"), lat, lng, pois);
        final int error = Integer.getInteger("agentchat.location.error", TencentLocation.ERROR_OK);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                listener.onLocationChanged(fix, error, error == TencentLocation.ERROR_OK ? "OK" : "error");
            }
        };
        pending.put(listener, delivery);
        mainHandler.post(delivery);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable delivery = pending.remove(listener);
        if (delivery != null) {
            mainHandler.removeCallbacks(delivery);
        }
    }
}
