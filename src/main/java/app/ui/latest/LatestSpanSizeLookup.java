/*
 * Span sizes for the two-column latest-videos grid.
 */
package app.ui.latest;

import androidx.recyclerview.widget.GridLayoutManager;

public final class LatestSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    LatestSpanSizeLookup() {
    }

    // Every seventh position spans both columns
    @Override
    public int getSpanSize(int position) {
        // Example: position 6 gives (6 + 1) % 7 == 0, so it takes 2 spans.
        return ((position + 1) % 7 == 0) ? 2 : 1;
    }
}
