/*
 * Sends one JSON POST on a dedicated OkHttpClient whose connect, read and write timeouts are each
 * 600 seconds. post builds the URL from the EasyConfig server host plus the request object's
 * getApi() result, serialises the object's own non-static, non-null fields as the body, adds auth
 * and device headers, and enqueues the call. For URLs containing /v1/ or /v2/ the response's data
 * field is AES-decrypted first; the text is then parsed with Gson into the TypeToken's type. Every
 * outcome reaches the listener on the main thread through sMainHandler.
 */
package com.gardera.daxin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.common.reflect.TypeToken;
import com.hjq.gson.factory.GsonFactory;
import com.hjq.http.EasyConfig;
import com.hjq.http.listener.OnHttpListener;
import com.gardera.daxin.app.AppApplication;
import com.gardera.daxin.http.model.HttpUtil;
import com.gardera.daxin.http.model.TimestampAndEncryptInterceptor;
import com.gardera.daxin.manager.InitManager;
import com.gardera.daxin.other.AppConfig;
import com.gardera.daxin.ui_im.logic.LoginLogic;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 长超时时间HTTP请求工具类
 */
public class LongTimeoutRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built lazily by getClient and then reused for every call.
     */
    private static OkHttpClient sLongTimeoutClient;
    /**
     * Bound to the main looper; OkHttp calls back on its own worker threads, so every listener
     * notification is posted here to run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取主线程Handler
     */
    public static Handler getMainHandler() {
        return sMainHandler;
    }

    /**
     * 获取长超时时间的OkHttpClient
     * 超时时间固定为600秒
     */
    private static synchronized OkHttpClient getClient() {
        // synchronized plus this null check means only one client is built even if two threads
        // call post at once.
        if (sLongTimeoutClient == null) {
            sLongTimeoutClient = new OkHttpClient.Builder()
                    .connectTimeout(600, TimeUnit.SECONDS)  // 10分钟连接超时
                    .readTimeout(600, TimeUnit.SECONDS)     // 10分钟读取超时
                    .writeTimeout(600, TimeUnit.SECONDS)    // 10分钟写入超时
                    .addInterceptor(new TimestampAndEncryptInterceptor())  // 添加加密拦截器
                    .build();
        }
        return sLongTimeoutClient;
    }

    /**
     * 发送POST请求
     *
     * @param request        Apis请求对象
     * @param type           响应数据类型
     * @param onHttpListener 回调接口
     */
    public static <T> void post(Context mContext, Object request, TypeToken<T> type, OnHttpListener<T> onHttpListener) {
        try {
            // If getApi cannot be found or invoked, getApiPath returns "", so the URL is the bare
            // host; with a path "user/info" the URL is the host followed by "user/info".
            String requestUrl = EasyConfig.getInstance().getServer().getHost()+ getApiPath(request);

            String requestData = getRequestBody(request);//获取参数（复用反射）
            LogUtil.e("LongTimeout", "请求URL: " + requestUrl);
            LogUtil.e("LongTimeout", "请求参数: " + requestData);
            // RequestBody.create encodes the string with the media type's charset, UTF-8.
            Request.Builder requestBuilder = new Request
                    .Builder()
                    .url(requestUrl)
                    .post(RequestBody.create(JSON, requestData));
            // 添加请求头
            addHeaders(mContext, requestBuilder);

            //使用 OkHttpClient 发送 Http 请求
            getClient().newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // 在主线程中回调失败
                    getMainHandler().post(() -> notifyHttpFail(onHttpListener, e));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // 响应成功且有响应体
                        if (response.isSuccessful() && response.body() != null) {
                            // string() reads the whole body and closes it, so the body can be read
                            // only once.
                            String responseData = response.body().string();
                            // The URL is taken from the response's request, which is what decides
                            // whether decryption applies.
                            String url = response.request().url().toString();

                            // v1/v2 接口响应需要解密
                            if (url.contains("/v1/") || url.contains("/v2/")) {
                                try {
                                    // 解析 JSON，提取 data 字段
                                    JSONObject jsonObject = new JSONObject(responseData);
                                    // optString returns "" when the key is absent, so a missing
                                    // and an empty data field both end in the IOException below.
                                    String encryptedData = jsonObject.optString("data");

                                    if (!TextUtils.isEmpty(encryptedData)) {
                                        // 使用 AES 解密 data 字段
                                        String decryptedData = AESUtil.aesCbcDecode64(encryptedData);
                                        LogUtil.e("LongTimeout", "[Decrypted] " + decryptedData);
                                        responseData = decryptedData;
                                    } else {
                                        // data 字段为空，抛出异常
                                        throw new IOException("Missing 'data' field in encrypted response");
                                    }
                                } catch (Exception e) {
                                    // 解密失败，调用错误方法
                                    LogUtil.e("LongTimeout", "解密响应失败: " + e.getMessage());
                                    getMainHandler().post(() -> notifyHttpFail(onHttpListener, e));
                                    // Returning here stops the undecrypted text from being parsed
                                    // and a second notification being sent.
                                    return;
                                }
                            }

                            LogUtil.e("LongTimeout", "响应数据: " + responseData);
                            // 解析 Json
                            T result = GsonFactory.getSingletonGson().fromJson(responseData, type.getType());
                            getMainHandler().post(() -> notifyHttpSuccess(onHttpListener, result));
                        } else {
                            // Only the status code is read from the captured response, when the
                            // lambda runs.
                            getMainHandler().post(() -> notifyBadResponse(onHttpListener, response));
                        }
                    } catch (Exception e) {
                        // Covers body-read and parse errors so the listener still hears of them.
                        getMainHandler().post(() -> notifyHttpFail(onHttpListener, e));
                    }
                }
            });
        } catch (Exception e) {
            // Errors raised while building the request, such as an invalid URL, are also delivered
            // later on the main thread, not thrown to the caller.
            getMainHandler().post(() -> notifyHttpFail(onHttpListener, e));
        }
    }
    /**
     * 获取API路径（通过反射调用Apis的getApi()方法）
     */
    private static String getApiPath(Object request) {
        try {
            // getMethod finds only public methods, inherited ones included.
            Method method = request.getClass().getMethod("getApi");
            // A non-String return value throws ClassCastException, which the catch turns into "".
            return (String) method.invoke(request);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * 获取请求参数
     */
    private static String getRequestBody(Object request) {
        // getDeclaredFields covers only fields declared by the request's own class, not its
        // superclasses; statics are skipped, nulls omitted, and each key is the Java field name,
        // e.g. name="a", age=null gives {"name":"a"}. The HashMap gives no fixed key order.
        try {
            Map<String, Object> params = new HashMap<>();
            Field[] fields = request.getClass().getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(request);
                if (value != null) {
                    params.put(field.getName(), value);
                }
            }

            // 使用Gson将Map转换为Json字符串
            if (params.isEmpty()) {
                // An object with no usable fields, and any reflection failure below, both send the
                // empty JSON object.
                return "{}";
            }
            return GsonFactory.getSingletonGson().toJson(params);
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    /**
     * 添加HTTP请求头
     */
    public static void addHeaders(Context applicationContext, Request.Builder requestBuilder) {
        // Authorization is added only when a login token exists, and Device-ID only when
        // ANDROID_ID is non-empty; addHeader appends, so calling this twice on one builder repeats
        // the headers.
        String token = LoginLogic.getUserLoginToken();
        if (!TextUtils.isEmpty(token)) {
            requestBuilder.addHeader("Authorization", token);
        }
        String userAgent = HttpUtil.getDefaultUserAgent(applicationContext);
        requestBuilder.addHeader("User-Agent", userAgent);
        // Takes the language from the application instance, not from the Context passed in.
        requestBuilder.addHeader("Accept-Language", InitManager.getAcceptLanguage(AppApplication.getInstance()));
        String ANDROID_ID = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(ANDROID_ID)){
            requestBuilder.addHeader("Device-ID",ANDROID_ID);
        }

        // The Android-Version and version headers both carry AppConfig.getVersionName().
        requestBuilder.addHeader("Android-Version", AppConfig.getVersionName());

        // 应用版本号
        String versionName = AppConfig.getVersionName();
        requestBuilder.addHeader("version", versionName);

        requestBuilder.addHeader("Content-Type", "application/json");
    }


    /**
     * 统一消息通知逻辑（异常消息通知）
     *
     * @param listener  HttpListener接口
     * @param throwable 抛出来的异常
     */
    static void notifyHttpFail(OnHttpListener<?> listener, Exception throwable) {
        // Each notify helper ignores a null listener, so post can be called without one and the
        // request is still sent.
        if (listener != null) {
            listener.onHttpFail(throwable);
        }
    }

    static <T> void notifyHttpSuccess(OnHttpListener<T> listener, T result) {
        if (listener != null) {
            listener.onHttpSuccess(result);
        }
    }

    static void notifyBadResponse(OnHttpListener<?> listener, Response response) {
        if (listener != null) {
            // The failure message includes the HTTP status code, e.g. 500.
            listener.onHttpFail(new IOException("响应失败: " + response.code()));
        }
    }

}
