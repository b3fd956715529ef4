/*
 * Opens the friend-request screen the way a user does: main screen, then the contacts tab, then
 * the apply row. Each test first creates backend users and files requests on the IM server. It
 * then checks each row's name, status, add button and VIP label. requests() must run before row(),
 * and it also keeps the main activity so a test can return to it.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Received friend requests, opened from the contacts tab's "New friends" row. */
public class ApplyActivityTest extends AppTest {

    private String me;
    /**
     * Set by requests() and used again after the request screen closes.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        // The signed-in user's ID as text, the receiver of every request in these tests.
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    /**
     * Creates a backend account with a fixed password and returns its numeric ID as text, the form
     * the IM calls take.
     */
    private String user(String phone, String nickname) {
        return String.valueOf(BackendServer.createUser("84", phone, "pass1234", nickname));
    }

    /** The requests screen as the contacts tab opens it, once its list shows the given number of rows. */
    private ApplyActivity requests(int rows) {
        // Waits for the IM connection before tapping the tab, then waits until the adapter count
        // equals rows. It runs 200 ms more so the rows are laid out for row().
        AppHost.launch();
        main = (MainActivity) AppHost.follow();
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_CONTACT).performClick();
        main.findViewById(R.id.sb_apply).performClick();
        ApplyActivity apply = (ApplyActivity) AppHost.follow();
        RecyclerView list = apply.findViewById(R.id.rv_apply);
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == rows));
        AppHost.runUntil(() -> false, 200);
        return apply;
    }

    private static View row(ApplyActivity apply, int position) {
        // A position that has no holder makes this throw NullPointerException.
        return ((RecyclerView) apply.findViewById(R.id.rv_apply)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Accepting swaps the add button for an "Added" status. After going back, the contacts list
     * holds 2 entries and the IM server lists the new friend.
     */
    @Test
    public void acceptedRequestPutsTheNewFriendInTheContactsList() throws Exception {
        String annie = user("900000002", "Annie");
        ImServer.applyFriend(annie, me, "hi");
        ApplyActivity apply = requests(1);
        assertEquals("Annie", ((TextView) row(apply, 0).findViewById(R.id.tv_apply_item_name)).getText().toString());

        row(apply, 0).findViewById(R.id.sb_apply_item_add).performClick();
        assertTrue(AppHost.runUntil(() -> row(apply, 0).findViewById(R.id.tv_apply_item_status).getVisibility() == View.VISIBLE));
        assertEquals("Added", ((TextView) row(apply, 0).findViewById(R.id.tv_apply_item_status)).getText().toString());
        assertEquals(View.GONE, row(apply, 0).findViewById(R.id.sb_apply_item_add).getVisibility());
        AppHost.screenshot(apply, "requests-accepted");

        apply.findViewById(R.id.iv_apply_back).performClick();
        assertTrue(apply.isFinishing());
        AppHost.returnTo(main);
        RecyclerView contacts = main.findViewById(R.id.rv_contact_friend_contact);
        assertTrue(AppHost.runUntil(() -> contacts.getAdapter().getItemCount() == 2));
        assertTrue(ImServer.getFriends(me).stream().anyMatch(u -> u.getUserID().equals(annie)));
    }

    /**
     * One request is declined and one accepted before the screen opens. Each row's expected status
     * is picked by its name, so the order on screen does not matter.
     */
    @Test
    public void handledRequestsShowTheirStateInsteadOfTheButton() {
        String annie = user("900000002", "Annie");
        String bob = user("900000003", "Bob");
        ImServer.applyFriend(annie, me, "hi");
        ImServer.refuseFriendApplication(me, annie, "");
        ImServer.applyFriend(bob, me, "hi");
        ImServer.acceptFriendApplication(me, bob, "");

        ApplyActivity apply = requests(2);

        for (int i = 0; i < 2; i++) {
            View row = row(apply, i);
            String name = ((TextView) row.findViewById(R.id.tv_apply_item_name)).getText().toString();
            assertEquals(name.equals("Annie") ? "Declined" : "Added",
                    ((TextView) row.findViewById(R.id.tv_apply_item_status)).getText().toString());
            assertEquals(View.GONE, row.findViewById(R.id.sb_apply_item_add).getVisibility());
        }
    }

    /**
     * VIP level 3 set on the backend shows as "V3" once the lookup fills the row.
     */
    @Test
    public void senderVipLevelIsLookedUpAndShown() {
        String annie = user("900000002", "Annie");
        BackendServer.setVip(Long.parseLong(annie), 3);
        ImServer.applyFriend(annie, me, "hi");

        ApplyActivity apply = requests(1);

        TextView level = row(apply, 0).findViewById(R.id.tv_apply_item_level);
        assertTrue(AppHost.runUntil(() -> level.getVisibility() == View.VISIBLE));
        assertEquals("V3", level.getText().toString());
    }

    /**
     * The second sender is registered only on the IM server, never on the backend. Its level view
     * stays hidden while the known sender's level shows.
     */
    @Test
    public void aSenderTheServerDoesNotKnowShowsWithoutVip() {
        String annie = user("900000002", "Annie");
        BackendServer.setVip(Long.parseLong(annie), 3);
        ImServer.applyFriend(annie, me, "hi");
        ImServer.registerUser("900000077", "Ghost", "", "{}");
        ImServer.applyFriend("900000077", me, "hi");

        ApplyActivity apply = requests(2);

        for (int i = 0; i < 2; i++) {
            View row = row(apply, i);
            boolean ghost = ((TextView) row.findViewById(R.id.tv_apply_item_name)).getText().toString().equals("Ghost");
            assertEquals(ghost ? View.GONE : View.VISIBLE, row.findViewById(R.id.tv_apply_item_level).getVisibility());
        }
    }
}
