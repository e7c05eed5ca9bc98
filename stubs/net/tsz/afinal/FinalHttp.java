/*
 * Downloads a URL into a file on a worker thread and posts every callback to the main looper,
 * where it is dropped once the returned handle is stopped; of afinal's FinalHttp only this
 * download is offered, and the connection comes from ServerSetting.open rather than from an HTTP
 * client.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import livewp.server.ServerSetting;

/**
 * Stand-in for afinal's net.tsz.afinal.FinalHttp (not served by any registry): a file download on a
 * worker thread with java.net.HttpURLConnection, sent where the livewp.server setting points
 * (ServerSetting.url), its callbacks posted to the main thread.
 */
public class FinalHttp {

    private static final int TIMEOUT = 30000;

    /** Progress is reported at most this often, and once at the end. */
    private static final long LOADING_RATE = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets nothing up in this stub, unlike afinal, whose constructor builds its HTTP client and
     * that client's settings.
     */
    public FinalHttp() {
    }

    /**
     * Downloads url into the file target; with isResume, an existing file is continued from its end.
     * The callback gets onStart, onLoading(total, current), then onSuccess(file) or onFailure; nothing
     * after the handler is stopped.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean isResume,
            final AjaxCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        new Thread("FinalHttp download") {
            @Override
            public void run() {
                post(handler, new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                try {
                    final File file = fetch(handler, url, new File(target), isResume, callBack);
                    post(handler, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (final StatusException e) {
                    fail(handler, callBack, e, e.code);
                } catch (final IOException e) {
                    fail(handler, callBack, e, 0);
                }
            }
        }.start();
        return handler;
    }

    private File fetch(HttpHandler<File> handler, String url, File file, boolean isResume,
            final AjaxCallBack<File> callBack) throws IOException {
        HttpURLConnection connection = ServerSetting.open(url, TIMEOUT, TIMEOUT);
        try {
            long start = isResume && file.exists() ? file.length() : 0;
            if (start > 0) {
                connection.setRequestProperty("RANGE", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new StatusException(code);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long length = connection.getContentLength();
            final long total = length < 0 ? -1 : start + length;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] chunk = new byte[8192];
                long current = start;
                long reported = 0;
                long reportedCurrent = -1;
                int n;
                while ((n = in.read(chunk)) != -1) {
                    if (handler.isStop()) {
                        throw new IOException("download stopped");
                    }
                    out.write(chunk, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - reported >= LOADING_RATE) {
                        reported = now;
                        reportedCurrent = current;
                        loading(handler, callBack, total, current);
                    }
                }
                if (reportedCurrent != current || total < 0) {
                    loading(handler, callBack, total < 0 ? current : total, current);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }

    private void loading(HttpHandler<File> handler, final AjaxCallBack<File> callBack, final long total,
            final long current) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current);
            }
        });
    }

    private void fail(HttpHandler<File> handler, final AjaxCallBack<File> callBack, final Throwable t,
            final int errorNo) {
        post(handler, new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, t.getMessage());
            }
        });
    }

    private void post(final HttpHandler<File> handler, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isStop()) {
                    callback.run();
                }
            }
        });
    }

    private static class StatusException extends IOException {
        final int code;

        StatusException(int code) {
            super("response status error code:" + code);
            this.code = code;
        }
    }
}
