/*
 * Tests sending pictures and videos into a friend's chat from the gallery, camera and video
 * buttons. Media is a ContentProvider that setUp registers under MediaStore's authority, holding
 * one in-memory SQLite table of files. add() writes rows for files the tests create, query()
 * narrows them by media type for image or video URIs, and insert() with openFile() let the app
 * save a camera photo through it. Each sending test picks in the grid, confirms and hands the
 * result back to the chat with resultBack. It then polls the IM stub until the peer's last message
 * has the expected content type. Helpers from ChatMediaTest open the chat, tap views and read
 * toasts.
 */
package com.gardera.daxin.ui_im.activity;

import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.friendsChat;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.last;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.lastRow;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.picture;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.resultBack;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.startedForResult;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.tap;
import static com.gardera.daxin.ui_im.activity.chat.ChatMediaTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardera.daxin.AppHost;
import com.gardera.daxin.AppTest;
import com.gardera.daxin.R;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.adapter.MediaSelectAdapter;
import com.gardera.daxin.ui_im.bean.MediaBean;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.openim.android.sdk.models.Message;
import stub.backend.BackendServer;
import stub.im.ImServer;

/** Pictures and videos from the chat's gallery, camera and video buttons. */
public class MediaSelectActivityTest extends AppTest {

    /** The device's media store: one table of files, read as MediaStore's Files, Images and Video tables. */
    public static final class Media extends ContentProvider {
        /**
         * Set by onCreate and shared with the static add(), so rows can be added only after setUp
         * has registered the provider.
         */
        static SQLiteDatabase db;

        /**
         * Width and height go in as text, as the table declares them, so "-1" is stored as given.
         * The mime type follows the type: image/jpeg for pictures, video/mp4 otherwise.
         * date_modified is in seconds, e.g. 12_345 ms gives 12.
         */
        static void add(File file, int type, String width, String height, long duration) {
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("mime_type", type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? "image/jpeg" : "video/mp4");
            row.put("media_type", type);
            row.put("width", width);
            row.put("height", height);
            row.put("_size", file.length());
            row.put("duration", duration);
            row.put("date_modified", file.lastModified() / 1000);
            db.insert("files", null, row);
        }

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, made empty each time the provider is
            // created.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, mime_type TEXT,"
                    + " media_type INTEGER, width TEXT, height TEXT, _size INTEGER, duration INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            // Image URIs are narrowed to media_type 1 and video URIs to 3; a Files URI keeps the
            // caller's selection as is. E.g. an images query with "_size>0" runs "media_type=1 AND
            // (_size>0)"; the brackets keep an OR in the selection inside the type filter.
            String type = path.contains("/images/") ? "1" : path.contains("/video/") ? "3" : null;
            String where = type == null ? selection : "media_type=" + type + (selection == null ? "" : " AND (" + selection + ")");
            return db.query("files", projection, where, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** A new picture: its row, and its file under the relative path the app gives. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // The folder comes from the relative path the app gives, under the public external
            // storage; the display name becomes the file name in it.
            File folder = Environment.getExternalStoragePublicDirectory(row.getAsString("relative_path"));
            row.put("_data", new File(folder, row.getAsString("_display_name")).getPath());
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            // The table has no relative_path or is_pending column, so both are dropped before the
            // row is stored.
            row.remove("relative_path");
            row.remove("is_pending");
            return ContentUris.withAppendedId(uri, db.insert("files", null, row));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try (Cursor row = db.query("files", new String[] {"_data"}, "_id=" + ContentUris.parseId(uri), null, null, null, null)) {
                row.moveToFirst();
                File file = new File(row.getString(0));
                // The folder is made first so the file can be opened for writing even where no
                // folder exists yet.
                file.getParentFile().mkdirs();
                // parseMode turns the caller's mode string, such as "w" or "rw", into open flags.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
            }
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id in the URI alone; the selection and its arguments are ignored.
            return db.delete("files", "_id=" + ContentUris.parseId(uri), null);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Changes nothing and reports one row.
            return 1;
        }
    }

    private String me;
    private String peer;
    /**
     * The single-chat conversation id for me and peer, used to read the messages the peer
     * received.
     */
    private String conversation;

