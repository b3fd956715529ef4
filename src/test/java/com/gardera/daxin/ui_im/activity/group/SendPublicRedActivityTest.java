/*
 * Robolectric tests of the public group red packet screen, opened from a group chat's red packet
 * entry. Each test funds Me through RedHost.wallet or BackendServer.credit and makes a group with
 * RedHost.group. Results are read back from the packet as Peer sees it, from Me's backend balance,
 * and from the chat. The tests cover a bomb packet, a dice game set up in its dialog, a refusal
 * for low balance, the offer to set a payment password, and groups where bomb and dice packets are
 * closed.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.SetPasswordActivity;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

import io.openim.android.sdk.models.Message;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** A group red packet (bomb, dice game, lucky) sent from the chat's red packet entry. */
public class SendPublicRedActivityTest extends AppTest {

    /**
     * Account IDs as strings; balance calls parse them back with Long.parseLong.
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
    public void bombPacketFromTheChatShowsInTheGroupAndCostsItsAmount() throws Exception {
        RedHost.wallet(me, 100000);
        String group = RedHost.group(me, "Fun group", 2, peer);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        Activity send = sendScreen(chat);
        // The screen opens on the landmine type.
        assertEquals(send.getString(R.string.s_cd_redWars_type_landmine), text(send.findViewById(R.id.tv_sendRedPacket_type)));
        // One tap on add raises the mine count to 6.
        send.findViewById(R.id.rl_send_number_add).performClick();
        assertEquals("6", text(send.findViewById(R.id.tv_mine_number)));
        send.findViewById(R.id.sb_sendRedPacket_submit).performClick();
        assertTrue(AppHost.runUntil(send::isFinishing));
        assertEquals("Red packet sent", toast());

        // The packet records amount 1000, 6 mines and 7 shares, and the balance drops from 100000
        // to 99000.
        JsonObject packet = RedHost.info(peer, 1);
        assertEquals(RedHost.BOMB, packet.get("type").getAsInt());
        assertEquals(1000, packet.get("amount").getAsLong());
        assertEquals(6, packet.get("landmineNum").getAsInt());
        assertEquals(7, packet.get("totalCount").getAsInt());
        assertEquals(99000, BackendServer.balanceOf(Long.parseLong(me)));
        // The server's packet message follows its reply.
        assertTrue(AppHost.runUntil(() -> {
            // Polls Peer's view of the group conversation until its latest message has content
            // type 110; the send screen has already closed by then.
            List<Message> seen = ImServer.getMessages(peer, ImServer.groupConversationID(group));
            return seen.get(seen.size() - 1).getContentType() == 110;
        }));
        // The 1000 stored in the packet shows in the chat bubble as ₱10.00, one hundredth of the
        // stored figure.
        assertEquals("₱10.00", text(RedHost.lastPacket(chat).findViewById(R.id.tv_cdItem_redPacket_ll_money)));
        AppHost.screenshot(chat, "red-packet-sent");
    }

    @Test
    public void diceGameTakesItsPlayersFromTheDiceDialogWithinItsLimits() {
        RedHost.wallet(me, 100000);
        RedHost.group(me, "Dice group", 2, peer);
        Activity send = sendScreen(chatFromList(main(), "Dice group"));
        // Dice mode is chosen, and submit then opens the players dialog instead of sending.
        send.findViewById(R.id.ll_sendRedPacket_dice).performClick();
        AppHost.runUntil(() -> false, 500);
        send.findViewById(R.id.sb_sendRedPacket_submit).performClick();
        Dialog dice = RedHost.shown(500);
        // One minus tap yields 1, and twelve add taps give 10 rather than 13, so the count stops
        // at 10.
        dice.findViewById(R.id.rl_players_minus).performClick();
        assertEquals("1", RedHost.text(dice, R.id.tv_players_number));
        for (int i = 0; i < 12; i++) {
            dice.findViewById(R.id.rl_players_add).performClick();
        }
        assertEquals("10", RedHost.text(dice, R.id.tv_players_number));
        dice.findViewById(R.id.sb_sendRedPacket_submit).performClick();
        assertTrue(AppHost.runUntil(send::isFinishing));

        JsonObject game = RedHost.info(peer, 1);
        assertEquals(RedHost.DICE, game.get("type").getAsInt());
        assertEquals(10, game.get("totalCount").getAsInt());
        assertEquals(1000, game.get("amount").getAsLong());
        // The banker stakes the amount against each seat.
        assertEquals(90000, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void withoutAPaymentPasswordTheChatOffersToSetOneAndOpensNoPacketScreen() {
        // Money is credited directly rather than through RedHost.wallet, which leaves Me with no
        // payment password.
        BackendServer.credit(Long.parseLong(me), 100000);
        RedHost.group(me, "Fun group", 2, peer);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        AppHost.runUntil(() -> chat.groupInfo != null);
        chat.findViewById(R.id.rlRedPacket).performClick();
        // Tapping the entry shows an offer dialog and starts no screen; the dialog's settings
        // button opens SetPasswordActivity.
        Dialog offer = RedHost.shown(300);
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
        offer.findViewById(R.id.rl_go_setting).performClick();
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aPacketTheServerRefusesShowsItsReasonAndTheScreenStays() {
        // 500 is below the default amount of 1000 seen in the bomb test, so the send is refused
        // with a toast; the screen stays open and the balance is untouched.
        RedHost.wallet(me, 500);
        RedHost.group(me, "Fun group", 2, peer);
        Activity send = sendScreen(chatFromList(main(), "Fun group"));
        send.findViewById(R.id.sb_sendRedPacket_submit).performClick();
        assertTrue(AppHost.runUntil(() -> "Insufficient balance".equals(toast())));
        assertFalse(send.isFinishing());
        assertEquals(500, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void withBombsAndDiceClosedMembersAreStoppedAndTheOwnerSendsLuckyPacketsOnly() {
        RedHost.wallet(me, 100000);
        String theirs = RedHost.group(peer, "Their group", 2, me);
        String mine = RedHost.group(me, "My group", 2, peer);
        // Each owner closes bomb and dice packets in their own group by posting sendLei 0 and
        // sendGuess 0 with the group's invite code, as JSON such as
        // {"groupInviteCode":"X","sendLei":0}.
        for (String[] closed : new String[][] {{peer, theirs}, {me, mine}}) {
            String invite = "{\"groupInviteCode\":\"" + GroupHost.ex(closed[1]).get("invite").getAsString();
            post(closed[0], "group/changeSendLei", invite + "\",\"sendLei\":0}");
            post(closed[0], "group/changeSendGuess", invite + "\",\"sendGuess\":0}");
        }
        Activity main = main();
        ChatDescActivity chat = chatFromList(main, "Their group");
        AppHost.runUntil(() -> chat.groupInfo != null);
        chat.findViewById(R.id.rlRedPacket).performClick();
        // In Peer's group Me is a member, so the entry shows the closed hint and starts no screen.
        assertEquals(chat.getString(R.string.s_group_setting_close_hint), RedHost.text(RedHost.shown(300), R.id.tv_message_message));
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());

        Activity send = sendScreen(chatFromList(main, "My group"));
        // In Me's own group the screen opens with only lucky packets offered, and a submit sends a
        // lucky packet.
        assertEquals(View.GONE, send.findViewById(R.id.ll_sendRedPacket_landmine).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.ll_sendRedPacket_dice).getVisibility());
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_sendRedPacket_lucky).getVisibility());
        send.findViewById(R.id.sb_sendRedPacket_submit).performClick();
        assertTrue(AppHost.runUntil(send::isFinishing));
        assertEquals(RedHost.LUCKY, RedHost.info(peer, 1).get("type").getAsInt());
    }

    /** The chat's red packet entry, tapped until the chat has its group, and the screen it opens. */
    private static Activity sendScreen(ChatDescActivity chat) {
        // Polls until the chat has its group before tapping the entry, and fails the test if it
        // never does.
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        chat.findViewById(R.id.rlRedPacket).performClick();
        Activity send = AppHost.follow();
        assertTrue(send instanceof SendPublicRedActivity);
        // Waits a second for the screen to settle before the caller's first tap.
        AppHost.runUntil(() -> false, 1_000);
        return send;
    }
}
