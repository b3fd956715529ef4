/*
 * Tests the group info page against the stub servers: member roles and counts, what the owner's
 * and an admin's member rows allow, leaving, dissolving, the full-group and game rules, the
 * notification setting and the commission entry. Each test builds its state directly on the
 * servers, opens the page with GroupHost.info or from the chat, and reads results back from
 * ImServer member records and backend answers. muteEnd doubles as the membership test: it returns
 * -1 only when no member record has the user's ID.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.dialogText;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.infoFromChat;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.member;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.menu;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.tapInDialog;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import io.openim.android.sdk.models.GroupMembersInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The group info page, managing members there, leaving and dissolving. */
@Config(qualifiers = "h800dp") // a screen tall enough for the page's header and three members
public class GroupInfoActivityTest extends AppTest {

    /**
     * The signed-in user; peer and other exist only on the backend and join groups through
     * GroupHost.create.
     */
    private String me;
    private String peer;
    private String other;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
    }

    @Test
    public void infoPageFromTheGroupChatShowsTheMembersWithTheirRoles() throws Exception {
        String group = create(peer, "Peer's group", me, other);
        // Role 60 shows on the page as manager, as the job check for Other confirms.
        ImServer.setMemberRole(group, peer, other, 60);
        // A message from the owner puts the group into the chat list, where chatFromList looks for
        // its name.
        ImServer.sendText(peer, null, group, "welcome");
        Activity info = infoFromChat(chatFromList(main(), "Peer's group"));
        assertEquals("Peer's group", text(info.findViewById(R.id.tv_group_name)));
        // 3 of 100: the owner plus two invited members, in a group of the size GroupHost.create
        // uses.
        assertEquals(info.getString(R.string.s_member_info_count, "3", "100"), text(info.findViewById(R.id.tv_group_member_count)));
        assertEquals(info.getString(R.string.s_member_info_public), text(info.findViewById(R.id.tv_group_type)));
        assertEquals(info.getString(R.string.s_member_info_owner), job(info, "Peer"));
        assertEquals(info.getString(R.string.s_member_info_manager), job(info, "Other"));
        assertEquals(info.getString(R.string.s_member_info_me), job(info, "Me"));
        // A plain member's rows offer nothing to do to the others.
        assertNull(member(info, "Other").findViewById(R.id.rl_chat_item_ban));
        AppHost.screenshot(info, "group-info-member");
    }

    @Test
    public void ownerMutesUnmutesAndRemovesAMemberToTheGroupBlacklist() throws Exception {
        String group = create(me, "Mine", peer);
        Activity info = info(main(), group);
        member(info, "Peer").findViewById(R.id.rl_chat_item_ban).performClick();
        // The mute is checked on the server, where its end time must lie after the current time,
        // and on the row's ban icon.
        assertTrue(AppHost.runUntil(() -> "Peer is muted".equals(toast())));
        assertTrue(muteEnd(group, peer) > System.currentTimeMillis());
        assertEquals(View.VISIBLE, member(info, "Peer").findViewById(R.id.iv_group_member_ban).getVisibility());

        pause();
        member(info, "Peer").findViewById(R.id.rl_chat_item_ban).performClick();
        // A second tap unmutes, which the server records as a mute end of 0.
        assertTrue(AppHost.runUntil(() -> muteEnd(group, peer) == 0));
        // The extra 300 ms lets the row redraw before its icon is read.
        AppHost.runUntil(() -> false, 300);
        assertEquals(View.GONE, member(info, "Peer").findViewById(R.id.iv_group_member_ban).getVisibility());

        member(info, "Peer").findViewById(R.id.rl_chat_item_delete).performClick();
        // The delete tap brings up a confirm dialog, given a second to show.
        AppHost.runUntil(() -> false, 1_000);
        assertEquals(info.getString(R.string.s_member_group_kick_hint, "Peer"), dialogText(R.id.tv_dialog_content));
        tapInDialog(R.id.tv_dialog_menu); // remove and blacklist
        assertTrue(AppHost.runUntil(() -> GroupHost.shown(info, "Peer") == null));
        // Only the owner stays, so the count reads 1 of 100.
        assertEquals(1, ImServer.getGroupMembers(group).size());
        assertEquals(info.getString(R.string.s_member_info_count, "1", "100"), text(info.findViewById(R.id.tv_group_member_count)));
        // The backend's blacklist for the group now holds Peer, matched by nickname in its JSON
        // answer.
        assertTrue(post(me, "group/getGroupBlackUserList", "{\"groupId\":" + group + ",\"pageNum\":1,\"pageSize\":10}")
                .toString().contains("\"nickname\":\"Peer\""));
    }

    @Test
    public void memberLeavesTheGroupFromTheMenu() {
        String group = create(peer, "Theirs", me);
        Activity info = info(main(), group);
        // Leaving starts no screen, so menu returns null and the confirm dialog that comes up is
        // tapped instead.
        assertNull(menu(info, R.id.rl_exit_group));
        tapInDialog(R.id.tv_dialog_confirm);
        assertTrue(AppHost.runUntil(info::isFinishing));
        assertFalse(isMember(group, me));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void ownerDissolvesTheGroupFromTheOwnersMenu() {
        String group = create(me, "Short lived", peer);
        Activity info = info(main(), group);
        menu(info, R.id.rl_dismiss_group);
        View owner = shadowOf(AppHost.application()).getLatestPopupWindow().getContentView();
        // The owner's popup shows the owner section and hides the member section.
        assertEquals(View.VISIBLE, owner.findViewById(R.id.ll_menu_owner).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.ll_menu_member).getVisibility());
        tapInDialog(R.id.tv_dialog_confirm);
        assertTrue(AppHost.runUntil(info::isFinishing));
        assertEquals(info.getString(R.string.s_member_group_dissolve_success), toast());
        assertEquals(2L, (long) ImServer.getGroup(group).getStatus());
    }

    @Test
    public void anAdminMayMuteMembersButNotRemoveThemNorTouchTheOwner() {
        String group = create(peer, "Peer's group", me, other);
        // Role 60 makes the signed-in user an admin of Peer's group.
        ImServer.setMemberRole(group, peer, me, 60);
        Activity info = info(main(), group);
        // An admin's rows hide removal for members, and the owner's row hides its whole swipe
        // menu, yet muting a member still goes through.
        assertEquals(View.GONE, member(info, "Other").findViewById(R.id.rl_chat_item_delete).getVisibility());
        assertEquals(View.GONE, member(info, "Peer").findViewById(R.id.ll_swipe_menu).getVisibility());
        member(info, "Other").findViewById(R.id.rl_chat_item_ban).performClick();
        assertTrue(AppHost.runUntil(() -> muteEnd(group, other) > 0));
    }

    @Test
    public void aMemberInAGameCannotLeaveAndAPlayerIsMutedBeforeRemoval() {
        String group = create(me, "Game group", peer);
        // Peer now has an unopened red packet in the group, which the playing helper treats as a
        // game in progress.
        playing(peer, group);
        Activity info = info(main(), group);
        member(info, "Peer").findViewById(R.id.rl_chat_item_delete).performClick();
        // Removing a playing member mutes them first; the dialog then names them as playing and
        // they stay in the group.
        assertTrue(AppHost.runUntil(() -> muteEnd(group, peer) > 0));
        AppHost.runUntil(() -> false, 300);
        assertEquals(info.getString(R.string.s_member_info_exit_is_playing_hint_other, "Peer"), dialogText(R.id.tv_dialog_content));
        assertTrue(isMember(group, peer));

        String theirs = create(peer, "Their game", me);
        playing(me, theirs);
        // Opened from the first info page rather than from main.
        Activity theirInfo = info(info, theirs);
        menu(theirInfo, R.id.rl_exit_group);
        tapInDialog(R.id.tv_dialog_confirm);
        AppHost.runUntil(() -> false, 1_000);
        // Here the signed-in user is the one playing, so leaving is refused with the plain playing
        // hint and membership stays.
        assertEquals(info.getString(R.string.s_member_info_exit_is_playing_hint), dialogText(R.id.tv_dialog_content));
        assertTrue(isMember(theirs, me));
    }

    @Test
    public void aFullGroupOpensNoInviteScreen() {
        // A size of 2 with the owner and one member leaves no place, so the add tap shows the full
        // hint and starts no screen.
        Activity info = info(main(), GroupHost.create(me, "Full house", 2, peer));
        info.findViewById(R.id.rl_group_add).performClick();
        AppHost.runUntil(() -> false, 500);
        assertEquals(info.getString(R.string.s_member_info_full_hint, "Full house"), dialogText(R.id.tv_message_message));
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    @Test
    public void aMemberMutesTheGroupsNotificationsFromTheHeader() {
        String group = create(peer, "Noisy", me);
        ImServer.sendText(peer, null, group, "hi");
        Activity info = info(main(), group);
        info.findViewById(R.id.rl_group_notice).performClick();
        View popup = shadowOf(AppHost.application()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.ll_item_all).performClick();
        // The choice is checked first on ImServer's conversation record for the signed-in user,
        // then on the header label.
        assertTrue(AppHost.runUntil(() -> ImServer.getConversation(me, ImServer.groupConversationID(group)).getRecvMsgOpt() == 2));
        assertEquals(info.getString(R.string.s_member_info_remind), text(info.findViewById(R.id.tv_group_notice)));
    }

    @Test
    public void theCommissionRowOpensTheGroupsRecordPage() {
        String group = create(peer, "Paying group", me);
        Activity page = menu(info(main(), group), R.id.rl_member_commission);
        // The record page gets the group as a "groupID=" param and a URL ending in record.html.
        assertEquals("groupID=" + group, page.getIntent().getStringExtra("param"));
        assertTrue(page.getIntent().getStringExtra("url").endsWith("record.html"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static String job(Activity info, String name) {
        return text(member(info, name).findViewById(R.id.tv_select_contact_item_job));
    }

    /**
     * Scans ImServer's member list: -1 when the user is absent, 0 when not muted, otherwise the
     * mute end, which tests compare with System.currentTimeMillis.
     */
    private static long muteEnd(String group, String user) {
        for (GroupMembersInfo m : ImServer.getGroupMembers(group)) {
            if (m.getUserID().equals(user)) {
                return m.getMuteEndTime();
            }
        }
        return -1;
    }

    private static boolean isMember(String group, String user) {
        return muteEnd(group, user) >= 0;
    }

    /** The user sends a red packet in the group that nobody has opened yet: a game in progress. */
    private static void playing(String user, String group) {
        // Credit and a transaction password come first so the red packet request, 1000 split into
        // 2, is answered with code 200.
        BackendServer.credit(Long.parseLong(user), 10_000);
        post(user, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\",\"type\":1}");
        String invite = GroupHost.ex(group).get("invite").getAsString();
        assertEquals(200, post(user, "game/createRedPacket", "{\"groupInviteCode\":\"" + invite
                + "\",\"type\":2,\"totalAmount\":1000,\"totalCount\":2}").get("code").getAsInt());
    }
}
