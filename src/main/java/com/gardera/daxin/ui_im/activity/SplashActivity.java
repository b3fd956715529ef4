/*
 * Launch screen that waits about one second, asking for notification permission first on Android
 * 13 and later, then runs agreePrivacyAfter. That method logs an open-app event and starts a
 * background Adjust deferred deep-link fetch. It also sends the init API request, and navigation
 * hangs on that request. Whether it succeeds or fails, performNavigation runs once per pass,
 * guarded by isNavigated. It goes to IMLoginActivity when a deep link is pending or no login token
 * is stored, and to MainActivity otherwise. mainHandler lets the worker thread start SDK calls and
 * save results on the main thread.
 */
package com.gardera.daxin.ui_im.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnLastDeeplinkReadListener;
import com.blankj.utilcode.util.GsonUtils;
import com.facebook.applinks.AppLinkData;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.TitleBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.gardera.daxin.R;
import com.gardera.daxin.app.AppActivity;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.api_im.InitializeApi;
import com.gardera.daxin.http.model.HttpData;
import com.gardera.daxin.http.model.ModelHelpers;
import com.gardera.daxin.manager.DeepLinkManager;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


/**
 * launch splash
 */
public final class SplashActivity extends AppActivity {

    private RelativeLayout rl_bg_splash;

    /**
     * Bound to the main looper so the background fetch can start SDK calls and save results on the
     * UI thread while its own thread blocks.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so one worker thread is shared by every splash instance. Fetches run one at a time,
     * and a second one queues behind the first one's wait of up to 3 seconds.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** 初始化接口是否已完成 */
    private boolean isInitApiDone = false;
    /** 是否已进行过跳转，防止重复跳转 */
    private boolean isNavigated = false;

