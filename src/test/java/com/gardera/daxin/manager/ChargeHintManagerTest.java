package com.gardera.daxin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The recharge hint a VIP who never recharged gets on entering a screen, at most every 5 minutes per screen. */
public class ChargeHintManagerTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void hintShowsOnEachScreenOnceWithinFiveMinutes() {
        String me = String.valueOf(AppHost.signedIn("900000061", "Me"));
        String peer = String.valueOf(BackendServer.createUser("84", "900000062", "pass1234", "Peer"));
        // VIP level 1 with no credit: the case that gets the hint.
        BackendServer.setVip(Long.parseLong(me), 1);
        // A payment password is set: the main screen starts without asking for one.
        BackendServer.post(Long.parseLong(me), "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
        ImServer.makeFriends(me, peer);
        AppHost.launch();
        Activity main = AppHost.follow();

        Activity chat = openChat(main);
        assertTrue(AppHost.runUntil(() -> hints().size() == 1));
        assertEquals("Earn ₱0.00 per day", ((TextView) hints().get(0).findViewById(R.id.tv_charge_hint_day)).getText().toString());
        hints().get(0).dismiss();
        // Each screen counts on its own: the chat partner's profile shows it too.
        chat.findViewById(R.id.tv_chatDesc_more).performClick();
        assertTrue(AppHost.follow() instanceof ContactInfoActivity);
        assertTrue(AppHost.runUntil(() -> hints().size() == 2));
        hints().get(1).dismiss();
        // Within 5 minutes a screen does not show it again.
        openChat(main);
        // A 2 000 ms wait moves the app's clock by about 20 s at most, far under 5 minutes.
        assertFalse(AppHost.runUntil(() -> hints().size() == 3, 2_000));
    }

    @Test
    public void hintShowsAgainOnAScreenOnceFiveMinutesHavePassed() {
        Activity main = vipWithAFriend(false);
        openChat(main);
        assertTrue(AppHost.runUntil(() -> hints().size() == 1));
        hints().get(0).dismiss();
        // Five minutes pass (the manager reads the wall clock): the times it keeps move back.
        SharedPreferences shown = AppHost.application().getSharedPreferences("charge_hint_prefs", Context.MODE_PRIVATE);
        // Only last_show_ keys hold show times; the store's other keys stay as they are.
        for (Map.Entry<String, ?> entry : shown.getAll().entrySet()) {
            if (entry.getKey().startsWith("last_show_")) {
                // Each time moves back 300 001 ms, 1 ms past 5 minutes, so every screen counts as
                // due again; commit() writes before the next open.
                shown.edit().putLong(entry.getKey(), (Long) entry.getValue() - 5 * 60 * 1000 - 1).commit();
            }
        }
        openChat(main);
        assertTrue(AppHost.runUntil(() -> hints().size() == 2));
    }

    @Test
    public void aVipWhoHasRechargedGetsNoHint() {
        openChat(vipWithAFriend(true));
        assertFalse(AppHost.runUntil(() -> hints().size() == 1, 2_000));
    }

    /** A VIP (who has recharged or not) with a payment password and a friend, Peer, on the main screen. */
    private static Activity vipWithAFriend(boolean recharged) {
        long me = AppHost.signedIn("900000063", "Me");
        String peer = String.valueOf(BackendServer.createUser("84", "900000064", "pass1234", "Peer"));
        BackendServer.setVip(me, 1);
        if (recharged) {
            // A credit of 10 000 makes this a VIP who has recharged.
            BackendServer.credit(me, 10_000);
        }
        BackendServer.post(me, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
        ImServer.makeFriends(String.valueOf(me), peer);
        AppHost.launch();
        return AppHost.follow();
    }

    /** Opens the chat with Peer from the conversation list. */
    private static Activity openChat(Activity main) {
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        View[] row = new View[1];
        // The row shows once the conversation list has loaded; row[0] carries it out of the
        // lambda.
        assertTrue(AppHost.runUntil(() -> (row[0] = rowNamed(list, "Peer")) != null));
        row[0].performClick();
        Activity chat = AppHost.follow();
        // A further second on the chat screen, so a hint due on entering has time to show.
        AppHost.runUntil(() -> false, 1_000);
        return chat;
    }

    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.tv_chat_item_name);
            // contentEquals because getText() may return a Spannable, not a String.
            if (view != null && name.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The recharge hints shown so far. */
    private static List<Dialog> hints() {
        // ShadowDialog keeps every dialog ever shown, dismissed ones too, so this counts every
        // hint of the test.
        List<Dialog> hints = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only hint dialogs have this view; all other dialogs are left out.
            if (dialog.findViewById(R.id.tv_charge_hint_day) != null) {
                hints.add(dialog);
            }
        }
        return hints;
    }
}
