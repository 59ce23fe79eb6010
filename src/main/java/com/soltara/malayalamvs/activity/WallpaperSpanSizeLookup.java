package com.soltara.malayalamvs.activity;

import androidx.recyclerview.widget.GridLayoutManager;

public final class WallpaperSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    WallpaperSpanSizeLookup() {}

    // Every seventh cell is the ad placeholder and spans both columns.
    @Override
    public int getSpanSize(int position) {
        // Positions 6, 13 and 20 return 2, and every other position takes one column.
        return (position + 1) % 7 == 0 ? 2 : 1;
    }
}
