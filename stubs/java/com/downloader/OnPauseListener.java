// Small working replacement for PRDownloader: told when a download pauses (never, here).
package com.downloader;

public interface OnPauseListener {
    void onPause();
}
