// Stand-in for ExoPlayer 2 (renderer not rebuilt): makes the player.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Both arguments are ignored here; ExoPlayer uses them to build its renderers.
        return new SimpleExoPlayer();
    }
}
