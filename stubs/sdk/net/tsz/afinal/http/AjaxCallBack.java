// Small working replacement of afinal's AjaxCallBack: FinalHttp calls it on the main thread with the
// response text, or with the failure (HTTP status, 0 when no answer came).
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    public abstract void onSuccess(T t);

    public void onFailure(Throwable t, int errorNo, String strMsg) {
        android.util.Log.w("FinalHttp", "request failed: " + errorNo + " " + strMsg, t);
    }
}
