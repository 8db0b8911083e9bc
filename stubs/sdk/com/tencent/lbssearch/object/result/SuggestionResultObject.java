// Stand-in for the Tencent LBS search web service: the places a suggestion query matched.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class SuggestionResultObject extends BaseObject {

    public List<SuggestionData> data;

    public static class SuggestionData {
        public String title;
        public String address;
        public Location location;
    }
}
