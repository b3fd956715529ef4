/*
 * Shows a list of pictures, given as URLs or local paths, as full-screen pages in a ViewPager2
 * with an "n/m" indicator and a save action. start copies the list and a clamped index into the
 * Intent, and initData reads them back. When an entry is a local file outside the app's own
 * folders, display waits for the read permission; otherwise showImages fills the adapter and jumps
 * to the index at once. Page changes keep the indicator current, and Save asks for the storage
 * permission before the current page's picture is handed to GlideImageSaver.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppAdapter;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.utils.GlideImageSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 *    desc   : 查看大图
 *
 * Pictures (URLs or local paths) shown full screen one at a time, swiped sideways, with "n/m"
 * under them. A tap closes the screen; "Save" stores the picture shown in the gallery.
 */
public final class ImagePreviewActivity extends AppActivity {

    private static final String INTENT_KEY_IN_IMAGE_LIST = "imageList";
    private static final String INTENT_KEY_IN_IMAGE_INDEX = "imageIndex";

    /**
     * Single-picture entry: a null or empty url opens nothing; otherwise it becomes a one-item
     * list opened at index 0.
     */
    public static void start(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ArrayList<String> images = new ArrayList<>(1);
        images.add(url);
        start(context, images, 0);
    }

    /**
     * A null or empty list opens nothing. The index is clamped into the list, so index 5 with 3
     * urls gives min(5, 2) = 2, and -1 gives 0. The list is copied into an ArrayList because
     * putStringArrayListExtra accepts only that type.
     */
    public static void start(Context context, List<String> urls, int index) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(INTENT_KEY_IN_IMAGE_LIST, new ArrayList<>(urls));
        intent.putExtra(INTENT_KEY_IN_IMAGE_INDEX, Math.max(0, Math.min(index, urls.size() - 1)));
        // Android refuses to start an activity from a non-Activity context, such as the
        // application, unless FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private ViewPager2 mViewPager;
    private TextView mIndicatorView;
    private TextView mSaveView;

    private ImagePreviewAdapter mAdapter;
    private ArrayList<String> mImages;

    @Override
    protected int getLayoutId() {
        return R.layout.image_preview_activity;
    }

    @Override
    public ImmersionBar createStatusBarConfig() {
        // Hides both the status bar and the navigation bar so the picture fills the screen.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.vp_image_preview_pager);
        mIndicatorView = findViewById(R.id.tv_image_preview_indicator);
        mSaveView = findViewById(R.id.tv_image_preview_save);
        setOnClickListener(mSaveView);

        mAdapter = new ImagePreviewAdapter(this);
        mAdapter.setOnItemClickListener((recyclerView, itemView, position) -> finish());
        mViewPager.setAdapter(mAdapter);
        // Fires on every page selection, swipes included, so the "n/m" text follows the visible
        // page.
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    @Override
    protected void initData() {
        // A missing or empty list closes the screen here, so the code after this point can rely on
        // at least one entry.
        mImages = getStringArrayList(INTENT_KEY_IN_IMAGE_LIST);
        if (mImages == null || mImages.isEmpty()) {
            finish();
            return;
        }
        // Local pictures outside the app's own folders need the read permission first.
        if (needsReadPermission(mImages)
                && !XXPermissions.isGrantedPermissions(this, Permission.READ_MEDIA_IMAGES)) {
            ModelHelpers.withPermissionInterceptor(XXPermissions.with(this)
                            .permission(Permission.READ_MEDIA_IMAGES))
                    .request(new ImagePreviewPermissionCallback(this, 1));
            return;
        }
        showImages();
    }

    /**
     * Null entries and entries containing "://" (URLs and content URIs) are skipped. A local path
     * counts as the app's own when it starts with the parent of getFilesDir or the parent of the
     * external files folder. One foreign path is enough to return true, so
     * "/storage/emulated/0/DCIM/a.jpg" needs the permission.
     */
    private boolean needsReadPermission(List<String> images) {
        File ownFiles = getExternalFilesDir(null);
        for (String image : images) {
            if (image == null || image.contains("://")) {
                continue;
            }
            boolean own = image.startsWith(getFilesDir().getParent())
                    || (ownFiles != null && image.startsWith(ownFiles.getParent()));
            if (!own) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs from initData, or after the read permission is granted. Index 0 causes no page change,
     * so the indicator is set directly here instead of waiting for onPageSelected.
     */
    private void showImages() {
        mAdapter.setData(mImages);
        int index = getInt(INTENT_KEY_IN_IMAGE_INDEX);
        if (index > 0 && index < mImages.size()) {
            mViewPager.setCurrentItem(index, false);
        }
        updateIndicator(mViewPager.getCurrentItem());
    }

    /**
     * The indicator is hidden when there is only one picture. On page 2 of 5 the format string
     * receives 2 and 5.
     */
    private void updateIndicator(int position) {
        int count = mAdapter.getCount();
        mIndicatorView.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        mIndicatorView.setText(getString(R.string.image_preview_indicator, position + 1, count));
    }

    @Override
    public void onClick(View view) {
        if (view == mSaveView) {
            // Saving asks for the storage permission, which counts as granted from Android 11.
            ModelHelpers.withPermissionInterceptor(XXPermissions.with(this)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE))
                    .request(new ImagePreviewPermissionCallback(this, 0));
        }
    }

    /**
     * The read permission asked for when the screen opened: the pictures show once it is given,
     * and the screen closes otherwise.
     */
    public static void onPermissionGranted(ImagePreviewActivity activity, List<String> permissions, boolean allGranted) {
        if (allGranted) {
            activity.showImages();
        } else {
            activity.finish();
        }
    }

    /**
     * The storage permission asked for by "Save": the picture shown goes to the gallery.
     */
    public static void onStoragePermissionGranted(ImagePreviewActivity activity, List<String> permissions, boolean allGranted) {
        // Nothing is saved when the permission is refused, or when the adapter is still empty
        // because the read permission has not been answered yet.
        if (!allGranted || activity.mAdapter.getCount() == 0) {
            return;
        }
        String image = activity.mAdapter.getItem(activity.mViewPager.getCurrentItem());
        GlideImageSaver.saveImage(activity, image, new GlideImageSaver.SaveCallback() {
            @Override
            public void onSuccess(String filePath) {
                activity.toast(R.string.image_preview_save_success);
            }

            @Override
            public void onFailed(String error) {
                activity.toast(R.string.image_preview_save_fail);
            }
        });
    }

    private static final class ImagePreviewAdapter extends AppAdapter<String> {

        private ImagePreviewAdapter(Context context) {
            super(context);
        }

        @NonNull
        @Override
        public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // ViewPager2 pages must fill the pager.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // FIT_CENTER keeps the whole picture visible and keeps its aspect ratio inside the
            // full-size page.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new ViewHolder(imageView);
        }

        private final class ViewHolder extends AppViewHolder {

            private final ImageView mImageView;

            private ViewHolder(ImageView imageView) {
                super(imageView);
                mImageView = imageView;
            }

            @Override
            public void onBindView(int position) {
                // Glide's into replaces any earlier request on this recycled view, so a fast swipe
                // never shows a stale picture in the wrong page.
                Glide.with(getContext())
                        .load(getItem(position))
                        .placeholder(R.drawable.image_loading_ic)
                        .error(R.drawable.image_error_ic)
                        .into(mImageView);
            }
        }
    }
}
