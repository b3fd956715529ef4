/*
 * Lets the user pick videos from the device or record one, and returns the picks to a listener.
 * start checks maxSelect and the video-read permission, then opens the screen; onStartResult turns
 * the screen's answer into onSelected or onCancel. On creation, loadVideos reads MediaStore on a
 * pool thread and posts the list to showVideos. showVideos fills mAllVideo and the per-folder
 * mAllAlbum, and the adapter always shows one of these lists by reference. mSelectVideo, handed to
 * the adapter, holds the checks and drives the floating button; onRestart, recording, album choice
 * and confirm all update these collections.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseAdapter;
import com.hjq.base.BaseDialog;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.widget.view.FloatActionButton;
import com.gardera.daxin.R;
import com.gardera.daxin.action.StatusAction;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ThreadPoolManager;
import com.gardera.daxin.ui_im.adapter.MediaSelectAdapter;
import com.gardera.daxin.ui_im.bean.MediaBean;
import com.gardera.daxin.ui_im.bean.MediaData;
import com.gardera.daxin.ui_im.dialog.AlbumDialog;
import com.gardera.daxin.widget.StatusLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *    desc   : 选择视频
 *
 * A grid of the device's videos (MediaStore), newest first, with an album filter on the title
 * bar's right. Up to maxSelect videos can be checked; the floating button records a video while
 * nothing is checked and confirms the choice otherwise. The caller hears the chosen videos.
 */
