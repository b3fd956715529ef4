/*
 * Lets the user pick device pictures from a three-column grid. start asks for the read permission
 * and then opens this screen for a result. initData runs loadImages on a ThreadPoolManager thread,
 * which queries MediaStore and posts the lists back to showImages on the main thread.
 * mSelectImage, which is passed to the MediaSelectAdapter constructor, holds the choice, while
 * mAllImage and mAllAlbum hold the same MediaBean objects as one list and as per-folder lists. The
 * floating button either opens CameraActivity or returns the checked paths through setResult, and
 * onStartResult filters those paths before it calls the listener.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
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
import com.gardera.daxin.ui_im.dialog.AlbumDialog;
import com.gardera.daxin.widget.StatusLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *    desc   : 选择图片
 *
 * A grid of the device's pictures (MediaStore), newest first, with an album filter on the title
 * bar's right. Up to maxSelect pictures can be checked; the floating button takes a photo while
 * nothing is checked and confirms the choice otherwise. The caller hears the chosen paths.
 */
public final class ImageSelectActivity extends AppActivity
        implements StatusAction,
        BaseAdapter.OnItemClickListener,
        BaseAdapter.OnItemLongClickListener,
        MediaSelectAdapter.OnMediaClickListener {

    private static final String INTENT_KEY_IN_MAX_SELECT = "maxSelect";
    private static final String INTENT_KEY_OUT_IMAGE_LIST = "imageList";

    public static void start(BaseActivity activity, OnPhotoSelectListener listener) {
        start(activity, 1, listener);
    }

    /**
     * A maxSelect below 1 fails at once with IllegalArgumentException. If the read permission is
     * refused, the screen never opens and the listener is never called.
     */
    public static void start(BaseActivity activity, int maxSelect, OnPhotoSelectListener listener) {
        if (maxSelect < 1) {
            throw new IllegalArgumentException("maxSelect must be >= 1");
        }
        ModelHelpers.withPermissionInterceptor(XXPermissions.with(activity)
                        .permission(Permission.READ_MEDIA_IMAGES))
                .request((permissions, allGranted) -> {
                    if (!allGranted) {
                        return;
                    }
                    Intent intent = new Intent(activity, ImageSelectActivity.class);
                    intent.putExtra(INTENT_KEY_IN_MAX_SELECT, maxSelect);
                    activity.startActivityForResult(intent, new PhotoSelectResultCallback(listener, 0));
                });
    }

    /**
     * The answer of this screen to the caller of start: the chosen paths whose files still
     * exist, or a cancel.
     */
    public static void onStartResult(OnPhotoSelectListener listener, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        // Files deleted after being chosen are dropped here: if 3 paths come back and one file is
        // gone, the listener gets 2. A list emptied this way counts as a cancel.
        ArrayList<String> list = data != null ? data.getStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST) : null;
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (!new File(iterator.next()).isFile()) {
                    iterator.remove();
                }
            }
        }
        // Any result other than RESULT_OK, such as leaving with the back button, ends in onCancel.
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
     * Single choice by default; initData replaces this with the Intent extra when one is present.
     */
    private int mMaxSelect = 1;

    /** The checked pictures, in the order they were checked. */
    private final ArrayList<MediaBean> mSelectImage = new ArrayList<>();
    /** Every picture, newest first, and the same pictures by folder name. */
    private List<MediaBean> mAllImage = new ArrayList<>();
    private Map<String, List<MediaBean>> mAllAlbum = new HashMap<>();

    private MediaSelectAdapter mAdapter;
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

        mAdapter = new MediaSelectAdapter(this, mSelectImage);
        mAdapter.setMediaClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setAdapter(mAdapter);
        // Removing the item animator lets the notifyItemChanged calls made on check toggles redraw
        // the cell without the default change fade.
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
        setTitle(R.string.image_select_title);
        // Without the extra, the current value 1 is kept.
        mMaxSelect = getInt(INTENT_KEY_IN_MAX_SELECT, mMaxSelect);
        updateFloatingButton();

        // The loading state stays until showImages replaces it. The MediaStore query runs on a
        // pool thread so that it does not hold up the main thread.
        showLoading();
        ThreadPoolManager.getInstance().execute(() -> loadImages(this));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pictures deleted while another screen was on top leave the grid and the choice.
        boolean changed = removeMissing(mSelectImage) | removeMissing(mAllImage);
        for (List<MediaBean> album : mAllAlbum.values()) {
            changed |= removeMissing(album);
        }
        if (changed) {
            mAdapter.notifyDataSetChanged();
            updateFloatingButton();
        }
    }

    /**
     * Returns true when at least one entry whose file is gone was removed. Removing through the
     * iterator lets the list shrink during the walk without a ConcurrentModificationException.
     */
    static boolean removeMissing(List<MediaBean> list) {
        boolean changed = false;
        Iterator<MediaBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (!new File(iterator.next().getPath()).isFile()) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void onClick(View view) {
        if (view != mFloatingView) {
            return;
        }
        if (mSelectImage.isEmpty()) {
            // Nothing checked: take a photo, which comes back checked at the top of the grid.
            CameraActivity.start(this, new CameraActivity.OnCameraListener() {
                @Override
                public void onSelected(File file) {
                    // Width and height are not read from the new file, so they are 0. The photo is
                    // checked only while there is room, but it joins the grid either way.
                    MediaBean image = new MediaBean(file.getPath(), "image/jpeg", 0, 0, file.length());
                    if (mSelectImage.size() < mMaxSelect) {
                        mSelectImage.add(image);
                    }
                    addToLists(image);
                    // post defers the grid refresh to a later turn of the main thread's queue.
                    post(() -> onItemsUpdated(ImageSelectActivity.this));
                }

                @Override
                public void onError(String details) {
                    toast(details);
                }
            });
            return;
        }

        // Paths are returned in the order the pictures were checked.
        ArrayList<String> paths = new ArrayList<>(mSelectImage.size());
        for (MediaBean image : mSelectImage) {
            paths.add(image.getPath());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST, paths));
        finish();
    }

    /**
     * The preview receives the list the grid currently shows, either all pictures or one album,
     * and opens at the tapped position.
     */
    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        List<MediaBean> data = mAdapter.getData();
        ArrayList<String> paths = new ArrayList<>(data.size());
        for (MediaBean image : data) {
            paths.add(image.getPath());
        }
        ImagePreviewActivity.start(this, paths, position);
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
        // A long press checks the picture while there is room.
        if (mSelectImage.size() < mMaxSelect) {
            // Clicks the item's check view as a finger would. The return value is performClick's
            // result, which is true only when a click listener ran.
            return itemView.findViewById(R.id.fl_media_select_check).performClick();
        }
        return false;
    }

    @Override
    public void onMediaClick(RecyclerView recyclerView, View checkView, int position) {
        // A picture whose file has disappeared is removed from the current grid list only, and it
        // is not checked.
        MediaBean image = mAdapter.getItem(position);
        if (!new File(image.getPath()).isFile()) {
            mAdapter.removeItem(position);
            toast(R.string.media_select_error);
            return;
        }

        // With maxSelect 1 and A checked, tapping B unchecks A, redraws A's cell if A is in the
        // shown list, and then checks B. With maxSelect 3 and three pictures checked, a fourth tap
        // only shows the limit toast.
        if (mSelectImage.contains(image)) {
            mSelectImage.remove(image);
        } else if (mMaxSelect == 1 && mSelectImage.size() == 1) {
            // Single choice: the new picture takes the old one's place.
            int index = mAdapter.getData().indexOf(mSelectImage.remove(0));
            if (index != -1) {
                mAdapter.notifyItemChanged(index);
            }
            mSelectImage.add(image);
        } else if (mSelectImage.size() < mMaxSelect) {
            mSelectImage.add(image);
        } else {
            toast(String.format(getString(R.string.media_select_max_hint), mMaxSelect));
        }
        // The tapped cell is redrawn in every branch, so its check mark matches mSelectImage.
        mAdapter.notifyItemChanged(position);
        updateFloatingButton();
    }

    @Override
    public void onRightClick(TitleBar titleBar) {
        // Before the load finishes, or when no pictures were found, no album dialog opens.
        if (mAllImage.isEmpty()) {
            return;
        }
        // Empty albums are skipped. Each entry uses its album's first, newest picture as the
        // cover, and it is marked selected when the grid's list is that very album object. The
        // "all" entry is inserted at position 0 with the summed size, so albums of 4 and 6
        // pictures give 10.
        ArrayList<AlbumDialog.AlbumInfo> data = new ArrayList<>(mAllAlbum.size() + 1);
        int count = 0;
        for (Map.Entry<String, List<MediaBean>> entry : mAllAlbum.entrySet()) {
            List<MediaBean> album = entry.getValue();
            if (album.isEmpty()) {
                continue;
            }
            count += album.size();
            data.add(new AlbumDialog.AlbumInfo(album.get(0).getPath(), entry.getKey(),
                    String.format(getString(R.string.video_select_total), album.size()),
                    mAdapter.getData() == album));
        }
        data.add(0, new AlbumDialog.AlbumInfo(mAllImage.get(0).getPath(), getString(R.string.media_select_all),
                String.format(getString(R.string.video_select_total), count),
                mAdapter.getData() == mAllImage));

        // The builder is created once and reused; each later opening only replaces its data.
        if (mAlbumDialog == null) {
            mAlbumDialog = new AlbumDialog.Builder(this)
                    .setListener((dialog, position, album) -> onAlbumSelected(this, dialog, position, album));
        }
        mAlbumDialog.setData(data).show();
    }

    /**
     * An album was chosen in the album dialog: the grid shows it (position 0 is all pictures).
     */
    public static void onAlbumSelected(ImageSelectActivity activity, BaseDialog dialog, int position,
                                       AlbumDialog.AlbumInfo album) {
        activity.setRightTitle(album.getName());
        activity.mRecyclerView.scrollToPosition(0);
        // Position 0 is the "all" entry. Other entries are looked up by folder name, and an
        // unknown name shows an empty grid.
        List<MediaBean> data = position == 0 ? activity.mAllImage : activity.mAllAlbum.get(album.getName());
        activity.mAdapter.setData(data != null ? data : new ArrayList<>());
        activity.mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(activity, com.hjq.base.R.anim.layout_from_right));
        activity.mRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * Reads the device's pictures; runs off the main thread and hands the result to it.
     */
    public static void loadImages(ImageSelectActivity activity) {
        List<MediaBean> images = new ArrayList<>();
        Map<String, List<MediaBean>> albums = new HashMap<>();
        String[] projection = {
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE
        };
        // The query already drops zero-size rows and sorts by DATE_MODIFIED descending, so both
        // lists come out newest first. The DATA column supplies the file path.
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.MediaColumns.SIZE + ">0", null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = getString(cursor, MediaStore.MediaColumns.DATA);
                String type = getString(cursor, MediaStore.MediaColumns.MIME_TYPE);
                // Tiny files are icons or broken pictures.
                long size = getLong(cursor, MediaStore.MediaColumns.SIZE);
                if (TextUtils.isEmpty(path) || type == null || !type.startsWith("image/") || size < 1024) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    continue;
                }
                MediaBean image = new MediaBean(path, type, (int) getLong(cursor, MediaStore.MediaColumns.WIDTH),
                        (int) getLong(cursor, MediaStore.MediaColumns.HEIGHT), size);
                images.add(image);
                // Albums are keyed by folder name alone, so two folders named "Camera" on
                // different paths share one album.
                File folder = file.getParentFile();
                if (folder != null) {
                    List<MediaBean> album = albums.get(folder.getName());
                    if (album == null) {
                        album = new ArrayList<>();
                        albums.put(folder.getName(), album);
                    }
                    album.add(image);
                }
            }
        } catch (RuntimeException e) {
            // A failing query keeps whatever rows were read so far, and the result is still
            // posted, so the screen always leaves its loading state.
            e.printStackTrace();
        }
        // showImages touches views, so it has to run on the main thread.
        activity.post(() -> activity.showImages(images, albums));
    }

    /**
     * A missing column gives null rather than the exception that getString would throw for index
     * -1.
     */
    static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    /**
     * A missing column or a null cell reads as 0.
     */
    static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    private void showImages(List<MediaBean> images, Map<String, List<MediaBean>> albums) {
        // Results that arrive after the activity has started closing are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mAllImage = images;
        mAllAlbum = albums;
        // Checked pictures the store does not list (a photo just taken) stay in the grid.
        for (int i = mSelectImage.size() - 1; i >= 0; i--) {
            if (!mAllImage.contains(mSelectImage.get(i))) {
                addToLists(mSelectImage.get(i));
            }
        }
        mRecyclerView.scrollToPosition(0);
        mAdapter.setData(mAllImage);
        mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(this, com.hjq.base.R.anim.layout_fall_down));
        mRecyclerView.scheduleLayoutAnimation();
        updateFloatingButton();
        // With no pictures, the empty state shows and the right title is cleared.
        if (mAllImage.isEmpty()) {
            showEmpty();
            setRightTitle(null);
        } else {
            showComplete();
            setRightTitle(getString(R.string.media_select_all));
        }
    }

    /**
     * The grid after a photo was taken: it shows all pictures again, the new one first.
     */
    public static void onItemsUpdated(ImageSelectActivity activity) {
        // After a photo is taken the grid switches back to all pictures, even if an album was
        // being shown.
        activity.setRightTitle(activity.getString(R.string.media_select_all));
        activity.mAdapter.setData(activity.mAllImage);
        activity.mRecyclerView.scrollToPosition(0);
        activity.updateFloatingButton();
        activity.showComplete();
    }

    /** Puts a picture first in the list of all pictures and in its folder's album. */
    private void addToLists(MediaBean image) {
        // A picture already in the full list changes nothing, and its album is not touched either.
        if (mAllImage.contains(image)) {
            return;
        }
        mAllImage.add(0, image);
        File folder = new File(image.getPath()).getParentFile();
        if (folder == null) {
            return;
        }
        List<MediaBean> album = mAllAlbum.get(folder.getName());
        if (album == null) {
            album = new ArrayList<>();
            mAllAlbum.put(folder.getName(), album);
        }
        album.add(0, image);
    }

    private void updateFloatingButton() {
        mFloatingView.setVisibility(View.VISIBLE);
        // The camera icon means the button takes a photo, and the tick icon means it confirms the
        // choice, matching onClick's branch on mSelectImage.
        mFloatingView.setImageResource(mSelectImage.isEmpty() ? R.drawable.camera_ic : R.drawable.succeed_ic);
    }

    /**
     * Implementations must override onSelected; onCancel does nothing unless overridden.
     */
    public interface OnPhotoSelectListener {

        /** The chosen pictures' paths, in the order they were checked. */
        void onSelected(List<String> data);

        /** Nothing was chosen. */
        default void onCancel() {
        }
    }
}
