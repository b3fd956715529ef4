package com.gardera.daxin.app;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.gardera.daxin.datacache.AppGlobalDataSingletonCache;
import com.gardera.daxin.http.model.RequestHandler;
import com.gardera.daxin.http.model.RequestServer;
import com.gardera.daxin.http.model.TimestampAndEncryptInterceptor;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.other.CrashHandler;
import com.gardera.daxin.other.DebugLoggerTree;
import com.gardera.daxin.other.ToastInterceptor;
import com.gardera.daxin.other.ToastStyle;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.im.Constants;
import com.gardera.daxin.ui_im.im.IMEvent;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.LongTimeoutRequest;
import com.hjq.http.EasyConfig;
import com.hjq.language.MultiLanguages;
import com.hjq.toast.Toaster;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnConnListener;
import io.openim.android.sdk.models.InitConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import timber.log.Timber;

/**
 * The application named in the manifest. It starts what the screens rely on: the activity stack, the IM SDK and
 * its event hub, toasts, the HTTP client with the app's headers, request encryption and response handler, crash
 * handling and debug logging.
 */
public final class AppApplication extends Application implements LifecycleOwner {

    private static AppApplication sInstance;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything started below can already reach the application.
        sInstance = this;
        // Tracking starts before any activity is created, so finishAllActivities and
        // getTopActivity see the whole stack.
        ActivityManager.getInstance().init(this);

        // The IM SDK, with the app's event hub taking its connection events and its other listeners.
        OpenIMClient.getInstance().initSDK(this, new InitConfig(Constants.getImApiUrl(), Constants.getImWsUrl(),
                Constants.getStorageDir()), IMEvent.getInstance().connListener);
        IMEvent.getInstance().init();
        // The IM server ends the session (signed in elsewhere, token expired): the user signs in again.
        IMEvent.getInstance().addConnListener(new OnConnListener() {
            @Override
            public void onKickedOffline() {
                offline();
            }

            @Override
            public void onUserTokenExpired() {
                offline();
            }
        });

        MultiLanguages.init(this);
        Toaster.init(this);
        Toaster.setStyle(new ToastStyle());
        Toaster.setInterceptor(new ToastInterceptor());

        // Application interceptors run in the order they are added, so the app's headers are
        // already on the request when TimestampAndEncryptInterceptor sees it.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    LongTimeoutRequest.addHeaders(this, builder);
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new TimestampAndEncryptInterceptor())
                .build();
        // Every EasyHttp request uses this client, server and handler. RequestHandler reaches this
        // client again to cancel all its calls.
        EasyConfig.with(client)
                .setServer(new RequestServer())
                .setHandler(new RequestHandler(this))
                .into();

        CrashHandler.register(this);
        // Without a planted tree, Timber drops every log call.
        if (AppConfig.isLogEnable()) {
            Timber.plant(new DebugLoggerTree());
        }
    }

    /** Forgets the saved session and leaves only the login screen. */
    private void offline() {
        // The session is forgotten before the login screen opens.
        LoginLogic.clearUserInfo();
        AppGlobalDataSingletonCache.getInstance().clearUserInfo();
        Intent intent = new Intent(this, IMLoginActivity.class);
        // Needed to start an activity from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Runs after the start, so the login screen stays while every other screen closes. An
        // already open login screen is kept too.
        ActivityManager.getInstance().finishAllActivities(IMLoginActivity.class);
    }

    /** Requests sent on behalf of the whole app live as long as the process. */
    @Override
    public Lifecycle getLifecycle() {
        return ProcessLifecycleOwner.get().getLifecycle();
    }
}
