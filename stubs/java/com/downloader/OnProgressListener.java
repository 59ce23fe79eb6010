// Small working replacement for PRDownloader: reports bytes downloaded so far.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
