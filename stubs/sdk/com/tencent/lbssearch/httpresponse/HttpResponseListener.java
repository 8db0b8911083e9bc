// Stand-in for the Tencent LBS search web service: receives an answer on the main thread.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener {
    void onSuccess(int statusCode, BaseObject object);

    void onFailure(int statusCode, String responseString, Throwable throwable);
}
