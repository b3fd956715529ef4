package com.hjq.http.callback;

import com.hjq.http.listener.OnHttpListener;

import java.io.File;

/** Stand-in for EasyHttp (com.hjq.http, not served): the listener side of a download into a file. */
public final class DownloadCallback {

    private final File mFile;
    private final OnHttpListener<File> mListener;

    public DownloadCallback(File file, OnHttpListener<File> listener) {
        mFile = file;
        mListener = listener;
    }

    /** Reports a failed download; the partial file is removed. */
    public static void c(DownloadCallback callback, Throwable throwable) {
        callback.mFile.delete();
        callback.mListener.onHttpFail(throwable);
    }
}
