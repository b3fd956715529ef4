/*
 * Loads name-based avatars into ImageViews through Glide by wrapping the name, pixel size and
 * shape in an AvatarModel, which the AvatarLoader registered in GlideConfig turns into a generated
 * bitmap. Each public method picks or builds RequestOptions with a crop and transform, adds a size
 * override plus placeholder and error images, then starts a Glide request for that model.
 * preloadAvatar runs the same request without a target so a later load with the same model and
 * options can come from cache.
 */
package com.gardera.daxin.http.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.gardera.daxin.utils.AvatarColorHelper;
import com.gardera.daxin.utils.PinyinUtils;

/**
 * 头像 Glide 加载工具类
 */
public class AvatarGlideLoader {

    /**
     * Used by the circular loads and by the resource and preload paths when isCircle is true.
     */
    private static final RequestOptions DEFAULT_CIRCLE_OPTIONS = new RequestOptions()
            .centerCrop()
            .transform(new CircleCrop());

    /**
     * Fixed 12-pixel corner radius; loadRoundedAvatar builds its own options with the caller's
     * radius instead.
     */
    private static final RequestOptions DEFAULT_ROUNDED_OPTIONS = new RequestOptions()
            .centerCrop()
            .transform(new RoundedCorners(12));

    /**
     * Cancels any pending request for this view and releases what Glide loaded into it, so a
     * reused view, such as a recycled list row, does not receive an earlier load.
     */
    public static void clear(@NonNull ImageView imageView) {
        Glide.with(imageView.getContext()).clear(imageView);
    }

    /**
     * 获取错误时的drawable（纯色圆形）
     */
    private static Drawable getErrorDrawable(Context context) {
        // The same grey oval for every user, shown when generation fails.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(0xFF95A5A6);
        return drawable;
    }

    /**
     * 获取占位符drawable
     */
    private static Drawable getPlaceholderDrawable(Context context, String userName) {
        // Fill colour comes from passing the name's first letter from PinyinUtils to
        // AvatarColorHelper; the oval carries colour only, no text.
        int color = AvatarColorHelper.getColorForLetter(PinyinUtils.getFirstLetter(userName));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * 加载头像到 ImageView
     */
    private static void loadAvatar(@NonNull Context context,
                                   @NonNull ImageView imageView,
                                   @NonNull String userName,
                                   int size,
                                   boolean isCircle,
                                   RequestOptions baseOptions) {
        // The model is both what AvatarLoader generates from and, through its equals and toString,
        // the cache key, so name, size and shape together select the cached image.
        AvatarModel model = new AvatarModel(userName, size, isCircle);

        // override(size, size) asks for a size×size result, so a size of 96 yields a 96×96 image
        // whatever the view's measured size.
        RequestOptions options = baseOptions
                .override(size, size)
                .placeholder(getPlaceholderDrawable(context, userName))
                .error(getErrorDrawable(context));

        Glide.with(context)
                .asBitmap()
                .load(model)
                .apply(options)
                .into(imageView);
    }

    /**
     * 使用资源文件作为占位符和错误图
     */
    public static void loadAvatarWithResources(@NonNull Context context,
                                               @NonNull ImageView imageView,
                                               @NonNull String userName,
                                               int size,
                                               int placeholderResId,
                                               int errorResId,
                                               boolean isCircle) {
        AvatarModel model = new AvatarModel(userName, size, isCircle);

        // Chooses between the circle and the 12-pixel rounded options; the caller's resource IDs
        // take the place of the colour placeholder used by loadAvatar.
        RequestOptions options = isCircle ? DEFAULT_CIRCLE_OPTIONS : DEFAULT_ROUNDED_OPTIONS;
        options = options.override(size, size)
                .placeholder(placeholderResId)
                .error(errorResId);

        Glide.with(context)
                .asBitmap()
                .load(model)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载圆形头像
     */
    public static void loadCircleAvatar(@NonNull Context context,
                                        @NonNull ImageView imageView,
                                        @NonNull String userName,
                                        int size) {
        loadAvatar(context, imageView, userName, size, true, DEFAULT_CIRCLE_OPTIONS);
    }

    /**
     * 加载圆角头像
     */
    public static void loadRoundedAvatar(@NonNull Context context,
                                         @NonNull ImageView imageView,
                                         @NonNull String userName,
                                         int size,
                                         int radius) {
        // Built per call so each radius gets its own transform; false is passed as isCircle, so
        // the model and its cache key differ from the circular one.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(radius));
        loadAvatar(context, imageView, userName, size, false, options);
    }

    /**
     * 预加载头像到缓存
     */
    public static void preloadAvatar(@NonNull Context context,
                                     @NonNull String userName,
                                     int size,
                                     boolean isCircle) {
        AvatarModel model = new AvatarModel(userName, size, isCircle);
        // No placeholder or error is set because nothing is displayed; a later load hits this
        // cached result only with the same model and transform.
        RequestOptions options = isCircle ? DEFAULT_CIRCLE_OPTIONS : DEFAULT_ROUNDED_OPTIONS;

        Glide.with(context)
                .asBitmap()
                .load(model)
                .apply(options.override(size, size))
                .preload();
    }
}
