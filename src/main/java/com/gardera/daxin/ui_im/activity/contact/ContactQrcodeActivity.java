/*
 * Shows a contact's avatar, name, VIP level and a QR code of their share link. It lets the user
 * share a screenshot of the screen, save it to the gallery, copy the link or open the scanner. On
 * their first call, initData and onClick each build and cache an AndroidAopJoinPoint, and they go
 * through it to reach their $$AndroidAOP body methods, which hold the real work.
 * ContactQrcodeActivity$1 answers the user request and fills the views and url through the static
 * accessors below; copy-link uses that url. Screenshot saving is split into small Runnable tasks
 * that call back in through static bridge methods.
 */
package com.gardera.daxin.ui_im.activity.contact;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.CheckNetwork;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.GetUserApi;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.ScreenshotUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @Description: 联系人二维码页面
 */
public final class ContactQrcodeActivity extends AppActivity {

    // Intent钥匙
    private static final String INTENT_KEY_ID = "userId";

    private AppCompatImageView iv_qrcode_back;
    private ImageView iv_contact_avatar;
    private ImageView iv_vip_image;
    private TextView tv_level;
    private TextView tv_contact_name;
    private ImageView iv_qrcode_contact;
    private RelativeLayout rl_share_telegram;
    private RelativeLayout rl_share_contact;
    private ShapeButton rl_share_other;
    private RelativeLayout rl_share_download;
    private RelativeLayout rl_copy_link;
    private RelativeLayout rl_scan_qr;
    private TextView tv_contact_level;
    /**
     * Share link set by the user-info callback. It stays null until that request succeeds, so
     * copy-link before then hands null to copyToClipboard.
     */
    private String url;
    /**
     * Last QR bitmap, set through setQrcodeBitmap once generation succeeds.
     */
    private Bitmap currentQRCode;
    /**
     * Overwritten, together with currentFileName, by each save in captureAndSave.
     */
    private Bitmap currentScreenshot;
    private String currentFileName;

    // AOP 切点缓存
    private volatile AndroidAopJoinPoint initDataJoinPoint;
    /**
     * Both join points are volatile so that the double-checked locking in initData and onClick
     * sees a fully built point; each is created at most once per activity.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;

    /**
     * Launches this screen with the user id under the userId key, which initData later parses as
     * an int.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, ContactQrcodeActivity.class);
        intent.putExtra(INTENT_KEY_ID, userId);
        context.startActivity(intent);
    }

    /**
     * 复制内容到剪切板
     */
    public void copyToClipboard(String content) {
        // Uses the application context rather than this activity. The success toast is shown
        // unconditionally once setPrimaryClip returns.
        ClipboardManager clipboard = (ClipboardManager) AppApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", content);
        clipboard.setPrimaryClip(clip);

        Toaster.d(AppApplication.getInstance().getString(R.string.s_group_link_copy_success));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_contact;
    }

    @Override
    public void initView() {
        iv_qrcode_back = findViewById(R.id.iv_qrcode_back);
        iv_contact_avatar = findViewById(R.id.iv_contact_avatar);
        iv_vip_image = findViewById(R.id.iv_vip_image);
        tv_level = findViewById(R.id.tv_level);
        tv_contact_name = findViewById(R.id.tv_contact_name);
        iv_qrcode_contact = findViewById(R.id.iv_qrcode_contact);
        rl_share_telegram = findViewById(R.id.rl_share_telegram);
        rl_share_contact = findViewById(R.id.rl_share_contact);
        rl_share_other = findViewById(R.id.rl_share_other);
        rl_share_download = findViewById(R.id.rl_share_download);
        rl_copy_link = findViewById(R.id.rl_copy_link);
        rl_scan_qr = findViewById(R.id.rl_scan_qr);
        tv_contact_level = findViewById(R.id.tv_contact_level);
        // Registers clicks for the seven ids handled in the onClick body method; the avatar, name
        // and level views are not registered.
        setOnClickListener(new int[]{R.id.iv_qrcode_back, R.id.rl_share_telegram, R.id.rl_share_contact,
                R.id.rl_share_other, R.id.rl_share_download, R.id.rl_copy_link, R.id.rl_scan_qr});
    }

    /**
     * The real work is in initData$$4c50d66adee1e384f122be092aba7f01$$AndroidAOP, which is reached
     * through the join point built below.
     */
    @Override
    @AopKeep(keepName = "initData")
    @CheckNetwork
    public void initData() {
        // 经由 AOP 切点调用实际的 initData 实现
        if (initDataJoinPoint == null) {
            // The second null check under the lock keeps two racing callers from each building a
            // join point.
            synchronized (this) {
                if (initDataJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_ContactQrcodeActivity$Invoke0df3fd3f00e8975eed362cfc1a1349c4",
                            ContactQrcodeActivity.class, "initData",
                            "initData$$4c50d66adee1e384f122be092aba7f01$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[0];
                    point.e = new String[0];
                    point.d = void.class;
                    // The Invoke0df3fd3f00e8975eed362cfc1a1349c4 instance is what casts the target
                    // back to this class and calls the body method.
                    point.c(new ContactQrcodeActivity$Invoke0df3fd3f00e8975eed362cfc1a1349c4());
                    initDataJoinPoint = point;
                }
            }
        }
        // initData takes no arguments, so null is passed.
        initDataJoinPoint.b(null);
    }

