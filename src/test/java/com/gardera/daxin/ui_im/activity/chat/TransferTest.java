/*
 * Exercises money transfers between Me and Peer through the chat, the transfer details screen and
 * the Me tab, with BackendServer holding balances and ImServer carrying the transfer messages.
 * setUp makes the two users friends and gives only Peer a payment password, so each test that
 * sends from Me sets Me's first, and the test without one relies on its absence. Balances read
 * from BackendServer are in hundredths (a credit of 10_000 shows as ₱100.00), while the JSON
 * "amount" posted to user/transfer is whole pesos, so 20 moves 2_000. Helpers open the chat from
 * the conversation list and read the newest transfer bubble.
 */
package com.gardera.daxin.ui_im.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Money sent to a friend from the chat and taken from its message. */
public class TransferTest extends AppTest {

    private long me;
    private long peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("911000001", "Me");
        peer = BackendServer.createUser("84", "911000002", "pass1234", "Peer");
        ImServer.makeFriends(String.valueOf(me), String.valueOf(peer));
        // Peer's payment password lets the tests post transfers from Peer straight to the backend.
        payPassword(peer);
    }

    @Test
    public void transferFromTheChatLowersTheBalanceAndSendsItsMessage() {
        // Me needs a payment password here, or the transfer button opens the set-password prompt
        // instead of the pay screen.
        payPassword(me);
        BackendServer.credit(me, 10_000);
        MainActivity main = (MainActivity) GroupHost.main();
        ChatDescActivity chat = chat(main);
        Activity pay = exchange(chat);
        // The 10_000 credited shows as ₱100.00.
        assertEquals("Balance: ₱100.00", GroupHost.text(pay.findViewById(R.id.tv_my_balance)));
        ((EditText) pay.findViewById(R.id.et_exchange_amount)).setText("12.5");
        pay.findViewById(R.id.sb_confirm_exchange).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pay_password)).setText("123456");
        // No confirm tap follows the six digits typed above; the test expects the full entry to
        // submit the dialog, after which the pay screen closes.
        assertTrue(AppHost.runUntil(pay::isFinishing));
        assertEquals("Transfer sent", GroupHost.toast());
        // 10_000 less the 12.5 typed, that is 1_250, leaves 8_750.
        assertEquals(8_750, BackendServer.balanceOf(me));
        // Polls until the newest transfer bubble in the chat carries the sent amount.
        assertTrue(AppHost.runUntil(() -> "₱12.50".equals(lastAmount(chat))));
        assertEquals("Balance: ₱87.50", mineBalance(main));
    }

    @Test
    public void transferIsTakenFromItsMessage() {
        BackendServer.credit(peer, 5_000);
        // Peer sends 20 to Me on the server, so the transfer reaches the chat as an incoming
        // message.
        BackendServer.post(peer, "user/transfer", "{\"amount\":20,\"toUserID\":" + me + ",\"transPassWord\":\"123456\"}");
        MainActivity main = (MainActivity) GroupHost.main();
        ChatDescActivity chat = chat(main);
        assertTrue(AppHost.runUntil(() -> "₱20.00".equals(lastAmount(chat))));
        lastBubble(chat).performClick();
        Activity desc = AppHost.follow();
        TextView status = desc.findViewById(R.id.tv_transfer_desc_status);
        assertTrue(AppHost.runUntil(() -> "Waiting to be received".contentEquals(status.getText())));
        assertEquals("₱20.00", GroupHost.text(desc.findViewById(R.id.tv_transfer_desc_amount)));
        desc.findViewById(R.id.sb_confirm_transfer).performClick();
        assertTrue(AppHost.runUntil(desc::isFinishing));
        // Taking it adds 2_000 to Me's 0 and leaves Peer with 5_000 − 2_000 = 3_000.
        assertEquals(2_000, BackendServer.balanceOf(me));
        assertEquals(3_000, BackendServer.balanceOf(peer));
        assertEquals("Balance: ₱20.00", mineBalance(main));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void withoutAPaymentPasswordTheChatAsksToSetOne() {
        // Me has no payment password in this test, since setUp sets only Peer's.
        ChatDescActivity chat = chat(GroupHost.main());
        chat.findViewById(R.id.rlExchange).performClick();
        // A predicate that never holds makes runUntil just run the app for the given time, here
        // 300, so the click's work can finish.
        AppHost.runUntil(() -> false, 300);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rl_go_setting));
        // No activity was started: the prompt shows in place of the transfer screen.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    @Test
    public void amountAndPaymentPasswordAreCheckedBeforeAnythingIsSent() {
        payPassword(me);
        BackendServer.credit(me, 10_000);
        Activity pay = exchange(chat(GroupHost.main()));
        View confirm = pay.findViewById(R.id.sb_confirm_exchange);
        // Clears the recorded dialogs so that the null check below proves the empty-amount tap
        // opened none.
        ShadowDialog.reset();
        confirm.performClick();
        assertEquals("Please enter an amount", GroupHost.toast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) pay.findViewById(R.id.et_exchange_amount)).setText("5");
        GroupHost.pause();
        confirm.performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_pay_password)).setText("123");
        // Three digits are too few, so the dialog's own check answers and nothing reaches the
        // server.
        password.findViewById(R.id.rl_base_confirm).performClick();
        assertEquals("The payment password must be 6 digits", GroupHost.toast());
        ((EditText) password.findViewById(R.id.et_pay_password)).setText("654321");
        // The 654321 just typed, with no confirm tap, differs from the 123456 set by payPassword;
        // the wait lets the server's refusal come back.
        AppHost.runUntil(() -> false, 1_000);
        // The server refuses a wrong password: its message shows and the screen stays.
        assertEquals("Wrong payment password", GroupHost.toast());
        assertFalse(pay.isFinishing());
        // The refused password moves no money.
        assertEquals(10_000, BackendServer.balanceOf(me));
    }

    @Test
    public void aTransferNotTakenWithinADayGoesBack() {
        BackendServer.credit(peer, 5_000);
        BackendServer.post(peer, "user/transfer", "{\"amount\":20,\"toUserID\":" + me + ",\"transPassWord\":\"123456\"}");
        ChatDescActivity chat = chat(GroupHost.main());
        assertTrue(AppHost.runUntil(() -> lastBubble(chat) != null));
        lastBubble(chat).performClick();
        Activity desc = AppHost.follow();
        View take = desc.findViewById(R.id.sb_confirm_transfer);
        assertTrue(AppHost.runUntil(() -> GroupHost.text(desc.findViewById(R.id.tv_transfer_desc_amount)).equals("₱20.00")));
        // Moves the server clock on by 24 × 3600 = 86_400 seconds, one day; by then the backend
        // has already returned the 2_000 to Peer, as the next line checks.
        BackendServer.advanceClock(24 * 3600);
        assertEquals(5_000, BackendServer.balanceOf(peer));
        take.performClick();
        AppHost.runUntil(() -> false, 1_000);
        assertEquals("This transfer has expired", GroupHost.text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tips_message)));
        // A further wait shows that the screen stays open after the expiry message.
        AppHost.runUntil(() -> false, 2_500);
        assertFalse(desc.isFinishing());
        assertEquals(0, BackendServer.balanceOf(me));
    }

    @Test
    public void theSenderSeesHisTransferWaitWithoutTheButtonToTakeIt() {
        payPassword(me);
        BackendServer.credit(me, 5_000);
        BackendServer.post(me, "user/transfer", "{\"amount\":20,\"toUserID\":" + peer + ",\"transPassWord\":\"123456\"}");
        ChatDescActivity chat = chat(GroupHost.main());
        assertTrue(AppHost.runUntil(() -> lastBubble(chat) != null));
        lastBubble(chat).performClick();
        Activity desc = AppHost.follow();
        TextView status = desc.findViewById(R.id.tv_transfer_desc_status);
        assertTrue(AppHost.runUntil(() -> "Waiting to be received".contentEquals(status.getText())));
        // On the sender's side the take button is hidden even while the transfer waits.
        assertEquals(View.GONE, desc.findViewById(R.id.sb_confirm_transfer).getVisibility());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The chat with Peer, from the conversation list. */
    private ChatDescActivity chat(Activity main) {
        // With no message yet in the Me–Peer conversation, Peer sends one so that chatFromList can
        // find the conversation under "Peer".
        if (ImServer.getMessages(String.valueOf(me), ImServer.singleConversationID(String.valueOf(me), String.valueOf(peer))).isEmpty()) {
            ImServer.sendText(String.valueOf(peer), String.valueOf(me), null, "hello");
        }
        ChatDescActivity chat = GroupHost.chatFromList(main, "Peer");
        // Lets the opened chat load its messages before the caller reads bubbles.
        AppHost.runUntil(() -> false, 500);
        return chat;
    }

    /** The transfer screen the chat's transfer button opens, once it shows the balance. */
    private static Activity exchange(ChatDescActivity chat) {
        chat.findViewById(R.id.rlExchange).performClick();
        Activity pay = AppHost.follow();
        TextView balance = pay.findViewById(R.id.tv_my_balance);
        // The balance text holds a ₱ only once the screen has loaded it, so the caller can read it
        // at once.
        assertTrue(AppHost.runUntil(() -> balance.getText().toString().contains("₱")));
        return pay;
    }

    private static void payPassword(long user) {
        // Sets the user's payment password to 123456, the value every transfer in these tests
        // uses, posting it as both password and agPassword.
        BackendServer.post(user, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
    }

    private static View lastBubble(ChatDescActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chatDesc);
        // Walks the list's attached children from last to first and returns the first transfer
        // bubble it meets, or null when no child holds one.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View bubble = list.getChildAt(i).findViewById(R.id.cdItem_transfer_ll);
            if (bubble != null) {
                return bubble;
            }
        }
        return null;
    }

    private static String lastAmount(ChatDescActivity chat) {
        View bubble = lastBubble(chat);
        // Returns null while no bubble is shown, which keeps a runUntil poll going.
        return bubble == null ? null : GroupHost.text(bubble.findViewById(R.id.tv_cdItem_transfer_amount));
    }

    /** The balance the Me tab shows, once the server's balance push has reached it. */
    private static String mineBalance(MainActivity main) {
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_MINE).performClick();
        // Waits a second after the tab tap before reading the balance.
        AppHost.runUntil(() -> false, 1_000);
        return GroupHost.text(main.findViewById(R.id.tv_mine_balance));
    }
}
