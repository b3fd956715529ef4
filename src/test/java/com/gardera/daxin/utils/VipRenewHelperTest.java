/*
 * Checks when the main screen shows the VIP renew dialog, by setting the expiry on the backend and
 * relaunching the app. startUp() returns the dialog that appears within the wait, or null, and
 * message() reads its text. setUp makes the user a VIP and sets a payment password so that
 * start-up shows no password prompt.
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The VIP renew reminder the main screen shows at start-up, 7, 3, 2 and 1 days before the term ends. */
public class VipRenewHelperTest extends AppTest {

    private long me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("900000051", "Me");
        BackendServer.setVip(me, 1);
        // A payment password is set: the main screen starts without asking for one.
        BackendServer.post(me, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
    }

    @Test
    public void reminderShowsOnItsDaysOncePerTerm() {
        long now = System.currentTimeMillis() / 1000;
        // Expiry is in seconds: 3 days plus an hour ahead counts as 3 days left, which is a
        // reminder day.
        BackendServer.setVipExpiry(me, now + 3 * 86400 + 3600);
        assertEquals("Your VIP expires in 3 days. Renew now to keep your daily rewards.", message(startUp()));

        // A second start in the same term with the same day count shows nothing, and 5 days left
        // is not a reminder day.
        assertNull(startUp());
        BackendServer.setVipExpiry(me, now + 5 * 86400 + 3600);
        assertNull(startUp());
        BackendServer.setVipExpiry(me, now + 7 * 86400 + 3600);
        assertEquals("Your VIP expires in 7 days. Renew now to keep your daily rewards.", message(startUp()));
    }

    @Test
    public void underADayLeftIsTheLastDaysReminderAndAnEndedTermHasNone() {
        long now = System.currentTimeMillis() / 1000;
        // One hour left is reported as 1 day, so less than a day counts as the last day's
        // reminder.
        BackendServer.setVipExpiry(me, now + 3600);
        assertEquals("Your VIP expires in 1 days. Renew now to keep your daily rewards.", message(startUp()));
        BackendServer.setVipExpiry(me, now - 60);
        assertNull(startUp());
    }

    /** Opens the app to its main screen; the dialog it shows within 3 s, or null. */
    private static Dialog startUp() {
        Dialog before = ShadowDialog.getLatestDialog();
        AppHost.launch();
        AppHost.follow();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before, 3_000);
        // Comparing with the dialog seen before launch tells a new dialog from one left over from
        // an earlier start.
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_renew_vip_message)).getText().toString();
    }
}
