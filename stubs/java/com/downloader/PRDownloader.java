// Small working replacement for PRDownloader: keeps the timeouts and starts building a download.
package com.downloader;

import android.content.Context;

/**
 * PRDownloader also has pause, resume and cancel; these do not.
 */
public final class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName, config);
    }
}
