/*
 * Robolectric tests of the private group's red packet screen, opened from the group chat once the
 * chat has loaded its group. setUp gives Me a wallet of 100000 and a group "Family" with Peer and
 * Other. tap pauses before each click and waits after it, because the screen guards against double
 * taps for a second. One test sends an exclusive packet to a member picked from a dialog, then
 * checks the balance and that Peer can grab the packet. The other walks through the screen's
 * checks on amount, count and chosen member before a random packet is accepted.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** Packets of a private group, shared at random or for one chosen member. */
public class SendPrivateRedActivityTest extends AppTest {

    /**
     * Account IDs as strings; balance calls parse them back with Long.parseLong.
     */
    private String me;
    private String peer;
    private String other;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        // Every test starts with 100000 in Me's wallet, set through RedHost.wallet.
        RedHost.wallet(me, 100000);
        RedHost.group(me, "Family", 1, peer, other);
    }

    @Test
    public void anExclusivePacketGoesToTheMemberChosenFromTheGroup() throws Exception {
        Activity send = sendScreen();
        // Exclusive mode needs an amount and a chosen member instead of a count.
        tap(send, R.id.ll_sendRedPacket_exclusive);
        amount(send, "1000");
        tap(send, R.id.tv_sendRedPacket_group_select_member);
        // Choosing a member opens a dialog holding the group's contact list.
        Dialog members = RedHost.dialogWith(R.id.rv_select_contact);
        RecyclerView list = members.findViewById(R.id.rv_select_contact);
        View[] peerRow = new View[1];
        assertTrue(AppHost.runUntil(() -> (peerRow[0] = row(list, R.id.tv_select_contact_item_name, "Peer")) != null));
        peerRow[0].performClick();
        // The picked name replaces the selector's text.
        assertEquals("Peer", text(send.findViewById(R.id.tv_sendRedPacket_group_select_member)));
        tap(send, R.id.sb_sendRedPacket_submit);
        assertTrue(AppHost.runUntil(send::isFinishing));
        assertEquals("Red packet sent", toast());

        JsonObject packet = RedHost.info(peer, 1);
        // The exclusive packet is read back as type 4 with a single share.
        assertEquals(4, packet.get("type").getAsInt());
        assertEquals(1, packet.get("totalCount").getAsInt());
        // 100000 less the 1000 sent leaves 99000.
        assertEquals(99000, BackendServer.balanceOf(Long.parseLong(me)));
        // Peer, the chosen member, grabs the packet and gets code 200.
        assertEquals(200, RedHost.grab(peer, 1, 0).get("code").getAsInt());
    }

    @Test
    public void amountAndCountAreCheckedBeforeAnythingIsSent() {
        Activity send = sendScreen();
        // An empty amount gives the first hint.
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_tip_2_hint), toast());
        // 500000 is over the maximum that is accepted.
        amount(send, "500000");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_re_max_money), toast());
        // 3000 passes the amount check, but a count is still missing.
        amount(send, "3000");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_re_group_member_hint), toast());
        // A count of 4 is refused while 3 is accepted below, matching the group's three members:
        // Me, Peer and Other.
        count(send, "4");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_re_group_member_hint2), toast());

        // In exclusive mode, 50 is below the minimum, and 3000 without a chosen member is refused.
        tap(send, R.id.ll_sendRedPacket_exclusive);
        amount(send, "50");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_re_min_money), toast());
        amount(send, "3000");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertEquals(send.getString(R.string.s_sendRedPacket_re_select_group_member), toast());
        // None of the refused attempts touched the balance.
        assertEquals(100000, BackendServer.balanceOf(Long.parseLong(me)));

        // Three members may share it at random.
        tap(send, R.id.ll_sendRedPacket_random);
        // A count of 3 is accepted, and the packet comes back as type 3 with three shares.
        amount(send, "3000");
        count(send, "3");
        tap(send, R.id.sb_sendRedPacket_submit);
        assertTrue(AppHost.runUntil(send::isFinishing));
        JsonObject packet = RedHost.info(peer, 1);
        assertEquals(3, packet.get("type").getAsInt());
        assertEquals(3, packet.get("totalCount").getAsInt());
    }

    /** The private group's chat, its red packet entry tapped once the chat knows the group, and the screen it opens. */
    private static Activity sendScreen() {
        ChatDescActivity chat = chatFromList(main(), "Family");
        // The red packet entry is tapped only after the chat knows its group.
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        chat.findViewById(R.id.rlRedPacket).performClick();
        Activity send = AppHost.follow();
        // The private group opens the private send screen.
        assertTrue(send instanceof SendPrivateRedActivity);
        // A second's wait lets the screen load before its first tap.
        AppHost.runUntil(() -> false, 1_000);
        return send;
    }

    /** A tap past the screen's one-second guard against double taps. */
    private static void tap(Activity send, int id) {
        pause();
        send.findViewById(id).performClick();
        // Lets the click's toast or result appear before the caller checks it.
        AppHost.runUntil(() -> false, 300);
    }

    /**
     * Sets the amount field; nothing is sent until submit is tapped.
     */
    private static void amount(Activity send, String value) {
        ((EditText) send.findViewById(R.id.et_sendRedPacket_re_money)).setText(value);
    }

    private static void count(Activity send, String value) {
        ((EditText) send.findViewById(R.id.et_sendRedPacket_group_select_member)).setText(value);
    }
}
