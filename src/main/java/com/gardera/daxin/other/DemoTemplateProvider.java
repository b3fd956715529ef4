/*
 * Supplies template bytes to the template library on a background thread. It reads the requested
 * name from the app's private files directory, or from the app's assets if no such file exists,
 * and reports the bytes or an error message through the callback. A separate helper looks for a
 * bundle file in a folder under public Downloads: by direct path before API 29, and by a
 * MediaStore query from API 29 on. That helper returns null when nothing is found, and
 * loadTemplate does not call it.
 */
package com.gardera.daxin.other;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.zenlafen.tasm.provider.AbsTemplateProvider;
import com.gardera.daxin.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class DemoTemplateProvider extends AbsTemplateProvider {
    private Context mContext;

    public DemoTemplateProvider(Context context) {
        // Keeps the application context rather than the given one, so the provider does not hold
        // an activity.
        mContext = context.getApplicationContext();
    }

    private InputStream getPublicBundleInputStream() {
        String fileName = "campaign.lynx.bundle";
        String directory = "AILetter";

        if (Build.VERSION.SDK_INT < 29) {
            // Android 9 及以下：直接 File 访问
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), directory + "/" + fileName);
            if (file.exists()) {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                }
            }
        } else {
            // Android 10 及以上：MediaStore 查询
            ContentResolver resolver = mContext.getContentResolver();

            Uri collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            String selection = MediaStore.Downloads.RELATIVE_PATH + "=? AND " +
                    MediaStore.Downloads.DISPLAY_NAME + "=?";
            // The placeholders are filled in order by the relative path and then the file name;
            // only the first matching row is opened.
            String[] selectionArgs = new String[]{Environment.DIRECTORY_DOWNLOADS + "/" + directory, fileName};

            try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.Downloads._ID}, selection, selectionArgs, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID));
                    Uri uri = ContentUris.withAppendedId(collection, id);
                    return resolver.openInputStream(uri);
                }
            } catch (Exception e) {
                LogUtil.e("DemoTemplateProvider", "MediaStore query failed", e);
            }
        }
        // Reached when the file is absent or cannot be opened, or when the query finds no row or
        // throws.
        return null;
    }

    private void loadTemplateBytes(String uri, Callback callback) {
        InputStream in = null;
        try {
            // uri is taken as a path relative to the files directory; a file there wins over an
            // asset of the same name.
            File file = new File(mContext.getFilesDir(), uri);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = mContext.getAssets().open(uri);
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read() returns -1; a 2500-byte template takes reads
            // of 1024, 1024 and 452 bytes.
            while ((length = in.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            // The callback runs on the worker thread started in loadTemplate, not on the caller's
            // thread.
            callback.onSuccess(output.toByteArray());
        } catch (IOException e) {
            // A missing asset also lands here, since AssetManager.open throws an IOException.
            callback.onFailed(e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void loadTemplate(String uri, Callback callback) {
        // Each request starts its own new thread, so concurrent loads read in parallel.
        new Thread(() -> {
            loadTemplateBytes(uri, callback);
        }).start();
    }
}
