/*
 * Runs a QR scanner screen that reads codes two ways: a continuous ZXing camera decoder limited to
 * QR codes, and a one-off decode of an image picked from the album on a background thread. Both
 * paths end in handleScanResult, which uses isProcessingResult to accept one result at a time,
 * pauses the camera, stops the sweep line and hands the text to checkTypeToDesc. A groupInvite
 * short link joins a group through JoinGroupApi. Any other link looks up a user by remCode, then
 * either sends a friend request or opens a one-to-one chat. Most failure branches call
 * startCamera, which resumes scanning and clears the processing flag, while successful navigation
 * finishes the activity.
 */
package com.gardera.daxin.ui_im.activity.setting;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.os.VibrationEffect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.flyjingfish.android_aop_annotation.AndroidAopJoinPoint;
import com.flyjingfish.android_aop_annotation.aop_anno.AopKeep;
import com.flyjingfish.android_aop_core.annotations.SingleClick;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.listener.HttpCallbackProxy;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.Toaster;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.api_im.SearchByRemcodeApi;
import com.gardera.daxin.http.api_im.group.JoinGroupApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.BaseMessageDialog;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.entity.NotificationMessage;
import com.gardera.daxin.ui_im.listener.SafeCallback;
import com.gardera.daxin.ui_im.logic.ChatLogic;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.CurrencyFormatter;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LinkUtils;
import com.gardera.daxin.utils.LogUtil;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.FriendshipInfo;
import io.openim.android.sdk.models.Message;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 二维码扫描界面
 * 相册选图识别
 */
public final class ScanQRActivity extends AppActivity {
    private static final String TAG = "ScanQR";
    private DecoratedBarcodeView barcodeView;
    private ImageView ivBack;
    private ImageView ivFlash;
    private ImageView ivAlbum;
    /**
     * Built on the first click and reused for every later one. It is volatile so that the
     * double-checked lock in onClick hands other threads a fully built join point.
     */
    private volatile AndroidAopJoinPoint onClickJoinPoint;
    private ImageView scan_line;
    /**
     * Replaced each time beginScanAnimation runs. onPause cancels it and onResume restarts the
     * same instance, so it is null until the first startCamera.
     */
    private ValueAnimator scanAnimator;
    /**
     * Flipped before the torch call inside toggleFlash, so it stays flipped even when setTorchOn
     * or setTorchOff throws.
     */
    private boolean isFlashOn = false;
    /**
     * Set once CAMERA is known to be granted. onResume resumes the camera only when this is true,
     * so a resume that happens while the permission request is still open does nothing.
     */
    private boolean hasPermission = false;
    /**
     * The continuous decoder reports the same code frame after frame. This flag is set in
     * handleScanResult and cleared only by startCamera.
     */
    private boolean isProcessingResult = false; // 防止重复处理结果

