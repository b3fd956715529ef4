package com.gardera.daxin.manager;

import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.friendsChat;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.last;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.lastRow;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.picture;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.main;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.openFromList;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.rowWith;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.tap;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MediaSelectActivityTest;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.openim.android.sdk.models.Message;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The menu a long press on a message opens in a chat. */
public class MessageMenuManagerTest extends AppTest {

    private String me;
    private String peer;
    /**
     * The single-chat id of the pair, used to read either side's copy of the chat.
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
    public void copyPutsTheTextOnTheClipboard() {
        ChatDescActivity chat = friendsChat(me, peer);
        menu(chat, "hello", "copy");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRevokedMessageLeavesTheChatAndIsRevokedForThePeer() {
        ImServer.makeFriends(me, peer);
        // Peer's "hello" comes first, so after the revoke it is still there to prove only "oops"
        // left.
        ImServer.sendText(peer, me, null, "hello");
        ImServer.sendText(me, peer, null, "oops");
        ChatDescActivity chat = openFromList(main(), "Peer");
        // On one's own sent message the delete entry revokes it for both sides.
        menu(chat, "oops", "delete");
        assertTrue(AppHost.runUntil(() -> !texts(chat).contains("oops")));
        assertTrue(texts(chat).contains("hello"));
        Message revoked = last(ImServer.getMessages(peer, conversation));
        // The peer's copy is replaced by a notification of content type 2101 whose tips say it was
        // revoked.
        assertEquals(2101, revoked.getContentType());
        assertTrue(revoked.getNotificationElem().getDefaultTips().contains("revoked"));
    }

    @Test
    public void aForwardedMessageLandsInTheChosenConversationAfterTheWordsAdded() {
        String other = String.valueOf(BackendServer.createUser("84", "900000003", "pass1234", "Other"));
        ImServer.makeFriends(me, other);
        // Other's message gives a conversation with Other, so it can appear in the forward
        // dialog's list.
        ImServer.sendText(other, me, null, "yo");
        ChatDescActivity chat = friendsChat(me, peer);
        Dialog forward = forwardDialog(chat, "hello");
        // A one-slot array carries the found row out of the lambda.
        View[] row = new View[1];
        assertTrue(AppHost.runUntil(() -> (row[0] = rowWith(forward.findViewById(R.id.rv_forward_chat_list),
                R.id.tv_share_name, "Other")) != null));
        tap(row[0]);
        ((EditText) forward.findViewById(R.id.et_forward_content)).setText("look at this");
        tap(forward.findViewById(R.id.iv_forward_send));
        assertTrue(AppHost.runUntil(() -> !forward.isShowing()));
        List<Message> got = ImServer.getMessages(other, ImServer.singleConversationID(me, other));
        // The added words arrive first, so they are second to last and the forwarded "hello" is
        // last.
        assertEquals("look at this", got.get(got.size() - 2).getTextElem().getContent());
        assertEquals("hello", last(got).getTextElem().getContent());
        // The result toast is the format string filled with 1 and 0 for this single-target
        // forward.
        assertEquals(String.format(chat.getString(R.string.s_chat_forward_result), 1, 0), toast());
    }

    @Test
    public void aPictureIsSavedToTheDevicesPictures() throws Exception {
        // Registers the test's media provider under the MediaStore authority, so the app's media
        // store calls reach it.
        Robolectric.setupContentProvider(MediaSelectActivityTest.Media.class, MediaStore.AUTHORITY);
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlFile));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        File photo = picture("sunset.jpg");
        // Answers the file picker with a picture file as the chosen item.
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Waits until a message of content type 102, the picture, reaches the peer.
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 102));
        // A short fixed run lets the chat list show the picture row before it is pressed.
        AppHost.runUntil(() -> false, 600);
        lastRow(chat).findViewById(R.id.iv_cdItem_image_image).performLongClick();
        AppHost.runUntil(() -> false, 300);
        shadowOf(AppHost.application()).getLatestPopupWindow().getContentView().findViewWithTag("save").performClick();
        // The folder under the device's public Pictures where the picture is expected.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Daxin");
        // The picture comes down from its address and goes into the pictures as it was sent.
        assertTrue(AppHost.runUntil(() -> saved.list() != null && saved.list().length == 1
                && new File(saved, saved.list()[0]).length() == photo.length()));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void forwardingToNoOneSendsNothing() {
        ChatDescActivity chat = friendsChat(me, peer);
        Dialog forward = forwardDialog(chat, "hello");
        // Send is tapped with no conversation chosen.
        tap(forward.findViewById(R.id.iv_forward_send));
        assertEquals(chat.getString(R.string.s_chat_forward_select_none), toast());
        assertTrue(forward.isShowing());
        // Still only the two messages friendsChat's chat began with: nothing was sent.
        assertEquals(2, ImServer.getMessages(peer, conversation).size());
    }

    @Test
    public void aMessageThatFailedIsDeletedOnlyHere() {
        ChatDescActivity chat = friendsChat(me, peer);
        // The peer blacklists me, so my next send fails.
        ImServer.addBlacklist(peer, me);
        EditText input = chat.findViewById(R.id.et_content);
        input.setText("let me in");
        tap(chat.findViewById(R.id.iv_chatDesc_send));
        assertTrue(AppHost.runUntil(() -> ImServer.getMessages(me, conversation).size() == 3));
        // My copy holds the new message with status 3, the failed send this test deletes.
        assertEquals(3, last(ImServer.getMessages(me, conversation)).getStatus());
        AppHost.runUntil(() -> false, 600);
        menu(chat, "let me in", "delete");
        assertTrue(AppHost.runUntil(() -> !texts(chat).contains("let me in")));
        // Only my copy loses it: my last message is "hello" again and the peer still has two.
        assertEquals("hello", last(ImServer.getMessages(me, conversation)).getTextElem().getContent());
        assertEquals(2, ImServer.getMessages(peer, conversation).size());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Long-presses the bubble with the text and taps the menu entry (copy, forward, delete ...). */
    private static void menu(ChatDescActivity chat, String text, String entry) {
        View row = rowWith(chat.findViewById(R.id.rv_chatDesc), R.id.tv_cdItem_text_text, text);
        // The long press goes to the text view, the view that holds the bubble's text.
        row.findViewById(R.id.tv_cdItem_text_text).performLongClick();
        // A short fixed run lets the popup open before it is read.
        AppHost.runUntil(() -> false, 300);
        PopupWindow popup = shadowOf(AppHost.application()).getLatestPopupWindow();
        // Menu entries are found by view tag, such as copy, forward or delete.
        popup.getContentView().findViewWithTag(entry).performClick();
        AppHost.runUntil(() -> false, 300);
        // Tapping any entry closes the menu.
        assertFalse(popup.isShowing());
    }

    private static Dialog forwardDialog(ChatDescActivity chat, String text) {
        menu(chat, text, "forward");
        // The forward dialog opens after the entry is tapped, so the test waits for it.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null));
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> texts(ChatDescActivity chat) {
        List<String> texts = new ArrayList<>();
        // Reads the adapter's own message list, so rows not yet drawn count too.
        for (Message m : ChatDescActivity.getAdapter(chat).getMessageList()) {
            // Messages without a text element, such as pictures or notices, are skipped.
            if (m.getTextElem() != null) {
                texts.add(m.getTextElem().getContent());
            }
        }
        return texts;
    }
}
