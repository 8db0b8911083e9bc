// Stand-in for the Tencent LBS search web service: the places near a reverse-geocoded point, nearest first.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {

    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public List<Poi> pois;

        public static class Poi {
            public String title;
            public String address;
            public Location location;
        }
    }
}
