/*
 * Tests for the in-app browser, driven through Robolectric's WebView shadow. Helpers open the
 * browser from the main screen's fourth navigation item, read the last loaded URL and fetch the
 * JavaScript interface registered as "AndroidCaptchaInterface". page() runs each call into that
 * interface on a separate "JavaBridge" looper thread and waits for it, so the call has returned
 * before the next assertion. The backend stub maps an H5 token back to a user id, which is how the
 * tests check that a URL carries Ann's token.
 */
package com.gardera.daxin.ui_im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.widget.StatusLayout;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The in-app browser loads the H5 pages with the user's H5 token; the pages' bridge reaches the app. */
public class BrowserActivityTest extends AppTest {

    /**
     * Ann's user id, compared with the owner the backend stub finds for each H5 token.
     */
    private long ann;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        ann = AppHost.signedIn("911000001", "Ann");
    }

    /** Opens the "Me" tab, taps the entry and returns the browser with its page requested. */
    public static BrowserActivity openFromMine(int entryId) {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        // Index 3 of the bottom navigation is the "Me" tab; its entries exist only once that page
        // is built, so the wait comes before the tap.
        assertTrue(AppHost.runUntil(() -> main.findViewById(entryId) != null));
        main.findViewById(entryId).performClick();
        BrowserActivity browser = (BrowserActivity) AppHost.follow();
        // The page request can come after the activity is created, so the helper waits until a URL
        // has been loaded.
        assertTrue(AppHost.runUntil(() -> loaded(browser) != null));
        return browser;
    }

    static WebView web(Activity screen) {
        return screen.findViewById(R.id.wv_browser_view);
    }

    static String loaded(Activity screen) {
        return shadowOf(web(screen)).getLastLoadedUrl();
    }

    /**
     * Page script calls the bridge on the WebView's own looper thread, "JavaBridge", not the main one; an exception of
     * the method goes back to the script as an error, it does not end the app.
     */
    public static void page(Runnable call) throws InterruptedException {
        android.os.HandlerThread bridge = new android.os.HandlerThread("JavaBridge");
        bridge.start();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        new android.os.Handler(bridge.getLooper()).post(() -> {
            try {
                call.run();
            } catch (RuntimeException scriptError) {
                // Only RuntimeException is caught; the latch is counted down after it as well, so
                // a failing bridge method still lets await return true.
                scriptError.printStackTrace();
            }
            done.countDown();
        });
        // Five seconds at most; an Error that is not a RuntimeException skips the countdown and
        // makes this fail.
        assertTrue(done.await(5, java.util.concurrent.TimeUnit.SECONDS));
    }

    public static BrowserActivity.AndroidCaptchaInterface bridge(Activity screen) {
        // The object the activity registered on its WebView under that name, or null if none was
        // registered.
        return (BrowserActivity.AndroidCaptchaInterface) shadowOf(web(screen)).getJavascriptInterface("AndroidCaptchaInterface");
    }

    @Test
    public void rechargePageLoadsWithTheUsersH5Token() {
        BrowserActivity browser = openFromMine(R.id.rl_mine_recharge);
        String base = "https://" + BackendServer.getAddress() + "/vip.html?";
        String url = loaded(browser);
        assertTrue(url, url.startsWith(base));
        // The rest of the URL after base is the bare token, e.g. ".../vip.html?abc" gives "abc".
        assertEquals(ann, BackendServer.userIdByH5Token(url.substring(base.length())));
        assertEquals("en-US,en;q=0.9", shadowOf(web(browser)).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void taskPageTakesTheTokenAsAParameterAndHidesTheTitle() {
        BrowserActivity browser = openFromMine(R.id.rl_mine_mission);
        String base = "https://" + BackendServer.getAddress() + "/campaign.html?token=";
        String url = loaded(browser);
        assertTrue(url, url.startsWith(base) && url.endsWith("&onlyTaskpage=1"));
        // The token sits between "token=" and the 15-character suffix "&onlyTaskpage=1", which is
        // cut from the end.
        assertEquals(ann, BackendServer.userIdByH5Token(url.substring(base.length(), url.length() - "&onlyTaskpage=1".length())));
        assertEquals(View.GONE, browser.findViewById(R.id.title_bar).getVisibility());
    }

    @Test
    public void pageCallsReachTheApp() throws Exception {
        BrowserActivity browser = openFromMine(R.id.rl_mine_recharge);
        String first = loaded(browser);
        // A new token for the page, handed to its callback.
        page(() -> bridge(browser).refreshH5token());
        assertTrue(AppHost.runUntil(() -> shadowOf(web(browser)).getLastEvaluatedJavascript() != null));
        String js = shadowOf(web(browser)).getLastEvaluatedJavascript();
        // 25 is the length of the prefix window.onRefreshH5Token(" itself, so the token runs from
        // just after it to the closing quote.
        String token = js.substring(js.indexOf("window.onRefreshH5Token(\"") + 25, js.indexOf("\");"));
        assertEquals(ann, BackendServer.userIdByH5Token(token));
        // The refreshed token differs from the one the first URL ended with.
        assertTrue(!first.endsWith(token));

        page(() -> bridge(browser).openPage("{\"pageKey\":1}"));
        assertTrue(AppHost.follow() instanceof FundRecordsActivity);
        page(() -> bridge(browser).openChat("{\"revUserID\":\"777\",\"sendName\":\"Service\"}"));
        Activity chat = AppHost.follow();
        ChatListToDesc target = (ChatListToDesc) chat.getIntent().getSerializableExtra("type");
        assertTrue(chat instanceof ChatDescActivity);
        assertEquals("777", target.revUserID);
        assertEquals(1, target.chatType);

        page(() -> bridge(browser).setTopBarVisible(false));
        // The condition never holds, so this only lets queued main-thread work run for 200 ms
        // before the title bar is checked.
        AppHost.runUntil(() -> false, 200);
        assertEquals(View.GONE, browser.findViewById(R.id.title_bar).getVisibility());
        page(() -> bridge(browser).navigateBack());
        assertTrue(browser.isFinishing());
    }

    @Test
    public void rechargePopupOfAPageOpensTheRechargePage() throws Exception {
        BrowserActivity browser = openFromMine(R.id.rl_mine_mission);
        page(() -> bridge(browser).openPopup("{\"pageKey\":1}"));
        // The dialog may not be up when openPopup returns, so the test waits for it.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_base_confirm).performClick();
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        // The url extra is the plain page address with no query; the intent carries a title as
        // well.
        assertEquals("https://" + BackendServer.getAddress() + "/vip.html", next.getStringExtra("url"));
        assertNotEquals(null, next.getStringExtra("title"));
    }

    @Test
    public void aLoadedPageIsShownAndAFailedOneOffersToTryAgain() {
        BrowserActivity browser = openFromMine(R.id.rl_mine_recharge);
        WebView web = web(browser);
        String url = loaded(browser);
        StatusLayout status = browser.findViewById(R.id.hl_browser_hint);
        // The WebView reports the load of the page.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow WebView loads nothing, so the test plays the client's callbacks by hand.
        client.onPageStarted(web, url, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.pb_browser_progress).getVisibility());
        client.onPageFinished(web, url);
        assertFalse(status.isShowing());
        assertEquals(View.GONE, browser.findViewById(R.id.pb_browser_progress).getVisibility());

        // The server cannot be reached: the error comes between the start and the end of the load.
        client.onPageStarted(web, url, null);
        // The error falls between start and finish, so onPageFinished must not hide the status the
        // error raised.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        client.onPageFinished(web, url);
        assertTrue(status.isShowing());
        // The status layout's last child is taken as its retry button; one tap gives exactly one
        // reload.
        status.getChildAt(status.getChildCount() - 1).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
