// Small working replacement for PRDownloader: downloads the URL into dirPath/fileName on a worker thread; callbacks run on the main thread.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final PRDownloaderConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName, PRDownloaderConfig config) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        this.config = config;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    /** Nothing here pauses a download, so this listener is never called. */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /** Nothing here cancels a download, so this listener is never called. */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Returns nothing here, while PRDownloader's start returns an int download id that its pause,
     * resume and cancel calls take.
     */
    public void start(OnDownloadListener listener) {
        // Each download gets its own daemon thread here, while PRDownloader runs downloads on its
        // own executor.
        Thread worker = new Thread(() -> run(listener), "PRDownloader");
        worker.setDaemon(true);
        worker.start();
    }

    private void run(OnDownloadListener listener) {
        if (onStartOrResumeListener != null) {
            OnStartOrResumeListener startListener = onStartOrResumeListener;
            mainHandler.post(startListener::onStartOrResume);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.getConnectTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            int status = connection.getResponseCode();
            if (status >= 400) {
                fail(listener, new Error("HTTP " + status));
                return;
            }
            long total = connection.getContentLengthLong();
            File dir = new File(dirPath);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dirPath);
            }
            long current = 0;
            byte[] buffer = new byte[16 * 1024];
            // Writes straight into the target file from byte zero each time, while PRDownloader
            // writes a temporary file it can resume and renames it when done.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (onProgressListener != null) {
                        OnProgressListener progressListener = onProgressListener;
                        Progress progress = new Progress(current, total);
                        mainHandler.post(() -> progressListener.onProgress(progress));
                    }
                }
            }
            mainHandler.post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            fail(listener, new Error(String.valueOf(e)));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(OnDownloadListener listener, Error error) {
        mainHandler.post(() -> listener.onError(error));
    }
}
