/*
 * Lets the user pick up to a set number of images and videos from external storage, or capture one
 * with the camera, and returns the picks to the caller. start requests read permissions and opens
 * the screen. initData reads the limit and mode, then run queries MediaStore into the all, image,
 * video and per-folder lists and posts refreshMediaGrid. Tabs and the album dialog change which
 * list the adapter shows, while mSelectMedia keeps picks across them. The floating button starts
 * the camera when nothing is picked and otherwise sets the result and finishes;
 * handleActivityResult then filters it for OnMediaSelectListener.
 */
package com.gardera.daxin.ui_im.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.android.material.tabs.TabLayout;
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
import com.gardera.daxin.other.GridSpaceDecoration;
import com.gardera.daxin.ui_im.activity.setting.CameraActivity;
import com.gardera.daxin.ui_im.activity.setting.ImagePreviewActivity;
import com.gardera.daxin.ui_im.activity.setting.VideoPlayActivity;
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
 * 媒体选择 Activity
 */
public final class MediaSelectActivity extends AppActivity
        implements StatusAction, Runnable,
        BaseAdapter.OnItemClickListener,
        BaseAdapter.OnItemLongClickListener,
        TabLayout.OnTabSelectedListener,
        MediaSelectAdapter.OnMediaClickListener {

    // Intent Extra Keys
    private static final String INTENT_KEY_IN_MAX_SELECT = "maxSelect";
    /**
     * start writes this key and the one above; the confirm branch of onClick writes the picks
     * under the next key, and handleActivityResult reads them back with it.
     */
    private static final String INTENT_KEY_IN_MEDIA_TYPE = "mediaType";
    private static final String INTENT_KEY_OUT_MEDIA_LIST = "mediaList";

    // 媒体类型常量
    public static final int TYPE_ALL = 0;
    /**
     * These values equal the tab positions set in setupTabLayout (1 images, 2 videos), and
     * getCurrentTabMediaType depends on that by comparing the selected position with them
     * directly.
     */
    public static final int TYPE_IMAGE_ONLY = 1;
    public static final int TYPE_VIDEO_ONLY = 2;

    /** 最大选择数量 */
    private int mMaxSelect = 1;

    /** 当前选择的媒体类型 */
    private int mCurrentMediaType = TYPE_ALL;

    /** UI 组件 */
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private FloatActionButton mFloatingView;
    private TabLayout mTabLayout;
    private StatusLayout mHintLayout;
    private AlbumDialog.Builder mAlbumDialog;

    /** AndroidAOP 切面连接点 */
    private volatile AndroidAopJoinPoint onClickJoinPoint;
    /**
     * Each join point is built lazily on the first click and published through its volatile field
     * under a lock on the activity, so each is created at most once per activity.
     */
    private volatile AndroidAopJoinPoint onRightClickJoinPoint;

    /** 数据集合 */
    private final ArrayList<MediaBean> mSelectMedia = new ArrayList<>();
    /**
     * run clears and refills these lists, and captures or re-added picks are inserted at index 0.
     * The same bean object is placed in mAllMedia, in one typed list and in one album.
     */
    private ArrayList<MediaBean> mAllMedia = new ArrayList<>();
    private ArrayList<MediaBean> mAllImages = new ArrayList<>();
    private ArrayList<MediaBean> mAllVideos = new ArrayList<>();
    /**
     * Keyed only by the name of the file's parent folder, so folders with the same name in
     * different places share one album.
     */
    private HashMap<String, List<MediaBean>> mAllAlbum = new HashMap<>();

    /** 适配器 */
    private final MediaSelectAdapter mAdapter = new MediaSelectAdapter(this, mSelectMedia);

    // ========== 生命周期方法 ==========

    @Override
    public int getLayoutId() {
        return R.layout.media_select_activity;
    }

    @Override
    public StatusLayout getStatusLayout() {
        return mHintLayout;
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.tb_media_select_title);
        mTabLayout = findViewById(R.id.tl_media_select_tab);
        mHintLayout = findViewById(R.id.hl_media_select_hint);
        mRecyclerView = findViewById(R.id.rv_media_select_list);
        mFloatingView = findViewById(R.id.fab_media_select_floating);

        // 初始化 FloatActionButton
        mFloatingView.setVisibility(View.GONE);
        // The button stays hidden until updateFloatingButton runs, and taps on it reach onClick.
        setOnClickListener(mFloatingView);

        // The tabs must exist before initData selects tab 0 and before getCurrentTabMediaType
        // reads the selected position.
        setupTabLayout();

        mAdapter.setMediaClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);

        // 初始化 RecyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, notifyItemChanged after a check toggle redraws the cell without
        // the default change animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(
                new GridSpaceDecoration((int) getResources().getDimension(com.hjq.base.R.dimen.dp_3))
        );

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                 // The button hides while the user drags the grid and is shown again once
                 // scrolling stops; other states such as settling leave it as it is.
                 switch (newState){
                     case RecyclerView.SCROLL_STATE_DRAGGING:
                         getFloatingView(MediaSelectActivity.this).hide();
                         break;
                     case RecyclerView.SCROLL_STATE_IDLE:
                         getFloatingView(MediaSelectActivity.this).show();
                         break;
                 }
            }
        });
    }

    @Override
    public void initData() {
        // The limit falls back to 1 when the extra is absent; start already rejects values below
        // 1.
        mMaxSelect = getInt(INTENT_KEY_IN_MAX_SELECT, mMaxSelect);
        mCurrentMediaType = getInt(INTENT_KEY_IN_MEDIA_TYPE, TYPE_ALL);

        // 根据媒体类型初始化 UI
        switch (mCurrentMediaType) {
            // Image-only and video-only modes hide the tabs, so the user cannot switch lists
            // there. Any other value, including unknown ones, takes the all-media layout.
            case TYPE_VIDEO_ONLY:
                mTitleBar.setTitle(R.string.video_select_title);
                mTabLayout.setVisibility(View.GONE);
                break;
            case TYPE_IMAGE_ONLY:
                mTitleBar.setTitle(R.string.image_select_title);
                mTabLayout.setVisibility(View.GONE);
                break;
            default:
                mTitleBar.setTitle(R.string.media_select_title);
                mTabLayout.setVisibility(View.VISIBLE);
                // Tab 0 is the "all" tab.
                TabLayout.Tab tab = mTabLayout.getTabAt(0);
                if (tab != null) {
                    tab.select();
                }
                break;
        }

        // The loading dialog stays up until refreshLayout hides it after run has finished.
        showLoadingDialog();
        // run does the MediaStore queries, and its results reach the views only through post.
        ThreadPoolManager.getInstance().execute(this);
    }

    /**
     * 点击事件经 AndroidAOP 切面转发到实际的处理方法
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // This is double-checked locking: the volatile read skips the lock once the point exists,
        // and the second check stops two racing callers from each building one.
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_MediaSelectActivity$Invokeb1ac6935ecb38a3a56684cc18851c4f5",
                            MediaSelectActivity.class, "onClick",
                            "onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    // The object passed here has the invoke method that calls
                    // onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP, where the real
                    // handling lives.
                    point.c(new MediaSelectActivity$Invokeb1ac6935ecb38a3a56684cc18851c4f5());
                    onClickJoinPoint = point;
                }
            }
        }
        // Every click, including the first, goes through the join point with the view as its
        // single argument.
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP")
    public final void onClick$$f8efe3003858c731a7a6125cefee91ef$$AndroidAOP(View view) {
        // Only the floating button is handled, and any other view that arrives here is ignored.
        if (view.getId() == R.id.fab_media_select_floating) {
            // Video-only mode, or all-media mode resolved to videos, records a video; every other
            // case takes a photo.
            if (mSelectMedia.isEmpty()) {
                // 启动相机
                if (mCurrentMediaType == TYPE_VIDEO_ONLY || (mCurrentMediaType == TYPE_ALL && getCurrentTabMediaType() == TYPE_VIDEO_ONLY)) {
                    // MediaSelectActivity$2 builds a video bean from the returned file, and
                    // MediaSelectActivity$3 below builds an image bean.
                    CameraActivity.start(this, true, new MediaSelectActivity$2(this));
                } else {
                    CameraActivity.start(this, new MediaSelectActivity$3(this));
                }
            } else {
                // 完成选择
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(
                        INTENT_KEY_OUT_MEDIA_LIST, mSelectMedia));
                // handleActivityResult, on the caller's side, later drops any picked file that was
                // deleted in the meantime.
                finish();
            }
        }
    }

    @Override
    public void onRestart() {
        // Files can be deleted while this screen is stopped, so every list is pruned before
        // anything is redrawn.
        super.onRestart();
        // 检查文件是否被删除
        cleanupDeletedMedia();
        // If pruning or an earlier load left all three lists empty, a full background reload runs;
        // otherwise the grid and button are rebuilt from memory.
        if (mAllMedia.isEmpty() && mAllImages.isEmpty() && mAllVideos.isEmpty()) {
            showLoadingDialog();
            ThreadPoolManager.getInstance().execute(this);
        } else {
            refreshDisplayList();
            updateFloatingButton();
        }
    }

    // ========== RecyclerView 相关 ==========

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position) {
        // Tapping the cell body opens a preview, while selection goes through onMediaClick on the
        // check area.
        MediaBean data = mAdapter.getItem(position);
        if (data.isImage()) {
            ArrayList<String> images = new ArrayList<>();
            images.add(data.getPath());
            // The position counts only the images in the current grid, as computed by
            // getImagePosition.
            ImagePreviewActivity.start(this, images, getImagePosition(data));
        } else {
            // A video opens in landscape when it is wider than tall. Camera-made beans have width
            // and height 0, so they open in portrait.
            new VideoPlayActivity.Builder()
                    .setVideoSource(new File(data.getPath()))
                    .setActivityOrientation(
                            data.getWidth() > data.getHeight() ?
                                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    )
                    .start(this);
        }
    }

    @Override
    public boolean onItemLongClick(RecyclerView recyclerView, View itemView, int position) {
        // Below the limit, a long press acts as a tap on the check area. performClick returns true
        // only when that view has a click listener, which marks the long press as consumed; at the
        // limit the long press is not consumed.
        if (mSelectMedia.size() < mMaxSelect) {
            View checkBox = itemView.findViewById(R.id.fl_media_select_check);
            return checkBox.performClick();
        }
        return false;
    }

    @Override
    public void onMediaClick(RecyclerView recyclerView, View checkView, int position) {
        // The adapter reports clicks on child views, and only the check area toggles selection.
        if (checkView.getId() != R.id.fl_media_select_check) {
            return;
        }

        MediaBean item = mAdapter.getItem(position);
        File file = new File(item.getPath());

        // A file removed since loading is dropped from the grid instead of being picked.
        if (!file.isFile()) {
            mAdapter.removeItem(position);
            toast(R.string.media_select_error);
            return;
        }

        // Tapping an item that is already picked unpicks it, whatever the limit.
        if (mSelectMedia.contains(item)) {
            mSelectMedia.remove(item);
            mAdapter.notifyItemChanged(position);
            updateFloatingButton();
        } else {
            // Single-select mode swaps instead of refusing: with A picked and B tapped, A is
            // removed, A's cell is redrawn if it is still shown, and B becomes the pick.
            if (mMaxSelect == 1 && mSelectMedia.size() == 1) {
                int index = mAdapter.getData().indexOf(mSelectMedia.remove(0));
                if (index != -1) {
                    mAdapter.notifyItemChanged(index);
                }
                mSelectMedia.add(item);
            } else if (mSelectMedia.size() < mMaxSelect) {
                mSelectMedia.add(item);
            } else {
                // At the limit, for example 3 picked with mMaxSelect 3, the tap only shows a hint
                // that contains the limit.
                toast(String.format(getString(R.string.media_select_max_hint), mMaxSelect));
            }
            // The tapped cell is redrawn in every branch, including the refused one.
            mAdapter.notifyItemChanged(position);
            updateFloatingButton();
        }
    }

    // ========== TabLayout 相关 ==========

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Any tab change puts the screen into all-media mode, so getAllCurrentMedia and
        // updateFloatingButton follow the selected tab.
        mCurrentMediaType = TYPE_ALL;
        // The positions match setupTabLayout (0 all, 1 images, 2 videos). mSelectMedia is not
        // touched, so picks survive tab switches.
        switch (position) {
            case 0:
                mAdapter.setData(mAllMedia);
                break;
            case 1:
                mAdapter.setData(mAllImages);
                break;
            case 2:
                mAdapter.setData(mAllVideos);
                break;
        }
        mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(this, com.hjq.base.R.anim.layout_from_right));
        mRecyclerView.scheduleLayoutAnimation();
        // The camera icon switches between photo and video to match the new tab.
        updateFloatingButton();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    // ========== TitleBar 相关 ==========

    /**
     * 标题栏右侧点击经 AndroidAOP 切面转发到实际的处理方法
     */
    @Override
    @AopKeep(keepName = "onRightClick")
    @SingleClick(1000L)
    public void onRightClick(TitleBar titleBar) {
        // This uses the same lazy, locked setup as onClick, here with an invoker that calls
        // onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP.
        if (onRightClickJoinPoint == null) {
            synchronized (this) {
                if (onRightClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_MediaSelectActivity$Invoke77a3b27e8d910b3441d3785c1f4761a2",
                            MediaSelectActivity.class, "onRightClick",
                            "onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{TitleBar.class};
                    point.e = new String[]{"titleBar"};
                    point.d = void.class;
                    point.c(new MediaSelectActivity$Invoke77a3b27e8d910b3441d3785c1f4761a2());
                    onRightClickJoinPoint = point;
                }
            }
        }
        onRightClickJoinPoint.b(new Object[]{titleBar});
    }

    @AopKeep(keepName = "onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP")
    public final void onRightClick$$e501a2d54993e6d05779e9c0d4b063d0$$AndroidAOP(TitleBar titleBar) {
        // With nothing loaded there is no album list, and the check also guarantees that the "all"
        // entry below has a thumbnail, since it falls back to mAllMedia.
        if (mAllMedia.isEmpty()) {
            return;
        }

        // The capacity holds one slot per album plus the "all" entry that is inserted at index 0.
        ArrayList<AlbumDialog.AlbumInfo> data = new ArrayList<>(mAllAlbum.size() + 1);

        int count = 0;
        for (String key : mAllAlbum.keySet()) {
            List<MediaBean> item = mAllAlbum.get(key);
            // Null or empty albums are left out and not counted.
            if (item == null || item.isEmpty()) {
                continue;
            }
            // count adds up the album sizes; albums of 12 and 5 give an "all" total of 17.
            count += item.size();
            // An album shows as chosen only when the grid holds something other than the current
            // "all" list and that list equals this album's list.
            data.add(new AlbumDialog.AlbumInfo(
                    item.get(0).getPath(), key,
                    String.format(getString(R.string.video_select_total), item.size()),
                    mAdapter.getData() != getAllCurrentMedia() && mAdapter.getData().equals(item)
            ));
        }

        // The "all" entry goes first, so position 0 in onAlbumPicked means "all". Its thumbnail is
        // the first item of getAllCurrentMedia, or of mAllMedia when that list is empty.
        data.add(0, new AlbumDialog.AlbumInfo(
                (getAllCurrentMedia().isEmpty() ? mAllMedia : getAllCurrentMedia()).get(0).getPath(),
                getString(R.string.media_select_all),
                String.format(getString(R.string.video_select_total), count),
                mAdapter.getData() == getAllCurrentMedia()
        ));

        // The builder and its listener are made once and reused, and each opening only replaces
        // the data.
        if (mAlbumDialog == null) {
            mAlbumDialog = new AlbumDialog.Builder(this)
                    .setListener(MediaSelectActivity.this::onAlbumPicked);
        }
        mAlbumDialog.setData(data).show();
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }

    // ========== 后台线程 ==========

    @Override
    public void run() {
        // 保存已选媒体的副本
        ArrayList<MediaBean> cacheMedia = null;
        // The picks are copied before the lists are cleared, because a picked item may be missing
        // from the fresh query, such as a capture that addNewMediaToLists inserted.
        if (mSelectMedia != null && !mSelectMedia.isEmpty()) {
            cacheMedia = new ArrayList<>(mSelectMedia);
        }

        // 清空所有列表
        mAllAlbum.clear();
        mAllMedia.clear();
        mAllImages.clear();
        mAllVideos.clear();

        // 加载媒体
        if (mCurrentMediaType != TYPE_VIDEO_ONLY) {
            // Image-only mode skips videos and video-only mode skips images. All-media mode
            // appends images first and then videos, so mAllMedia is two newest-first runs rather
            // than one date order.
            loadImages();
        }
        if (mCurrentMediaType != TYPE_IMAGE_ONLY) {
            loadVideos();
        }

        // 将未出现在列表中的已选媒体加回列表
        if (cacheMedia != null && !cacheMedia.isEmpty()) {
            // A pick counts as present if any loaded item equals it; otherwise it is pushed back
            // to the front of the lists and its album so it stays in the grid.
            for (MediaBean select : cacheMedia) {
                boolean selectDeleted = true;
                for (MediaBean all : mAllMedia) {
                    if (all != null && all.equals(select)) {
                        selectDeleted = false;
                        break;
                    }
                }
                if (selectDeleted && select != null) {
                    addNewMediaToLists(select);
                }
            }
        }

        // The grid update is queued with post rather than touching the views inside run.
        post(() -> refreshMediaGrid(this));
    }

    /**
     * Shows the freshly loaded media in the grid, from the top.
     */
    public static void refreshMediaGrid(MediaSelectActivity activity) {
        // The grid jumps to the top and shows the list that getAllCurrentMedia picks for the mode
        // and tab. Then refreshLayout closes the loading dialog and sets either the empty state or
        // the "all" right title.
        activity.mRecyclerView.scrollToPosition(0);
        activity.mAdapter.setData(activity.getAllCurrentMedia());
        activity.updateFloatingButton();
        activity.mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(activity, com.hjq.base.R.anim.layout_fall_down));
        activity.mRecyclerView.scheduleLayoutAnimation();
        activity.refreshLayout();
    }

    // ========== 供相机回调类访问的静态方法 ==========

    public static FloatActionButton getFloatingView(MediaSelectActivity activity) {
        // These static accessors let the camera listeners and the scroll listener reach private
        // fields and methods.
        return activity.mFloatingView;
    }

    public static int getMaxSelect(MediaSelectActivity activity) {
        return activity.mMaxSelect;
    }

    public static ArrayList<MediaBean> getSelectMedia(MediaSelectActivity activity) {
        return activity.mSelectMedia;
    }

    public static void addMediaToLists(MediaSelectActivity activity, MediaBean media) {
        activity.addNewMediaToLists(media);
    }

    public static MediaBean createImageBean(MediaSelectActivity activity, File file) {
        return activity.createImageBeanFromFile(file);
    }

    public static MediaBean createVideoBean(MediaSelectActivity activity, File file) {
        return activity.createVideoBeanFromFile(file);
    }

    public static void refreshDisplay(MediaSelectActivity activity) {
        activity.refreshDisplayList();
    }

    public static void refreshFloatingButton(MediaSelectActivity activity) {
        activity.updateFloatingButton();
    }

    /** The album dialog's choice, for listeners outside this class. */
    public static void onAlbumPicked(MediaSelectActivity activity, BaseDialog dialog, int position,
                                     AlbumDialog.AlbumInfo data) {
        activity.onAlbumPicked(dialog, position, data);
    }

    // ========== 私有方法 ==========

    /**
     * 处理专辑选择
     */
    private void onAlbumPicked(BaseDialog dialog, int position, AlbumDialog.AlbumInfo data) {
        // The right title names the chosen album, or shows the "all" label for position 0.
        setRightTitle(data.getName());
        mRecyclerView.scrollToPosition(0);

        // Position 0 is the "all" entry that the right-click handler adds first; other positions
        // are looked up by the album name shown in the dialog.
        if (position == 0) {
            mAdapter.setData(getAllCurrentMedia());
        } else {
            mAdapter.setData(mAllAlbum.get(data.getName()));
        }

        mRecyclerView.setLayoutAnimation(
                AnimationUtils.loadLayoutAnimation(this, com.hjq.base.R.anim.layout_from_right));
        mRecyclerView.scheduleLayoutAnimation();
    }

    /**
     * 清理已删除的媒体文件
     */
    private void cleanupDeletedMedia() {
        // 清理 mSelectMedia
        if (mSelectMedia != null && !mSelectMedia.isEmpty()) {
            // Removing through the iterator drops items during the walk without a
            // ConcurrentModificationException.
            Iterator<MediaBean> it = mSelectMedia.iterator();
            while (it.hasNext()) {
                MediaBean item = it.next();
                // A null entry, or a path that no longer names a regular file, is dropped.
                if (item == null || !new File(item.getPath()).isFile()) {
                    it.remove();
                }
            }
        }

        // 清理其他列表
        cleanupList(mAllMedia);
        cleanupList(mAllImages);
        cleanupList(mAllVideos);

        // 清理 mAllAlbum
        if (mAllAlbum != null && !mAllAlbum.isEmpty()) {
            // Albums are pruned in place, and an album left empty loses its key.
            Iterator<Map.Entry<String, List<MediaBean>>> it = mAllAlbum.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, List<MediaBean>> entry = it.next();
                List<MediaBean> value = entry.getValue();
                if (value == null || value.isEmpty()) {
                    it.remove();
                } else {
                    cleanupList(value);
                    if (value.isEmpty()) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * 清理单个列表
     */
    private void cleanupList(List<MediaBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Iterator<MediaBean> it = list.iterator();
        while (it.hasNext()) {
            MediaBean item = it.next();
            if (item == null || !new File(item.getPath()).isFile()) {
                it.remove();
            }
        }
    }

    /**
     * 获取当前媒体列表
     */
    private List<MediaBean> getAllCurrentMedia() {
        // Image-only and video-only modes return their own list. In all-media mode tab 0 returns
        // mAllMedia, and other tabs follow getCurrentTabMediaType. A null field
        // yields a fresh empty list that is not stored.
        if (mCurrentMediaType == TYPE_IMAGE_ONLY) {
            return mAllImages != null ? mAllImages : new ArrayList<>();
        } else if (mCurrentMediaType == TYPE_VIDEO_ONLY) {
            return mAllVideos != null ? mAllVideos : new ArrayList<>();
        } else if (mTabLayout.getSelectedTabPosition() == 0) {
            return mAllMedia != null ? mAllMedia : new ArrayList<>();
        } else if (getCurrentTabMediaType() == TYPE_IMAGE_ONLY) {
            return mAllImages != null ? mAllImages : new ArrayList<>();
        } else {
            return mAllVideos != null ? mAllVideos : new ArrayList<>();
        }
    }

    /**
     * 获取当前选中的标签类型
     */
    private int getCurrentTabMediaType() {
        // Tabs 1 and 2 map straight to the type with the same number. On tab 0 the grid decides:
        // an empty grid gives images, and otherwise the first item decides, so a list that starts
        // with a video gives TYPE_VIDEO_ONLY. An image first item still gives video when
        // mAllImages is empty.
        int selectedPos = mTabLayout.getSelectedTabPosition();

        if (selectedPos == TYPE_IMAGE_ONLY) {
            return TYPE_IMAGE_ONLY;
        } else if (selectedPos == TYPE_VIDEO_ONLY) {
            return TYPE_VIDEO_ONLY;
        } else if (mAdapter.getData().isEmpty()) {
            return TYPE_IMAGE_ONLY;
        } else {
            MediaBean firstItem = mAdapter.getData().get(0);
            if (firstItem.isImage() && !mAllImages.isEmpty()) {
                return TYPE_IMAGE_ONLY;
            }
        }
        return TYPE_VIDEO_ONLY;
    }

    /**
     * 获取图片在列表中的位置
     */
    private int getImagePosition(MediaBean item) {
        // Only images are counted: with a grid of video, A, video, B, item B gives 1. An item that
        // is not in the grid also gives 0, the same as the first image.
        int position = 0;
        List<MediaBean> data = mAdapter.getData();
        for (int index = 0; index < data.size(); index++) {
            if (data.get(index).isImage()) {
                if (data.get(index).equals(item)) {
                    return position;
                }
                position++;
            }
        }
        return 0;
    }

    /**
     * 设置 TabLayout
     */
    private void setupTabLayout() {
        // getTabCount() is 0 only for the first addTab, so "all" starts selected. The listener is
        // added afterwards, so these adds do not reach onTabSelected.
        mTabLayout.addTab(mTabLayout.newTab().setText(
                R.string.media_select_all), mTabLayout.getTabCount() == 0);
        mTabLayout.addTab(mTabLayout.newTab().setText(
                R.string.media_select_images), mTabLayout.getTabCount() == 0);
        mTabLayout.addTab(mTabLayout.newTab().setText(
                R.string.media_select_videos), mTabLayout.getTabCount() == 0);
        mTabLayout.addOnTabSelectedListener(this);
    }

    /**
     * 刷新 FloatingButton
     */
    private void updateFloatingButton() {
        // With nothing picked the button is hidden but carries the icon for what a tap would
        // capture, video or photo. Once items are picked it shows the confirm icon.
        if (mSelectMedia.isEmpty()) {
            mFloatingView.setVisibility(View.GONE);
            if (mCurrentMediaType == TYPE_VIDEO_ONLY ||
                    (mCurrentMediaType == TYPE_ALL && getCurrentTabMediaType() == TYPE_VIDEO_ONLY)) {
                mFloatingView.setImageResource(R.drawable.videocam_ic);
            } else {
                mFloatingView.setImageResource(R.drawable.camera_ic);
            }
        } else {
            mFloatingView.setVisibility(View.VISIBLE);
            mFloatingView.setImageResource(R.drawable.succeed_ic);
        }
    }

    /**
     * 刷新布局
     */
    private void refreshLayout() {
        // Both branches close the loading dialog opened by initData or onRestart.
        if (getAllCurrentMedia().isEmpty()) {
            showEmpty();
            hideLoadingDialog();
            setRightTitle(null);
        } else {
            hideLoadingDialog();
            setRightTitle(getString(R.string.media_select_all));
        }
    }

    /**
     * 刷新显示列表
     */
    private void refreshDisplayList() {
        // The grid is rebuilt from the current mode and tab's list and scrolled to the top, where
        // addNewMediaToLists puts new captures.
        List<MediaBean> newData = getAllCurrentMedia();
        if (!mSelectMedia.isEmpty() && !newData.contains(mSelectMedia.get(mSelectMedia.size() - 1))) {
            newData = getAllCurrentMedia();
        }
        mAdapter.setData(newData);
        mAdapter.notifyDataSetChanged();
        if (!newData.isEmpty()) {
            mRecyclerView.scrollToPosition(0);
        }
    }

    private void addNewMediaToLists(MediaBean media) {
        // A null bean is ignored, and null lists are recreated before use.
        if (media == null) {
            return;
        }
        if (mAllMedia == null) {
            mAllMedia = new ArrayList<>();
        }
        if (mAllImages == null) {
            mAllImages = new ArrayList<>();
        }
        if (mAllVideos == null) {
            mAllVideos = new ArrayList<>();
        }

        // Each list gets the bean at index 0, so the newest item sits first, as in the
        // DATE_MODIFIED DESC queries. A bean that is neither image nor video stays only in
        // mAllMedia.
        mAllMedia.add(0, media);
        if (media.isImage()) {
            mAllImages.add(0, media);
        } else if (media.isVideo()) {
            mAllVideos.add(0, media);
        }

        // The album key is the parent folder name, so a file in DCIM/Camera goes into "Camera". A
        // path with no parent goes into no album.
        File parentFile = new File(media.getPath()).getParentFile();
        if (parentFile == null) {
            return;
        }
        String bucketName = parentFile.getName();
        if (mAllAlbum == null) {
            mAllAlbum = new HashMap<>();
        }
        List<MediaBean> albumList = mAllAlbum.get(bucketName);
        if (albumList == null) {
            albumList = new ArrayList<>();
            mAllAlbum.put(bucketName, albumList);
        }
        albumList.add(0, media);
    }

    private MediaBean createImageBeanFromFile(File outputFile) {
        // Width and height are 0 because the captured file is not measured; the type is fixed as
        // JPEG and the size is the file length.
        return new MediaBean(outputFile.getPath(), "image/jpeg", 0, 0, outputFile.length());
    }

    private MediaBean createVideoBeanFromFile(File outputFile) {
        // Width, height and duration are all 0 for a captured video.
        return new MediaBean(outputFile.getPath(), "video/mp4", 0, 0, 0, outputFile.length());
    }

    // ========== 数据加载 ==========

    /**
     * 加载图片
     */
    private void loadImages() {
        ContentResolver resolver = getContentResolver();
        // Both loaders query the shared Files table, filter rows by MEDIA_TYPE, and sort them
        // newest-modified first.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE
        };

        Cursor cursor = null;
        // Without image read permission no query runs, the lists stay empty, and refreshLayout
        // shows the empty state.
        if (XXPermissions.isGrantedPermissions(this, Permission.READ_MEDIA_IMAGES)) {
            cursor = resolver.query(uri,
                    projection, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "
                            + MediaStore.MediaColumns.SIZE + ">0",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        }

        // moveToFirst fails on an empty cursor, so the loop body runs only when there is at least
        // one row.
        if (cursor != null && cursor.moveToFirst()) {
            int pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int typeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);

            do {
                long fileSize = cursor.getLong(sizeIndex);
                // Rows under 1024 bytes are skipped, on top of the SIZE>0 filter in the query.
                if (fileSize < 1024) {
                    continue;
                }
                String widthStr = cursor.getString(widthIndex);
                String heightStr = cursor.getString(heightIndex);
                // Width and height are read as strings so that null and -1 can be rejected before
                // parsing.
                if (widthStr == null || heightStr == null ||
                        "-1".equals(widthStr) || "-1".equals(heightStr)) {
                    continue;
                }

                String type = cursor.getString(typeIndex);
                String path = cursor.getString(pathIndex);
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(type)) {
                    continue;
                }

                File file = new File(path);
                // The index can list files that no longer exist on disk, so each path is checked.
                if (!file.exists() || !file.isFile()) {
                    continue;
                }

                File albumFile = file.getParentFile();
                if (albumFile == null) {
                    continue;
                }
                String albumName = albumFile.getName();

                // An album list is created the first time a folder name is seen.
                List<MediaBean> itemAlbumList = mAllAlbum.get(albumName);
                if (itemAlbumList == null) {
                    itemAlbumList = new ArrayList<>();
                    mAllAlbum.put(albumName, itemAlbumList);
                }

                MediaBean media = new MediaBean(path, type,
                        Integer.parseInt(widthStr), Integer.parseInt(heightStr), fileSize);
                // The same bean goes into its album, mAllMedia and mAllImages.
                itemAlbumList.add(media);
                mAllMedia.add(media);
                mAllImages.add(media);

            } while (cursor.moveToNext());
        }
        // The cursor is closed whether or not any rows were read.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 加载视频
     */
    private void loadVideos() {
        ContentResolver resolver = getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DURATION
        };

        Cursor cursor = null;
        // Video read permission is checked separately from image read permission.
        if (XXPermissions.isGrantedPermissions(this, Permission.READ_MEDIA_VIDEO)) {
            cursor = resolver.query(uri,
                    projection, "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND "
                            + MediaStore.MediaColumns.SIZE + ">0",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                    MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        }

        if (cursor != null && cursor.moveToFirst()) {
            int pathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int typeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
            int widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);

            do {
                long duration = cursor.getLong(durationIndex);
                // DURATION is in milliseconds, so clips under one second are skipped, and files
                // under 10 * 1024 = 10240 bytes are skipped below.
                if (duration < 1000) {
                    continue;
                }
                long fileSize = cursor.getLong(sizeIndex);
                if (fileSize < 10 * 1024) {
                    continue;
                }

                String type = cursor.getString(typeIndex);
                String path = cursor.getString(pathIndex);
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(type)) {
                    continue;
                }

                File file = new File(path);
                if (!file.exists() || !file.isFile()) {
                    continue;
                }

                File albumFile = file.getParentFile();
                if (albumFile == null) {
                    continue;
                }
                String albumName = albumFile.getName();

                List<MediaBean> itemAlbumList = mAllAlbum.get(albumName);
                if (itemAlbumList == null) {
                    itemAlbumList = new ArrayList<>();
                    mAllAlbum.put(albumName, itemAlbumList);
                }

                // The six-argument bean also carries the duration, and it goes into its album,
                // mAllMedia and mAllVideos.
                MediaBean media = new MediaBean(path, type,
                        cursor.getInt(widthIndex), cursor.getInt(heightIndex), duration, fileSize);
                itemAlbumList.add(media);
                mAllMedia.add(media);
                mAllVideos.add(media);

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    // ========== 静态启动方法 ==========

    public static void start(BaseActivity activity, OnMediaSelectListener listener) {
        // The defaults are a single item and all media types.
        start(activity, 1, TYPE_ALL, listener);
    }

    public static void start(BaseActivity activity, int maxSelect, OnMediaSelectListener listener) {
        start(activity, maxSelect, TYPE_ALL, listener);
    }

    public static void start(BaseActivity activity, int maxSelect, int mediaType,
                             OnMediaSelectListener listener) {
        // The limit is checked before any permission request, so a bad value throws at once.
        if (maxSelect < 1) {
            throw new IllegalArgumentException("maxSelect must be >= 1");
        }

        // The request covers image, video and audio read permissions. The picker opens only when
        // image and video read access are granted.
        ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(activity)
                        .permission(Permission.READ_MEDIA_IMAGES)
                        .permission(Permission.READ_MEDIA_VIDEO)
                        .permission(Permission.READ_MEDIA_AUDIO)))
                .request((permissions, allGranted) -> {
                    if (!XXPermissions.isGrantedPermissions(activity, Permission.READ_MEDIA_IMAGES)
                            || !XXPermissions.isGrantedPermissions(activity, Permission.READ_MEDIA_VIDEO)){
                        return;
                    }
                    Intent intent = new Intent(activity, MediaSelectActivity.class);
                    intent.putExtra(INTENT_KEY_IN_MAX_SELECT, maxSelect);
                    intent.putExtra(INTENT_KEY_IN_MEDIA_TYPE, mediaType);
                    // The result arrives through this callback and is handed to
                    // handleActivityResult.
                    activity.startActivityForResult(intent, (resultCode, data) -> {
                        handleActivityResult(listener, resultCode, data);
                    });
                });
    }

    private static void handleActivityResult(OnMediaSelectListener listener,
                                              int resultCode, Intent data) {
        // Without a listener the result is ignored entirely.
        if (listener == null) {
            return;
        }
        // An activity that finishes without setResult returns null data, and that is reported as a
        // cancel.
        if (data == null) {
            listener.onCancel();
            return;
        }

        ArrayList<MediaBean> media =
                data.getParcelableArrayListExtra(INTENT_KEY_OUT_MEDIA_LIST);
        if (media == null || media.isEmpty()) {
            listener.onCancel();
            return;
        }

        // 验证文件存在
        Iterator<MediaBean> it = media.iterator();
        // Items whose file vanished are removed. If 3 are returned and 1 was deleted, onSelected
        // gets 2; if all are gone, the result becomes a cancel.
        while (it.hasNext()) {
            MediaBean item = it.next();
            if (!new File(item.getPath()).isFile()) {
                it.remove();
            }
        }

        // RESULT_OK is also required, so a non-OK code is reported as a cancel even when it
        // carries data.
        if (resultCode == Activity.RESULT_OK && !media.isEmpty()) {
            listener.onSelected(media);
        } else {
            listener.onCancel();
        }
    }

    // ========== 监听器接口 ==========

    public interface OnMediaSelectListener {
        /**
         * Receives only items whose file still exists. By default each item goes on to
         * onSelected(Pair) as its path and a MediaData. onCancel is optional to implement.
         */
        default void onSelected(List<MediaBean> data) {
            for (MediaBean media : data) {
                onSelected(Pair.create(media.getPath(), new MediaData(media.getPath(), media.isVideo())));
            }
        }

        /**
         * One chosen item, as its path and a MediaData.
         */
        default void onSelected(Pair<String, MediaData> media) {
        }

        /**
         * 取消选择
         */
        default void onCancel() {
        }
    }
}
