package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.hjq.base.BaseActivity;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.bean.MediaData;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *    desc   : 拍照/录像
 *
 * A screen without a layout: it hands the system camera (MediaStore ACTION_IMAGE_CAPTURE or
 * ACTION_VIDEO_CAPTURE) a FileProvider Uri of the output file, and once the camera answers it
 * closes with that answer. The file is passed in the {@link #INTENT_KEY_IN_FILE} extra.
 */
public final class CameraActivity extends AppActivity {

    public static final String INTENT_KEY_IN_FILE = "file";
    public static final String INTENT_KEY_IN_VIDEO = "video";
    public static final String INTENT_KEY_OUT_ERROR = "error";

    /** Result code of a capture that could not start; the details are in INTENT_KEY_OUT_ERROR. */
    public static final int RESULT_ERROR = -2;

    private static final String VIDEO_SUFFIX = ".mp4";
    private static final String IMAGE_SUFFIX = ".jpg";

    public static void start(BaseActivity activity, OnCameraListener listener) {
        start(activity, false, listener);
    }

    public static void start(BaseActivity activity, boolean video, OnCameraListener listener) {
        // Without the camera permission nothing happens. The listener hears nothing, not even
        // onCancel.
        ModelHelpers.withPermissionInterceptor(XXPermissions.with(activity)
                        .permission(Permission.CAMERA))
                .request((permissions, allGranted) -> {
                    if (!allGranted) {
                        return;
                    }
                    // The file is made before the launch so the camera has somewhere to write. If
                    // it cannot be made, this is reported as an error and the screen is never
                    // started.
                    File file = createCameraFile(activity, video);
                    if (file == null) {
                        if (listener != null) {
                            listener.onError(activity.getString(R.string.camera_image_error));
                        }
                        return;
                    }
                    Intent intent = new Intent(activity, CameraActivity.class);
                    intent.putExtra(INTENT_KEY_IN_FILE, file);
                    intent.putExtra(INTENT_KEY_IN_VIDEO, video);
                    // The file goes with the callback so that onStartResult can check it, and
                    // delete it when nothing was taken.
                    activity.startActivityForResult(intent, new CameraCropResultCallback(listener, file, activity, 0));
                });
    }

    /**
     * The answer of this screen to the caller of start: a non-empty capture file is reported,
     * an error is passed on with its details, anything else is a cancel.
     */
    public static void onStartResult(OnCameraListener listener, File file, BaseActivity activity,
                                     int resultCode, Intent data) {
        // RESULT_OK with a missing or empty file counts as not captured. An error result also
        // deletes the file.
        boolean captured = resultCode == Activity.RESULT_OK && file.isFile() && file.length() > 0;
        if (!captured) {
            // The camera leaves an empty file behind when nothing was taken.
            file.delete();
        }
        if (listener == null) {
            return;
        }
        if (captured) {
            String path = file.getPath();
            // A video is recognised only by the .mp4 suffix that createCameraFile gives it.
            listener.onResult(Pair.create(path, new MediaData(path, path.endsWith(VIDEO_SUFFIX))));
        } else if (resultCode == RESULT_ERROR) {
            String details = data != null ? data.getStringExtra(INTENT_KEY_OUT_ERROR) : null;
            listener.onError(details != null ? details : activity.getString(R.string.media_unknown_error));
        } else {
            listener.onCancel();
        }
    }

    /**
     * The system camera's answer: this screen closes with the same result code.
     */
    public static void onCameraResult(CameraActivity activity, File file, int resultCode, Intent data) {
        // Only the code is passed on; the capture is read from the file, not from data.
        activity.setResult(resultCode);
        activity.finish();
    }

    /**
     * A new empty file for the capture in the app's own pictures folder, which needs no storage
     * permission and which the FileProvider shares; null if it cannot be made.
     */
    private static File createCameraFile(Context context, boolean video) {
        // This is null when external storage is not available; the app's internal files folder is
        // used instead.
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (folder == null) {
            folder = new File(context.getFilesDir(), Environment.DIRECTORY_DCIM);
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        // The name has the pattern IMG_yyyyMMdd_HHmmss.jpg or VID_yyyyMMdd_HHmmss.mp4. Two
        // captures in the same second get the same name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = new File(folder, (video ? "VID_" : "IMG_") + time + (video ? VIDEO_SUFFIX : IMAGE_SUFFIX));
        try {
            // An existing file of that name is reused rather than treated as a failure.
            if (file.exists() || file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        // 0: this screen has no layout of its own.
        return 0;
    }

    @Override
    public boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // This is null when the screen was not opened through start.
        File file = getSerializable(INTENT_KEY_IN_FILE);
        if (file == null) {
            finishWithError(getString(R.string.camera_image_error));
            return;
        }

        Uri outputUri;
        try {
            // The authority is the package name plus ".provider", and must match the FileProvider
            // that shares this folder.
            outputUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            // The FileProvider does not share this folder: the file's own Uri is the last resort,
            // which the system refuses to hand out from Android 7 (caught below).
            outputUri = Uri.fromFile(file);
        }

        Intent intent = new Intent(getBoolean(INTENT_KEY_IN_VIDEO)
                ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        // These flags let the camera app write the capture through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, new ActivityResultDispatcher(0, this, file));
        } catch (ActivityNotFoundException | SecurityException | FileUriExposedException e) {
            finishWithError(getString(R.string.camera_launch_fail));
        }
    }

    private void finishWithError(String details) {
        toast(details);
        // -2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so onStartResult can tell an
        // error from a cancel.
        setResult(RESULT_ERROR, new Intent().putExtra(INTENT_KEY_OUT_ERROR, details));
        finish();
    }

    /**
     * What a caller of start hears. Every method has a default, so a caller takes the form it
     * needs: the file, or the path with a {@link MediaData}.
     */
    public interface OnCameraListener {

        /**
         * The capture, as its path and a MediaData that says whether it is a video. By default
         * it goes on to {@link #onSelected(File)}.
         */
        default void onResult(Pair<String, MediaData> media) {
            // A listener that overrides onResult never reaches onSelected unless it calls it
            // itself.
            onSelected(new File(media.second.getPath()));
        }

        /** The captured file. */
        default void onSelected(File file) {
        }

        /** The camera could not be used; the details can be shown to the user. */
        default void onError(String details) {
        }

        /** Nothing was taken. */
        default void onCancel() {
        }
    }
}
