/*
 * Drives the app's main screen to its first bottom-navigation tab and inspects the WebView there
 * through Robolectric shadows. homeTab launches the app, switches tabs and waits for a first page
 * load. bridge then pulls out the JavaScript interface the fragment registered on that WebView, so
 * the tests can call it as the page would. setUp starts the servers and signs Ann in before each
 * test.
 */
package com.gardera.daxin.ui_im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.BrowserActivityTest;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.blankj.utilcode.util.GsonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The home tab's task page (BrowserFragment) with the user's H5 token, and its bridge. */
public class BrowserFragmentTest extends AppTest {

    /**
     * Ann's user ID; the H5 token in the loaded URL must resolve back to it.
     */
    private long ann;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        ann = AppHost.signedIn("911000001", "Ann");
    }

    private static WebView homeTab() {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(0).performClick();
        WebView web = main.findViewById(R.id.wv_browser_view);
        // The tab loads its page asynchronously, so the URL is read only once the shadow has
        // recorded a load.
        assertTrue(AppHost.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null));
        return web;
    }

    private static BrowserFragment.AndroidCaptchaInterface bridge(WebView web) {
        return (BrowserFragment.AndroidCaptchaInterface) shadowOf(web).getJavascriptInterface("AndroidCaptchaInterface");
    }

    @Test
    public void homeTabShowsTheTaskPageWithTheUsersToken() {
        WebView web = homeTab();
        String base = "https://" + BackendServer.getAddress() + "/campaign.html?";
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base));
        // Everything after the "?" is the token itself, with no parameter name, and the backend
        // maps it back to the signed-in user.
        assertEquals(ann, BackendServer.userIdByH5Token(url.substring(base.length())));
        assertEquals("en-US,en;q=0.9", shadowOf(web).getLastAdditionalHttpHeaders().get("Accept-Language"));
    }

    @Test
    public void pageCallsReachTheApp() throws Exception {
        WebView web = homeTab();
        // After a top-up on the page, the app reads the user again.
        BackendServer.credit(ann, 5000);
        // The credit happens on the server first, so the balance the app stores changes only if
        // doCharge makes it fetch the user again; 5000 credited is read back as the string "5000".
        BrowserActivityTest.page(() -> bridge(web).doCharge());
        assertTrue(AppHost.runUntil(() -> "5000".equals(GsonUtils.fromJson(LoginLogic.getUserLoginInfo(), PhoneLoginAPi.Bean.class).getBalance())));

        BrowserActivityTest.page(() -> bridge(web).openPopup("{\"pageKey\":1}"));
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Tapping the dialog's top-up text starts a new BrowserActivity whose url has no query;
        // the task-page switch travels separately in the "param" extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_need_charge_desc).performClick();
        Intent next = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://" + BackendServer.getAddress() + "/campaign.html", next.getStringExtra("url"));
        assertEquals("onlyTaskpage=1", next.getStringExtra("param"));
    }
}
