/*
 * Shows a web page inside a WebView screen and gives the page's script a set of native actions
 * under the name AndroidCaptchaInterface. start packs the URL, title, service flag, extra query
 * and back-button mode into the Intent. initData reads them back; for non-service pages it first
 * fetches an H5 token over HTTP, then registers the bridge and both clients and loads the URL with
 * that token and an Accept-Language header. Bridge calls arrive off the UI thread, so view work is
 * posted to it, and results return to the page through jsH5function. Page keys 4 and 5 start a
 * chain of IM SDK calls that opens the matching joined group with the newest message.
 */
package com.gardera.daxin.ui_im.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.drake.softinput.SoftInputKt;
import com.flyjingfish.android_aop_core.annotations.CheckNetwork;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.action.StatusAction;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.H5TokenApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.manager.ChargeHintManager;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.NeedChargeDialog;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.ui_im.entity.EX;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.JsonParserUtil;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.ScreenshotUtils;
import com.gardera.daxin.widget.StatusLayout;
import com.gardera.daxin.widget.webview.BrowserChromeClient;
import com.gardera.daxin.widget.webview.BrowserView;
import com.gardera.daxin.widget.webview.BrowserViewClient;
import com.gardera.daxin.widget.webview.FullScreenModeController;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;


import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import io.openim.android.sdk.models.ConversationInfo;
import io.openim.android.sdk.models.GroupInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    desc   : 网页浏览器
 */
