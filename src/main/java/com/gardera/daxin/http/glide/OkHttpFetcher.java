/*
 * Lets Glide fetch images over OkHttp. loadData builds a request from the GlideUrl and its
 * headers, then enqueues it with this class as the callback. onResponse hands Glide a
 * length-checked stream of the body, or an HttpException for a failed status. cleanup later closes
 * that stream and body, and cancel stops the call.
 */
package com.gardera.daxin.http.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Loads a GlideUrl through the app's OkHttp client, with the URL's headers. */
public final class OkHttpFetcher implements DataFetcher<InputStream>, Callback {

    private final Call.Factory mFactory;
    private final GlideUrl mUrl;
    private ResponseBody mBody;
    private InputStream mStream;
    private DataCallback<? super InputStream> mCallback;
    /**
     * Volatile because cancel may read it on a different thread from the one where loadData writes
     * it. cancel copies it once, so the null check and the cancel see the same call.
     */
    private volatile Call mCall;

    public OkHttpFetcher(Call.Factory factory, GlideUrl url) {
        mFactory = factory;
        mUrl = url;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(mUrl.toStringUrl());
        for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Set before enqueue so that a response arriving at once finds the callback.
        mCallback = callback;
        mCall = mFactory.newCall(builder.build());
        mCall.enqueue(this);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        mCallback.onLoadFailed(e);
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        // Kept even for a failed status so that cleanup still closes the body.
        mBody = response.body();
        if (response.isSuccessful() && mBody != null) {
            // contentLength is -1 when the server sends no length.
            mStream = ContentLengthInputStream.obtain(mBody.byteStream(), mBody.contentLength());
            mCallback.onDataReady(mStream);
        } else {
            mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        // Closes the stream first, then the body, so the body is released even when no stream was
        // ever made.
        try {
            if (mStream != null) {
                mStream.close();
            }
        } catch (IOException ignored) {
            // Nothing is left to release.
        }
        if (mBody != null) {
            mBody.close();
        }
        mCallback = null;
    }

    @Override
    public void cancel() {
        Call call = mCall;
        if (call != null) {
            call.cancel();
        }
    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.REMOTE;
    }
}
