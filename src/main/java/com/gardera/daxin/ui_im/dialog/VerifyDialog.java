/*
 * Hosts a captcha page from the app's assets in a transparent WebView inside a centered dialog.
 * The constructor configures the WebView, exposes an AndroidCaptchaInterface object under that
 * name to the page and loads index.html. After each load a script makes the page background
 * transparent. The page calls back through the interface to get localized strings and a token, to
 * report success (which reaches OnListener.onConfirm with the page's text), and to close, reload
 * or clear the cache. Asset URLs stay in the WebView; http(s) links open in an external app.
 */
package com.gardera.daxin.ui_im.dialog;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.AnimAction;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.utils.LogUtil;

public final class VerifyDialog {

    public static final class Builder
            extends BaseDialog.Builder<Builder> {

        /**
         * Shared by the WebViewClient, the CSS injection and the JS interface; all changes from
         * bridge calls are posted to its UI thread.
         */
        private WebView webView;

        @Nullable
        private OnListener mListener;

        @SuppressLint("MissingInflatedId")
        public Builder(Context context) {
            super(context);

            setContentView(R.layout.activity_verify_code);
            setAnimStyle(AnimAction.ANIM_IOS);
            setGravity(Gravity.CENTER);

            webView = findViewById(R.id.web_content);
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(android.R.color.transparent);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = webView.getSettings();
            WebView.setWebContentsDebuggingEnabled(true);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
            webSettings.setBlockNetworkLoads(false);
            // No cache is used, so each load and reload fetches resources fresh.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // JavaScript and DOM storage are needed by the page's script.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            //添加JavaScript接口
            webView.addJavascriptInterface(new AndroidCaptchaInterface(), "AndroidCaptchaInterface");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs after every finished load, including reloads asked for by
                    // reloadCaptcha, so transparency is applied again each time.
                    injectTransparentCSS();
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true for every URL means the WebView never navigates by itself. An
                    // asset URL is loaded here explicitly; anything else, such as an https link,
                    // goes to openExternally.
                    if (url != null && url.startsWith(LOCAL_PAGE_PREFIX)) {
                        view.loadUrl(url);
                    } else {
                        openExternally(view, url);
                    }
                    return true;
                }
            });

            // 加载HTML文件
            webView.loadUrl("file:///android_asset/index.html");
        }

        private static final String LOCAL_PAGE_PREFIX = "file:///android_asset/";

        /**
         * Hands only http and https URLs to another app; null and any other scheme are dropped.
         * NEW_TASK is added because the context may not be an Activity. If no app can handle the
         * link, the error is logged rather than thrown.
         */
        private static void openExternally(WebView view, String url) {
            if (url == null) {
                return;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtil.e(LogUtil.IM, "无法打开链接: " + e.getMessage());
            }
        }

        /**
         * Runs in the current document. The inner try/catch swallows page errors. The style tag
         * uses !important to override the page's own CSS, while the captcha wrapper stays white so
         * it remains readable over the transparent page. The null callback discards the script's
         * result.
         */
        private void injectTransparentCSS() {
            String css = "javascript:(function() {" +
                    "try {" +
                    "  document.body.style.backgroundColor = 'transparent';" +
                    "  document.body.style.background = 'transparent';" +
                    "  var style = document.createElement('style');" +
                    "  style.innerHTML = 'html, body { background: transparent !important; }" +
                    "   #aliyunCaptcha-wrapper { background: white !important; }';" +
                    "  document.head.appendChild(style);" +
                    "} catch(e) {}" +
                    "})()";

            webView.evaluateJavascript(css, null);
        }

        public Builder setData() {
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * 阿里云验证码 JavaScript 接口
         * 提供验证码相关功能给 WebView 中的 JavaScript 调用
         */
        public class AndroidCaptchaInterface {

            /**
             * A fixed value handed to the page by getAuthToken; nothing in this class changes it.
             */
            private String authToken = "112";

            @JavascriptInterface
            public void clearWebCache() {
                // Methods marked @JavascriptInterface run on a WebView background thread, so
                // WebView work is posted to the UI thread instead of done here.
                if (webView == null) {
                    return;
                }
                webView.post(() -> clearWebCacheSafely(webView));
            }

            /**
             * clearCache(true) also removes the disk cache. The catch logs the failure when the
             * WebView has already been destroyed.
             */
            private static void clearWebCacheSafely(WebView webView) {
                try {
                    webView.clearCache(true);
                } catch (IllegalStateException e) {
                    LogUtil.e(LogUtil.IM, "clearWebCache 失败，WebView 已销毁: " + e.getMessage());
                }
            }

            //获取语言
            @JavascriptInterface
            public String getInitSDKText() {
                // These getters read from the dialog's resources, so the page shows its labels and
                // SDK language in the app's current locale.
                return getString(R.string.s_login_verify_init);
            }

            @JavascriptInterface
            public String getLoadingSDKText() {
                return getString(R.string.s_login_verify_loading_sdk);
            }
            @JavascriptInterface
            public String getReloadText() {
                return  getString(R.string.s_login_verify_reloading);
            }
            @JavascriptInterface
            public String getLoadFailText() {
                return getString(R.string.s_login_verify_reload_fail);
            }
            @JavascriptInterface
            public String getSDKLanguage() {
                return  getString(R.string.s_login_verify_sdk_language);
            }

            @JavascriptInterface
            public String getReadyText() {
                return  getString(R.string.s_login_verify_ready);
            }

            @JavascriptInterface
            public String getAuthToken() {
                return authToken;
            }

            @JavascriptInterface
            public void onCaptchaSuccess(String successText) {
                LogUtil.d("Captcha", successText);
                // The page's text becomes the authToken argument. The dialog isn't dismissed here,
                // and the listener runs on the bridge thread, so its UI work must be posted.
                if (mListener != null) {
                    mListener.onConfirm(getDialog(), successText);
                }
            }

            @JavascriptInterface
            public void onCaptchaError(String errorMessage) {
                // Errors, status and auth messages are only logged; the listener isn't told.
                LogUtil.d("Captcha", "验证失败: " + errorMessage);
            }

            @JavascriptInterface
            public void onCaptchaClosed(String closeReason) {
                LogUtil.d("Captcha", "用户关闭验证码弹窗");
                // 关闭弹窗
                webView.post(() -> {
                    dismissDialog();
                });
            }

            @JavascriptInterface
            public void onCaptchaStatus(String message) {
                LogUtil.d("Captcha", "状态: " + message);
            }

            @JavascriptInterface
            public void onLoadError(String errorInfo) {
                Toaster.d(errorInfo);
            }

            @JavascriptInterface
            public void onAuthError(String authError) {
                LogUtil.d("Captcha", "HTML认证错误: " + authError);
            }

            @JavascriptInterface
            public void reloadCaptcha() {
                // Posted to the UI thread; the reload fires onPageFinished again, so the CSS is
                // injected again.
                webView.post(() -> {
                    reloadWebView();
                });
            }

            @JavascriptInterface
            public void onClose() {
                LogUtil.d("Captcha", "收到关闭事件");
                // Checks that the dialog exists and is still showing, so a repeated close event
                // does nothing.
                if (getDialog() != null && getDialog().isShowing()) {
                    getDialog().dismiss();
                }
            }

            private void reloadWebView() {
                webView.reload();
            }

            private void dismissDialog() {
                getDialog().dismiss();
            }

        }

    }

    public interface OnListener {
        void onConfirm(BaseDialog dialog, String authToken);
        /**
         * The default just dismisses a showing dialog and ignores the error text.
         */
        default void onError(BaseDialog dialog, String error) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }
}
