/*
 * Tests the profile screen opened right after registering: profileScreen registers a fresh number
 * through the login screen, then each test fills or skips the profile. The Gallery provider stands
 * in for the device's media store, serving one generated picture, so the media picker has exactly
 * one item to pick. Screens started for a result are driven by hand: startedForResult runs the
 * started screen, and resultBack later hands that screen's result to the caller, and the two are
 * called in that order for each child screen. Results are checked in the main screen's intent, the
 * IM stub's user record and a fresh login on the backend.
 */
package com.gardera.daxin.ui_im.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.MainActivity;

import org.junit.After;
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

import stub.backend.BackendServer;
import stub.im.ImServer;

/** Completing the profile after registering (RegisterModifyActivity). */
public class RegisterModifyTest extends AppTest {

    /** The device's picture store with one photo in it. */
    public static final class Gallery extends ContentProvider {
        /**
         * Shared with query, so holds has to run before anything asks the store for pictures.
         */
        static File photo;

        /** Makes the store hold this one picture, 64x64 and over 1 KB as a photo is. */
        public static void holds(File file) throws IOException {
            photo = file;
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 64 * 64; i++) {
                // The colour changes with each pixel, so the PNG is not a flat image; pixel 65,
                // for example, sits at column 1, row 1.
                bitmap.setPixel(i % 64, i / 64, Color.rgb(i * 7, i * 13, i * 31)); // a picture, not a blank
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // From here, queries to the media store's authority are answered by this provider.
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Whatever is asked, the reply is the same single row, so it fits only a caller asking
            // for five columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The size column is the file's real length, so it agrees with the picture written in
            // holds.
            cursor.addRow(new Object[]{photo.getPath(), "image/jpeg", 64, 64, photo.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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

    @Before
    public void setUp() {
        AppHost.startServers();
        // Reading images is granted up front, so the avatar picker opens straight to the gallery
        // instead of asking for permission.
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES);
        SPUtils.getInstance("").clear();
    }

    @After
    public void endRequests() {
        AppHost.stopRequests();
    }

    /** Registers 922222222 on the login screen, which then opens this screen. */
    private static RegisterModifyActivity profileScreen() {
        AppHost.launch();
        IMLoginActivity login = (IMLoginActivity) AppHost.follow();
        // The area list has to be loaded before the number is typed, as on the login screen.
        AppHost.runUntil(() -> IMLoginActivity.getAreaList(login).size() == 4);
        tap(login.findViewById(R.id.login_go_register_tv));
        type(login, R.id.login_phone_et, "922222222");
        tap(login.findViewById(R.id.login_input_ver_code_countdown));
        // Submitting only after the code has been filled in lets registration succeed.
        AppHost.runUntil(() -> IMLoginActivity.getVerCodeEditText(login).length() > 0);
        tap(login.findViewById(R.id.login_submit_sb));
        return (RegisterModifyActivity) AppHost.follow();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(View view) {
        // Two seconds pass before each tap, so two taps on the same view are not dropped as a
        // double tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
    }

    private static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The system's part: the screen the caller started for a result runs, and its result goes back. */
    private static Activity startedForResult(Activity caller) {
        // The start is also recorded on the application, and that copy is drained here, so a later
        // check for started screens does not count it.
        shadowOf(AppHost.application()).getNextStartedActivity();
        // Peeking leaves the request queued on the caller, where resultBack takes it off to match
        // the result to it.
        return AppHost.start(shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    private static void resultBack(Activity caller, Activity child) {
        // Taking the request off the queue here pairs this result with the request
        // startedForResult peeked at.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // The child's own result code and data go back, so what the caller sees is whatever the
        // child set before finishing.
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void profileWithAvatarIsSavedAndMainScreenOpens() throws IOException {
        Gallery.holds(new File(AppHost.application().getCacheDir(), "photo.jpg"));

        RegisterModifyActivity screen = profileScreen();
        tap(screen.findViewById(R.id.register_modify_headPic_iv));
        // The first screen started for a result is the media picker.
        Activity select = startedForResult(screen);
        RecyclerView grid = select.findViewById(R.id.rv_media_select_list);
        // The grid fills in from the Gallery provider on the main loop, with exactly the one
        // picture.
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 1));
        tap(grid.getChildAt(0).findViewById(R.id.fl_media_select_check));
        tap(select.findViewById(R.id.fab_media_select_floating));
        // The picker's selection is handed back before the crop screen is run, because the profile
        // screen starts the crop step only after it gets the picked picture.
        resultBack(screen, select);
        // This device has no crop screen: the picture is uploaded as it is.
        Activity crop = startedForResult(screen);
        resultBack(screen, crop);

        type(screen, R.id.register_modify_nickname_et, "Ann");
        type(screen, R.id.register_modify_username_et, "ann_99");
        type(screen, R.id.register_modify_login_psd_et, "newpass1");
        type(screen, R.id.register_modify_login_psd_again_et, "newpass1");
        String id = String.valueOf(BackendServer.userIdByPhone("84", "922222222"));
        // Submitting waits until the picture is in the IM stub's file store, so the profile is
        // saved with an address that already exists.
        assertTrue(AppHost.runUntil(() -> ImServer.getStorageDir().list((dir, name) -> name.endsWith("photo.jpg")).length == 1));
        tap(screen.findViewById(R.id.register_modify_submit_sb));
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        // After registering, the main screen opens with index 1.
        assertEquals(1, main.getIntent().getIntExtra("index", -1));
        assertEquals("Ann", ImServer.getUser(id).getNickname());
        assertFalse(ImServer.getUser(id).getFaceURL().isEmpty());
        // Logging in again with the new password proves the profile save changed the account
        // password too.
        assertTrue(BackendServer.post(0, "login",
                "{\"area\":\"84\",\"phone\":\"922222222\",\"passWord\":\"newpass1\",\"type\":1}").contains("\"code\":200"));
    }

    @Test
    public void fieldsAreCheckedBeforeSavingAndTheServerWordIsShown() {
        RegisterModifyActivity screen = profileScreen();
        View submit = screen.findViewById(R.id.register_modify_submit_sb);
        // Review mode is off: the payment password fields are shown as well.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_pay_area).getVisibility());
        tap(submit);
        // Each tap below fails one local check in turn, and the toast names the first field still
        // wrong.
        assertEquals(screen.getString(R.string.s_register_modify_name_tip2), toast());
        type(screen, R.id.register_modify_nickname_et, "Ann");
        tap(submit);
        assertEquals(screen.getString(R.string.s_user_reset_name_hint), toast());
        type(screen, R.id.register_modify_username_et, "a");
        type(screen, R.id.register_modify_login_psd_et, "newpass1");
        // With the confirmation left empty, the passwords count as not matching.
        tap(submit);
        assertEquals(screen.getString(R.string.s_password_fail_hint), toast());
        type(screen, R.id.register_modify_login_psd_again_et, "newpass1");
        type(screen, R.id.register_modify_pay_psd_et, "123456");
        tap(submit);
        assertEquals(screen.getString(R.string.s_password_pay_fail_hint), toast());
        type(screen, R.id.register_modify_pay_psd_again_et, "123456");
        tap(submit);
        // Every field now passes the local checks, but the one-letter username is refused by the
        // server, whose own wording is shown.
        assertTrue(AppHost.runUntil(() -> "The username must have 3 to 20 letters, digits or _".equals(toast())));
        // The refusal opened no other screen.
        assertEquals(null, shadowOf(AppHost.application()).getNextStartedActivity());
        // Skipping leaves the profile as registered and opens the main screen.
        tap(screen.findViewById(R.id.register_modify_skip_tv));
        Activity main = AppHost.follow();
        assertTrue(main instanceof MainActivity);
        // Skipping opens the main screen with the same index 1 as a completed profile.
        assertEquals(1, main.getIntent().getIntExtra("index", -1));
        assertTrue(screen.isFinishing());
    }
}
