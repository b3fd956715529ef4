/*
 * Tests the group Add members screen opened from the group info page. setUp signs in Me and
 * creates Peer and Other, both Me's friends. Each test makes a group with GroupHost.create, opens
 * the screen through addMembers, and after the invite checks the member list on the IM stub. The
 * cases are inviting a friend not yet in the group, tapping add with nothing chosen, and inviting
 * a stranger found by search.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;

import io.openim.android.sdk.models.GroupMembersInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Inviting friends and others into a group from its info page. */
public class AddMemberActivityTest extends AppTest {

    private String me;
    private String peer;
    /**
     * IDs kept as strings; peer and other start as friends of me in setUp.
     */
    private String other;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        ImServer.makeFriends(me, peer);
        ImServer.makeFriends(me, other);
    }

    @Test
    public void ownerInvitesAFriendWhoIsNotInTheGroupYet() {
        // Peer is a member from creation, so among the friends only Other should be offered.
        String group = create(me, "Mine", peer);
        Activity add = addMembers(group);
        RecyclerView friends = add.findViewById(R.id.rv_my_friends);
        View[] row = new View[1];
        // The one-element array holds the found row so the lambda can assign it.
        assertTrue(AppHost.runUntil(() -> (row[0] = row(friends, R.id.tv_add_friend_name, "Other")) != null));
        assertNull(row(friends, R.id.tv_add_friend_name, "Peer"));
        row[0].performClick();
        add.findViewById(R.id.tv_member_add).performClick();
        // The screen finishes after the invite, and the toast reports one user.
        assertTrue(AppHost.runUntil(add::isFinishing));
        assertEquals("Invited 1 user(s)", toast());
        assertTrue(members(group).contains(other));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void nothingChosenInvitesNobody() {
        Activity add = addMembers(create(me, "Mine"));
        add.findViewById(R.id.tv_member_add).performClick();
        // The short wait gives any toast or finish time to happen before checking that the screen
        // stays open.
        AppHost.runUntil(() -> false, 300);
        assertEquals(add.getString(R.string.s_add_member_add_my_friend_empty_hint), toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aStrangerFoundByUsernameIsInvitedAndMembersAreNotOffered() {
        String stranger = String.valueOf(BackendServer.createUser("84", "900000004", "pass1234", "Stranger"));
        String group = create(me, "Mine", other);
        // Other stays a member but is no longer a friend, so Other can only turn up through the
        // stranger search, where it must not be listed.
        ImServer.removeFriends(me, other);
        Activity add = addMembers(group);
        ((EditText) add.findViewById(R.id.et_search)).setText("u20000");
        RecyclerView found = add.findViewById(R.id.rv_stranger_search);
        assertTrue(AppHost.runUntil(() -> row(found, R.id.tv_search_result_name, "Stranger") != null));
        assertNull(row(found, R.id.tv_search_result_name, "Other"));
        // Tapping the stranger's add button is enough: the screen finishes without tv_member_add
        // being pressed.
        row(found, R.id.tv_search_result_name, "Stranger").findViewById(R.id.sb_search_result_add).performClick();
        assertTrue(AppHost.runUntil(add::isFinishing));
        assertTrue(members(group).contains(stranger));
    }

    /** The info page's "Add members" row. */
    private static Activity addMembers(String group) {
        Activity info = info(main(), group);
        info.findViewById(R.id.rl_group_add).performClick();
        return AppHost.follow();
    }

    private static String members(String group) {
        // Joins the member IDs, each followed by a space, and the tests check the result with
        // contains.
        StringBuilder ids = new StringBuilder();
        for (GroupMembersInfo m : ImServer.getGroupMembers(group)) {
            ids.append(m.getUserID()).append(' ');
        }
        return ids.toString();
    }
}
