package com.soltara.malayalamvs.activity;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * With two spans, positions 6, 13, 20 and so on take full width. These match the ad rows.
 */
public final class SearchGridSpanLookup extends GridLayoutManager.SpanSizeLookup {
    SearchGridSpanLookup() {}

    // every seventh row (the ad row) spans both columns
    @Override
    public int getSpanSize(int position) {
        return (position + 1) % 7 == 0 ? 2 : 1;
    }
}
