/*
 * Checks the update dialog that the main screen offers when the backend names version 1.0.2. setUp
 * signs Ann in and sets her payment password, so that prompt does not come first. It also
 * registers a store activity for https VIEW intents, so the update button's intent has somewhere
 * to resolve. update scans all shown dialogs for one that is showing, has the update button and
 * names 1.0.2 in its title, and launchForUpdate polls for it after reaching the main screen. The
 * tests cover a forced update, which has no close icon and stays up after opening the store, and a
 * closed optional one that is not offered again.
 */
package com.gardera.daxin.ui_im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** The update offered on the main screen when the server names a newer version. */
public class UpdateDialogTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        long ann = AppHost.signedIn("911000001", "Ann");
        // Ann has set her payment password, so the main screen does not ask for it first.
        BackendServer.post(ann, "user/changeTransPassWord", "{\"password\":\"123456\",\"agPassword\":\"123456\"}");
        // The device's store app opens store pages.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        shadowOf(AppHost.application().getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit VIEW intents resolve only to activities whose filter has the DEFAULT category,
        // together with the https scheme.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(AppHost.application().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** Launches the app to the main screen; returns the update dialog once it shows the new version, or null. */
    private static Dialog launchForUpdate(long waitMillis) {
        AppHost.launch();
        AppHost.follow();
        // A timeout is not an error here: the method returns null when no matching dialog
        // appeared.
        AppHost.runUntil(() -> update() != null, waitMillis);
        return update();
    }

    private static Dialog update() {
        // The title check on "1.0.2" keeps other start-up dialogs that might use the same layout
        // from matching.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.sb_confirm_update) != null
                && ((TextView) d.findViewById(R.id.tv_update_title)).getText().toString().contains("1.0.2")).findFirst().orElse(null);
    }

    @Test
    public void aForcedUpdateLeadsOnlyToTheStore() {
        BackendServer.setForceUpdate(1, "1.0.2");
        Dialog dialog = launchForUpdate(AppHost.WAIT);
        // With a forced update the close icon is hidden, leaving the store as the only way on.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_close_iv).getVisibility());
        dialog.findViewById(R.id.sb_confirm_update).performClick();
        Intent store = shadowOf(AppHost.application()).getNextStartedActivity();
        // The store address carries the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=com.gardera.daxin", store.getDataString());
        // The dialog stays up after the store opens, so the app cannot be used without updating.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aClosedUpdateIsNotOfferedAgain() {
        BackendServer.setForceUpdate(0, "1.0.2");
        Dialog dialog = launchForUpdate(AppHost.WAIT);
        dialog.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(dialog.isShowing());
        // AppHost.close ends the app before a fresh launch against the same backend state.
        AppHost.close();
        // Five seconds is enough time for the dialog to have appeared if it were going to, without
        // the full wait.
        assertEquals(null, launchForUpdate(5_000));
    }
}
