/*
 * Checks the daily announcement dialog that the main screen shows at start-up, with the text set
 * on the backend for the signed-in user Mia. startAndFirstDialog launches the app, confirms the
 * main screen and waits up to 15 seconds for any dialog. tapLink sends a down and up touch at the
 * first link, so the TextView's own link handling runs. The first test covers markup stripping,
 * the link opening BrowserActivity, sharing as an ACTION_SEND wrapped in another intent, and
 * closing, which lets start-up go on. The second checks that a second launch the same day shows no
 * announcement.
 */
package com.gardera.daxin.ui_im.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stub.backend.BackendServer;

/** The announcement of the day from the user's data, shown when the main screen starts. */
public class DailyAnnouncementsDialogTest extends AppTest {

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        AppHost.signedIn("914000001", "Mia");
    }

    /** Starts the app from its launcher and returns the first dialog the main screen shows, or null. */
    private static Dialog startAndFirstDialog() {
        AppHost.launch();
        assertTrue(AppHost.follow() instanceof MainActivity);
        // runUntil's result is ignored, so on timeout the method returns whatever the latest
        // dialog is, null when none showed.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null, 15_000);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the text of the content at the start of its first link, as a finger would. */
    private static void tapLink(TextView content) {
        Spanned text = (Spanned) content.getText();
        // Only the first URLSpan is tapped; the index fails if the text has no link.
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        // One character past the span start puts the point inside the link rather than on its left
        // edge.
        int offset = text.getSpanStart(link) + 1;
        Layout layout = content.getLayout();
        int line = layout.getLineForOffset(offset);
        // getPrimaryHorizontal is measured in layout coordinates, and the total left padding turns
        // it into view coordinates.
        float x = layout.getPrimaryHorizontal(offset) + content.getTotalPaddingLeft();
        // The vertical centre of the link's line, shifted by the top padding into view
        // coordinates.
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + content.getTotalPaddingTop();
        long now = SystemClock.uptimeMillis();
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release 50 ms after the press at the same point makes a tap, not a long press or a
        // drag.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void announcementShowsOnStartAndItsLinkOpensTheBrowser() {
        // The announcement holds HTML bold tags around "news" and a bare https address.
        BackendServer.setDailyAnnouncement("Big <b>news</b> at https://example.org/news today");
        Dialog dialog = startAndFirstDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.tv_content);
        // The tags are gone from the text, leaving the plain words.
        assertEquals("Big news at https://example.org/news today", content.getText().toString());

        tapLink(content);
        Intent browser = shadowOf(AppHost.application()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The "url" extra is exactly the linked address, without the trailing " today".
        assertEquals("https://example.org/news", browser.getStringExtra("url"));

        dialog.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(AppHost.application()).getNextStartedActivity();
        // The started intent carries the actual send intent under EXTRA_INTENT, and the text
        // shared is the stripped announcement.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Big news at https://example.org/news today", sent.getStringExtra(Intent.EXTRA_TEXT));

        // One click a second: the dialog's clicks share one SingleClick join point.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(R.id.dialog_close_iv).performClick();
        // The poll ends once another dialog has replaced this one as the latest.
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        assertFalse(dialog.isShowing());
        // The start-up goes on: the user without a payment password is asked to set one.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // The new dialog has no content view, so it is not a second announcement.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) == null);
    }

    @Test
    public void announcementShowsOnceADay() {
        BackendServer.setDailyAnnouncement("Maintenance tonight");
        Dialog first = startAndFirstDialog();
        assertEquals("Maintenance tonight", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        first.dismiss();

        // Resetting makes the latest dialog null unless the second launch shows one.
        ShadowDialog.reset();
        Dialog second = startAndFirstDialog();
        // Either no dialog at all or a dialog of another kind passes.
        assertTrue(second == null || second.findViewById(R.id.tv_content) == null);
    }
}
