/*
 * Drives MainActivity, AppGuideActivity and GameHallView under Robolectric: the guide-or-hall
 * choice at launch, the guide's pages and go button, the hall URL's query parameters, and calls
 * from the page's JavaScript interface to the listener. Helpers build resumed activities, read the
 * next started activity and read the last URL the hall WebView loaded. Page calls are made by
 * reflection on the registered interface object, and the main looper is then idled to run what
 * they posted.
 */
package com.pingan.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.pingan.gamecenter.GameCenterGlobal;
import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.gamecenter.manager.SharedPreferencesManager.SharedPreferencesObject;
import com.pingan.gamecenter.view.GameHallView;
import com.pingan.gamecenter.view.GameWebView;
import com.pingan.gamehall.wechat.WeChatApiHolder;
import com.pingan.jkframe.api.ApiUrlConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the two values the guide saves, so MainActivity treats the guide as seen for the
     * given version.
     */
    private static void saveGuideSeen(String version) {
        SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesObject.WELCOME_VERSION, version);
        SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesObject.WELCOME_SHOWED, true);
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup moves the activity through create, start and resume, so initView has run by the
        // time this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String nextStarted(Activity activity) {
        // getNextStartedActivity also removes the intent it answers, so two calls read two
        // different starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String hallUrl(Activity main) {
        // getLastLoadedUrl answers the URL most recently passed to loadUrl on the hall view.
        return shadowOf((WebView) main.findViewById(R.id.game_hall_view)).getLastLoadedUrl();
    }

    @Test
    public void launchShowsTheGuideUntilSeenForThisVersionThenTheHall() {
        // Nothing is saved yet, so MainActivity starts the guide and finishes inside setup.
        MainActivity first = launch(MainActivity.class, null);
        assertTrue(first.isFinishing());
        assertEquals(AppGuideActivity.class.getName(), nextStarted(first));

        // With version "1.0" installed, a saved "0.9" still counts as not seen.
        saveGuideSeen("0.9");
        assertEquals(AppGuideActivity.class.getName(), nextStarted(launch(MainActivity.class, null)));

        saveGuideSeen("1.0");
        // A matching version opens the hall with a query appended to the GameHallUrl entry from
        // the URL settings.
        assertTrue(hallUrl(launch(MainActivity.class, null)).startsWith(ApiUrlConfig.get("GameHallUrl").url + "?"));
        Intent push = new Intent(app, MainActivity.class).putExtra("push_url", "http://127.0.0.1/push");
        // The push_url extra is loaded exactly as given, with no query added.
        assertEquals("http://127.0.0.1/push", hallUrl(launch(MainActivity.class, push)));
    }

    @Test
    public void guideShowsGoOnTheThirdPageAndTheTapSavesAndOpensTheHall() {
        AppGuideActivity guide = launch(AppGuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        View go = guide.findViewById(R.id.go_button);
        // The guide has three pages, and go shows only on the third.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, go.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, go.getVisibility());
        // Going back hides go again, so its visibility follows the current page in both
        // directions.
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, go.getVisibility());

        // The tap saves the installed version and true, then starts MainActivity.
        go.performClick();
        assertEquals("1.0", SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.WELCOME_VERSION, String.class));
        assertEquals(true, SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.WELCOME_SHOWED, Boolean.class));
        assertEquals(MainActivity.class.getName(), nextStarted(guide));
    }

    @Test
    public void hallUrlCarriesEachParameterThatIsSet() {
        // Built with the Application rather than an Activity, the hall registers no JavaScript
        // interface; only URL building is checked here.
        GameHallView hall = new GameHallView(app);
        String base = ApiUrlConfig.get("GameHallUrl").url;
        hall.setAppName("Hall");
        hall.loadGameHall();
        String url = shadowOf(hall).getLastLoadedUrl();
        assertTrue(url.startsWith(base + "?"));
        // Skips the base and the "?" and splits on "&", so the order of the parameters does not
        // matter.
        List<String> params = Arrays.asList(url.substring(base.length() + 1).split("&"));
        // There must be exactly three parameters, app name, channel id and version code, each as
        // name=value.
        assertEquals(3, params.size());
        assertTrue(params.containsAll(Arrays.asList("appName=Hall", "channelId=official", "versionCode=1")));

        // An empty app name, a null channel id and version code 0 each drop their parameter; with
        // all three gone, the URL is the bare base without "?".
        hall.setAppName("");
        GameCenterGlobal.channelId = null;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // getGameHallUrl builds the URL without loading it, so the earlier load is not repeated.
        assertEquals(base, hall.getGameHallUrl());
    }

    /** Calls a method of the hall's JavaScript interface as the page does. */
    private static Object callFromPage(Object page, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included, in no set order; the
        // first one with a matching name and argument count is called, so overloads of the same
        // arity are not told apart.
        for (Method method : page.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // setAccessible lets a public method be invoked even when the class declaring it
                // is not itself public.
                method.setAccessible(true);
                // Arguments arrive boxed, so values such as false and 1 reach boolean and int
                // parameters by unboxing.
                return method.invoke(page, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void pageCallsReachMainActivityOnTheUiThread() throws Exception {
        // The guide must count as seen, or MainActivity would finish and never show the hall.
        saveGuideSeen("1.0");
        MainActivity main = launch(MainActivity.class, null);
        Object page = shadowOf((WebView) main.findViewById(R.id.game_hall_view)).getJavascriptInterface(GameWebView.JS_INTERFACE_NAME);
        List<SendMessageToWX.Req> sent = new ArrayList<>();
        // The proxy records each sendReq request and answers true; every other method answers
        // false.
        WeChatApiHolder.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((SendMessageToWX.Req) args[0]));

        // The three calls are queued for the main thread, so right after them the switch still
        // reads true and nothing has been sent.
        callFromPage(page, "setAnydoorSwitch", false);
        callFromPage(page, "loginSend", "http://127.0.0.1/login");
        callFromPage(page, "shareToWX", 1, "title", "text", "http://127.0.0.1/share", "extra");
        // getAnydoorSwitch answers at once from the listener, without waiting for the main thread.
        assertEquals(true, callFromPage(page, "getAnydoorSwitch"));
        assertTrue(sent.isEmpty());

        // Running the queued work applies the switch change, loads the login URL in the hall and
        // sends the share.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, callFromPage(page, "getAnydoorSwitch"));
        assertEquals("http://127.0.0.1/login", hallUrl(main));
        // The five-argument shareToWX took the extra path: scene 1, the title, the extra in
        // messageExt and the URL in a webpage object.
        SendMessageToWX.Req req = sent.get(0);
        assertEquals(1, req.scene);
        assertEquals("title", req.message.title);
        assertEquals("extra", req.message.messageExt);
        assertEquals("http://127.0.0.1/share", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void pageCallsFollowTheHallRules() throws Exception {
        // A plain Activity hosts the hall, so the interface is registered but no listener is set
        // yet.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameHallView hall = new GameHallView(activity);
        activity.setContentView(hall);
        Object page = shadowOf(hall).getJavascriptInterface(GameWebView.JS_INTERFACE_NAME);
        // With no listener set, the switch reads true.
        assertEquals(true, callFromPage(page, "getAnydoorSwitch"));

        List<Object[]> calls = new ArrayList<>();
        // The proxy records each listener method's name and arguments; calls.add answers true,
        // which also serves a method that returns a boolean.
        hall.setOnGameCenterJsListener((GameHallView.GameCenterJsListener) Proxy.newProxyInstance(
                GameHallView.class.getClassLoader(), new Class<?>[]{GameHallView.GameCenterJsListener.class},
                (proxy, method, args) -> calls.add(new Object[]{method.getName(), args})));
        // An empty user string reaches onLottery as a null user.
        callFromPage(page, "startLottery", "");
        // The JSON user text is parsed into a GameUser, which is passed on along with the URL.
        callFromPage(page, "startThirdParty", "{\"userId\":\"7\"}", "http://127.0.0.1/third");
        // The four-argument shareToWX goes to onShareToWx rather than the extra variant.
        callFromPage(page, "shareToWX", 0, "title", "text", "http://127.0.0.1/share");
        shadowOf(Looper.getMainLooper()).idle();

        // The records follow call order, because each call was posted to the main thread in turn.
        assertEquals("onLottery", calls.get(0)[0]);
        assertNull(((Object[]) calls.get(0)[1])[0]);
        assertEquals("onThirdPartyStart", calls.get(1)[0]);
        assertTrue(((Object[]) calls.get(1)[1])[0] != null);
        assertEquals("onShareToWx", calls.get(2)[0]);
    }
}
