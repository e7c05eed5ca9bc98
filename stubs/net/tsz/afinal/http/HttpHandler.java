package net.tsz.afinal.http;

/**
 * Stand-in for afinal's net.tsz.afinal.http.HttpHandler: the handle of a running FinalHttp request.
 */
public class HttpHandler<T> {

    private volatile boolean stop;

    /** Ends the request; no callback follows. */
    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }
}
