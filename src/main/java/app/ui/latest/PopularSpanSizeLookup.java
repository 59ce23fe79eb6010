package app.ui.latest;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Two columns; ad slots land at positions 6, 13, 20, matching fragment insertion.
 */
public final class PopularSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    PopularSpanSizeLookup() {}

    // every seventh position is an ad slot spanning both columns
    @Override
    public int getSpanSize(int position) {
        if ((position + 1) % 7 == 0) {
            return 2;
        }
        return 1;
    }

}
