// Stand-in for ExoPlayer 2 (renderer not rebuilt): the track selector handed to the player factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {
    }
}
