/*
 * Shows a group's invite QR code page and lets the user share, save or copy the invite. `start`
 * passes the group id and invite code as extras. `initData` asks the OpenIM group manager for that
 * group, then fills in the name and avatar and builds the invite `url`. It then renders the QR
 * bitmap on a background thread and hands it back to the UI thread. The buttons either capture the
 * full screen and share it (via a cache PNG and a `FileProvider` URI), save a capture to the
 * gallery after a short delay, copy `url` to the clipboard, or open the scanner. `url` stays unset
 * until the group lookup succeeds, and both the QR task and copy-link read it.
 */
package com.gardera.daxin.ui_im.activity.group;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.hjq.bar.TitleBar;
import com.hjq.shape.view.ShapeButton;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.glide.GlideApp;
import com.gardera.daxin.ui_im.activity.setting.ScanQRActivity;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.QRCodeUtils;
import com.gardera.daxin.utils.ScreenshotUtils;
import com.gardera.daxin.widget.CircleTextImage;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.GroupInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 群二维码界面
 */
public final class GroupQrcodeActivity extends AppActivity {

    /**
     * Extra keys that `start` writes and `initData` reads back with `getString`; `INTENT_KEY_TYPE`
     * is not written by `start`.
     */
    private static final String INTENT_KEY_GROUP_ID = "group_id";
    private static final String INTENT_KEY_INVITE_CODE = "invite_code";
    private static final String INTENT_KEY_TYPE = "type";

    /**
     * `remcode` is stored as the invite code and `group_id` as the group id; both end up in the
     * lookup and the invite link.
     */
    public static void start(Context context, String remcode,String group_id) {
        Intent intent = new Intent(context, GroupQrcodeActivity.class);
        intent.putExtra(INTENT_KEY_GROUP_ID,group_id);
        intent.putExtra(INTENT_KEY_INVITE_CODE,remcode);
        context.startActivity(intent);
    }


    private AppCompatImageView iv_qrcode_back;

    private ImageView iv_group_avatar;
    private TextView tv_group_name;
    private RelativeLayout rl_share_telegram;
    private RelativeLayout rl_share_contact;

    private RelativeLayout rl_share_download;
    private RelativeLayout rl_copy_link;
    private RelativeLayout rl_scan_qr;

    private ImageView iv_qrcode_group;


    /**
     * Set in `onSuccess` to the entry whose group ID matches the requested id.
     */
    private GroupInfo groupInfo;
    /**
     * Invite link built in `onSuccess`; it feeds both the QR generator and the copy-link button.
     */
    private String url;
    // 当前生成的二维码
    private Bitmap currentQRCode;

    // 截屏相关变量
    private Bitmap currentScreenshot;
    /**
     * Written together with `currentScreenshot` by `captureAndSaveScreenshot`; each save
     * overwrites both.
     */
    private String currentFileName;
    private ShapeButton rl_share_other;
    private CircleTextImage civ_group_avatar;




    @Override
    public int getLayoutId() {

        return R.layout.activity_qrcode_group;
    }

