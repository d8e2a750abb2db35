/*
 * Holds app-wide state that is built once in onCreate. This includes a static Retrofit client and
 * a WeChat API handle for other screens, and a static self-reference returned by getContext. It
 * also keeps a list of tracked activities and a video cache proxy that is created on first
 * request. Because Retrofit callbacks are posted to the main looper, callers can update views
 * directly inside them. getContext returns null until onCreate has run.
 */
package pelvilio.aotu.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.danikula.videocache.HttpProxyCacheServer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 描述： 应用入口：网络请求、微信、视频缓存和打开的页面集合
 */
public class PelvilioApp extends Application {
    public static Retrofit retrofit;
    public static IWXAPI mWxApi;
    private static PelvilioApp instance;
    private final List<Activity> activities = new LinkedList<>();
    private HttpProxyCacheServer proxy;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Converters are tried in order. Scalars comes first, so endpoints typed as String get the
        // raw body, while every other type falls through to Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.base_url))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        mWxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), true);
        // Registers the app id with WeChat so authorization replies can reach WXEntryActivity
        // through mWxApi.
        mWxApi.registerApp(getString(R.string.wx_app_id));
    }

    public static Context getContext() {
        return instance;
    }

    public void addActivity_(Activity activity) {
        activities.add(activity);
    }

    /**
     * The list is private, so entries enter only through addActivity_ and leave only here, after
     * each one has been finished.
     */
    public void removeALLActivity_() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * The context must belong to this application, or the cast fails. The proxy is built on the
     * first call and the same instance is returned afterwards.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        PelvilioApp app = (PelvilioApp) context.getApplicationContext();
        if (app.proxy == null) {
            app.proxy = new HttpProxyCacheServer(app);
        }
        return app.proxy;
    }
}
