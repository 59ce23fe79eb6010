// Stand-in for ExoPlayer 2 (renderer not rebuilt): a media source; it only keeps the Uri it was made for.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {
    /**
     * ExoPlayer's MediaSource has no such getter.
     */
    Uri getUri();
}
