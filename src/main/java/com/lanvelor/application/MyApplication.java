/*
 * Sets up process-wide services at startup and holds state shared across screens. onCreate stores
 * the object that getInstance returns, then initialises analytics and helper singletons. It also
 * configures the HTTP client through initNetwork, starts LiveService, and fills the header map
 * that createHttpDataSourceFactory uses. Static lists and maps serve as in-memory caches that any
 * class can read; clearCaches empties most of them along with the current user. The engine getters
 * fetch each engine's singleton on first use and keep it in a field.
 */
package com.lanvelor.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import b.f.c.f.b.b_2;
import b.f.c.j.a_2;

import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.LiveCateInfo;
import com.lanvelor.model.LiveChannelInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.service.LiveService;
import com.lanvelor.util.ActivityTracker;
import com.lanvelor.util.AnalyticsManager;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.ComponentManager;
import com.lanvelor.util.DeviceUtil;
import com.lanvelor.util.FavoriteStore;
import com.lanvelor.util.HttpConstants;
import com.lanvelor.util.Logger;
import com.lanvelor.util.ToastUtil;
import com.cat.catjap.R;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.zalmemex.engine.MYCore;
import com.zalmemex.engine.SP2p00;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVP2p1;
import com.zalmemex.engine.XYCore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class MyApplication extends MultiDexApplication {

    private static MyApplication instance;
    public static Map<String, String> httpHeaderMap = new HashMap<>();

    /**
     * Live categories and their channels keyed by category id; clearCaches empties both.
     */
    public static List<LiveCateInfo> liveCateList = new ArrayList<>();
    public static Map<Integer, List<LiveChannelInfo>> liveChannelsByCate = new HashMap<>();

    public static List<LiveChannelInfo> liveChannelList = new ArrayList<>();
    public static Set<String> keywordSet = new HashSet<>();

    public static Map<String, String> stringCache = new HashMap<>();
    public static Map<String, Integer> intCache = new HashMap<>();

    /**
     * instance is only set in onCreate, so this returns null during the constructor and
     * attachBaseContext.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private VideoApi videoApi;
    private TVCore tvCore;
    private TVP2p1 tvP2p1;
    private SP2p00 sp2p00;
    private XYCore xyCore;
    private MYCore myCore;

    private UserInfo userInfo;

    private TextView messageView;
    private Toast toast;

    private Map<String, String> headers = new HashMap<>();


    /**
     * Package-visible caches for VOD categories, filter data and drama lists, all emptied by
     * clearCaches.
     */
    Map<Integer, List<VodCateInfo>> vodCatesByType = new HashMap();
    Map<Integer, Integer> vodFilterIndex = new HashMap<>();
    Map<String, List<DramaInfo>> dramasByKey = new HashMap<>();
    Map<Integer, Integer> indexMap = new HashMap<>();
    Map<Integer, VodFilterDataResp> vodFilterData = new HashMap<>();

    public MyApplication() {
        // The constructor runs before attachBaseContext and onCreate, so logging is ready before
        // any other setup.
        Logger.init();
    }

    /**
     * 初始化网络请求
     */
    private void initNetwork() {
        // Key/value pairs are built from the user agent, package name, device MAC, device model
        // and a version string, then handed to okGo.a at the end.
        a_2 headers = new a_2();
        headers.l("User-Agent", HttpConstants.USER_AGENT);
        headers.l("pkg", "com.cat.catjap");
        String mac = AppUtil.getMac();
        headers.l("mac", mac);
        headers.l("model", Build.MODEL);
        headers.l("ver", "20251027");
        //okhttp配置到okgo
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //设置Debug Log模式
        b.f.c.i.a_2 loggingInterceptor = new b.f.c.i.a_2("OkGo");
        loggingInterceptor.h(b.f.c.i.a_2.a_3.NONE);      //log打印级别，决定了log显示的详细程度
        loggingInterceptor.g(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        // The read, write and connect timeouts are each 60000 ms, that is 60 seconds.
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);

        b_2 cookieStore = new b_2();
        builder.cookieJar(new b.f.c.f.a_2(cookieStore));
        //不要代理
        builder.proxy(Proxy.NO_PROXY);
        //添加公共请求
        b.f.c.a_2 okGo = b.f.c.a_2.j();
        okGo.m(this);
        // builder.build() takes a snapshot of the options, so every builder setting has to come
        // before this call.
        okGo.o(builder.build());
        okGo.p(0);
        okGo.a(headers);
    }


    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private void startLiveService() {
        Intent intent = new Intent(this, LiveService.class);
        // From API 26 the platform restricts background service starts, so startForegroundService
        // is used there. The service must then call startForeground within the platform's time
        // limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public DataSource.Factory createDataSourceFactory() {
        // Wraps the HTTP factory so the player can also open local and content URIs through one
        // factory.
        return new DefaultDataSourceFactory(this, createHttpDataSourceFactory());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //加载第二个dex（multidex范围必需包含Application里使用的必须类，防止第二个dex加载之前类找不到）
        MultiDex.install(this);
    }

    public HttpDataSource.Factory createHttpDataSourceFactory() {
        // The header map is filled in onCreate and is still empty before that.
        return new DefaultHttpDataSourceFactory(this.headers);
    }

    public void clearMessage() {
        if (messageView != null) {
            messageView.setText("");
        }
    }

    public synchronized VideoApi getVideoApi() {
        return videoApi;
    }

    public Set<String> getKeywordSet() {
        return keywordSet;
    }


    public TVCore getTvCore() {
        // The first call stores the engine's getInstance result, and later calls reuse the field.
        // tvCore is already set by onCreate, so this branch only runs before that.
        if (this.tvCore == null) {
            this.tvCore = TVCore.getInstance();
        }
        return tvCore;
    }

    public TVP2p1 getTvP2p1() {
        if (this.tvP2p1 == null) {
            this.tvP2p1 = TVP2p1.getInstance();
        }
        return tvP2p1;
    }

    public SP2p00 getSp2p00() {
        if (this.sp2p00 == null) {
            this.sp2p00 = SP2p00.getInstance();
        }
        return sp2p00;
    }

    public XYCore getXyCore() {
        if (this.xyCore == null) {
            this.xyCore = XYCore.getInstance();
        }
        return xyCore;
    }

    public MYCore getMyCore() {
        if (this.myCore == null) {
            this.myCore = MYCore.getInstance();
        }
        return myCore;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void clearCaches() {
        // Clears the user and the cached category, channel, filter and drama data. keywordSet,
        // liveChannelList and httpHeaderMap are left as they are.
        userInfo = null;
        liveChannelsByCate.clear();
        stringCache.clear();
        liveCateList.clear();
        intCache.clear();
        vodCatesByType.clear();
        vodFilterIndex.clear();
        dramasByKey.clear();
        indexMap.clear();
        vodFilterData.clear();
    }

    public void setKeywordSet(Set<String> keywordSet) {
        // Replaces the static reference, so every later reader, through the getter or the field,
        // sees the new set.
        MyApplication.keywordSet = keywordSet;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set before the remaining setup, so code called from here on can reach the
        // application through getInstance.
        instance = this;
        // The analytics SDK is initialised with the app name, and then its own logging is turned
        // off.
        UMConfigure.init(this, getString(2131624271), getString(R.string.app_name), 2, null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(false);
        videoApi = new VideoApi();
        AnalyticsManager.getInstance().init(this);
        FavoriteStore.getInstance().init(this);
        AppUtil.init(this);
        ComponentManager.getInstance().init(this);
        b.e.a.a.a.a_2.a(this);
        initNetwork();
        tvCore = TVCore.getInstance();
        startLiveService();
        // These values mirror those in initNetwork, except that the MAC comes from DeviceUtil and
        // the version key is vcode instead of ver.
        headers.put("pkg", "com.cat.catjap");
        headers.put("mac", DeviceUtil.getMacAddress());
        headers.put("vcode", "20251027");
        ActivityTracker.getInstance().register(getApplicationContext(), getClass());
    }


    public void showToast(Activity activity, String message) {
        // Cancelling the previous toast first makes a new message replace the one on screen
        // instead of queueing behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = ToastUtil.show(message);
    }

}
