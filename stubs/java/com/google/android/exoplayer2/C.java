// Stand-in for ExoPlayer 2 (renderer not rebuilt): the constant the app passes as the video scaling mode.
package com.google.android.exoplayer2;

public final class C {
    public static final int VIDEO_SCALING_MODE_SCALE_TO_FIT = 1;

    private C() {
    }
}