    @Before
    public void setUp() {
        AppHost.startServers();
        // Media and camera permissions are granted up front so the gallery and camera open without
        // a permission prompt.
        AppHost.allow(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.CAMERA);
        me = String.valueOf(AppHost.signedIn("900000001", "Me"));
        peer = String.valueOf(BackendServer.createUser("84", "900000002", "pass1234", "Peer"));
        conversation = ImServer.singleConversationID(me, peer);
        // The provider takes over MediaStore's authority, so the app's media queries come to
        // Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    // ------------------------------------------------------------------------------------------ jobs

    @Test
    public void aPictureChosenInTheGalleryArrivesAsAPictureMessage() throws IOException {
        Media.add(picture("beach.jpg"), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        ChatDescActivity chat = friendsChat(me, peer);
        Activity gallery = gallery(chat);
        RecyclerView grid = gallery.findViewById(R.id.rv_media_select_list);
        tap(grid.getChildAt(0).findViewById(R.id.fl_media_select_check));
        tap(gallery.findViewById(R.id.fab_media_select_floating));
        resultBack(chat, gallery);
        // Content type 102 is a picture message; the wait polls the peer's side on the IM stub.
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 102));
        Message got = last(ImServer.getMessages(peer, conversation));
        assertEquals(64, got.getPictureElem().getSourcePicture().getWidth());
        assertTrue(got.getPictureElem().getSourcePicture().getUrl().endsWith("beach.jpg"));
        // Lets the new chat row render before the screenshot and the tap on its picture.
        AppHost.runUntil(() -> false, 600);
        AppHost.screenshot(chat, "chat-picture");
        // Tapped, the picture opens full screen from its address.
        tap(lastRow(chat).findViewById(R.id.iv_cdItem_image_image));
        Activity preview = AppHost.follow();
        // The preview gets a list holding just the picture's source URL.
        assertEquals(List.of(got.getPictureElem().getSourcePicture().getUrl()),
                preview.getIntent().getStringArrayListExtra("imageList"));
    }

    // ------------------------------------------------------------------------------------------ rules

