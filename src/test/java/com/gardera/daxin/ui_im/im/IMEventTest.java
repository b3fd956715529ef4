package com.gardera.daxin.ui_im.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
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
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Issue 15: what the app does with the server's messages (admin notices, business messages, the session's end). */
public class IMEventTest extends AppTest {

    private long me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = AppHost.signedIn("900000021", "Me");
    }

    @Test
    public void adminNoticeOfEachPopupTypeShowsItsDialog() {
        main();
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
            int id = shown.getContext().getResources().getIdentifier(notice[1], "id", shown.getContext().getPackageName());
            assertEquals(notice[0], notice[2], ((TextView) shown.findViewById(id)).getText().toString());
            shown.dismiss();
        }
    }

    @Test
    public void balanceUpdateReachesTheGroupChatsWallet() throws Exception {
        ChatDescActivity chat = openGroupChat();
        assertEquals("0.00", text(chat, R.id.tv_balance));
        BackendServer.credit(me, 12345);
        assertTrue(AppHost.runUntil(() -> "123.45".equals(text(chat, R.id.tv_balance)), 5_000));
        AppHost.screenshot(chat, "balance-update");
    }

    @Test
    public void kickedOfflineOrAnExpiredTokenLandsOnTheLoginScreen() {
        Activity main = main();
        ImServer.kickOffline(String.valueOf(me));
        assertTrue(AppHost.follow(5_000) instanceof IMLoginActivity);
        assertTrue(main.isFinishing());
        assertEquals("", LoginLogic.getUserLoginToken());

        long other = AppHost.signedIn("900000023", "Other");
        Activity again = main();
        ImServer.expireToken(String.valueOf(other));
        assertTrue(AppHost.follow(5_000) instanceof IMLoginActivity);
        assertTrue(again.isFinishing());
        assertEquals(again.getString(R.string.token_expired), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static Activity main() {
        AppHost.launch();
        Activity main = AppHost.follow(10_000);
        assertTrue(main instanceof MainActivity);
        AppHost.runUntil(() -> false, 1_500);
        return main;
    }

    /** A public group with me in it, opened from the conversation list. */
    private ChatDescActivity openGroupChat() {
        long owner = BackendServer.createUser("84", "900000022", "pass1234", "Owner");
        String json = BackendServer.post(owner, "group/createCroup", "{\"groupName\":\"Fun group\",\"groupType\":2}");
        String group = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get("groupID").getAsString();
        ImServer.inviteMembers(group, String.valueOf(owner), Collections.singletonList(String.valueOf(me)));
        RecyclerView list = main().findViewById(R.id.rv_chat_list);
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowNamed(list, "Fun group")) != null, 10_000));
        row[0].performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow(10_000);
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

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog the app shows after the action, or null when none comes within 3 s. */
    private static Dialog dialogAfter(Runnable action) {
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before, 3_000);
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }
}
