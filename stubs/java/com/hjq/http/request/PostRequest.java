package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.config.IRequestApi;

import okhttp3.RequestBody;

/** Stand-in for EasyHttp (com.hjq.http, not served): a POST request being built. */
public class PostRequest extends HttpRequest {

    public PostRequest(LifecycleOwner owner) {
        super(owner);
    }

    @Override
    protected String getRequestMethod() {
        return "POST";
    }

    @Override
    public PostRequest api(IRequestApi api) {
        super.api(api);
        return this;
    }

    @Override
    public PostRequest api(String api) {
        super.api(api);
        return this;
    }

    @Override
    public PostRequest server(String host) {
        super.server(host);
        return this;
    }

    @Override
    public PostRequest tag(Object tag) {
        super.tag(tag);
        return this;
    }

    @Override
    public PostRequest body(RequestBody body) {
        super.body(body);
        return this;
    }
}
