/*
 * Hosts an H5 page in a BrowserView inside a title-bar fragment. Normal pages are loaded only
 * after an H5 token is fetched, with the language sent as an Accept-Language header; service pages
 * are loaded at once, with a lang query parameter. The nested AndroidCaptchaInterface is
 * registered as the JavaScript bridge "AndroidCaptchaInterface", so the page can open native
 * screens and the charge dialog, share text, launch external apps, save images, clear cache and
 * ask for a new token. Native code answers through jsH5function, which calls the matching window
 * function or parks its argument on window.__name when that function isn't defined yet; EventBus
 * amount and coupon events reach the page the same way. AppBrowserViewClient keeps navigation
 * inside the view and re-injects full-screen CSS and a viewport meta after each load, while
 * initView's EventBus registration is undone in onDestroyView.
 */
package com.gardera.daxin.ui_im.fragment;

import static com.gardera.daxin.utils.LogUtil.IM;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.drake.softinput.SoftInputKt;
import com.hjq.bar.TitleBar;
import com.hjq.base.BaseActivity;
import com.hjq.base.BaseDialog;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.app.TitleBarFragment;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.H5TokenApi;
import com.gardera.daxin.http.api_im.PhoneLoginAPi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.BrowserActivity;
import com.gardera.daxin.ui_im.activity.MainActivity;
import com.gardera.daxin.ui_im.activity.chat.ChatDescActivity;
import com.gardera.daxin.ui_im.activity.setting.FundRecordsActivity;
import com.gardera.daxin.ui_im.activity.setting.RedCouponActivity;
import com.gardera.daxin.ui_im.bean.ChatListToDesc;
import com.gardera.daxin.ui_im.bean.MessageEvent;
import com.gardera.daxin.ui_im.dialog.NeedChargeDialog;
import com.gardera.daxin.ui_im.entity.CustodyMsg;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.IMTimeUtils;
import com.gardera.daxin.utils.LogUtil;
import com.gardera.daxin.utils.ScreenshotUtils;
import com.gardera.daxin.widget.webview.BrowserChromeClient;
import com.gardera.daxin.widget.webview.BrowserView;
import com.gardera.daxin.widget.webview.BrowserViewClient;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.openim.android.sdk.OpenIMClient;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends TitleBarFragment<MainActivity> implements OnRefreshListener {
    /**
     * Argument keys for the Bundle that newInstance writes and onCreate reads back.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";
    private static final String ARG_IS_SERVICE = "is_service";
    private static final String ARG_PARAM = "param";
    private BrowserView mBrowserView;
    private SmartRefreshLayout mRefreshLayout;
    private AndroidCaptchaInterface mCaptchaInterface;
    private String mUrl;
    private String mTitle;
    /**
     * When true, initData skips the token request and loads mUrl with a lang query parameter
     * instead.
     */
    private boolean mIsService;
    /**
     * Extra query text appended after the token in the non-service URL, e.g. "onlyTaskpage=1"
     * turns url?T into url?T&onlyTaskpage=1.
     */
    private String mParam;
    // 状态栏高度（像素）- JavaScript 可调用
    private int statusBarHeight = 40;

    /**
     * 当前 H5 Token（通过接口获取并缓存，不通过 addJavascriptInterface 暴露）
     * volatile 确保多线程可见性，通过 invokeH5RefreshTokenCallback 下发给 JS
     */
    private volatile String mCurrentH5Token = "";
    private int couponCount = 0;

    /**
     * All four values go into the arguments Bundle rather than fields, so they are restored by
     * onCreate when the platform recreates the fragment.
     */
    public static BrowserFragment newInstance(String url, String title, boolean isService, String param) {
        BrowserFragment fragment = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        args.putBoolean(ARG_IS_SERVICE, isService);
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults; initView calls mUrl.contains, so the
        // fragment is expected to be built through newInstance with a non-null url.
        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mTitle = getArguments().getString(ARG_TITLE);
            mIsService = getArguments().getBoolean(ARG_IS_SERVICE, false);
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.browser_fragment;
    }

    /**
     * 将语言值追加到 URL 参数中
     * <p>
     * 规则：
     * - URL 无参数: 追加 ?lang=xxx
     * - URL 已有参数: 追加 &lang=xxx，若已有 lang 参数则覆盖
     *
     * @param url  原始 URL
     * @param lang 语言标识，如 "vi-VN" 或 "en-US"
     * @return 追加语言参数后的 URL
     */
    private String appendLanguageParameter(String url, String lang) {
        // A null url or lang returns url unchanged, so callers never receive a partial URL.
        if (url == null || lang == null) {
            return url;
        }
        if (url.contains("?")) {
            if (url.contains("lang=")) {
                // replaceAll rewrites every match of lang= up to the next ampersand or the end of
                // the string, so a repeated lang parameter is overwritten in every place it
                // appears.
                return url.replaceAll("lang=[^&]*", "lang=" + lang);
            } else {
                return url + "&lang=" + lang;
            }
        } else {
            return url + "?lang=" + lang;
        }
    }

    /**
     * 获取当前 App 语言值（用于 URL 参数）
     *
     * @return "vi" 返回 "vi-VN"，其他返回 "en-US"
     */
    private String getCurrentAppLanguage() {
        // Reads the locale from this fragment's resource configuration, unlike
        // getCurrentAppLanguageHeader, which asks MultiLanguages; every language other than "vi"
        // yields "en-US", so the "en" branch and the default agree.
        String appLanguage = getResources().getConfiguration().locale.getLanguage();
        if (appLanguage.equals("vi")) {
            return "vi-VN";
        } else if (appLanguage.equals("en")) {
            return "en-US";
        }
        return "en-US"; // 默认英文
    }

    /**
     * 获取当前 App 语言的 Accept-Language 请求头值
     *
     * @return 如 "vi-VN,vi;q=0.9", "en-US,en;q=0.9"
     */
    private String getCurrentAppLanguageHeader() {
        // Same mapping as getCurrentAppLanguage but producing an Accept-Language value with a
        // lower-weight bare language, e.g. "vi" gives "vi-VN,vi;q=0.9".
        String appLanguage = MultiLanguages.getAppLanguage(AppApplication.getInstance()).getLanguage();
        if (appLanguage.equals("vi")) {
            return "vi-VN,vi;q=0.9";
        } else if (appLanguage.equals("en")) {
            return "en-US,en;q=0.9";
        }
        return "en-US,en;q=0.9"; // 默认英文
    }

    /**
     * 将刷新后的 token 下发给 H5
     * <p>
     * H5 侧定义 window.onRefreshH5Token(token)。
     *
     * @param token 新的 H5 token
     */
    private void invokeH5RefreshTokenCallback(String token) {
        // The page never receives an empty token, and nothing is evaluated once the view is gone.
        if (mBrowserView == null || TextUtils.isEmpty(token)) {
            return;
        }
        // JSONObject.quote turns the token into an escaped JS string literal, so token abc
        // produces window.onRefreshH5Token("abc") rather than an unquoted identifier.
        jsH5function("onRefreshH5Token", JSONObject.quote(token));
    }

    /**
     * 通过 H5 的 notifyToUpdateAmount 方法，刷新 H5 内金额/优惠券数量
     * 调用前检查 BrowserView 是否已销毁，避免 NPE
     *
     * @param data 需要更新的数据 JSON 字符串
     */
    private void invokeUpdateH5Amount(String data) {
        // The data text is inserted into the script as a raw JS expression, so callers must pass
        // valid JSON or JS text.
        if (mBrowserView == null) {
            return;
        }
        jsH5function("notifyToUpdateAmount", data);
    }

    /**
     * 调用 H5 方法
     * <p>
     * 若 window.functionName 已定义则直接调用，否则把参数挂到 window.__functionName 上
     */
    private void jsH5function(String functionName, String jsonStr) {
        // --- 构建单个 JS 回调（包括回退挂起） ---
        StringBuilder jsCall = new StringBuilder();
        // For "notifyToUpdateAmount" and {"a":1} this builds: if window.notifyToUpdateAmount is a
        // function call it with {"a":1}, else set window.__notifyToUpdateAmount={"a":1}; a later
        // call overwrites an earlier parked value, and script errors are only logged to the page
        // console.
        jsCall.append("(function(){try{");
        jsCall.append("  if(typeof window.").append(functionName).append("==='function'){");
        jsCall.append("    window.").append(functionName).append("(").append(jsonStr).append(");");
        jsCall.append("  }else{");
        jsCall.append("    window.__").append(functionName).append("=").append(jsonStr).append(";");
        jsCall.append("  }}catch(e){");
        jsCall.append("console.error('").append(functionName).append(" callback error',e);");
        jsCall.append("}})();");
        // --- 执行 JS ---
        mBrowserView.evaluateJavascript(jsCall.toString(), null);
    }

    /**
     * 让页面铺满 WebView：去掉 html/body 的默认边距，宽高占满
     */
    private void injectFullScreenStyle(WebView webView) {
        // The fixed element id makes repeated injection after each load idempotent: a second run
        // finds the style and adds nothing, and any script error is swallowed.
        String js = "(function(){try{" +
                "var style=document.getElementById('__app_full_screen_style');" +
                "if(!style){" +
                "  style=document.createElement('style');" +
                "  style.id='__app_full_screen_style';" +
                "  style.innerHTML='html,body{margin:0;padding:0;width:100%;min-height:100%;}';" +
                "  (document.head||document.documentElement).appendChild(style);" +
                "}" +
                "}catch(e){}})();";
        webView.evaluateJavascript(js, null);
    }

    /**
     * 页面没有 viewport 时补上，已有时改为按设备宽度显示且禁止缩放
     */
    private void injectMetaViewport(WebView webView) {
        // Unlike the style injection, this rewrites the content of an existing viewport meta on
        // every load, so the page's own viewport settings are replaced by device-width with zoom
        // disabled.
        String js = "(function(){try{" +
                "var content='width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=no,viewport-fit=cover';" +
                "var meta=document.querySelector('meta[name=viewport]');" +
                "if(!meta){" +
                "  meta=document.createElement('meta');" +
                "  meta.name='viewport';" +
                "  (document.head||document.documentElement).appendChild(meta);" +
                "}" +
                "meta.setAttribute('content',content);" +
                "}catch(e){}})();";
        webView.evaluateJavascript(js, null);
    }

    @Override
    public void initView() {
        // initData depends on mBrowserView being assigned here before it adds the bridge, clients
        // and URL.
        mBrowserView = findViewById(R.id.wv_browser_view);
        mRefreshLayout = findViewById(R.id.sl_browser_refresh);
        // 游戏页面关闭下拉刷新
        if (mUrl.contains("/#/game")) {
            mRefreshLayout.setEnableRefresh(false);
        }
        // 初始化生命周期
        mBrowserView.setLifecycleOwner(getViewLifecycleOwner());
        // 初始化软键盘适配
        SoftInputKt.a(mBrowserView, requireActivity());
        // EventBus rejects registering the same subscriber twice, and initView can run again when
        // the view is recreated; onDestroyView unregisters to keep the pair balanced.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        // The bridge object is created on both paths, but on the token path it is attached only
        // after the token request succeeds, so until then no page is loaded.
        mCaptchaInterface = new AndroidCaptchaInterface();
        if (!mIsService) {
            // A network failure only shows a toast, and a non-200 code or missing data does
            // nothing, so in both cases the view stays empty.
            EasyHttp.post(requireActivity())
                    .api(new H5TokenApi())
                    .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {

                        @Override
                        public void onHttpFail(@NonNull Throwable throwable) {
                            Toaster.b(R.string.http_network_error);
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                //加入当前应用的语言
                                String languageCode = getCurrentAppLanguageHeader();
                                Map<String, String> headers = new HashMap<>();
                                headers.put("Accept-Language", languageCode);
                                // Cached so refreshH5token can replace it later; the same token
                                // becomes the whole first query segment of the URL below.
                                mCurrentH5Token = result.getData().getH5Token();
                                //js调用原生交互方法
                                mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
                                //添加监听，监听网页版本的变化
                                mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
                                mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));
                                String weburl = mUrl + "?" + result.getData().getH5Token();
                                if (!TextUtils.isEmpty(mParam)) {
                                    weburl += "&" + mParam;
                                }
                                LogUtil.e(IM, "weburl =" + mUrl);
                                //最终加载页面
                                mBrowserView.loadUrl(weburl, headers);
                            }
                        }
                    });
        } else {
            // Service pages need no token; language goes into the URL as lang=, and JavaScript is
            // enabled explicitly on this path only.
            String mLanguage = getCurrentAppLanguage();
            //js调用原生交互方法
            mBrowserView.addJavascriptInterface(mCaptchaInterface, "AndroidCaptchaInterface");
            //添加监听，监听网页版本的变化
            mBrowserView.setBrowserViewClient(new AppBrowserViewClient());
            mBrowserView.setBrowserChromeClient(new AppBrowserChromeClient(mBrowserView));
            mBrowserView.getSettings().setJavaScriptEnabled(true);
            String newUrl = appendLanguageParameter(mUrl, mLanguage);
            LogUtil.e(IM, "weburl =" + newUrl);
            //最终加载页面
            mBrowserView.loadUrl(newUrl);
        }
    }

    /**
     * Being sticky, the latest sticky MessageEvent is delivered again when the fragment registers,
     * so a value posted before the view existed still reaches the page; both event types share
     * this method and are told apart by getType.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateH5Amount(MessageEvent messageEvent) {
        if (messageEvent.getType().equals("updateH5Amount")) {
            String jsonData = messageEvent.getData().toString();
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            // The JSON is parsed into CustodyMsg and serialized again with Gson, so the page
            // receives only the fields CustodyMsg declares; a null result sends nothing.
            CustodyMsg custodyMsg = GsonUtils.fromJson(jsonData, CustodyMsg.class);
            if (custodyMsg == null) {
                return;
            }
            //通知h5更新余额
            String tt = GsonUtils.toJson(custodyMsg);
            invokeUpdateH5Amount(tt);
        }
        if (messageEvent.getType().equals("couponUpdate")) {
            String jsonData = messageEvent.getData().toString();
            if (!TextUtils.isEmpty(jsonData)) {
                LogUtil.i("brow", "------couponUpdate jsonData-----" + jsonData);
                // 把优惠券数量包装成 JSON，再序列化为字符串下发给 H5
                String tt = "{ \"couponNum\": " + jsonData + " }";
                invokeUpdateH5Amount(GsonUtils.toJson(tt));
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh reloads the current page in place, keeping the token query already in
        // its URL.
        reload();
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {

    }

    /**
     * Returns true when the WebView used the back action to move back in its own history; false
     * leaves handling to the caller, including when the view is null.
     */
    public boolean onBackPressed() {
        if (mBrowserView != null && mBrowserView.canGoBack()) {
            mBrowserView.goBack();
            return true;
        }
        return false;
    }


    private void reload() {
        mBrowserView.reload();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, so sticky and later events are not delivered
        // while the fragment has no view.
        super.onDestroyView();
        //取消eventbus订阅
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 与 H5 页面交互的 JS 接口
     */
    public class AndroidCaptchaInterface {
        /**
         * Set while the charge dialog exists and cleared by its dismiss listener, which lets
         * openPopupDialog refuse to open a second copy.
         */
        private BaseDialog chargeDialog;

        /**
         * 获取H5组件的状态栏高度
         * <p>
         * 调用方式：JavaScript 直接调用
         *
         * @return 状态栏高度（像素）
         */
        @JavascriptInterface
        public int getStatusBarHeight() {
            LogUtil.e(LogUtil.IM, "\uD83D\uDCD0 brow状态栏高度: " + statusBarHeight);
            return statusBarHeight;
        }

        /**
         * 打开充值弹窗
         *
         * @param jsonStr 来自 H5 的 JSON 字符串，pageKey=1 时打开充值弹窗
         */
        @JavascriptInterface
        public void openPopup(String jsonStr) {
            // Empty or malformed JSON is ignored silently, since JSONException is swallowed below.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("value")) {
                }
                if (json.has("pageKey")) {
                    // Only pageKey 1 acts, and the value field is not used; bridge calls can
                    // arrive off the main thread, so the dialog is posted to the main looper when
                    // needed.
                    if (json.getInt("pageKey") == 1) {
                        // 确保弹窗在主线程中打开
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            // 如果当前不是主线程，切换到主线程
                            new Handler(Looper.getMainLooper()).post(() -> openPopupDialog());
                        } else {
                            // 当前已经是主线程，直接调用
                            openPopupDialog();
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }

        /**
         * 打开原生页面：pageKey=1 交易记录，2 任务，3 优惠券
         */
        @JavascriptInterface
        public void openPage(String jsonStr) {
            // Empty input, malformed JSON and unknown pageKey values are all ignored without
            // feedback.
            if (TextUtils.isEmpty(jsonStr)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                if (json.has("value")) {
                }
                if (json.has("pageKey")) {
                    // Mapping: 1 starts fund records, 2 opens campaign.html under the internal H5
                    // base with no extra parameter, 3 starts coupons; each uses the application
                    // context rather than the hosting activity.
                    int i = json.getInt("pageKey");
                    if (i == 1) {
                        // 打开交易记录页面
                        FundRecordsActivity.start(AppApplication.getInstance());
                    } else if (i == 2) {
                        // 打开任务页面
                        String userJpgUrl = LoginLogic.getInitInternalH5() + "campaign.html";
                        BrowserActivity.start(AppApplication.getInstance(), userJpgUrl, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, "");
                    } else if (i == 3) {
                        // 打开优惠券页面
                        RedCouponActivity.start(AppApplication.getInstance());
                    }
                }
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void refreshH5token() {
            LogUtil.d(IM, "H5 请求刷新 token (Fragment)");
            // The new token is cached and then pushed to window.onRefreshH5Token, or parked on
            // window.__onRefreshH5Token if the page hasn't defined it; failures are only logged,
            // so the page gets no reply then.
            if (mBrowserView == null) return;
            EasyHttp.post(AppApplication.getInstance())
                    .api(new H5TokenApi())
                    .request(new OnHttpListener<HttpData<H5TokenApi.Bean>>() {
                        @Override
                        public void onHttpFail(@NonNull Throwable t) {
                            LogUtil.e(IM, "refreshH5token 请求异常: " + t.getMessage());
                        }

                        @Override
                        public void onHttpSuccess(@NonNull HttpData<H5TokenApi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                String newToken = result.getData().getH5Token();
                                mCurrentH5Token = newToken;
                                LogUtil.e(IM, "refreshH5token 成功");
                                invokeH5RefreshTokenCallback(newToken);
                            } else {
                                LogUtil.e(IM, "refreshH5token 失败 code=" + result.getCode());
                            }
                        }
                    });
        }

        @JavascriptInterface
        public void openTelegram(String sign) {
            try {
                // 尝试直接打开Telegram App
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("tg://resolve?domain=" + sign));
                intent.setPackage("org.telegram.messenger"); // Telegram官方包名
                getAttachActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 如果App未安装，使用网页版
                openInBrowser("https://t.me/" + sign);
            }
        }


        /**
         * 启动一个新的聊天面板
         *
         * @param sign 来自h5发送的消息，json字符串
         */
        @JavascriptInterface
        public void openChat(String sign) {
            if (TextUtils.isEmpty(sign)) {
                return;
            }
            // The payload supplies revUserID; the conversation ID is looked up from it with
            // session type 1, and chatType is set to the same 1 before the chat screen starts.
            ChatListToDesc chatListToDesc = GsonUtils.fromJson(sign, ChatListToDesc.class);
            String conversationID = OpenIMClient.getInstance().conversationManager.getConversationIDBySessionType(chatListToDesc.revUserID, 1);
            chatListToDesc.conversationID = conversationID;
            chatListToDesc.chatType = 1;
            ChatDescActivity.start(requireContext(), chatListToDesc);
        }

        @JavascriptInterface
        public void openZalo(String sign) {
            try {
                // 尝试直接打开Zalo App
                Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://zalo.me/" + sign));
                intent.setPackage("com.zing.zalo"); // Zalo官方包名
                getAttachActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // 如果App未安装，使用网页版
                openInBrowser("https://zalo.me/" + sign);
            }
        }


        @JavascriptInterface
        public void openUrl(String url) {
            if (url == null || url.isEmpty()) {
                return;
            }
            LogUtil.e(IM, "url = " + url);
            // post 到主线程
            new Handler(AppApplication.getInstance().getMainLooper()).post(() -> openUrlInternal(url));
        }

        /**
         * 清除 WebView 缓存（H5/JS 调用）
         * <p>
         * 仅清除 Web 缓存(HTTP 缓存)，不清除 Cookie、Storage 等数据
         */
        @JavascriptInterface
        public void clearWebCache() {
            BrowserView view = mBrowserView;
            if (view == null) {
                return;
            }
            // The local copy keeps the posted task on the same instance that passed the null
            // check, and clearing runs on the view's own thread.
            view.post(() -> requestClearWebCache(view));
        }


        /**
         * 通过系统分享发送文字
         */
        @JavascriptInterface
        public void shareToIntent(String sign) {
            requestShareToIntent(sign);
        }

        /**
         * 分享文字到 Zalo，失败时使用系统分享
         */
        @JavascriptInterface
        public void shareToZalo(String sign) {
            // Falls back to the system share sheet when direct sharing to the app reports failure;
            // the Telegram variant below works the same way.
            requestShareToZalo(sign);
        }

        /**
         * 分享文字到 Telegram，失败时使用系统分享
         */
        @JavascriptInterface
        public void shareToTelegram(String sign) {
            requestShareToTelegram(sign);
        }

        /**
         * 把 H5 传来的 Base64 图片保存到相册
         */
        @JavascriptInterface
        public void saveImage(String base64, String fileName) {
            // 安全校验
            if (TextUtils.isEmpty(base64) || TextUtils.isEmpty(fileName)) {
                return;
            }
            // 1. 处理可能的前缀（如 data:image/png;base64, 或 data:image/jpeg;base64,）
            String cleanBase64 = base64;
            // Example: "data:image/png;base64,XYZ" keeps only "XYZ" after the first comma; a plain
            // Base64 string has no comma and passes through unchanged.
            if (base64.contains(",")) {
                cleanBase64 = base64.substring(base64.indexOf(",") + 1);
            }
            // 2. 异步线程防止 ANR
            String finalCleanBase64 = cleanBase64;
            // Decoding and writing to the gallery run on a new plain thread; every result toast is
            // sent back through ThreadUtils.runOnUiThread.
            new Thread(() -> saveBase64Image(finalCleanBase64, fileName)).start();
        }

        @JavascriptInterface
        public void sendEvent(String event) {
            // The same event string serves as the Adjust event token and as the event_time
            // callback parameter.
            AdjustEvent adjustEvent = new AdjustEvent(event);
            adjustEvent.addCallbackParameter("event_time", event);
            Adjust.trackEvent(adjustEvent);
        }


        /**
         * 充值后刷新用户信息，并上报 Adjust 充值事件
         */
        @JavascriptInterface
        public void doCharge() {
            // Re-fetches the user profile after a charge, stores it both through LoginLogic and in
            // the global cache, then tracks one Adjust event: getIsRecharge equal to 1 selects the
            // charge-again token, any other value the first-charge token, each stamped with the
            // formatted system time.
            EasyHttp.post(AppApplication.getInstance())
                    .api(new PhoneLoginAPi())
                    .request(new OnHttpListener<HttpData<PhoneLoginAPi.Bean>>() {

                        @Override
                        public void onHttpFail(Throwable throwable) {
                            Toaster.b(R.string.user_info_fail);
                        }

                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onHttpSuccess(@NonNull HttpData<PhoneLoginAPi.Bean> result) {
                            if (result.getCode() == 200 && result.getData() != null) {
                                PhoneLoginAPi.Bean userInfo = result.getData();
                                if (userInfo != null) {
                                    LoginLogic.saveUserLoginInfo(GsonUtils.toJson(userInfo));
                                    AppGlobalDataSingletonCache.getInstance().setUserInfo(userInfo);
                                    LogUtil.e(IM, "userInfo " + GsonUtils.toJson(userInfo));
                                    AdjustEvent adjustEvent;
                                    // 触发 Adjust 事件（首次充值 / 再次充值）
                                    if (userInfo.getIsRecharge() == 1) {
                                        adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_charge_again));
                                        adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        Adjust.trackEvent(adjustEvent);

                                    } else {
                                        adjustEvent = new AdjustEvent(AppApplication.getInstance().getString(R.string.adjust_event_first_charge));
                                        adjustEvent.addCallbackParameter("event_time", IMTimeUtils.formatSystemTime());
                                        Adjust.trackEvent(adjustEvent);
                                    }
                                }
                            } else {
                                Toaster.d(result.getMessage());
                            }
                        }
                    });
        }

        /**
         * 清除 WebView 缓存（无返回值，直接执行）
         */
        static void requestClearWebCache(BrowserView view) {
            // clearCache(true) also removes disk-cached files; an IllegalStateException from a
            // destroyed view is logged instead of propagating.
            try {
                view.clearCache(true);
            } catch (IllegalStateException e) {
                LogUtil.e(LogUtil.IM, "clearWebCache 失败，WebView 已销毁: " + e.getMessage());
            }
        }

        /**
         * Entry points for the helper runnables of this package.
         */
        static void openUrlOnMainThread(AndroidCaptchaInterface captchaInterface, String url) {
            // These delegate straight to the private methods without the main-thread hops done by
            // openUrl and openPopup, so callers decide the thread.
            captchaInterface.openUrlInternal(url);
        }

        static void showChargePopup(AndroidCaptchaInterface captchaInterface) {
            captchaInterface.openPopupDialog();
        }

        static void saveBase64Image(AndroidCaptchaInterface captchaInterface, String data, String fileName) {
            captchaInterface.saveBase64Image(data, fileName);
        }

        private void requestShareToIntent(String sign) {
            ScreenshotUtils.shareTextSystem(requireActivity(), sign);
        }

        private void requestShareToZalo(String sign) {
            if (!ScreenshotUtils.shareTextDirectlyToApp(requireActivity(), sign, ScreenshotUtils.ZALO)) {
                ScreenshotUtils.shareTextSystem(requireActivity(), sign);
            }
        }

        private void requestShareToTelegram(String sign) {
            if (!ScreenshotUtils.shareTextDirectlyToApp(requireActivity(), sign, ScreenshotUtils.TELEGRAM)) {
                ScreenshotUtils.shareTextSystem(requireActivity(), sign);
            }
        }

        /**
         * 解码 Base64 图片并保存到相册，结果在主线程提示
         */
        private void saveBase64Image(String data, String fileName) {
            // 指定 Base64 字符串的解码格式
            int flags = Base64.NO_WRAP;
            try {
                // 将无前缀的 Base64 字符串解码为字节数组
                byte[] decodedBytes = Base64.decode(data, flags);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                if (bitmap == null) {
                    ThreadUtils.runOnUiThread(() -> showSaveFailureToast());
                    return;
                }
                // The gallery write runs on this background thread; only the toast that reports
                // the result is moved to the UI thread.
                boolean result = requestScreenshot(bitmap, fileName);
                // 切回主线程（Toast 必须在主线程）
                ThreadUtils.runOnUiThread(() -> {
                    if (result) {
                        Toaster.b(R.string.s_group_qrcode_screenshot_success);
                    } else {
                        Toaster.b(R.string.s_group_qrcode_screenshot_fail);
                    }
                });
            } catch (Exception e) {
                // Base64 数据损坏时主线程弹 Toast
                ThreadUtils.runOnUiThread(() -> showSaveFailureToastAgain());
            }
        }

        private boolean requestScreenshot(Bitmap bitmap, String fileName) {
            return ScreenshotUtils.saveBitmapToGallery(requireActivity(), bitmap, fileName);
        }

        private void showSaveFailureToast() {
            Toaster.b(R.string.s_group_qrcode_screenshot_fail);
        }

        private void showSaveFailureToastAgain() {
            Toaster.b(R.string.s_group_qrcode_screenshot_fail);
        }

        private void openPopupDialog() {
            NeedChargeDialog.Builder builder = null;
            // 防止弹窗重复打开
            if (chargeDialog != null && chargeDialog.isShowing()) {
                return;
            }
            // 检查 Activity 是否已经处于销毁状态
            if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // 获取有效的 Activity 上下文
            Activity topActivity = ActivityManager.getInstance().getTopActivity();
            if (topActivity == null || topActivity.isFinishing()) {
                return;
            }
            // 确保传入的是BaseActivity，如果不是则需要进行类型检查
            if (!(topActivity instanceof BaseActivity)) {
                LogUtil.e(LogUtil.IM, "openPopup: topActivity not BaseActivity, type=" + topActivity.getClass().getName());
                return;
            }
            // 使用有效的 Activity 上下文
            builder = new NeedChargeDialog.Builder((BaseActivity) topActivity)
                    .setListener(new NeedChargeDialog.OnListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            // 打开充值
                            dialog.dismiss();
                            // Confirm opens vip.html under the internal H5 base with no extra
                            // parameter, while onDesc below opens campaign.html with
                            // "onlyTaskpage=1"; both start BrowserActivity from the application
                            // context.
                            String baseUrl = LoginLogic.getInitInternalH5();
                            String userJpgUrl = baseUrl + "vip.html";
                            BrowserActivity.start(AppApplication.getInstance(), userJpgUrl, AppApplication.getInstance().getString(R.string.s_mine_item_recharge), false, "");
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            // 关闭充值
                            dialog.dismiss();
                        }

                        @Override
                        public void onDesc(BaseDialog dialog) {
                            // 跳转任务页面
                            dialog.dismiss();
                            String baseUrl = LoginLogic.getInitInternalH5();
                            String userJpgUrl = baseUrl + "campaign.html";
                            // 参数
                            String param = "onlyTaskpage=1";
                            BrowserActivity.start(AppApplication.getInstance(), userJpgUrl, AppApplication.getInstance().getString(R.string.s_mine_item_mission), false, param);
                        }
                    });
            // The dismiss listener nulls the field, so the next request builds a fresh dialog
            // instead of reusing a dismissed one.
            chargeDialog = builder.create();
            // 添加 Dialog 关闭监听器，用于清理引用
            chargeDialog.addOnDismissListener(new BaseDialog.OnDismissListener() {
                @Override
                public void onDismiss(BaseDialog dialog) {
                    // 清理对 Dialog 的引用
                    chargeDialog = null;
                }
            });
            chargeDialog.show();
        }

        private void openUrlInternal(String url) {
            Intent intent;
            try {
                // 1. 根据 URL 类型构建 Intent
                if (url.startsWith("zalo://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else if (url.startsWith("tg://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                } else {
                    // 尝试作为协议 URL 处理
                    if (url.contains("://")) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        // 缺少协议时补上 https://
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + url));
                    }
                }

                // 2. 检查系统是否有应用可以处理这个 Intent
                PackageManager packageManager = AppApplication.getInstance().getPackageManager();
                // FLAG_ACTIVITY_NEW_TASK is required because the start uses the application
                // context; when nothing resolves, openInBrowser receives the original url, not the
                // https-prefixed one, and any exception ends in a toast.
                if (intent.resolveActivity(packageManager) != null) {
                    // 3. 启动 Activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppApplication.getInstance().startActivity(intent);
                } else {
                    // 4. 没有可处理的应用时交给浏览器
                    openInBrowser(url);
                }
            } catch (Exception e) {
                Toaster.d("Open url failed");
            }
        }

        private void openInBrowser(String url) {
            // Starts from the attached activity, adding NEW_TASK; an unresolvable URL here throws
            // ActivityNotFoundException to the caller.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAttachActivity().startActivity(browserIntent);
        }

    }

    /**
     * 自定义 WebViewClient
     * <p>
     * 负责处理 WebView 的页面加载事件、SSL 错误和脚本注入。
     */
    public class AppBrowserViewClient extends BrowserViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads send each link back into this same view through loadUrl and return
            // true, so the system never hands navigation to another app; these loads carry no
            // Accept-Language header.
            String url = request.getUrl().toString();
            handleUrlLoading(view, url);
            return true; // 表示已处理
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrlLoading(view, url);
            return true;
        }

        private void handleUrlLoading(WebView view, String url) {
            // 所有链接都在当前 WebView 中加载
            view.loadUrl(url);
        }


        /**
         * 用户拒绝 SSL 错误后的回调。
         */
        @Override
        public void onUserRefuseSslError(SslErrorHandler handler) {
            // Stays on the page when there is history to go back to; otherwise the hosting
            // activity is finished.
            super.onUserRefuseSslError(handler);

            // 如果 WebView 还能返回，则不关闭页面
            if (mBrowserView.canGoBack()) {
                return;
            }
            // 否则，关闭 Activity
            requireActivity().finish();
        }

        @Override
        public void onWebPageLoadStarted(WebView webView, String url, Bitmap favicon) {
            super.onWebPageLoadStarted(webView, url, favicon);
        }

        @Override
        public void onWebPageLoadFinished(WebView webView, String url, boolean success) {
            // Injection runs after every finished load, failed ones included, since success is not
            // checked.
            super.onWebPageLoadFinished(webView, url, success);
            // 页面加载完成后注入全屏样式和 viewport
            injectFullScreenStyle(webView);
            injectMetaViewport(webView);
        }
    }

    /**
     * 自定义 WebChromeClient
     * <p>
     * 负责处理 WebView 的 Chrome 客户端事件，如标题更新、进度更新。
     */
    public class AppBrowserChromeClient extends BrowserChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // 忽略网页标题
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        public AppBrowserChromeClient(BrowserView browserView) {
            super(browserView);
        }
    }

}
