/*
 * Drives the notice list behind the fourth bottom-navigation item of the main screen, using the
 * stub backend and IM servers. setUp signs Ann in, and each test publishes notices on the backend.
 * notices then opens the list and waits until it has laid out the expected number of rows, and
 * list and row read views from it by position. The tests check three things. An invite link in a
 * notice is clickable over exactly its address and joins Ann to the group. A row's menu opens the
 * recharge page with Ann's token, and marking all read clears every unread dot. Pulling up on an
 * empty list loads without closing the screen.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.BrowserActivityTest;
import com.gardera.daxin.ui_im.activity.LynxActivityTest;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.dialog.BrowserDialog;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.openim.android.sdk.models.GroupMembersInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** The system notices, opened from the "Me" tab, and the links in them. */
public class SystemNoticeTest extends AppTest {

    /**
     * Ann's backend user id from signedIn; compared directly with backend ids and, through
     * String.valueOf, with IM member ids.
     */
    private long ann;

    @Before
    public void setUp() {
        AppHost.startServers();
        // Granting the notification permission before sign-in keeps its request off the screens
        // the tests inspect.
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        ann = AppHost.signedIn("911000001", "Ann");
    }

    /**
     * Walks from launch to the notice screen and returns it once exactly count rows are laid out;
     * the assertion fails the test if that count never appears.
     */
    private static SystemNoticeActivity notices(int count) {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        // The tab's content is built after the switch, so the entry is polled for instead of being
        // clicked at once.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.rl_mine_notice) != null));
        main.findViewById(R.id.rl_mine_notice).performClick();
        SystemNoticeActivity screen = (SystemNoticeActivity) AppHost.follow();
        // getChildCount counts laid-out rows, so this waits for the load and the layout together;
        // with count 0 it holds as soon as the list is empty.
        assertTrue(AppHost.runUntil(() -> list(screen).getChildCount() == count));
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rv_system_notice);
    }

    /**
     * position is a child index among laid-out rows, which matches the adapter position only while
     * the list is not scrolled.
     */
    private static View row(Activity screen, int position, int viewId) {
        return list(screen).getChildAt(position).findViewById(viewId);
    }

    @Test
    public void aGroupInviteLinkInANoticeJoinsTheGroup() {
        // Bob creates the group, and newGroup returns the invite code that goes into the link's
        // path.
        String invite = LynxActivityTest.newGroup(BackendServer.createUser("84", "911000002", "pass1234", "Bob"), "Fun");
        // The address ends at ":X1" and is followed by " today", so the link must stop at the
        // space.
        BackendServer.publishNotice("New group", "Join us: https://" + BackendServer.getAddress() + "/" + invite + ":X1 today", 91);
        SystemNoticeActivity screen = notices(1);
        TextView content = (TextView) row(screen, 0, R.id.tv_item_notice_content);
        assertEquals("New group", ((TextView) row(screen, 0, R.id.tv_item_notice_name)).getText().toString());
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one clickable span: the plain words around the address must stay unlinked.
        assertEquals(1, links.length);
        assertEquals("https://" + BackendServer.getAddress() + "/" + invite + ":X1",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Calling onClick directly runs the span's handler without any touch handling.
        links[0].onClick(content);

        Activity chat = AppHost.follow();
        assertTrue(chat instanceof ChatDescActivity);
        // The chat screen carries its target as a serialized ChatListToDesc under the "type"
        // extra, and revGroupID names the group.
        String groupID = ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revGroupID;
        // Membership is read from the IM server, where user ids are strings, so Ann's long id is
        // converted before the match.
        assertTrue(ImServer.getGroupMembers(groupID).stream().map(GroupMembersInfo::getUserID).anyMatch(String.valueOf(ann)::equals));
    }

    @Test
    public void aTopUpNoticeOpensTheRechargePageAndAllCanBeMarkedRead() throws InterruptedException {
        BackendServer.publishNotice("Bonus", "Top up today", 90);
        BackendServer.publishNotice("Hello", "Welcome", 91);
        SystemNoticeActivity screen = notices(2);
        // "Hello" comes out as the first row and "Bonus" as the second.
        assertEquals("Hello", ((TextView) row(screen, 0, R.id.tv_item_notice_name)).getText().toString());
        // Only the second row, the "Top up today" notice, shows a menu; the first row shows its
        // unread dot instead.
        assertEquals(View.GONE, row(screen, 0, R.id.rl_notice_menu).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 0, R.id.tv_item_notice_unread).getVisibility());
        View menu = row(screen, 1, R.id.rl_notice_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        // The menu opens a dialog, and the newest dialog is that page.
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = page.findViewById(R.id.wv_browser_view);
        // The web view loads asynchronously, so the test polls until a URL has been recorded.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        String base = "https://" + BackendServer.getAddress() + "/vip.html?";
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base));
        // The query after "?" is an H5 token, which the backend resolves back to Ann's id.
        assertEquals(ann, BackendServer.userIdByH5Token(shadowOf(web).getLastLoadedUrl().substring(base.length())));
        // The page asks for the recharge popup; its button opens the recharge page.
        BrowserActivityTest.page(() -> ((BrowserDialog.Builder.AndroidCaptchaInterface) shadowOf(web)
                .getJavascriptInterface("AndroidCaptchaInterface")).openPopup("{\"pageKey\":1}"));
        // The popup counts only once a different dialog from the page is showing.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != page && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_base_confirm).performClick();
        // getNextStartedActivity takes the intent the confirm button queued.
        assertEquals(BrowserActivity.class.getName(), shadowOf(AppHost.application()).getNextStartedActivity().getComponent().getClassName());
        page.dismiss();

        // A moment later (the list has settled), the user marks all read.
        AppHost.runUntil(() -> false, 1_500);
        screen.findViewById(R.id.tv_system_notice_read).performClick();
        // The toast text and both dots are checked in one poll, so the test passes only when all
        // have updated together.
        assertTrue(AppHost.runUntil(() -> ShadowToast.getLatestToast() != null
                && screen.getString(R.string.s_system_notice_read_all_success).equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString())
                && row(screen, 0, R.id.tv_item_notice_unread).getVisibility() == View.GONE
                && row(screen, 1, R.id.tv_item_notice_unread).getVisibility() == View.GONE));
    }

    @Test
    public void pullingUpWithNoNoticesKeepsTheScreenOpen() {
        // With no notices published, the list is expected to stay empty.
        SystemNoticeActivity screen = notices(0);
        // The first refresh has settled.
        AppHost.runUntil(() -> false, 1_500);
        SmartRefreshLayout refresh = screen.findViewById(R.id.rl_notice_refresh);
        long now = SystemClock.uptimeMillis();
        // The drag starts at the horizontal centre and 80% down the layout, inside its content.
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() * 0.8f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each 30 px higher and 16 ms apart, take the finger 300 px up in 160 ms.
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 16, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
        }
        // Release at 200 ms, 300 px above the start.
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y - 300, 0));
        // An upward drag at the bottom puts the layout into its load-more state.
        assertEquals(RefreshState.Loading, refresh.getState());
        AppHost.runUntil(() -> false, 1_000);
        // One second on, the load has had time to finish, and the screen is still open.
        assertFalse(screen.isFinishing());
    }
}
