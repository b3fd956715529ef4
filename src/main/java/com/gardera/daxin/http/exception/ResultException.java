/*
 * Wraps a failed result as an EasyHttp HttpException while keeping the whole HttpData reply, so
 * error handlers can read its fields beyond the message.
 */
package com.gardera.daxin.http.exception;

import androidx.annotation.NonNull;

import com.hjq.http.exception.HttpException;
import com.gardera.daxin.http.model.HttpData;

public final class ResultException extends HttpException {

    /** 结果实体 */
    private final HttpData<?> mData;

    public ResultException(String message, HttpData<?> data) {
        super(message);
        mData = data;
    }

    public ResultException(String message, Throwable cause, HttpData<?> data) {
        super(message, cause);
        mData = data;
    }

    /**
     * 获取请求结果实体
     */
    @NonNull
    public HttpData<?> getHttpData() {
        // Returns the same instance given to the constructor.
        return mData;
    }
}
