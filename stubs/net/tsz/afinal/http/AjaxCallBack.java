package net.tsz.afinal.http;

/**
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack: the callbacks of a FinalHttp request, all
 * called on the main thread; each does nothing unless overridden.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    /** count: the whole size in bytes (-1 when unknown), current: the bytes so far. */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    /** errorNo: the HTTP status when the server refused, else 0. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
