/*
 * Opens the main screen's Me tab and checks its profile fields and where each entry leads. openMe
 * launches the app, waits for the main screen, switches to the tab and waits again. open then taps
 * one entry and returns the activity intent that tap produced. The balance test credits the
 * signed-in user on the backend server and reads the formatted amount, and the withdraw test sets
 * a payment password through the backend between two taps.
 */
package com.gardera.daxin.ui_im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.activity.setting.SystemNoticeActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stub.backend.BackendServer;

/** The Me tab: the profile and the entries it leads to. */
public class MineFragmentTest extends AppTest {

    /**
     * Mia's user ID, used to credit her and to post backend requests on her behalf.
     */
    private long me;


    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("915000001", "Mia");
    }

    private static MainActivity openMe() {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        AppHost.runUntil(() -> false, 1_000);
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_MINE).performClick();
        AppHost.runUntil(() -> false, 1_000);
        return main;
    }

    /** Taps an entry (one tap a second, as the entries allow) and returns what it opened. */
    private static Intent open(MainActivity main, int entry) {
        // Virtual time is moved on first, so taps made in quick succession are each accepted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        main.findViewById(entry).performClick();
        AppHost.runUntil(() -> false, 1_000);
        // Reading the next started activity takes it off the queue, so each call sees only its own
        // tap's result, or null when the tap started nothing.
        return shadowOf(AppHost.application()).getNextStartedActivity();
    }

    @Test
    public void meTabShowsTheProfileAndItsEntriesLeadOn() throws Exception {
        // Credits are counted in hundredths: 12,345 is shown as 123.45.
        BackendServer.credit(me, 12_345);
        MainActivity main = openMe();
        assertEquals("Mia", ((TextView) main.findViewById(R.id.tv_mine_nickname)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.tv_mine_balance)).getText().toString().contains("123.45"));
        // A top-up on the server reaches the open tab through the IM business message.
        BackendServer.credit(me, 10_000);
        // 10,000 more gives 223.45 without the tab being reopened.
        TextView balance = main.findViewById(R.id.tv_mine_balance);
        AppHost.runUntil(() -> balance.getText().toString().contains("223.45"));
        assertTrue(balance.getText().toString().contains("223.45"));

        Intent recharge = open(main, R.id.rl_mine_recharge);
        assertEquals(BrowserActivity.class.getName(), recharge.getComponent().getClassName());
        assertTrue(recharge.getStringExtra("url").contains("vip.html"));
        Intent tasks = open(main, R.id.rl_mine_mission);
        assertTrue(tasks.getStringExtra("url").contains("campaign.html"));
        assertEquals(SystemNoticeActivity.class.getName(), open(main, R.id.rl_mine_notice).getComponent().getClassName());
        Intent service = open(main, R.id.rl_mine_service);
        assertEquals(ChatDescActivity.class.getName(), service.getComponent().getClassName());
        // The service entry opens a chat with chatType 4, not a browser page.
        assertEquals(4, ((ChatListToDesc) service.getSerializableExtra("type")).chatType);
        AppHost.screenshot(main, "main-mine-profile");
    }

    @Test
    public void withdrawAsksForAPaymentPasswordUntilOneIsSet() {
        MainActivity main = openMe();
        // Clears recorded dialogs so the latest one can only come from the withdraw tap.
        ShadowDialog.reset();
        // With no payment password set, the tap starts no activity and asks for one instead.
        assertEquals(null, open(main, R.id.rl_mine_withdraw));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.findViewById(R.id.rl_go_setting).performClick();
        Intent setting = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), setting.getComponent().getClassName());

        // Sets the payment password on the server, after which the next tap goes straight to the
        // withdraw page.
        BackendServer.post(me, "user/changeUserInf", "{\"transPassword\":\"135790\",\"agTransPassword\":\"135790\"}");
        Intent withdraw = open(main, R.id.rl_mine_withdraw);
        assertEquals(BrowserActivity.class.getName(), withdraw.getComponent().getClassName());
        assertTrue(withdraw.getStringExtra("url").contains("withdraw.html"));
    }
}
