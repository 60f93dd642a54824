/*
 * Tests the background server work against a MockWebServer bound to the loopback interface on the
 * port from DeviceInfoApi.BASE_URL, so the app's own URLs reach it. Each test puts answers by path
 * into a shared map that the dispatcher reads. It then runs a loader, fetcher, uploader or
 * PushService, and either takes the recorded request or polls saved state with waitUntil, which
 * also runs queued main-thread work. PushService tests stop the service and join its polling
 * thread before the next test starts.
 */
package com.pingan.gamehall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.pingan.gamecenter.data.ServerInfo;
import com.pingan.gamecenter.data.WhiteList;
import com.pingan.gamecenter.manager.SharedPreferencesManager;
import com.pingan.gamecenter.manager.SharedPreferencesManager.SharedPreferencesObject;
import com.pingan.gamehall.AppGuideActivity;
import com.pingan.gamehall.MainActivity;
import com.pingan.gamehall.R;
import com.pingan.gamehall.request.UploadDeviceInfoResponse;
import com.pingan.gamehall.util.DeviceInfoApi;
import com.pingan.jkframe.json.JsonHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Server info and time, white list, device info upload, push, the background notice and the upload
 * answer, against a server at the address in the app's URL settings.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * A ConcurrentHashMap, because the dispatcher reads it on server threads while the test thread
     * writes to it.
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Matching on the encoded path alone ignores query strings; unknown paths answer
                // 404.
                MockResponse answer = answers.get(request.getRequestUrl().encodedPath());
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }
        });
        // Using BASE_URL's port makes the app's requests land here; start fails if that port is
        // busy.
        server.start(InetAddress.getByName("127.0.0.1"), HttpUrl.get(DeviceInfoApi.BASE_URL).port());
    }

    @After
    public void stopServer() throws Exception {
        // shutdown frees the port for the next test, which binds the same one.
        server.shutdown();
    }

    private static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    private RecordedRequest take(String path) throws InterruptedException {
        // Each wait lasts up to 10 seconds; requests to other paths are consumed and skipped, so a
        // later take cannot see them.
        for (RecordedRequest request; (request = server.takeRequest(10, TimeUnit.SECONDS)) != null; ) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                return request;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to about 10 seconds, and each pass idles the main looper so
        // that callbacks posted by background work run.
        for (long end = System.currentTimeMillis() + 10_000; !condition.call(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    private static String savedServerTime() {
        ServerInfo info = SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.SERVER_INFO, ServerInfo.class);
        // Null when no server info is saved.
        return info == null ? null : info.getTimeStamp();
    }

    @Test
    public void serverInfoIsSavedAndSetsTheServerTime() throws Exception {
        // Example: a clock at 5,000,000 ms gives 5000 s, so the server answers "1400", an hour
        // behind local time.
        String serverTime = String.valueOf(System.currentTimeMillis() / 1000 - 3600);
        answers.put("/serverInfo", json("{\"timeStamp\":\"" + serverTime + "\"}"));
        // initialize returns before the answer is handled, so the result is polled; the server
        // time read back must lie within 60 s of the server's answer rather than the local clock,
        // which shows the offset was applied.
        ServerInfoLoader.initialize(app);
        // The answer is saved first, then the offset is set.
        waitUntil(() -> serverTime.equals(savedServerTime())
                && Math.abs(Long.parseLong(ServerInfoLoader.getServerTime()) - Long.parseLong(serverTime)) < 60);
    }

    @Test
    public void failedServerInfoWithNothingSavedSavesTheLocalOne() throws Exception {
        // A 500 answer with nothing saved makes the loader save the same fixed value each time.
        answers.put("/serverInfo", new MockResponse().setResponseCode(500));
        ServerInfoLoader.initialize(app);
        waitUntil(() -> "1765800000".equals(savedServerTime()));

        // Saving null stores JSON null, which getObject reads back as null, so the next check
        // starts from nothing saved.
        SharedPreferencesManager.INSTANCE.saveObject(SharedPreferencesObject.SERVER_INFO, null);
        // Dropping the connection after the request exercises the network-failure path, which must
        // save the same value.
        answers.put("/serverInfo", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        ServerInfoLoader.initialize(app);
        waitUntil(() -> "1765800000".equals(savedServerTime()));
    }

    private static String savedWhiteList() {
        // Turns the saved list back into JSON so it can be compared as text; a missing list gives
        // "null".
        return new Gson().toJson(SharedPreferencesManager.INSTANCE.getObject(SharedPreferencesObject.WHITE_LIST, WhiteList.class));
    }

    @Test
    public void whiteListIsSavedOn200AndKeptOnAnyFailure() {
        answers.put("/whiteList", json("{\"packageIds\":[\"com.example.game\"]}"));
        // run is called directly, so the fetch finishes on this thread and the result can be
        // checked right after.
        new WhiteListFetcher().run();
        assertEquals("{\"packageIds\":[\"com.example.game\"]}", savedWhiteList());

        // A 500 answer and then an unparsable body must both leave the first list in place.
        answers.put("/whiteList", new MockResponse().setResponseCode(500));
        new WhiteListFetcher().run();
        answers.put("/whiteList", json("not a list"));
        new WhiteListFetcher().run();
        assertEquals("{\"packageIds\":[\"com.example.game\"]}", savedWhiteList());
    }

    @Test
    public void deviceInfoReachesTheServer() throws Exception {
        // The uploader posts its form to /uploadDeviceInfo, and take waits for that request.
        new DeviceInfoUploader(app).run();
        String body = take("/uploadDeviceInfo").getBody().readUtf8();
        assertTrue(body.contains("packageName=com.pingan.gamehall"));
        assertTrue(body.contains("track=official"));
        // The device id must be present and non-empty, whatever its value.
        assertTrue(body.matches(".*deviceId=[^&]+.*"));
    }

    private static List<Notification> notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for the service's first poll to be handled, then stops the service and its thread. */
    private void stop(ServiceController<PushService> service) throws Exception {
        // The first poll request shows that the service has started polling.
        take("/pollPush");
        Thread polling = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Found by a class-name suffix, because the thread type is nested in PushService.
            if (thread.getClass().getName().endsWith("PushService$PollingThread")) {
                polling = thread;
            }
        }
        // Copied into an effectively final local so the lambda can use it.
        Thread pollingThread = polling;
        // The thread sleeps once the answer is handled.
        waitUntil(() -> pollingThread.getState() == Thread.State.TIMED_WAITING);
        // Destroying the service, then interrupting the sleep and joining, ensures no polling
        // thread outlives the test.
        service.destroy();
        pollingThread.interrupt();
        pollingThread.join();
    }

    private void pollOnce(String answer) throws Exception {
        answers.put("/pollPush", json(answer));
        // A fresh service for each answer, so each answer is polled once before the service is
        // stopped.
        stop(Robolectric.buildService(PushService.class).create());
    }

    @Test
    public void pushAnswerShowsANotificationThatOpensTheHall() throws Exception {
        // Code "00" without data and code "01" with content both post nothing.
        pollOnce("{\"code\":\"00\"}");
        pollOnce("{\"code\":\"01\",\"data\":{\"push_content\":\"Not for now\"}}");
        assertTrue(notifications(app).isEmpty());

        // Code "00" with content, link and id posts one notification.
        pollOnce("{\"code\":\"00\",\"data\":{\"push_content\":\"New game\",\"push_link\":\"http://127.0.0.1/new\",\"push_content_id\":\"7\"}}");
        Notification notification = notifications(app).get(0);
        assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New game", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent opens MainActivity with push_url, which initView loads
        // in place of the hall, and with the content id.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/new", intent.getStringExtra("push_url"));
        assertEquals("7", intent.getStringExtra("push_content_id"));
    }

    @Test
    public void timeTickKeepsThePushServiceGoing() throws Exception {
        // Consumes the start the app made at launch, so the next read sees only the start caused
        // by the tick.
        assertNotNull(shadowOf(app).getNextStartedService());
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create();
        // The tick reaches TimeTickReceiver once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The service created above is stopped the same way as in pollOnce.
        stop(service);
    }

    @Test
    public void lastVisibleActivityStoppingShowsTheNoticeAndReloadsServerInfo() throws Exception {
        ActivityController<AppGuideActivity> activity = Robolectric.buildActivity(AppGuideActivity.class).setup();
        // Recreating the activity does not count as leaving the app, so no toast appears.
        activity.recreate();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Stopping the only visible activity shows the anti_app toast and requests server info
        // again.
        activity.pause().stop();
        assertEquals(app.getString(R.string.anti_app), ShadowToast.getTextOfLatestToast());
        take("/serverInfo");
    }

    @Test
    public void uploadAnswerIsASuccessOnlyForRspCodeZero() {
        // Built from JsonHelper's builder, which parses the answer below.
        Gson gson = new JsonHelper().gsonBuilder.create();
        UploadDeviceInfoResponse answer = gson.fromJson(
                "{\"head\":{\"rspCode\":\"0\"},\"body\":{\"show_flag\":\"1\",\"show_msg\":\"Welcome\"}}", UploadDeviceInfoResponse.class);
        // rspCode "0" counts as success, and the body's show_flag and show_msg are read through
        // getters.
        assertTrue(answer.isSuccess());
        assertEquals("1", answer.getShow_flag());
        assertEquals("Welcome", answer.getShowMsg());
        // Any other code, here "9", is not a success, even with an empty body.
        assertFalse(gson.fromJson("{\"head\":{\"rspCode\":\"9\"},\"body\":{}}", UploadDeviceInfoResponse.class).isSuccess());
    }
}
