/*
 * Checks a user's profile screen: friend and stranger actions, blacklisting, privacy settings,
 * online status, and the list of the user's groups with joining and its balance gate. setUp only
 * signs Me in; each test first creates the other users and their server-side state, then opens the
 * profile from the contacts tab or through ContactInfoActivity.start via profile. Helpers wait for
 * the profile to load and space taps apart. The main field is set by mainScreen, so any later
 * start on it must come after the first profile or mainScreen call.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** A user's profile, its friend and blacklist actions and his groups. */
public class ContactInfoActivityTest extends AppTest {

    private String me;
    /**
     * Set by mainScreen and null until then.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    private static String user(String phone, String nickname) {
        // Creates a backend user with the shared test password and returns its ID as a string, the
        // form the ImServer calls take.
        return String.valueOf(BackendServer.createUser("84", phone, "pass1234", nickname));
    }

    private void mainScreen() {
        AppHost.launch();
        main = (MainActivity) AppHost.follow();
        // The main screen waits for the IM connection before any profile is opened from it.
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
    }

    /** The profile as ContactInfoActivity.start opens it (from chats and member lists), once loaded. */
    private ContactInfoActivity profile(String userId) {
        mainScreen();
        ContactInfoActivity.start(main, userId);
        return loaded((ContactInfoActivity) AppHost.follow());
    }

    private static ContactInfoActivity loaded(ContactInfoActivity info) {
        TextView name = info.findViewById(R.id.tv_contact_nickname);
        // A non-empty nickname marks the profile data as arrived; the extra 500 lets the rest of
        // the screen fill in.
        assertTrue(AppHost.runUntil(() -> name.getText().length() > 0));
        AppHost.runUntil(() -> false, 500);
        return info;
    }

    /** Taps a view past the screen's double-tap guard. */
    private static void tap(View view) {
        AppHost.runUntil(() -> false, 1_100);
        view.performClick();
        // The extra 300 after the click lets its result (a toast, dialog or started screen) appear
        // before the caller checks.
        AppHost.runUntil(() -> false, 300);
    }

    private static String toast() {
        // Reads the latest toast's view as a TextView, so it fails if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String text(ContactInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** A searchable group of the owner; returns its invite code. */
    private static String group(String owner, String name) {
        // Creates the group, then reads the first page of the owner's groups and takes the first
        // record's invite code, so the owner should have no other group.
        BackendServer.post(Long.parseLong(owner), "group/createCroup", "{\"groupName\":\"" + name + "\",\"groupType\":2}");
        JsonObject page = JsonParser.parseString(BackendServer.post(Long.parseLong(owner), "group/getGroupByUserId",
                "{\"userID\":" + owner + ",\"pageNum\":1,\"pageSize\":10}")).getAsJsonObject().getAsJsonObject("data");
        return page.getAsJsonArray("records").get(0).getAsJsonObject().get("groupInviteCode").getAsString();
    }

    @Test
    public void friendProfileFromContactsOpensTheChat() throws Exception {
        String annie = user("900000002", "Annie");
        ImServer.makeFriends(me, annie);
        mainScreen();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(MainActivity.TAB_CONTACT).performClick();
        RecyclerView contacts = main.findViewById(R.id.rv_contact_friend_contact);
        // The test expects Annie at adapter position 1 of the contacts list and polls until that
        // row is bound.
        assertTrue(AppHost.runUntil(() -> contacts.findViewHolderForAdapterPosition(1) != null));
        contacts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_item_main).performClick();
        ContactInfoActivity info = loaded((ContactInfoActivity) AppHost.follow());

        assertEquals("Annie", text(info, R.id.tv_contact_nickname));
        // The account name shown is the user ID prefixed with "u".
        assertEquals("u" + annie, text(info, R.id.tv_contact_name));
        // For a friend, the delete action shows and the add action is hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_contact_delete).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_contact_add).getVisibility());
        AppHost.screenshot(info, "profile-friend");
        tap(info.findViewById(R.id.rl_contact_chat));
        Intent chat = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ChatDescActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void deletingAFriendReturnsToTheMainScreen() {
        String annie = user("900000002", "Annie");
        ImServer.makeFriends(me, annie);
        ContactInfoActivity info = profile(annie);

        tap(info.findViewById(R.id.ll_contact_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rl_base_confirm).performClick();
        // Waits for the profile to close once the deletion is confirmed.
        AppHost.runUntil(info::isFinishing);

        assertTrue(ImServer.getFriends(me).isEmpty());
        assertEquals("Contact deleted", toast());
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is started again with an "index" extra of 2.
        assertEquals(2, next.getIntExtra("index", -1));
    }

    @Test
    public void strangerCanBeAskedAndBlockedAndUnblocked() {
        String bob = user("900000003", "Bob");
        ContactInfoActivity info = profile(bob);
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_contact_add).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.ll_contact_delete).getVisibility());

        tap(info.findViewById(R.id.ll_contact_add));
        // The request sent by the tap is accepted on the server for Bob, which makes the two
        // friends.
        ImServer.acceptFriendApplication(bob, me, "");
        assertEquals(1, ImServer.getFriends(me).size());

