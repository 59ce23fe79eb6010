// Stand-in for ExoPlayer 2 (renderer not rebuilt): the resize mode constant for PlayerView.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;

    private AspectRatioFrameLayout() {
    }
}
