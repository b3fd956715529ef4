/*
 * Robolectric tests of the group QR code page, opened from the info page's share row. The first
 * test waits until ZXing decodes the shown image to the invite link, built from the app's H5 base,
 * the group's invite code and the user's remcode from the backend, then copies that link to the
 * clipboard. The second test checks the Telegram share button: with no matching app it opens the
 * store page, and once a matching activity is registered in Robolectric's package manager it sends
 * the image there. decode pads the drawable with white before reading it.
 */
package com.gardera.daxin.ui_im.activity.group;

import static com.gardera.daxin.ui_im.activity.group.GroupHost.create;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.ex;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.info;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.main;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.pause;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.post;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.text;
import static com.gardera.daxin.ui_im.activity.group.GroupHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;

/** The group's QR code and its sharing, from the info page's "Share". */
public class GroupQrcodeActivityTest extends AppTest {

    /**
     * ID of the signed-in account, set in setUp before each test.
     */
    private String me;

    @Before
    public void setUp() {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
    }

    @Test
    public void theQrCodeHoldsTheInviteLinkThatIsCopiedAndShared() throws Exception {
        String group = create(me, "Mine");
        Activity info = info(main(), group);
        info.findViewById(R.id.rl_group_share).performClick();
        Activity qr = AppHost.follow();
        ImageView code = qr.findViewById(R.id.iv_qrcode_group);
        // A one-slot array carries the decoded text out of the polling lambda, which can only
        // capture effectively final locals.
        String[] shown = new String[1];
        // decode returns null until an image is set and readable, so polling continues until the
        // code is drawn.
        assertTrue(AppHost.runUntil(() -> (shown[0] = decode(code.getDrawable())) != null));
        assertEquals("Mine", text(qr.findViewById(R.id.tv_group_name)));
        // The expected link is the H5 base, then the group's invite code from its ex data, a
        // colon, and the remcode from the user/inf reply's data object; for example, base "B",
        // invite "X" and remcode "R" give "BX:R".
        String link = LoginLogic.getInitH5() + ex(group).get("invite").getAsString() + ":"
                + post(me, "user/inf", "{}").getAsJsonObject("data").get("remcode").getAsString();
        assertEquals(link, shown[0]);

        // Copying puts the same link in the clipboard's first item and confirms with a toast.
        qr.findViewById(R.id.rl_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(qr.getString(R.string.s_group_link_copy_success), toast());
        AppHost.screenshot(qr, "group-qrcode");
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void telegramGetsTheScreenshotWhenInstalledElseTheStoreOpens() throws Exception {
        Activity info = info(main(), create(me, "Mine"));
        info.findViewById(R.id.rl_group_share).performClick();
        Activity qr = AppHost.follow();
        // Waits for the code image before sharing.
        AppHost.runUntil(() -> ((ImageView) qr.findViewById(R.id.iv_qrcode_group)).getDrawable() != null);
        qr.findViewById(R.id.rl_share_telegram).performClick();
        // With no Telegram activity known, sharing opens the store's details page for
        // org.telegram.messenger.
        assertEquals("market://details?id=org.telegram.messenger", shadowOf(AppHost.application()).getNextStartedActivity().getDataString());

        // Registers an activity that accepts ACTION_SEND of images in the default category, so
        // that the second tap finds a matching receiver.
        ComponentName telegram = new ComponentName("org.telegram.messenger.web", "org.telegram.ui.LaunchActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(qr.getPackageManager()).addActivityIfNotPresent(telegram);
        shadowOf(qr.getPackageManager()).addIntentFilterForActivity(telegram, send);
        // pause() keeps the second tap apart from the first.
        pause();
        qr.findViewById(R.id.rl_share_telegram).performClick();
        Intent shared = shadowOf(AppHost.application()).getNextStartedActivity();
        // This time the share goes straight to the registered activity with an image stream
        // attached.
        assertEquals(telegram, shared.getComponent());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The text of the QR code shown, on a white border as a scanner sees it; null while none is shown. */
    private static String decode(Drawable drawable) {
        // No drawable, or one without a positive intrinsic width, means there is nothing to read
        // yet.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return null;
        }
        // A 20-pixel white margin on every side: a 300 by 300 code becomes a 340 by 340 bitmap
        // with the code drawn at offset 20, 20, leaving the blank quiet zone a QR reader looks
        // for.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() + 40, drawable.getIntrinsicHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(20, 20);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        // The ARGB pixels are copied out row by row as the flat int array that RGBLuminanceSource
        // takes with the width and height.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
