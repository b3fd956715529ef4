/*
 * Tests the group blacklist screen the owner opens from the info page's "more" menu. Members are
 * put on the blacklist beforehand through the backend's group/kickGroup request, then the screen's
 * rows are read. The backend addresses a group by its invite code, which invite takes from the IM
 * group's ex JSON, so every backend call here goes through it.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.ex;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.menu;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;

/** The group blacklist, opened from the owner's menu on the group info page. */
public class GroupBlackListActivityTest extends AppTest {

    /**
     * The signed-in owner; peer and other are made only on the backend and come into groups
     * through GroupHost.create.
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
    public void ownerTakesARemovedMemberOffTheBlacklist() {
        String group = create(me, "Mine", peer);
        kickToBlacklist(group, peer);
        Activity list = blacklist(group);
        RecyclerView rows = list.findViewById(R.id.rv_black_list);
        View[] row = new View[1];
        // row is a one-slot array so the waiting lambda can hand out the row it finds.
        assertTrue(AppHost.runUntil(() -> (row[0] = row(rows, R.id.tv_black_list_name, "Peer")) != null));
        // The first child is a header naming the group, not a user row.
        assertEquals(list.getString(R.string.s_member_group_title_name) + "Mine", text(rows.getChildAt(0).findViewById(R.id.tv_chat_list_item_letter)));
        row[0].findViewById(R.id.tv_black_list_delete).performClick();
        assertTrue(AppHost.runUntil(() -> row(rows, R.id.tv_black_list_name, "Peer") == null));
        // That the entry is gone is shown by the peer rejoining with the invite code and getting
        // code 200.
        assertEquals(200, post(peer, "group/joinGroup", "{\"groupInviteCode\":\"" + invite(group) + "\",\"inviteType\":3}").get("code").getAsInt());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void onlyTheGroupsOwnBlacklistIsShown() {
        String group = create(me, "Mine", peer);
        String second = create(me, "Second", other);
        kickToBlacklist(second, other);
        // Each group loses a different user, so a list that mixed blacklists would show Other as
        // well.
        kickToBlacklist(group, peer);
        RecyclerView rows = blacklist(group).findViewById(R.id.rv_black_list);
        assertTrue(AppHost.runUntil(() -> row(rows, R.id.tv_black_list_name, "Peer") != null));
        assertNull(row(rows, R.id.tv_black_list_name, "Other"));
        // Two items for one blacklisted user: the group header and Peer's row.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    private Activity blacklist(String group) {
        return menu(info(main(), group), R.id.rl_block_member);
    }

    private void kickToBlacklist(String group, String user) {
        // blacklist is set to 1 next to the kick, and the user ID goes into kickedUserIDs without
        // quotes.
        post(me, "group/kickGroup", "{\"groupInviteCode\":\"" + invite(group) + "\",\"blacklist\":1,\"kickedUserIDs\":[" + user + "]}");
    }

    private static String invite(String group) {
        return ex(group).get("invite").getAsString();
    }
}
