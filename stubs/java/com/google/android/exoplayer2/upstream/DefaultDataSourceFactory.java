// Stand-in for ExoPlayer 2 (renderer not rebuilt): the data source factory handed to the media source factory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
