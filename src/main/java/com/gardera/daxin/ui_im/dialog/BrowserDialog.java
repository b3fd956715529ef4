/*
 * Shows a web page inside a dialog with a title, a close button, a progress bar, a status layout
 * and a pull-to-refresh layout that starts with refreshing turned off. setUrl decides how the page
 * loads. Google sign-in, privacy-policy and terms URLs load directly. Any other URL waits for an
 * HTTP request for an H5 token and then loads url + token + params. Every page except Google
 * sign-in gets a JavaScript bridge object whose methods open links, chats, pages and popups, save
 * or share content, track analytics events, clear the cache and refresh the token. The current
 * token sits in a volatile field that both the initial request and the bridge's refresh write, and
 * a refreshed token is handed back to the page by evaluating a script.
 */
package com.gardera.daxin.ui_im.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.base.action.ClickAction;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.action.StatusAction;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.H5TokenApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.gardera.daxin.http.model.ModelHelpers;

/**
 *  des:浏览器弹窗
 */
public final class BrowserDialog {

    /**
     * Called only from onClick when the close view is tapped, before the dialog is dismissed; it
     * is not called on back-key or outside-touch cancellation.
     */
    public interface OnListener {

        /**
         * 点击确定时回调
         */
        void onConfirm(BaseDialog dialog);
    }

    /**
     * Builder that owns every view of the dialog; nothing loads until setUrl is called after
     * construction. It provides the StatusAction layout for showComplete and showError, and it is
     * the ClickAction handler for the close and back views.
     */
    public static final class Builder extends BaseDialog.Builder<Builder>
            implements StatusAction, OnRefreshListener, ClickAction {

        // 控件声明
        private final FullScreenModeController mFullScreenModeController = new FullScreenModeController();
        private TextView mTitleView;
        private ImageView mBackView;
        private TextView mCloseView;
        private ProgressBar mProgressBar;
        private StatusLayout mHintLayout;
        private SmartRefreshLayout mRefreshLayout;
        /**
         * Optional; the close button still dismisses the dialog when no listener is set.
         */
        @Nullable
        private OnListener mListener;
        private BrowserView mBrowserView;
        /**
         * Kept so the bridge methods can start activities and save images to the gallery from a
         * plain Activity context.
         */
        private Activity mAct;

        /**
         * Both values are set by setUrl; params is appended after the token when the token path is
         * used.
         */
        private String url;
        private String params = "";
        /**
         * Recreated on every setData call, so each load registers a fresh bridge instance under
         * the same JavaScript name.
         */
        private AndroidCaptchaInterface mCaptchaInterface;

        /**
         * 当前 H5 Token
         */
        private volatile String mCurrentH5Token = "";


        /**
         * The activity must also be a LifecycleOwner, because it is cast to one when the browser
         * view is wired; any other Activity throws ClassCastException here.
         */
        public Builder(Activity activity) {
            super(activity);
            mAct = activity;

            setContentView(R.layout.dialog_browser);
            setCancelable(true);

            mTitleView = findViewById(R.id.tv_browser_title);
            mBackView = findViewById(R.id.iv_add_browser_back);
            mCloseView = findViewById(R.id.tv_browser_finish);
            // The back arrow starts hidden and nothing in this class shows it again, so the back
            // branch of onClick runs only if the view is made visible elsewhere.
            mBackView.setVisibility(View.GONE);
            mProgressBar = findViewById(R.id.pb_browser_progress);
            mHintLayout = findViewById(R.id.hl_browser_hint);
            mRefreshLayout = findViewById(R.id.sl_browser_refresh);
            mBrowserView = findViewById(R.id.wv_browser_view);

            // Both views route to onClick, which tells them apart by identity.
            setOnClickListener(mCloseView, mBackView);

            mBrowserView.setLifecycleOwner((LifecycleOwner) activity);
            // 下拉刷新回调
            mRefreshLayout.setOnRefreshListener(this);
            // Pull-to-refresh is turned off, so onRefresh is not triggered by a gesture; reloading
            // is offered through the error view's retry instead.
            mRefreshLayout.setEnableRefresh(false);
        }

        /**
         * 获取当前应用设置的语言
         */
        private String getCurrentAppLanguage() {
            // Maps the app's chosen language to an Accept-Language header. For example, a
            // Vietnamese locale gives "vi-VN,vi;q=0.9", and any other language, such as Chinese,
            // falls through to the English header.
            Locale appLocale = MultiLanguages.getAppLanguage(AppApplication.getInstance());
            String language = appLocale.getLanguage();
            switch (language) {
                case "vi":
                    return "vi-VN,vi;q=0.9";
                case "en":
                default:
                    return "en-US,en;q=0.9";
            }
        }

        /**
         * Only stores the listener; it is read when the close view is clicked.
         */
        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Sets the dialog's own title view; onReceivedTitle ignores page titles, so this text is
         * never replaced by the page.
         */
        public Builder setTitle(CharSequence title) {
            mTitleView.setText(title);
            return this;
        }

        /**
         * Starts loading immediately through setData. Calling it again replaces the stored values,
         * builds a new bridge and loads again.
         */
        public Builder setUrl(String url, String param) {
            this.url = url;
            this.params = param;
            setData(url, params);
            return this;
        }

        @Override
        public Builder setOnKeyListener(@NonNull BaseDialog.OnKeyListener listener) {
            return super.setOnKeyListener(listener);
        }

        @Override
        public StatusLayout getStatusLayout() {
            // Supplies the hint layout that showComplete and showError in StatusAction act on.
            return mHintLayout;
        }

        @Override
        public void onClick(View v) {
            // The listener runs before dismiss, so it receives the dialog while it is still
            // showing.
            if (v == mCloseView) {
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                dismiss();
                return;
            }

            if (v == mBackView) {
                // Full screen is left first so the custom video view does not stay over the screen
                // while the page navigates back.
                if (mFullScreenModeController.isFullScreenMode()) {
                    mFullScreenModeController.exitFullScreenMode(getActivity());
                }
                if (mBrowserView.canGoBack()) {
                    mBrowserView.goBack();
                }
            }
        }

        /**
         * {@link OnRefreshListener}
         */
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Reloads the page already in the view; it does not request a new token.
            reload();
        }

