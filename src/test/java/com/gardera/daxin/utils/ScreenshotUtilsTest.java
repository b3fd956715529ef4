/*
 * Checks two share paths. The QR code page is shared as a PNG through the system chooser, using a
 * Uri from the app's own provider. Page text from BrowserActivity's bridge goes straight to a
 * messenger package that takes text/plain sends, or else to a store page and a chooser.
 * installReceiver registers a matching activity with the shadow package manager so that implicit
 * intents can resolve.
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.BrowserActivityTest;
import com.gardera.daxin.widget.ConstraintBottomNavView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.time.Duration;

/** Sharing a picture of the screen or a page's text. */
public class ScreenshotUtilsTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signedIn("911000001", "Ann");
    }

    /** An app of the device that takes what is sent to it with the given action and type. */
    private static void installReceiver(String pkg, String cls, String action, String type) throws Exception {
        // Adds the activity if absent and gives it a DEFAULT-category filter for the action and
        // MIME type, which implicit intents such as ACTION_SEND are matched against.
        ComponentName app = new ComponentName(pkg, cls);
        shadowOf(AppHost.application().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(AppHost.application().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void myQrCodePageIsSharedAsAPicture() throws Exception {
        installReceiver("com.example.gallery", "com.example.gallery.Receive", Intent.ACTION_SEND, "image/png");
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(3).performClick();
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.iv_mine_qrcode) != null));
        main.findViewById(R.id.iv_mine_qrcode).performClick();
        Activity qr = AppHost.follow();
        // A condition that never holds makes runUntil simply let the app run up to the 1_000
        // limit; the clock is then moved on 2 s before share is tapped.
        AppHost.runUntil(() -> false, 1_000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        qr.findViewById(R.id.rl_share_other).performClick();

        Intent chooser = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture comes from the app's own provider authority, and reading it back through the
        // content resolver shows the Uri can be opened.
        assertEquals("com.gardera.daxin.provider", picture.getAuthority());
        try (InputStream in = qr.getContentResolver().openInputStream(picture)) {
            Bitmap shared = BitmapFactory.decodeStream(in);
            // A bitmap as wide as the decor view shows the whole window was captured.
            assertEquals(qr.getWindow().getDecorView().getWidth(), shared.getWidth());
        }
    }

    @Test
    public void pageTextGoesToTelegramOrElseToTheStoreAndTheChooser() throws Exception {
        BrowserActivity browser = BrowserActivityTest.openFromMine(R.id.rl_mine_recharge);
        BrowserActivityTest.page(() -> BrowserActivityTest.bridge(browser).shareToTelegram("Join me"));
        // The most recent first: the system chooser, after the store page.
        Intent chooser = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals("Join me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // The store page intent was started before the chooser, so it is read second.
        assertEquals("market://details?id=org.telegram.messenger", shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // This Telegram takes shared text in an activity the app does not know by name.
        installReceiver("org.telegram.messenger.web", "org.telegram.ui.ShareTarget", Intent.ACTION_SEND, "text/plain");
        // With checkActivities on, starting an intent that no installed activity resolves throws,
        // so the send below must match the filter just added.
        shadowOf(AppHost.application()).checkActivities(true);
        BrowserActivityTest.page(() -> BrowserActivityTest.bridge(browser).shareToTelegram("Join me"));
        Intent sent = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The send names only the package, not a component, so it reaches an activity the app does
        // not know by name.
        assertEquals("org.telegram.messenger.web", sent.getPackage());
        assertEquals("Join me", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
