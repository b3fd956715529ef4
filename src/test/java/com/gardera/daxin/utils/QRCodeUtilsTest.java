/*
 * Checks that the QR share chooser wraps a send intent whose image stream is a content URI from
 * the app's own file provider, with the authority being the package name plus ".provider".
 */
package com.gardera.daxin.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.gardera.daxin.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A QR code picture handed to another app. */
public class QRCodeUtilsTest extends AppTest {

    @Test
    public void theSharedQrCodeGoesOutThroughTheAppsFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Intent chooser = QRCodeUtils.getShareQRCodeIntent(app, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "Join");
        // The chooser carries the real share intent in EXTRA_INTENT, and the picture URI sits in
        // that intent's EXTRA_STREAM.
        Uri picture = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals(app.getPackageName() + ".provider", picture.getAuthority());
    }
}
