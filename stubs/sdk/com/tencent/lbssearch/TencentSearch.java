// Stand-in for the Tencent LBS search web service: answers suggestion and reverse-geocode queries from the
// place list in Places, on the main thread.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

public class TencentSearch {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void suggestion(SuggestionParam param, HttpResponseListener listener) {
        String keyword = param.getKeyword();
        if (keyword == null || keyword.isEmpty()) {
            answer(listener, null, "keyword is empty");
            return;
        }
        SuggestionResultObject obj = new SuggestionResultObject();
        obj.data = Places.match(keyword, param.getRegion());
        answer(listener, obj, null);
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener listener) {
        Location location = param.getLocation();
        if (location == null) {
            answer(listener, null, "location is missing");
            return;
        }
        Geo2AddressResultObject obj = new Geo2AddressResultObject();
        obj.result = new Geo2AddressResultObject.ReverseAddressResult();
        if (param.isGetPoi()) {
            obj.result.pois = Places.nearby(location.lat, location.lng);
        }
        answer(listener, obj, null);
    }

    /**
     * Status codes are fixed in this stub: 200 for every answer, and 400 with no throwable for
     * every refused query, whereas the real service passes on those of its HTTP response.
     */
    private void answer(final HttpResponseListener listener, final BaseObject obj, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(200, obj);
                } else {
                    listener.onFailure(400, error, null);
                }
            }
        });
    }
}
