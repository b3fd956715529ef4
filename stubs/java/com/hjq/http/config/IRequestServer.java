package com.hjq.http.config;

import com.hjq.http.model.RequestBodyType;

/** Stand-in for EasyHttp (com.hjq.http, not served): the server that request paths are relative to. */
public interface IRequestServer {

    String getHost();

    default IRequestBodyStrategy getBodyType() {
        return RequestBodyType.JSON;
    }
}
