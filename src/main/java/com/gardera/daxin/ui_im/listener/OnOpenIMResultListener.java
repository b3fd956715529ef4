/*
 * Receives the outcome of an OpenIM call: success data, or an error code with its message.
 */
package com.gardera.daxin.ui_im.listener;

public interface OnOpenIMResultListener<T> {
    void onSuccess(T data);
    void onFailure(int code, String errorMsg);
}
