/*
 * Robolectric tests of the group admin pages, driven through the app's own screens against the
 * stub backend and IM servers. Each test signs in "Me", builds a group with GroupHost.create,
 * opens the admin page from the group info menu, and taps through its rows and dialogs. The
 * outcome is read back from ImServer's member list through the private helpers role, rights and
 * find. Waits go through AppHost.runUntil, which either polls a condition or, given a condition
 * that never holds, just lets queued work run for a fixed span. The role levels checked are 60
 * after a promotion and 20 after a removal.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.member;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.menu;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.tapInDialog;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import io.openim.android.sdk.models.GroupMembersInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The group's admins and their rights (GroupManagerActivity, AddAdminActivity, AdminSettingDialog). */
public class GroupManagerActivityTest extends AppTest {

    /**
     * User IDs of the signed-in account and of a second account, rebuilt in setUp before every
     * test.
     */
    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        // The numeric account IDs are kept as strings, the form that GroupHost and ImServer take
        // here.
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
    }

    @Test
    public void ownerMakesAMemberAnAdminWhoMayPublishNoticesAndTakesTheRoleBack() {
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        String group = create(me, "Mine", peer, other);
        Activity info = info(main(), group);
        Activity admins = menu(info, R.id.rl_group_manage);
        // Before any promotion, the owner is listed on the admin page and Peer is not.
        assertTrue(member(admins, "Me") != null);
        assertNull(GroupHost.shown(admins, "Peer"));

        admins.findViewById(R.id.rl_group_add).performClick();
        Activity add = AppHost.follow();
        RecyclerView members = add.findViewById(R.id.rv_members);
        // A one-slot array lets the polling lambda hand back the row it found, since a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = row(members, R.id.tv_select_contact_item_name, "Peer")) != null));
        row[0].findViewById(R.id.rl_item_main).performClick();
        // The notice right is switched on in the dialog before confirming, so the promotion must
        // carry it into the member's ex data, which is checked below as canNotice.
        tapInDialog(R.id.sb_status_notice);
        // For a member who is not yet an admin, the dialog's confirm button shows the add label.
        assertEquals(add.getString(R.string.s_dialog_admin_manage_menu_add), GroupHost.dialogText(R.id.sb_confirm_member));
        tapInDialog(R.id.sb_confirm_member);
        // role() returns 0 while the member is not found, so polling simply continues until the
        // server reports level 60.
        assertTrue(AppHost.runUntil(() -> role(group, peer) == 60));
        assertEquals(add.getString(R.string.s_dialog_admin_manage_add_success), toast());
        assertTrue(rights(group, peer).contains("\"canNotice\":true"));
        // The list of members who may become admins is shown again without the new admin.
        assertTrue(AppHost.runUntil(() -> row(members, R.id.tv_select_contact_item_name, "Peer") == null));
        // Other, who was never promoted, stays selectable.
        assertTrue(row(members, R.id.tv_select_contact_item_name, "Other") != null);

        // pause() comes before the admin page is reopened from the same info screen, giving a
        // fresh admin list that now holds Peer.
        pause();
        Activity again = menu(info, R.id.rl_group_manage);
        assertEquals(again.getString(R.string.s_member_info_manager), text(member(again, "Peer").findViewById(R.id.tv_select_contact_item_job)));
        // The delete control on an admin's row takes the role back with no dialog, dropping Peer
        // to level 20.
        member(again, "Peer").findViewById(R.id.rl_chat_item_delete).performClick();
        assertTrue(AppHost.runUntil(() -> role(group, peer) == 20));
        assertEquals(again.getString(R.string.s_dialog_admin_manage_remove_success), toast());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void anAdminsRightsAreSavedFromTheAdminsPageWithoutChangingTheRole() {
        String group = create(me, "Mine", peer);
        ImServer.setMemberRole(group, me, peer, 60);
        Activity admins = menu(info(main(), group), R.id.rl_group_manage);
        // Tapping an admin's row opens the rights dialog; the 300-unit wait lets it appear before
        // its switches are tapped.
        member(admins, "Peer").performClick();
        AppHost.runUntil(() -> false, 300);
        tapInDialog(R.id.sb_status_kick);
        tapInDialog(R.id.sb_save_member);
        assertTrue(AppHost.runUntil(() -> rights(group, peer).contains("\"canKick\":true")));
        assertEquals(admins.getString(R.string.s_edit_success), toast());
        // Saving rights edits only the ex data, and the role stays at 60.
        assertEquals(60, role(group, peer));
    }

    @Test
    public void confirmingOnTheAdminsPageTakesTheAdminRoleBack() {
        String group = create(me, "Mine", peer);
        ImServer.setMemberRole(group, me, peer, 60);
        Activity admins = menu(info(main(), group), R.id.rl_group_manage);
        member(admins, "Peer").performClick();
        AppHost.runUntil(() -> false, 300);
        // Unlike save, the confirm button here removes the admin role.
        tapInDialog(R.id.sb_confirm_member);
        assertTrue(AppHost.runUntil(() -> role(group, peer) == 20));
        assertEquals(admins.getString(R.string.s_dialog_admin_manage_remove_success), toast());
        // Once demoted, Peer's row leaves the admin list.
        assertTrue(AppHost.runUntil(() -> GroupHost.shown(admins, "Peer") == null));
    }

    @Test
    public void aGroupHasAtMostFiveAdmins() {
        String[] five = new String[5];
        for (int i = 0; i < 5; i++) {
            // The phone numbers run from 900000010 to 900000014, so they differ from the two
            // accounts made in setUp.
            five[i] = String.valueOf(BackendServer.createUser("84", "90000001" + i, "pass1234", "Admin " + i));
        }
        String group = create(me, "Mine", five);
        for (String admin : five) {
            // All five become admins before the page opens, which fills the limit.
            ImServer.setMemberRole(group, me, admin, 60);
        }
        Activity admins = menu(info(main(), group), R.id.rl_group_manage);
        // The owner's row being listed shows the page has loaded before the add button is tapped.
        assertTrue(member(admins, "Me") != null);
        admins.findViewById(R.id.rl_group_add).performClick();
        AppHost.runUntil(() -> false, 300);
        assertEquals(admins.getString(R.string.s_dialog_admin_manage_add_max_hint), toast());
        // At the limit, the add button only shows the toast and starts no add-admin screen.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    /**
     * Role level of a member as ImServer holds it, or 0 when the user is not in the group's member
     * list.
     */
    private static int role(String group, String user) {
        GroupMembersInfo m = find(group, user);
        return m == null ? 0 : m.getRoleLevel();
    }

    /**
     * The member's ex JSON is reparsed and written back compactly, so a contains check such as
     * "\"canNotice\":true" does not depend on the stored spacing; an absent member, or a null or
     * empty ex, gives "".
     */
    private static String rights(String group, String user) {
        GroupMembersInfo m = find(group, user);
        return m == null || m.getEx() == null || m.getEx().isEmpty() ? "" : JsonParser.parseString(m.getEx()).toString();
    }

    /**
     * Linear scan of the group's members by user ID, returning null when none matches.
     */
    private static GroupMembersInfo find(String group, String user) {
        for (GroupMembersInfo m : ImServer.getGroupMembers(group)) {
            if (m.getUserID().equals(user)) {
                return m;
            }
        }
        return null;
    }
}
