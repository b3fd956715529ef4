package com.hjq.http.exception;

/** Stand-in for EasyHttp (com.hjq.http, not served): a failed request. */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
