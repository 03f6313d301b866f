/*
 * Runs the app's startup screen: it checks connectivity, picks a server host, initialises and logs
 * in through the video API, then opens NewVodHomeActivity. The work is split between two handlers.
 * VideoHandler runs the blocking init and login calls on a background HandlerThread.
 * resultHandler, created on the main thread, turns their result codes into a UI message, a retry
 * with the next host (code 101), a wifi switch-on attempt (code 107) or the jump to the home
 * screen. pickNextHost walks three stages of candidates, tracked by four sets kept for the
 * activity's lifetime, and writes each choice into the static HostConfig.currentHost.
 */
package com.lanvelor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import b.f.c.k.c.d;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.ExitDialog;
import com.lanvelor.dialog.InitAppLoadView;
import com.lanvelor.jni.HostConfig;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.model.TVBusEvent;
import com.lanvelor.model.UserEvent;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.util.AppConfig;
import com.lanvelor.util.AppUtil;
import com.lanvelor.util.LiveStreamPlayer;
import com.lanvelor.util.Logger;
import com.lanvelor.util.NetworkUtil;
import com.forcetech.android.ForceTV;
import com.zalmemex.engine.TVService;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {

    private Logger logger;
    private Activity activity;

    /**
     * Result of the last checkNetwork; the connectivity receiver reloads only while this is false,
     * so one reconnect triggers one load.
     */
    private boolean netConnected;
    /**
     * Set by a successful login on the video thread; exitApp logs out and releases players only
     * when this is true.
     */
    private boolean loggedIn;
    private boolean finishing;
    /**
     * Set when openWifi switches wifi on, so onStop switches it off again only in that case.
     */
    private boolean wifiOpenedByApp;

    /**
     * Guards the IsInitForceTv step so the ForceTV setup runs at most once per activity instance,
     * even though every Init and AutoLoad queues that step.
     */
    private boolean forceTvInited;


    private HandlerThread videoHandlerThread;
    private VideoHandler videoHandler;
    /**
     * Domains already tried directly in the first stage of pickNextHost.
     */
    private final Set<String> domainSet;
    /**
     * Domains already sent through the DNS lookup in the second stage.
     */
    private final Set<String> domainIpSet;
    /**
     * Addresses already used as the current host, whether from a DNS answer or from the backup
     * list; the third stage skips them.
     */
    private final Set<String> usedIpSet;
    /**
     * Backup IPs already visited in the third stage, whether used or skipped.
     */
    private final Set<String> spareDomainSet;


    private RelativeLayout rootLayout;
    private InitAppLoadView loadView;
    private TextView netErrorView;
    private TextView versionView;

    private WifiStateReceiver wifiStateReceiver;
    /**
     * When non-null, it is posted again on the event bus each time wifi reports enabled.
     */
    private UserEvent userEvent;

    public MainActivity() {
        this.logger = Logger.getInstance();
        this.netConnected = false;
        this.loggedIn = false;
        this.finishing = false;
        this.wifiOpenedByApp = false;
        this.domainSet = new HashSet<>();
        this.domainIpSet = new HashSet<>();
        this.usedIpSet = new HashSet<>();
        this.spareDomainSet = new HashSet<>();
        this.forceTvInited = false;

    }


    /**
     * Main-thread handler for results sent back from VideoHandler; msg.what is either one of the
     * constants below or a raw error code returned by the video API.
     */
    private final Handler resultHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.debug("videoResultHandler what=" + msg.what);
            // Results that arrive after the activity started finishing, or before the video thread
            // exists, are dropped.
            if (!finishing && videoHandler != null && !isFinishing()) {
                switch (msg.what) {
                    // Code 101 means the current host failed, so the next candidate is chosen,
                    // which queues a fresh Init.
                    case 101:
                        pickNextHost();
                        break;
                    case 107:
                        openWifi();
                        break;
                    case InitSuccess:
                        showMessage(getResources().getString(R.string.init_success));
                        break;
                    case 1005:
                        showMessage(getResources().getString(R.string.loading_host));
                        break;
                    case LoginSuccess:
                        openHomeActivity();
                        break;
                    default:
                        showMessage(HostConfig.getErrorMessage(activity, msg.what));
                        break;
                }


            }
        }
    };


    /**
     * Chooses the next host and starts initialisation with it, one candidate per call, in three
     * stages. First, domains are drawn at random until each has been tried once. Second, domains
     * are drawn at random again and resolved through requestVideoHost. Third, backup IPs are taken
     * in array order. With 3 domains, calls one to three each try a domain, calls four to six each
     * resolve one, and later calls walk the backup list; once that is spent, the text for code 101
     * is shown and nothing is queued.
     */
    private void pickNextHost() {
        while (true) {
            logger.debug("domainSet.size()=" + domainSet.size());
            logger.debug("domainIpSet.size()=" + domainIpSet.size());
            logger.debug("spareDomain.size()=" + spareDomainSet.size());
            // The continue below redraws until an untried domain comes up; comparing set size with
            // array length expects the domains to be distinct.
            if (domainSet.size() != HostConfig.domains.length) {
                String domain = HostConfig.domains[new Random().nextInt(HostConfig.domains.length)];
                logger.debug("domain=" + domain);
                if (domainSet.contains(domain)) {
                    continue;
                }
                HostConfig.currentHost = domain;
                domainSet.add(domain);
                // Dropping any pending Init first keeps at most one queued on the video thread.
                videoHandler.removeMessages(Init);
                videoHandler.sendEmptyMessage(Init);

            } else {
                if (domainIpSet.size() != HostConfig.domains.length) {
                    String domainIp = HostConfig.domains[new Random().nextInt(HostConfig.domains.length)];
                    logger.debug("domainIp=" + domainIp);
                    if (domainIpSet.contains(domainIp)) {
                        continue;
                    }
                    HostConfig.currentHost = domainIp;
                    domainIpSet.add(domainIp);
                    // The Init for this candidate is queued from the lookup's callback, not here.
                    requestVideoHost();
                } else {
                    if (spareDomainSet.size() != HostConfig.backupIps.length) {
                        // Stops at the first backup IP not yet used; IPs already used through a
                        // DNS answer are marked visited and passed over.
                        for (int i = 0; i < HostConfig.backupIps.length; i++) {
                            String Ip = HostConfig.backupIps[i];
                            logger.debug("Ip=" + Ip);
                            if (spareDomainSet.contains(Ip)) {
                                continue;
                            }
                            spareDomainSet.add(Ip);
                            if (!usedIpSet.contains(Ip)) {
                                usedIpSet.add(Ip);
                                HostConfig.currentHost = Ip;
                                videoHandler.sendEmptyMessage(Init);
                                return;
                            }
                        }
                    }

                    // Reached when the backup list is spent, including when its remaining IPs were
                    // all used earlier.
                    showMessage(HostConfig.getErrorMessage(activity, 101));

                }
            }
            break;

        }
    }


    /**
     * versionView holds the textViewMsg view that showVersion appends to; these lookups must run
     * before checkNetwork or showMessage touch the views.
     */
    private void initWidget() {
        logger.debug("initWidget...");
        TextView versionLabel = findViewById(R.id.textViewVersionName);
        versionView = findViewById(R.id.textViewMsg);
        rootLayout = findViewById(R.id.rootLayout);
        netErrorView = findViewById(R.id.textViewNetErrorMsg);
        loadView = findViewById(R.id.initAppLoadView);

    }


    /**
     * Exits only when the dialog reports confirmation; any other dismissal just closes it.
     */
    private void onExitDialogDismiss(ExitDialog dialog, DialogInterface dialogInterface) {
        if (dialog.isConfirmed()) {
            exitApp();
        }

    }


    /**
     * The root shell command is tried first; a successful exec only means the process started, so
     * AutoLoad is queued without waiting for wifi. If exec throws, the WifiManager result is
     * checked at once, and the 107 error text is shown when wifi still reads disabled.
     */
    private void openWifi() {
        logger.debug("openWifi....");
        WifiManager mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Runtime.getRuntime().exec("su root svc wifi enable");
            wifiOpenedByApp = true;
            videoHandler.sendEmptyMessage(AutoLoad);
        } catch (Exception e) {
            mWifiManager.setWifiEnabled(true);
            wifiOpenedByApp = true;
            logger.info("mWifiManager.isWifiEnabled()=" + mWifiManager.isWifiEnabled());
            if (mWifiManager.isWifiEnabled()) {
                videoHandler.sendEmptyMessage(AutoLoad);
            } else {
                showMessage(HostConfig.getErrorMessage(activity, 107));
            }
        }

    }


    private void registerWifiReceiver() {
        // Registered on the first onStart only; onDestroy unregisters it.
        if (wifiStateReceiver != null) {
            return;
        }
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        wifiStateReceiver = new MainActivity.WifiStateReceiver();
        registerReceiver(wifiStateReceiver, wifiFilter);
    }


    /**
     * Asks only when CHANGE_WIFI_STATE is missing and no rationale should be shown; request code 1
     * is shared with the storage request.
     */
    private void requestWifiPermissions() {
        if (!hasPermission(activity, Manifest.permission.CHANGE_WIFI_STATE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, Manifest.permission.CHANGE_WIFI_STATE)) {
            //申请WiFi相关权限
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_WIFI_STATE}, 1);
        }

    }


    /**
     * Returns true only when the permission is granted; from API 23 the Context check is called
     * directly, below that through ContextCompat.
     */
    private boolean hasPermission(Context activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    private void showExitDialog() {
        ExitDialog dialog = new ExitDialog(this);
        // The dialog itself is passed along so its confirmed flag can be read once it closes.
        dialog.setOnDismissListener(dialogInterface -> onExitDialogDismiss(dialog, dialogInterface));
        dialog.show();
    }


    /**
     * Posted to the UI thread because VideoHandler also calls this from its background thread.
     */
    private void showMessage(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadView.setMessage(message);
            }
        });

    }


    private void showVersion() {
        String version = AppUtil.getVersionName(this);
        logger.debug("showVersion..." + version);
        versionView.append(version);
    }


    /**
     * When offline nothing is loaded; netConnected stays false, so the connectivity receiver calls
     * this again once a connection appears.
     */
    private void checkNetworkAndLoad() {
        checkNetwork();
        if (!netConnected) {
            return;
        }

        showMessage(getString(R.string.loading_host));
        pickNextHost();

    }


    /**
     * The WifiManager fallback is used only when the shell command cannot be started.
     */
    private void closeWifi() {
        logger.debug("closeWifi....");
        try {
            Runtime.getRuntime().exec("su root svc wifi disable");
        } catch (IOException e) {
            WifiManager mWifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            mWifiManager.setWifiEnabled(false);
        }

    }


    /**
     * Updates netConnected and the screen. When offline, the failure view appears only after 5000
     * ms and only if netConnected is still false then, so a connection restored within five
     * seconds never shows it.
     */
    private void checkNetwork() {
        logger.debug("doCheckNet...");
        versionView.setTextColor(ContextCompat.getColor(activity,
                R.color.white));
        if (NetworkUtil.isConnected(activity)) {
            netConnected = true;
            netErrorView.setVisibility(View.INVISIBLE);
            rootLayout.setBackground(activity.getResources().getDrawable(
                    R.drawable.bg_init));
        } else {
            netConnected = false;
            loadView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!netConnected) {
                        //如果网络连接失败
                        if (netErrorView != null) {
                            loadView.setVisibility(View.INVISIBLE);
                            netErrorView.setVisibility(View.VISIBLE);
                            rootLayout.setBackground(activity.getResources().getDrawable(
                                    R.drawable.bg_init_fail));
                        }
                    }
                }
            }, 5000);

        }

    }


    /**
     * Reloads only on a change from offline to online as recorded in netConnected; repeated
     * connected broadcasts do nothing.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logger.info("监听到网络变化了");
                if (NetworkUtil.isConnected(activity)) {
                    if (!netConnected) {
                        checkNetworkAndLoad();
                    }
                }
            }
        }

    };


    /**
     * Resolves HostConfig.currentHost, a domain at this point, by requesting AppConfig.dnsQueryUrl
     * with the domain appended. Both callbacks recreate the video thread if it is missing and
     * queue Init. Only c reads the body, expecting JSON shaped as {"Answer":[{"data":...}]}; it
     * puts the first answer's data into currentHost and adds it to usedIpSet so the backup stage
     * skips it. An empty body or a parse failure leaves the domain in place.
     */
    private void requestVideoHost() {

        d params = b.f.c.a_2.n(AppConfig.dnsQueryUrl + HostConfig.currentHost);
        params.w(this);
        params.v(2);
        params.f(new b.f.c.d.d() {
            @Override
            public void b(b.f.c.j.d<String> response) {
                super.b(response);
                // Nothing is queued once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    if (videoHandler == null) {
                        videoHandlerThread = new HandlerThread("Video_Handler");
                        videoHandlerThread.start();
                        videoHandler = new VideoHandler(videoHandlerThread.getLooper());
                    }
                    videoHandler.removeMessages(Init);
                    videoHandler.sendEmptyMessage(Init);
                }
            }

            @Override
            public void c(b.f.c.j.d<String> response) {
                if (!isFinishing() && !isDestroyed()) {
                    if (!TextUtils.isEmpty(response.a())) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.a());
                            JSONArray jsonArray = jsonObject.getJSONArray("Answer");
                            JSONObject answer = jsonArray.getJSONObject(0);
                            HostConfig.currentHost = answer.getString("data");
                            usedIpSet.add(HostConfig.currentHost);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (videoHandler == null) {
                        videoHandlerThread = new HandlerThread("Video_Handler");
                        videoHandlerThread.start();
                        videoHandler = new VideoHandler(videoHandlerThread.getLooper());
                    }
                    videoHandler.removeMessages(Init);
                    videoHandler.sendEmptyMessage(Init);
                }

            }
        });

    }


    /**
     * what codes for VideoHandler (Init, Login, NeedLoginTv, AutoLoad, IsInitForceTv) and for
     * resultHandler (InitSuccess, VERSION, LoginSuccess); resultHandler also gets raw API error
     * codes, so these share a number space with codes such as 101 and 107.
     */
    private static final int Init = 0;
    private static final int Login = 1;
    private static final int NeedLoginTv = 4;
    private static final int AutoLoad = 5;
    private static final int IsInitForceTv = 1002;
    private static final int LoginSuccess = 1006;
    private static final int VERSION = 1001;
    private static final int InitSuccess = 1000;

    @SuppressLint("HandlerLeak")
    class VideoHandler extends Handler {
        VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            logger.debug("videoHandler what=" + msg.what);
            if (!finishing && videoHandler != null && !isFinishing()) {
                switch (msg.what) {
                    // Init comes from host selection and AutoLoad from openWifi. Both run the same
                    // init, but only Init hands a failure to resultHandler, where 101 or 107 can
                    // lead to a retry; AutoLoad just shows the error text.
                    case Init:
                    case AutoLoad:
                        videoHandler.removeMessages(Init);
                        // Queued rather than run inline, so the ForceTV step runs after this init
                        // call returns.
                        videoHandler.sendEmptyMessage(IsInitForceTv);
                        JSONObject hostJson = new JSONObject();
                        try {
                            JSONArray domainArray = new JSONArray();
                            for (String domain : HostConfig.domains) {
                                domainArray.put(domain);
                            }
                            hostJson.put("s_dm", domainArray);
                            JSONArray ipArray = new JSONArray();
                            for (String host : HostConfig.backupIps) {
                                ipArray.put(host);
                            }
                            hostJson.put("s_ip", ipArray);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        logger.debug("hostJson =" + hostJson);
                        // init receives every domain and backup IP as {"s_dm":[...],"s_ip":[...]};
                        // a result of 0 is treated as success and queues Login on this same
                        // thread.
                        int initResult = MyApplication.getInstance().getVideoApi().init(hostJson.toString(),
                                "15103", false);
                        logger.debug("initResult=" + initResult);
                        if (initResult == 0) {
                            videoHandler.sendEmptyMessage(Login);

                        } else {
                            if (msg.what == AutoLoad) {
                                showMessage(HostConfig.getErrorMessage(activity, initResult));
                            } else {
                                resultHandler.sendEmptyMessage(initResult);
                            }
                        }
                        break;
                    case IsInitForceTv:
                        if (!forceTvInited) {
                            logger.debug("isInitForceTv");
                            ForceTV forceTv = new ForceTV();
                            forceTv.d();
                            forceTvInited = true;
                        }
                        break;
                    case Login:
                        logger.debug("Login....");
                        UserResp userResp = MyApplication.getInstance().getVideoApi().login();
                        logger.debug("Login result=" + userResp.getRet_code());
                        // A zero ret_code marks the session logged in and opens the home screen
                        // through resultHandler; any other code goes to resultHandler unchanged,
                        // where 101 moves on to the next host.
                        if (userResp.getRet_code() == 0) {
                            loggedIn = true;
                            resultHandler.sendEmptyMessageDelayed(LoginSuccess, 0);
                        } else {
                            resultHandler.sendEmptyMessage(userResp.getRet_code());
                        }

                        break;
                    // Posts InitSuccess, then sends the video API version as the object of a
                    // VERSION message.
                    case NeedLoginTv:
                        resultHandler.sendEmptyMessage(InitSuccess);
                        String version = MyApplication.getInstance().getVideoApi().getVersion(1);
                        Message verMsg = new Message();
                        verMsg.what = VERSION;
                        verMsg.obj = version;
                        resultHandler.sendMessage(verMsg);
                        break;
                }
            }
        }
    }

    /**
     * The connectivity receiver registered here stays active until onDestroy; initWidget must run
     * before showVersion, which writes to versionView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        initWidget();
        showVersion();

    }


    @Override
    public void onBackPressed() {
        logger.debug("onBackPressed... ");
        showExitDialog();
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiStateReceiver);
        if (videoHandler != null) {
            videoHandler.getLooper().quit();
            videoHandler.removeCallbacksAndMessages(null);
        }
        resultHandler.removeCallbacksAndMessages(null);
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onDestroy();
        if (loadView != null) {
            loadView.release();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent receivedEvent) {

        if (videoHandler != null && isFinishing()) {

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are only logged; nothing is retried on denial.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                logger.debug("申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The video thread is started on the first onStart and kept until onDestroy.
        if (videoHandler == null) {
            videoHandlerThread = new HandlerThread("Video_Handler");
            videoHandlerThread.start();
            videoHandler = new VideoHandler(videoHandlerThread.getLooper());
        }

        // Loading starts inside requestStoragePermission, so it runs on every onStart after
        // videoHandler exists; the tried-host sets are kept, so a later start continues where the
        // last one stopped.
        requestWifiPermissions();
        registerWifiReceiver();
        requestStoragePermission();
    }


    public void requestStoragePermission() {
        // Network check and host loading start before, and regardless of, the storage permission
        // request.
        checkNetworkAndLoad();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this, AppConfig.requiredPermissions,
                    1);
        }

    }


    @Override
    protected void onStop() {
        if (wifiOpenedByApp) {
            closeWifi();
        }
        super.onStop();
    }


    /**
     * Forwards a non-empty destination extra to NewVodHomeActivity and finishes this screen so
     * back does not return to it.
     */
    private void openHomeActivity() {
        if (!finishing) {
            Intent intent = new Intent();
            intent.setClass(activity, NewVodHomeActivity.class);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("destination"))) {
                intent.putExtra("destination", getIntent().getStringExtra("destination"));
            }
            startActivity(intent);
            finish();
        }
    }


    /**
     * Stops TVService, logs out and releases players when logged in, blocks the calling thread for
     * 500 ms, posts FinishEvent and then kills the process, so no code after this call runs.
     */
    private void exitApp() {

        stopService(new Intent(MainActivity.this, TVService.class));
        if (loggedIn) {
            LiveStreamPlayer.getInstance().releaseAll();
            MyApplication.getInstance().getVideoApi().logout();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Reacts to WIFI_STATE_CHANGED; a missing state extra counts as disabled.
     */
    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_DISABLED);
                    logger.debug("onReceive...wifiState=" + wifiState);
                    if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                        if (userEvent != null) {
                            EventBus.getDefault().post(userEvent);
                        }
                    }
                    break;
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo userInfo) {
        if (userInfo != null) {
            MyApplication.getInstance().setUserInfo(userInfo);
            if (!TextUtils.isEmpty(userInfo.getUsername())) {
                MobclickAgent.onProfileSignIn(userInfo.getUsername());
            }
        }

    }
}
