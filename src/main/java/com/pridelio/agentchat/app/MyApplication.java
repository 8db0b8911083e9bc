/*
 * Sets up the whole process and routes its network requests. onCreate stores the singleton, runs
 * the crash handler, preference store and SDK initializers, then builds one Volley queue. It
 * configures Glide and Universal Image Loader so every URL they fetch passes through
 * AppConfig.backendUrl. Request methods wrap the caller's listener twice: once to also check
 * session error codes on success, once to report network failures to StatusListener
 * implementations. MyBaseActivity fills a static activity list so finishAllActivities can close
 * every screen, and a lifecycle callback tracks the resumed activity.
 */
package com.pridelio.agentchat.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.pridelio.agentchat.network.BaseBeanStringRequest;
import com.pridelio.agentchat.network.VolleyErrorHelper;
import com.pridelio.agentchat.request.bean.BaseBeanRequest;
import com.pridelio.agentchat.storage.PrefsStore;
import com.pridelio.agentchat.tools.ImageOptions;
import com.pridelio.agentchat.tools.SessionErrorHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Set first thing in onCreate, so getInstance returns null before that.
     */
    private static MyApplication instance;

    /** 打开的页面，finishAllActivities 时全部关闭 */
    public static List<Activity> activityStack = new LinkedList<Activity>();

    /** 前台页面 */
    public Activity currentActivity;

    /**
     * Built by ImageOptions in onCreate and also installed as Universal Image Loader's default, so
     * screens can reuse the same options.
     */
    public static DisplayImageOptions displayImageOptions;

    /**
     * The single queue for all Volley traffic; addRequest is the only place requests enter it.
     */
    private RequestQueue requestQueue;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // These three run before the request queue and the image loaders are built.
        CrashHandler.getInstance().init(this);
        PrefsStore.init(this);
        new SdkInitializer().init(this);
        // HurlStack passes every request URL through the rewriter, so the agentchat.server
        // property applies to all Volley calls.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return AppConfig.backendUrl(originalUrl);
            }
        }));
        // Replaces Glide's loader for GlideUrl models. Each fetch gets a new GlideUrl built from
        // the rewritten address and otherwise behaves like HttpUrlGlideUrlLoader.
        Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                return new HttpUrlGlideUrlLoader() {
                    @Override
                    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
                        return super.getResourceFetcher(new GlideUrl(AppConfig.backendUrl(model.toStringUrl())), width, height);
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
        displayImageOptions = ImageOptions.createDisplayOptions();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(displayImageOptions)
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
                        return super.createConnection(AppConfig.backendUrl(url), extra);
                    }
                }).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // This is the only callback with a body. currentActivity always holds the most
            // recently resumed activity and is never cleared here.
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public static void finishAllActivities() {
        // Iterates over a copy so the list may change while activities are finishing. The clear
        // afterwards also drops entries whose onDestroy has not run yet.
        for (Activity activity : new LinkedList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    /** POST请求：Bean的字段为参数，返回体字符串交给listener；listener为StatusListener时失败经onResult通知 */
    public void postBeanRequest(Context context, BaseBeanRequest bean, Response.Listener listener) {
        // BaseBeanStringRequest takes the URL and parameters from the bean. The same caller
        // listener is passed to both wrappers.
        addRequest(new BaseBeanStringRequest(Request.Method.POST, bean, sessionChecked(context, listener), errorListener(context, listener)));
    }

    /** GET请求：参数已拼在url上 */
    public void sendGetRequest(Context context, String url, Response.Listener listener) {
        addRequest(new StringRequest(Request.Method.GET, url, sessionChecked(context, listener), errorListener(context, listener)));
    }

    void addRequest(Request<?> request) {
        // Uses a 15000 ms timeout, 0 retries and backoff multiplier 1, so a timed-out request
        // fails at once and is never resent.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        requestQueue.add(request);
    }

    /** 返回 status=false 且 info 为会话错误码（1002/4006/4007）时交给SessionErrorHandler */
    private Response.Listener<String> sessionChecked(final Context context, final Response.Listener listener) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The caller always receives the raw body first; session handling runs only after
                // the caller's listener returns.
                listener.onResponse(response);
                try {
                    JSONObject object = new JSONObject(response);
                    String info = object.optString("info");
                    // status defaults to true, so a reply without it never triggers session
                    // handling. For example, {"status":false,"info":"4006"} calls
                    // handleErrorCode(4006, context), while info "4005" does not.
                    if (!object.optBoolean("status", true) && ("1002".equals(info) || "4006".equals(info) || "4007".equals(info))) {
                        SessionErrorHandler.getInstance().handleErrorCode(Integer.parseInt(info), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener errorListener(final Context context, final Response.Listener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = VolleyErrorHelper.getErrorMessage(error, context);
                // Plain listeners are told nothing on failure. A StatusListener gets -110 for a
                // timeout and -100 for any other error, with the message from VolleyErrorHelper.
                if (listener instanceof StatusListener) {
                    ((StatusListener) listener).onResult(error instanceof TimeoutError ? -110 : -100, message);
                }
            }
        };
    }
}
