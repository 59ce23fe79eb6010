// Stand-in for ExoPlayer 2 (renderer not rebuilt): playback state and repeat constants, and the listener the activities implement.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int REPEAT_MODE_ALL = 2;

    /** Every method has an empty body, so a listener overrides only what it needs. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onSeekProcessed() {
        }
    }
}
