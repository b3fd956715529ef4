/*
 * An EasyHttp HttpException subtype with a message and optional cause, letting handlers tell this
 * case apart by its type.
 */
package com.gardera.daxin.http.exception;

import com.hjq.http.exception.HttpException;

public final class TokenException extends HttpException {

    public TokenException(String message) {
        super(message);
    }

    public TokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
