/*
 * Configures the app-wide Glide instance, found through the @GlideModule annotation. applyOptions
 * sets a 500 MB disk cache in a "glide" folder under the app cache directory, raises the memory
 * cache and bitmap pool sizes by 20%, and sets default placeholder and error images.
 * registerComponents sends URL loads through the EasyHttp client's OkHttp instance and adds the
 * generated-avatar loader.
 */
package com.gardera.daxin.http.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.http.EasyConfig;
import com.gardera.daxin.R;

import java.io.File;
import java.io.InputStream;

/**
 * GlideConfig - Glide 配置类，整合头像加载功能
 */
@GlideModule
public final class GlideConfig extends AppGlideModule {

    /**
     * 图片磁盘缓存最大值（500mb）
     */
    private static final int IMAGE_DISK_CACHE_MAX_SIZE = 500 * 1024 * 1024;

    /**
     * Public entry to the same 500 MB cache builder that applyOptions uses.
     */
    public static DiskCache createDiskCache(File cacheFile) {
        return buildDiskCache(cacheFile);
    }

    private static DiskCache buildDiskCache(File cacheFile) {
        return DiskLruCacheWrapper.create(cacheFile, IMAGE_DISK_CACHE_MAX_SIZE);
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        // 使用内部缓存目录
        File cacheDir = new File(context.getCacheDir(), "glide");

        // 如果缓存目录已经存在，并且不是一个文件夹，则删除它
        if (cacheDir.exists() && cacheDir.isFile()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.delete();
        }

        if (!cacheDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            cacheDir.mkdirs();
        }

        // 磁盘缓存设置
        builder.setDiskCache(() -> createDiskCache(cacheDir));

        // 内存缓存设置
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();

        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // 1.2 times the calculator's sizes, for example 40 MB becomes 48 MB; the cast drops any
        // fraction.
        builder.setMemoryCache(new LruResourceCache((long) (1.2 * memoryCacheSize)));
        builder.setBitmapPool(new LruBitmapPool((long) (1.2 * bitmapPoolSize)));

        // 设置默认请求选项
        RequestOptions defaultOptions = new RequestOptions()
                .placeholder(R.drawable.image_loading_ic)
                .error(R.drawable.image_error_ic);
        // Applies to every request unless it sets its own, as AvatarGlideLoader does.
        builder.setDefaultRequestOptions(defaultOptions);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Manifest-declared modules are not scanned; configuration comes only from annotated
        // modules.
        return false;
    }

    @Override
    public void registerComponents(@NonNull Context context,
                                   @NonNull Glide glide,
                                   @NonNull Registry registry) {
        // 注册自定义 OkHttp 加载器
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpLoader.Factory(EasyConfig.getInstance().getClient()));

        // 注册头像加载器（使用生成头像）
        registry.append(AvatarModel.class, InputStream.class, new AvatarLoader.Factory());
    }
}
