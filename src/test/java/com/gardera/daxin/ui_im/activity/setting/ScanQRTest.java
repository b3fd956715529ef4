/*
 * Tests the QR scanner's pick-from-album path. The scanner is opened from the contacts tab's menu,
 * and the Album provider, registered under MediaStore's authority, serves one PNG that pick()
 * writes. pick() takes the album screen through its selection and hands the album's result back to
 * the scanner by hand. The tests then check what each code does: a stranger's code sends a friend
 * request, your own code only shows a hint, a friend's code opens the chat, a group invite joins
 * the group, and a picture with no code is refused.
 */
package com.gardera.daxin.ui_im.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.LynxActivityTest;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.QRCodeUtils;
import com.gardera.daxin.widget.ConstraintBottomNavView;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import io.openim.android.sdk.models.UserInfo;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Scanning a QR code from a picture of the album, from the contacts tab. */
public class ScanQRTest extends AppTest {

    /** The device's picture store, holding one picture. */
    public static final class Album extends ContentProvider {
        /**
         * Set by pick() before the provider is registered; query reads it each time it runs.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be created and queried.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query gets exactly one row, whatever the uri, selection or sort. The values
            // are path, mime type, width 200, height 200 and file size, in that order. This only
            // works if the caller asks for five columns in that order, because MatrixCursor.addRow
            // rejects a row whose length differs from the projection's.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getPath(), "image/png", 200, 200, picture.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The album is only ever queried; the other operations report no type, insert nothing
            // and change zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private long ann;
    private long bob;

    @Before
    public void setUp() {
        AppHost.startServers();
        // Camera and media-image permissions are granted ahead of time, so neither the scanner nor
        // the album asks for them.
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ann = AppHost.signedIn("911000001", "Ann");
        bob = BackendServer.createUser("84", "911000002", "pass1234", "Bob");
    }

    /**
     * Reads a user's remcode from the backend's user/inf reply. A scanned code is the H5 base
     * address followed by this value.
     */
    private static String remcode(long user) {
        return JsonParser.parseString(BackendServer.post(user, "user/inf", "{}")).getAsJsonObject()
                .getAsJsonObject("data").get("remcode").getAsString();
    }

    /** The scanner, opened from the contacts tab's menu. */
    private static ScanQRActivity scanner() {
        AppHost.launch();
        Activity main = AppHost.follow();
        ((ConstraintBottomNavView) main.findViewById(R.id.rv_main_navigation)).getNavItemView(2).performClick();
        // The contacts tab's menu icon appears only after the tab is shown, so the test waits for
        // it.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.iv_contact_top_menu) != null));
        main.findViewById(R.id.iv_contact_top_menu).performClick();
        shadowOf(AppHost.application()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_scan_qr).performClick();
        return (ScanQRActivity) AppHost.follow();
    }

    /** The album holds a picture of the text's QR code (or a photo without one); the user picks it in the scanner. */
    private static void pick(ScanQRActivity scanner, String code) throws IOException {
        // With no code, the picture is 200 × 200 random pixels. Seed 7 makes it the same on each
        // run, and it holds no QR code.
        Bitmap picture = code != null ? QRCodeUtils.generateQRCode(code, 200) : Bitmap.createBitmap(
                new java.util.Random(7).ints(200 * 200).toArray(), 200, 200, Bitmap.Config.ARGB_8888);
        // The file is written, and Album.picture pointed at it, before the provider is registered,
        // because query reads the path and length from it.
        Album.picture = new File(scanner.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(Album.picture)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering Album under MediaStore's authority makes the album's media queries reach it.
        Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        scanner.findViewById(R.id.iv_scan_album).performClick();
        // The application's record of the started activity is cleared here. The album itself is
        // started from the for-result intent the scanner recorded, which peek leaves in place.
        shadowOf(AppHost.application()).getNextStartedActivity();
        Activity album = AppHost.start(shadowOf(scanner).peekNextStartedActivityForResult().intent);
        RecyclerView grid = album.findViewById(R.id.rv_media_select_list);
        // The grid shows exactly the one picture the Album provider returns.
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 1));
        grid.getChildAt(0).findViewById(R.id.fl_media_select_check).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        album.findViewById(R.id.fab_media_select_floating).performClick();
        // Here the for-result record is taken, and the album's result code and data are delivered
        // to the scanner as the system would on return.
        ShadowActivity.IntentForResult started = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(started.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    /**
     * Polls until the latest toast's view, read as a TextView, shows exactly the given text. It
     * returns false if that never happens within runUntil's limit.
     */
    private static boolean toasted(String text) {
        return AppHost.runUntil(() -> ShadowToast.getLatestToast() != null
                && text.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    @Test
    public void aPictureOfAUsersCodeSendsHimAFriendRequest() throws IOException {
        ScanQRActivity scanner = scanner();
        // Bob is not yet a friend, so the scan sends him a request, shows the success toast and
        // closes the scanner.
        pick(scanner, LoginLogic.getInitH5() + remcode(bob));
        assertTrue(toasted(scanner.getString(R.string.s_search_result_add_friend_success)));
        assertTrue(scanner.isFinishing());
        // When Bob accepts, Ann appears among his friends, which proves the request reached the IM
        // server.
        ImServer.acceptFriendApplication(String.valueOf(bob), String.valueOf(ann), "ok");
        assertTrue(ImServer.getFriends(String.valueOf(bob)).stream().map(UserInfo::getUserID).anyMatch(String.valueOf(ann)::equals));
    }

    @Test
    public void aFriendsCodeOpensTheChatAndTheOwnCodeOnlyTellsSo() throws IOException {
        ImServer.makeFriends(String.valueOf(ann), String.valueOf(bob));
        ScanQRActivity own = scanner();
        // Scanning your own code shows a hint and leaves the scanner open.
        pick(own, LoginLogic.getInitH5() + remcode(ann));
        assertTrue(toasted(own.getString(R.string.add_friend_self_hint)));
        assertFalse(own.isFinishing());

        // A second scanner is started straight from the first, since the first one is still open.
        ScanQRActivity scanner = (ScanQRActivity) AppHost.start(new android.content.Intent(own, ScanQRActivity.class));
        pick(scanner, LoginLogic.getInitH5() + remcode(bob));
        // A friend's code opens the chat with him, and the scanner finishes.
        Activity chat = AppHost.follow();
        assertTrue(chat instanceof ChatDescActivity);
        assertEquals(String.valueOf(bob), ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revUserID);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aGroupCodeJoinsTheGroupAndAPictureWithoutACodeIsRefused() throws IOException {
        // The invite string from the new group is put into the code before Bob's remcode,
        // separated by a colon.
        String invite = LynxActivityTest.newGroup(bob, "Fun");
        ScanQRActivity blank = scanner();
        // A picture without a code ends in the scan-failure toast.
        pick(blank, null);
        assertTrue(toasted(blank.getString(R.string.s_scan_pic_fail)));

        ScanQRActivity scanner = (ScanQRActivity) AppHost.start(new android.content.Intent(blank, ScanQRActivity.class));
        pick(scanner, LoginLogic.getInitH5() + invite + ":" + remcode(bob));
        Activity chat = AppHost.follow();
        String groupID = ((ChatListToDesc) chat.getIntent().getSerializableExtra("type")).revGroupID;
        // The chat that opens is the group's, and Ann is now one of its members on the IM server.
        assertTrue(ImServer.getGroupMembers(groupID).stream().anyMatch(m -> m.getUserID().equals(String.valueOf(ann))));
    }
}
