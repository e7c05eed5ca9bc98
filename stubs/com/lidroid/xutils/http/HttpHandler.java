package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler: the handle of a running HttpUtils request.
 */
public class HttpHandler<T> {

    private volatile boolean cancelled;

    /** Ends the request; no callback follows. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
