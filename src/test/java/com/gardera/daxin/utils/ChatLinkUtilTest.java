/*
 * Checks what tapping the links in a received chat message does, driving the app against
 * BackendServer and ImServer. setUp signs one user in and makes them friends with a second user.
 * message() has the second user send text, opens that chat from the chat tab and finds its text
 * view, and tap() fires a ClickableSpan by index. An invite code joined to a remcode by a colon
 * joins the group or offers a top-up, a bare remcode sends a friend request, and other links open
 * the browser.
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.LynxActivityTest;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Tapping the links of a chat message. */
public class ChatLinkUtilTest extends AppTest {

    private long ann;
    private long bob;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        ann = AppHost.signedIn("911000001", "Ann");
        bob = BackendServer.createUser("84", "911000002", "pass1234", "Bob");
        ImServer.makeFriends(String.valueOf(ann), String.valueOf(bob));
    }

    /**
     * Builds a link on the backend's host with the code as its path, which is the shape the invite
     * and remcode links take.
     */
    private static String link(String code) {
        return "https://" + BackendServer.getAddress() + "/" + code;
    }

    /** Bob's message with the text, as Ann sees it in their chat; returns its text view. */
    private TextView message(String text) {
        ImServer.sendText(String.valueOf(bob), String.valueOf(ann), null, text);
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(1).performClick();
        RecyclerView chats = main.findViewById(R.id.rv_chat_list);
        // Waits for more than one row; the last row is then opened as the chat holding the new
        // message.
        assertTrue(AppHost.runUntil(() -> chats.getChildCount() > 1));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        chats.getChildAt(chats.getChildCount() - 1).performClick();
        Activity chat = AppHost.follow();
        // A one-element array lets the lambda below keep the view it finds, since a lambda cannot
        // assign a local variable.
        TextView[] found = new TextView[1];
        assertTrue(AppHost.runUntil(() -> (found[0] = find(chat.getWindow().getDecorView())) != null));
        return found[0];
    }

    /**
     * Depth-first search for the first view with id tv_cdItem_text_text, returning null if there
     * is none; the instanceof test in the loop condition stops the search at views that are not
     * groups.
     */
    private static TextView find(View view) {
        if (view.getId() == R.id.tv_cdItem_text_text) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user taps the n-th link of the text. */
    private static void tap(TextView text, int n) {
        Spanned spanned = (Spanned) text.getText();
        // n indexes the array that getSpans returns; the tests use 0 for the first link written in
        // the text and 1 for the second.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[n].onClick(text);
    }

    /**
     * Reads data.remcode from the JSON that the backend's user/inf endpoint returns for that user.
     */
    private static String remcode(long user) {
        return JsonParser.parseString(BackendServer.post(user, "user/inf", "{}")).getAsJsonObject()
                .getAsJsonObject("data").get("remcode").getAsString();
    }

    @Test
    public void aGroupInviteLinkJoinsTheGroupAndOtherLinksOpenTheBrowser() {
        String invite = LynxActivityTest.newGroup(bob, "Fun");
        TextView text = message("Come: " + link(invite + ":" + remcode(bob)) + " or read https://example.org/news");
        // The outside link starts an ACTION_VIEW intent with its URL as the data.
        tap(text, 1);
        Intent web = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.org/news", web.getDataString());

        tap(text, 0);
        Activity group = AppHost.follow();
        assertTrue(group instanceof ChatDescActivity);
        // The group's ID is read from the ChatListToDesc extra named type and checked against the
        // IM server's member list.
        String groupID = ((ChatListToDesc) group.getIntent().getSerializableExtra("type")).revGroupID;
        assertTrue(ImServer.getGroupMembers(groupID).stream().anyMatch(m -> m.getUserID().equals(String.valueOf(ann))));
    }

    @Test
    public void anInviteLinkAddsItsUserAndAGroupTooDearToJoinOffersATopUp() {
        long cat = BackendServer.createUser("84", "911000003", "pass1234", "Cat");
        String invite = LynxActivityTest.newGroup(bob, "Rich");
        // A join balance check of 2 makes the later join fail with the balance hint.
        BackendServer.post(bob, "group/changeJoinGroupCheckBalance", "{\"groupInviteCode\":\"" + invite + "\",\"joinGroupCheckBalance\":2}");
        TextView text = message(link(remcode(cat)) + " " + link(invite + ":" + remcode(bob)));
        tap(text, 0);
        // Cat has a friend request from Ann.
        assertTrue(AppHost.runUntil(() -> {
            try {
                ImServer.acceptFriendApplication(String.valueOf(cat), String.valueOf(ann), "ok");
                return true;
            } catch (RuntimeException notYet) {
                return false;
            }
        }));

        // Remembers the latest dialog so a new one can be told apart from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(text, 1);
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != before));
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) topUp.findViewById(R.id.tv_message_message)).getText().toString()
                .startsWith(topUp.getContext().getString(R.string.s_contact_group_join_failed_balance_hint)));
        topUp.findViewById(R.id.rl_base_confirm).performClick();
        Intent page = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link("vip.html"), page.getStringExtra("url"));
    }
}
