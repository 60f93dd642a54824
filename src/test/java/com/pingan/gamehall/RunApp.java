/*
 * Runs the app's start-up, push service and screens under Robolectric for a fixed time beside a
 * local server process, printing each activity shown, the hall URL, notifications and any toast.
 * Each pass of the loop builds the next activity the app started, stops the one it covers and
 * closes any that are finishing. It then runs queued main-thread work and sleeps 100 ms, until the
 * time is up.
 */
package com.pingan.gamehall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.pingan.gamehall.push.PushService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app as the phone would, beside the stand-in server, and prints what it shows. Not a
 * test: run it with mvn test -Dtest=RunApp -Dseconds=N (README).
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs the server source with the java launcher; stderr goes to this console, and stdout
        // is read below.
        server = new ProcessBuilder("java", "stubs/server/StandInServer.java")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the server prints its first line, so the app starts only after the
        // server has reported in.
        System.out.println(new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
    }

    @AfterClass
    public static void stopServer() {
        // destroy ends the server process after the run, even when the run failed.
        server.destroy();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The start recorded during app start-up; running it once with start id 1 begins push
        // polling as the device would.
        Intent started = shadowOf(app).getNextStartedService();
        // Null when start-up started no service.
        if (started != null) {
            Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        }
        // The same launcher intent the home screen would send, resolved from the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> top = null;
        // Example: without -Dseconds the default is 15, so the loop runs for 15000 ms, about 150
        // passes of 100 ms sleep plus the work each pass does.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);
        // After the first pass, next is whatever activity the app started since the last pass, or
        // null when there was none.
        for (Intent next = launch; System.currentTimeMillis() < end; next = shadowOf(app).getNextStartedActivity()) {
            if (next != null) {
                ActivityController<? extends Activity> below = top;
                // setup takes the activity through create, start, resume and visible, like a
                // launch to the foreground.
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
                System.out.println("activity: " + top.get().getClass().getSimpleName());
                // Null for activities without the hall view, such as the guide.
                WebView hall = (WebView) top.get().findViewById(R.id.game_hall_view);
                if (hall != null) {
                    System.out.println("hall loaded: " + shadowOf(hall).getLastLoadedUrl());
                }
                // Page index 2 is the third and last guide page, where go becomes visible; the tap
                // saves the guide state and starts MainActivity, which the next pass builds.
                if (top.get() instanceof AppGuideActivity) {
                    System.out.println("the user swipes to the last page and taps go");
                    ((ViewPager) top.get().findViewById(R.id.viewpager)).setCurrentItem(2);
                    top.get().findViewById(R.id.go_button).performClick();
                }
                // Stopping the covered activity mimics the platform; an activity already
                // destroyed, such as a MainActivity that finished, must not be stopped again.
                if (below != null && !below.get().isDestroyed()) {
                    below.pause().stop();
                }
                // MainActivity finishes inside setup on the guide path, so it is torn down at
                // once.
                if (top.get().isFinishing()) {
                    top.pause().stop().destroy();
                    System.out.println("activity finished: " + top.get().getClass().getSimpleName());
                }
            }
            // Runs posted main-thread work, such as page callbacks and service results, before
            // sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Lists every notification posted during the run, such as one from a push answer.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("the user leaves the app");
        // Stopping the last visible activity is what shows the background notice toast, as
        // ServerCallsTest checks.
        top.pause().stop();
        // getLatestToast is null when no toast was shown during the run.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
