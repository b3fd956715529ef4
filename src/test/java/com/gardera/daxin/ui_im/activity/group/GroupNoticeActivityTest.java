/*
 * Robolectric tests of the group notice page, reached from the group info menu either directly or
 * through the group chat. The private edit helper performs the page's two-tap flow: the finish
 * button first opens editing, and then, once the text is set, sends it. Results are read from
 * ImServer's group record and from the notice banner at the top of the chat. One test grants the
 * editing right through ImServer and reopens the page from the same info screen to see the edit
 * button appear.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.chatFromList;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.infoFromChat;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.menu;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.tapInDialog;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;

import org.junit.Before;
import org.junit.Test;

import io.openim.android.sdk.models.SetGroupMemberInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The group announcement, written on its page and pinned in the group chat. */
public class GroupNoticeActivityTest extends AppTest {

    /**
     * IDs of the signed-in account and of a second account, made afresh for each test.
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
    public void ownerPublishesTheNoticeAndTheChatPinsIt() {
        String group = create(me, "Mine", peer);
        ImServer.sendText(peer, null, group, "hello all");
        ChatDescActivity chat = chatFromList(main(), "Mine");
        // The chat stays open underneath, so after the notice is sent its banner can be checked
        // without reopening the chat.
        Activity notice = menu(infoFromChat(chat), R.id.rl_group_notice);
        // A group with no notice first shows the no-result view.
        assertTrue(AppHost.runUntil(() -> notice.findViewById(R.id.rl_notice_no_result).getVisibility() == View.VISIBLE));
        edit(notice, "Packets at eight tonight");
        // Sending is confirmed in a dialog, after which the notice page finishes.
        tapInDialog(R.id.rl_base_confirm);
        assertTrue(AppHost.runUntil(notice::isFinishing));
        assertEquals("Packets at eight tonight", ImServer.getGroup(group).getNotification());
        // The chat's pinned banner becomes visible and shows the new text.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_group_notice_top).getVisibility());
        assertEquals("Packets at eight tonight", text(chat.findViewById(R.id.tv_group_content)));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void aMemberMayEditOnlyWithTheNoticeRight() {
        // Peer owns this group and Me is a plain member.
        String group = create(peer, "Theirs", me);
        ImServer.setGroupNotification(group, peer, "Be nice");
        Activity info = info(main(), group);
        Activity notice = menu(info, R.id.rl_group_notice);
        // A plain member sees the footer with the notice and its author, but no edit button.
        assertTrue(AppHost.runUntil(() -> notice.findViewById(R.id.ll_foot_show).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, notice.findViewById(R.id.tv_group_notice_finish).getVisibility());
        assertEquals("Be nice", text(notice.findViewById(R.id.tv_group_notice)));
        assertEquals("Peer", text(notice.findViewById(R.id.tv_group_notice_name)));

        SetGroupMemberInfo rights = new SetGroupMemberInfo();
        rights.setGroupID(group);
        rights.setUserID(me);
        rights.setRoleLevel(60);
        rights.setEx("{\"canNotice\":true}");
        // Peer, as owner, makes Me an admin at level 60 with canNotice set in the ex JSON.
        ImServer.setMemberInfo(peer, rights);
        pause();
        // Reopened from the info screen kept from before, the page now shows the edit button.
        Activity admin = menu(info, R.id.rl_group_notice);
        assertTrue(AppHost.runUntil(() -> admin.findViewById(R.id.tv_group_notice_finish).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aNoticeLinkingOutsideTheAppsPagesIsNotSent() {
        String group = create(me, "Mine");
        Activity notice = menu(info(main(), group), R.id.rl_group_notice);
        // Lets the page load before editing starts.
        AppHost.runUntil(() -> false, 500);
        edit(notice, "Win big at https://example.org/now");
        // A link to an outside site is refused with a toast; the notice stays unset, accepted as
        // either null or empty, and the page stays open.
        assertEquals(notice.getString(R.string.s_chat_send_msg_link_fail), toast());
        String sent = ImServer.getGroup(group).getNotification();
        assertTrue(sent == null || sent.isEmpty());
        assertFalse(notice.isFinishing());
    }

    /** The edit button, the text, the send button. */
    private static void edit(Activity notice, String text) {
        // The first tap switches the page into editing.
        notice.findViewById(R.id.tv_group_notice_finish).performClick();
        ((EditText) notice.findViewById(R.id.et_group_notice)).setText(text);
        // pause() keeps the two taps on the same button apart.
        pause();
        notice.findViewById(R.id.tv_group_notice_finish).performClick();
        // Lets the send, and any toast or dialog it raises, go through before the caller checks
        // the result.
        AppHost.runUntil(() -> false, 300);
    }
}
