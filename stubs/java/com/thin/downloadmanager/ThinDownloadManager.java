// Stand-in for the ThinDownloadManager library: downloads each request on a worker thread and
// reports progress, completion or failure on the main looper.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {

    public static final int ERROR_DOWNLOAD_FAILED = 1001;

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager() {
    }

    /**
     * Each request starts its own new thread at once, unlike the library, which queues requests by
     * priority for a fixed pool of dispatcher threads and retries them by their retry policy; here
     * the priority and retry policy are ignored.
     */
    public int add(final DownloadRequest request) {
        final int id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        }, "download-" + id).start();
        return id;
    }

    private void download(final int id, DownloadRequest request) {
        final DownloadStatusListener listener = request.listener;
        File file = new File(request.destinationUri.getPath());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            final int status = conn.getResponseCode();
            if (status / 100 != 2) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDownloadFailed(id, status, "HTTP " + status);
                        }
                    }
                });
                return;
            }
            final long total = conn.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        final long downloaded = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(id, total, downloaded, progress);
                                }
                            }
                        });
                    }
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadComplete(id);
                    }
                }
            });
        } catch (final Exception e) {
            file.delete();
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadFailed(id, ERROR_DOWNLOAD_FAILED, String.valueOf(e.getMessage()));
                    }
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
