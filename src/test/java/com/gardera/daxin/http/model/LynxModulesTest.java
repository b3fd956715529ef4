package com.gardera.daxin.http.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.BrowserActivityTest;
import com.gardera.daxin.ui_im.activity.LynxActivity;
import com.zenlafen.tasm.behavior.LynxContext;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** The app's Lynx modules, called as the engine calls them for a page of LynxActivity. */
public class LynxModulesTest extends AppTest {

    /**
     * The LynxActivity opened in setUp; every module under test is built on its context.
     */
    private Activity page;
    /**
     * The first argument of each callback, in arrival order; JUnit makes a new instance per test,
     * so each test starts with it empty.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signedIn("911000001", "Ann");
        AppHost.launch();
        // With a saved login the launch goes straight to the main screen, so this follow yields
        // it.
        Activity main = AppHost.follow();
        LynxActivity.start(main, "campaign.lynx", "Tasks", "{}");
        // The activity LynxActivity.start asked for: the page every test works on.
        page = AppHost.follow();
    }

    /** The engine runs module methods on its script thread, as a WebView runs its bridge. */
    private static void script(Runnable call) throws InterruptedException {
        BrowserActivityTest.page(call);
    }

    private com.zenlafen.react.bridge.Callback answer() {
        // Keeps only args[0], the value the module answers with.
        return args -> answers.add(args[0]);
    }

    @Test
    public void pageModuleOpensTheAppsScreensAndAnswersTheScript() throws Exception {
        PostDataModule module = new PostDataModule(new LynxContext(page));
        // The third argument is the title; the test checks only the browser screen and its param
        // extra.
        script(() -> module.pushH5VC("https://" + BackendServer.getAddress() + "/vip.html", "from=lynx", "Top up"));
        Intent h5 = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), h5.getComponent().getClassName());
        assertEquals("from=lynx", h5.getStringExtra("param"));
        script(() -> module.openPage("{\"pageKey\":2}"));
        assertEquals("https://" + BackendServer.getAddress() + "/campaign.html",
                shadowOf(AppHost.application()).getNextStartedActivity().getStringExtra("url"));

        script(() -> module.getAppLanguage(answer()));
        assertEquals("en-US", answers.get(0));
        // The API domain is served over plain HTTP here: the script gets the app's network error.
        script(() -> module.post("/v1/user/inf", "{}", "en", answer()));
        // The answer arrives after the HTTP round trip, so the test waits for the second entry
        // instead of reading it at once; the assertion message is the answer itself, which shows
        // it on failure.
        assertTrue(AppHost.runUntil(() -> answers.size() == 2));
        assertTrue(String.valueOf(answers.get(1)), String.valueOf(answers.get(1)).startsWith("{\"code\":1000,"));

        // The page's recharge popup leads to the task page.
        script(() -> module.openPopup("{\"pageKey\":1}"));
        // The popup appears after the call returns, so the test waits for a showing dialog.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_need_charge_desc).performClick();
        assertEquals("onlyTaskpage=1", shadowOf(AppHost.application()).getNextStartedActivity().getStringExtra("param"));

        script(module::finishActivity);
        // finishActivity finishes the page the module was built on.
        assertTrue(page.isFinishing());
    }

    @Test
    public void permissionModuleTellsWhatIsAllowedAndShares() throws Exception {
        SystemPermissionsModule module = new SystemPermissionsModule(new LynxContext(page));
        script(() -> module.checkCamera(answer()));
        AppHost.allow(Manifest.permission.CAMERA);
        script(() -> module.checkCamera(answer()));
        // The same check answers 1 before the camera is allowed and 2 after it.
        assertEquals(List.of(1, 2), answers);

        script(() -> module.share(2, "Join me"));
        Intent chooser = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the text intent the user picks a target for.
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me", text.getStringExtra(Intent.EXTRA_TEXT));
        // Without the Telegram app the user's page opens in the browser.
        shadowOf(AppHost.application()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        shadowOf(AppHost.application().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(AppHost.application().getPackageManager()).addIntentFilterForActivity(browser, web);
        script(() -> module.share(3, "ann_tg"));
        // share type 3 turns the handle into a t.me address.
        assertEquals("https://t.me/ann_tg", shadowOf(AppHost.application()).getNextStartedActivity().getDataString());
    }
}