    @Test
    public void theGalleryListsOnlyWhatCanBeSent() throws IOException {
        Media.add(picture("ok.jpg"), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        Media.add(file("tiny.jpg", 500), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "8", "8", 0);
        Media.add(picture("unsized.jpg"), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "-1", "-1", 0);
        File gone = picture("gone.jpg");
        Media.add(gone, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        gone.delete();
        Media.add(file("clip.mp4", 20_000), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "640", "480", 2_000);
        Media.add(file("blink.mp4", 20_000), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "640", "480", 500);
        Media.add(file("small.mp4", 5_000), MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "640", "480", 2_000);

        Activity gallery = gallery(friendsChat(me, peer));
        TabLayout tabs = gallery.findViewById(R.id.tl_media_select_tab);
        // Of the seven rows only ok.jpg and clip.mp4 are shown. The 500-byte 8x8 picture, the one
        // with -1 size, the one whose file was deleted, the 500 ms video and the 5,000-byte video
        // are all left out.
        assertEquals(List.of("ok.jpg", "clip.mp4"), shown(gallery));
        // Tab 2 holds videos only; tab 0 lists both kinds again.
        tabs.getTabAt(2).select();
        assertEquals(List.of("clip.mp4"), shown(gallery));
        tabs.getTabAt(0).select();
        assertEquals(List.of("ok.jpg", "clip.mp4"), shown(gallery));
    }

    @Test
    public void theAlbumListOpensFromAnEmptyVideosTab() throws IOException {
        Media.add(picture("only.jpg"), MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        MediaSelectActivity gallery = (MediaSelectActivity) gallery(friendsChat(me, peer));
        ((TabLayout) gallery.findViewById(R.id.tl_media_select_tab)).getTabAt(2).select();
        // With only a picture stored the videos tab is empty, and the title bar's right view still
        // opens the album dialog.
        assertEquals(List.of(), shown(gallery));
        tap(gallery.getTitleBar().getRightView());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oneChoiceAtATimeAndAVanishedPictureLeavesTheGrid() throws IOException {
        File first = picture("first.jpg");
        File second = picture("second.jpg");
        // The grid shows the newest first: first.jpg, then second.jpg, even when writing them crossed a second.
        first.setLastModified(second.lastModified() + 1_000);
        Media.add(first, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        Media.add(second, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "64", "64", 0);
        ChatDescActivity chat = friendsChat(me, peer);
        Activity gallery = gallery(chat);
        RecyclerView grid = gallery.findViewById(R.id.rv_media_select_list);
        // Both rows must be bound before their check boxes are tapped.
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 2));
        tap(grid.getChildAt(0).findViewById(R.id.fl_media_select_check));
        // Checking the second picture unchecks the first: one choice at a time.
        tap(grid.getChildAt(1).findViewById(R.id.fl_media_select_check));
        assertFalse(((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_media_select_check)).isChecked());
        assertTrue(((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_media_select_check)).isChecked());

        // The grid's child order is taken to match the adapter's data order.
        int index = shown(gallery).indexOf("first.jpg");
        first.delete();
        // Once its file is gone, tapping first.jpg shows the error toast and removes it. That
        // leaves only second.jpg, which stays chosen and is the one sent.
        tap(grid.getChildAt(index).findViewById(R.id.fl_media_select_check));
        assertEquals(gallery.getString(R.string.media_select_error), toast());
        assertEquals(1, shown(gallery).size());
        tap(gallery.findViewById(R.id.fab_media_select_floating));
        resultBack(chat, gallery);
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 102));
        assertTrue(last(ImServer.getMessages(peer, conversation)).getPictureElem().getSourcePicture().getUrl().endsWith("second.jpg"));
    }

    @Test
    public void aPhotoFromTheCameraArrivesAndACancelledOneSendsNothing() throws IOException {
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        // First a cancelled capture, then a taken one, on the same chat.
        for (boolean taken : new boolean[] {false, true}) {
            tap(chat.findViewById(R.id.rlPhoto));
            // Each tap on the photo button starts a camera screen for a result, and that screen
            // starts the system capture intent.
            Activity camera = startedForResult(chat);
            Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The system camera writes the photo where it was told, or nothing.
            File output = (File) camera.getIntent().getSerializableExtra("file");
            if (taken) {
                try (FileOutputStream out = new FileOutputStream(output)) {
                    // A 32 x 48 JPEG written to the file named by the camera screen's "file"
                    // extra, so the height of 48 can be checked on the message.
                    Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
            // Delivers the capture's result as the system camera would, after which the camera
            // screen finishes.
            shadowOf(camera).receiveResult(capture, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            assertTrue(camera.isFinishing());
            resultBack(chat, camera);
            AppHost.runUntil(() -> false, 1_000);
            // After the cancelled round no file is left at the target; after the taken one the
            // photo is there.
            assertEquals(taken, output.exists());
        }
        Message got = last(ImServer.getMessages(peer, conversation));
        assertEquals(102, got.getContentType());
        assertEquals(48, got.getPictureElem().getSourcePicture().getHeight());
        assertEquals(3, ImServer.getMessages(peer, conversation).size());
    }

    @Test
    public void aVideoChosenFromTheVideosArrivesWithItsLength() throws IOException {
        File clip = file("clip.mp4", 20_000);
        Media.add(clip, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, "640", "480", 4_000);
        // Robolectric's retriever reports 4000 ms for this path; the message carries 4, the length
        // in seconds.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ChatDescActivity chat = friendsChat(me, peer);
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlVideo));
        Activity videos = startedForResult(chat);
        RecyclerView grid = videos.findViewById(R.id.rv_media_select_list);
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() == 1));
        tap(grid.getChildAt(0).findViewById(R.id.fl_media_select_check));
        tap(videos.findViewById(R.id.fab_media_select_floating));
        resultBack(chat, videos);
        // Content type 104 is a video message.
        assertTrue(AppHost.runUntil(() -> last(ImServer.getMessages(peer, conversation)).getContentType() == 104));
        Message got = last(ImServer.getMessages(peer, conversation));
        assertEquals(4, got.getVideoElem().getDuration());
        assertEquals("video/mp4", got.getVideoElem().getVideoType());
        assertTrue(got.getVideoElem().getVideoUrl().endsWith("clip.mp4"));
        // Tapped, the video plays from its address.
        AppHost.runUntil(() -> false, 600);
        // The tap on the video row's thumbnail opens the player, whose VideoView is given the
        // video's URL.
        tap(lastRow(chat).findViewById(R.id.iv_cdItem_video_image));
        Activity player = AppHost.follow();
        assertEquals(got.getVideoElem().getVideoUrl(),
                shadowOf((VideoView) player.findViewById(R.id.vv_video_play_view)).getVideoURIString());
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** Opens the gallery from the chat's bottom panel and waits for its grid. */
    private static Activity gallery(ChatDescActivity chat) {
        tap(chat.findViewById(R.id.ivAdd));
        tap(chat.findViewById(R.id.rlGallery));
        Activity gallery = startedForResult(chat);
        RecyclerView grid = gallery.findViewById(R.id.rv_media_select_list);
        // The wait needs at least one row, so every test that opens the gallery stores some media
        // first; an empty gallery would fail here.
        assertTrue(AppHost.runUntil(() -> grid.getChildCount() > 0));
        return gallery;
    }

    /** The names of the files the grid shows, in order. */
    private static List<String> shown(Activity gallery) {
        RecyclerView grid = gallery.findViewById(R.id.rv_media_select_list);
        // Lets 300 ms of work run so a tab change has reloaded the data; the names come from the
        // adapter's data, not from the bound views.
        AppHost.runUntil(() -> false, 300);
        List<String> names = new ArrayList<>();
        for (MediaBean media : ((MediaSelectAdapter) grid.getAdapter()).getData()) {
            names.add(new File(media.getPath()).getName());
        }
        return names;
    }

    /** A file of the size in the device's movies folder (its bytes are no real media). */
    private static File file(String name, int size) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds zero bytes of the given length, so its _size is exactly that, e.g.
            // 500 for tiny.jpg.
            out.write(new byte[size]);
        }
        return file;
    }
}
