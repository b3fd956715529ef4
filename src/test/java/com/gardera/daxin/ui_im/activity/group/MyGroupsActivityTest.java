/*
 * Robolectric tests of the "My groups" screen, which splits the user's groups into a created page
 * and a joined page inside a two-tab ViewPager. myGroups opens the screen through the main
 * screen's contacts tab. page waits until the pager holds both pages before taking the list from
 * the requested one. Rows are found by group name with GroupHost.row, and tapping a row opens the
 * group chat, whose groupInfo is checked for the right group ID. A dissolved group stays off the
 * created list.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** "My groups" from the contacts tab, the groups created and the groups joined. */
public class MyGroupsActivityTest extends AppTest {

    /**
     * IDs of the signed-in account and of a second account, made for each test.
     */
    private String me;
    private String peer;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
    }

    @Test
    public void createdAndJoinedGroupsAreListedApartAndOpenTheirChat() throws Exception {
        // Me owns one group and is a member of Peer's, giving one group for each page.
        create(me, "My own");
        String theirs = create(peer, "Their group", me);
        Activity groups = myGroups();
        ViewGroup tabs = groups.findViewById(R.id.rv_my_groups_tab);
        // Equal tops for the two tab views mean they sit in one row.
        assertEquals(tabs.getChildAt(0).getTop(), tabs.getChildAt(1).getTop()); // side by side
        RecyclerView created = page(groups, 0);
        assertTrue(AppHost.runUntil(() -> row(created, R.id.tv_my_croup_name, "My own") != null));
        // The created page holds only groups that Me owns.
        assertNull(row(created, R.id.tv_my_croup_name, "Their group"));
        AppHost.screenshot(groups, "my-groups");

        // Tapping the second tab moves the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) groups.findViewById(R.id.vp_my_groups)).getCurrentItem());
        RecyclerView joined = page(groups, 1);
        // A one-slot array carries the found row out of the polling lambda.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = row(joined, R.id.tv_my_croup_name, "Their group")) != null));
        assertNull(row(joined, R.id.tv_my_croup_name, "My own"));
        row[0].performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        // The chat loads its group after it starts, so groupInfo is polled before its ID is read.
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        assertEquals(theirs, chat.groupInfo.getGroupID());
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void dissolvedGroupsAreLeftOut() {
        String gone = create(me, "Gone");
        create(me, "Alive");
        // Me dissolves one of its two groups before the list opens.
        ImServer.dismissGroup(gone, me);
        RecyclerView created = page(myGroups(), 0);
        assertTrue(AppHost.runUntil(() -> row(created, R.id.tv_my_croup_name, "Alive") != null));
        // Because Alive appears first, the list has loaded, so the missing Gone row is not a
        // timing gap.
        assertNull(row(created, R.id.tv_my_croup_name, "Gone"));
    }

    /** Contacts tab, "My groups". */
    private static Activity myGroups() {
        Activity main = main();
        main.findViewById(R.id.nav_item_2).performClick();
        // Waits after switching tabs before the "My groups" row is tapped.
        AppHost.runUntil(() -> false, 1_100);
        main.findViewById(R.id.sb_my_groups).performClick();
        return AppHost.follow();
    }

    /** The list of the pager's page (0 created, 1 joined). */
    private static RecyclerView page(Activity groups, int index) {
        ViewPager pager = groups.findViewById(R.id.vp_my_groups);
        // Both pages must exist before getChildAt(index), which returns null for an index the
        // pager does not yet hold; the wait's result is not checked.
        AppHost.runUntil(() -> pager.getChildCount() == 2);
        return pager.getChildAt(index).findViewById(R.id.rv_my_group);
    }
}
