/*
 * Covers joining groups from the join-group search screen and from a dialog raised by an admin
 * notice, plus two rules that stop a join: a balance requirement and a group blacklist. Each test
 * signs in as Me and creates Peer, who owns the groups. search() opens the search screen, and join
 * waits for a named row and taps its add button. Outcomes are checked on the UI (next activity,
 * toast, dialog text) and on the IM stub's member list through isMember.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.ex;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.tapInDialog;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.group.GroupHost;

import org.junit.Before;
import org.junit.Test;

import io.openim.android.sdk.models.GroupMembersInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Joining a public group found on the search screen, and the newbie group. */
public class JoinGroupTest extends AppTest {

    /**
     * User IDs kept as strings and set fresh in setUp for each test; me is the signed-in user,
     * peer the group owner.
     */
    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        // createUser returns a numeric ID, kept here as a string so it compares with IM member
        // IDs.
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
    }

    @Test
    public void aRecommendedGroupIsJoinedAndItsChatOpens() {
        String group = create(peer, "Open group");
        Activity search = search();
        // The group is listed on the search screen before any keyword is typed, so its row is
        // looked for in rv_search_result directly.
        join(search.findViewById(R.id.rv_search_result), "Open group");
        assertTrue(AppHost.follow() instanceof ChatDescActivity);
        assertEquals(search.getString(R.string.s_search_group_join_success, "Open group"), toast());
        assertTrue(isMember(group, me));
    }

    @Test
    public void aGroupFoundByItsNameIsJoined() {
        String group = create(peer, "Lucky dragons");
        create(peer, "Other crowd");
        Activity search = search();
        ((EditText) search.findViewById(R.id.et_search)).setText("dragon");
        // The condition never holds, so the call only lets the full span pass before Search is
        // tapped.
        AppHost.runUntil(() -> false, 1_100);
        search.findViewById(R.id.tv_search).performClick();
        View pages = search.findViewById(R.id.vp_result_pager);
        assertTrue(AppHost.runUntil(() -> pages.findViewById(R.id.rv_my_group) != null));
        RecyclerView found = pages.findViewById(R.id.rv_my_group); // the first page: groups
        join(found, "Lucky dragons");
        // Only matching groups are listed: the second group has the same owner but its name lacks
        // "dragon".
        assertNull(row(found, R.id.tv_search_result_name, "Other crowd"));
        assertTrue(AppHost.follow() instanceof ChatDescActivity);
        assertTrue(isMember(group, me));
    }

    @Test
    public void joiningTheNewbieGroupFromTheDailyTaskOpensItsChat() {
        Activity main = main();
        // Waits on the main screen before the notice is sent and again after it, so the dialog it
        // raises is showing when tapInDialog looks for dialog_go_vip.
        AppHost.runUntil(() -> false, 1_000);
        BackendServer.sendAdminNotice(Long.parseLong(me), "{\"type\":71,\"popupType\":0,\"showType\":0,"
                + "\"targetAmount\":\"1000\",\"processedAmount\":\"200\",\"checkInRewardAmount\":\"50\",\"rewardAmount\":\"100\"}");
        AppHost.runUntil(() -> false, 1_000);
        tapInDialog(R.id.dialog_go_vip);
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        assertEquals("Welcome to the newbie group", toast());
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        assertEquals("Newbie Group", chat.groupInfo.getGroupName());
        assertTrue(isMember(chat.groupInfo.getGroupID(), me));
        // The backend's user/inf reply must hold the same group ID under data.groupID, so the join
        // is checked on both stub servers.
        assertEquals(chat.groupInfo.getGroupID(), post(me, "user/inf", "{}").getAsJsonObject("data").get("groupID").getAsString());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void aLowBalanceOpensTheRechargeDialogThatLeadsToTheVipPage() {
        String group = create(peer, "High rollers");
        // Peer changes the group's joinGroupCheckBalance setting, addressing the group by the
        // invite code from ex(group).
        post(peer, "group/changeJoinGroupCheckBalance", "{\"groupInviteCode\":\"" + ex(group).get("invite").getAsString()
                + "\",\"joinGroupCheckBalance\":2}");
        Activity search = search();
        join(search.findViewById(R.id.rv_search_result), "High rollers");
        AppHost.runUntil(() -> false, 1_000);
        // The dialog text must contain 10.00, and Me must still be outside the group before the
        // dialog is confirmed.
        assertTrue(GroupHost.dialogText(R.id.tv_message_message).contains("10.00"));
        assertFalse(isMember(group, me));
        tapInDialog(R.id.rl_base_confirm);
        Activity page = AppHost.follow();
        assertTrue(page instanceof BrowserActivity);
        // Confirming the dialog opens the in-app browser at a URL ending in /vip.html.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("/vip.html"));
    }

    @Test
    public void aUserOnTheGroupsBlacklistCannotJoin() {
        String group = create(peer, "Strict group", me);
        // Me is a member at creation and is then kicked by Peer with blacklist set to 1, so the
        // later join attempt is refused.
        post(peer, "group/kickGroup", "{\"groupInviteCode\":\"" + ex(group).get("invite").getAsString()
                + "\",\"blacklist\":1,\"kickedUserIDs\":[" + me + "]}");
        Activity search = search();
        join(search.findViewById(R.id.rv_search_result), "Strict group");
        AppHost.runUntil(() -> false, 1_000);
        assertEquals("You cannot join this group", toast());
        assertFalse(isMember(group, me));
        // No activity was started for the refused join, unlike the success path that opens the
        // chat.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Contacts tab, "+" menu, "Join group". */
    private static Activity search() {
        Activity main = main();
        main.findViewById(R.id.nav_item_2).performClick();
        // The wait after switching tabs lets the contacts view settle before its top menu icon is
        // tapped.
        AppHost.runUntil(() -> false, 1_100);
        main.findViewById(R.id.iv_contact_top_menu).performClick();
        // The menu is a PopupWindow, so it is reached through Robolectric's shadow of the
        // application rather than through the activity's views.
        PopupWindow menu = shadowOf(AppHost.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.rl_join_group).performClick();
        return AppHost.follow();
    }

    private static void join(RecyclerView list, String name) {
        // A one-element array lets the lambda store the row it finds, since a lambda can only
        // capture effectively final locals.
        View[] row = new View[1];
        // Polls until a row whose name view shows the given text exists, then taps that row's add
        // button.
        assertTrue(AppHost.runUntil(() -> (row[0] = row(list, R.id.tv_search_result_name, name)) != null));
        row[0].findViewById(R.id.sb_search_result_add).performClick();
    }

    private static boolean isMember(String group, String user) {
        // Reads the group's members from the IM stub, so membership is checked apart from what the
        // UI shows.
        for (GroupMembersInfo m : ImServer.getGroupMembers(group)) {
            if (m.getUserID().equals(user)) {
                return true;
            }
        }
        return false;
    }
}
