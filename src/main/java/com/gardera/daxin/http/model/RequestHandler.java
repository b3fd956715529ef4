/*
 * Turns raw OkHttp responses into result objects, and failures into HttpException, for the
 * EasyHttp pipeline. requestSuccess checks the status, reads the body once, decrypts it for /v1/
 * and /v2/ URLs, parses it with Gson and copies the headers into HttpData results. requestFail
 * passes token and HTTP errors through and wraps the rest. A TokenException also queues sign-out
 * work on the main thread as runnables that carry this handler and a step index. The static
 * methods below each take the handler and do one sign-out step.
 */
package com.gardera.daxin.http.model;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gardera.daxin.R;
import com.gardera.daxin.http.exception.ResultException;
import com.gardera.daxin.http.exception.TokenException;
import com.gardera.daxin.manager.ActivityManager;
import com.gardera.daxin.ui_im.activity.login.IMLoginActivity;
import com.gardera.daxin.ui_im.logic.LoginLogic;
import com.gardera.daxin.utils.AESUtil;
import com.gardera.daxin.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.hjq.http.EasyConfig;
import com.hjq.http.config.IRequestHandler;
import com.hjq.http.exception.HttpException;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.request.HttpRequest;
import com.hjq.toast.Toaster;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.listener.OnBase;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's response handler: unwraps the encrypted {"data": ...} envelope of /v1/ and /v2/ answers, parses the
 * result type, keeps the response headers in HttpData, and turns code 1001 into a token failure, which signs the
 * user out and opens the login screen.
 */
public final class RequestHandler implements IRequestHandler {

    private static final String TAG = "RequestHandler";
    /**
     * One Gson instance serves every parse.
     */
    private static final Gson GSON = new Gson();

    private final Application mApplication;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public RequestHandler(Application application) {
        mApplication = application;
    }

    @Override
    public Object requestSuccess(HttpRequest request, Response response, Type type) throws Exception {
        // Asking for Response itself skips every check and leaves the body unread for the caller.
        if (Response.class.equals(type)) {
            return response;
        }
        if (!response.isSuccessful()) {
            // Gives a message such as "500 Internal Server Error".
            throw new HttpException(response.code() + " " + response.message());
        }
        ResponseBody body = response.body();
        if (body == null) {
            throw new NullBodyException(mApplication.getString(R.string.fail_to_request));
        }
        // string() consumes the body, so nothing after this can read it again.
        String text = body.string();
        String url = response.request().url().toString();
        // Decided by the final request URL: a path such as /api/v2/group/list is decrypted, while
        // /api/group/list is parsed as sent.
        if (url.contains("/v1/") || url.contains("/v2/")) {
            text = decrypt(text);
        }
        Object result;
        try {
            result = GSON.fromJson(text, type);
        } catch (JsonSyntaxException e) {
            // Malformed JSON surfaces as the generic request-failure text, with the parser error
            // kept as its cause.
            throw new HttpException(mApplication.getString(R.string.fail_to_request), e);
        }
        // Only HttpData results get the headers and the token check; other result types are
        // returned as parsed.
        if (result instanceof HttpData) {
            HttpData<?> data = (HttpData<?>) result;
            data.setResponseHeaders(headersOf(response.headers()));
            if (data.isTokenInvalidation()) {
                throw new TokenException(mApplication.getString(R.string.token_expired));
            }
        }
        return result;
    }

    /** The envelope inside {"data": "<Base64 of IV and AES-CBC ciphertext>"}. */
    private static String decrypt(String text) throws Exception {
        JsonObject wrapper = JsonParser.parseString(text).getAsJsonObject();
        // A missing, JSON-null or empty "data" field ends in ResultException instead of a decrypt
        // attempt.
        if (!wrapper.has("data") || wrapper.get("data").isJsonNull() || wrapper.get("data").getAsString().isEmpty()) {
            throw new ResultException("empty response data", null);
        }
        return AESUtil.aesCbcDecode64(wrapper.get("data").getAsString());
    }

    private static Map<String, String> headersOf(Headers headers) {
        Map<String, String> map = new HashMap<>();
        for (String name : headers.names()) {
            // Keeps one value per name: for a repeated header, Headers.get returns the last one.
            map.put(name, headers.get(name));
        }
        return map;
    }

    @Override
    public Throwable requestFail(HttpRequest request, Throwable throwable) {
        // These steps are queued on the main looper, so they run in posting order after
        // requestFail returns. The TokenException itself is still returned.
        if (throwable instanceof TokenException) {
            LogUtil.e(TAG, "token invalid, signing out");
            post(1);
            post(2);
            post(0);
            post(3);
            post(4);
            return throwable;
        }
        // Errors already built with their texts pass through unchanged.
        if (throwable instanceof HttpException) {
            return throwable;
        }
        if (throwable instanceof IOException) {
            // Any I/O failure, such as a timeout or no connection, shows the single network-error
            // text.
            return new HttpException(mApplication.getString(R.string.http_network_error), throwable);
        }
        // String.valueOf turns a null message into the text "null" rather than failing.
        return new HttpException(String.valueOf(throwable.getMessage()), throwable);
    }

    private void post(int index) {
        // Posts one message per step, so each step runs as its own main-thread task.
        mMainHandler.post(new RequestHandlerRunnable(this, index));
    }

    /** Token failure, step 1: tells the user the session ended. */
    public static void i(RequestHandler handler) {
        Toaster.d(handler.mApplication.getString(R.string.token_expired));
    }

    /** Token failure, step 2: forgets the saved session. */
    public static void g(RequestHandler handler) {
        LoginLogic.clearUserInfo();
    }

    /** Token failure, step 3: leaves the IM server. */
    public static void a(RequestHandler handler) {
        OpenIMClient.getInstance().logout(new OnBase<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtil.e(TAG, "IM logout after token failure");
            }
        });
    }

    /** Token failure, step 4: opens the login screen (in a new task: the application is no activity). */
    public static void e(RequestHandler handler) {
        Intent intent = new Intent(handler.mApplication, IMLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handler.mApplication.startActivity(intent);
    }

    /** Token failure, step 5: closes every screen but the login screen. */
    public static void b(RequestHandler handler) {
        ActivityManager.getInstance().finishAllActivities(IMLoginActivity.class);
    }

    /** Cancels the requests still running for the signed-out session. */
    public static void f(RequestHandler handler) {
        // Cancels every queued and running call of the shared client, not only those of one
        // screen.
        EasyConfig.getInstance().getClient().dispatcher().cancelAll();
    }
}
