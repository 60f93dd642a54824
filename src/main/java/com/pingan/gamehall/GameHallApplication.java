/*
 * Application entry point: it sets up crash reporting, the game-center framework globals, WeChat
 * clients, the speech SDK and social-share settings, then watches activity lifecycles. The steps
 * in onCreate run in order, with the static instance and framework globals set before the SDKs
 * that follow. A counter of started activities detects when the last visible screen stops. At that
 * moment the app shows a notice and runs ServerInfoLoader again.
 */
package com.pingan.gamehall;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.android.app.lib.a;
import com.iflytek.cloud.SpeechUtility;
import com.pingan.gamecenter.GameCenterConfig;
import com.pingan.gamecenter.GameCenterGlobal;
import com.pingan.gamecenter.manager.FeatureManager;
import com.pingan.gamecenter.resource.RawId;
import com.pingan.gamecenter.sign.SignParser;
import com.pingan.gamecenter.util.SignUtil;
import com.pingan.gamehall.push.ServerInfoLoader;
import com.pingan.gamehall.util.AppInitializer;
import com.pingan.gamehall.wechat.WeChatApiHolder;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.pingan.jkframe.core.FrameworkInitializer;
import com.pingan.jkframe.resource.ResourceUtil;
import com.pingan.jkframe.util.AppContextUtil;
import com.pingan.jkframe.util.CacheUtil;
import com.pingan.jkframe.util.StringUtil;
import com.pingan.jkframe.wxpay.WxPayApiHolder;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class GameHallApplication extends Application {

    public static final String wxAppId = "YOUR_WECHAT_APP_ID";
    public static final String apiSecret = "YOUR_API_SECRET";
    private String crashReportAppId = "YOUR_BUGLY_APP_ID";
    private static final String speechAppId = "YOUR_IFLYTEK_APP_ID";

    private int activityStartCount = 0;

    /**
     * Assigned at the start of onCreate and null before the application has been created.
     */
    private static GameHallApplication instance;

    public static GameHallApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // 获取当前包名
        String packageName = getPackageName();
        // Used only to decide whether this process uploads crash reports.
        String processName = readProcessName(android.os.Process.myPid());

        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Uploads happen in the process whose name equals the package name, or in any process
        // whose name could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));

        CrashReport.initCrashReport(getApplicationContext(), crashReportAppId, true, strategy);

        FrameworkInitializer.initialize();
        // Resets the shared cached data and publishes this application as the global context.
        GameCenterGlobal.cachedData = null;
        GameCenterGlobal.appContext = this;

        GameCenterConfig.loadConfig(this);

        AppContextUtil.init(this);

        SignUtil.appSign = SignParser.parse(this.getResources().openRawResource(ResourceUtil.getRawId(this, RawId.wlt_app_sign))); // 加载wlt.app.sign

        ApiUrlConfig.init(this, null);
        CacheUtil.init(".jkg_cache/");

        a.a = this;
        FeatureManager.enabled = !StringUtil.isEmpty(null);

        try {
            // Reads the TD_CHANNEL_ID meta-data entry of the application. If the package lookup
            // fails, the trace is printed and the channel id is left as it was.
            GameCenterGlobal.channelId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("TD_CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The third argument turns on signature checking for this client. Registration follows
        // right after creation, and onTerminate unregisters it.
        WeChatApiHolder.wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
        WeChatApiHolder.wxApi.registerApp(wxAppId);

        WxPayApiHolder.wxApi = WXAPIFactory.createWXAPI(this, null);
        WxPayApiHolder.wxApi.registerApp(wxAppId);

        ServerInfoLoader.initialize(this);
        // 科大讯飞语音SDK初始化
        SpeechUtility.createUtility(this, "appid=" + speechAppId);

        PlatformConfig.setWeixin(wxAppId, "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");
        Config.DEBUG = true;
        UMShareAPI.get(this);
        Config.isJumptoAppStore = true;

        AppInitializer.init(this);

        // activityStartCount is started minus stopped activities. It reaches 0 only when the last
        // visible activity stops. On rotation the old activity stops before the new one starts, so
        // a stop for a configuration change is not taken as leaving the app.
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                activityStartCount--;
                if (activityStartCount == 0 && !activity.isChangingConfigurations()) {
                    // Runs when the count falls to zero outside a configuration change. With one
                    // activity open (count 1), leaving it brings the count to 0 and shows the
                    // toast. When A opens B the count goes 1, then 2, and A's stop gives 1, so
                    // nothing happens.
                    Toast.makeText(activity, R.string.anti_app, Toast.LENGTH_SHORT).show();
                    // The stopping activity is passed as the context for the reload.
                    ServerInfoLoader.initialize(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStartCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }
        });
    }

    /**
     * /proc/<pid>/cmdline holds the process name followed by NUL bytes. readLine returns the text
     * up to the first newline, and trim removes the trailing NULs because it strips every
     * character at or below U+0020.
     */
    private static String readProcessName(int pid) {
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            // Null if the file is empty. Any failure is printed and returns whatever was read so
            // far, which is usually null.
            return processName;
        } catch (Throwable t) {
            t.printStackTrace();
            return processName;
        } finally {
            // The reader is closed on every path; a failure to close is only printed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        // Releases the registration made in onCreate.
        if (WeChatApiHolder.wxApi != null) {
            WeChatApiHolder.wxApi.unregisterApp();
        }
        super.onTerminate();
    }

}
