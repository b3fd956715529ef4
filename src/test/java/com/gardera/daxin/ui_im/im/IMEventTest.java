/*
 * Follows messages sent by the backend and IM servers into the running app and checks what the
 * user sees: dialogs, tab counts, wallet amounts, the message sound and the return to the login
 * screen. Each test signs in Me, sets a payment password so the main screen starts without asking,
 * launches through main and then triggers server events. dialogAfter compares the latest
 * Robolectric dialog before and after an action, so a test can tell which dialog appeared or that
 * none did. openGroupChat builds a group on the backend, adds Me and opens it from the
 * conversation list.
 */
package com.gardera.daxin.ui_im.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** What the app does with the server's messages (admin notices, business messages, the session's end). */
public class IMEventTest extends AppTest {

    /**
     * Me's numeric user ID; IM server calls take it as a string.
     */
    private long me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("900000021", "Me");
        // A payment password is set: the main screen starts without asking for one.
        BackendServer.post(me, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
    }

    @Test
    public void adminNoticeOfEachPopupTypeShowsItsDialog() {
        main();
        // Each row holds the notice JSON, the name of a view in the dialog it should open and that
        // view's expected text. Amounts are in hundredths: 5000 shows as ₱50.00 and 32000 of 50000
        // as ₱320.00 / ₱500.00; ₱180.00 is 50000 − 32000, and ₱73.00 equals 20 × 365 hundredths.
        String[][] notices = {
                {"{\"type\":70}", "tv_withdraw_amount", "₱0.00"},
                {"{\"type\":80,\"giftAmount\":\"5000\"}", "tv_experience_money", "₱50.00"},
                {"{\"type\":82,\"sysNotificationTitle\":\"2500\"}", "tv_amount", "₱25.00"},
                {"{\"type\":71,\"popupType\":0,\"targetAmount\":\"50000\",\"processedAmount\":\"32000\",\"checkInRewardAmount\":\"500\"}",
                        "tv_target_amount", "₱320.00 / ₱500.00"},
                {"{\"type\":71,\"popupType\":1,\"targetAmount\":\"50000\",\"processedAmount\":\"32000\",\"checkInRewardAmount\":\"500\",\"rewardAmount\":\"800\"}",
                        "tv_target_amount", "₱180.00"},
                {"{\"type\":71,\"popupType\":2,\"targetAmount\":\"2\",\"processedAmount\":\"0\",\"rewardAmount\":\"20\"}",
                        "tv_amount_year", "Earn ₱73.00 per year"},
                {"{\"type\":71,\"popupType\":3,\"targetAmount\":\"1\",\"processedAmount\":\"1\",\"rechargeAmount\":\"10000\",\"popSeconds\":5,\"rewardAmount\":\"10\",\"rechargeSuccessCount\":1}",
                        "tv_charge_success_amount", "You topped up ₱100.00"},
        };
        for (String[] notice : notices) {
            Dialog shown = dialogAfter(() -> BackendServer.sendAdminNotice(me, notice[0]));
            // The dialogs differ in layout, so the view ID is looked up by name at run time in the
            // dialog's own resources.
            int id = shown.getContext().getResources().getIdentifier(notice[1], "id", shown.getContext().getPackageName());
            // The notice JSON is the failure message, so a mismatch names the notice it came from.
            assertEquals(notice[0], notice[2], ((TextView) shown.findViewById(id)).getText().toString());
            // Dismissing each dialog keeps them from piling up as the loop goes on.
            shown.dismiss();
        }
    }

    @Test
    public void dailyTaskButtonJoinsTheNewbieGroupAndOpensItsChat() {
        main();
        Dialog task = dialogAfter(() -> BackendServer.sendAdminNotice(me,
                "{\"type\":71,\"popupType\":0,\"targetAmount\":\"50000\",\"processedAmount\":\"32000\",\"checkInRewardAmount\":\"500\"}"));
        // The button both adds Me to a group and opens its chat; membership is then checked on the
        // IM server.
        task.findViewById(R.id.dialog_go_vip).performClick();
        Activity chat = AppHost.follow();
        assertTrue(chat instanceof ChatDescActivity);
        String group = ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revGroupID;
        assertTrue(ImServer.getGroupMembers(group).stream().anyMatch(m -> String.valueOf(me).equals(m.getUserID())));
    }

    @Test
    public void inReviewModeAnAdminNoticeOnlyRefreshesTheSettings() {
        main();
        // With status 1, the gift notice that opens a dialog in the first test shows none, and the
        // refreshed settings report the new status.
        BackendServer.setStatus(1);
        assertNull(dialogAfter(() -> BackendServer.sendAdminNotice(me, "{\"type\":80,\"giftAmount\":\"5000\"}")));
        assertEquals(1, LoginLogic.getInitInfoBean().getStatus());
    }

