/*
 * Plugs generated avatars into Glide: for an AvatarModel it returns load data keyed by an
 * ObjectKey around the model and fetched by AvatarDataFetcher. The fetcher draws the bitmap with
 * AvatarGenerator, encodes it as PNG and hands the bytes to Glide as an InputStream, which Glide
 * then decodes like any other image. Factory builds the loader once GlideConfig registers it.
 */
package com.gardera.daxin.http.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.gardera.daxin.utils.AvatarGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 自定义 ModelLoader
 */
public class AvatarLoader implements ModelLoader<AvatarModel, InputStream> {

    @Override
    public boolean handles(@NonNull AvatarModel model) {
        return true; // 总是处理 AvatarModel
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull AvatarModel model,
                                               int width, int height,
                                               @NonNull Options options) {
        // width and height are ignored; the drawn size is the one stored in the model.
        return new LoadData<>(new ObjectKey(model), new AvatarDataFetcher(model));
    }

    /**
     * 数据获取器 - 实际生成头像
     */
    public static class AvatarDataFetcher implements DataFetcher<InputStream> {
        private final AvatarModel model;

        public AvatarDataFetcher(AvatarModel model) {
            this.model = model;
        }

        @RequiresApi
        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // Reports through the callback rather than a return value; any exception from
            // generation or encoding goes to onLoadFailed, so Glide shows the error image.
            try {
                // 实际生成头像
                Bitmap bitmap = AvatarGenerator.generateAvatarFromName(
                        model.getUserName(),
                        model.getSize(),
                        model.isCircle()
                );

                // 将 Bitmap 转换为 InputStream
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the result.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                InputStream inputStream = new ByteArrayInputStream(bytes);

                callback.onDataReady(inputStream);
            } catch (Exception e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            // 无需清理资源
        }

        @Override
        public void cancel() {
            // 生成过程无法取消
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL because the image is produced on the device, not downloaded; Glide's cache
            // strategy takes this into account when deciding what to keep on disk.
            return DataSource.LOCAL;
        }
    }

    /**
     * 对象键，用于缓存
     */
    public static class ObjectKey implements Key {
        private final AvatarModel model;

        public ObjectKey(AvatarModel model) {
            this.model = model;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // Feeds toString, which holds name, size and shape, into the digest, so the disk entry
            // changes whenever any of the three does; CHARSET is the Key interface's UTF-8.
            messageDigest.update(model.toString().getBytes(CHARSET));
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            ObjectKey objectKey = (ObjectKey) obj;
            return model.equals(objectKey.model);
        }

        @Override
        public int hashCode() {
            return model.hashCode();
        }
    }

    /**
     * 模型加载工厂
     */
    public static class Factory implements ModelLoaderFactory<AvatarModel, InputStream> {
        @NonNull
        @Override
        public ModelLoader<AvatarModel, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so each call can return a fresh instance.
            return new AvatarLoader();
        }

        @Override
        public void teardown() {
            // 不需要清理
        }
    }
}
