package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.exception.HttpException: a failed HttpUtils request.
 */
public class HttpException extends Exception {

    private final int exceptionCode;

    /** exceptionCode: the HTTP status when the server refused, else 0. */
    public HttpException(int exceptionCode, String message, Throwable cause) {
        super(message, cause);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
