package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo: the answer to a request.
 */
public class ResponseInfo<T> {

    public final T result;

    public final int statusCode;

    public final String reasonPhrase;

    public ResponseInfo(T result, int statusCode, String reasonPhrase) {
        this.result = result;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }
}
