/*
 * Tests the contacts search screen: looking users up through the Search button's result tabs, and
 * the live friend matches shown while typing. searchScreen opens the screen from the contacts tab
 * once the IM stub reports a connection. searchUsers types, searches, opens the second result tab
 * and returns the view of the SearchResultFragment whose type argument is 2. Friend state is set
 * up on the IM stub before the screen opens and checked there after the UI acts.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.fragment.SearchResultFragment;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Finding users by IM code and asking them to be friends (SearchActivity, SearchResultFragment). */
public class SearchActivityTest extends AppTest {

    /**
     * The signed-in user's ID as a string, reset in setUp for every test.
     */
    private String me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    private static String user(String phone, String nickname) {
        // Returns the new backend user's ID as a string, the form that IM calls and "u"-prefixed
        // keywords use.
        return String.valueOf(BackendServer.createUser("84", phone, "pass1234", nickname));
    }

    /** The search screen as the contacts tab's search row opens it. */
    private static SearchActivity searchScreen() {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_CONTACT).performClick();
        main.findViewById(R.id.rl_contact_search).performClick();
        return (SearchActivity) AppHost.follow();
    }

    /** Types a keyword, taps Search and shows the Users tab; returns that tab's fragment view. */
    private static View searchUsers(SearchActivity search, String keyword) {
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView tabs = search.findViewById(R.id.rv_result_tab);
        // Waits until the tab list has a holder at position 1, the second tab, before tapping it.
        assertTrue(AppHost.runUntil(() -> tabs.findViewHolderForAdapterPosition(1) != null));
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The fixed wait lets the tab switch and the user query finish before the fragments are
        // read.
        AppHost.runUntil(() -> false, 1_500);
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            // Selects the result fragment whose int argument "type" is 2; if none matches, the
            // AssertionError below fails the test.
            if (f instanceof SearchResultFragment && f.requireArguments().getInt("type") == 2) {
                return f.requireView();
            }
        }
        throw new AssertionError("no user results");
    }

    private static String toast() {
        // Reads the text of the most recent toast; if no toast was shown, getLatestToast gives
        // null and this call throws.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void findUserByCodeAndSendFriendRequest() throws Exception {
        String annie = user("900000002", "Annie");
        SearchActivity search = searchScreen();

        // The keyword is "u" followed by Annie's ID, and exactly one result is expected.
        View users = searchUsers(search, "u" + annie);
        RecyclerView list = users.findViewById(R.id.rv_my_group);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annie", ((TextView) row.findViewById(R.id.tv_search_result_name)).getText().toString());
        row.findViewById(R.id.sb_search_result_add).performClick();
        AppHost.runUntil(() -> false, 1_000);

        assertEquals("Friend request sent", toast());
        // The row is fetched again after the tap, and its status label must now be visible.
        View status = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_search_result_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        AppHost.screenshot(search, "search-requested");
        // Annie received the request: accepting it makes them friends.
        ImServer.acceptFriendApplication(annie, me, "");
        // Friendship is checked on the IM stub, showing that the request reached the server.
        assertTrue(ImServer.getFriends(me).stream().anyMatch(u -> u.getUserID().equals(annie)));
    }

    @Test
    public void unknownCodeShowsTheEmptyState() {
        user("900000002", "Annie");
        SearchActivity search = searchScreen();

        View users = searchUsers(search, "nobody");

        assertEquals(View.VISIBLE, users.findViewById(R.id.rl_no_result).getVisibility());
        assertEquals(View.GONE, users.findViewById(R.id.rv_my_group).getVisibility());
    }

    @Test
    public void userResultsLeaveOutFriendsAndUsersAlreadyAsked() {
        String annie = user("900000002", "Annie");
        String bob = user("900000003", "Bob");
        user("900000004", "Carl");
        // Annie becomes a friend and Bob receives a pending request from Me before the screen
        // opens; Carl has neither.
        ImServer.makeFriends(me, annie);
        ImServer.applyFriend(me, bob, "hi");
        SearchActivity search = searchScreen();

        // With the keyword "u20000", the list must hold Carl only, leaving out the friend and the
        // user already asked.
        RecyclerView list = searchUsers(search, "u20000").findViewById(R.id.rv_my_group);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Carl", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_search_result_name)).getText().toString());
    }

    @Test
    public void searchWithoutKeywordAsksForOne() {
        SearchActivity search = searchScreen();
        // Tapping Search with an empty field shows a toast instead of searching.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("Please enter a keyword", toast());
    }

    @Test
    public void typingListsMatchingFriendsOnlyAndTapOpensTheChat() {
        String annie = user("900000002", "Annie");
        user("900000003", "Bob");
        ImServer.makeFriends(me, annie);
        SearchActivity search = searchScreen();

        ((EditText) search.findViewById(R.id.et_search)).setText("u20000");
        RecyclerView matches = search.findViewById(R.id.rv_match_result);
        // Matches appear while typing, without tapping Search; Bob exists but is not a friend and
        // must not be listed.
        assertTrue(AppHost.runUntil(() -> matches.getAdapter().getItemCount() == 1));
        // Waits again and rechecks the count, so a later update that added a row would fail the
        // test.
        AppHost.runUntil(() -> false, 500);
        assertEquals(1, matches.getAdapter().getItemCount());
        View row = matches.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annie", ((TextView) row.findViewById(R.id.tv_search_result_name)).getText().toString());
        // Tapping a friend match starts the chat screen; Robolectric records the intent instead of
        // opening it.
        row.performClick();
        Intent chat = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ChatDescActivity.class.getName(), chat.getComponent().getClassName());
    }
}
