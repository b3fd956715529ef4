/*
 * Tests of the grab dialog that opens from a red packet bubble in the group chat, with the app
 * running against the stub backend and IM servers. The setup signs in the app user, creates two
 * more users, gives the peer a payment password and a balance, and makes the peer's public group
 * with both others in it. Each test first sends or grabs a packet on the server through RedHost.
 * It then opens the group from the main list, taps the last packet bubble, and checks either the
 * grab dialog with the balances the server keeps or the details activity the tap leads to. The
 * only packet a test sends is addressed as ID 1.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.chat.RedPacketDescActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** Grabbing a red packet from its message in the group chat. */
public class RedWarsDialogTest extends AppTest {

    /**
     * User IDs are kept as decimal strings because the RedHost and GroupHost helpers take them
     * that way. me is the signed-in app user, peer is the group owner and sender, and other is a
     * third member.
     */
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
        // At 100 minor units per peso, 100000 is ₱1000.00, enough for every packet below.
        RedHost.wallet(peer, 100000);
        // groupType 2 makes the group public.
        group = RedHost.group(peer, "Fun group", 2, me, other);
    }

    @Test
    public void grabFromTheMessageFlipsToTheAmountAndTheDetailsCountTheGrab() throws Exception {
        // A lucky packet of 1000 minor units in two shares, so the dialog shows the total as
        // ₱10.00.
        RedHost.send(peer, group, RedHost.LUCKY, 1000, 2, null);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        RedHost.lastPacket(chat).performClick();
        // Waits until a showing dialog holds the open button, then allows one more second for it
        // to fill.
        Dialog wars = RedHost.dialogWith(R.id.redWars_tip_two_tv);
        assertEquals("₱10.00", RedHost.text(wars, R.id.redWars_tip_money_tv));
        wars.findViewById(R.id.redWars_tip_two_tv).performClick();
        // Gives the grab request and the flip to the amount time to finish.
        AppHost.runUntil(() -> false, 3_000);

        // A lucky share's size is not fixed, so the expected text and balance come from the
        // server's first record for packet 1, which is this grab.
        JsonObject mine = RedHost.info(me, 1).getAsJsonArray("record").get(0).getAsJsonObject();
        long amount = mine.get("amount").getAsLong();
        assertEquals("+" + CurrencyFormatter.formatPhpAmount(amount, false), RedHost.text(wars, R.id.redWars_back_money_tv));
        // me was never credited, so after the grab its balance is exactly the share.
        assertEquals(amount, BackendServer.balanceOf(Long.parseLong(me)));
        AppHost.screenshot(chat, "red-packet-grabbed");

        AppHost.runUntil(() -> false, 1_100);
        wars.findViewById(R.id.redWars_desc_ll).performClick();
        Activity desc = AppHost.follow();
        assertTrue(desc instanceof RedPacketDescActivity);
        // Only me has grabbed, so one of the two shares is taken.
        assertTrue(AppHost.runUntil(() -> "1 of 2 red packets grabbed".equals(text(desc.findViewById(R.id.redPacketDesc_number_tv)))));
    }

    @Test
    public void aPacketForAnotherMemberIsRefusedWithTheServersReason() {
        // Posted directly because RedHost.send always sends toUserID -1. This type 4 packet names
        // other as its only recipient.
        GroupHost.post(peer, "game/createRedPacket", "{\"groupInviteCode\":\"" + GroupHost.ex(group).get("invite").getAsString()
                + "\",\"type\":4,\"totalAmount\":1000,\"totalCount\":1,\"toUserID\":" + other + "}");
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        RedHost.lastPacket(chat).performClick();
        Dialog wars = RedHost.dialogWith(R.id.redWars_tip_two_tv);
        // The dialog names the recipient before anything is grabbed.
        assertEquals("Other", RedHost.text(wars, R.id.redWars_tip_to_tv));
        wars.findViewById(R.id.redWars_tip_two_tv).performClick();
        assertTrue(AppHost.runUntil(() -> "This red packet is for someone else".equals(toast())));
        // The refusal moved no money to me.
        assertEquals(0, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void aPacketGrabbedByOthersOpensItsDetailsInsteadOfTheGrab() {
        // A single share that other grabs before the chat opens, so the packet is already finished
        // when me sees it.
        RedHost.send(peer, group, RedHost.LUCKY, 1000, 1, null);
        RedHost.grab(other, 1, 0);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        // Waits until the bubble's amount line shows the finished text, so the tap below takes the
        // finished path.
        assertTrue(AppHost.runUntil(() -> chat.getString(R.string.s_list_redList_grabbed_finish).contentEquals(
                ((android.widget.TextView) RedHost.lastPacket(chat).findViewById(R.id.tv_cdItem_redPacket_ll_money)).getText())));
        RedHost.lastPacket(chat).performClick();
        Activity desc = AppHost.follow();
        assertTrue(desc instanceof RedPacketDescActivity);
        assertTrue(AppHost.runUntil(() -> "1 of 1 red packets grabbed".equals(text(desc.findViewById(R.id.redPacketDesc_number_tv)))));
    }

    @Test
    public void anExpiredPacketOpensItsDetailsMarkedExpired() {
        RedHost.send(peer, group, RedHost.LUCKY, 1000, 2, null);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        // Waits for the bubble to be shown before the server clock moves.
        RedHost.lastPacket(chat);
        // Moves the server clock 25 hours ahead; the test expects this to be past the packet's
        // lifetime.
        BackendServer.advanceClock(25 * 3600);
        AppHost.runUntil(() -> false, 1_000);
        RedHost.lastPacket(chat).performClick();
        Activity desc = AppHost.follow();
        assertTrue(desc instanceof RedPacketDescActivity);
        assertTrue(AppHost.runUntil(() -> "Expired 0 of 2 red packets grabbed".equals(text(desc.findViewById(R.id.redPacketDesc_number_tv)))));
        // The send took 1000 from peer's 100000, and the balance is back to 100000, so both
        // unclaimed shares were returned.
        assertEquals(100000, BackendServer.balanceOf(Long.parseLong(peer)));
    }
}