    /**
     * Starts the asynchronous group lookup; every view update happens inside the callback, after
     * `initView` has bound the views.
     */
    @Override
    public void initData() {
        // The SDK takes a list of ids, so the single group id is wrapped in a one-element list.
        List<String> ids = new ArrayList<>();
        ids.add(getString(INTENT_KEY_GROUP_ID));
        OpenIMClient.getInstance().groupManager.getGroupsInfo(new OnBase<List<GroupInfo>>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtil.e(LogUtil.IM,"群信息失败"+"|"+errorCode +"|"+errorMsg);
            }

            @Override
            public void onSuccess(List<GroupInfo> data) {
                // An empty result shows the error toast instead of filling the page.
                int count_group = data.size();
                if(count_group > 0){
                    // Scans for the matching group ID and stops at the first match; duplicates
                    // after it are ignored.
                    for(int i =0; i < count_group; i++){
                        if (getString(INTENT_KEY_GROUP_ID).equals(data.get(i).getGroupID())) {
                            groupInfo = data.get(i);
                            LogUtil.e(LogUtil.IM,"得到群信息："+GsonUtils.toJson(groupInfo));
                            break;
                        }
                    }
                    tv_group_name.setText(   groupInfo.getGroupName() );
                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(groupInfo);
                    // A group counts as a newbie group when its ex data has group type 2 and the
                    // search-and-join flag is exactly "2". Such a group gets the bundled default
                    // icon whatever its face URL.
                    if(ex.getGroupType() == 2 && !TextUtils.isEmpty(ex.getIsSearchAndJoin()) &&  ex.getIsSearchAndJoin().equals("2") ){
                        civ_group_avatar.setVisibility(View.GONE);
                        iv_group_avatar.setVisibility(View.VISIBLE);
                        iv_group_avatar.setImageDrawable(getDrawable(  R.drawable.icon_default_newbie_group)    );
                    }else{
                        // With no face URL, the text avatar is drawn from the group name;
                        // otherwise the URL is loaded into the image view. Only one of the two
                        // avatar views is visible at a time.
                        if(TextUtils.isEmpty(groupInfo.getFaceURL())){
                            iv_group_avatar.setVisibility(View.GONE);
                            civ_group_avatar.setVisibility(View.VISIBLE);
                            civ_group_avatar.setText4CircleImage(groupInfo.getGroupName());
                        }else{
                            civ_group_avatar.setVisibility(View.GONE);
                            iv_group_avatar.setVisibility(View.VISIBLE);
                            // Center-crop and then circle-crop give a round avatar; the default
                            // avatar is shown while loading and on failure.
                            GlideApp.with(getContext())
                                    .load(groupInfo.getFaceURL())
                                    .placeholder(R.drawable.icon_default_avatar)
                                    .error(R.drawable.icon_default_avatar)
                                    .transform(new MultiTransformation<>(new CenterCrop(), new CircleCrop()))
                                    .into(iv_group_avatar);
                        }
                    }


                    // The link is the H5 base, then the invite code, a colon, and the logged-in
                    // user's remcode. For example, invite code "abc" and remcode "xyz" give base +
                    // "abc:xyz".
                    url =  LoginLogic.getInitH5()+ getString(INTENT_KEY_INVITE_CODE) + ":" +  AppGlobalDataSingletonCache.getInstance().getUserInfo().getRemcode();
                    // 后台生成初始二维码
                    new Thread(() -> createQRCodeTask()).start();


                }else{
                    // Reached only when the SDK returns an empty list.
                    toast(R.string.s_hint_group_error);
                }
            }
        },ids);



    }

    /**
     * Binds every view and registers this activity as the click listener for the seven action
     * views.
     */
    @Override
    public void initView() {
        iv_qrcode_back = findViewById(R.id.iv_qrcode_back);
        iv_group_avatar = findViewById(R.id.iv_group_avatar);

        tv_group_name = findViewById(R.id.tv_group_name);
        iv_qrcode_group = findViewById(R.id.iv_qrcode_group);
        rl_share_telegram = findViewById(R.id.rl_share_telegram);
        rl_share_contact = findViewById(R.id.rl_share_contact);
        rl_share_other = findViewById(R.id.rl_share_other);
        rl_share_download = findViewById(R.id.rl_share_download);
        rl_copy_link = findViewById(R.id.rl_copy_link);
        rl_scan_qr = findViewById(R.id.rl_scan_qr);
        civ_group_avatar = findViewById(R.id.civ_group_avatar);


        setOnClickListener(R.id.iv_qrcode_back,R.id.rl_share_telegram,R.id.rl_share_contact,R.id.rl_share_other,R.id.rl_share_download,R.id.rl_copy_link,
                R.id.rl_scan_qr );
    }


    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }



    /**
     * The annotation's 1000 ms window throttles repeat taps, so one tap runs one share or save.
     */
    @SingleClick(1000)
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_qrcode_back) {
            finish();
        }else if(viewId == R.id.rl_share_telegram){
            shareToTelegram();
        }else if(viewId == R.id.rl_share_contact){
            shareToWhatsApp();
        }else if(viewId == R.id.rl_share_other){
            shareToOther();
        }else if(viewId == R.id.rl_share_download){
            doScreenShot();
        }else if(viewId == R.id.rl_copy_link){
            // Copies whatever `url` holds at tap time, which is set only after the group lookup
            // succeeds.
            copyToClipboard(url);
        }else if(viewId == R.id.rl_scan_qr){
            ScanQRActivity.start(GroupQrcodeActivity.this);
        }

    }
    /**
     * Uses the application context for the clipboard service and the toast text; the "label"
     * string is the clip's description, not its content.
     */
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) AppApplication.getInstance().getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", text);
        clipboard.setPrimaryClip(clip);
        Toaster.d(AppApplication.getInstance().getString(R.string.s_group_link_copy_success) );
    }

    /**
     * 执行截屏操作
     */
    private void doScreenShot() {
        // `Handler()` binds to the calling thread's looper, so the capture runs on the UI thread
        // 300 ms after the tap.
        new Handler().postDelayed(() -> captureAndSaveScreenshot(), 300L);
    }

    // ==================== Telegram 分享 ====================

    /**
     * 分享到Telegram
     */
    private void shareToTelegram() {
        // 先截屏窗口视图
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        // A null capture shows the failure toast and stops before any file is written.
        if (screenshot == null) {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
            return;
        }

        // Save to cache for file sharing
        String imagePath = saveBitmapToCache(screenshot);

        if (imagePath == null) {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
            return;
        }

        // 分享截屏图片
        File imageFile = new File(imagePath);
        // The authority is the package name plus ".provider"; it must match the provider declared
        // in the manifest, or `getUriForFile` throws.
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName() + ".provider", imageFile);

        // 尝试直接分享到Telegram
        boolean sent = ScreenshotUtils.shareDirectlyToApp(this, imageUri, ScreenshotUtils.TELEGRAM);

        if (!sent) {
            // 如果Telegram不可用，使用通用方式
            ScreenshotUtils.getShareScreenshotIntent(this, screenshot);
        }


    }

    // ==================== WhatsApp 分享 ====================

    /**
     * 分享到WhatsApp
     */
    private void shareToWhatsApp() {
        // 先截屏窗口视图
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        // Unlike the Telegram path, a failed capture or save here returns without a toast.
        if (screenshot == null) {
            return;
        }

        // Save to cache for file sharing
        String imagePath = saveBitmapToCache(screenshot);

        if (imagePath == null) {

            return;
        }

        // 分享截屏图片
        File imageFile = new File(imagePath);
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName() + ".provider", imageFile);

        // 尝试直接分享到WhatsApp
        boolean sent = ScreenshotUtils.shareDirectlyToApp(this, imageUri, ScreenshotUtils.WHATSAPP);

        if (!sent) {
            // 如果WhatsApp不可用，使用通用方式
            ScreenshotUtils.getShareScreenshotIntent(this,screenshot);
        }

    }

    // ==================== Zalo 分享 ====================

    /**
     * 分享到Zalo
     */
    private void shareToZalo() {
        // 先截屏窗口视图
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        // Same flow as the Telegram and WhatsApp paths, with the Zalo target constant.
        if (screenshot == null) {
            return;
        }

        // 保存到缓存
        String imagePath = saveBitmapToCache(screenshot);

        if (imagePath == null) {

            return;
        }

        // 分享截屏图片
        File imageFile = new File(imagePath);
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName() + ".provider", imageFile);

        // 尝试直接分享到Zalo
        boolean sent = ScreenshotUtils.shareDirectlyToApp(this, imageUri, ScreenshotUtils.ZALO);

        if (!sent) {
            // 如果Zalo不可用，使用通用方式
            ScreenshotUtils.getShareScreenshotIntent(this, screenshot);
        }

    }

    /**
     * 分享到综合社交应用
     */
    private void shareToOther() {

        // 优先使用窗口截屏
        Bitmap screenshot = ScreenshotUtils.captureFullScreen(this);

        // Always goes straight to the generic share intent, with no app-specific attempt.
        if (screenshot == null) {
            return;
        }

        // 保存到缓存
        String imagePath = saveBitmapToCache(screenshot);

        if (imagePath == null) {

            return;
        }

        // 分享截屏图片
        File imageFile = new File(imagePath);
        Uri imageUri = FileProvider.getUriForFile(this,
                getPackageName() + ".provider", imageFile);

        ScreenshotUtils.getShareScreenshotIntent(this, screenshot);

    }



    // ==================== 通用方法 ====================



    /**
     * 保存图片到缓存目录
     */
    private String saveBitmapToCache(Bitmap bitmap) {
        try {
            // External cache is preferred; `getExternalCacheDir` returns null when shared storage
            // is unavailable, so internal cache is the fallback.
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getCacheDir();
            }

            // The millisecond timestamp keeps names distinct across taps, e.g.
            // share_temp_12345.png.
            File imageFile = new File(cacheDir, "share_temp_" + System.currentTimeMillis() + ".png");

            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality 100 is ignored. A false return from `compress`
                // falls through to null, just as an `IOException` does.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    return imageFile.getAbsolutePath();
                }
            }
        } catch (IOException e) {
            LogUtil.e(LogUtil.IM,"保存到缓存失败", e);
        }
        return null;
    }

    /**
     * 处理截屏结果
     */
    private void showScreenshotResult(boolean success) {
        // Runs on the UI thread via `runOnUiThread`; it only chooses between the success and
        // failure toasts.
        if (success) {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_success));
        } else {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
        }
    }

    /**
     * 处理截屏错误
     */
    private void showScreenshotError(Exception e) {
        Toaster.d(getString(R.string.s_group_qrcode_screenshot_error));
        e.getMessage();


    }

    /**
     * 执行截屏并保存
     */
    private void captureAndSaveScreenshot() {
        // Any exception from capture, naming or gallery save is routed to the error toast rather
        // than the failure toast.
        try {
            // 捕获完整屏幕
            currentScreenshot = ScreenshotUtils.captureFullScreen(this);

            // 生成文件名
            currentFileName = ScreenshotUtils.generateFileName();

            // 保存到相册
            boolean success = ScreenshotUtils.saveBitmapToGallery(this, currentScreenshot, currentFileName);

            // 回到主线程显示结果
            runOnUiThread(() -> showScreenshotResult(success));

        } catch (Exception e) {
            runOnUiThread(() -> showScreenshotError(e));
        }
    }






    private void createQRCodeTask() {
        try {
            // Builds a 200-pixel code from `url`. A null result is reported by `onQRCodeReady`; a
            // thrown exception goes to `showQRCodeCreateError`, so the two failures give different
            // toasts.
            Bitmap qrCodeBitmap = QRCodeUtils.generateQRCode(url, 200);
            // 切换到主线程显示结果
            runOnUiThread(() -> onQRCodeReady(qrCodeBitmap));
        } catch (Exception e) {
            // 二维码创建失败
            runOnUiThread(() -> showQRCodeCreateError());

        }
    }

    /**
     * Runs on the UI thread, keeps the bitmap in `currentQRCode` and loads it through Glide. The
     * `mine_top_qrcode` drawable is the fallback if loading fails.
     */
    private void onQRCodeReady(Bitmap qrCodeBitmap) {
        if (qrCodeBitmap != null) {
            currentQRCode = qrCodeBitmap;
            GlideApp.with(getContext()).load(qrCodeBitmap).error(R.drawable.mine_top_qrcode).into(iv_qrcode_group);
            // 二维码创建成功
        } else {
            // 二维码创建失败
            Toaster.d(getString(R.string.s_group_qrcode_create_fail) );
        }
    }

    private void showQRCodeCreateError() {
        Toaster.d(getString(R.string.s_group_qrcode_create_error) );
    }


    @Override
    public void onDestroy() {
        // Adds nothing beyond the superclass teardown; the background QR thread is not stopped
        // here.
        super.onDestroy();
    }

}
