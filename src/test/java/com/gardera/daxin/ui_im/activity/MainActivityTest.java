package com.gardera.daxin.ui_im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.setting.SystemNoticeActivity;
import com.gardera.daxin.ui_im.fragment.AIMainFragment;
import com.gardera.daxin.ui_im.fragment.BrowserFragment;
import com.gardera.daxin.ui_im.fragment.ChatFragment;
import com.gardera.daxin.ui_im.fragment.ContactFragment;
import com.gardera.daxin.ui_im.fragment.MineFragment;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The main screen: a saved login reaches it, its tabs open, its entries and its back key. */
public class MainActivityTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signedIn("913000001", "Mia");
    }

    private static MainActivity launchMain() {
        AppHost.launch();
        Activity main = AppHost.follow(10_000);
        assertTrue(main instanceof MainActivity);
        AppHost.runUntil(() -> false, 1_000);
        return (MainActivity) main;
    }

    /** The one page the user sees. */
    private static Class<?> shownPage(MainActivity main) {
        Class<?> shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment.getId() == R.id.fl_main_content) {
                assertEquals(null, shown);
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
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void savedLoginOpensTheChatListAndEachTabOpens() throws Exception {
        MainActivity main = launchMain();
        assertEquals(ChatFragment.class, shownPage(main));
        assertEquals(MainActivity.TAB_CHAT, ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getSelectedPosition());

        tapItem(main, MainActivity.TAB_HOME);
        assertEquals(BrowserFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_CONTACT);
        assertEquals(ContactFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(MineFragment.class, shownPage(main));
        AppHost.runUntil(() -> "Mia".contentEquals(((TextView) main.findViewById(R.id.tv_mine_nickname)).getText()), 5_000);
        AppHost.screenshot(main, "main-mine");

        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performClick();
        AppHost.runUntil(() -> false, 300);
        assertEquals(AIMainFragment.class, shownPage(main));
        tapItem(main, MainActivity.TAB_CHAT);
        assertEquals(ChatFragment.class, shownPage(main));
    }

    @Test
    public void entryAfterSigningInClosesTheScreensLeftUnderIt() {
        MainActivity main = launchMain();
        tapItem(main, MainActivity.TAB_MINE);
        main.findViewById(R.id.rl_mine_notice).performClick();
        Activity notices = AppHost.follow(5_000);
        assertTrue(notices instanceof SystemNoticeActivity);

        // 0 (from the splash or a guide) keeps what is open; 1 and 2 (after registering or logging in) close it.
        MainActivity.start(notices, 0);
        MainActivity again = (MainActivity) AppHost.follow(5_000);
        AppHost.runUntil(() -> false, 500);
        assertFalse(notices.isFinishing());
        assertEquals(ChatFragment.class, shownPage(again));

        MainActivity.start(notices, 2);
        MainActivity afterLogin = (MainActivity) AppHost.follow(5_000);
        AppHost.runUntil(notices::isFinishing, 2_000);
        assertTrue(notices.isFinishing());
        assertFalse(afterLogin.isFinishing());
        assertEquals(ChatFragment.class, shownPage(afterLogin));
    }

    @Test
    public void backLeavesTheAiPageThenAsksOnceBeforeLeavingTheApp() {
        MainActivity main = launchMain();
        tapItem(main, MainActivity.TAB_CONTACT);
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getCenterContainer().performClick();
        AppHost.runUntil(() -> false, 300);

        main.onBackPressed();
        assertEquals(ContactFragment.class, shownPage(main));
        main.onBackPressed();
        assertEquals(main.getString(R.string.s_main_exit_hint), lastToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void pagesStayWhileTheAiAnswers() {
        MainActivity main = launchMain();
        main.setProcess(true);
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(ChatFragment.class, shownPage(main));
        assertEquals(main.getString(R.string.s_main_ai_busy_hint), lastToast());

        main.setProcess(false);
        tapItem(main, MainActivity.TAB_MINE);
        assertEquals(MineFragment.class, shownPage(main));
    }
}
