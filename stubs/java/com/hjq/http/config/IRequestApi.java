package com.hjq.http.config;

/** Stand-in for EasyHttp (com.hjq.http, not served): a request's path, relative to the server's host. */
public interface IRequestApi {

    String getApi();
}
