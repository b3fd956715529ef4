package com.hjq.http.request;

import com.hjq.http.config.IRequestApi;

/** Stand-in for EasyHttp (com.hjq.http, not served): a POST request being built. */
public class PostRequest extends HttpRequest {

    @Override
    public PostRequest api(IRequestApi api) {
        super.api(api);
        return this;
    }
}
