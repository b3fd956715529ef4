package com.gardera.daxin.ui_im.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.hjq.base.BaseActivity;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *    desc   : 图片裁剪
 *
 * A screen without a layout: it hands the picture to the system crop screen
 * ("com.android.camera.action.CROP") where the device has one, and closes with the Uri and the
 * file name of the cropped picture. Where none exists it closes at once with an error, and the
 * callers go on with the uncropped picture.
 */
public final class ImageCropActivity extends AppActivity {

    public static final String INTENT_KEY_IN_SOURCE_IMAGE_PATH = "imagePath";
    public static final String INTENT_KEY_IN_CROP_RATIO_X = "cropRatioX";
    public static final String INTENT_KEY_IN_CROP_RATIO_Y = "cropRatioY";
    public static final String INTENT_KEY_OUT_FILE_URI = "fileUri";
    public static final String INTENT_KEY_OUT_FILE_NAME = "fileName";
    public static final String INTENT_KEY_OUT_ERROR = "error";

    /** Result code of a crop that could not run; the details are in INTENT_KEY_OUT_ERROR. */
    public static final int RESULT_ERROR = -2;

    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    public static void start(BaseActivity activity, File file, OnCropListener listener) {
        // Ratios of 0 and 0 leave the crop shape free.
        start(activity, file, 0, 0, listener);
    }

