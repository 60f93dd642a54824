/*
 * Hosts the game hall web page and bridges it to native code. The page URL is a configured base
 * address plus a query built from the app name, the channel id and the package version code.
 * JavaScript calls from the page go to a single GameCenterJsListener. All of them except the
 * Anydoor switch query are re-posted to this view's UI thread before the listener sees them. Set
 * the app name and the listener before loading the hall, because the name is read only when the
 * URL is built and the listener only when a JS call arrives.
 */
package com.pingan.gamecenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.pingan.gamecenter.GameCenterGlobal;
import com.pingan.gamecenter.data.DeviceInfo;
import com.pingan.gamecenter.data.GameUser;
import com.pingan.gamecenter.js.GameCenterJavaScriptInterface;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.pingan.jkframe.json.JsonHelper;
import com.pingan.jkframe.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏大厅(WebView)
 */
public class GameHallView extends GameWebView {

    /**
     * Native side of the page bridge. Each method is reached from one JavaScript call below and
     * runs on the UI thread, except isAnydoorSwitchOn, which is answered at once on the thread the
     * WebView uses for JavaScript calls.
     */
    public interface GameCenterJsListener {
        void onLogin(String url, DeviceInfo deviceInfo);
        boolean isAnydoorSwitchOn();
        void onMenuBarInfo(int item);
        void onAnydoorSwitchChanged(boolean isOpen);
        void onShareToWx(int shareType, String title, String description, String url);
        void onShareToWxWithExtra(int shareType, String title, String description, String url, String extra);
        void onShareImageToWx(int shareType, String imgBase64Str);
        void onLottery(GameUser user);
        void onThirdPartyStart(GameUser user, String url);
        void onShowAnydoor();
    }

    /**
     * Optional. It is sent as the appName query parameter only if it is non-empty when
     * getGameHallUrl runs.
     */
    private String appName;
    /**
     * While this is null, every JS event is dropped and getAnydoorSwitch reports true.
     */
    private GameCenterJsListener jsListener;
    // 用于将json解析为bean
    private Gson gson = new JsonHelper().gsonBuilder.create();

    public GameHallView(Context context) {
        super(context);
    }

    public GameHallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameHallView(Context context, AttributeSet attrs,
                    int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getGameHallUrl() {
        // The query string starts with '?', so the configured URL is expected to carry no query of
        // its own. When there is nothing to send, the base URL is used unchanged.
        return ApiUrlConfig.get("GameHallUrl").url + getParams();
    }

    /**
     * 加载游戏大厅
     */
    public final void loadGameHall() {
        loadGameUrl(getGameHallUrl());
    }

    @Override
    protected final void initJavaScriptInterface(final Activity activity) {
        // WebView calls @JavascriptInterface methods on a background thread, so the methods that
        // reach the listener wrap the call in post(), which runs it on this view's UI thread. The
        // JS call returns before the listener has run.
        GameCenterJavaScriptInterface jsInterface = new GameCenterJavaScriptInterface(activity,this){
            @JavascriptInterface
            public void loginSend(final String data) {
                if (jsListener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // 获取最新设备信息
                            DeviceInfo deviceInfo = loadDeviceInfo();
                            jsListener.onLogin(data, deviceInfo);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void shareToWX(final int shareType, final String title, final String description,
                                  final String thumbImage){
                // Arguments pass through in order, so the fourth JS argument, thumbImage, fills
                // the listener's url parameter.
                if (jsListener != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onShareToWx(shareType,title,description,thumbImage);
                        }
                    });
            }

            @JavascriptInterface
            public void shareToWX(final int shareType, final String title, final String description,
                                  final String thumbImage, final String url) {
                // Five-argument form from JS: thumbImage fills the listener's url parameter and
                // url fills its extra parameter.
                if (jsListener != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onShareToWxWithExtra(shareType, title, description, thumbImage, url);
                        }
                    });
            }

            @JavascriptInterface
            public void shareImageToWX(final int scene, final String imgBase64Str) {
                if (jsListener != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onShareImageToWx(scene, imgBase64Str);
                        }
                    });
            }

            @JavascriptInterface
            public void startLottery(final String json) {
                if (jsListener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            GameUser gameUser = null;
                            // A null or empty string yields a null user instead of a parse error.
                            // A non-empty string that is not valid JSON makes Gson throw inside
                            // the posted runnable, on the UI thread.
                            if (!StringUtil.isEmpty(json)) {
                                gameUser = gson.fromJson(json, GameUser.class);
                            }
                            jsListener.onLottery(gameUser);
                        }
                    });
                }
            }

            @JavascriptInterface
            public void startThirdParty(final String json, final String url) {
                if (jsListener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Parses the same way as startLottery; the url is forwarded as given.
                            GameUser gameUser = null;
                            if (!StringUtil.isEmpty(json)) {
                                gameUser = gson.fromJson(json, GameUser.class);
                            }
                            jsListener.onThirdPartyStart(gameUser, url);
                        }
                    });
                }
            }

            @JavascriptInterface
            public boolean getAnydoorSwitch() {
                // Answered directly on the JavaScript bridge thread, not posted, because the page
                // needs the return value. With no listener the switch reads as on.
                if (jsListener != null)
                    return jsListener.isAnydoorSwitchOn();
                return true;
            }

            @JavascriptInterface
            public void setAnydoorSwitch(final boolean isOpen) {
                if (jsListener != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onAnydoorSwitchChanged(isOpen);
                        }
                    });
            }

            @JavascriptInterface
            public void menuBarInfo(final int item) {
                if (jsListener != null)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onMenuBarInfo(item);
                        }
                    });
            }

            @JavascriptInterface
            public void showAnydoor() {
                if (jsListener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            jsListener.onShowAnydoor();
                        }
                    });
                }
            }
        };
        // 设置JS接口
        setJavaScriptInterface(jsInterface);
    }

    /**
     * Affects only URLs built after this call.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setOnGameCenterJsListener(GameCenterJsListener listener) {
        this.jsListener = listener;
    }

    private int getVersionCode() {
        Context context = getContext();
        // Zero means the version is unknown, and getParams then leaves the versionCode parameter
        // out.
        int versionCode = 0;
        try {
            // Flag 0 asks for no extra package details; only versionCode is read.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NullPointerException e) {
        }
        return versionCode;
    }

    private String getParams() {
        // HashMap keeps no fixed key order, so the parameters can appear in any order in the URL.
        Map<String, String> params = new HashMap<>();
        if (!StringUtil.isEmpty(appName)) {
            params.put("appName", appName);
        }
        if (!StringUtil.isEmpty(GameCenterGlobal.getChannelId())) {
            params.put("channelId", GameCenterGlobal.getChannelId());
        }
        // The version code is looked up twice, once for the test and once for the value.
        if (getVersionCode() > 0) {
            params.put("versionCode", String.valueOf(getVersionCode()));
        }

        // Guava writes each entry as key=value and separates entries with '&'. For example
        // appName=hall, channelId=c1 and versionCode=12 give
        // appName=hall&channelId=c1&versionCode=12, in some order.
        String paramsString = Joiner.on("&").withKeyValueSeparator("=").join(params.entrySet().iterator());
        // With no parameters the join is empty, so no '?' is added.
        if (StringUtil.isEmpty(paramsString)) {
            return "";
        }
        return "?" + paramsString;
    }
}
