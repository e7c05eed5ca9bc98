package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.http.callback.RequestCallBack: the callbacks of an
 * HttpUtils request, all called on the main thread.
 */
public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    /** isUploading: true while the body goes out, with total and current in bytes. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