        public void setData(String url, String params) {

            String languageHeader = getCurrentAppLanguage();

            Map<String, String> headers = new HashMap<>();
            // Sent only with the first load request; later navigations inside the page do not
            // reuse this map.
            headers.put("Accept-Language", languageHeader);

            mCaptchaInterface = new AndroidCaptchaInterface();
            boolean googleSignIn = url.contains("https://accounts.google.com/");
            if (googleSignIn || url.contains("PrivacyPolicy") || url.contains("TermsofService")) {
                // Google's sign-in page is not the app's own, so it gets no bridge.
                if (!googleSignIn) {
                    mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
                }
                // 设置浏览器视图的客户端
                mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
                // 设置浏览器视图的Chrome客户端
                mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));

                LogUtil.e(LogUtil.IM, "weburl =" + url);
                mBrowserView.loadUrl(url, headers); //没有 params
            } else {
                // On a request failure or a non-200 code nothing is loaded and the clients are not
                // set, so the dialog stays on its empty state.
                EasyHttp.post(AppApplication.getInstance())
                        .api(new H5TokenApi())
                        .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {
                            @Override
                            public void onHttpFail(@NonNull Throwable throwable) {
                                LogUtil.e(LogUtil.IM, "sss");
                            }

                            @Override
                            public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> body) {

                                //获取H5 Token
                                if (body.getCode() == 200 && body.getData() != null) {

                                    // Stored before the page loads, so the bridge's refresh path
                                    // and this path share the same field.
                                    mCurrentH5Token = body.getData().getH5Token();

                                    // The interface is registered before loadUrl, because WebView
                                    // makes newly added interfaces visible only to pages loaded
                                    // afterwards.
                                    mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
                                    // 设置浏览器视图的客户端
                                    mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
                                    // 设置浏览器视图的Chrome客户端
                                    mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));
                                    // The raw token goes into the URL; only the base url is passed
                                    // to the logger on the next line.
                                    String weburl = url + body.getData().getH5Token() + params;
                                    // 日志中不输出 token
                                    ModelHelpers.logValue("weburl =", url, LogUtil.IM);
                                    mBrowserView.loadUrl(weburl, headers);// 加载H5页面
                                }
                            }
                        });

            }

        }


        /**
         * 重新加载网页
         */
        private void reload() {
            // Shared by onRefresh and the error view's retry; it reloads whatever URL the view
            // currently holds, including the token baked into it.
            mBrowserView.reload();
        }

        /**
         * 自定义的网页视图客户端类，并继承自BrowserViewClient
         */
        public class AppBrowserViewClient extends BrowserViewClient {

            private AppBrowserViewClient() {
            }

            @Override
            public void onWebPageLoadStarted(WebView view, String url, Bitmap favicon) {
                super.onWebPageLoadStarted(view, url, favicon);
                // The bar is shown on every page start and hidden in onWebPageLoadFinished;
                // onProgressChanged fills it in between.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onWebPageLoadFinished(WebView view, String loadedUrl, boolean success) {
                super.onWebPageLoadFinished(view, loadedUrl, success);
                mProgressBar.setVisibility(View.GONE);
                // Ends any refresh animation, whether the load succeeded or not.
                mRefreshLayout.finishRefresh();
                if (success) {
                    showComplete();
                } else {
                    // The retry action on the error view reloads the same page.
                    showError(listener -> {
                        reload();
                    });
                }
            }

            /**
             * 覆盖WebPage加载URL的处理方法。
             * 该方法用于在WebView加载过程中覆盖URL加载的行为。
             *
             * @param view 发起URL加载请求的WebView。
             * @param url  将要加载的URL。
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // --- Google OAuth 重定向处理 ---
                // Google OAuth授权成功后会重定向到带有code参数的URL
                // 格式: https://oauth2redirect.com/?code=授权码&scope=授权范围
                if (url.contains("oauth2redirect") || url.contains("oauth2callback") || url.contains("code=")) {
                    // The match is by substring, so any URL with "code=" anywhere in it is caught
                    // here and never loaded in the view. Only URLs containing "code=" also close
                    // the dialog; "oauth2redirect" or "oauth2callback" without a code only stop
                    // the navigation.
                    handleGoogleOAuthRedirect(url);

                    // 拿到授权码后在主线程关闭弹窗
                    if (url.contains("code=")) {
                        // dismiss is posted to the UI thread, and the code itself is only logged,
                        // never passed on from this class.
                        ThreadUtils.runOnUiThread(() -> dismissDialog());
                    }
                    // Returning true tells the WebView not to load the redirect target.
                    return true;
                }

                // 调用父类的方法处理URL加载
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onUserRefuseSslError(SslErrorHandler handler) {
                super.onUserRefuseSslError(handler);
                // If the view has history the dialog stays open on the previous page; with nothing
                // to go back to, the dialog is closed instead of showing a blank view.
                if (mBrowserView.canGoBack()) {
                    return;
                }
                dismiss();
            }

            /**
             * 关闭当前弹窗
             */
            private void dismissDialog() {
                // Wrapper so the lambda in shouldOverrideUrlLoading can reach the Builder's
                // dismiss.
                dismiss();
            }
        }

        /**
         * 自定义的浏览器Chrome客户端类。
         * 继承自{@link BrowserChromeClient}，用于处理浏览器页面的视图呈现等。
         */
        public class AppBrowserChromeClient extends BrowserChromeClient {

            private AppBrowserChromeClient(BrowserView browserView) {
                super(browserView);
            }

            /**
             * 当收到网页标题时调用。此方法为空实现，表示不处理网页标题的接收。
             *
             * @param view  加载标题的WebView对象。
             * @param title 网页的标题，通常可通过HTML中的<title>标签获取。
             */
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            /**
             * 当网页加载进度发生变化时调用
             *
             * @param view     WebView对象
             * @param newProgress 新的加载进度，范围为0到100
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is driven by WebView's progress value, which runs from 0 to 100.
                super.onProgressChanged(view, newProgress);
                // 将当前进度设置给进度条
                mProgressBar.setProgress(newProgress);
            }

            /**
             * 当自定义视图显示时调用此方法。
             * 此方法负责隐藏浏览器视图并显示自定义视图，以及进入全屏模式。
             *
             * @param view 自定义视图，要显示的全屏视图。
             * @param callback 视图显示回调，用于处理视图显示完成后的操作。
             */
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // 隐藏浏览器视图，准备显示自定义视图
                mBrowserView.setVisibility(View.INVISIBLE);
                // 进入全屏模式，显示自定义视图
                mFullScreenModeController.enterFullScreenMode(getActivity(), view, callback);
                // 显示浏览器视图
                mBrowserView.setVisibility(View.VISIBLE);
            }

            /**
             * 当自定义视图被隐藏时调用此方法。
             * 此方法主要用于退出全屏显示模式。
             */
            @Override
            public void onHideCustomView() {
                // 退出全屏显示模式
                mFullScreenModeController.exitFullScreenMode(getActivity());
            }
        }


        /**
         * 供 H5 页面调用的 JS 接口
         */
        public class AndroidCaptchaInterface {


            //在 openPopup 里保存：
            private BaseDialog chargeDialog;

            //在 saveImage 中暂存 url
            private String newUrl;

            @JavascriptInterface
            public void openUrl(String url) {
                // Null or empty input returns without a toast or log.
                if (url == null || url.isEmpty()) {
                    return;
                }
                LogUtil.e(LogUtil.IM, "url = " + url);

                new Handler(AppApplication.getInstance().getMainLooper()).post(() -> {
                    try {
                        Intent intent;

                        // The first four branches build the same VIEW intent from the unchanged
                        // URL; they differ only in which prefix they test.
                        if (url.startsWith("zalo://")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else if (url.startsWith("tg://")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else if (url.startsWith("http://") || url.startsWith("https://")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            if (url.contains("://")) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            } else {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url));
                            }
                        }

                        if (intent.resolveActivity(AppApplication.getInstance().getPackageManager()) != null) {
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppApplication.getInstance().startActivity(intent);
                        } else {
                            openInBrowser(url);
                        }
                    } catch (Exception e) {
                        Toaster.d("Open url failed");
                    }
                });
            }

            /**
             * The intent is pinned to the package set below. When that app is missing,
             * startActivity throws ActivityNotFoundException, and the same username opens as a web
             * link instead.
             */
            @JavascriptInterface
            public void openTelegram(String username) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("tg://resolve?domain=" + username));
                    intent.setPackage("org.telegram.messenger");
                    mAct.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    openInBrowser("https://t.me/" + username);
                }
            }

            /**
             * Opens an https link but pins it to the package set below, so the app opens it when
             * installed. Otherwise the same link goes to any handler through openInBrowser.
             */
            @JavascriptInterface
            public void openZalo(String phone) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://zalo.me/" + phone));
                    intent.setPackage("com.zing.zalo");
                    mAct.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    openInBrowser("https://zalo.me/" + phone);
                }
            }

            /**
             * Has no catch of its own; a failure here propagates to the caller, which in openUrl
             * is the surrounding try.
             */
            private void openInBrowser(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAct.startActivity(intent);
            }

            /**
             * Expects JSON for ChatListToDesc. The conversation ID is derived from revUserID with
             * session type 1, and chatType is forced to 1 whatever the page sent.
             */
            @JavascriptInterface
            public void openChat(String chatInfo) {
                if (TextUtils.isEmpty(chatInfo)) {
                    return;
                }
                ChatListToDesc chatListToDesc = GsonUtils.fromJson(chatInfo, ChatListToDesc.class);

                chatListToDesc.conversationID =
                        OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(
                                chatListToDesc.revUserID, 1);
                chatListToDesc.chatType = 1;
                ChatDescActivity.start(getContext(), chatListToDesc);
            }

            /**
             * The analytics event token comes straight from the page, and the same string is
             * attached as the event_time callback parameter.
             */
            @JavascriptInterface
            public void sendEvent(String eventKey) {
                AdjustEvent adjustEvent = new AdjustEvent(eventKey);
                adjustEvent.addCallbackParameter("event_time", eventKey);
                Adjust.trackEvent(adjustEvent);
            }

            /**
             * Accepts plain base64 or a data URI. For "data:image/png;base64,AAAA", everything
             * after the first comma is kept. The payload reaches the worker through the newUrl
             * field, not as an argument, and decoding and saving run on a new thread.
             */
            @JavascriptInterface
            public void saveImage(String imageBase64, String imgName) {
                if (TextUtils.isEmpty(imageBase64) || TextUtils.isEmpty(imgName)) {
                    return;
                }
                if (imageBase64.contains(",")) {
                    newUrl = imageBase64.substring(imageBase64.indexOf(",") + 1);
                } else {
                    newUrl = imageBase64;
                }
                Thread thread = new Thread(saveImageFunction(imgName));
                thread.start();
            }

            /**
             * Decodes with NO_WRAP. An undecodable image, which gives a null Bitmap, or any
             * exception shows the failure toast. After a save attempt, the success or failure
             * toast is posted to the UI thread.
             */
            private Runnable saveImageFunction(final String imgName) {
                return () -> {
                    try {
                        byte[] imageBytes = Base64.decode(newUrl, Base64.NO_WRAP);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        if (bitmap == null) {
                            Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
                            return;
                        }
                        // Called on the worker thread; its boolean result picks the toast that
                        // follows.
                        boolean result = ScreenshotUtils.saveBitmapToGallery(mAct, bitmap, imgName);
                        ThreadUtils.runOnUiThread(() -> {
                            if (result) {
                                Toaster.d(getString(R.string.s_group_qrcode_screenshot_success));
                            } else {
                                Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
                            }
                        });
                    } catch (Exception e) {
                        Toaster.d(getString(R.string.s_group_qrcode_screenshot_fail));
                    }
                };
            }

            /**
             * Shares the text through the system share flow without targeting a specific app.
             */
            @JavascriptInterface
            public void shareToIntent(String url) {
                ScreenshotUtils.shareTextSystem(mAct, url);
            }

            /**
             * Tries a direct share to the app named by the constant and falls back to the system
             * share flow when that returns false.
             */
            @JavascriptInterface
            public void shareToTelegram(String url) {
                boolean success = ScreenshotUtils.shareTextDirectlyToApp(
                        mAct,
                        url,
                        ScreenshotUtils.TELEGRAM
                );
                if (!success) {
                    ScreenshotUtils.shareTextSystem(mAct, url);
                }
            }

            /**
             * Same direct-then-system fallback as shareToTelegram, with the other app constant.
             */
            @JavascriptInterface
            public void shareToZalo(String url) {
                boolean success = ScreenshotUtils.shareTextDirectlyToApp(
                        mAct,
                        url,
                        ScreenshotUtils.ZALO
                );
                if (!success) {
                    ScreenshotUtils.shareTextSystem(mAct, url);
                }
            }

            /**
             * Only a JSON object whose pageKey is 1 opens the charge dialog; other keys, a missing
             * key and malformed JSON do nothing. The chargeDialog field blocks a second dialog
             * while one is open, and onDismiss clears it.
             */
            @JavascriptInterface
            public void openPopup(String chargeInfo) {
                if (TextUtils.isEmpty(chargeInfo)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(chargeInfo);
                    jsonObject.has("value");
                    if (jsonObject.has("pageKey")) {
                        int pageKey = jsonObject.getInt("pageKey");
                        if (pageKey == 1) {
                            if (chargeDialog != null) {
                                return;
                            }
                            // Built on the UI thread on whatever activity is on top; that activity
                            // must be a BaseActivity or the cast throws.
                            mAct.runOnUiThread(() -> {
                            BaseActivity baseActivity = (BaseActivity) ActivityManager.getInstance().getTopActivity();

                            chargeDialog = new NeedChargeDialog.Builder(baseActivity)
                                    .setListener(new NeedChargeDialog.OnListener() {
                                        @Override
                                        public void onCancel(BaseDialog dialog) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onConfirm(BaseDialog dialog) {
                                            // Both buttons resolve the H5 base from the dialog and
                                            // join a page name to it; confirm opens the recharge
                                            // page with no extra params.
                                            String baseUrl = ModelHelpers.h5BaseUrl(dialog);
                                            String url = ModelHelpers.joinUrl(baseUrl, "vip.html");

                                            BrowserActivity.start(
                                                    AppApplication.getInstance(),
                                                    url,
                                                    AppApplication.getInstance().getString(R.string.s_mine_item_recharge),
                                                    false,
                                                    ""
                                            );
                                        }

                                        @Override
                                        public void onDesc(BaseDialog dialog) {
                                            String baseUrl = ModelHelpers.h5BaseUrl(dialog);
                                            // The task page is opened with "onlyTaskpage=1" as its
                                            // params; neither button dismisses the dialog itself.
                                            String url = ModelHelpers.joinUrl(baseUrl, "campaign.html");

                                            BrowserActivity.start(
                                                    AppApplication.getInstance(),
                                                    url,
                                                    AppApplication.getInstance().getString(R.string.s_mine_item_mission),
                                                    false,
                                                    "onlyTaskpage=1"
                                            );
                                        }
                                    })
                                    .addOnDismissListener(new BaseDialog.OnDismissListener() {
                                        @Override
                                        public void onDismiss(BaseDialog dialog) {
                                            // Clearing the field on dismiss lets the next pageKey
                                            // 1 call open a new dialog.
                                            chargeDialog = null;
                                        }
                                    })
                                    .create();

                            chargeDialog.show();
                            });
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }

            /**
             * Routes by pageKey: 2 opens the campaign page in BrowserActivity, 3 the coupon screen
             * and 1 the fund records screen. Other keys, a missing key and malformed JSON are
             * ignored, and every screen is started from the application context.
             */
            @JavascriptInterface
            public void openPage(String pageInfo) {
                if (TextUtils.isEmpty(pageInfo)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(pageInfo);
                    jsonObject.has("value");
                    if (jsonObject.has("pageKey")) {
                        int pageKey = jsonObject.getInt("pageKey");
                        switch (pageKey) {
                            case 2:
                                // The base and the page name are joined by plain concatenation,
                                // with no separator added, unlike joinUrl in openPopup.
                                String url = LoginLogic.getInitInternalH5() + "campaign.html";
                                BrowserActivity.start(AppApplication.getInstance(), url, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "");
                                break;
                            case 3://优惠卷
                                RedCouponActivity.start(AppApplication.getInstance());
                                break;
                            case 1://充值记录
                                FundRecordsActivity.start(AppApplication.getInstance());
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // ignore
                }
            }

            // 获取状态栏高度
            @JavascriptInterface
            public int getStatusBarHeight() {
                // Returns the platform's status_bar_height dimension in pixels, or 0 when the
                // resource ID is not found.
                int statusBarHeight = 0;
                int resourceId = getResources().getIdentifier("status_bar_height",
                        "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                }
                ModelHelpers.logValue(statusBarHeight, "📐 browd状态栏高度: ", LogUtil.IM);
                return statusBarHeight;
            }

            /**
             * 清除网页缓存
             */
            @JavascriptInterface
            public void clearWebCache() {
                // The field is copied to a local so the posted task works on the same view even if
                // the field changes. The call is posted because WebView methods must run on the
                // view's own thread.
                BrowserView view = mBrowserView;
                if (view == null) return;
                view.post(() -> clearWebCacheImpl(view));

            }

            /**
             * 清除浏览器的缓存数据。
             * 这包括缓存文件和以内存缓存形式存在的数据。
             *
             * @param webView 指定要清除缓存的WebView实例。
             */
            private void clearWebCacheImpl(BrowserView webView) {
                try {
                    // true also deletes the disk cache files. A view that is already destroyed
                    // throws IllegalStateException, which is only logged.
                    webView.clearCache(true);
                } catch (IllegalStateException e) {
                    LogUtil.e(LogUtil.IM, "clearWebCache 失败，WebView 已销毁: " + e.getMessage());
                }
            }

            // 拉取最新用户信息并上报充值事件
            @JavascriptInterface
            public void doCharge(){

                ((PostRequest) ModelHelpers.applyUserInfoApi(EasyHttp.post(AppApplication.getInstance())))
                        .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {

                            @Override
                            public void onHttpFail(Throwable throwable) {
                                // On a network failure only a toast is shown; no analytics event
                                // is sent.
                                Toaster.b(R.string.user_info_fail);
                            }
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                                // A fresh user record is saved to login storage and to the global
                                // cache before the event is chosen. isRecharge equal to 1 selects
                                // the charge-again event, and any other value selects the
                                // first-charge event, each stamped with the current formatted
                                // time.
                                if (result.getCode() == 200 && result.getData() != null) {
                                    PhoneLoginAPi.Bean userInfo = result.getData();
                                    if (userInfo != null) {
                                        LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));
                                        AppGlobalDataSingletonCache.getInstance().setUserInfo(userInfo);
                                        LogUtil.e(LogUtil.IM, "userInfo " + GsonUtils.toJson(userInfo));
                                        AdjustEvent adjustEvent = null;
                                        if (userInfo.getIsRecharge() == 1) {
                                            adjustEvent = new AdjustEvent(getString(R.string.adjust_event_charge_again));
                                            adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        } else {
                                            adjustEvent = new AdjustEvent(getString(R.string.adjust_event_first_charge));
                                            adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        }
                                        Adjust.trackEvent(adjustEvent);
                                    }

                                } else {
                                    // A non-200 reply shows the server's message and sends no
                                    // event.
                                    Toaster.d(result.getMessage());
                                }
                            }
                        });



            }

            /**
             * 刷新 H5 Token 并回调给页面
             */
            @JavascriptInterface
            public void refreshH5token() {
                // Fetches a new H5 token, stores it in mCurrentH5Token and pushes it to the page.
                // Failures and non-200 codes are only logged, so the page gets no callback in
                // those cases.
                LogUtil.d(LogUtil.IM, "H5 请求刷新 token (Dialog)");
                View view = mBrowserView;
                if (view == null) return;

                EasyHttp.post(AppApplication.getInstance())
                        .api(new H5TokenApi())
                        .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {
                            @Override
                            public void onHttpFail(@NonNull Throwable throwable) {
                                LogUtil.e(LogUtil.IM, "refreshH5token 请求异常: " + throwable.getMessage());
                            }

                            @Override
                            public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> body) {
                                if (body.getCode() == 200 && body.getData() != null) {
                                    String newToken = body.getData().getH5Token();
                                    mCurrentH5Token = newToken;
                                    LogUtil.e(LogUtil.IM, "refreshH5token 成功");
                                    // Passes the new token to the page script.
                                    invokeH5RefreshTokenCallback(newToken);
                                } else {
                                    LogUtil.e(LogUtil.IM, "refreshH5token 失败 code=" + body.getCode());
                                }
                            }
                        });
            }


        }

        /**
         * 处理Google OAuth重定向
         */
        private void handleGoogleOAuthRedirect(String callbackUrl) {
            // Only logs: a code yields a fixed message without the code itself, an error yields
            // its error and error_description, and a parse failure is caught and logged.
            try {
                Uri uri = Uri.parse(callbackUrl);
                String code = uri.getQueryParameter("code");
                String error = uri.getQueryParameter("error");

                if (code != null) {
                    LogUtil.e(LogUtil.IM, "获取到Google授权码");

                } else if (error != null) {
                    String errorDescription = uri.getQueryParameter("error_description");
                    LogUtil.e(LogUtil.IM, "Google授权失败: " + error + " - " + errorDescription);

                }

            } catch (Exception e) {
                LogUtil.e(LogUtil.IM, "处理OAuth重定向失败", e);

            }
        }


        /**
         * JSONObject.quote turns the token into a safe JavaScript string literal: abc"d becomes
         * "abc\"d". If the page defines window.onRefreshH5Token it is called with the token.
         * Otherwise the token is left in window.__pendingH5Token for the page to read later, and
         * errors inside the script go to the page console. An empty token or a missing view sends
         * nothing.
         */
        private void invokeH5RefreshTokenCallback(String token) {
            if (mBrowserView == null || TextUtils.isEmpty(token)) {
                return;
            }
            String tokenLiteral = JSONObject.quote(token);
            String script = "(function(){try{ " +
                    " if(typeof window.onRefreshH5Token==='function'){ " +
                    "   window.onRefreshH5Token(" + tokenLiteral + "); " +
                    " }else{ " +
                    "   window.__pendingH5Token=" + tokenLiteral + "; " +
                    " }" +
                    "}catch(e){console.error('onRefreshH5Token callback error',e);}})();";
            // No result callback is passed, so nothing the script returns comes back to Java.
            mBrowserView.evaluateJavascript(script, null);
        }


    }
}