    @AopKeep(keepName = "initData$$4c50d66adee1e384f122be092aba7f01$$AndroidAOP")
    public final void initData$$4c50d66adee1e384f122be092aba7f01$$AndroidAOP() {
        // Sends a POST tied to this activity and hands the response to ContactQrcodeActivity$1.
        // The user id comes from getString with the userId key; a value that is not a decimal int
        // makes Integer.parseInt throw NumberFormatException before any request is sent.
        EasyHttp.post(this)
                .api(new GetUserApi()
                        .setUserID(Integer.parseInt(getString(INTENT_KEY_ID))))
                .request(new ContactQrcodeActivity$1(this, this));
    }

    /**
     * Uses the same lazily built, cached join point scheme as initData, here with a single View
     * argument.
     */
    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000L)
    public void onClick(View view) {
        // 经由 AOP 切点调用实际的 onClick 实现
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint point = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_contact_ContactQrcodeActivity$Invoke9c3d7bd631e10f3d59b4a7aaffcb1f34",
                            ContactQrcodeActivity.class, "onClick",
                            "onClick$$697539247f54edea02b073685d07f1ea$$AndroidAOP", this);
                    point.k = new String[0];
                    point.c_3 = new Class[]{View.class};
                    point.e = new String[]{"view"};
                    point.d = void.class;
                    point.c(new ContactQrcodeActivity$Invoke9c3d7bd631e10f3d59b4a7aaffcb1f34());
                    onClickJoinPoint = point;
                }
            }
        }
        // The view is wrapped in a one-element array; Invoke9c3d7bd631e10f3d59b4a7aaffcb1f34 reads
        // it back as args[0].
        onClickJoinPoint.b(new Object[]{view});
    }

    @AopKeep(keepName = "onClick$$697539247f54edea02b073685d07f1ea$$AndroidAOP")
    public final void onClick$$697539247f54edea02b073685d07f1ea$$AndroidAOP(View view) {
        // Dispatches by view id; any id not listed does nothing.
        int viewId = view.getId();

        if (viewId == R.id.iv_qrcode_back) {
            finish();
        } else if (viewId == R.id.rl_share_telegram) {
            shareToTelegram();
        } else if (viewId == R.id.rl_share_contact) {
            shareToWhatsApp();
        } else if (viewId == R.id.rl_share_other) {
            shareToOther();
        } else if (viewId == R.id.rl_share_download) {
            // Saving goes through doScreenShot, which delays the capture rather than taking it at
            // once.
            doScreenShot();
        } else if (viewId == R.id.rl_copy_link) {
            // Copies whatever url the user-info callback stored, which may still be null.
            copyToClipboard(url);
        } else if (viewId == R.id.rl_scan_qr) {
            ScanQRActivity.start(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    /**
     * Static bridges let the Runnable task classes in this package reach the private screenshot
     * handlers.
     */
    public static void showScreenshotResult(ContactQrcodeActivity activity, boolean savedToGallery) {
        activity.screenshotResult(savedToGallery);
    }

    public static void showScreenshotError(ContactQrcodeActivity activity, Exception e) {
        activity.screenshotError(e);
    }

    public static void captureAndSaveScreenshot(ContactQrcodeActivity activity) {
        activity.captureAndSave();
    }

    /**
     * Accessors used by ContactQrcodeActivity$1, since these fields are private: they read the
     * views and read or write url and the QR bitmap.
     */
    public static ImageView getContactAvatarView(ContactQrcodeActivity activity) {
        return activity.iv_contact_avatar;
    }

    public static ImageView getQrcodeContactView(ContactQrcodeActivity activity) {
        return activity.iv_qrcode_contact;
    }

    public static ImageView getVipImageView(ContactQrcodeActivity activity) {
        return activity.iv_vip_image;
    }

    public static TextView getContactLevelView(ContactQrcodeActivity activity) {
        return activity.tv_contact_level;
    }

    public static TextView getContactNameView(ContactQrcodeActivity activity) {
        return activity.tv_contact_name;
    }

    public static TextView getLevelView(ContactQrcodeActivity activity) {
        return activity.tv_level;
    }

    public static String getUrl(ContactQrcodeActivity activity) {
        return activity.url;
    }

    public static void setQrcodeBitmap(ContactQrcodeActivity activity, Bitmap currentQRCode) {
        activity.currentQRCode = currentQRCode;
    }

    public static void setUrl(ContactQrcodeActivity activity, String url) {
        activity.url = url;
    }

    /**
     * new Handler() binds to the calling thread's looper, which is the main thread for a click.
     * After 300 ms, HttpListenerTask type 2 runs captureAndSave on that thread.
     */
    private void doScreenShot() {
        new Handler().postDelayed(new HttpListenerTask(this, 2), 300L);
    }

    // 截取并保存屏幕截图
    private void captureAndSave() {
        // Any exception from capturing, naming or saving goes to QrcodeCallbackTask type 2, which
        // shows the error toast. Otherwise the boolean from saveBitmapToGallery picks the toast;
        // runOnUiThread runs it immediately when already on the UI thread.
        try {

            // 截取全屏截图
            currentScreenshot = ScreenshotUtils.captureFullScreen(this);
            currentFileName = ScreenshotUtils.generateFileName();

            // 保存到相册
            boolean savedToGallery = ScreenshotUtils.saveBitmapToGallery(
                    this, currentScreenshot, currentFileName);

            // 在UI线程中显示结果
            runOnUiThread(() -> screenshotResult(savedToGallery));

        } catch (Exception e) {
            runOnUiThread(new QrcodeCallbackTask(2, this, e));
        }
    }

    // 显示截图结果
    private void screenshotResult(boolean savedToGallery) {

        // true means the gallery save succeeded. false gets the fail toast, which is separate from
        // the error toast used for exceptions.
        if (savedToGallery) {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_success));
        } else {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
        }
    }

    // 显示截图错误
    private void screenshotError(Exception e) {
        Toaster.d(getString(R.string.s_group_qrcode_screenshot_error));
        e.getMessage();
    }

    // 分享到其他应用
    private void shareToOther() {
        // Captures the screen, writes a cached copy, then opens the generic share flow with the
        // bitmap. A null capture or a failed save ends here without any toast.
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        if (screenshot != null) {

            // 保存到缓存目录
            String filePath = saveBitmapToCache(screenshot);
            if (filePath != null) {
                // 创建FileProvider URI
                FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath));
                ScreenshotUtils.getShareScreenshotIntent(this, screenshot);

            }
        }
    }

    /**
     * Writes the bitmap as PNG (PNG ignores the quality of 100) into the external cache dir, or
     * into the internal cache when external is unavailable. File names are share_temp_ plus the
     * current millisecond time, e.g. share_temp_1234.png. Returns the absolute path only when
     * compress reports success; a false result or an IOException yields null.
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        try {
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getCacheDir();
            }

            File file = new File(cacheDir, "share_temp_" + System.currentTimeMillis() + ".png");
            // try-with-resources closes the stream on every path, including the early return.
            try (FileOutputStream out = new FileOutputStream(file)) {
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return file.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            LogUtil.e(LogUtil.IM, "保存到缓存失败", e);
        }
        return null;
    }

    // 分享到TG
    private void shareToTelegram() {
        // 截取当前屏幕
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        if (screenshot != null) {
            String filePath = saveBitmapToCache(screenshot);

            if (filePath != null) {
                // The authority, package name plus .provider, must match a FileProvider declared
                // in the manifest, or getUriForFile throws IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath));
                boolean shareDirectly = ScreenshotUtils.shareDirectlyToApp(this, fileUri, ScreenshotUtils.TELEGRAM);
                // When the direct Telegram share reports false, this falls back to the generic
                // share with the bitmap.
                if (!shareDirectly) {
                    ScreenshotUtils.getShareScreenshotIntent(this, screenshot);
                }
            } else {
                // 保存失败
                Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
            }

        } else {
            // 截图失败
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
        }
    }

    // 分享到WhatsApp
    private void shareToWhatsApp() {
        // 截取当前屏幕
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);
        // Same flow as shareToTelegram, but it targets WhatsApp and shows no toast when capture or
        // saving fails.
        if (screenshot != null) {
            // 保存到缓存目录
            String filePath = saveBitmapToCache(screenshot);

            if (filePath != null) {
                // 创建FileProvider URI
                Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(filePath));

                // 尝试直接分享到WhatsApp
                boolean shareDirectly = ScreenshotUtils.shareDirectlyToApp(this, fileUri, ScreenshotUtils.WHATSAPP);

                if (!shareDirectly) {

                    ScreenshotUtils.getShareScreenshotIntent(this, screenshot);
                }
            }
        }
    }

    // 分享到Zalo
    private void shareToZalo() {
        // 截取当前屏幕
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(ContactQrcodeActivity.this);
        // Same flow as shareToWhatsApp, with Zalo as the direct target.
        if (screenshot != null) {
            // 保存到缓存目录
            String filePath = saveBitmapToCache(screenshot);

            if (filePath != null) {
                // 创建FileProvider URI
                Uri fileUri = FileProvider.getUriForFile(ContactQrcodeActivity.this, getPackageName() + ".provider", new File(filePath));

                // 尝试直接分享到Zalo
                boolean shareDirectly = ScreenshotUtils.shareDirectlyToApp(ContactQrcodeActivity.this, fileUri, ScreenshotUtils.ZALO);

                if (!shareDirectly) {
                    ScreenshotUtils.getShareScreenshotIntent(ContactQrcodeActivity.this, screenshot);
                }
            }
        }
    }
}
