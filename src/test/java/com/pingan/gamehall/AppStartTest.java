/*
 * Checks the state the application leaves after start-up: channel id, app sign, API environment
 * and a started PushService. Robolectric creates and starts the application before the test method
 * runs, so the asserts read what its start-up produced.
 */
package com.pingan.gamehall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.pingan.gamecenter.GameCenterGlobal;
import com.pingan.gamecenter.util.SignUtil;
import com.pingan.gamehall.push.PushService;
import com.pingan.jkframe.api.ApiUrlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void onCreateSetsUpTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("official", GameCenterGlobal.getChannelId());
        assertEquals("YOUR_APP_SIGN", SignUtil.appSign);
        assertEquals("test", ApiUrlConfig.ENVIRONMENT);
        // getNextStartedService answers the oldest start not yet taken, so PushService must have
        // been the first service started.
        assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