    /**
     * Crops the picture in file; a ratio of 0 leaves the shape free.
     */
    public static void start(BaseActivity activity, File file, int cropRatioX, int cropRatioY,
                             OnCropListener listener) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        // The path goes as text; initData checks that it still names a file.
        intent.putExtra(INTENT_KEY_IN_SOURCE_IMAGE_PATH, file.toString());
        intent.putExtra(INTENT_KEY_IN_CROP_RATIO_X, cropRatioX);
        intent.putExtra(INTENT_KEY_IN_CROP_RATIO_Y, cropRatioY);
        activity.startActivityForResult(intent, new ActivityResultDispatcher(1, listener, activity));
    }

    /**
     * The answer of this screen to the caller of start.
     */
    public static void onStartResult(OnCropListener listener, BaseActivity activity, int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        // RESULT_OK without an output Uri counts as a cancel, not a success.
        if (resultCode == Activity.RESULT_OK) {
            Uri fileUri = data != null ? data.getParcelableExtra(INTENT_KEY_OUT_FILE_URI) : null;
            if (fileUri != null) {
                listener.onImageCropSuccess(fileUri, data.getStringExtra(INTENT_KEY_OUT_FILE_NAME));
            } else {
                listener.onCancel();
            }
        } else if (resultCode == RESULT_ERROR) {
            String details = data != null ? data.getStringExtra(INTENT_KEY_OUT_ERROR) : null;
            listener.onImageCropError(details != null ? details : activity.getString(R.string.media_unknown_error));
        } else {
            listener.onCancel();
        }
    }

    /**
     * The crop screen's answer: on success this screen closes with the output; otherwise the
     * place made for the output is given up.
     */
    public static void onCropResult(ImageCropActivity activity, Uri outputUri, String fileName,
                                    int resultCode, Intent data) {
        // Only a success hands back the Uri made before the crop began and its file name.
        if (resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK, new Intent()
                    .putExtra(INTENT_KEY_OUT_FILE_URI, outputUri)
                    .putExtra(INTENT_KEY_OUT_FILE_NAME, fileName));
        } else {
            // Any other answer gives up the MediaStore row made for the output, so no empty
            // picture stays in the gallery, and the crop screen's code is passed on as it is.
            activity.discardOutput(outputUri);
            activity.setResult(resultCode);
        }
        activity.finish();
    }

    @Override
    protected int getLayoutId() {
        // No layout: nothing of this screen is ever shown.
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
        String sourcePath = getString(INTENT_KEY_IN_SOURCE_IMAGE_PATH);
        File sourceFile = TextUtils.isEmpty(sourcePath) ? null : new File(sourcePath);
        // A missing path, or one that no longer names a file, ends at once with an error.
        if (sourceFile == null || !sourceFile.isFile()) {
            finishWithError(getString(R.string.image_crop_error_create));
            return;
        }

        Intent intent = new Intent(ACTION_CROP);
        Uri sourceUri;
        try {
            // The authority must match the FileProvider declared for this package; getUriForFile
            // throws IllegalArgumentException for a file outside the folders it shares.
            sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", sourceFile);
        } catch (IllegalArgumentException e) {
            // The picture lies outside the folders the FileProvider shares.
            sourceUri = Uri.fromFile(sourceFile);
        }
        intent.setDataAndType(sourceUri, "image/*");
        // The crop screen is a different app, so it needs both grants to read the source and write
        // the output.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // Only devices that have a crop screen can crop; the rest report it to the caller.
        if (intent.resolveActivity(getPackageManager()) == null) {
            finishWithError(getString(R.string.image_crop_error_not_support));
            return;
        }

        // Only a ".png" name, in any case, keeps PNG; every other extension is cropped to JPEG.
        Bitmap.CompressFormat format = sourcePath.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // The name is "CROP_", then the date and time to the second, then ".png" or ".jpg".
        String fileName = "CROP_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date())
                + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg");

        // From Android 10 the cropped picture goes into the shared pictures through MediaStore
        // and is handed back as that content Uri; before, it is a file whose file:// Uri is
        // handed back while the crop screen writes through the FileProvider.
        Uri outputUri;
        Uri writeUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "Crop");
            try {
                // Both a null answer and an exception from insert end in the error below.
                outputUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                outputUri = null;
            }
            writeUri = outputUri;
        } else {
            // getExternalFilesDir gives null when shared storage is unavailable; the fallback is
            // inside the app's internal files.
            File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (folder == null) {
                folder = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            File outputFile = new File(folder, fileName);
            try {
                // A folder that cannot be made is thrown as IllegalArgumentException so it ends in
                // the same catch as getUriForFile.
                if (!folder.isDirectory() && !folder.mkdirs()) {
                    throw new IllegalArgumentException("Cannot create " + folder);
                }
                writeUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", outputFile);
                outputUri = Uri.fromFile(outputFile);
            } catch (IllegalArgumentException e) {
                writeUri = null;
                outputUri = null;
            }
        }
        if (outputUri == null) {
            finishWithError(getString(R.string.image_crop_error_create));
            return;
        }

        intent.putExtra("crop", String.valueOf(true));
        // Aspect extras are sent only when both ratios are non-zero; one zero leaves the shape
        // free.
        if (getInt(INTENT_KEY_IN_CROP_RATIO_X) != 0 && getInt(INTENT_KEY_IN_CROP_RATIO_Y) != 0) {
            intent.putExtra("aspectX", getInt(INTENT_KEY_IN_CROP_RATIO_X));
            intent.putExtra("aspectY", getInt(INTENT_KEY_IN_CROP_RATIO_Y));
        }
        intent.putExtra("scale", true);
        // The cropped picture is written to EXTRA_OUTPUT instead of coming back inside the result.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // The format goes as the enum name, "PNG" or "JPEG".
        intent.putExtra("outputFormat", format.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, writeUri);
        // The crop screen is granted the output Uri too, through the clip data.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, writeUri));

        try {
            startActivityForResult(intent, new CameraCropResultCallback(this, outputUri, fileName, 1));
        } catch (ActivityNotFoundException | SecurityException | FileUriExposedException e) {
            // The MediaStore row is given up before reporting, since no crop will fill it.
            discardOutput(outputUri);
            finishWithError(getString(R.string.image_crop_error_not_support));
        }
    }

    /** Drops the MediaStore row made for a crop that did not happen. */
    private void discardOutput(Uri outputUri) {
        // Only the content Uri from Android 10 on is a row this screen made; a file Uri is left
        // alone.
        if (outputUri == null || !"content".equals(outputUri.getScheme())) {
            return;
        }
        try {
            getContentResolver().delete(outputUri, null, null);
        } catch (RuntimeException e) {
            // A failed delete is only logged; the error or cancel still reaches the caller.
            e.printStackTrace();
        }
    }

    private void finishWithError(String details) {
        // onStartResult reads this code and passes the details to onImageCropError.
        setResult(RESULT_ERROR, new Intent().putExtra(INTENT_KEY_OUT_ERROR, details));
        finish();
    }

    public interface OnCropListener {

        /**
         * The cropped picture: its Uri (a content Uri from Android 10, else a file Uri) and its
         * file name.
         */
        void onImageCropSuccess(Uri fileUri, String fileName);

        /** The picture could not be cropped; the callers go on with the uncropped one. */
        void onImageCropError(String details);

        /** The user left the crop screen. */
        default void onCancel() {
        }
    }
}