    @NonNull
    @Override
    public ImmersionBar createStatusBarConfig() {
        return super.createStatusBarConfig()
                // 隐藏状态栏和导航栏
                .hideBar(BarHide.FLAG_HIDE_BAR);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    /**
     * 权限申请结束后执行初始化流程
     */
    void agreePrivacyAfter() {
        // Reached after a 1000 ms delay or from DispatchTask, so the activity may already be
        // closing. In that case nothing is started.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Both flags go back to false, so each call begins a new pass in which performNavigation
        // can run once.
        isInitApiDone = false;
        isNavigated = false;

        //资源更新检测
        InitManager.checkResourceUpdate(getApplication());

        {
            // The event name comes from a string resource and is handed to ModelHelpers together
            // with the "event_time" key.
            AdjustEvent adjustEvent = new AdjustEvent(getString(R.string.adjust_event_open_app));
            ModelHelpers.trackAdjustEvent(adjustEvent, "event_time", adjustEvent);
        }

        // 异步获取 Adjust 延迟深度链接，不阻塞后续流程
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The fetch can block its thread for up to 3 s, so it runs on EXECUTOR and the
                // init request below starts without waiting for it.
                fetchDeferredDeepLinkInBackground();
            }
        });

        // The deep-link fetch is not awaited. performNavigation sees only what DeepLinkManager
        // holds when the init response arrives.
        fetchInitializeApiAndNavigate();
    }

    /**
     * 子线程中异步获取 Facebook 延迟深度链接，获取到后在主线程保存（Facebook SDK 调用切回主线程）
     */
    private void facebookDeepLinkInBackground() {
        try {
            LogUtil.e(LogUtil.IM,"开始获取延迟深度链接（子线程）");
            // Same handshake as fetchDeferredDeepLinkInBackground, with the Facebook SDK as the
            // source.
            final String[] deepLinkUri = {null};
            final Object lock = new Object();
            final boolean[] isDone = {false};

            // 在主线程发起获取，回调内用锁同步
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AppLinkData.fetchDeferredAppLinkData(SplashActivity.this,
                            new AppLinkData.CompletionHandler() {
                                @Override
                                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                                    synchronized (lock) {
                                        // A null result, or one without a target URI, leaves
                                        // deepLinkUri[0] null, so nothing is saved below.
                                        if (appLinkData != null && appLinkData.getTargetUri() != null) {
                                            deepLinkUri[0] = appLinkData.getTargetUri().toString();
                                            LogUtil.e(LogUtil.IM,"获取到延迟深度链接: " + deepLinkUri[0]);
                                        } else {
                                            LogUtil.e(LogUtil.IM,"未获取到延迟深度链接");
                                        }
                                        isDone[0] = true;
                                        lock.notifyAll();
                                    }
                                }
                            });
                }
            });
            synchronized (lock) {
                if (!isDone[0]) {
                    try {
                        lock.wait(3000); // 最多等 3 秒
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        LogUtil.e(LogUtil.IM,"等待延迟深度链接被中断");
                    }
                }
            }
            if (deepLinkUri[0] != null && !deepLinkUri[0].isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeepLinkManager.getInstance().saveDeepLink(deepLinkUri[0]);
                        LogUtil.e(LogUtil.IM,"深度链接已保存");
                    }
                });
            }
            LogUtil.e(LogUtil.IM,"延迟深度链接获取完成（子线程）");
        } catch (Exception e) {
            // 捕获所有异常，不影响正常跳转
            ModelHelpers.logExceptionMessage(e, new StringBuilder("获取延迟深度链接异常: "), LogUtil.IM);
        }
    }
    /**
     * 子线程中异步获取 Adjust 延迟深度链接，获取到后在主线程保存（Adjust SDK 调用切回主线程）
     */
    private void fetchDeferredDeepLinkInBackground() {
        try {
            LogUtil.e(LogUtil.IM,"开始获取延迟深度链接（子线程）");
            // Captured locals must be effectively final, so one-element arrays act as mutable
            // holders that the anonymous callbacks can write to. lock guards both holders.
            final String[] deepLinkUri = {null};
            final Object lock = new Object();
            final boolean[] isDone = {false};

            // 在主线程发起获取，回调内用锁同步
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The SDK call is started on the main thread through mainHandler. Its listener
                    // fills the holder and notifies the lock while this worker thread waits below.
                    Adjust.getLastDeeplink(SplashActivity.this, new OnLastDeeplinkReadListener() {
                        @Override
                        public void onLastDeeplinkRead(Uri deeplink) {
                            // Writing under the lock ensures the waiting thread sees
                            // deepLinkUri[0] once isDone is true.
                            synchronized (lock) {
                                if (deeplink != null) {
                                    deepLinkUri[0] = deeplink.toString();
                                    LogUtil.e("Adjustdeeplink","获取到延迟深度链接: " + deepLinkUri[0]);
                                } else {
                                    LogUtil.e("Adjustdeeplink","未获取到延迟深度链接");
                                }
                                isDone[0] = true;
                                lock.notifyAll();
                            }
                        }
                    });
                }
            });
            synchronized (lock) {
                // If the listener already ran before this thread took the lock, isDone is true and
                // no wait happens. Otherwise the wait ends on notifyAll or after 3000 ms,
                // whichever comes first.
                if (!isDone[0]) {
                    try {
                        lock.wait(3000); // 最多等 3 秒
                    } catch (InterruptedException e) {
                        // Catching InterruptedException clears the interrupt flag, so it is set
                        // again for the executor thread.
                        Thread.currentThread().interrupt();
                        LogUtil.e(LogUtil.IM,"等待延迟深度链接被中断");
                    }
                }
            }
            // Only a non-empty link held when the wait ends is saved, and the save happens on the
            // main thread. A listener call after the 3 s timeout is not acted on here.
            if (deepLinkUri[0] != null && !deepLinkUri[0].isEmpty()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DeepLinkManager.getInstance().saveDeepLink(deepLinkUri[0]);
                        LogUtil.e(LogUtil.IM,"深度链接已保存");
                    }
                });
            }
            LogUtil.e(LogUtil.IM,"延迟深度链接获取完成（子线程）");
        } catch (Exception e) {
            // 捕获所有异常，不影响正常跳转
            ModelHelpers.logExceptionMessage(e, new StringBuilder("获取延迟深度链接异常: "), LogUtil.IM);
        }
    }

    /**
     * 调用初始化接口，结束后（成功或失败）执行跳转
     */
    private void fetchInitializeApiAndNavigate() {
        // The request is asynchronous, so this check only keeps a closing activity from sending
        // it. The callbacks check again.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        ((PostRequest) ModelHelpers.applyInitApi(EasyHttp.post(this)))
                .request(new OnHttpListener<HttpData<InitializeApi.Bean>>() {

                    @Override
                    public void onHttpSuccess(@NonNull HttpData<InitializeApi.Bean> result) {
                        // Skips a response that arrives after the activity closed or after this
                        // pass has already navigated.
                        if (!isFinishing() && !isDestroyed() && !isNavigated) {
                            LogUtil.e(LogUtil.HTTP,"初始化数据|" + GsonUtils.toJson(result));

                            // The payload is stored twice: as the red-packet config in the global
                            // cache, and as JSON through LoginLogic.
                            AppGlobalDataSingletonCache.getInstance().setRedPacketConfig(result.getData());
                            LoginLogic.saveInitInfo(GsonUtils.toJson(result.getData()));

                            isInitApiDone = true;

                            performNavigation();
                        }
                    }

                    @Override
                    public void onHttpFail(@NonNull Throwable throwable) {
                        // A failed request still navigates, so start-up never stalls on the init
                        // API. The route chosen below does not read the init data.
                        if (!isFinishing() && !isDestroyed() && !isNavigated) {
                            LogUtil.e(LogUtil.HTTP,"初始化数据失败|" + throwable.getMessage());
                            isInitApiDone = true;
                            performNavigation();
                        }
                    }

                });
    }
    /**
     * 执行实际跳转（只执行一次）
     */
    private void performNavigation() {
        // The flag is set before any branch, so a second caller in the same pass returns here.
        if (isFinishing() || isDestroyed() || isNavigated) {
            return;
        }
        isNavigated = true;

        // 先判断是否有延迟深度链接
        if (DeepLinkManager.getInstance().hasPendingDeepLink()) {
            // 有深度链接，直接跳转到登录页，过滤掉跳转到主页的逻辑
            LogUtil.e(LogUtil.IM,"有延迟深度链接，跳转到登录页");
            IMLoginActivity.start(getContext(), "");
            // Each route finishes the splash right after starting the next screen, which removes
            // it from the back stack.
            finish();
            return;
        }

        // 没有深度链接，按登录状态处理
        if (TextUtils.isEmpty(LoginLogic.getUserLoginToken())) {
            LogUtil.e(LogUtil.IM,"无深度链接，未登录，跳转到登录页");
            IMLoginActivity.start(getContext(), "");
            finish();
        } else {
            LogUtil.e(LogUtil.IM,"无深度链接，已登录，跳转到主页");
            // A non-empty token from LoginLogic is the only logged-in check. MainActivity.start
            // receives 0 as its second argument.
            MainActivity.start(this, 0);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void initView() {

        rl_bg_splash = findViewById(R.id.rl_bg_splash);

        // ANDROID_ID is read through the application's content resolver and is only logged.
        String androidId = Settings.Secure.getString(AppApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.e(LogUtil.IM,"did = " + androidId);

        // POST_NOTIFICATIONS is a runtime permission from API 33 (TIRAMISU). Older versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//android 13以上
            // If the activity is closing, the else branch calls agreePrivacyAfter directly, which
            // returns at its own isFinishing/isDestroyed check.
            if (!isFinishing() && !isDestroyed()) {
                ModelHelpers.withPermissionInterceptor(ModelHelpers
                        .withPermissionInterceptor(XXPermissions
                                .with(this)
                                //通知权限
                                .permission("android.permission.POST_NOTIFICATIONS")))
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(@NonNull List<String> permissions, boolean all) {
                                // Re-checked because the permission dialog can return after the
                                // activity has closed. Granted and denied both lead to the same
                                // delayed start, so refusing notifications does not block
                                // start-up.
                                if (!isFinishing() && !isDestroyed()) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            agreePrivacyAfter();
                                        }

                                    }, 1000);
                                }

                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean all) {
                                if (!isFinishing() && !isDestroyed()) {
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            agreePrivacyAfter();
                                        }
                                    }, 1000);
                                }
                            }
                        });
            } else {
                // Activity 已销毁，直接执行后续逻辑
                agreePrivacyAfter();
            }
        } else {
            // Below Android 13, the same 1000 ms delay is used without any permission request.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    agreePrivacyAfter();
                }
            }, 1000);
        }
    }

    /**
     * Left empty: the splash loads no data here and its title-bar callbacks do nothing. The flow
     * starts in initView.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onRightClick(TitleBar titleBar) {

    }

    @Override
    public void onTitleClick(TitleBar titleBar) {
    }

    @Override
    public void initActivity() {
        // 如果不是任务栈的根 Activity
        if (!isTaskRoot()) {
            // A launcher MAIN intent on a non-root instance means the app's task already exists.
            // Finishing before super.initActivity leaves those screens in place and skips the
            // whole splash flow.
            Intent intent = getIntent();
            // 判断是否是通过启动器图标（LAUNCHER）启动，是则直接关闭
            if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction())) {
                finish();
                return;
            }
        }
        // Reached for a root instance, or for any intent that is not the launcher's MAIN one.
        super.initActivity();
    }
}
