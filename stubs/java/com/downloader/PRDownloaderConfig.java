// Small working replacement for PRDownloader: the connect and read timeouts, in milliseconds.
package com.downloader;

public final class PRDownloaderConfig {
    private final int connectTimeout;
    private final int readTimeout;

    private PRDownloaderConfig(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Only timeouts are set here; PRDownloader's builder also sets the user agent, the HTTP client
     * and whether downloads are kept for resuming.
     */
    public static final class Builder {
        private int connectTimeout = 20000;
        private int readTimeout = 20000;

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public PRDownloaderConfig build() {
            return new PRDownloaderConfig(connectTimeout, readTimeout);
        }
    }
}
