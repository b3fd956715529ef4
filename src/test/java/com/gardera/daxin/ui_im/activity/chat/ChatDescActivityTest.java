/*
 * Drives the chat screen against the stub backend and IM servers and checks both what it shows and
 * what the IM server stored. setUp signs in "me", creates a second user "peer" and derives their
 * one-to-one conversation id. Each test builds server state first (friendship, messages, groups,
 * blacklists), then launches to the main screen and opens the chat from a list. The helpers read
 * the screen through the chat adapter's message list and through the RecyclerView's laid-out
 * children. AppHost.runUntil polls a condition. With a condition that is always false and a time,
 * it serves as a fixed wait that lets the app's pending work run.
 */
package com.gardera.daxin.ui_im.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.contact.ContactInfoActivity;
import com.gardera.daxin.ui_im.activity.group.SendPublicRedActivity;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.redPacket.RedHost;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.openim.android.sdk.models.Message;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** A chat opened from the conversation list or the main screen, and what it sends and shows. */
public class ChatDescActivityTest extends AppTest {

    /**
     * The backend user id of the signed-in user, as a string in the form the IM server uses.
     */
    private String me;
    private String peer;
    /**
     * The one-to-one conversation between me and peer, used to read both sides' stored messages
     * and settings on the IM server.
     */
    private String conversation;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        conversation = ImServer.singleConversationID(me, peer);
    }

    // ------------------------------------------------------------------------------------------ jobs

    @Test
    public void singleChatFromTheListShowsHistoryMarksItReadAndSendsText() throws Exception {
        ChatDescActivity chat = friendsChat();
        // The earlier "hello" shows up in the loaded history.
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("hello")));
        // Opening the chat clears the unread count on the server.
        assertTrue(AppHost.runUntil(() -> ImServer.getConversation(me, conversation).getUnreadCount() == 0));

        type(chat, "hi back");
        // Checks the peer's copy on the IM server, which proves the message left the app.
        assertTrue(AppHost.runUntil(() -> "hi back".equals(lastText(ImServer.getMessages(peer, conversation)))));
        // A fixed wait so that the chat's local message picks up its final send status.
        AppHost.runUntil(() -> false, 600);
        Message sent = last(chat);
        assertEquals("hi back", sent.getTextElem().getContent());
        // Status 2 is what a successful send leaves here; the failed send further down expects 3.
        assertEquals(2, sent.getStatus());
        assertEquals("", input(chat).getText().toString());
        // The retry marker stays hidden for a message that went through.
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.tv_cdItem_text_fail).getVisibility());
        AppHost.screenshot(chat, "chat-single");
    }

    @Test
    public void emojiFromThePanelIsSent() {
        ChatDescActivity chat = friendsChat();
        chat.findViewById(R.id.ivEmo).performClick();
        AppHost.runUntil(() -> false, 300);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rlEmotion).getVisibility());
        // The ViewPager's first child is the first emoji page, itself a grid RecyclerView of emoji
        // cells.
        RecyclerView page = (RecyclerView) ((ViewPager) chat.findViewById(R.id.vp_emoji)).getChildAt(0);
        page.getChildAt(0).performClick();
        page.getChildAt(1).performClick();
        // Each tapped cell appends its emoji to the input in tap order.
        assertEquals("\uD83D\uDE00\uD83D\uDE01", input(chat).getText().toString());
        page.getChildAt(20).performClick(); // the page's delete key
        // The delete key removes the last emoji whole, although it takes two chars in the string.
        assertEquals("\uD83D\uDE00", input(chat).getText().toString());
        chat.findViewById(R.id.iv_chatDesc_send).performClick();
        assertTrue(AppHost.runUntil(() -> "\uD83D\uDE00".equals(lastText(ImServer.getMessages(peer, conversation)))));
    }

    @Test
    public void publicGroupChatShowsItsAnnouncementAndMyBalance() throws Exception {
        // The amount 12345 is in hundredths, so the chat shows it as "123.45".
        BackendServer.credit(Long.parseLong(me), 12345);
        // The peer creates the group and invites me, so the group conversation reaches my list.
        String group = group("Fun group");
        // The notice is set by the peer, and the chat shows it in a banner at the top.
        ImServer.setGroupNotification(group, peer, "Be nice to each other");
        ImServer.sendText(peer, null, group, "welcome");
        ChatDescActivity chat = openFromList(main(), "Fun group");
        assertTrue(AppHost.runUntil(() -> chat.findViewById(R.id.ll_group_notice_top).getVisibility() == View.VISIBLE));
        assertEquals("Be nice to each other", ((TextView) chat.findViewById(R.id.tv_group_content)).getText().toString());
        assertTrue(texts(chat).contains("welcome"));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_wallet).getVisibility());
        assertEquals("123.45", ((TextView) chat.findViewById(R.id.tv_balance)).getText().toString());
        AppHost.screenshot(chat, "chat-group");
    }

    @Test
    public void serviceChatFromMineShowsHelpTopicsThatOpenTheirPage() throws Exception {
        Activity main = main();
        // The fourth navigation item is the "Me" tab, which holds the service entry.
        main.findViewById(R.id.nav_item_3).performClick();
        AppHost.runUntil(() -> main.findViewById(R.id.rl_mine_service) != null);
        main.findViewById(R.id.rl_mine_service).performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        RecyclerView topics = chat.findViewById(R.id.rv_service_questions);
        // The help topics load after the chat opens; the stub serves three.
        assertTrue(AppHost.runUntil(() -> topics.getAdapter() != null && topics.getAdapter().getItemCount() == 3));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_service_menu).getVisibility());
        assertEquals(View.VISIBLE, topics.getVisibility());
        AppHost.screenshot(chat, "chat-service");
        chat.findViewById(R.id.rl_show_question).performClick();
        // The row toggles the topic list: one tap hides it and the next shows it again.
        assertEquals(View.GONE, topics.getVisibility());
        chat.findViewById(R.id.rl_show_question).performClick();
        AppHost.runUntil(() -> false, 300);
        topics.getChildAt(0).performClick();
        // Tapping a topic opens its page in the in-app browser.
        Activity page = AppHost.follow();
        assertTrue(page instanceof BrowserActivity);
    }

    @Test
    public void doNotDisturbFromTheChatSettingsTurnsOnAndOff() {
        ChatDescActivity chat = friendsChat();
        chat.findViewById(R.id.tv_chatDesc_more).performClick();
        Activity info = AppHost.follow();
        assertTrue(info instanceof ContactInfoActivity);
        // The switch works once the page has loaded the conversation (after the user and his groups).
        View notice = info.findViewById(R.id.rl_contact_notice);
        // The click is repeated on every poll, so the loop stops on the first click that sets the
        // option to 2 on the server.
        assertTrue(AppHost.runUntil(() -> notice.performClick() && ImServer.getConversation(me, conversation).getRecvMsgOpt() == 2));
        notice.performClick();
        // A second click turns the option back to 0.
        assertTrue(AppHost.runUntil(() -> ImServer.getConversation(me, conversation).getRecvMsgOpt() == 0));
    }

    @Test
    public void strangersChatShowsTheBannerThatBlocksUnblocksAndAsksFriendship() {
        // A message from someone who is not a friend creates the conversation and marks it as a
        // stranger's chat.
        ImServer.sendText(peer, me, null, "who am I?");
        ChatDescActivity chat = openFromList(main(), "Peer");
        View banner = chat.findViewById(R.id.ll_not_friend_menu);
        assertTrue(AppHost.runUntil(() -> banner.getVisibility() == View.VISIBLE));
        TextView block = chat.findViewById(R.id.tv_block_contact);
        block.performClick();
        // The block goes to the IM server's blacklist, and the button's label changes to the
        // unblock text.
        assertTrue(AppHost.runUntil(() -> ImServer.getBlacklist(me).size() == 1));
        assertEquals(chat.getString(R.string.s_contact_info_user_black_off), block.getText().toString());
        AppHost.runUntil(() -> false, 1_100);
        block.performClick();
        assertTrue(AppHost.runUntil(() -> ImServer.getBlacklist(me).isEmpty()));
        // After unblocking, the whole stranger banner hides, not only the block button.
        assertEquals(View.GONE, banner.getVisibility());

        AppHost.runUntil(() -> false, 1_100);
        chat.findViewById(R.id.tv_add_friend).performClick();
        AppHost.runUntil(() -> false, 300);
        // The add-friend tap only sends a request, shown by the success toast.
        assertEquals(chat.getString(R.string.s_search_result_add_friend_success), toast());
        // Friendship exists only after the peer accepts on the server.
        ImServer.acceptFriendApplication(peer, me, "ok");
        assertEquals(1, ImServer.getFriends(me).size());
    }

    @Test
    public void chatFromAFriendsContactPageSendsTheFirstMessage() {
        ImServer.makeFriends(me, peer);
        Activity main = main();
        main.findViewById(R.id.nav_item_2).performClick();
        RecyclerView friends = main.findViewById(R.id.rv_contact_friend_contact);
        View[] row = new View[1];
        // The one-element array lets the polling lambda hand out the row it found.
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(friends, R.id.tv_select_contact_item_name, "Peer")) != null));
        row[0].findViewById(R.id.rl_item_main).performClick();
        Activity info = AppHost.follow();
        // Waits until the contact page has hidden its group section, which the test takes as the
        // sign that the page has loaded.
        assertTrue(AppHost.runUntil(() -> info.findViewById(R.id.ll_user_create_group_info).getVisibility() == View.GONE));
        info.findViewById(R.id.rl_contact_chat).performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        // A fixed wait so that the new chat has finished opening before typing.
        AppHost.runUntil(() -> false, 500);
        type(chat, "first words");
        assertTrue(AppHost.runUntil(() -> "first words".equals(lastText(ImServer.getMessages(peer, conversation)))));
    }

    @Test
    public void registeringLaysTheServiceMessagesIntoTheServiceChat() throws InterruptedException {
        // Clearing the saved token makes the launch stop at the login screen.
        LoginLogic.saveUserLoginToken("");
        AppHost.launch();
        Activity login = AppHost.follow();
        login.findViewById(R.id.login_go_register_tv).performClick();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("900000009");
        AppHost.runUntil(() -> false, 1_100);
        login.findViewById(R.id.login_input_ver_code_countdown).performClick();
        EditText code = login.findViewById(R.id.login_input_ver_code_et);
        // The stub fills the code field after the countdown button asks for a code, so the test
        // waits for it.
        assertTrue(AppHost.runUntil(() -> code.getText().length() > 0));
        AppHost.runUntil(() -> false, 1_100);
        login.findViewById(R.id.login_submit_sb).performClick();
        // The server's video task for the new account, before the app (its main thread held) goes on.
        for (int i = 0; i < AppHost.WAIT / 10 && BackendServer.userIdByPhone("84", "900000009") <= 0; i++) {
            Thread.sleep(10);
        }
        // Adds the task once the account exists and before the app moves on, so the service
        // messages built for the new user include it.
        BackendServer.addVideoTask(BackendServer.userIdByPhone("84", "900000009"), "Watch and earn", 500);
        Activity profile = AppHost.follow();
        AppHost.runUntil(() -> false, 1_100);
        // Skipping the profile step goes on to the main screen.
        profile.findViewById(R.id.register_modify_skip_tv).performClick();

        // The service conversation appears in the list under the same string the "Me" tab uses for
        // its service entry.
        ChatDescActivity chat = openFromList(AppHost.follow(), profile.getString(R.string.s_mine_item_service));
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(chat.findViewById(R.id.rv_chatDesc),
                R.id.tv_cdItem_service_content, "Watch and earn")) != null));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void emptyInputSendsNothing() {
        ChatDescActivity chat = friendsChat();
        AppHost.runUntil(() -> !texts(chat).isEmpty());
        // Counts taken before the empty send, to show that nothing was added on either side.
        int shown = ChatDescActivity.getAdapter(chat).getMessageList().size();
        int stored = ImServer.getMessages(peer, conversation).size();
        chat.findViewById(R.id.iv_chatDesc_send).performClick();
        AppHost.runUntil(() -> false, 300);
        // The empty send is refused with a toast asking for text.
        assertEquals(chat.getString(R.string.s_chat_need_edit_text), toast());
        assertEquals(shown, ChatDescActivity.getAdapter(chat).getMessageList().size());
        assertEquals(stored, ImServer.getMessages(peer, conversation).size());
    }

    @Test
    public void messagesArrivingWhileTheChatIsOpenShowOnlyThere() {
        // A third user whose message must not show in the open chat with peer.
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        ChatDescActivity chat = friendsChat();
        // Sent first, so by the time "still there?" shows, the other message would already have
        // shown if the chat let it in.
        ImServer.sendText(other, me, null, "not for this chat");
        ImServer.sendText(peer, me, null, "still there?");
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("still there?")));
        assertFalse(texts(chat).contains("not for this chat"));
    }

    @Test
    public void aLinkIsSentOnlyToTheAppsOwnPages() {
        ChatDescActivity chat = friendsChat();
        type(chat, "see https://example.org/x");
        AppHost.runUntil(() -> false, 300);
        // A link to an outside site is refused with a toast.
        assertEquals(chat.getString(R.string.s_chat_send_msg_link_fail), toast());
        // The last message on the server is still the setup "hello", so nothing was sent.
        assertEquals("hello", lastText(ImServer.getMessages(peer, conversation)));

        // A link to the backend's own address is allowed through.
        String own = "see http://" + BackendServer.getAddress() + "/campaign.html";
        AppHost.runUntil(() -> false, 1_100);
        type(chat, own);
        assertTrue(AppHost.runUntil(() -> own.equals(lastText(ImServer.getMessages(peer, conversation)))));
    }

    @Test
    public void aBlockedStrangersChatOffersToUnblock() {
        ImServer.sendText(peer, me, null, "let me in");
        ImServer.addBlacklist(me, peer);
        ChatDescActivity chat = openFromList(main(), "Peer");
        TextView block = chat.findViewById(R.id.tv_block_contact);
        // Opened while already blocked, the banner offers to unblock from the start.
        assertTrue(AppHost.runUntil(() -> chat.getString(R.string.s_contact_info_user_black_off).contentEquals(block.getText())));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_not_friend_menu).getVisibility());
    }

    @Test
    public void aDismissedGroupsSettingsDoNotOpen() {
        String group = group("Gone group");
        ImServer.sendText(peer, null, group, "bye");
        ImServer.dismissGroup(group, peer);
        ChatDescActivity chat = openFromList(main(), "Gone group");
        // The group info loads after the chat opens; the settings tap is checked only once it is
        // there.
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        chat.findViewById(R.id.tv_chatDesc_more).performClick();
        AppHost.runUntil(() -> false, 300);
        // A dismissed group shows a toast instead of its settings.
        assertEquals(chat.getString(R.string.s_member_group_dissolve), toast());
        // No activity was started by the tap.
        assertNull(shadowOf(AppHost.application()).getNextStartedActivity());
    }

    @Test
    public void aFailedSendShowsRetryThatSendsItAgain() {
        ChatDescActivity chat = friendsChat();
        // The peer blocks me, so my next send fails on the server.
        ImServer.addBlacklist(peer, me);
        type(chat, "are you there?");
        AppHost.runUntil(() -> false, 1_000);
        // Status 3 marks the failed message, and its row shows the retry marker.
        assertEquals(3, last(chat).getStatus());
        View retry = lastRow(chat).findViewById(R.id.tv_cdItem_text_fail);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Unblocks before the retry so that the second attempt can succeed.
        ImServer.removeBlacklist(peer, me);
        retry.performClick();
        assertTrue(AppHost.runUntil(() -> "are you there?".equals(lastText(ImServer.getMessages(peer, conversation)))));
        AppHost.runUntil(() -> false, 600);
        // After the retry, the same message ends with the success status 2.
        assertEquals(2, last(chat).getStatus());
    }

    @Test
    public void historyIsGroupedUnderOneHeaderPerDay() {
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "yesterday");
        // Moves the server clock a day forward, so the next two messages fall on a different day.
        ImServer.advanceClock(24 * 3600 * 1000L);
        ImServer.sendText(peer, me, null, "today 1");
        ImServer.sendText(me, peer, null, "today 2");
        ChatDescActivity chat = openFromList(main(), "Peer");
        assertTrue(AppHost.runUntil(() -> texts(chat).contains("today 2")));
        // The adapter's rows mix date headers (Strings) with messages.
        List<Object> rows = ChatDescActivity.getAdapter(chat).getData();
        int headers = 0;
        for (Object row : rows) {
            if (row instanceof String) {
                headers++;
            }
        }
        assertEquals(2, headers);
        assertTrue(rows.get(0) instanceof String);
        // For rows [header, yesterday, header, today 1, today 2] the size is 5, so index 2 is the
        // second header, just before the two messages of today.
        assertTrue(rows.get(rows.size() - 3) instanceof String);
    }

    @Test
    public void ownTextOffersDeleteAndTheirTextDoesNot() {
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "theirs");
        ImServer.sendText(me, peer, null, "mine");
        ChatDescActivity chat = openFromList(main(), "Peer");
        AppHost.runUntil(() -> texts(chat).contains("mine"));
        // The popup's entries are read by tag: my own text offers delete, and the peer's text does
        // not.
        assertEquals(Arrays.asList("copy", "forward", "delete"), menuFor(chat, "mine"));
        assertEquals(Arrays.asList("copy", "forward"), menuFor(chat, "theirs"));
    }

    @Test
    public void aSoundSettingWaitingWhenTheChatOpensReachesItsRedPacketScreen() {
        RedHost.wallet(me, 100000);
        RedHost.group(me, "Fun group", 2, peer);
        Activity main = main();
        // Posted as sticky before the chat opens, so the chat still receives it when it registers.
        EventBus.getDefault().postSticky(new MessageEvent<>("UpdateSound", false));
        ChatDescActivity chat = openFromList(main, "Fun group");
        assertTrue(AppHost.runUntil(() -> chat.groupInfo != null));
        chat.findViewById(R.id.rlRedPacket).performClick();
        Activity send = AppHost.follow();
        assertTrue(send instanceof SendPublicRedActivity);
        // The false from the event reaches the red packet screen; the default of true would make
        // the check fail if it did not.
        assertFalse(send.getIntent().getBooleanExtra("open_sound", true));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The chat with a friend who said "hello", opened from the conversation list. */
    private ChatDescActivity friendsChat() {
        ImServer.makeFriends(me, peer);
        ImServer.sendText(peer, me, null, "hello");
        // Launches only after the friendship and the message exist, so the list already holds the
        // conversation.
        return openFromList(main(), "Peer");
    }

    private static Activity main() {
        AppHost.launch();
        return AppHost.follow();
    }

    /** Taps the conversation row with the name and returns the chat it opens. */
    private static ChatDescActivity openFromList(Activity main, String name) {
        RecyclerView list = main.findViewById(R.id.rv_chat_list);
        View[] row = new View[1];
        // The list fills after the main screen opens, so the test polls until the named row is
        // laid out.
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(list, R.id.tv_chat_item_name, name)) != null));
        row[0].performClick();
        ChatDescActivity chat = (ChatDescActivity) AppHost.follow();
        // A fixed wait so that the chat has loaded before the test goes on.
        AppHost.runUntil(() -> false, 500);
        return chat;
    }

    /**
     * Looks only at the RecyclerView's current children, so a row that is not laid out is not
     * found; returns null if no child's text view holds exactly the text.
     */
    private static View rowWith(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && text.contentEquals(view.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(ChatDescActivity chat, String text) {
        input(chat).setText(text);
        // Sends with the send button, the same path a user takes.
        chat.findViewById(R.id.iv_chatDesc_send).performClick();
    }

    private static EditText input(ChatDescActivity chat) {
        return chat.findViewById(R.id.et_content);
    }

    private static List<String> texts(ChatDescActivity chat) {
        ArrayList<String> texts = new ArrayList<>();
        // Non-text messages are skipped, so the list holds only text contents in display order.
        for (Message m : ChatDescActivity.getAdapter(chat).getMessageList()) {
            if (m.getTextElem() != null) {
                texts.add(m.getTextElem().getContent());
            }
        }
        return texts;
    }

    private static Message last(ChatDescActivity chat) {
        List<Message> messages = ChatDescActivity.getAdapter(chat).getMessageList();
        // The newest message is last in the adapter's list.
        return messages.get(messages.size() - 1);
    }

    private static String lastText(List<Message> messages) {
        Message m = messages.get(messages.size() - 1);
        // Returns null when the last message is not a text.
        return m.getTextElem() == null ? null : m.getTextElem().getContent();
    }

    private static View lastRow(ChatDescActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_chatDesc);
        // The last laid-out child of the chat list, which the tests use for the newest message's
        // row.
        return list.getChildAt(list.getChildCount() - 1);
    }

    /** The menu entries a long press on the bubble with the text shows. */
    private static List<String> menuFor(ChatDescActivity chat, String text) {
        View row = rowWith(chat.findViewById(R.id.rv_chatDesc), R.id.tv_cdItem_text_text, text);
        // The long press goes to the text bubble itself, which shows the menu popup.
        row.findViewById(R.id.tv_cdItem_text_text).performLongClick();
        AppHost.runUntil(() -> false, 300);
        PopupWindow popup = shadowOf(AppHost.application()).getLatestPopupWindow();
        assertNotNull(popup);
        ArrayList<String> shown = new ArrayList<>();
        ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.menu_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (item instanceof TextView && item.getVisibility() == View.VISIBLE) {
                // Each visible TextView item carries its entry name as a tag.
                shown.add((String) item.getTag());
            }
        }
        // Dismissing the popup and waiting keep one test's second menu from reading the first one.
        popup.dismiss();
        AppHost.runUntil(() -> false, 300);
        return shown;
    }

    private String group(String name) {
        // The peer creates the group with type 2 and so becomes its owner.
        String json = BackendServer.post(Long.parseLong(peer), "group/createCroup",
                "{\"groupName\":\"" + name + "\",\"groupType\":2}");
        String group = JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonObject("data").get("groupID").getAsString();
        // Invites me so that the group shows in my conversation list.
        ImServer.inviteMembers(group, peer, Collections.singletonList(me));
        return group;
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