    /**
     * Sends a friend request with the app's default apply text. Success closes the scanner; an
     * error is logged, shown and the camera restarted.
     */
    private void addFriend(String userId) {
        OpenIMClient.getInstance().friendshipManager.addFriend(new OnBase<String>() {
            @Override
            public void onError(int code, String error) {
                // Logs the failure code and message, shows the message, and posts the camera
                // restart to the UI thread so scanning can go on.
                ModelHelpers.logConcatenated(code, "加好友发送失败|", "|", error, LogUtil.IM);
                toast(error);
                runOnUiThread(() -> startCamera());
            }

            @Override
            public void onSuccess(String data) {
                LogUtil.e(LogUtil.IM, "加好友成功！");
                AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_add_friend));
                // The same event object is passed both as the event to track and as the value for
                // the event_time key.
                ModelHelpers.trackAdjustEvent(adjustEvent, "event_time", adjustEvent);
                toast(R.string.s_search_result_add_friend_success);
                // On success the scanner is closed and not restarted, so the paused camera is
                // never resumed.
                finish();
            }
        }, userId, getString(R.string.s_contact_apply_friend));
    }

    /**
     * Routes decoded text by the fields that LinkUtils.parseShortLink returns. Type groupInvite
     * uses groupCode to join a group. Anything else, including a missing type, uses remCode to
     * find a user. The camera is already paused on entry, so outcomes that stay on this screen
     * must call startCamera to scan again.
     */
    private void checkTypeToDesc(String qrScanData) {
        Map<String, String> map = LinkUtils.parseShortLink(qrScanData);
        String type = map.get("type");
        if (type != null && type.equals("groupInvite")) {//群邀请
            String groupCode = map.get("groupCode");//groupCode
            String remCode = map.get("remCode");//邀请码
            // The join request is built from groupCode alone. The results come back through
            // HttpCallbackProxy, which is bound to this activity.
            EasyHttp.post(this).api(new JoinGroupApi().setGroupInviteCode(groupCode).setInviteType(4)).request(new HttpCallbackProxy<HttpData<JoinGroupApi.Bean>>(this) {
                @Override
                public void onHttpFail(@NonNull Throwable throwable) {
                    // A NullBodyException whose message is exactly "dialog showing...." gets no
                    // toast. Every other failure shows the generic network-error toast, and the
                    // camera restarts in both cases.
                    if (throwable instanceof NullBodyException) {
                        if (throwable.getMessage() == null || !throwable.getMessage().equals("dialog showing....")) {
                            Toaster.b(R.string.http_network_error);
                        }
                    } else {
                        Toaster.b(R.string.http_network_error);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 错误时重新启动相机
                            startCamera();
                        }
                    });
                }

                @Override
                public void onHttpSuccess(@NonNull HttpData<JoinGroupApi.Bean> result) {
                    // Success needs both code 200 and a data body. With a group ID in the response
                    // the group chat opens at once. Without one, the group is found by polling the
                    // conversation list for this invite code, and the server's success message is
                    // shown meanwhile.
                    if (result.getCode() == 200 && result.getData() != null) {//成功
                        LogUtil.e(LogUtil.IM, "加入群成功");
                        if (!TextUtils.isEmpty(result.getData().getGroupId())) {
                            toActivity(result.getData().getGroupId());
                        } else {
                            getConversationID(groupCode);
                            toast(result.getData().getSuccessMsg());
                        }
                    } else {//失败
                        LogUtil.e(LogUtil.IM, "加入群失败");
                        InitializeApi.Bean initInfoBean = LoginLogic.getInitInfoBean();
                        // The balance dialog is used only when init info exists, its status is not
                        // 1, the code is 10402 and data is present. Any other failure toasts the
                        // server message and restarts the camera.
                        if (initInfoBean != null && initInfoBean.getStatus() != 1 &&
                                result.getCode() == 10402 && result.getData() != null) {
                            // When the amount is empty, no dialog appears and startCamera is not
                            // called here, so the camera stays paused.
                            if (!TextUtils.isEmpty(result.getData().getAmount())) {
                                StringBuilder stringBuilder = new StringBuilder();
                                // The message is built as the first hint, a newline, the amount
                                // formatted by CurrencyFormatter, a newline, then the second hint
                                // appended by ModelHelpers.appendAppString.
                                stringBuilder.append(AppApplication.getInstance().getString(R.string.s_contact_group_join_failed_balance_hint)).append("\n")
                                        .append(CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false)).append("\n");
                                String appString = ModelHelpers.appendAppString(AppApplication.getInstance(), R.string.s_contact_group_join_failed_balance_hint2, stringBuilder);
                                SpannableString contentMsg = new SpannableString(appString);
                                // Pattern.quote makes characters such as '.' or ',' in the
                                // formatted amount match literally and not as regex syntax.
                                Pattern pattern = Pattern.compile(Pattern.quote(CurrencyFormatter.formatPhpAmount(Float.parseFloat(result.getData().getAmount()), false)));
                                Matcher matcher = pattern.matcher(contentMsg);
                                int start = -1;
                                int end = -1;
                                // The loop keeps only the last match. With matches at offsets 10
                                // and 40, only the one at 40 is coloured. If nothing matches,
                                // start stays -1 and the text is left plain.
                                while (matcher.find()) {
                                    start = matcher.start();
                                    end = matcher.end();
                                }
                                if (start >= 0 && end > start) {
                                    contentMsg.setSpan(new ForegroundColorSpan(ScanQRActivity.this.getColor(R.color.im_textColor_E93838)),
                                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                new BaseMessageDialog.Builder(ScanQRActivity.this)
                                        .setTitle(getString(R.string.im_tips))
                                        .setMessage(contentMsg)
                                        .setConfirm(getString(R.string.s_mine_item_recharge))
                                        .setListener(new BaseMessageDialog.OnListener() {

                                            @Override
                                            public void onCancel(BaseDialog dialog) {
                                                // Cancel dismisses the dialog and posts a camera
                                                // restart, so the user can scan again without
                                                // recharging.
                                                dialog.dismiss();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 错误时重新启动相机
                                                        startCamera();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onConfirm(BaseDialog dialog) {
                                                // Confirm opens vip.html under the H5 base URL in
                                                // BrowserActivity, started from the application
                                                // context and titled with the recharge label.
                                                String url = ModelHelpers.joinUrl(ModelHelpers.h5BaseUrl(dialog), "vip.html");
                                                BrowserActivity.start(AppApplication.getInstance(), url,
                                                        AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                            }
                                        })
                                        .addOnDismissListener(new BaseDialog.OnDismissListener() {
                                            // Restarts scanning whenever the dialog is dismissed,
                                            // whichever button led there.
                                            @Override
                                            public void onDismiss(BaseDialog dialog) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // 错误时重新启动相机
                                                        startCamera();
                                                    }
                                                });
                                            }
                                        }).show();
                            }
                        } else {
                            toast(result.getMessage());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 错误时重新启动相机
                                    startCamera();
                                }
                            });
                        }
                    }

                }
            });
        } else {
            // Non-invite links are treated as user lookups, and remCode is passed to the request
            // as it is, even when the link had none.
            String remCode = map.get("remCode");
            EasyHttp.post(this).api(new SearchByRemcodeApi()
                    .setRemCode(remCode)
            ).request(new HttpCallbackProxy<HttpData<SearchByRemcodeApi.Bean>>(this) {
                @Override
                public void onHttpFail(@NonNull Throwable throwable) {
                    // Unlike the invite branch, showing the error is left to the proxy's default
                    // handling, and then the camera restarts.
                    super.onHttpFail(throwable);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 错误时重新启动相机
                            startCamera();
                        }
                    });
                }

                @Override
                public void onHttpSuccess(@NonNull HttpData<SearchByRemcodeApi.Bean> result) {
                    if (result.getCode() == 200 && result.getData() != null) {

                        // Scanning your own code shows a hint and restarts the camera, so no
                        // friend request is ever sent to yourself.
                        if (ChatLogic.isSentByMe(String.valueOf(result.getData().getUserID()))) {
                            toast(getString(R.string.add_friend_self_hint));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 错误时重新启动相机
                                    startCamera();
                                }
                            });
                            return;
                        }

                        ArrayList<String> userIds = new ArrayList<>();
                        userIds.add(String.valueOf(result.getData().getUserID()));
                        // checkFriend answers per user. Result 0 sends a friend request and 1
                        // opens the one-to-one chat. Any other result, a list without this user or
                        // an empty list leaves the camera paused with no message.
                        OpenIMClient.getInstance().friendshipManager.checkFriend(new OnBase<List<FriendshipInfo>>() {
                            @Override
                            public void onError(int code, String error) {
                                toast(error);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 错误时重新启动相机
                                        startCamera();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(List<FriendshipInfo> list) {
                                if (list != null && !list.isEmpty()) {
                                    for (FriendshipInfo friendshipInfo : list) {
                                        if (friendshipInfo.getUserID().equals(String.valueOf(result.getData().getUserID()))) {
                                            if (friendshipInfo.getResult() == 0) {//好友调整到好友申请
                                                addFriend(String.valueOf(result.getData().getUserID()));
                                            } else if (friendshipInfo.getResult() == 1) {
                                                gotoChat(String.valueOf(result.getData().getUserID()));
                                            }
                                            // Only the first entry whose user ID matches is acted
                                            // on.
                                            break;
                                        }
                                    }
                                }
                            }
                        }, userIds);

                    } else {
                        toast(result.getMessage());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 错误时重新启动相机
                                startCamera();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Reads the bitmap into ARGB ints, wraps them as a ZXing luminance source with a hybrid
     * binarizer, and decodes with MultiFormatReader. It returns null for a null or zero-sized
     * bitmap and for any exception, including the case where no code is found, so callers treat
     * null as no code.
     */
    private String decodeQRCode(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }

        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One int per pixel: a 4000 x 3000 photo needs 12,000,000 ints, about 48 MB, on top of
            // the bitmap itself.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

            // 设置解码提示，优化识别效果
            java.util.Map<DecodeHintType, Object> hints = new java.util.HashMap<>();
            // The UTF-8 hint sets the charset for the decoded text, and TRY_HARDER trades speed
            // for accuracy, which suits this worker-thread path. No format hint is given, so
            // unlike the camera path every format the reader supports is tried.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

            com.google.zxing.Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Rejects an empty path with a toast. Otherwise it decodes on a new thread so that file
     * reading and decoding stay off the UI thread. Each call starts its own thread.
     */
    private void decodeQRFromImage(String imgUri) {
        if (TextUtils.isEmpty(imgUri)) {
            Toaster.d(getString(R.string.s_scan_pic_url_empty));
            return;
        }
        new Thread(() -> decodeImageFromPath(imgUri)).start();

    }

    /**
     * Opens the URI through the content resolver and decodes the whole image at full size. It
     * returns null when the stream is null, when the data is not an image, or when anything
     * throws.
     */
    private Bitmap getBitmapFromContentUri(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Finds the group joined by invite code when the join response had no group ID. It scans each
     * conversation's latest message and parses group info from its ex data, or from a notification
     * detail when there is no ex. A conversation whose parsed invite equals groupCode opens that
     * group. Otherwise, and on any error, it tries again 500 ms later and keeps repeating until a
     * match appears.
     */
    private void getConversationID(String groupCode) {
        //群邀请码
        OpenIMClient.getInstance().conversationManager.getAllConversationList(new SafeCallback<List<ConversationInfo>>(this) {
            @Override
            public void onErrorSafe(int code, String error) {
                ScanQRActivity.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getConversationID(groupCode);
                    }
                }, 500);
            }

            @Override
            public void onSuccessSafe(List<ConversationInfo> data) {
                LogUtil.e(LogUtil.IM, "创建群聊所有会话列表数目|" + data.size());
                for (ConversationInfo s : data) {
                    // latestMsg is a JSON string. It is rebuilt as a Message here to reach its ex
                    // field, content type and notification element.
                    Message customMsg = GsonUtils.fromJson(s.getLatestMsg(), Message.class);
                    if (customMsg.getEx() != null) {
                        EX ex = JsonParserUtil.safeExParseFromMessage(customMsg);
                        if (ex != null) {
                            // A message with ex data but no group info is skipped, and the loop
                            // moves on to the next conversation.
                            if (ex.getGroupInfo() == null) {
                                continue;
                            }
                            EX ex_two = JsonParserUtil.safeExParseFromGroupInfo(ex.getGroupInfo());
                            if (ex_two != null) {
                                if (ex_two.getInvite().equals(groupCode)) {
                                    toActivity(ex.getGroupInfo().getGroupID());
                                    return;
                                }
                            }
                        }
                    } else {
                        // Only content types above 1000 are read as notifications. Types up to
                        // 1000 are skipped.
                        if (customMsg.getContentType() <= 1000) {
                            continue;
                        }
                        NotificationMessage notification = GsonUtils.fromJson(customMsg.getNotificationElem().getDetail(), NotificationMessage.class);
                        EX ex1 = JsonParserUtil.safeExParseFromGroupInfo(notification.getGroup());
                        if (ex1 != null) {
                            if (ex1.getInvite().equals(groupCode)) {
                                toActivity(notification.getGroup().getGroupID());
                                return;
                            }
                        }
                    }
                }
                // 执行延迟调用
                ScanQRActivity.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(LogUtil.IM, "没有拿到，再一次拿");
                        getConversationID(groupCode);
                    }
                }, 500);
            }
        });
    }

    /**
     * Opens a one-to-one chat with userId, using session type 1. If the SDK returns no
     * conversation or no conversation ID, the ID is derived from userId and the name and avatar
     * stay unset. In both cases the scanner then finishes.
     */
    private void gotoChat(String userId) {
        //开始单聊
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onSuccess(ConversationInfo data) {
                ChatListToDesc item = new ChatListToDesc();
                if (data == null || data.getConversationID() == null) {
                    item.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(userId, 1);
                } else {
                    item.conversationID = data.getConversationID();
                    item.sendName = data.getShowName();
                    item.revAvatar = data.getFaceURL();
                }

                item.chatType = 1;
                item.revUserID = userId;
                ChatDescActivity.start(ScanQRActivity.this, item);
                finish();
            }
        }, userId, 1);
    }

    /**
     * The common entry for camera and album results. Empty text only shows a toast and leaves the
     * flag as it was. Otherwise the first call sets isProcessingResult, and later results are
     * dropped until startCamera clears it. It then vibrates for 200 ms, pauses the camera,
     * ignoring pause failures, and stops the sweep line before passing the text to
     * checkTypeToDesc.
     */
    private void handleScanResult(String result) {
        if (TextUtils.isEmpty(result)) {
            toast(getString(R.string.s_qrcode_empty));
            return;
        }

        // 防止重复处理
        if (isProcessingResult) {
            return;
        }
        isProcessingResult = true;

        // 震动反馈
        vibrate(200);

        // 暂停相机，停止动画
        try {
            barcodeView.pause();
        } catch (Exception e) {
            // 忽略异常
        }

        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
        checkTypeToDesc(result);
    }

    /**
     * Hides the scanner's built-in status text and viewfinder, so the scan frame and line from
     * this screen's layout are the only overlay. Either view may be null, and failures are
     * ignored.
     */
    private void hideDefaultViewfinder() {
        try {
            // 隐藏状态提示视图
            View statusView = barcodeView.getStatusView();
            if (statusView != null) {
                statusView.setVisibility(View.GONE);
            }

            // 隐藏默认的取景框
            View viewFinder = barcodeView.getViewFinder();
            if (viewFinder != null) {
                viewFinder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // 忽略隐藏失败
        }
    }

    /**
     * Null means the picked image held no readable code. That case only shows a toast, and the
     * camera state is left as it is.
     */
    private void handleDecodedImageText(String result) {
        if (result != null) {
            handleScanResult(result);
        } else {
            Toaster.d(getString(R.string.s_scan_pic_fail));
        }
    }

    /**
     * Reached when reading or decoding the picked image threw. It must run on the UI thread
     * because it shows a toast and resumes the camera.
     */
    private void restartCameraAfterImageFail() {
        Toaster.d(getString(R.string.s_scan_pic_qrcode_fail));
        // 错误时重新启动相机
        startCamera();
    }

    /** Lets ActivityTaskRunnable restart the camera after an image could not be decoded. */
    public static void restartCameraAfterImageFail(ScanQRActivity activity) {
        activity.restartCameraAfterImageFail();
    }

    private void decodeImageFromPath(String imagePath) {
        Bitmap bitmap = null;
        try {
            // 处理不同类型的URI
            if (imagePath.startsWith("content://")) {
                bitmap = getBitmapFromContentUri(Uri.parse(imagePath));
            } else {
                File file = new File(imagePath);
                if (!file.exists()) {
                    Toaster.d(getString(R.string.s_scan_pic_file_empty));
                    return;
                }
                bitmap = BitmapFactory.decodeFile(imagePath);
            }

            // A file that exists but cannot be decoded as an image gets the same toast as a
            // missing file.
            if (bitmap == null) {
                Toaster.d(getString(R.string.s_scan_pic_file_empty));
                return;
            }

            String result = decodeQRCode(bitmap);
            if (bitmap != null) {
                bitmap.recycle();
            }
            runOnUiThread(() -> handleDecodedImageText(result));
        } catch (Exception e) {
            // Any exception recycles the bitmap if one was created, then restarts the camera on
            // the UI thread with a failure toast.
            if (bitmap != null) {
                bitmap.recycle();
            }
            runOnUiThread(() -> restartCameraAfterImageFail());
        }
    }

    /**
     * Refusing the camera permission closes the screen. Granting it sets hasPermission, so
     * onResume can resume the camera later, and starts scanning now.
     */
    private void onPermissionResult(List permissions, boolean allGranted) {
        if (!allGranted) {
            finish();
            return;
        }

        hasPermission = true;
        startCamera();
    }

    /**
     * Called through a post on the scan frame, so the frame has been laid out and its height is
     * known. A running animator is cancelled first, so repeated startCamera calls do not leave two
     * sweeps running.
     */
    private void beginScanAnimation(FrameLayout scanFrame) {
        int frameHeight = scanFrame.getHeight();

        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }

        // Goes from 0 to 1 in 2000 ms at a steady speed, forever, jumping back to 0 at the start
        // of each cycle.
        scanAnimator = ValueAnimator.ofFloat(0f, 1f);
        scanAnimator.setDuration(2000);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.setRepeatMode(ValueAnimator.RESTART);
        scanAnimator.setInterpolator(new LinearInterpolator());

        scanAnimator.addUpdateListener(animation -> {
            // frameHeight / 2 is integer division. For a height of 400 the line moves from -200 at
            // fraction 0, through 0 at 0.5, to 200 at 1, relative to where the layout placed it.
            // For a height of 401 the offset is still 200.
            float translationY = animation.getAnimatedFraction() * frameHeight - frameHeight / 2;
            scan_line.setTranslationY(translationY);
        });

        scanAnimator.start();
    }

    /**
     * Limits decoding to QR codes, turns on continuous focus, and registers a continuous decode
     * callback. The callback posts each non-null text to handleScanResult on the UI thread, where
     * isProcessingResult filters out repeats of the same code.
     */
    private void setupBarcodeView() {
        // 设置解码格式，只扫描二维码
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));

        // 设置相机设置
        CameraSettings settings = new CameraSettings() {
            @Override
            public boolean isContinuousFocusEnabled() {
                return true;
            }
        };
        barcodeView.getBarcodeView().setCameraSettings(settings);

        // 设置扫描回调
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String text = result != null ? result.getText() : null;
                if (result != null && result.getText() != null) {
                    runOnUiThread(() -> handleScanResult(result.getText()));

                }
            }

            @Override
            public void possibleResultPoints(List<com.google.zxing.ResultPoint> resultPoints) {
                // 可以在这里显示可能的结果点
            }
        });

        // 设置相机启动监听
        barcodeView.getBarcodeView().addStateListener(new CameraPreview.StateListener() {
            @Override
            public void previewSized() {
                // 相机预览尺寸确定
            }

            @Override
            public void previewStarted() {
                // 相机预览开始
            }

            @Override
            public void previewStopped() {
                // 相机预览停止
            }

            @Override
            public void cameraError(Exception error) {
                // 相机启动失败
            }

            @Override
            public void cameraClosed() {
                // 相机关闭
            }
        });
    }

    /**
     * Starts the scanner from the given context. No extras are passed.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ScanQRActivity.class));
    }

    /**
     * Resumes the preview, schedules the sweep line and only then clears isProcessingResult, so
     * new results are accepted once scanning runs again. If resume throws, the exception is
     * swallowed and the flag stays set.
     */
    private void startCamera() {
        try {
            barcodeView.resume();
            startScanAnimation();
            isProcessingResult = false; // 重置处理状态
        } catch (Exception e) {
            // 启动相机失败，忽略
        }
    }

    /**
     * Posts to the frame's queue because the frame height is only known after layout.
     */
    private void startScanAnimation() {
        FrameLayout scanFrame = findViewById(R.id.scan_frame);
        scanFrame.post(() -> beginScanAnimation(scanFrame));
    }

    /**
     * Opens the group chat for groupID using session type 3, then finishes the scanner. The notice
     * flag is set from the conversation's ex JSON: it is true only when recvMsgOpt is not 2 and
     * openSound is 0. With no ex data it keeps the default in ChatListToDesc.
     */
    private void toActivity(String groupID) {
        // 开始群消息
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(ConversationInfo data) {
                ChatListToDesc item = new ChatListToDesc();
                item.conversationID = data.getConversationID();
                item.chatType = 3;
                item.revGroupID = groupID;
                item.isCreateGroup = false;
                if (!TextUtils.isEmpty(data.getEx())) {
                    EX ex = GsonUtils.fromJson(data.getEx(), EX.class);
                    if (ex != null) {
                        item.isNotice = data.getRecvMsgOpt() != 2 && ex.isOpenSound() == 0;
                    }
                }
                ChatDescActivity.start(ScanQRActivity.this, item);
                finish();
            }
        }, groupID, 3);
    }

    /**
     * Switches the torch to match the flipped flag. Turning it on also gives a short 50 ms
     * vibration, and turning it off gives none.
     */
    private void toggleFlash() {
        try {
            isFlashOn = !isFlashOn;
            if (isFlashOn) {
                barcodeView.setTorchOn();
                vibrate(50);
            } else {
                barcodeView.setTorchOff();
            }
        } catch (Exception e) {
            // 切换闪光灯失败，忽略
        }
    }

    /**
     * Uses VibrationEffect on API 26 and later, and the older duration overload before that. A
     * missing vibrator or a failed call is skipped without notice.
     */
    private void vibrate(long duration) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(duration);
                }
            } catch (Exception e) {
                // 震动失败，忽略
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qr;
    }

    /**
     * Starts the camera at once when CAMERA is already granted. Otherwise it asks through
     * ModelHelpers' permission interceptor wrapper and continues in onPermissionResult.
     */
    @Override
    public void initData() {
        // 检查权限
        if (XXPermissions.isGrantedPermissions(this, Manifest.permission.CAMERA)) {
            hasPermission = true;
            startCamera();
        } else {
            ModelHelpers.withPermissionInterceptor(ModelHelpers.withPermissionInterceptor(XXPermissions.with(this)
                    .permission(Manifest.permission.CAMERA)))
                    .request((permissions, allGranted) -> onPermissionResult(permissions, allGranted));
        }

    }

    /**
     * Binds the views, routes the three buttons to onClick and registers with EventBus, which
     * onDestroy undoes. The scanner is set up here but started only after the permission check.
     */
    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_scan_back);
        ivFlash = findViewById(R.id.iv_scan_flash);
        ivAlbum = findViewById(R.id.iv_scan_album);
        scan_line = findViewById(R.id.scan_line);
        barcodeView = findViewById(R.id.barcode_scanner);

        setOnClickListener(R.id.iv_scan_back, R.id.iv_scan_flash, R.id.iv_scan_album);
        EventBus.getDefault().register(this);
        // 隐藏默认的扫描视图
        hideDefaultViewfinder();

        // 初始化BarcodeView
        setupBarcodeView();

        // 相机启动将在权限检查后进行
    }

    @Override
    @AopKeep(keepName = "onClick")
    @SingleClick(1000)
    public void onClick(View view) {
        // 通过 AndroidAOP 连接点执行实际的点击逻辑
        if (onClickJoinPoint == null) {
            synchronized (this) {
                if (onClickJoinPoint == null) {
                    AndroidAopJoinPoint joinPoint = new AndroidAopJoinPoint("com_gardera_daxin_ui_im_activity_setting_ScanQRActivity$Invokeff1c9ef9c59847ad602588ccfcd3cf7a",
                            ScanQRActivity.class, "onClick", "onClick$$57106f57dab485c33fc26cc14e11e8c6$$AndroidAOP",
                            this);
                    joinPoint.k = new String[0];
                    joinPoint.c_3 = new Class[]{View.class};
                    joinPoint.e = new String[]{"view"};
                    joinPoint.d = void.class;
                    joinPoint.c(new ScanQRActivity$Invokeff1c9ef9c59847ad602588ccfcd3cf7a());
                    onClickJoinPoint = joinPoint;
                }
            }
        }
        onClickJoinPoint.b(new Object[]{view});
    }

    /**
     * The real click logic, reached through the join point. Back finishes the screen, flash
     * toggles the torch, and album opens ImageSelectActivity to pick images.
     */
    @AopKeep(keepName = "onClick$$57106f57dab485c33fc26cc14e11e8c6$$AndroidAOP")
    public final void onClick$$57106f57dab485c33fc26cc14e11e8c6$$AndroidAOP(View view) {
        int id = view.getId();
        if (id == R.id.iv_scan_back) {
            finish();
        } else if (id == R.id.iv_scan_flash) {
            toggleFlash();
        } else if (id == R.id.iv_scan_album) {

            ImageSelectActivity.start(this, 1, new ImageSelectActivity.OnPhotoSelectListener() {
                @Override
                public void onSelected(List<String> data) {
                    // Each returned path is decoded on its own thread. An empty list or a cancel
                    // does nothing.
                    int size = data.size();
                    if (size > 0) {
                        GsonUtils.toJson(data);
                        for (int i = 0; i < size; i++) {
                            decodeQRFromImage(data.get(i));
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Unregisters from EventBus to match initView, and cancels the animator so its update listener
     * stops moving scan_line after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (scanAnimator != null) {
            scanAnimator.cancel();
            scanAnimator = null;
        }
    }

    /**
     * Pauses the barcode view and the sweep while the screen is hidden, for example while the
     * album picker is open.
     */
    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
        // 暂停动画
        if (scanAnimator != null && scanAnimator.isRunning()) {
            scanAnimator.cancel();
        }
    }

    /**
     * Resumes only once the permission is granted. The existing animator is restarted, not
     * rebuilt, and if resuming throws, startCamera is tried as a fallback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasPermission) {
            try {
                barcodeView.resume();
                // 恢复动画
                if (scanAnimator != null && !scanAnimator.isRunning()) {
                    scanAnimator.start();
                }
            } catch (Exception e) {
                // 恢复相机失败，重新启动
                startCamera();
            }
        }
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getIMEvent(MessageEvent event) {

    }
}
