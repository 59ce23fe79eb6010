// Small working replacement for PRDownloader: why a download failed (an HTTP error status, or a connection or file failure).
package com.downloader;

public final class Error {
    private final String message;
    private final boolean serverError;
    private final boolean connectionError;

    public Error(String message, boolean serverError, boolean connectionError) {
        this.message = message;
        this.serverError = serverError;
        this.connectionError = connectionError;
    }

    public String getMessage() {
        return message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }
}
