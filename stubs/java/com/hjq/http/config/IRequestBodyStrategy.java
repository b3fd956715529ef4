package com.hjq.http.config;

/** Stand-in for EasyHttp (com.hjq.http, not served): how a request's parameters become its body. */
public interface IRequestBodyStrategy {
}
