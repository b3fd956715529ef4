/*
 * Checks that launching the app ends on the login screen, both when the backend answers the
 * initialize request and when it is down. Each test starts the stub servers and grants
 * notification permission, then launches and follows to the next started screen. With the backend
 * up, the init info is set and the area list fills to four codes. With the backend stopped, the
 * init info stays null and the list holds only "+84".
 */
package com.gardera.daxin.ui_im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import stub.backend.BackendServer;

/** The launcher start reaches the login screen, with or without the initialize answer. */
public class StartTest extends AppTest {

    @Before
    public void setUp() {
        // Started before each test so that the second test has a running backend to stop.
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void launchReachesLoginWithTheInitializeAnswerApplied() throws Exception {
        Activity splash = AppHost.launch();
        Activity login = AppHost.follow();
        assertTrue(login instanceof IMLoginActivity);
        // The first screen closes itself once it hands over to login.
        assertTrue(splash.isFinishing());
        assertNotNull(LoginLogic.getInitInfoBean());
        IMLoginActivity screen = (IMLoginActivity) login;
        // The area list fills after the screen opens, so the test polls for four entries before
        // comparing their order.
        assertTrue(AppHost.runUntil(() -> IMLoginActivity.getAreaList(screen).size() == 4));
        assertEquals(Arrays.asList("+84", "+63", "+86", "+1"), IMLoginActivity.getAreaList(screen));
        AppHost.screenshot(login, "login");
    }

    @Test
    public void launchWithInitializeFailingStillReachesLogin() {
        // Stopping the backend makes the initialize request fail before the launch.
        BackendServer.stop();
        AppHost.launch();
        Activity login = AppHost.follow();
        assertTrue(login instanceof IMLoginActivity);
        assertNull(LoginLogic.getInitInfoBean());
        // Without the initialize answer, the list falls back to the single "+84" code.
        assertEquals(Arrays.asList("+84"), IMLoginActivity.getAreaList((IMLoginActivity) login));
    }
}
