package com.hjq.http.config;

import com.hjq.http.request.HttpRequest;

import java.lang.reflect.Type;

import okhttp3.Response;

/** Stand-in for EasyHttp (com.hjq.http, not served): turns responses into results and failures into exceptions. */
public interface IRequestHandler {

    /** Runs on the network thread; what it returns reaches onHttpSuccess, what it throws reaches requestFail. */
    Object requestSuccess(HttpRequest request, Response response, Type type) throws Exception;

    /** Runs on the network thread; what it returns reaches onHttpFail. */
    Throwable requestFail(HttpRequest request, Throwable throwable);
}
