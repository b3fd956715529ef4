/*
 * Tests the phone-contacts screen against a fake device address book. setUp registers AddressBook
 * under the contacts authority and resets ROWS to Zed and Annie, while the backend gets a
 * registered user Annie with phone 900000002. phoneContacts opens the screen from the contacts
 * tab. rows flattens a list into letters and names, with "+" for rows that offer an invitation, so
 * tests can compare whole lists. The tests cover the full and unregistered-only lists, a refused
 * permission, and the side bar's letter jump.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** The phone's address book matched against registered users. */
public class PhoneContactActivityTest extends AppTest {

    /** The device's contacts provider, filled by the host: {contact id, name, number} rows. */
    public static final class AddressBook extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and every test; setUp refills it, and
         * a test may add more rows before the screen opens.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds a cursor with exactly the requested columns and ignores the URI, selection
            // and sort order, so every query returns all ROWS in insertion order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Maps each requested column by name: the contact ID column gets row[0], the
                    // display name gets row[1], and any other column gets the number in row[2].
                    // For example, a projection of ID, name and number over {"2", "Annie", "0900
                    // 000 002"} yields that same triple.
                    values[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? row[0]
                            : projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? row[1] : row[2];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signedIn("900000001", "Me");
        BackendServer.createUser("84", "900000002", "pass1234", "Annie");
        // ROWS is static, so it is cleared first to drop rows that an earlier test added.
        AddressBook.ROWS.clear();
        AddressBook.ROWS.add(new String[]{"1", "Zed", "+1 555-0100"});
        // The local number is written with a leading zero and spaces, unlike the backend's
        // 900000002. The test below still expects Annie without an invite, so the screen treats
        // both forms as the same user.
        AddressBook.ROWS.add(new String[]{"2", "Annie", "0900 000 002"});
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** The address-book screen as the contacts tab's "Phone contacts" row opens it. */
    private static PhoneContactActivity phoneContacts() {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_CONTACT).performClick();
        main.findViewById(R.id.sb_phone_contact).performClick();
        return (PhoneContactActivity) AppHost.follow();
    }

    /** Each row of a list as shown: a letter, or a name followed by "+" when it offers an invitation. */
    private static List<String> rows(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // Each position must already be laid out; an unbound position has no view holder, and the
        // itemView access then throws a NullPointerException.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView letter = row.findViewById(R.id.tv_letter);
            // Header rows are told apart by having a tv_letter view; other rows give the name,
            // plus "+" when the invite button is visible.
            shown.add(letter != null ? letter.getText().toString()
                    : ((TextView) row.findViewById(R.id.tv_add_friend_name)).getText()
                    + (row.findViewById(R.id.sb_invite_register).getVisibility() == View.VISIBLE ? "+" : ""));
        }
        return shown;
    }

    @Test
    public void addressBookShowsWhoHasJoinedAndInvitesTheOthers() throws Exception {
        AppHost.allow(Manifest.permission.READ_CONTACTS);
        PhoneContactActivity screen = phoneContacts();
        RecyclerView all = screen.findViewById(R.id.rv_all_contacts);
        // Four items: two letter headers and two contacts.
        assertTrue(AppHost.runUntil(() -> all.getAdapter().getItemCount() == 4));
        // The extra wait lets the rows be laid out so that rows() can read every holder.
        AppHost.runUntil(() -> false, 200);
        // Annie matches a registered user and shows no invite, while Zed does not and shows "+",
        // each under its own letter.
        assertEquals(List.of("A", "Annie", "Z", "Zed+"), rows(all));
        AppHost.screenshot(screen, "phone-contacts");

        ((CheckBox) screen.findViewById(R.id.cb_phone_contact_select)).setChecked(true);
        // Checking the select box fills a second list with only unregistered contacts and hides
        // the full list.
        RecyclerView unregistered = screen.findViewById(R.id.rv_unregistered_contacts);
        assertTrue(AppHost.runUntil(() -> unregistered.getAdapter().getItemCount() == 2));
        AppHost.runUntil(() -> false, 200);
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(List.of("Z", "Zed+"), rows(unregistered));

        // Position 1 is Zed's row under the Z header; its invite button starts the QR card screen,
        // which Robolectric records instead of opening.
        unregistered.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sb_invite_register).performClick();
        Intent card = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ContactQrcodeActivity.class.getName(), card.getComponent().getClassName());
    }

    @Test
    public void refusedAddressBookSaysItCannotReadIt() {
        PhoneContactActivity screen = phoneContacts();
        // Answers the screen's most recent permission request with a denial, reusing the request
        // code the screen asked with.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        AppHost.runUntil(() -> false, 500);

        assertTrue(ShadowToast.shownToastCount() > 0);
        boolean said = false;
        // Checks every toast shown, not only the latest, for the failure message.
        for (android.widget.Toast toast : shadowOf(AppHost.application()).getShownToasts()) {
            said |= ((TextView) toast.getView()).getText().toString().equals("Failed to read phone contacts");
        }
        assertTrue(said);
        // No contacts are listed after the denial.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.rv_all_contacts)).getAdapter().getItemCount());
    }

    @Test
    public void sideBarLetterBringsItsGroupToTheTop() {
        // Adds eleven contacts, B to L, named from their letter ("Bob" to "Lob") with numbers
        // built from the char code; 'B' (66) gives "+1 555-0166". The list then has 13 letter
        // groups.
        for (char c = 'B'; c <= 'L'; c++) {
            AddressBook.ROWS.add(new String[]{String.valueOf(c), c + "ob", "+1 555-01" + (int) c});
        }
        AppHost.allow(Manifest.permission.READ_CONTACTS);
        PhoneContactActivity screen = phoneContacts();
        RecyclerView all = screen.findViewById(R.id.rv_all_contacts);
        // 26 items: 13 headers plus 13 contacts.
        assertTrue(AppHost.runUntil(() -> all.getAdapter().getItemCount() == 26));
        AppHost.runUntil(() -> false, 200);

        // The side bar is treated as 13 equal slices; the touches below at 5.5/13 of its height
        // hit the middle of slice six, away from its borders.
        View bar = screen.findViewById(R.id.side_bar);
        // 13 letters, A to L and Z: the sixth is F.
        touch(bar, MotionEvent.ACTION_DOWN, 5.5f / 13);
        touch(bar, MotionEvent.ACTION_UP, 5.5f / 13);
        AppHost.runUntil(() -> false, 200);

        LinearLayoutManager layout = (LinearLayoutManager) all.getLayoutManager();
        // Position 10 is F's header: A, Annie, B, Bob, C, Cob, D, Dob, E and Eob fill positions 0
        // to 9, two items per letter.
        assertEquals(10, layout.findFirstVisibleItemPosition());
        assertEquals("F", ((TextView) layout.findViewByPosition(10).findViewById(R.id.tv_letter)).getText().toString());
    }

    /** A touch on the side bar at a share of its height. */
    private static void touch(View bar, int action, float share) {
        // Down time and event time are 0, x is the bar's horizontal centre, y is the given share
        // of its height, and there is no meta state; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() * share, 0);
        bar.dispatchTouchEvent(event);
        event.recycle();
    }
}
