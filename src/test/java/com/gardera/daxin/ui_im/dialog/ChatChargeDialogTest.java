/*
 * Exercises the recharge and withdraw entries of the dialog that typing "#" into a one-to-one chat
 * opens. setUp signs Me in, creates Peer, makes them friends and has Peer send "hello", so the
 * chat list has a conversation named Peer for shortcut to open. page taps an entry and returns the
 * first address its web dialog loads. base gives the expected prefix, and the rest of that address
 * is resolved by the backend to Me's id. The recharge test also has the server send its VIP notice
 * and follows that dialog to the browser. The withdraw tests cover a payment password that is set
 * and one that is not.
 */
package com.gardera.daxin.ui_im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Recharge, VIP and withdraw from the chat's "#" shortcut; the pages pay, the server tells. */
public class ChatChargeDialogTest extends AppTest {

    /**
     * Me's backend id; converted with String.valueOf wherever the IM server wants a user id.
     */
    private long me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("914000001", "Me");
        String peer = String.valueOf(BackendServer.createUser("84", "914000002", "pass1234", "Peer"));
        ImServer.makeFriends(String.valueOf(me), peer);
        ImServer.sendText(peer, String.valueOf(me), null, "hello");
    }

    @Test
    public void rechargeOpensTheVipPageAndTheServersVipNoticeLeadsBackToIt() {
        String page = page(R.id.tv_chat_charge_charge);
        // Everything after "vip.html?" is the token the page was opened with.
        assertEquals(me, BackendServer.userIdByH5Token(page.substring(base("vip.html").length())));

        // The page and the server do the purchase; the server then tells the app.
        BackendServer.setVip(me, 1);
        BackendServer.sendAdminNotice(me, "{\"type\":71,\"popupType\":2,\"targetAmount\":\"2\",\"processedAmount\":\"0\",\"rewardAmount\":\"20\"}");
        // A one-element array lets the lambda record the dialog it found, since a captured local
        // must be effectively final.
        Dialog[] success = new Dialog[1];
        assertTrue(AppHost.runUntil(() -> (success[0] = ShadowDialog.getLatestDialog()).findViewById(R.id.sb_go_to_group) != null));
        success[0].findViewById(R.id.sb_go_to_group).performClick();
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        // The success dialog's button starts BrowserActivity, and its "url" extra points at the
        // same vip.html page.
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("/vip.html"));
    }

    @Test
    public void withdrawOpensTheWithdrawPage() {
        // Setting a transaction password first makes the cash entry open the withdraw page rather
        // than the set-password prompt.
        BackendServer.post(me, "user/changeUserInf", "{\"transPassword\":\"135790\",\"agTransPassword\":\"135790\"}");
        String page = page(R.id.tv_chat_charge_cash);
        assertEquals(me, BackendServer.userIdByH5Token(page.substring(base("withdraw.html").length())));
    }

    @Test
    public void withdrawWithoutAPaymentPasswordAsksToSetOne() {
        // Clearing earlier dialogs ensures the latest dialog below is one this test opened.
        ShadowDialog.reset();
        shortcut().findViewById(R.id.tv_chat_charge_cash).performClick();
        // The click's dialog is not polled for; half a second is given for it to appear.
        AppHost.runUntil(() -> false, 500);
        // The prompt with its go-to-settings row shows in place of a web page.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rl_go_setting));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.wv_browser_view));
    }

    /** "#" typed in the chat with Peer: the recharge and withdraw dialog. */
    private static Dialog shortcut() {
        ChatDescActivity chat = GroupHost.chatFromList(GroupHost.main(), "Peer");
        // Half a second lets the chat screen settle before text is typed.
        AppHost.runUntil(() -> false, 500);
        ((EditText) chat.findViewById(R.id.et_content)).setText("#");
        // The dialog is expected to show directly on setText, so it is fetched right away, and the
        // assertion confirms it is the charge dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.tv_chat_charge_charge));
        return dialog;
    }

    /** Taps the shortcut dialog's entry; the address the page dialog it opens loads. */
    private static String page(int entry) {
        // Each call builds a fresh chat and charge dialog through shortcut.
        shortcut().findViewById(entry).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.wv_browser_view);
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String base(String page) {
        return "https://" + BackendServer.getAddress() + "/" + page + "?";
    }
}
