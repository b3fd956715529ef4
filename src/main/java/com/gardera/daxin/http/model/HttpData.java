/*
 * Wraps one server response: a numeric code, a message and an optional typed payload, plus
 * response headers, which only this class's setter fills in. The status checks compare the code
 * against fixed values.
 */
package com.gardera.daxin.http.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Map;

/**
 *    desc   : 服务器返回数据基类
 */
public class HttpData<T> implements Serializable {

    /** 响应码 */
    private int code;
    /** 提示语 */
    private String  errMsg;

    /** 数据拆箱 */
    @Nullable
    private T data;

    /** 响应头部  */
    @Nullable  private Map<String, String> responseHeaders;


    /**
     * 是否请求成功
     */
    public boolean isRequestSuccess() {
        return code == 200;
    }

    /**
     * 是否 token 失效
     */
    public boolean isTokenInvalidation() {
        // 1001 marks an expired token; because it is not 200, such a response also fails
        // isRequestSuccess.
        return code == 1001;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public T getData() {
        return data;
    }

    public String getMessage() {
        return errMsg;
    }

    @Nullable
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(@Nullable Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }
}
