/*
 * Rewrites POST bodies sent to URLs containing /v1/ or /v2/: adds a timestamp field in seconds,
 * encrypts the whole JSON with AESUtil, and sends the ciphertext wrapped as a JSON object under
 * "data". Every other request passes through untouched.
 */
package com.gardera.daxin.http.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.gardera.daxin.utils.AESUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampAndEncryptInterceptor implements Interceptor {

  /**
   * Reads the whole body into an okio Buffer and decodes it as UTF-8.
   */
  private String bodyToString(RequestBody requestBody) throws IOException {
    Buffer buffer = new Buffer();
    requestBody.writeTo(buffer);
    return buffer.readUtf8();
  }

  @NonNull
  @Override
  public Response intercept(@NonNull Chain chain) throws IOException {
    Request originalRequest = chain.request();
    String url_tmp=originalRequest.url().toString();
    if (url_tmp.contains("/v1/") || url_tmp.contains("/v2/")) {
      if ("POST".equals(originalRequest.method()) ) {
        RequestBody originalBody = originalRequest.body();
        String jsonData = null;
        if (originalBody != null) {
          String bodyString = bodyToString(originalBody);
          // 添加时间戳字段
          JSONObject jsonObject;
          // A body that is not valid JSON becomes "{}", which is not empty, so the block below is
          // skipped and no timestamp is added.
          if (!TextUtils.isEmpty(bodyString)) {
            try {
              jsonObject = new JSONObject(bodyString);
              // Milliseconds divided by 1000 give whole seconds, e.g. 12345 ms becomes 12.
              jsonObject.put("timestamp", System.currentTimeMillis() / 1000);  // 添加时间戳
              jsonData = jsonObject.toString();
            } catch (Exception e) {
              // 如果解析失败，使用空的JSON对象
              jsonData = new JSONObject().toString();
            }
          }
        }

        // 没有请求体时创建只含时间戳的JSON对象
        if (TextUtils.isEmpty(jsonData)) {
          // Reached when there is no body or its text is empty.
          JSONObject finalJson = new JSONObject();
          try {
            finalJson.put("timestamp", System.currentTimeMillis() / 1000);
          } catch (JSONException e) {
            throw new RuntimeException(e);
          }
          jsonData = finalJson.toString();
        }

        try {
          // 对整个JSON进行加密
          String encryptedData = AESUtil.aesCbcEncode64(jsonData);

          // 构建最终的请求体
          JSONObject wrapperJson = new JSONObject();
          wrapperJson.put("data", encryptedData);

          RequestBody newBody = RequestBody.create(
              MediaType.parse("application/json; charset=utf-8"),
              wrapperJson.toString()
          );

          // newBuilder keeps the original URL and headers; only the body and the Content-Type
          // header are replaced.
          Request newRequest = originalRequest.newBuilder()
              .method(originalRequest.method(), newBody)
              .header("Content-Type", "application/json")
              .build();

          return chain.proceed(newRequest);
        } catch (Exception e) {
          // JSON or encryption errors become an IOException, so OkHttp reports the call as failed
          // and the request is never sent.
          throw new IOException("加密失败", e);
        }
      }
    }
    return chain.proceed(originalRequest);
  }
}