        tap(info.findViewById(R.id.tv_contact_black));
        assertEquals("Added to blacklist", toast());
        assertEquals("Remove from blacklist", text(info, R.id.tv_contact_black));
        // While Bob is blacklisted the chat row takes no clicks.
        assertFalse(info.findViewById(R.id.rl_contact_chat).isClickable());
        // A second tap on the same view removes him again and resets its label.
        tap(info.findViewById(R.id.tv_contact_black));
        assertEquals("Removed from blacklist", toast());
        assertEquals("Add to blacklist", text(info, R.id.tv_contact_black));
    }

    @Test
    public void strangerWhoLetsOnlyFriendsChatOrSeeHisPhoneShowsNeither() {
        String carl = user("900000004", "Carl");
        BackendServer.post(Long.parseLong(carl), "user/changePrivacy", "{\"privacyType\":0,\"privacyStatus\":1}");
        // Carl sets privacy types 0 and 2 to status 1; the checks below expect his phone row
        // hidden and his chat row not clickable.
        BackendServer.post(Long.parseLong(carl), "user/changePrivacy", "{\"privacyType\":2,\"privacyStatus\":1}");
        // Someone else on my blacklist has no bearing on Carl's profile.
        String bob = user("900000003", "Bob");
        ImServer.addBlacklist(me, bob);

        ContactInfoActivity info = profile(carl);

        assertEquals(View.GONE, info.findViewById(R.id.ll_user_mobile).getVisibility());
        assertFalse(info.findViewById(R.id.rl_contact_chat).isClickable());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_contact_add).getVisibility());
    }

    @Test
    public void joiningOneOfHisGroupsOpensTheGroupChat() {
        String annie = user("900000002", "Annie");
        group(annie, "Annie's table");
        ContactInfoActivity info = profile(annie);
        RecyclerView groups = info.findViewById(R.id.rv_contact_group_create);
        assertTrue(AppHost.runUntil(() -> groups.findViewHolderForAdapterPosition(0) != null));
        // The section holding his groups shows once the list has a row.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_user_create_group_info).getVisibility());
        View row = groups.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annie's table", ((TextView) row.findViewById(R.id.tv_apply_item_name)).getText().toString());

        // This group has no balance condition, so the join goes through: the row's status view
        // shows and the group chat is started.
        row.findViewById(R.id.sb_apply_item_add).performClick();
        AppHost.runUntil(() -> false, 1_000);

        assertEquals(View.VISIBLE, groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_apply_item_status).getVisibility());
        Intent chat = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ChatDescActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void groupAskingForABalanceOffersToTopUp() {
        String annie = user("900000002", "Annie");
        String code = group(annie, "High table");
        // A joinGroupCheckBalance of 2 puts a balance condition on joining, which Me, given no
        // credit in this test, does not meet.
        BackendServer.post(Long.parseLong(annie), "group/changeJoinGroupCheckBalance",
                "{\"groupInviteCode\":\"" + code + "\",\"joinGroupCheckBalance\":2}");
        ContactInfoActivity info = profile(annie);
        RecyclerView groups = info.findViewById(R.id.rv_contact_group_create);
        assertTrue(AppHost.runUntil(() -> groups.findViewHolderForAdapterPosition(0) != null));

        groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sb_apply_item_add).performClick();
        AppHost.runUntil(() -> false, 1_000);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString();
        // Only the fixed first sentence and its line break are checked; the rest of the message is
        // not.
        assertTrue(message, message.startsWith("Your balance is too low to join this group.\n"));
        // Confirming starts a screen whose "url" extra ends in vip.html.
        dialog.findViewById(R.id.rl_base_confirm).performClick();
        Intent top = shadowOf(AppHost.application()).getNextStartedActivity();
        assertTrue(top.getStringExtra("url"), top.getStringExtra("url").endsWith("vip.html"));
    }

    @Test
    public void onlineStateShowsUnlessHeHidesIt() {
        String annie = user("900000002", "Annie");
        String bob = user("900000003", "Bob");
        ImServer.setOnlineStatus(annie, true);
        ImServer.setOnlineStatus(bob, true);
        // Bob sets privacy type 1 to status 2; the test expects his profile to read Offline
        // although the IM server has him online.
        BackendServer.post(Long.parseLong(bob), "user/changePrivacy", "{\"privacyType\":1,\"privacyStatus\":2}");

        // profile runs mainScreen, so main is set here and reused by the two start calls below.
        assertEquals("Online", text(profile(annie), R.id.tv_contact_status));
        ImServer.setOnlineStatus(annie, false);
        // Annie is now offline on the IM server, and a fresh profile opened from the same main
        // screen shows it.
        ContactInfoActivity.start(main, annie);
        assertEquals("Offline", text(loaded((ContactInfoActivity) AppHost.follow()), R.id.tv_contact_status));
        ContactInfoActivity.start(main, bob);
        assertEquals("Offline", text(loaded((ContactInfoActivity) AppHost.follow()), R.id.tv_contact_status));
    }
}
