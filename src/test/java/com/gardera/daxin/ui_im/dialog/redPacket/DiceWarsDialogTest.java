/*
 * Plays the dice game that a red packet message opens in DiceWarsDialog, against the stub
 * backend's wallets and clock. setUp signs Me in, creates Peer and Other, funds Peer's wallet and
 * credits Other 5000, then builds "Dice group" through RedHost.group from Peer with Me and Other.
 * Tests that bet credit Me 5000 first. table opens the group chat, taps its latest packet and
 * returns the dialog holding the big-guess button. The cases are a win when the last seat fills, a
 * loss when time runs out with one player, a stake the server refuses, the sender's own game
 * opening DiceDescActivity, and the chat card before and after the cup opens.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.chat.DiceDescActivity;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import stub.backend.BackendServer;

/** The dice game played from its message (DiceWarsDialog). */
public class DiceWarsDialogTest extends AppTest {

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
        RedHost.wallet(peer, 100000);
        BackendServer.credit(Long.parseLong(other), 5000);
        group = RedHost.group(peer, "Dice group", 2, me, other);
    }

    @Test
    public void bigOnAFifteenWinsOnceTheLastSeatIsTakenAndTheCupOpens() throws Exception {
        BackendServer.credit(Long.parseLong(me), 5000);
        // A 1000 stake with two seats and dice "6,5,4", which the chat test shows sums to 15, a
        // big result.
        RedHost.send(peer, group, RedHost.DICE, 1000, 2, "6,5,4");
        Dialog game = table();
        // No seat is taken before Me guesses.
        assertEquals("0", RedHost.text(game, R.id.tv_players_number));
        // Amounts are in hundredths: 1000 shows as ₱10.00.
        assertEquals("₱10.00", RedHost.text(game, R.id.tv_dice_amount));
        game.findViewById(R.id.iv_guess_big).performClick();
        assertTrue(AppHost.runUntil(() -> "1".equals(RedHost.text(game, R.id.tv_players_number))));
        assertEquals(View.VISIBLE, game.findViewById(R.id.ll_count_down).getVisibility());
        // Taking a seat debits the stake at once: 5000 - 1000 = 4000.
        assertEquals(4000, BackendServer.balanceOf(Long.parseLong(me)));

        // Other's grab fills the second of the two seats, which opens the cup.
        RedHost.grab(other, 1, 1);
        assertTrue(AppHost.runUntil(() -> game.getContext().getString(R.string.s_dice_win)
                .equals(RedHost.text(game, R.id.tv_result_text))));
        assertEquals("₱10.00", RedHost.text(game, R.id.tv_result_amount));
        // A big guess on 15 wins: 4000 + 1000 stake back + 1000 winnings = 6000, with ₱10.00 shown
        // as won.
        assertEquals(6000, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void aloneAtTheTableTheCupOpensWhenTheTimeIsUpAndSmallLoses() {
        BackendServer.credit(Long.parseLong(me), 5000);
        RedHost.send(peer, group, RedHost.DICE, 1000, 2, "6,5,4");
        Dialog game = table();
        game.findViewById(R.id.iv_guess_small).performClick();
        assertTrue(AppHost.runUntil(() -> "1".equals(RedHost.text(game, R.id.tv_players_number))));
        // Both clocks move 61 seconds: the backend's, so the game times out on the server, and the
        // main looper's, so the app's countdown and delayed tasks run.
        BackendServer.advanceClock(61);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(AppHost.runUntil(() -> game.getContext().getString(R.string.s_dice_lose)
                .equals(RedHost.text(game, R.id.tv_result_text))));
        // Small loses on 15 and nothing comes back, so the balance stays at 4000.
        assertEquals(4000, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void aStakeTheServerRefusesShowsWhyAndLeavesTheSeatFree() {
        // Me is never credited here, so the server refuses the stake.
        RedHost.send(peer, group, RedHost.DICE, 1000, 2, "6,5,4");
        Dialog game = table();
        game.findViewById(R.id.iv_guess_big).performClick();
        assertTrue(AppHost.runUntil(() -> "Insufficient balance".equals(toast())));
        assertFalse(game.isShowing());
        // The refusal leaves no grab record for Me.
        assertEquals(0, RedHost.info(me, 1).getAsJsonArray("record").size());
    }

    @Test
    public void theBankerTappingHisOwnGameSeesItsDetailsInsteadOfTheTable() {
        // Me funds a wallet and sends the game, with no dice given, to a new group with Peer.
        RedHost.wallet(me, 100000);
        String mine = RedHost.group(me, "My table", 2, peer);
        RedHost.send(me, mine, RedHost.DICE, 1000, 2, "");
        RedHost.lastPacket(chatFromList(main(), "My table")).performClick();
        Activity desc = AppHost.follow();
        // The sender's own game message leads to the details screen, not the betting table.
        assertTrue(desc instanceof DiceDescActivity);
    }

    @Test
    public void inTheChatAGameShowsStakeTimesSeatsThenOpenedWithItsResult() {
        BackendServer.credit(Long.parseLong(me), 5000);
        RedHost.send(peer, group, RedHost.DICE, 1000, 2, "6,5,4");
        ChatDescActivity chat = chatFromList(main(), "Dice group");
        // Before any grab the card reads stake times seats.
        assertEquals("₱10.00×2", money(chat));
        RedHost.grab(me, 1, 2);
        RedHost.grab(other, 1, 1);
        // Once both seats are taken the card's amount text changes to "Opened".
        assertTrue(AppHost.runUntil(() -> "Opened".equals(money(chat))));
        RecyclerView list = chat.findViewById(R.id.rv_chatDesc);
        // The result is the last laid-out message of the chat list.
        View result = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item_grand_prize_ds);
        assertEquals("Dice 6,5,4 = 15 (big): won by Me", text(result));
    }

    /**
     * Reads the amount line of the latest packet card in the chat.
     */
    private static String money(ChatDescActivity chat) {
        return ((TextView) RedHost.lastPacket(chat).findViewById(R.id.tv_cdItem_redPacket_ll_money)).getText().toString();
    }

    /** The dice group's chat, its game message tapped, and the game dialog it opens. */
    private static Dialog table() {
        RedHost.lastPacket(chatFromList(main(), "Dice group")).performClick();
        return RedHost.dialogWith(R.id.iv_guess_big);
    }
}
