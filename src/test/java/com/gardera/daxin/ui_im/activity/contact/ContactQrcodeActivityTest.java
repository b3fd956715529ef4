/*
 * Drives the app from sign-in through the add-friend screen to the user's QR card and checks what
 * the card shows. The test first reads the user's remcode from the stub backend. It then follows
 * each started activity through AppHost and waits until the QR image is a real bitmap. It decodes
 * that bitmap with ZXing and checks the result, and the clipboard after the copy-link tap, against
 * a link built from the backend address and that remcode.
 */
package com.gardera.daxin.ui_im.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Map;

import stub.backend.BackendServer;
import stub.im.ImServer;

/** My QR card, opened from the add-friend hub's "Invite code" row. */
public class ContactQrcodeActivityTest extends AppTest {

    @Test
    public void myCardEncodesMyInvitationLink() throws Exception {
        AppHost.startServers();
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS);
        long me = AppHost.signedIn("900000001", "Me");
        // The remcode comes from the stub backend's user/inf reply under data.remcode, so the
        // expected link matches whatever code the server issued rather than a fixed value.
        String remcode = JsonParser.parseString(BackendServer.post(me, "user/inf", "{}"))
                .getAsJsonObject().getAsJsonObject("data").get("remcode").getAsString();
        AppHost.launch();
        MainActivity main = (MainActivity) AppHost.follow();
        // Waits until the IM stub sees a connected user, so the screens opened next run with the
        // IM session in place.
        assertTrue(AppHost.runUntil(() -> ImServer.getConnectedUserID() != null));
        AddFriendsActivity.start(main);
        AppHost.follow().findViewById(R.id.sb_invite_code).performClick();
        ContactQrcodeActivity card = (ContactQrcodeActivity) AppHost.follow();
        ImageView qr = card.findViewById(R.id.iv_qrcode_contact);
        // The loading image gives way to the code.
        assertTrue(AppHost.runUntil(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() > 100));

        // The expected link is https, the backend address and the remcode as one path segment; the
        // same string must match both the QR payload and the clipboard.
        String link = "https://" + BackendServer.getAddress() + "/" + remcode;
        assertEquals(link, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        assertEquals("Me", ((TextView) card.findViewById(R.id.tv_contact_name)).getText().toString());
        AppHost.screenshot(card, "my-card");
        // Copy-link writes to the system clipboard; the first item of the primary clip is compared
        // below.
        card.findViewById(R.id.rl_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Reads the QR code shown, on a white border as a scanner sees it. */
    private static String decode(Bitmap shown) throws Exception {
        // Adds 40 pixels to each side length so the drawn code sits 20 pixels in from every edge
        // on white; a 300 by 300 code gives a 340 by 340 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(shown.getWidth() + 40, shown.getHeight() + 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(shown, 20, 20, null);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // getPixels fills the array row by row with stride w, the packed ARGB layout that
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // TRY_HARDER makes the reader search more thoroughly; decode throws when no code is found,
        // which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }
}
