/*
 * Each send runs its request on a new thread and routes onStart, onLoading, onSuccess and
 * onFailure through post, which drops a callback once the handle is cancelled, so nothing at all
 * is reported after cancel. Unlike xUtils, which aborts the underlying request on cancel, this
 * stub checks the flag only between chunks of a file part; otherwise the request still runs to its
 * end, unheard.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import livewp.server.ServerSetting;

/**
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (not served by any registry): sends a request's
 * body fields as multipart/form-data on a worker thread with java.net.HttpURLConnection, where the
 * livewp.server setting points (ServerSetting.url), reporting the upload's progress; its callbacks are
 * posted to the main thread. It keeps no cache.
 */
public class HttpUtils {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private int timeout = 15000;

    private int soTimeout = 15000;

    public HttpUtils() {
    }

    /** Nothing is cached. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpUtils configSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
        return this;
    }

    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<T> callBack) {
        final HttpHandler<T> handler = new HttpHandler<T>();
        new Thread("HttpUtils send") {
            @Override
            public void run() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final ResponseInfo<T> response = request(handler, method, url, params, callBack);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(response);
                        }
                    });
                } catch (final HttpException e) {
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }.start();
        return handler;
    }

    @SuppressWarnings("unchecked")
    private <T> ResponseInfo<T> request(HttpHandler<T> handler, HttpRequest.HttpMethod method, String url,
            RequestParams params, RequestCallBack<T> callBack) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = ServerSetting.open(url, timeout, soTimeout);
            connection.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
                writeMultipart(handler, connection, params, callBack);
            }
            int code = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            if (code >= 300) {
                throw new HttpException(code, reason, null);
            }
            String body = ServerSetting.readAll(connection.getInputStream());
            return new ResponseInfo<T>((T) body, code, reason);
        } catch (IOException e) {
            throw new HttpException(0, e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Writes the fields as multipart/form-data, reporting onLoading(total, current, true) as it goes. */
    private <T> void writeMultipart(HttpHandler<T> handler, HttpURLConnection connection, RequestParams params,
            final RequestCallBack<T> callBack) throws IOException {
        String boundary = "----livewp" + UUID.randomUUID().toString().replace("-", "");
        List<Object> parts = new ArrayList<Object>();
        for (Object[] param : params.getBodyParams()) {
            String name = (String) param[0];
            Object value = param[1];
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (value instanceof File) {
                head.append("; filename=\"").append(((File) value).getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n\r\n");
                parts.add(head.toString().getBytes("UTF-8"));
                parts.add(value);
                parts.add("\r\n".getBytes("UTF-8"));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .append(value == null ? "" : value).append("\r\n");
                parts.add(head.toString().getBytes("UTF-8"));
            }
        }
        parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long current = 0;
        byte[] chunk = new byte[8192];
        for (Object part : parts) {
            if (part instanceof File) {
                InputStream in = new FileInputStream((File) part);
                try {
                    int n;
                    while ((n = in.read(chunk)) != -1) {
                        if (handler.isCancelled()) {
                            throw new IOException("request cancelled");
                        }
                        out.write(chunk, 0, n);
                        current += n;
                        uploading(handler, callBack, total, current);
                    }
                } finally {
                    in.close();
                }
            } else {
                out.write((byte[]) part);
                current += ((byte[]) part).length;
                uploading(handler, callBack, total, current);
            }
        }
        out.close();
    }

    private <T> void uploading(HttpHandler<T> handler, final RequestCallBack<T> callBack, final long total,
            final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                // Progress is reported only while the body goes out. xUtils also calls onLoading
                // with isUploading false while it reads the response, but this stub reads the
                // response without reporting any progress.
                callBack.onLoading(total, current, true);
            }
        });
    }

    private void post(final HttpHandler<?> handler, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callback.run();
                }
            }
        });
    }
}
