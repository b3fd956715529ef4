/*
 * Drives the red packet card carousel that the chat's packet buttons open, with lucky and bomb
 * packets sent by Peer to a group that RedHost.group builds from Peer with Me and Other.
 * RedHost.send adds packets and RedHost.packetList opens the carousel. Early bomb grabs first show
 * an explanation, which RedHost.explainNext finds for the test to tap. Each test then compares the
 * backend's balance and grab records with what the carousel shows. Cases cover the centre lucky
 * card, the explanation step, coupons that double a share or return a bomb payout, a card another
 * member emptied first, and a refusal the server words as text.
 */
package com.gardera.daxin.ui_im.dialog.redPacket;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.utils.CurrencyFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The red packet card list opened from the chat's packet buttons. */
public class GrabRedDialogTest extends AppTest {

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
        group = RedHost.group(peer, "Fun group", 2, me, other);
    }

    @Test
    public void luckyCardsFromTheChatButtonGrabTheCentreCardIntoTheWallet() throws Exception {
        BackendServer.credit(Long.parseLong(me), 5000);
        // Two lucky packets of 1000 and 2000, three shares each.
        RedHost.send(peer, group, RedHost.LUCKY, 1000, 3, null);
        RedHost.send(peer, group, RedHost.LUCKY, 2000, 3, null);
        ChatDescActivity chat = chatFromList(main(), "Fun group");
        ViewGroup buttons = chat.findViewById(R.id.ll_red_packet_container);
        // The second packet button, whose badge counts the lucky packets.
        Dialog cards = RedHost.packetList(chat, 1);
        assertEquals("2", text(buttons.getChildAt(1).findViewById(R.id.tv_red_packet_count)));
        // The carousel wallet shows Me's 5000 as "50.00", without a currency sign.
        assertEquals("50.00", RedHost.text(cards, R.id.tv_balance));
        FrameLayout centre = cards.findViewById(R.id.fl_center);
        // The newest packet comes first.
        assertEquals("₱20.00", text(centre.getChildAt(0).findViewById(R.id.redWars_tip_money_tv)));
        // Tapping this view on the centre card grabs that packet.
        centre.getChildAt(0).findViewById(R.id.redWars_tip_two_tv).performClick();
        // Six seconds leave time for the grab and the card animations to finish before anything is
        // read.
        AppHost.runUntil(() -> false, 6_000);

        // A lucky share is random, so the amount is taken from the server's first record rather
        // than assumed.
        long amount = RedHost.info(me, 2).getAsJsonArray("record").get(0).getAsJsonObject().get("amount").getAsLong();
        assertEquals(5000 + amount, BackendServer.balanceOf(Long.parseLong(me)));
        assertEquals(CurrencyFormatter.formatPhpAmountNoUnit(5000 + amount, false), RedHost.text(cards, R.id.tv_balance));
        // After the ₱20.00 packet is grabbed, the ₱10.00 packet moves to the centre.
        assertEquals("₱10.00", text(centre.getChildAt(0).findViewById(R.id.redWars_tip_money_tv)));
        // The badge drops from 2 to 1 as one lucky packet leaves the list.
        assertEquals("1", text(buttons.getChildAt(1).findViewById(R.id.tv_red_packet_count)));
    }

    @Test
    public void theFirstBombGrabIsExplainedAndTheExplanationGrabs() {
        BackendServer.credit(Long.parseLong(me), 5000);
        // Two identical bomb packets, so explanations remain for the later taps.
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        View first = RedHost.explainNext(cards);
        assertNotNull(first);
        first.performClick();
        AppHost.runUntil(() -> false, 1_000);
        // The first tap only explains and grabs nothing: the balance is still 5000.
        assertEquals(5000, BackendServer.balanceOf(Long.parseLong(me)));
        RedHost.explainNext(cards).performClick();
        AppHost.runUntil(() -> false, 5_000);
        // The second tap grabs, leaving exactly one record for Me.
        assertEquals(1, RedHost.info(me, 2).getAsJsonArray("record").size());
        RedHost.explainNext(cards).performClick();
        AppHost.runUntil(() -> false, 2_000);
        // Once the explanations are over none remains to tap, and the carousel stays open.
        assertNull(RedHost.explainNext(cards));
        assertTrue(cards.isShowing());
    }

    @Test
    public void aGrabWithADoubleCouponFlipsToItsBonus() {
        BackendServer.credit(Long.parseLong(me), 5000);
        // Coupon use must be switched on before the coupon can apply to a grab.
        BackendServer.post(Long.parseLong(me), "user/changeUseCoupon", "{\"status\":1}");
        BackendServer.giveCoupon(Long.parseLong(me), 5, 1000, 1);
        RedHost.send(peer, group, RedHost.BOMB, 1000, 1, "3");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        RedHost.explain(cards);
        // The only share is the whole ₱10.00 (no bomb): the coupon doubles it into a ₱20.00 bonus.
        View card = ((FrameLayout) cards.findViewById(R.id.fl_center)).getChildAt(0);
        assertEquals("Bonus x2", text(card.findViewById(R.id.redWars_bonus_tv)));
        assertEquals("+₱20.00", text(card.findViewById(R.id.redWars_bonus_money_tv)));
        // 5000 + 1000 share + 2000 bonus = 8000 on the server.
        assertEquals(8000, BackendServer.balanceOf(Long.parseLong(me)));
        // The carousel shows the same 8000 as "80.00".
        assertEquals("80.00", RedHost.text(cards, R.id.tv_balance));
    }

    @Test
    public void theLastShareOnABombWithAFullReturnCouponShowsTheReturn() {
        BackendServer.credit(Long.parseLong(me), 5000);
        BackendServer.post(Long.parseLong(me), "user/changeUseCoupon", "{\"status\":1}");
        BackendServer.giveCoupon(Long.parseLong(me), 5, 2000, 1);
        BackendServer.giveCoupon(Long.parseLong(me), 2, 2000, 1);
        // A grab before this one: the first grab's explanation, which holds the list, is over.
        SPUtils.getInstance("sp_userid_" + me).put("user_get_packet_list_no_bomb", 2);
        RedHost.send(peer, group, RedHost.BOMB, 2000, 1, "0");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        ((FrameLayout) cards.findViewById(R.id.fl_center)).getChildAt(0).findViewById(R.id.redWars_tip_two_tv).performClick();
        // The only share, ₱20.00, hits the bomb: ₱30.00 paid out and returned in full; the coupon adds ₱40.00.
        // The dialog's countdown runs on the animations' clock, so it may have closed itself again when the test looks.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog ->
                dialog.findViewById(R.id.tv_balance_return) != null && "₱30.00".equals(RedHost.text(dialog, R.id.tv_amount))
                        && "30.00".equals(RedHost.text(dialog, R.id.tv_balance_return)))));
        // The server balance after the grab and the coupon.
        assertEquals(8000, BackendServer.balanceOf(Long.parseLong(me)));
        // The carousel's wallet adds what the cards showed (share and bonus); the payout, returned, is not taken off.
        assertEquals("110.00", RedHost.text(cards, R.id.tv_balance));
    }

    @Test
    public void aCardGrabbedOutMeanwhileGoesWithoutAWord() {
        BackendServer.credit(Long.parseLong(me), 5000);
        BackendServer.credit(Long.parseLong(other), 5000);
        RedHost.send(peer, group, RedHost.BOMB, 1000, 1, "3");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        // The explanation holds the list while the only share goes to another member.
        RedHost.grab(other, 1, 0);
        RedHost.explainNext(cards).performClick();
        AppHost.runUntil(() -> false, 1_000);
        RedHost.explainNext(cards).performClick();
        AppHost.runUntil(() -> false, 3_000);
        // The emptied card gives no toast, the carousel closes, and Me's balance is untouched.
        assertNull(toast());
        assertFalse(cards.isShowing());
        assertEquals(5000, BackendServer.balanceOf(Long.parseLong(me)));
    }

    @Test
    public void aGrabRefusedWithoutABusinessCodeShowsTheReason() {
        // Me has no balance, so the grab is refused.
        RedHost.send(peer, group, RedHost.BOMB, 1000, 7, "3");
        Dialog cards = RedHost.packetList(chatFromList(main(), "Fun group"), 2);
        RedHost.explainNext(cards).performClick();
        AppHost.runUntil(() -> false, 1_000);
        RedHost.explainNext(cards).performClick();
        // The server's reason is shown word for word as a toast.
        assertTrue(AppHost.runUntil(() -> "Your balance must cover the bomb payout of 1500".equals(toast())));
        // The refused grab leaves no record.
        assertEquals(0, RedHost.info(me, 1).getAsJsonArray("record").size());
    }
}
