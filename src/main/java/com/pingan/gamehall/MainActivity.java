/*
 * Chooses between the guide and the game hall at start, then acts as the hall's listener for page
 * requests. initView, called from BaseActivity.onCreate, compares the saved guide flag and version
 * with the installed version. It then either hands off to AppGuideActivity and finishes, or
 * inflates the hall and loads the push URL or the hall page. Listener callbacks load URLs in the
 * hall, record the anydoor switch, or build WeChat share messages that shareToWx sends through the
 * shared WeChatApiHolder.wxApi.
 */
package com.pingan.gamehall;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.pingan.gamecenter.data.DeviceInfo;
import com.pingan.gamecenter.data.GameUser;
import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.gamecenter.manager.SharedPreferencesManager.SharedPreferencesObject;
import com.pingan.gamecenter.view.GameHallView;
import com.pingan.gamehall.wechat.WeChatApiHolder;
import com.pingan.jkframe.activity.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 启动界面：首次启动(或升级后)显示引导，否则显示游戏大厅
 */
public class MainActivity extends BaseActivity implements GameHallView.GameCenterJsListener {
    /**
     * Stays null on the guide path, where the listener is never registered.
     */
    private GameHallView gameHallView;
    // Read on the page's bridge thread by isAnydoorSwitchOn.
    private volatile boolean anydoorSwitchOn = true;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both reads answer null on a fresh install; null fails both Boolean.TRUE.equals and
        // equals, so the guide shows.
        Boolean welcomeShowed = SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.WELCOME_SHOWED, Boolean.class);
        String welcomeVersion = SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.WELCOME_VERSION, String.class);
        // Example: a saved version "0.9" with "1.0" installed makes the second test true, so the
        // user is sent to the guide again even though WELCOME_SHOWED is true.
        if (!Boolean.TRUE.equals(welcomeShowed) || !getVersionName().equals(welcomeVersion)) {
            launchActivity(AppGuideActivity.class);
            // finish and return keep the hall from being built; the activity closes as soon as the
            // guide starts.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        gameHallView = findViewById(R.id.game_hall_view);
        gameHallView.setAppName(getString(R.string.app_name));
        gameHallView.setOnGameCenterJsListener(this);
        // A non-empty push_url, as a push notification's intent carries it, replaces the hall
        // page; null and "" both fall through to loadGameHall.
        String pushUrl = getIntent().getStringExtra("push_url");
        if (TextUtils.isEmpty(pushUrl)) {
            gameHallView.loadGameHall();
        } else {
            gameHallView.loadGameUrl(pushUrl);
        }
    }

    /** The installed version, or "" when it cannot be read, as AppGuideActivity saves it. */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unreadable version gives "", which matches no saved non-empty version, so the
            // guide shows again.
            return "";
        }
    }

    @Override
    public void onLogin(String url, DeviceInfo deviceInfo) {
        // The device info goes unused; only the URL is loaded.
        gameHallView.loadGameUrl(url);
    }

    @Override
    public boolean isAnydoorSwitchOn() {
        // volatile makes a change made on the UI thread visible to the bridge thread without
        // locking.
        return anydoorSwitchOn;
    }

    @Override
    public void onMenuBarInfo(int item) {
        // The app has no menu bar.
    }

    @Override
    public void onAnydoorSwitchChanged(boolean isOpen) {
        // The switch starts true and stays so until the page turns it off.
        anydoorSwitchOn = isOpen;
    }

    @Override
    public void onShareToWx(int shareType, String title, String description, String url) {
        // A null extra leaves messageExt unset for plain shares.
        onShareToWxWithExtra(shareType, title, description, url, null);
    }

    @Override
    public void onShareToWxWithExtra(int shareType, String title, String description, String url, String extra) {
        // The page's share type becomes the WeChat scene unchanged in shareToWx.
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        message.messageExt = extra;
        shareToWx(shareType, message);
    }

    @Override
    public void onShareImageToWx(int shareType, String imgBase64Str) {
        // Base64.decode throws IllegalArgumentException on malformed text, and that exception
        // reaches the caller.
        shareToWx(shareType, new WXMediaMessage(new WXImageObject(Base64.decode(imgBase64Str, Base64.DEFAULT))));
    }

    private void shareToWx(int scene, WXMediaMessage message) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond clock tags each request, so two shares within the same millisecond get
        // the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        // WeChatApiHolder.wxApi must be set before any share, or this call throws
        // NullPointerException.
        WeChatApiHolder.wxApi.sendReq(req);
    }

    @Override
    public void onLottery(GameUser user) {
        // The app has no lottery page.
    }

    @Override
    public void onThirdPartyStart(GameUser user, String url) {
        // The user is ignored, and the third-party URL opens in the hall itself.
        gameHallView.loadGameUrl(url);
    }

    @Override
    public void onShowAnydoor() {
        // The app has no anydoor panel.
    }
}