    @Test
    public void systemNoticeCountsOnTheMineTab() {
        Activity main = main();
        // A published system notice raises the Mine tab's count to 1.
        BackendServer.publishNotice("Maintenance", "Tonight at ten", 91);
        TextView tip = ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation))
                .getNavItemView(MainActivity.TAB_MINE).findViewById(R.id.tv_nav_tip);
        assertTrue(AppHost.runUntil(() -> "1".contentEquals(tip.getText())));
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    @Test
    public void givenCouponsShowTheirDialogInAChatButNotOnTheMainScreen() {
        Activity main = main();
        // On the main screen a coupon gift shows nothing, while the same gift inside a chat shows
        // the coupon list.
        assertNull(dialogAfter(() -> BackendServer.giveCoupon(me, 2, 1000, 3)));
        openGroupChat(main);
        Dialog coupons = dialogAfter(() -> BackendServer.giveCoupon(me, 2, 1000, 3));
        assertNotNull(coupons.findViewById(R.id.rv_coupon_list));

        // A VIP upgrade while the coupons show: its dialog comes first, then the coupons again.
        Dialog again = dialogAfter(() -> BackendServer.sendAdminNotice(me,
                "{\"type\":71,\"popupType\":2,\"targetAmount\":\"2\",\"processedAmount\":\"0\",\"rewardAmount\":\"20\"}"));
        // The upgrade notice closes the coupon dialog and shows it again as a new dialog, so the
        // latest dialog is the coupon list and the one shown just before it is the upgrade.
        assertFalse(coupons.isShowing());
        assertNotNull(again.findViewById(R.id.rv_coupon_list));
        assertTrue(again.isShowing());
        Dialog upgrade = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertNotNull(upgrade.findViewById(R.id.tv_amount_year));
        assertTrue(upgrade.isShowing());
    }

    @Test
    public void messageSoundPlaysOnlyWhileTheAppIsInFront() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every media source reports 300 ms with no preparation delay, so a started sound may
        // already have completed when checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each player the app creates is recorded; the list copies on write, since players can be
        // added while played() walks it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        String peer = String.valueOf(BackendServer.createUser("84", "900000024", "pass1234", "Peer"));
        ImServer.makeFriends(String.valueOf(me), peer);
        main();

        // In the background no sound may play within 2 s, so runUntil has to time out and return
        // false.
        inFront(false);
        ImServer.sendText(peer, String.valueOf(me), null, "while away");
        assertFalse(AppHost.runUntil(() -> played(players), 2_000));
        inFront(true);
        ImServer.sendText(peer, String.valueOf(me), null, "while here");
        assertTrue(AppHost.runUntil(() -> played(players)));
    }

    @Test
    public void balanceUpdateReachesTheGroupChatsWallet() throws Exception {
        ChatDescActivity chat = openGroupChat(main());
        // The wallet starts at 0.00 and, once the update arrives, shows 12,345 hundredths as
        // 123.45.
        assertEquals("0.00", text(chat, R.id.tv_balance));
        BackendServer.credit(me, 12345);
        assertTrue(AppHost.runUntil(() -> "123.45".equals(text(chat, R.id.tv_balance))));
        AppHost.screenshot(chat, "balance-update");
    }

    @Test
    public void kickedOfflineOrAnExpiredTokenLandsOnTheLoginScreen() {
        Activity main = main();
        // Being kicked finishes the main screen, opens the login screen and clears the stored
        // login token.
        ImServer.kickOffline(String.valueOf(me));
        assertTrue(AppHost.follow() instanceof IMLoginActivity);
        assertTrue(main.isFinishing());
        assertEquals("", LoginLogic.getUserLoginToken());

        // A second user is signed in so the expired-token path starts from a valid session.
        long other = AppHost.signedIn("900000023", "Other");
        Activity again = main();
        ImServer.expireToken(String.valueOf(other));
        assertTrue(AppHost.follow() instanceof IMLoginActivity);
        assertTrue(again.isFinishing());
        // The expired token is also announced by the token_expired toast.
        assertEquals(again.getString(R.string.token_expired), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static Activity main() {
        AppHost.launch();
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        // The condition never holds, so this waits a fixed 1.5 s after the main screen opens.
        AppHost.runUntil(() -> false, 1_500);
        return main;
    }

    /** A public group with me in it, opened from the main screen's conversation list. */
    private ChatDescActivity openGroupChat(Activity main) {
        // The owner has a fixed phone number, so this helper runs at most once per test.
        long owner = BackendServer.createUser("84", "900000022", "pass1234", "Owner");
        String json = BackendServer.post(owner, "group/createCroup", "{\"groupName\":\"Fun group\",\"groupType\":2}");
        // The group ID is read from the data object of the backend's JSON reply.
        String group = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get("groupID").getAsString();
        ImServer.inviteMembers(group, String.valueOf(owner), Collections.singletonList(String.valueOf(me)));
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        // A one-element array lets the lambda below hand the found row out.
        View[] row = new View[1];
        // The row appears once the IM server's invitation reaches the conversation list.
        assertTrue(AppHost.runUntil(() -> (row[0] = rowNamed(list, "Fun group")) != null));
        row[0].performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        AppHost.runUntil(() -> false, 1_000);
        return chat;
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tv_chat_item_name);
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The message sound has been played. */
    private static boolean played(List<ShadowMediaPlayer> players) {
        for (ShadowMediaPlayer player : players) {
            // Either state counts, since a 300 ms sound may have finished by the time it is
            // checked.
            if (player.getSourceResId() == R.raw.notice_message && (player.getState() == ShadowMediaPlayer.State.STARTED
                    || player.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)) {
                return true;
            }
        }
        return false;
    }

    /** The user is in the app, or has left it (its process is in the background). */
    private static void inFront(boolean front) {
        // The process list is replaced by one entry for this app and process, so the importance
        // set here is all the app sees.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppHost.application().getPackageName(), android.os.Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(AppHost.application().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog the app shows after the action, or null when none comes within 3 s. */
    private static Dialog dialogAfter(Runnable action) {
        // Dialogs are compared by identity, so the same dialog object shown again counts as none.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        // Returns as soon as a different dialog is latest, or after 3 s.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before, 3_000);
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }
}