public final class BrowserActivity extends AppActivity
        implements StatusAction, OnRefreshListener{

    /**
     * Extra keys are written by start and read back by initView, initData and onLeftClick through
     * the base class getters.
     */
    private final static String INTENT_KEY_IN_URL = "url";
    private final static String INTENT_KEY_IN_TITLE = "title";
    private final static String INTENT_KEY_IS_SERVICE = "is_service";
    /**
     * Extra query text that initData appends after the token with an ampersand; it is unused for
     * service pages.
     */
    private   final static String INTENT_KEY_PARAM = "param";
    /**
     * A value of 1 makes the title-bar back button close the screen instead of walking WebView
     * history.
     */
    private static final String INTENT_KEY_IN_LEFT_CLICK_TYPE = "left_click_type";
    /** 状态布局 */
    private StatusLayout mHintLayout;
    /** 加载进度条 */
    private ProgressBar mProgressBar;
    /** 刷新布局 */
    private SmartRefreshLayout mRefreshLayout;
    /** 浏览器视图 */
    private BrowserView mBrowserView;
    /**
     * Title bar whose visibility is switched by applyTopNavigationVisible and reported to the page
     * by queryHostNavbarState.
     */
    private TitleBar mTitle;
    /** 全屏模式控制器 */
    private final FullScreenModeController mFullScreenModeController = new FullScreenModeController();
    /**
     * Delegates with leftClickType 0, so the back button first steps back through page history.
     */
    public static void start(Context context, String url, String title, boolean isService, String param) {
        start(context, url, title, isService, param, 0);
    }

    @CheckNetwork
    public static void start(Context context, String url, String title, boolean isService, String param, int leftClickType) {
        // An empty or null URL opens nothing, so a screen launched through start always has a
        // non-empty URL extra for initView and initData.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra(INTENT_KEY_IN_URL, url);
        intent.putExtra(INTENT_KEY_IN_TITLE, title);
        intent.putExtra(INTENT_KEY_IS_SERVICE, isService);
        intent.putExtra(INTENT_KEY_IN_LEFT_CLICK_TYPE, leftClickType);
        intent.putExtra(INTENT_KEY_PARAM, param);
        // Starting from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK; the popup handlers pass AppApplication here.
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
    /** H5 交互接口 */
    private AndroidCaptchaInterface mCaptchaInterface;


    // ─── 多语言 / 地区适配 ───────────────────────────────────────────────────

    /**
     * 读取当前系统语言设置，返回对应的语言区域代码
     *  - vi → vi-VN
     *  - 其他 → en-US
     */
    private String getCurrentAppLanguage() {
        // Reads the system configuration locale, a different source from the in-app language used
        // by getCurrentAppLanguageHeader; the result becomes the lang query parameter of service
        // pages.
        Locale locale = getResources().getConfiguration().locale;
        String languageCode = locale.getLanguage();
        String country      = locale.getCountry();

        // Only Vietnamese maps to vi-VN; English and every other language give en-US, so a French
        // locale also yields en-US.
        if (languageCode.equals("vi")) {
            return "vi-VN";
        } else if (languageCode.equals("en")) {
            return "en-US";
        }
        return "en-US";
    }
    private String getCurrentAppLanguageHeader() {
        // Builds the Accept-Language value for token-loaded pages from the MultiLanguages app
        // language, with the bare language weighted q=0.9 after the regional tag.
        Locale locale = MultiLanguages.getAppLanguage(AppApplication.getInstance());
        String languageCode = locale.getLanguage();

        if (languageCode.equals("vi")) {
            return "vi-VN,vi;q=0.9";
        } else if (languageCode.equals("en")) {
            return "en-US,en;q=0.9";
        }
        return "en-US,en;q=0.9";
    }

    // ─── JS 调用 Java 的接口 ─────────────────────────────────────────────────
    public class AndroidCaptchaInterface {
        /**
         * Base64 body of the last image given to saveImage; invokeSaveImage reads it on the worker
         * thread that saveImage starts.
         */
        private String newUrl;
        /**
         * Non-null while the first-charge dialog is showing; openPopup checks it so a second
         * dialog is not stacked, and the dismiss listener clears it.
         */
        private BaseDialog chargeDialog;
        /**
         * H5 调用：打开链接或外部应用
         * @param url 地址
         */
        @JavascriptInterface
        public void openUrl(String url){
            // Null or empty URLs are ignored; the launch is posted to the main looper because
            // script bridge calls run on a WebView background thread.
            if(url == null || url.isEmpty()) {
                return;
            }

            LogUtil.e(LogUtil.IM,"url = "+url);

            Handler handler = new Handler(AppApplication.getInstance().getMainLooper());
            handler.post(new  Runnable(){
                @Override
                public void run() {
                    invokeOpenUrl(url);
                }
            });
        }

        /**
         * Fetches the current user profile, saves it as login info and in the global cache, then
         * tracks an analytics event chosen by the recharge flag.
         */
        @JavascriptInterface
        @SuppressLint("SetTextI18n")
        public void doCharge(){
            EasyHttp.post(AppApplication.getInstance())
                    .api(new PhoneLoginAPi())
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {
                        @Override
                        public void onHttpFail(Throwable throwable) {
                            Toaster.b( R.string.user_info_fail);
                        }
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> serverReturnData) {

                            // Only code 200 with a body counts; any other code shows the server's
                            // message as a toast.
                            if (serverReturnData.getCode() == 200 && serverReturnData.getData() != null) {
                                PhoneLoginAPi.Bean userBean = serverReturnData.getData();
                                if (userBean != null) {

                                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userBean));
                                    AppGlobalDataSingletonCache.getInstance().setUserInfo(userBean);
                                    LogUtil.e(LogUtil.IM,"userInfo "+GsonUtils.toJson(userBean));
                                    // getIsRecharge of 1 marks a user who has charged before and
                                    // uses the charge-again event name; any other value is tracked
                                    // as a first charge.
                                    if (userBean.getIsRecharge() == 1) {
                                        AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_charge_again));
                                        adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        Adjust.trackEvent(adjustEvent);
                                    } else {
                                        AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_first_charge));
                                        adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        Adjust.trackEvent(adjustEvent);
                                    }
                                }
                            }else{
                                Toaster.d(serverReturnData.getMessage());
                            }
                        }
                    });

        }
        /**
         * Parses the page's JSON into a ChatListToDesc, derives the single-chat conversation ID
         * from revUserID with session type 1, and opens the chat screen.
         */
        @JavascriptInterface
        public void openChat(String data){
            if (TextUtils.isEmpty(data)){
                return;
            }
            ChatListToDesc chatListToDesc = GsonUtils.fromJson(data, ChatListToDesc.class);
            chatListToDesc.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(chatListToDesc.revUserID, 1);
            chatListToDesc.chatType = 1;
            ChatDescActivity.start(getContext(), chatListToDesc);
        }
        /**
         * Dispatches on the integer pageKey: 1 fund records, 2 loads campaign.html under the
         * internal H5 base into this same WebView, 3 red coupons, 4 and 5 a group chat; no key or
         * another value does nothing, and malformed JSON is swallowed.
         */
        @JavascriptInterface
        public void openPage(String data){
            if (TextUtils.isEmpty(data)){
                return;
            }
            try {
                JSONObject obj = new JSONObject(data);
                obj.has("value");

                int pageKey = 0;
                if (obj.has("pageKey")) {
                    pageKey = obj.getInt("pageKey");
                    if (pageKey == 1) {
                        FundRecordsActivity.start(AppApplication.getInstance());
                    }else if (pageKey == 2) {
                        /** 设置 请求网络地址 */
                        String url = LoginLogic.getInitInternalH5();
                        /** 任务活动地址 */
                        String targetUrl = url + "campaign.html" ;
                        /** 请求地址 */
                        mBrowserView.post(() -> mBrowserView.loadUrl(targetUrl));
                    }else if (pageKey == 3) {
                        RedCouponActivity.start(AppApplication.getInstance());
                    }else if (pageKey==4){
                        // Keys 4 and 5 differ only in the bigWelfareGroup value
                        // openChatDescActivity filters on.
                        openChatDescActivity(4);
                    }else if (pageKey==5){
                        openChatDescActivity(5);
                    }
                }
            } catch (JSONException e) {

            }

        }

        @JavascriptInterface
        public void openPopup(String data){
            // Only pageKey 1 acts: it builds and shows the first-charge dialog on the UI thread
            // unless one is already showing.
            if (TextUtils.isEmpty(data)) return;
            try {
                JSONObject obj = new JSONObject(data);
                obj.has("value");

                if (obj.has("pageKey")) {
                    int pageKey = obj.getInt("pageKey");
                    // 第一次充值弹窗 pageKey=1
                    if (pageKey == 1 && chargeDialog == null) {
                        // 获取当前栈顶 Activity
                        runOnUiThread(() -> {
                        // The dialog is attached to whatever activity is on top of the stack,
                        // which the cast requires to be a BaseActivity.
                        final  BaseActivity activity = (BaseActivity) ActivityManager.getInstance().getTopActivity();
                        chargeDialog = new NeedChargeDialog.Builder(activity)
                                .setListener(new NeedChargeDialog.OnListener() {
                                    @Override
                                    public void onCancel(BaseDialog dialog) {
                                        dialog.dismiss();
                                    }
                                    @Override
                                    public void onConfirm(BaseDialog dialog) {
                                        //跳转充值界面
                                        String browURL = ModelHelpers.h5BaseUrl(dialog);
                                        // Confirm opens vip.html under the H5 base URL in a new
                                        // browser screen with the default back behaviour and no
                                        // extra query.
                                        String targetUrl = ModelHelpers.joinUrl(browURL, "vip.html");
                                        start(AppApplication.getInstance(), targetUrl, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                                    }
                                    @Override
                                    public void onDesc(BaseDialog dialog) {
                                        String browURL = ModelHelpers.h5BaseUrl(dialog);
                                        // The description button opens campaign.html with
                                        // onlyTaskpage=1, which initData appends after the token.
                                        String targetUrl = ModelHelpers.joinUrl(browURL, "campaign.html");
                                        start(AppApplication.getInstance(), targetUrl, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "onlyTaskpage=1");
                                    }
                                })
                                .addOnDismissListener(new BaseDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss(BaseDialog dialog) {
                                        // Clearing the field lets a later pageKey 1 call show the
                                        // dialog again.
                                        chargeDialog = null;
                                    }
                                })
                                .create();
                        chargeDialog.show();
                        });
                    }
                }
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void openTelegram(String username) {
            // Restricting the resolve intent to one package makes it open only in that app; when
            // the package is missing, ActivityNotFoundException switches to the public web profile
            // in a browser.
            try {
                // Thử mở app Telegram trước
                Intent tgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + username));
                tgIntent.setPackage("org.telegram.messenger");
                startActivity(tgIntent);
            } catch (ActivityNotFoundException e) {
                // App chưa cài thì mở trên trình duyệt
                openInBrowser("https://t.me/" + username);
            }
        }

        @JavascriptInterface
        public void openZalo(String phone) {
            // Same pattern as openTelegram: the phone link is sent to one package first, and the
            // same address opens in a browser if that package is missing.
            try {
                // Thử mở trực tiếp app Zalo
                Intent zaloIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://zalo.me/" + phone));
                zaloIntent.setPackage("com.zing.zalo");
                startActivity(zaloIntent);
            } catch (ActivityNotFoundException e) {
                // App chưa cài thì mở trên trình duyệt
                openInBrowser("https://zalo.me/" + phone);
            }
        }

        /**
         * Opens the URL with any ACTION_VIEW handler; unlike invokeOpenUrl it does not check
         * resolveActivity first.
         */
        private void openInBrowser(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        @JavascriptInterface
        public void clearWebCache() {
            // Returns at once if the view is not bound; otherwise the clearing is posted to the
            // view because WebView methods must run on its UI thread.
            if(mBrowserView == null) {
                return;
            }
            mBrowserView.post(new  Runnable(){
                @Override
                public void run() {
                    invokeClearWebCache(mBrowserView);
                }
            });
        }
        @JavascriptInterface
        public void setTopBarVisible(boolean visible){
            // Page-driven toggle; setTopNavigationVisible moves the switch onto the main thread.
            LogUtil.d(LogUtil.IM,"H5 控制顶部导航栏 visible=" + visible);
            setTopNavigationVisible(visible);
        }
        // 查询原生顶部导航栏是否可见，并回调给 H5
        @JavascriptInterface
        public void queryHostNavbarState() {
            // Reads the title bar state on the bridge thread and answers through onHostNavbarState
            // with the bare literal true or false as the argument.
            final boolean isTopNavigationShow = mTitle.getVisibility() == View.VISIBLE;
            LogUtil.e(LogUtil.IM,"📐 queryHostNavbarState1: " + isTopNavigationShow);
            jsH5function("onHostNavbarState",String.valueOf(isTopNavigationShow));
        }
        @JavascriptInterface
        public int getStatusBarHeight(){
            // Starts from the platform status_bar_height dimension in pixels, or 0 when that
            // resource is missing.
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            // 鸿蒙系统：若当前值偏小（< 24），改用 DecorView 可见区域顶部重新计算，
            // 否则额外增加 20dp
            if (isHarmonyOS()) {
                // When isHarmonyOS is true, a value under 24 is replaced by the top of the visible
                // window frame (a failure keeps the small value); otherwise 20dp is added, so 75
                // at density 3.0 becomes 75 + 60 = 135.
                if (statusBarHeight < 24) {
                    try {
                        View decorView = getWindow().getDecorView();
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        statusBarHeight = rect.top;
                    } catch (Exception ignored) {
                    }
                }else{
                    float density = getResources().getDisplayMetrics().density;
                    float offset  = 20f;
                    statusBarHeight += (int)(offset * density);
                }
            }

            ModelHelpers.logValue(statusBarHeight, "📐 browa状态栏高度: ", LogUtil.IM);
            return statusBarHeight;
        }
        /** 判断当前设备是否为华为鸿蒙系统 */
        private boolean isHarmonyOS() {
            // Checks three system properties in turn and returns true on the first match; no match
            // or any reflection failure gives false.
            try {
                // 方式一：系统属性 ro.build.version.os 中包含 "HARMONY"
                String os = getSystemProperty("ro.build.version.os");
                if (os != null && os.toUpperCase().contains("HARMONY")) return true;
                // 方式二：读取鸿蒙专属属性 ro.harmonyos.version
                String harmonyVer = getSystemProperty("ro.harmonyos.version");
                if (harmonyVer != null && !harmonyVer.isEmpty()) return true;
                // 方式三：系统属性 ro.build.display.id 中包含 "harmony"
                String fingerprint = getSystemProperty("ro.build.display.id");
                if (fingerprint != null && fingerprint.toLowerCase().contains("harmony")) return true;
            } catch (Throwable ignored) {
            }
            return false;
        }
        /** 反射读取系统属性 */
        private String getSystemProperty(String key) {
            try {
                // SystemProperties is a hidden platform class, so it is reached by reflection; any
                // failure yields null, which isHarmonyOS treats as no match.
                Class<?> cls = Class.forName("android.os.SystemProperties");
                java.lang.reflect.Method method = cls.getMethod("get", String.class);
                return (String) method.invoke(null, key);
            } catch (Throwable ignored) {
                return null;
            }
        }
        /**
         *
         * javascript://window.AndroidCaptchaInterface.saveImage(`base64data`,`filename`)
         * @param newUrl 图片base64编码
         */
        @JavascriptInterface
        public void saveImage(String newUrl, String fileName) {
            // Both the image data and the file name must be non-empty.
            if (TextUtils.isEmpty(newUrl) || TextUtils.isEmpty(fileName)) return;
            // 剥离data:image/xxx;base64,前缀
            if (newUrl.contains(",")) {
                // A data URL keeps only the text after its first comma, dropping the media type
                // prefix; a string without a comma is kept whole.
                this.newUrl = newUrl.substring(newUrl.indexOf(",") + 1);
            }else{
                this.newUrl = newUrl;
            }
            // Decoding and the gallery write run on a new thread, which reads the payload from the
            // newUrl field set above rather than from an argument.
            new Thread(new  Runnable(){
                @Override
                public void run() {
                    invokeSaveImage(fileName);
                }
            }).start();
        }
        @JavascriptInterface
        public void refreshH5token(){
            LogUtil.d(LogUtil.IM,"H5 请求刷新 token");
            // On code 200 with data the new token replaces mCurrentH5Token and is passed to the
            // page through onRefreshH5Token; other codes and request failures are only logged.
            if (mBrowserView == null) return;

            EasyHttp.post(AppApplication.getInstance())
                    .api(new H5TokenApi())
                    .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                String newToken = result.getData().getH5Token();
                                mCurrentH5Token = newToken;
                                ModelHelpers.logValue("refreshH5token 成功", "", LogUtil.IM);
                                invokeH5RefreshTokenCallback(newToken);
                            } else {
                                LogUtil.e(LogUtil.IM,"refreshH5token 失败 code=" + result.getCode());
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            LogUtil.e(LogUtil.IM,"refreshH5token 请求异常: " + throwable.getMessage());
                        }
                    });
        }
        @JavascriptInterface
        public void sendEvent(String data) {
            // 创建AdjustEvent对象，传入data作为参数值
            AdjustEvent adjustEvent = new AdjustEvent(data);
            // The same string serves as both the event token and the event_time callback
            // parameter.
            adjustEvent.addCallbackParameter("event_time", data);
            // 发送事件到Adjust平台
            Adjust.trackEvent(adjustEvent);
        }
        @JavascriptInterface
        public void shareToTelegram(String text) {
            // When shareTextDirectlyToApp returns false, the system share sheet is shown instead.
            if (!ScreenshotUtils.shareTextDirectlyToApp(BrowserActivity.this, text, ScreenshotUtils.TELEGRAM)) {
                ScreenshotUtils.shareTextSystem(BrowserActivity.this, text);
            }
        }

        /**
         * H5 端调用：直接唤起 Zalo 分享文本，失败时退化为系统分享面板
         * @param text 要分享的文本内容
         */
        @JavascriptInterface
        public void shareToZalo(String text) {
            if (!ScreenshotUtils.shareTextDirectlyToApp(BrowserActivity.this, text, ScreenshotUtils.ZALO)) {
                ScreenshotUtils.shareTextSystem(BrowserActivity.this, text);
            }
        }
        @JavascriptInterface
        public void shareToIntent(String text) {
            // Always uses the system share sheet, with no target app.
            ScreenshotUtils.shareTextSystem(BrowserActivity.this, text);
        }
        @JavascriptInterface
        public void navigateBack() {
            // Closes the screen whatever the WebView history holds, unlike the back key handling
            // in onKeyDown.
            BrowserActivity.this.finish();
        }

        /** Clears the HTTP cache of the page view; runs on the UI thread (DispatchTask mode 0). */
        static void invokeClearWebCache(BrowserView view) {
            // The cast makes the call resolve to the outer static overload taking a WebView
            // instead of back to this method.
            BrowserActivity.invokeClearWebCache((WebView) view);
        }
    }
    /** 当前 H5 token，获取或刷新成功后更新 */
    private volatile String mCurrentH5Token = "";
    /** 执行打开链接或外部应用的主要逻辑 */
    private void invokeOpenUrl(String url){
        try {
            Intent intent;
            if(url.startsWith("zalo://")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if(url.startsWith("tg://")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if(url.startsWith("http://") || url.startsWith("https://")){
                // 普通 web 链接，用系统浏览器打开
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else if(url.contains("://")){
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                // 无协议字符串补全 https:// 前缀
                String newUrl = "https://" + url;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
            }
            // resolveActivity checks for an installed handler; with none, openInBrowser is tried
            // with the original string, and any exception along the way ends in a toast.
            if(intent.resolveActivity(AppApplication.getInstance().getPackageManager()) != null){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppApplication.getInstance().startActivity(intent);
            } else {
                // 目标 app 未安装，降级用浏览器打开
                openInBrowser(url);
            }
        } catch (Exception e){
            Toaster.d("Open url failed");
        }
    }
    private void invokeSaveImage(String fileName){
        try {
            // Decodes the payload stored by saveImage; BitmapFactory returns null for bytes that
            // are not an image, which shows the failure toast.
            byte[] bytes = Base64.decode(mCaptchaInterface.newUrl, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                Toaster.d( getString(R.string.s_group_qrcode_screenshot_fail));
                return;
            }
            // The gallery write stays on the worker thread; only the result toast is sent back to
            // the UI thread.
            final boolean saved = ScreenshotUtils.saveBitmapToGallery(BrowserActivity.this, bitmap, fileName);
            runOnUiThread(new  Runnable(){
                @Override
                public void run() {
                    invokeSaveImageResult(saved);
                }
            });
        } catch (Exception e) {
            Toaster.d( getString(R.string.s_group_qrcode_screenshot_fail));

        }
    }
    private void invokeSaveImageResult(boolean saved){
        if(saved){
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_success));
        } else {
            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
        }
    }

    private void invokeH5RefreshTokenCallback(String newToken){
        if(mBrowserView == null || TextUtils.isEmpty(newToken)) return;
        // JSONObject.quote wraps the token as a JSON string literal, so the script receives it as
        // a quoted argument.
        jsH5function("onRefreshH5Token", JSONObject.quote(newToken));

    }
    /** 用户余额 / 修改相关 */
    private void invokeUpdateH5Amount(String jsonData){
        // jsonData is inserted raw into the script, so it must already be a valid JavaScript
        // expression such as JSON.
        if(mBrowserView == null) return;
        jsH5function("notifyToUpdateAmount", jsonData);
    }
    private void jsH5function(String functionName, String data){
        // If window has the named function it is called with data; otherwise data is stored on
        // window.__name for the page to pick up later, and any exception is logged to the console.
        // For onRefreshH5Token this produces a call with the quoted token as its only argument.
        String functionCode = "(function(){try{" +
                "  if(typeof window." + functionName + "==='function'){" +
                "    window." + functionName + "(" + data + ");" +
                "  }else{" +
                "    window.__" + functionName + "=" + data + ";" +
                "  }" +
                "}catch(e){console.error('" + functionName + " callback error',e);}})();";
        // Posting to the view keeps evaluateJavascript on the UI thread even when called from a
        // bridge or HTTP callback.
        mBrowserView.post(new  Runnable(){
            @Override
            public void run() {
                evaluateJs(functionCode);
            }
        });
    }
    private void evaluateJs(String js){
        // No result callback is given, so any value the script returns is discarded.
        mBrowserView.evaluateJavascript(js,null);
    }

    /** Runs js in the page of activity; for the helper tasks of this package. */
    static void evaluateJs(BrowserActivity activity, String js) {
        activity.evaluateJs(js);
    }
    /** 在外部浏览器打开链接 */
    private void openInBrowser(String url){
        // Used by invokeOpenUrl's fallback; it starts from this activity, while the resolved path
        // starts from the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    private static void invokeClearWebCache(WebView webView){
        try {
            // Passing true also removes the cache files on disk.
            webView.clearCache(true);
        } catch (IllegalStateException e){
            LogUtil.e(LogUtil.IM,"clearWebCache 失败，WebView 已销毁: " + e.getMessage());
        }
    }
    /** 追加语言参数 lang=xxx（自动处理已有 ? 或 & 的情况） */
    private String appendLanguageParameter(String url, String lang) {
        // A null URL or language returns the URL unchanged. For example a.html gives
        // a.html?lang=vi-VN, a.html?x=1 gives a.html?x=1&lang=vi-VN, and an existing lang value is
        // replaced up to the next ampersand.
        if (url == null || lang == null) return url;

        if (url.contains("?")) {
            if (url.contains("lang=")) {
                // 替换已有的 lang 参数
                return url.replaceAll("lang=[^&]*", "lang=" + lang);
            }
            return url + "&lang=" + lang;
        }
        return url + "?lang=" + lang;
    }
    @Override
    public int getLayoutId() {
        return R.layout.browser_activity;
    }
    @Override
    public StatusLayout getStatusLayout() {
        return mHintLayout;
    }

    @Override
    protected void initView() {
        mHintLayout = findViewById(R.id.hl_browser_hint);
        mProgressBar = findViewById(R.id.pb_browser_progress);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        mBrowserView = findViewById(R.id.wv_browser_view);
        mTitle = findViewById(R.id.title_bar);
        // Pull to refresh stays off, though its listener is still wired to reloadBrowser.
        mRefreshLayout.setEnableRefresh(false);

        //加载网页布局
        mBrowserView.setLifecycleOwner(this);
        mRefreshLayout.setOnRefreshListener(this);
        SoftInputKt.a(mBrowserView, this);
        // Campaign and share pages, matched anywhere in the URL, start without the native title
        // bar.
        if (getString(INTENT_KEY_IN_URL).contains("campaign.html") || getString(INTENT_KEY_IN_URL).contains("shareToEarn.html")) {
            mTitle.setVisibility(View.GONE);
        }
        // The check avoids a second register, which EventBus rejects with an exception; sticky
        // events already posted are delivered right after registering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sticky main-thread subscriber, so it also gets the last MessageEvent posted before this
     * screen registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateH5Amount(MessageEvent messageEvent){
        if (messageEvent.getType().equals("updateH5Amount")) {
            // updateH5Amount data is reparsed as CustodyMsg and sent as JSON to
            // notifyToUpdateAmount; blank data or a null parse result is dropped.
            String coustdyMsg = messageEvent.getData().toString();
            if (TextUtils.isEmpty(coustdyMsg)) return;
            CustodyMsg msg = GsonUtils.fromJson(coustdyMsg, CustodyMsg.class);
            if (msg == null) return;
            invokeUpdateH5Amount(GsonUtils.toJson(msg));
        }
        if (messageEvent.getType().equals("couponUpdate")) {
            String jsonData = messageEvent.getData().toString();
            if (!TextUtils.isEmpty(jsonData)) {
                LogUtil.i("brow","------couponUpdate jsonData-----"+jsonData);
                // Coupon data 3 builds the text { "couponNum": 3 }; GsonUtils.toJson of a String
                // yields a quoted JSON string, so the page receives that text as a string
                // argument.
                String jsonString = "{ \"couponNum\": " + jsonData + " }";
                invokeUpdateH5Amount(GsonUtils.toJson(jsonString));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from holding and delivering to this destroyed activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    @Override
    protected void initData() {
        // The loading dialog stays up until the service page starts loading or the token request
        // returns, whether it succeeds or fails.
        showLoadingDialog();

        // A title of noTitle hides the top bar and progress bar instead of being shown as text.
        if("noTitle".equals(getString(INTENT_KEY_IN_TITLE)) || getString(INTENT_KEY_IN_TITLE) == "noTitle") {
            setTopNavigationVisible(false);
        }else{
            String title = getString(INTENT_KEY_IN_TITLE);
            mTitle.e(title);
        }
        String currentAppLanguage = getCurrentAppLanguage();
        LogUtil.d(LogUtil.IM,"当前应用语言: " + currentAppLanguage);
        // ── 初始化 JS 接口 ────────────────────────────────────
        mCaptchaInterface = new AndroidCaptchaInterface();

        // Service pages skip the token: the bridge and clients are registered at once and the URL
        // is loaded with a lang parameter from the system locale.
        if (getBoolean(INTENT_KEY_IS_SERVICE)) {
            // 系统客服页不需要 token，直接带语言参数加载
            mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
            mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
            mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));
            String url = getString(INTENT_KEY_IN_URL);
            // 追加语言参数到真实 URL
            String weburl = appendLanguageParameter(url, currentAppLanguage);
            ModelHelpers.logValue("weburl =",weburl, LogUtil.IM);
            mBrowserView.loadUrl(weburl);
            hideLoadingDialog();
        } else {
            // ── 调用 token 接口，获取新 token 后再加载 H5 ─────────────
            EasyHttp.post(this)
                    .api(new H5TokenApi())
                    .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> result) {
                            hideLoadingDialog();
                            // The bridge and clients are attached only after a 200 response with
                            // data; any other code or a failed request loads no page.
                            if (result.getCode() == 200 && result.getData() != null) {
                                // This variable holds the Accept-Language value; the token itself
                                // is stored in mCurrentH5Token.
                                String newToken = getCurrentAppLanguageHeader();
                                Map<String,String> stringMap = new HashMap<>();
                                stringMap.put("Accept-Language", newToken);
                                mCurrentH5Token = result.getData().getH5Token();

                                mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
                                mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
                                mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));

                                // 拼接 token
                                String url ="";
                                // campaign.html takes the token as token=value; other pages get
                                // the token straight after the question mark, and the extra query
                                // follows after an ampersand, such as vip.html, then ?, the token
                                // and &onlyTaskpage=1.
                                if (getString(INTENT_KEY_IN_URL).contains("campaign.html")){
                                    url = getString(INTENT_KEY_IN_URL) +"?token="+ result.getData().getH5Token();
                                }else{
                                    url = getString(INTENT_KEY_IN_URL) + "?" + result.getData().getH5Token();
                                }
                                if (!TextUtils.isEmpty(getString(INTENT_KEY_PARAM))){
                                    url += "&" + getString(INTENT_KEY_PARAM);
                                }
                                ModelHelpers.logValue("weburl =",getString(INTENT_KEY_IN_URL), LogUtil.IM);
                                // The header map goes only with this first request; later
                                // navigations through handleUrlLoading call loadUrl without it.
                                mBrowserView.loadUrl(url, stringMap);
                            }
                        }

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            hideLoadingDialog();
                        }
                    });
        }
        String key=null;
        // The hint key is chosen by exact equality with the whole URL extra, so only a bare file
        // name such as vip.html selects one; a full address never does.
        if (getString(INTENT_KEY_IN_URL).equals("campaign.html")){
            key="activity_lynx_reward";
        }else if (getString(INTENT_KEY_IN_URL).equals("vip.html")){
            key="activity_recharge";
        }else if (getString(INTENT_KEY_IN_URL).equals("withdraw.html")){
            key="activity_withdraw";
        }
        if (key!=null) {
            ChargeHintManager.getInstance(this).tryShowChargeHint(key);
        }

    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // leftClickType 1 closes the screen at once; otherwise the back button steps back through
        // page history before closing.
        if (getInt(INTENT_KEY_IN_LEFT_CLICK_TYPE, 0) == 1) {
            finish();
            return;
        }
        if (mBrowserView.canGoBack()) {
            mBrowserView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @SuppressLint("GestureBackNavigation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves video full screen, then goes back in page history, and only then falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFullScreenModeController.isFullScreenMode()) {
                mFullScreenModeController.exitFullScreenMode(this);
                return true;
            }
            if (mBrowserView.canGoBack()) {
                mBrowserView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * {@link OnRefreshListener}
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Triggered by pull to refresh; reloads the current page.
        reloadBrowser();
    }
    /**
     * 重新加载 H5 页
     */
    private void reloadBrowser() {
        mBrowserView.reload();
    }
    /**
     * WebView 客户端精简版本
     */
    public class AppBrowserViewClient extends BrowserViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Every navigation, in either callback form, is loaded into this same WebView and
            // returning true cancels the default handling, so links never leave for an outside app
            // here.
            handleUrlLoading(view, request.getUrl().toString());
            return true;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrlLoading(view, url);
            return true;
        }
        private void handleUrlLoading(WebView view, String url) {
            // Loaded without the Accept-Language header map that initData sends.
            view.loadUrl(url);
        }
        @Override
        public void onUserRefuseSslError(SslErrorHandler handler) {
            // After the user refuses a certificate error the screen stays if there is history to
            // go back to; otherwise it closes.
            super.onUserRefuseSslError(handler);
            // 当前网页证书校验失败
            if (mBrowserView.canGoBack()) {
                return;
            }
            finish();
        }
        @Override
        public void onWebPageLoadStarted(WebView view, String url, Bitmap favicon) {
            super.onWebPageLoadStarted(view, url, favicon);
            // Shows the progress bar at each page start; onWebPageLoadFinished hides it again.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onWebPageLoadFinished(WebView view, String url, boolean success) {
            super.onWebPageLoadFinished(view, url, success);
            mProgressBar.setVisibility(View.GONE);
            // Ends any pull-to-refresh animation whatever the load result.
            mRefreshLayout.finishRefresh();
            if (success) {
                showComplete();
            } else {
                // A failed load shows the error layout, whose retry action reloads the page.
                showError(layout -> invokeWebPageLoadFinished(layout));
            }
        }

        private void invokeWebPageLoadFinished(StatusLayout mHintLayout) {
            reloadBrowser();
        }

        /** Retry of the error page: reloads the browser of client. */
        static void invokeWebPageLoadFinished(AppBrowserViewClient client, StatusLayout layout) {
            client.invokeWebPageLoadFinished(layout);
        }
    }
    /** 创建 WebView H5 事件处理器 */
    public class AppBrowserChromeClient extends BrowserChromeClient {
        public AppBrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The WebView is hidden while the full-screen controller takes over with the page's
            // custom view, then made visible again.
            mBrowserView.setVisibility(View.INVISIBLE);
            mFullScreenModeController.enterFullScreenMode(BrowserActivity.this, view, callback);
            mBrowserView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onHideCustomView() {
            mFullScreenModeController.exitFullScreenMode(BrowserActivity.this);
        }
        /**
         * Overridden with an empty body, so the superclass's title handling is skipped; the same
         * holds for onReceivedIcon.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
        /**
         * 加载进度回调
         */
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Feeds the page load progress, 0 to 100, into the progress bar.
            mProgressBar.setProgress(newProgress);
        }
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
        }
    }

    // ─── 顶部导航栏控制 ──────────────────────────────────────────

    /**
     * 显示 / 隐藏顶部导航栏（TitleBar 及进度条）
     * 可在任意线程调用，切换到主线程执行；H5 通过 AndroidCaptchaInterface.setTopBarVisible 触发
     */
    public void setTopNavigationVisible(boolean visible) {
        // runOnUiThread runs at once on the main thread and posts otherwise, so bridge threads can
        // call this.
        runOnUiThread(new  Runnable() {
            @Override
            public void run() {
                applyTopNavigationVisible(visible);
            }
        });
    }

    /** 实际切换顶部栏可见性 */
    private void applyTopNavigationVisible(boolean visible) {
        // Does nothing if called before initView has bound the views.
        if(mTitle == null) {
            return;
        }
        // GONE rather than INVISIBLE, so the page takes the freed space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        mTitle.setVisibility(visibility);
        if(mProgressBar != null) {
            mProgressBar.setVisibility(visibility);
        }
        LogUtil.e(LogUtil.IM,"顶部导航栏 visible=" + visible);
    }


    private void openChatDescActivity(final int pageKey){

        // Loads every joined group and keeps those whose EX has group type 2, isSearchAndJoin "2"
        // and the bigWelfareGroup for the key: 0 for key 4, 1 for key 5. No groups, no match or an
        // SDK error end the flow with a log.
        OpenIMClient.getInstance().groupManager.getJoinedGroupList(new OnBase<List<GroupInfo>>() {
            @Override
            public void onError(int i, String s) {
                ModelHelpers.logConcatenated(i,"openChatDescActivity 获取已加入群组失败：", "|", s, LogUtil.IM);
            }

            @Override
            public void onSuccess(List<GroupInfo> groupInfos) {
                if (groupInfos != null && !groupInfos.isEmpty()) {

                    int bigWelfareGroup = (pageKey == 4) ? 0 : 1;

                    List<GroupInfo> selectedGroups = new ArrayList<>();

                    for (GroupInfo group : groupInfos) {
                        // Null entries in the SDK list are skipped.
                        if (group == null) {
                            continue;
                        }
                        EX ex = JsonParserUtil.safeExParseFromGroupInfo(group);
                        if (ex != null && ex.getGroupType() == 2
                                && !TextUtils.isEmpty(ex.getIsSearchAndJoin())
                                && ex.getIsSearchAndJoin().equals("2")
                                && ex.getBigWelfareGroup() == bigWelfareGroup) {
                            selectedGroups.add(group);
                        }
                    }

                    if (selectedGroups.isEmpty()) {
                        ModelHelpers.logValue(bigWelfareGroup, "openChatDescActivity 没有匹配的群 bigWelfareGroup=", LogUtil.IM);
                        return;
                    }

                    // Only matching groups go on to the conversation lookup; the list is copied
                    // there before anything is changed.
                    fetchLatestConversationAndOpen(selectedGroups,pageKey);
                }else{
                    LogUtil.e(LogUtil.IM, "openChatDescActivity 未加入任何群组");
                }
            }
        });

    }

    /**
     * Asks the SDK for each group's conversation and counts replies down; the reply that brings
     * the count to zero, whether success, error or skipped entry, calls navigateToMostActive once.
     */
    private void fetchLatestConversationAndOpen(final List<GroupInfo> groups,final int pageKey) {
        final List<GroupInfo> sortList = new ArrayList<>(groups);

        // A one-element array lets the anonymous callbacks share one mutable count; with three
        // groups the third reply to arrive triggers navigation.
        final int[] pendingCount = {sortList.size()};

        for (GroupInfo group : sortList) {
            // Groups without an ID are counted off at once; if every group is skipped, navigation
            // runs from this loop.
            if (group == null || TextUtils.isEmpty(group.getGroupID())) {
                pendingCount[0]--;
                if (pendingCount[0] == 0) {
                    navigateToMostActive(sortList,pageKey);
                }
                continue;
            }

            // Session type 3 with the group ID asks for the group conversation, matching the
            // chatType 3 set when the chat opens.
            OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
                @Override
                public void onError(int i, String s) {
                    ModelHelpers.logConcatenated(i, "获取群会话失败|", "|", s, LogUtil.IM);

                    pendingCount[0]--;
                    if (pendingCount[0] == 0) {
                        navigateToMostActive(sortList,pageKey);
                    }
                }

                @Override
                public void onSuccess(ConversationInfo conversationInfo) {
                    // The latest message send time, or 0 when there is no conversation, is written
                    // into the group's EX and stored back on the GroupInfo as JSON for the sort to
                    // read.
                    EX ex = JsonParserUtil.safeExParseFromGroupInfo(group);
                    // 取 latestMsgSendTime 排序
                    ex.setLastMsgTime(conversationInfo != null
                            ? conversationInfo.getLatestMsgSendTime() : 0);
                    group.setEx(GsonUtils.toJson(ex));

                    pendingCount[0]--;
                    if (pendingCount[0] == 0) {
                        navigateToMostActive(sortList,pageKey);
                    }
                }
            }, group.getGroupID(), 3);
        }
    }

    /**
     * Orders newest last-message time first; a group whose EX cannot be parsed counts as 0 and
     * sorts last. For times 100 and 200 the result is positive, so 200 comes first.
     */
    static int compareByLastMsgTime(GroupInfo g1, GroupInfo g2) {
        EX e1 = JsonParserUtil.safeExParseFromGroupInfo(g1);
        EX e2 = JsonParserUtil.safeExParseFromGroupInfo(g2);
        // 降序：时间越新越靠前
        long t1 = e1 != null ? e1.getLastMsgTime() : 0;
        long t2 = e2 != null ? e2.getLastMsgTime() : 0;
        return Long.compare(t2, t1);
    }
    private void navigateToMostActive(final List<GroupInfo> groups,final int pageKey) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        // Sorting in place puts the group with the newest message at index 0, which is the one
        // opened.
        groups.sort(new GroupInfoComparator());
        final GroupInfo target = groups.get(0);
        if (target == null || TextUtils.isEmpty(target.getGroupID())) {
            return;
        }
        // Fetches the chosen group's conversation again to fill the chat screen's launch data; an
        // error here only logs.
        OpenIMClient.getInstance().conversationManager.getOneConversation(new OnBase<ConversationInfo>() {
            @Override
            public void onError(int i, String s) {
                ModelHelpers.logConcatenated(i,"openChatDescActivity 获取目标会话失败|" ,"|", s,LogUtil.IM);
            }

            @Override
            public void onSuccess(ConversationInfo conversationInfo) {
                ChatListToDesc chatListToDesc = new ChatListToDesc();
                // Uses the SDK conversation ID when present, otherwise derives it from the group
                // ID with session type 3.
                if (conversationInfo != null && !TextUtils.isEmpty(conversationInfo.getConversationID())) {
                    chatListToDesc.conversationID = conversationInfo.getConversationID();
                } else {
                    chatListToDesc.conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(target.getGroupID(), 3);
                }

                chatListToDesc.chatType = 3;
                chatListToDesc.revGroupID = target.getGroupID();
                chatListToDesc.isCreateGroup = false;
                EX ex = JsonParserUtil.safeExParseFromGroupInfo(target);
                // Group type falls back to 2, the type every selected group was filtered on, when
                // EX cannot be parsed.
                chatListToDesc.groupType = ex != null ? ex.getGroupType() : 2;
                chatListToDesc.sendName = target.getGroupName();
                chatListToDesc.revAvatar = target.getFaceURL();
                chatListToDesc.isFromAuto = false;
                if (ex != null) {
                    chatListToDesc.isBigNew = ex.getBigWelfareGroup();
                }
                if (conversationInfo != null && !TextUtils.isEmpty(conversationInfo.getEx())) {
                    EX conEx = GsonUtils.fromJson(conversationInfo.getEx(), EX.class);
                    if (conEx != null) {
                        // Notification is on only when the receive option is not 2 and the
                        // conversation EX has isOpenSound 0.
                        chatListToDesc.isNotice = conversationInfo.getRecvMsgOpt() != 2 && conEx.isOpenSound() == 0;
                    }
                }
                ChatDescActivity.start(BrowserActivity.this, chatListToDesc);
                LogUtil.i(LogUtil.IM, "openChatDescActivity 跳转到群聊 type=" + pageKey + ", groupID=" + target.getGroupID() + ", groupName=" + target.getGroupName());
            }
        }, target.getGroupID(), 3);
    }

    /**
     * Adapts compareByLastMsgTime to the Comparator that List.sort takes.
     */
    private static class GroupInfoComparator implements Comparator<GroupInfo> {
        @Override
        public int compare(GroupInfo g1, GroupInfo g2) {
            return BrowserActivity.compareByLastMsgTime(g1, g2);
        }
    }

}
