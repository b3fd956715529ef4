package com.hjq.http.request;

import com.hjq.http.config.IRequestApi;

/** Stand-in for EasyHttp (com.hjq.http, not served): a request being built. */
public abstract class HttpRequest {

    protected IRequestApi mRequestApi;

    public HttpRequest api(IRequestApi api) {
        mRequestApi = api;
        return this;
    }
}
