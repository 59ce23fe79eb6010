// Stand-in for ExoPlayer 2 (renderer not rebuilt): plays nothing; prepare() keeps the source and reports buffering, then ready.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int repeatMode;
    private boolean playWhenReady;
    private int videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean released;

    SimpleExoPlayer() {
    }

    /** Keeps the source; the two state reports are posted, as callers add their listener after this call. */
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        mainHandler.post(() -> {
            report(Player.STATE_BUFFERING);
            // State stops at ready here, as nothing plays; ExoPlayer reports ended once media
            // finishes without repeat.
            report(Player.STATE_READY);
        });
    }

    private void report(int playbackState) {
        for (Player.EventListener listener : listeners) {
            if (released) {
                return;
            }
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        // No state report follows here, while ExoPlayer calls onPlayerStateChanged when this value
        // changes.
        this.playWhenReady = playWhenReady;
    }

    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    /** A released player reports nothing more. */
    public void release() {
        released = true;
    }
}
