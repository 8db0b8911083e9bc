// Place list of the Tencent LBS search stand-in: a few places around the app's default city (Beijing),
// searched by keyword and by distance.
package com.tencent.lbssearch;

import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;
import com.tencent.lbssearch.object.result.SuggestionResultObject.SuggestionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {

    private static final double NEARBY_METERS = 3000;

    private static final String[][] PLACES = {
            {"天安门", "北京市东城区东长安街", "39.9087", "116.3975"},
            {"故宫博物院", "北京市东城区景山前街4号", "39.9163", "116.3972"},
            {"王府井大街", "北京市东城区王府井大街", "39.9142", "116.4103"},
            {"北京站", "北京市东城区毛家湾胡同甲13号", "39.9029", "116.4270"},
            {"前门大街", "北京市东城区前门大街", "39.8963", "116.3980"},
            {"东单", "北京市东城区东单北大街", "39.9139", "116.4180"},
            {"国家大剧院", "北京市西城区西长安街2号", "39.9035", "116.3894"},
            {"天坛公园", "北京市东城区天坛东里甲1号", "39.8822", "116.4066"},
            {"景山公园", "北京市西城区景山西街44号", "39.9253", "116.3966"},
            {"北海公园", "北京市西城区文津街1号", "39.9254", "116.3893"},
    };

    public static List<SuggestionData> match(String keyword, String region) {
        List<SuggestionData> found = new ArrayList<>();
        for (String[] p : PLACES) {
            boolean inRegion = region == null || region.isEmpty() || p[1].contains(region);
            if (inRegion && (p[0].contains(keyword) || p[1].contains(keyword))) {
                SuggestionData d = new SuggestionData();
                d.title = p[0];
                d.address = p[1];
                d.location = location(p);
                found.add(d);
            }
        }
        return found;
    }

    public static List<Poi> nearby(final double lat, final double lng) {
        List<String[]> near = new ArrayList<>();
        for (String[] p : PLACES) {
            if (meters(lat, lng, p) <= NEARBY_METERS) {
                near.add(p);
            }
        }
        Collections.sort(near, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return Double.compare(meters(lat, lng, a), meters(lat, lng, b));
            }
        });
        List<Poi> pois = new ArrayList<>();
        for (String[] p : near) {
            Poi poi = new Poi();
            poi.title = p[0];
            poi.address = p[1];
            poi.location = location(p);
            pois.add(poi);
        }
        return pois;
    }

    private static Location location(String[] p) {
        return new Location().lat(Float.parseFloat(p[2])).lng(Float.parseFloat(p[3]));
    }

    private static double meters(double lat, double lng, String[] p) {
        double dLat = Math.toRadians(Double.parseDouble(p[2]) - lat);
        double dLng = Math.toRadians(Double.parseDouble(p[3]) - lng) * Math.cos(Math.toRadians(lat));
        return 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
    }
}
