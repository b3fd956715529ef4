package com.hjq.http.model;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/** Stand-in for EasyHttp (com.hjq.http, not served): a file that is really a content Uri, with a name. */
public class FileContentResolver extends File {

    private final Context mContext;
    private final Uri mContentUri;

    public FileContentResolver(Context context, Uri uri, String fileName) {
        super(fileName == null ? String.valueOf(uri.getLastPathSegment()) : fileName);
        mContext = context;
        mContentUri = uri;
    }

    public Uri getContentUri() {
        return mContentUri;
    }

    public Context getContext() {
        return mContext;
    }
}
