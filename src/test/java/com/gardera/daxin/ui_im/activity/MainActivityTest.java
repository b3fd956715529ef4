/*
 * Tests for the main screen after a saved sign-in: its bottom tabs, the centre button's AI pages,
 * the back key and the start-up dialogs. shownPage scans the fragment manager for visible
 * fragments in the main content container, which is how each step checks the page in front.
 * Several waits call runUntil with a condition that never holds, only to let queued work run for a
 * fixed time before checking.
 */
package com.gardera.daxin.ui_im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.setting.SystemNoticeActivity;
import com.gardera.daxin.ui_im.fragment.AIFragment;
import com.gardera.daxin.ui_im.fragment.AIMainFragment;
import com.gardera.daxin.ui_im.fragment.BrowserFragment;
import com.gardera.daxin.ui_im.fragment.ChatFragment;
import com.gardera.daxin.ui_im.fragment.ContactFragment;
import com.gardera.daxin.ui_im.fragment.MineFragment;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The main screen: a saved login reaches it, its tabs open, its entries and its back key. */
public class MainActivityTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        // Mia's user id; the start-up test clears her own preferences file, named from it.
        me = AppHost.signedIn("913000001", "Mia");
    }

    private long me;

    private static MainActivity launchMain() {
        AppHost.launch();
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        AppHost.runUntil(() -> false, 1_000);
        return (MainActivity) main;
    }

    /** The page in front: the last shown of the main content's pages. */
    private static Class<?> shownPage(MainActivity main) {
        // Visible fragments in the main content container are scanned in the manager's list order
        // and the last one wins; null when none is visible.
        Class<?> shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fl_main_content) {
                shown = fragment.getClass();
            }
        }
        return shown;
    }

    private static void tapItem(MainActivity main, int position) {
        ConstraintBottomNavView nav = main.findViewById(R.id.rv_main_navigation);
        nav.getNavItemView(position).performClick();
        AppHost.runUntil(() -> false, 300);
    }

    private static String lastToast() {
        // The latest toast's view is read as a TextView; this throws if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void savedLoginOpensTheChatListAndEachTabOpens() throws Exception {
        MainActivity main = launchMain();
        // A saved login lands on the chat list with the chat item selected.
        assertEquals(ChatFragment.class, shownPage(main));
        assertEquals(MainActivity.TAB_CHAT, ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getSelectedPosition());

        tapItem(main, MainActivity.TAB_HOME);
        assertEquals(BrowserFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_CONTACT);
        assertEquals(ContactFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(MineFragment.class, shownPage(main));
        // The nickname arrives after the tab opens, so the screenshot waits for "Mia" to be shown.
        AppHost.runUntil(() -> "Mia".contentEquals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText()));
        AppHost.screenshot(main, "main-mine");

        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performClick();
        AppHost.runUntil(() -> false, 300);
        // A plain tap on the centre button brings up the AI main page.
        assertEquals(AIMainFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_CHAT);
        assertEquals(ChatFragment.class, shownPage(main));
    }

    @Test
    public void entryAfterSigningInClosesTheScreensLeftUnderIt() {
        MainActivity main = launchMain();
        tapItem(main, MainActivity.TAB_MINE);
        main.findViewById(R.id.rl_mine_notice).performClick();
        Activity notices = AppHost.follow();
        assertTrue(notices instanceof SystemNoticeActivity);

        // 0 (from the splash or a guide) keeps what is open; 1 and 2 (after registering or logging in) close it.
        MainActivity.start(notices, 0);
        MainActivity again = (MainActivity) AppHost.follow();
        // Gives any finish() call 500 ms to happen, so the next check shows the notices screen
        // stayed open.
        AppHost.runUntil(() -> false, 500);
        assertFalse(notices.isFinishing());
        assertEquals(ChatFragment.class, shownPage(again));

        MainActivity.start(notices, 2);
        MainActivity afterLogin = (MainActivity) AppHost.follow();
        AppHost.runUntil(notices::isFinishing);
        assertTrue(notices.isFinishing());
        assertFalse(afterLogin.isFinishing());
        assertEquals(ChatFragment.class, shownPage(afterLogin));
    }

    @Test
    public void aiToolOpensASessionAndBackStepsOutPageByPage() {
        MainActivity main = launchMain();
        tapItem(main, MainActivity.TAB_CONTACT);
        // A long press on the centre offers the AI tools; each makes a session and opens it over the AI page.
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performLongClick();
        shadowOf(AppHost.application()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_main_ai_create_text).performClick();
        AppHost.runUntil(() -> shownPage(main) == AIFragment.class);
        assertEquals(AIFragment.class, shownPage(main));

        // Back goes from the AI session to the AI main page, then to the tab that was open before,
        // ContactFragment.
        main.onBackPressed();
        assertEquals(AIMainFragment.class, shownPage(main));
        main.onBackPressed();
        assertEquals(ContactFragment.class, shownPage(main));
        // On the root page the first back only shows the exit hint; the second moves the task to
        // the back.
        main.onBackPressed();
        assertEquals(main.getString(R.string.s_main_exit_hint), lastToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void pagesStayWhileTheAiAnswers() {
        MainActivity main = launchMain();
        // While the AI is busy, a tab tap is refused with a hint and the chat page stays in front.
        main.setProcess(true);
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(ChatFragment.class, shownPage(main));
        assertEquals(main.getString(R.string.s_main_ai_busy_hint), lastToast());

        main.setProcess(false);
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(MineFragment.class, shownPage(main));
    }

    @Test
    public void startUpAsksForAPaymentPasswordOnceThenOffersAnUpdateOnceUnlessForced() {
        // Clearing the user's and the update preferences makes both start-up prompts count as not
        // yet seen.
        SPUtils.getInstance("sp_userid_" + me).clear();
        SPUtils.getInstance("update").clear();
        // 0 makes the update to 1.0.2 optional, so its dialog keeps a close button.
        BackendServer.setForceUpdate(0, "1.0.2");
        launchMain();
        Dialog ask = shownAfter(null);
        // The first dialog is the payment password request; cancelling it brings the update offer,
        // which can be closed.
        ask.findViewById(R.id.rl_base_cancel).performClick();
        Dialog update = shownAfter(ask);
        assertEquals("New version 1.0.2", ((TextView) update.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.dialog_close_iv).getVisibility());

        // reset() forgets earlier dialogs so shownAfter(null) sees only those of the next launch;
        // this second launch shows none, both prompts being remembered.
        ShadowDialog.reset();
        launchMain();
        assertNull(shownAfter(null));

        // A forced update is offered again although it was already seen, and its close button ends
        // up hidden.
        BackendServer.setForceUpdate(1, "1.0.2");
        ShadowDialog.reset();
        launchMain();
        Dialog forced = shownAfter(null);
        assertNotNull(forced.findViewById(R.id.tv_update_title));
        AppHost.runUntil(() -> forced.findViewById(R.id.dialog_close_iv).getVisibility() == View.GONE);
        assertEquals(View.GONE, forced.findViewById(R.id.dialog_close_iv).getVisibility());
    }

    /** The dialog the app shows after the given one (null: the first), or null if none comes. */
    private static Dialog shownAfter(Dialog previous) {
        // Waits up to 2 s for the latest dialog to differ from previous; with null any dialog
        // counts, and if it never changes null is returned.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != previous, 2_000);
        return ShadowDialog.getLatestDialog() == previous ? null : ShadowDialog.getLatestDialog();
    }

}
