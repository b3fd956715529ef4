package com.hjq.http.model;

import com.hjq.http.config.IRequestBodyStrategy;

/** Stand-in for EasyHttp (com.hjq.http, not served): the body formats a server accepts. */
public enum RequestBodyType implements IRequestBodyStrategy {
    FORM,
    JSON
}
