/*
 * Drives the finished-packet detail screens against BackendServer and the IM server. setUp funds
 * three users and puts them in a group that Peer owns. Each test has Peer send a packet, has Me
 * and Other both grab it, then opens the details from the group chat's last packet and checks the
 * views. Where the outcome varies, the expected values come from what the backend recorded
 * (RedHost.info, BackendServer) rather than from fixed numbers.
 */
package com.gardera.daxin.ui_im.activity.chat;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** A finished packet's details, opened from its message (RedPacketDescActivity, DiceDescActivity). */
public class PacketDescTest extends AppTest {

    private String me;
    private String peer;
    private String other;
    private String group;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        // Peer gets the large wallet because Peer sends every packet; Me and Other start at 5000
        // each, the base the dice test's final balance is checked against.
        RedHost.wallet(peer, 100000);
        RedHost.wallet(me, 5000);
        RedHost.wallet(other, 5000);
        group = RedHost.group(peer, "Fun group", 2, me, other);
    }

    @Test
    public void bombDetailsShowMyShareWhetherIHitTheMineAndEveryGrab() throws Exception {
        RedHost.send(peer, group, RedHost.BOMB, 1000, 2, "3");
        RedHost.grab(me, 1, 0);
        RedHost.grab(other, 1, 0);
        Activity desc = openFromChat();
        assertTrue(desc instanceof RedPacketDescActivity);
        // Me's own grab record, found by userID in the packet info; its amount and state drive the
        // two checks below, since a bomb share and whether it hit the mine are not fixed in
        // advance.
        JsonObject mine = record(RedHost.info(me, 1), me);
        // Polls because the screen fills its views after its own load; the expected text is Me's
        // recorded amount run through the same formatter with the same flag.
        assertTrue(AppHost.runUntil(() -> CurrencyFormatter.formatPhpAmount(mine.get("amount").getAsLong(), true)
                .equals(text(desc.findViewById(R.id.redPacketDesc_grab_money_tv)))));
        // A record state of 1 selects the win tip, any other state the no-win tip.
        int tip = mine.get("state").getAsInt() == 1 ? R.string.s_cd_redDesc_landmine_win : R.string.s_cd_redDesc_landmine_noWin;
        assertEquals(desc.getString(tip), text(desc.findViewById(R.id.redPacketDesc_grab_tip_tv)));
        assertEquals("3", text(desc.findViewById(R.id.redPacketDesc_landmine_tv)));
        // Both packets of the count of 2 were taken above, one by Me and one by Other.
        assertEquals("2 of 2 red packets grabbed", text(desc.findViewById(R.id.redPacketDesc_number_tv)));
        RecyclerView grabs = desc.findViewById(R.id.rv_redPacketDesc);
        assertTrue(AppHost.runUntil(() -> row(grabs, R.id.tv_rdDesc_item_name, "Other") != null
                && row(grabs, R.id.tv_rdDesc_item_name, "Me") != null));
        AppHost.screenshot(desc, "red-packet-details");
    }

    @Test
    public void diceDetailsShowTheThrowAndWhoWon() throws Exception {
        RedHost.send(peer, group, RedHost.DICE, 1000, 2, "6,5,4");
        RedHost.grab(me, 1, 2);
        RedHost.grab(other, 1, 1);
        Activity desc = openFromChat();
        assertTrue(desc instanceof DiceDescActivity);
        // The throw total is the sum of the three dice sent, 6 + 5 + 4 = 15, followed by the
        // points label.
        assertTrue(AppHost.runUntil(() -> ("15 " + desc.getString(R.string.s_cd_redWars_points))
                .equals(text(desc.findViewById(R.id.tv_points_result)))));
        RecyclerView players = desc.findViewById(R.id.rv_redPacketDesc);
        // A lambda can only capture effectively final locals, so the rows found inside the poll
        // are handed out through this array.
        View[] rows = new View[2];
        assertTrue(AppHost.runUntil(() -> (rows[0] = row(players, R.id.tv_rdDesc_item_name, "Me")) != null
                && (rows[1] = row(players, R.id.tv_rdDesc_item_name, "Other")) != null));
        assertEquals(desc.getString(R.string.s_sendRedPacket_dice_win), text(rows[0].findViewById(R.id.tv_rdDesc_item_result)));
        assertEquals("11→", text(rows[0].findViewById(R.id.tv_rdDesc_item_dice)));
        assertEquals(desc.getString(R.string.s_sendRedPacket_dice_lose), text(rows[1].findViewById(R.id.tv_rdDesc_item_result)));
        // Me started with 5000 and is expected to hold 6000, the whole 1000 packet added for the
        // win.
        assertEquals(6000, BackendServer.balanceOf(Long.parseLong(me)));
        AppHost.screenshot(desc, "dice-details");
    }

    /** The group chat from the list, its last packet tapped, and the details page that opens. */
    private static Activity openFromChat() {
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        RedHost.lastPacket(chat).performClick();
        return AppHost.follow();
    }

    private static JsonObject record(JsonObject packet, String user) {
        // Scans the packet's record array for the entry whose userID equals the given user.
        for (JsonElement r : packet.getAsJsonArray("record")) {
            if (r.getAsJsonObject().get("userID").getAsString().equals(user)) {
                return r.getAsJsonObject();
            }
        }
        // Fails the test with an AssertionError when no record matches; the return after it only
        // satisfies the compiler.
        assertNotNull(null);
        return null;
    }
}
