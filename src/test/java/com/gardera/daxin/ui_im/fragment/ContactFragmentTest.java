/*
 * Exercises the contacts tab of MainActivity against the stub backend and IM server. Each test
 * seeds users, friendships and friend requests first, then calls contactsTab, which launches the
 * app and waits for the list. Row counts include one letter header per group, so two friends under
 * different letters make four rows. The rows helper binds every adapter position into a fresh
 * holder and reads its text, so the check does not depend on which rows are on screen. The tests
 * cover letter grouping and the index, the pending-request badge, scrolling from the index,
 * per-friend phone and VIP display, and loading while the backend is down.
 */
package com.gardera.daxin.ui_im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The contacts tab, its letter groups and index, and the friend-request count. */
public class ContactFragmentTest extends AppTest {

    private String me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    /**
     * Creates the user with country code 84, befriends it with the signed-in user on the IM
     * server, and returns the new user id.
     */
    private String friend(String phone, String nickname) {
        String id = String.valueOf(BackendServer.createUser("84", phone, "pass1234", nickname));
        ImServer.makeFriends(me, id);
        return id;
    }

    /** Launches the app with the saved login and opens the contacts tab, once its list has loaded. */
    private static MainActivity contactsTab(int rows) {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // Waits for the IM connection before switching tabs, so the contact list is loaded from a
        // connected session.
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        ConstraintBottomNavView nav = main.findViewById(R.id.rv_main_navigation);
        nav.getNavItemView(MainActivity.TAB_CONTACT).performClick();
        RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
        // rows counts header rows too. For example, two friends starting with A and B give 4.
        assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == rows));
        return main;
    }

    /** The texts of a list's rows as the list binds them: a group's letter, then its members' names. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> rows(RecyclerView list, int letterId, int nameId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder per position reads the bound text even for rows that
            // RecyclerView has not laid out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            // Header rows carry the letter view. Every other row falls back to the name view.
            TextView text = row.findViewById(letterId) != null ? row.findViewById(letterId) : row.findViewById(nameId);
            shown.add(text.getText().toString());
        }
        return shown;
    }

    @Test
    public void contactsTabListsFriendsByLetterWithPendingRequestCount() throws Exception {
        // Grouping ignores case, so lowercase "bob" falls under B.
        friend("900000002", "bob");
        friend("900000003", "Annie");
        String carl = String.valueOf(BackendServer.createUser("84", "900000004", "pass1234", "Carl"));
        // Carl only applies and is never accepted, so he adds no row but makes the badge read 1.
        ImServer.applyFriend(carl, me, "hi");

        MainActivity main = contactsTab(4);

        RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
        assertEquals(Arrays.asList("A", "Annie", "B", "bob"),
                rows(list, R.id.tv_chat_list_item_letter, R.id.tv_select_contact_item_name));
        TextView badge = main.findViewById(R.id.tv_contact_top_unread);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        AppHost.screenshot(main, "contacts");
    }

    @Test
    public void lettersComeFromPinyinAndOtherNamesGoUnderHashLast() {
        friend("900000002", "7up");
        friend("900000003", "张伟");
        friend("900000004", "zara");
        friend("900000005", "Adam");

        MainActivity main = contactsTab(7);

        RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
        // 张伟 is filed under Z by pinyin, after zara. 7up starts with a digit and goes under "#",
        // which comes last. Four friends in three groups give 7 rows.
        assertEquals(Arrays.asList("A", "Adam", "Z", "zara", "张伟", "#", "7up"),
                rows(list, R.id.tv_chat_list_item_letter, R.id.tv_select_contact_item_name));
        RecyclerView index = main.findViewById(R.id.rv_contact_friend_index);
        // The index lists one entry per group, in the same order as the list headers.
        assertEquals(Arrays.asList("A", "Z", "#"), rows(index, R.id.tv_letter_index, R.id.tv_letter_index));
    }

    @Test
    public void requestCountLeavesOutHandledRequests() {
        friend("900000002", "Annie");
        String bob = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Bob"));
        String carl = String.valueOf(BackendServer.createUser("84", "900000004", "pass1234", "Carl"));
        String dave = String.valueOf(BackendServer.createUser("84", "900000005", "pass1234", "Dave"));
        ImServer.applyFriend(bob, me, "hi");
        ImServer.applyFriend(carl, me, "hi");
        // Carl's request is refused and Dave's is accepted, which leaves only Bob's pending. Dave
        // becomes a friend, so Annie and Dave make 4 rows.
        ImServer.refuseFriendApplication(me, carl, "");
        ImServer.applyFriend(dave, me, "hi");
        ImServer.acceptFriendApplication(me, dave, "");

        MainActivity main = contactsTab(4);

        TextView badge = main.findViewById(R.id.tv_contact_top_unread);
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void indexLetterScrollsItsGroupIntoView() {
        for (char c = 'A'; c <= 'L'; c++) {
            // Each letter adds the character's code to the phone number, e.g. 'A' gives
            // "900000165", which keeps all 12 numbers distinct.
            friend("9000001" + (int) c, c + "ob");
        }
        // Twelve groups of one friend each make 24 rows. Index position 10 is K, and K's header
        // sits at list position 2 × 10 = 20.
        MainActivity main = contactsTab(24);
        RecyclerView index = main.findViewById(R.id.rv_contact_friend_index);
        assertTrue(AppHost.runUntil(() -> index.findViewHolderForAdapterPosition(10) != null));
        RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(20) != null));
        int[] where = new int[2];
        list.findViewHolderForAdapterPosition(20).itemView.getLocationOnScreen(where);
        int height = main.getResources().getDisplayMetrics().heightPixels;
        // K's header starts below the bottom of the display before the click, so the click must
        // scroll it into view.
        assertTrue(where[1] > height);

        index.findViewHolderForAdapterPosition(10).itemView.performClick();
        // The screen's frames, on which the smooth scroll steps.
        Canvas frame = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            AppHost.runUntil(() -> false, 50);
            main.getWindow().getDecorView().draw(frame);
        }

        View k = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("K", ((TextView) k.findViewById(R.id.tv_chat_list_item_letter)).getText().toString());
        k.getLocationOnScreen(where);
        // After the scroll the whole header row lies within the display height.
        assertTrue(where[1] >= 0 && where[1] + k.getHeight() <= height);
    }

    @Test
    public void rowsShowPhoneAndVipAsEachFriendAllows() {
        String annie = friend("900000002", "Annie");
        BackendServer.setVip(Long.parseLong(annie), 3);
        String bob = friend("900000003", "Bob");
        // Bob's privacy setting hides both his phone and level views. Carl's setting still shows
        // his phone.
        BackendServer.post(Long.parseLong(bob), "user/changePrivacy", "{\"privacyType\":0,\"privacyStatus\":2}");
        String carl = friend("900000004", "Carl");
        BackendServer.post(Long.parseLong(carl), "user/changePrivacy", "{\"privacyType\":0,\"privacyStatus\":1}");

        MainActivity main = contactsTab(6);
        RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
        // The extra 300 ms lets the rows finish loading their phone and VIP details before they
        // are read.
        assertTrue(AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(5) != null));
        AppHost.runUntil(() -> false, 300);

        // Rows alternate header and friend, so positions 1, 3 and 5 are Annie, Bob and Carl.
        // Phones show as country code plus number.
        View annieRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("84900000002", ((TextView) annieRow.findViewById(R.id.tv_select_contact_item_phone)).getText().toString());
        assertEquals(View.VISIBLE, annieRow.findViewById(R.id.tv_level).getVisibility());
        assertEquals("V3", ((TextView) annieRow.findViewById(R.id.tv_level)).getText().toString());
        View bobRow = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, bobRow.findViewById(R.id.tv_select_contact_item_phone).getVisibility());
        assertEquals(View.GONE, bobRow.findViewById(R.id.tv_level).getVisibility());
        View carlRow = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.VISIBLE, carlRow.findViewById(R.id.tv_select_contact_item_phone).getVisibility());
        assertEquals("84900000004", ((TextView) carlRow.findViewById(R.id.tv_select_contact_item_phone)).getText().toString());
    }

    @Test
    public void friendsStillShowWhenTheServerCannotBeReached() {
        friend("900000002", "Annie");
        MainActivity main = contactsTab(2);
        // The port is saved so the finally block can restart the backend on it, which keeps the
        // server running for later tests even if an assertion fails.
        int port = BackendServer.getPort();
        BackendServer.stop();
        try {
            // Bob exists only on the IM server, so listing him as the fourth row shows that
            // friends load without the backend.
            ImServer.registerUser("900000003", "Bob", "", "{}");
            ImServer.makeFriends(me, "900000003");
            AppHost.returnTo(main);
            RecyclerView list = main.findViewById(R.id.rv_contact_friend_contact);
            assertTrue(AppHost.runUntil(() -> list.getAdapter().getItemCount() == 4));
        } finally {
            BackendServer.start(port);
        }
    }

    @Test
    public void requestArrivingWhileOpenShowsOnTheTab() {
        friend("900000002", "Annie");
        String bob = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Bob"));
        MainActivity main = contactsTab(2);
        TextView badge = main.findViewById(R.id.tv_contact_top_unread);
        // With no pending request, the badge is hidden rather than showing 0.
        assertEquals(View.GONE, badge.getVisibility());

        ImServer.applyFriend(bob, me, "hi");

        assertTrue(AppHost.runUntil(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
    }
}
