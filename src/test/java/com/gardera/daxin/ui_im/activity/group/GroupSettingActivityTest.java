/*
 * Robolectric tests of the group settings screen, opened from the group info page by the private
 * settings helper. Each switch row is tapped and the result is read back from the group's ex data
 * through GroupHost.ex. sendLei and sendGuess go to 0 when bomb and dice packets are closed, and
 * joinGroupCheckBalance is 0 in a new group and 2 once the balance check is on. Closing a packet
 * kind asks for confirmation in a dialog, while reopening it does not. A plain member's tap leaves
 * both the box and the server value unchanged.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.ex;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** The group settings reached from the info page (bomb and dice packets, balance check to join). */
public class GroupSettingActivityTest extends AppTest {

    /**
     * IDs of the signed-in account and of a second account, made for each test.
     */
    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
    }

    @Test
    public void ownerClosesBombAndDicePacketsAndTurnsOnTheBalanceCheck() {
        String group = create(me, "Mine", peer);
        Activity settings = settings(group);
        // Closing bomb packets is confirmed in a dialog, and the bomb box is checked once they are
        // closed, so checked means closed.
        settings.findViewById(R.id.sb_group_setting_bomb).performClick();
        tapInDialog(R.id.rl_base_confirm);
        assertTrue(AppHost.runUntil(() -> ex(group).get("sendLei").getAsInt() == 0));
        assertTrue(box(settings, R.id.cb_group_setting_bomb).isChecked());
        // Dice packets close the same way, setting sendGuess to 0.
        settings.findViewById(R.id.sb_group_setting_dice).performClick();
        tapInDialog(R.id.rl_base_confirm);
        assertTrue(AppHost.runUntil(() -> ex(group).get("sendGuess").getAsInt() == 0));
        // The balance check needs no dialog and sets 2; for this box, checked means on.
        settings.findViewById(R.id.sb_group_setting_balance).performClick();
        assertTrue(AppHost.runUntil(() -> ex(group).get("joinGroupCheckBalance").getAsInt() == 2));
        assertTrue(box(settings, R.id.cb_group_setting_balance).isChecked());

        // Opening a packet kind again is not asked.
        pause();
        // Reopening bomb packets acts at once, setting sendLei back to 1 and unchecking the box.
        settings.findViewById(R.id.sb_group_setting_bomb).performClick();
        assertTrue(AppHost.runUntil(() -> ex(group).get("sendLei").getAsInt() == 1));
        assertFalse(box(settings, R.id.cb_group_setting_bomb).isChecked());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void aMembersChangeIsRefusedAndTheBoxStays() {
        // Peer owns this group, so Me is a plain member.
        String group = create(peer, "Theirs", me);
        Activity settings = settings(group);
        // Lets the screen load before the tap.
        AppHost.runUntil(() -> false, 500);
        settings.findViewById(R.id.sb_group_setting_balance).performClick();
        // The longer wait gives the refusal's tips dialog time to show.
        AppHost.runUntil(() -> false, 1_000);
        assertEquals("Only the group owner and admins can do this", GroupHost.dialogText(R.id.tv_tips_message));
        assertFalse(box(settings, R.id.cb_group_setting_balance).isChecked());
        assertEquals(0, ex(group).get("joinGroupCheckBalance").getAsInt());
    }

    /**
     * Opens the group's info from the main screen, taps the settings row, and returns the settings
     * screen that starts.
     */
    private static Activity settings(String group) {
        Activity info = info(main(), group);
        info.findViewById(R.id.ll_group_setting).performClick();
        return AppHost.follow();
    }

    /**
     * Typed findViewById for the check box shown beside a setting's switch row.
     */
    private static CheckBox box(Activity settings, int id) {
        return settings.findViewById(id);
    }
}