public final class VideoSelectActivity extends AppActivity
        implements StatusAction,
        BaseAdapter.OnItemClickListener,
        BaseAdapter.OnItemLongClickListener,
        MediaSelectAdapter.OnMediaClickListener {

    /**
     * Keys for the maximum count passed in and for the chosen list passed back.
     */
    private static final String INTENT_KEY_IN_MAX_SELECT = "maxSelect";
    private static final String INTENT_KEY_OUT_VIDEO_LIST = "videoList";

    public static void start(BaseActivity activity, OnVideoSelectListener listener) {
        // One video at most when no count is given.
        start(activity, 1, listener);
    }

    public static void start(BaseActivity activity, int maxSelect, OnVideoSelectListener listener) {
        if (maxSelect < 1) {
            // A count below one throws before any permission is asked.
            throw new IllegalArgumentException("maxSelect must be >= 1");
        }
        ModelHelpers.withPermissionInterceptor(XXPermissions.with(activity)
                        .permission(Permission.READ_MEDIA_VIDEO))
                .request((permissions, allGranted) -> {
                    // A refused permission ends here: the screen does not open, and the listener
                    // hears neither onSelected nor onCancel.
                    if (!allGranted) {
                        return;
                    }
                    Intent intent = new Intent(activity, VideoSelectActivity.class);
                    // initData reads this value back, falling back to 1.
                    intent.putExtra(INTENT_KEY_IN_MAX_SELECT, maxSelect);
                    activity.startActivityForResult(intent, new PhotoSelectResultCallback(listener, 1));
                });
    }

    /**
     * The answer of this screen to the caller of start: the chosen videos whose files still
     * exist, or a cancel.
     */
    public static void onStartResult(OnVideoSelectListener listener, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        // Videos whose files were removed since they were chosen are dropped. For example, with
        // three chosen and one deleted, the listener gets two.
        ArrayList<VideoBean> list = data != null ? data.getParcelableArrayListExtra(INTENT_KEY_OUT_VIDEO_LIST) : null;
        if (list != null) {
            Iterator<VideoBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!new File(iterator.next().getVideoPath()).isFile()) {
                    iterator.remove();
                }
            }
        }
        // An empty list counts as a cancel even with RESULT_OK, so onSelected never receives an
        // empty list.
        if (resultCode == Activity.RESULT_OK && list != null && !list.isEmpty()) {
            listener.onSelected(list);
        } else {
            listener.onCancel();
        }
    }

    private StatusLayout mStatusLayout;
    private RecyclerView mRecyclerView;
    private FloatActionButton mFloatingView;

    /**
     * The most videos that can be checked at once; 1 unless the intent gives another value.
     */
    private int mMaxSelect = 1;

    /** The checked videos, in the order they were checked. */
    private final ArrayList<MediaBean> mSelectVideo = new ArrayList<>();
    /** Every video, newest first, and the same videos by folder name. */
    private List<MediaBean> mAllVideo = new ArrayList<>();
    /**
     * Keyed by folder name alone, so folders with the same name on different paths share one
     * album.
     */
    private Map<String, List<MediaBean>> mAllAlbum = new HashMap<>();

    private MediaSelectAdapter mAdapter;
    /**
     * Created on the first album tap and reused afterwards, with fresh data each time.
     */
    private AlbumDialog.Builder mAlbumDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.media_select_activity;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mStatusLayout;
    }

    @Override
    protected void initView() {
        mStatusLayout = findViewById(R.id.hl_media_select_hint);
        mRecyclerView = findViewById(R.id.rv_media_select_list);
        mFloatingView = findViewById(R.id.fab_media_select_floating);
        setOnClickListener(mFloatingView);

        // The adapter gets the same list object that onMediaClick edits, and is told of each
        // change through notifyItemChanged.
        mAdapter = new MediaSelectAdapter(this, mSelectVideo);
        mAdapter.setMediaClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, a check redraws its row without the default change animation.
        mRecyclerView.setItemAnimator(null);

        // The button steps aside while the grid is dragged.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    mFloatingView.hide();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatingView.show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        setTitle(R.string.video_select_title);
        mMaxSelect = getInt(INTENT_KEY_IN_MAX_SELECT, mMaxSelect);
        updateFloatingButton();

        showLoading();
        // MediaStore is read off the main thread. The loading state lasts until loadVideos posts
        // its result back.
        ThreadPoolManager.getInstance().execute(() -> loadVideos(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Videos deleted while another screen was on top leave the grid and the choice.
        boolean changed = ImageSelectActivity.removeMissing(mSelectVideo) | ImageSelectActivity.removeMissing(mAllVideo);
        // Albums hold the same bean objects as mAllVideo, so each one is cleaned as well.
        for (List<MediaBean> album : mAllAlbum.values()) {
            changed |= ImageSelectActivity.removeMissing(album);
        }
        // The grid and button are redrawn only when something was removed.
        if (changed) {
            mAdapter.notifyDataSetChanged();
            updateFloatingButton();
        }
    }

    @Override
    public void onClick(View view) {
        if (view != mFloatingView) {
            return;
        }
        if (mSelectVideo.isEmpty()) {
            // Nothing checked: record a video, which comes back checked at the top of the grid.
            CameraActivity.start(this, true, new CameraActivity.OnCameraListener() {
                @Override
                public void onSelected(File file) {
                    MediaBean video = readVideo(file);
                    // The recording is checked only while there is room; it joins the lists either
                    // way.
                    if (mSelectVideo.size() < mMaxSelect) {
                        mSelectVideo.add(video);
                    }
                    addToLists(video);
                    // The grid refresh is posted to run after this callback returns.
                    post(() -> onItemsUpdated(VideoSelectActivity.this));
                }

                @Override
                public void onError(String details) {
                    toast(details);
                }
            });
            return;
        }

        // The checks become VideoBeans in check order; onStartResult reads this list on the
        // caller's side.
        ArrayList<VideoBean> videos = new ArrayList<>(mSelectVideo.size());
        for (MediaBean video : mSelectVideo) {
            videos.add(new VideoBean(video.getPath(), video.getDuration(), video.getSize(),
                    video.getWidth(), video.getHeight()));
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(INTENT_KEY_OUT_VIDEO_LIST, videos));
        finish();
    }

    /** A recorded video with the length and frame size its file tells. */
    private static MediaBean readVideo(File file) {
        // A zero stays for any value the file does not give or that fails to parse, so a broken
        // file still yields a bean with its path and byte length.
        long duration = 0;
        int width = 0;
        int height = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // release sits in finally so the retriever is freed even when reading fails; its
                // own failure is only printed.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The MIME type is always set to video/mp4, whatever container the recording uses.
        return new MediaBean(file.getPath(), "video/mp4", width, height, duration, file.length());
    }

    private static long parseLong(String value) {
        try {
            // "1500" gives 1500, while null or non-numeric text such as "abc" or "12.5" gives 0.
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping a row previews the video. One wider than tall opens in landscape, so 1920×1080
        // is landscape while 720×1280 or a square frame is portrait.
        MediaBean video = mAdapter.getItem(position);
        new VideoPlayActivity.Builder()
                .setVideoSource(new File(video.getPath()))
                .setActivityOrientation(video.getWidth() > video.getHeight()
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .start(this);
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
        // A long press checks the video while there is room.
        if (mSelectVideo.size() < mMaxSelect) {
            // Fires the row's check view as if it were tapped and returns whether that view had a
            // click listener. With the choice full, the press is not consumed.
            return itemView.findViewById(R.id.fl_media_select_check).performClick();
        }
        return false;
    }

    @Override
    public void onMediaClick(RecyclerView recyclerView, View checkView, int position) {
        MediaBean video = mAdapter.getItem(position);
        // A file deleted since the list was read is removed from the grid when touched, and the
        // choice is left unchanged.
        if (!new File(video.getPath()).isFile()) {
            mAdapter.removeItem(position);
            toast(R.string.media_select_error);
            return;
        }

        if (mSelectVideo.contains(video)) {
            mSelectVideo.remove(video);
        } else if (mMaxSelect == 1 && mSelectVideo.size() == 1) {
            // Single choice: the new video takes the old one's place.
            int index = mAdapter.getData().indexOf(mSelectVideo.remove(0));
            // The old video may not be in the album now shown; an index of -1 then means there is
            // no row to redraw.
            if (index != -1) {
                mAdapter.notifyItemChanged(index);
            }
            mSelectVideo.add(video);
        } else if (mSelectVideo.size() < mMaxSelect) {
            mSelectVideo.add(video);
        } else {
            // Past the limit the tap only toasts. For example, with maxSelect 3 and three checked,
            // a fourth tap shows the hint with 3.
            toast(String.format(getString(R.string.media_select_max_hint), mMaxSelect));
        }
        // The touched row is redrawn in every case, and the button switches between its record and
        // confirm icons.
        mAdapter.notifyItemChanged(position);
        updateFloatingButton();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        // With no videos there is no album list to show.
        if (mAllVideo.isEmpty()) {
            return;
        }
        // Capacity is one more than the album count, leaving room for the "all" entry added below.
        ArrayList<AlbumDialog.AlbumInfo> data = new ArrayList<>(mAllAlbum.size() + 1);
        int count = 0;
        for (Map.Entry<String, List<MediaBean>> entry : mAllAlbum.entrySet()) {
            List<MediaBean> album = entry.getValue();
            if (album.isEmpty()) {
                continue;
            }
            // The "all" count is the sum of the album sizes, so albums of 3 and 2 give 5.
            count += album.size();
            data.add(new AlbumDialog.AlbumInfo(album.get(0).getPath(), entry.getKey(),
                    String.format(getString(R.string.video_select_total), album.size()),
                    mAdapter.getData() == album));
        }
        // The "all" entry goes to index 0 with the newest video as its cover, matching the
        // position 0 test in onAlbumSelected.
        data.add(0, new AlbumDialog.AlbumInfo(mAllVideo.get(0).getPath(), getString(R.string.media_select_all),
                String.format(getString(R.string.video_select_total), count),
                mAdapter.getData() == mAllVideo));

        if (mAlbumDialog == null) {
            mAlbumDialog = new AlbumDialog.Builder(this)
                    .setListener((dialog, position, album) -> onAlbumSelected(this, dialog, position, album));
        }
        mAlbumDialog.setData(data).show();
    }

    /**
     * An album was chosen in the album dialog: the grid shows it (position 0 is all videos).
     */
    public static void onAlbumSelected(VideoSelectActivity activity, BaseDialog dialog, int position,
                                       AlbumDialog.AlbumInfo album) {
        activity.setRightTitle(album.getName());
        activity.mRecyclerView.scrollToPosition(0);
        // A missing album name falls back to an empty list, so the adapter never gets null.
        List<MediaBean> data = position == 0 ? activity.mAllVideo : activity.mAllAlbum.get(album.getName());
        activity.mAdapter.setData(data != null ? data : new ArrayList<>());
        activity.mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(activity, com.hjq.base.R.anim.layout_from_right));
        activity.mRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * Reads the device's videos; runs off the main thread and hands the result to it.
     */
    public static void loadVideos(VideoSelectActivity activity) {
        // Local collections are filled here and handed over whole, so the fields are written only
        // in showVideos on the main thread.
        List<MediaBean> videos = new ArrayList<>();
        Map<String, List<MediaBean>> albums = new HashMap<>();
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.SIZE
        };
        // The query drops zero-byte entries and sorts by newest modification first.
        // try-with-resources closes the cursor, and the loop test covers a null cursor.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.SIZE + ">0", null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = ImageSelectActivity.getString(cursor, MediaStore.MediaColumns.DATA);
                String type = ImageSelectActivity.getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
                long duration = ImageSelectActivity.getLong(cursor, MediaStore.MediaColumns.DURATION);
                long size = ImageSelectActivity.getLong(cursor, MediaStore.MediaColumns.SIZE);
                // Clips under a second or 10 KB are left out.
                if (TextUtils.isEmpty(path) || type == null || !type.startsWith("video/")
                        || duration < 1000 || size < 10 * 1024) {
                    continue;
                }
                File file = new File(path);
                // Entries whose file is no longer on disk are skipped.
                if (!file.isFile()) {
                    continue;
                }
                MediaBean video = new MediaBean(path, type, (int) ImageSelectActivity.getLong(cursor, MediaStore.MediaColumns.WIDTH),
                        (int) ImageSelectActivity.getLong(cursor, MediaStore.MediaColumns.HEIGHT), duration, size);
                videos.add(video);
                // Each video also goes into the album named after its parent folder; the same bean
                // object sits in both lists.
                File folder = file.getParentFile();
                if (folder != null) {
                    List<MediaBean> album = albums.get(folder.getName());
                    if (album == null) {
                        album = new ArrayList<>();
                        albums.put(folder.getName(), album);
                    }
                    album.add(video);
                }
            }
        } catch (RuntimeException e) {
            // A failed query is printed, and whatever was read before it is still shown.
            e.printStackTrace();
        }
        // post moves the result to the main thread for showVideos.
        activity.post(() -> activity.showVideos(videos, albums));
    }

    private void showVideos(List<MediaBean> videos, Map<String, List<MediaBean>> albums) {
        // The load may finish after the screen has closed; the result is then dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mAllVideo = videos;
        mAllAlbum = albums;
        // Checked videos the store does not list (one just recorded) stay in the grid.
        for (int i = mSelectVideo.size() - 1; i >= 0; i--) {
            // Walking from the end and inserting at the front keeps check order: checks A then B,
            // both unlisted, end up as A and B at the top.
            if (!mAllVideo.contains(mSelectVideo.get(i))) {
                addToLists(mSelectVideo.get(i));
            }
        }
        mRecyclerView.scrollToPosition(0);
        mAdapter.setData(mAllVideo);
        mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(this, com.hjq.base.R.anim.layout_fall_down));
        mRecyclerView.scheduleLayoutAnimation();
        updateFloatingButton();
        // An empty store shows the empty state and clears the album title on the right.
        if (mAllVideo.isEmpty()) {
            showEmpty();
            setRightTitle(null);
        } else {
            showComplete();
            setRightTitle(getString(R.string.media_select_all));
        }
    }

    /**
     * The grid after a video was recorded: it shows all videos again, the new one first.
     */
    public static void onItemsUpdated(VideoSelectActivity activity) {
        // The title goes back to all because the new video was put into mAllVideo. The grid is
        // shown even if the store had no videos before.
        activity.setRightTitle(activity.getString(R.string.media_select_all));
        activity.mAdapter.setData(activity.mAllVideo);
        activity.mRecyclerView.scrollToPosition(0);
        activity.updateFloatingButton();
        activity.showComplete();
    }

    /** Puts a video first in the list of all videos and in its folder's album. */
    private void addToLists(MediaBean video) {
        // A video already listed is neither moved nor duplicated.
        if (mAllVideo.contains(video)) {
            return;
        }
        mAllVideo.add(0, video);
        File folder = new File(video.getPath()).getParentFile();
        if (folder == null) {
            return;
        }
        // As in loadVideos, the album key is the folder name alone.
        List<MediaBean> album = mAllAlbum.get(folder.getName());
        if (album == null) {
            album = new ArrayList<>();
            mAllAlbum.put(folder.getName(), album);
        }
        album.add(0, video);
    }

    private void updateFloatingButton() {
        // The button always shows: the camera icon with nothing checked, the done icon otherwise,
        // matching the two branches of onClick.
        mFloatingView.setVisibility(View.VISIBLE);
        mFloatingView.setImageResource(mSelectVideo.isEmpty() ? R.drawable.videocam_ic : R.drawable.succeed_ic);
    }

    /**
     * A chosen video: its path, length in milliseconds, size in bytes and frame size.
     */
    public static final class VideoBean implements Parcelable {

        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel source) {
                return new VideoBean(source);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };

        private final String videoPath;
        private final long videoDuration;
        private final long videoSize;
        private final int videoWidth;
        private final int videoHeight;

        public VideoBean(String path, long duration, long size, int width, int height) {
            videoPath = path;
            videoDuration = duration;
            videoSize = size;
            videoWidth = width;
            videoHeight = height;
        }

        private VideoBean(Parcel in) {
            videoPath = in.readString();
            videoDuration = in.readLong();
            videoSize = in.readLong();
            videoWidth = in.readInt();
            videoHeight = in.readInt();
        }

        public String getVideoPath() {
            return videoPath;
        }

        public long getVideoDuration() {
            return videoDuration;
        }

        public long getVideoSize() {
            return videoSize;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order the Parcel constructor reads: string, two longs, two ints.
            dest.writeString(videoPath);
            dest.writeLong(videoDuration);
            dest.writeLong(videoSize);
            dest.writeInt(videoWidth);
            dest.writeInt(videoHeight);
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            // Two beans are equal when their paths are; hashCode stays consistent by hashing the
            // path alone.
            return obj instanceof VideoBean && TextUtils.equals(videoPath, ((VideoBean) obj).videoPath);
        }

        @Override
        public int hashCode() {
            return videoPath != null ? videoPath.hashCode() : 0;
        }

        @NonNull
        @Override
        public String toString() {
            return videoPath;
        }
    }

    public interface OnVideoSelectListener {

        /**
         * The chosen videos, in the order they were checked. By default each goes on to
         * {@link #onSelected(Pair)}.
         */
        default void onSelected(List<VideoBean> data) {
            for (VideoBean video : data) {
                // Each video becomes a pair of its path and a MediaData built from the same path
                // with true. Overriding this list method replaces these per-video calls.
                onSelected(Pair.create(video.getVideoPath(), new MediaData(video.getVideoPath(), true)));
            }
        }

        /** One chosen video, as its path and a MediaData. */
        default void onSelected(Pair<String, MediaData> media) {
        }

        /** Nothing was chosen. */
        default void onCancel() {
        }
    }
}
