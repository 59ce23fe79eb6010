// Small working replacement for PRDownloader: told when a download is cancelled (never, here).
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
