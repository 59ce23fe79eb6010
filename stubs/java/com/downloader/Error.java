// Small working replacement for PRDownloader: why a download failed (an HTTP error status, or a connection or file failure).
package com.downloader;

/**
 * Only a message here; PRDownloader's Error also tells server from connection errors.
 */
public final class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
