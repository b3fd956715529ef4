/*
 * Checks the chat tab's conversation list as a user sees it: its order, unread counts, the count
 * on the Chat navigation item and the launcher badge broadcast. Each test creates peers on the
 * backend and has the IM server deliver messages before or after launchMain. It then reads the
 * laid-out RecyclerView rows through rows and row. Row actions go through rowMenu, which opens a
 * row's long-press popup and taps one of its entries. setUp signs Mia in before each test, and
 * peers are created with fixed phone numbers, so each test creates its peers once.
 */
package com.gardera.daxin.ui_im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.gardera.daxin.widget.GuideView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationReq;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The conversation list of the chat tab, its unread counts and the total badge. */
public class ChatFragmentTest extends AppTest {

    /**
     * Mia's user ID as a string, the form the IM server calls take.
     */
    private String me;


    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("912000001", "Mia"));
    }

    /** Another user of the app, known to the IM server. */
    private static String user(String phone, String nickname) {
        long id = BackendServer.createUser("84", phone, "pass1234", nickname);
        BackendServer.signIn(id);
        // Returned as a string because every ImServer call in these tests takes user IDs that way.
        return String.valueOf(id);
    }

    private static MainActivity launchMain() {
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // The condition never holds, so this just lets the main screen run for 1.5 s and load its
        // conversations.
        AppHost.runUntil(() -> false, 1_500);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rv_chat_list);
    }

    /** The rows as the user reads them: "name" or "name:unread", top to bottom (the notices header left out). */
    private static List<String> rows(MainActivity main) {
        // Waits 300 ms first, so callers can read the rows right after a change such as a search
        // edit without a wait of their own.
        AppHost.runUntil(() -> false, 300);
        List<String> rows = new ArrayList<>();
        RecyclerView list = list(main);
        // Only children the RecyclerView has laid out are visited, so the result reflects what is
        // on screen, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_chat_item_name);
            // Rows without a name view, such as the notices header, are skipped.
            if (name != null) {
                TextView unread = row.findViewById(R.id.tv_chat_item_unread);
                // An unread view that is not visible adds nothing, so a read chat shows as just
                // its name, e.g. "Bob" instead of "Bob:2".
                rows.add(name.getText() + (unread.getVisibility() == View.VISIBLE ? ":" + unread.getText() : ""));
            }
        }
        return rows;
    }

    private static View row(MainActivity main, String name) {
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_chat_item_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test at once when no laid-out row has exactly that title.
        throw new AssertionError("no row " + name);
    }

    /** The count on the Chat item of the bottom navigation, or "" when hidden. */
    private static String chatTip(MainActivity main) {
        ConstraintBottomNavView nav = main.findViewById(R.id.rv_main_navigation);
        TextView tip = nav.getNavItemView(MainActivity.TAB_CHAT).findViewById(R.id.tv_nav_tip);
        return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
    }

    /** Long-presses a row and taps an entry of its menu. */
    private static void rowMenu(MainActivity main, String name, int entry) {
        row(main, name).performLongClick();
        // The long press opens a popup window rather than a dialog, so the entry is looked up in
        // the latest popup's content view.
        PopupWindow menu = shadowOf(AppHost.application()).getLatestPopupWindow();
        menu.getContentView().findViewById(entry).performClick();
        // Gives the app half a second to apply the menu action before the caller reads the list.
        AppHost.runUntil(() -> false, 500);
    }

    /** The count the launcher badge of a vivo phone last got. */
    private static int launcherBadge() {
        // -1 is returned while no matching broadcast has been sent.
        int count = -1;
        // Every matching broadcast overwrites the count, so the last one sent wins; e.g. 2 and
        // then 3 gives 3.
        for (Intent sent : shadowOf(AppHost.application()).getBroadcastIntents()) {
            if ("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(sent.getAction())) {
                count = sent.getIntExtra("notificationNum", -1);
            }
        }
        return count;
    }

    @Test
    public void chatsShowNewestFirstAndAMessageMovesItsChatToTheTop() throws Exception {
        // Set before any user or message exists, so the badge checks below run with this
        // manufacturer from launch on.
        ShadowBuild.setManufacturer("vivo");
        String alice = user("912000002", "Alice");
        String bob = user("912000003", "Bob");
        // Bob's message goes out after Alice's, so his chat is newer and comes first.
        ImServer.sendText(alice, me, null, "hi from Alice");
        ImServer.sendText(bob, me, null, "hi from Bob");
        MainActivity main = launchMain();
        assertEquals(Arrays.asList("Bob:1", "Alice:1"), rows(main));
        // The tip sums the unread counts: 1 from Bob plus 1 from Alice.
        assertEquals("2", chatTip(main));
        // The badge broadcast can trail the on-screen count, so it is awaited before the exact
        // check.
        AppHost.runUntil(() -> launcherBadge() == 2);
        assertEquals(2, launcherBadge());

        ImServer.sendText(alice, me, null, "are you there?");
        // A second message from Alice makes hers the newest chat, and the tip becomes 2 + 1 = 3.
        AppHost.runUntil(() -> rows(main).get(0).startsWith("Alice"));
        assertEquals(Arrays.asList("Alice:2", "Bob:1"), rows(main));
        assertEquals("are you there?", ((TextView) row(main, "Alice").findViewById(R.id.tv_chat_item_content)).getText().toString());
        assertEquals("3", chatTip(main));
        AppHost.runUntil(() -> launcherBadge() == 3);
        assertEquals(3, launcherBadge());
        AppHost.screenshot(main, "chat-list");
    }

    @Test
    public void newbieGroupIsMarkedAndTheGuideOnItOpensIt() {
        String alice = user("912000002", "Alice");
        // Joining goes through the backend, which puts Mia in the group the row is named after.
        BackendServer.post(Long.parseLong(me), "group/joinBeginnerGroup", "{}");
        ImServer.sendText(alice, me, null, "hi from Alice");
        MainActivity main = launchMain();
        // The group is known as the newbie group from the group in its join notice.
        assertEquals(View.VISIBLE, row(main, "Newbie Group").findViewById(R.id.iv_chat_item_tag).getVisibility());

        // Posts the guide's first step; guide() then finds the overlay among the decor view's
        // children.
        MainActivity.postGuideStepZero();
        AppHost.runUntil(() -> guide(main) != null);
        GuideView guide = guide(main);
        assertNotNull(guide);
        int[] at = new int[2];
        row(main, "Newbie Group").getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // The touch goes to the overlay 20 px inside the row's top-left corner; a single
        // ACTION_DOWN is enough here for the guide to close and the group chat to open.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        AppHost.runUntil(() -> false, 300);
        assertNull(guide(main));
        Intent chat = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(ChatDescActivity.class.getName(), chat.getComponent().getClassName());
        ChatListToDesc desc = (ChatListToDesc) chat.getSerializableExtra("type");
        // chatType 3 together with the group's name shows that the opened chat is the newbie group
        // itself.
        assertEquals(3, desc.chatType);
        assertEquals(ImServer.getGroup(desc.revGroupID).getGroupName(), "Newbie Group");
    }

    private static GuideView guide(Activity activity) {
        // The overlay is attached straight to the window's decor view, so only its direct children
        // are searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) {
                return (GuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void pinnedChatStaysAboveNewerOnesAndReadingClearsACount() {
        String alice = user("912000002", "Alice");
        String bob = user("912000003", "Bob");
        ImServer.sendText(alice, me, null, "hi from Alice");
        ImServer.sendText(bob, me, null, "hi from Bob");
        MainActivity main = launchMain();

        // Alice's chat is pinned through its row menu, and the wait covers the list re-sorting.
        rowMenu(main, "Alice", R.id.tv_conversationList_top);
        AppHost.runUntil(() -> rows(main).get(0).startsWith("Alice"));
        // Bob's newer message would put his chat on top unless the pin holds, so Alice stays first
        // at 1 while Bob rises to 2.
        ImServer.sendText(bob, me, null, "newer");
        AppHost.runUntil(() -> rows(main).contains("Bob:2"));
        assertEquals(Arrays.asList("Alice:1", "Bob:2"), rows(main));

        // Marking Bob's chat read clears only his count, leaving the tip at Alice's 1.
        rowMenu(main, "Bob", R.id.tv_conversationList_read);
        AppHost.runUntil(() -> rows(main).contains("Bob"));
        assertEquals(Arrays.asList("Alice:1", "Bob"), rows(main));
        assertEquals("1", chatTip(main));
    }

    @Test
    public void serviceChatComesFirstWithItsLocalMessagesAndAMutedChatCountsNothing() {
        String alice = user("912000002", "Alice");
        String bob = user("912000003", "Bob");
        ImServer.sendText(alice, me, null, "hi from Alice");
        // Messages from ID "10000" land in the row titled with the s_mine_item_service string, as
        // the assertion below shows.
        ImServer.sendText("10000", me, null, "How can we help?");
        ImServer.sendText(bob, me, null, "hi from Bob");
        // Two service messages the app put into the service chat itself after registering.
        SPUtils.getInstance("sp_userid_" + me).put("set_service_success_count", 2);
        // The preference file is named from the user ID, so the stored count must be written for
        // Mia before launch to be picked up.
        MainActivity main = launchMain();
        // The service row comes first and counts 3, one server message plus the 2 stored locally,
        // so the tip is 3 + 1 + 1 = 5.
        assertEquals(Arrays.asList(main.getString(R.string.s_mine_item_service) + ":3", "Bob:1", "Alice:1"), rows(main));
        assertEquals("5", chatTip(main));

        ConversationReq mute = new ConversationReq();
        // Option value 2 is the one this test expects to mute the chat and show its mute icon.
        mute.setRecvMsgOpt(2);
        // Sets the option through the OpenIM SDK directly; the empty OnBase does nothing with the
        // result.
        OpenIMClient.getInstance().conversationManager.setConversation(new OnBase<String>() {
        }, ImServer.singleConversationID(me, alice), mute);
        // Once muted, Alice's unread messages no longer count, so the tip falls to the service's 3
        // plus Bob's 1, which is 4.
        ImServer.sendText(alice, me, null, "still there?");
        AppHost.runUntil(() -> rows(main).contains("Alice"));
        assertEquals(View.VISIBLE, row(main, "Alice").findViewById(R.id.iv_chat_item_mute).getVisibility());
        assertEquals("4", chatTip(main));
    }

    @Test
    public void searchShowsMatchingChatsAndDeleteRemovesOne() {
        String alice = user("912000002", "Alice");
        String bob = user("912000003", "Bob");
        ImServer.sendText(alice, me, null, "hi from Alice");
        ImServer.sendText(bob, me, null, "hi from Bob");
        MainActivity main = launchMain();
        TextView search = main.findViewById(R.id.et_chat_search);

        // Matching ignores case, so "BO" finds Bob; rows() does the waiting itself.
        search.setText("BO");
        assertEquals(Arrays.asList("Bob:1"), rows(main));
        search.setText("zed");
        // With no row left to read, the wait is explicit before the no-result view is checked.
        AppHost.runUntil(() -> false, 500);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_chat_no_result).getVisibility());
        // Clearing the text brings back the full list in its original order.
        search.setText("");
        assertEquals(Arrays.asList("Bob:1", "Alice:1"), rows(main));

        rowMenu(main, "Alice", R.id.tv_conversationList_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming the dialog deletes the chat on the IM server too, so its messages are gone
        // there.
        confirm.findViewById(R.id.rl_base_confirm).performClick();
        AppHost.runUntil(() -> rows(main).size() == 1);
        assertEquals(Arrays.asList("Bob:1"), rows(main));
        assertTrue(ImServer.getMessages(me, ImServer.singleConversationID(me, alice)).isEmpty());
        // Only Bob's unread message is left to count.
        assertEquals("1", chatTip(main));
    }
}
