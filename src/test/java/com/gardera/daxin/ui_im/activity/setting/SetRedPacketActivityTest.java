/*
 * Checks the setting that makes packets be paid with coupons or with the balance first. The test
 * reaches the choice screen from the Mine tab through the settings. There it expects balance first
 * as the default, switches to coupons, and confirms that the label, both checkboxes and the
 * backend's useCoupon flag all changed.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** Paying packets with coupons or with the balance, chosen in the settings. */
public class SetRedPacketActivityTest extends AppTest {

    /**
     * Kept for the backend query at the end, which reads the saved choice.
     */
    private long me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("913000001", "Me");
    }

    @Test
    public void couponsFirstIsChosenFromTheSettings() {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_MINE).performClick();
        // The Mine tab runs for a while before its settings row is clicked.
        AppHost.runUntil(() -> false, 500);
        main.findViewById(R.id.rl_mine_setting).performClick();
        Activity settings = AppHost.follow();
        settings.findViewById(R.id.sb_setting_red_packet).performClick();
        Activity choice = AppHost.follow();
        TextView status = choice.findViewById(R.id.tv_status_red);
        // A new user starts with balance first, with its checkbox ticked.
        assertEquals("Use balance first", status.getText().toString());
        assertTrue(((CheckBox) choice.findViewById(R.id.cb_status_balance)).isChecked());

        choice.findViewById(R.id.sb_status_coupon).performClick();
        // getText returns a CharSequence, so the label is compared with contentEquals, polling
        // until the screen updates it.
        assertTrue(AppHost.runUntil(() -> "Use coupons first".contentEquals(status.getText())));
        assertTrue(((CheckBox) choice.findViewById(R.id.cb_status_coupon)).isChecked());
        assertFalse(((CheckBox) choice.findViewById(R.id.cb_status_balance)).isChecked());
        // The choice is stored on the backend: user/inf reports useCoupon as 1 after coupons first
        // is picked.
        assertEquals(1, JsonParser.parseString(BackendServer.post(me, "user/inf", "{}")).getAsJsonObject()
                .getAsJsonObject("data").get("useCoupon").getAsInt());
    }
}
