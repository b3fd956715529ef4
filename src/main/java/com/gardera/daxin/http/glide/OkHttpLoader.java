/*
 * Glide model loader that fetches GlideUrl images with an OkHttp Call.Factory passed in through
 * Factory, which GlideConfig registers with the EasyHttp client.
 */
package com.gardera.daxin.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

/**
 * 基于 OkHttp 请求的自定义模型加载器
 */
public final class OkHttpLoader implements ModelLoader<GlideUrl, InputStream> {

    /** 请求工厂 */
    private final Call.Factory mFactory;

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        return true;
    }

    /**
     * Private, so instances come only from Factory.build.
     */
    private OkHttpLoader(@NonNull Call.Factory factory) {
        mFactory = factory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the cache key; the URL and call factory go to OkHttpFetcher.
        return new LoadData<>(model, new OkHttpFetcher(mFactory, model));
    }

    /**
     * 工厂类
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /** 请求工厂 */
        private final Call.Factory mFactory;

        public Factory(@NonNull Call.Factory client) {
            mFactory = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Every loader built shares the one factory given to Factory, so all image calls reuse
            // the same client.
            return new OkHttpLoader(mFactory);
        }

        @Override
        public void teardown() {
            // 不需要清理工作
        }
    }
}
