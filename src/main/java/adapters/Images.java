/*
 * Loads row images over a Volley queue that is made on the first show with a non-empty URL. stop
 * ends the queue and clears the field, so a later show builds another. Each image is decoded at
 * most 400 by 400 in RGB_565, and a failure leaves the view blank.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/** Shows the grids' thumbnails and wallpapers from their URLs, over one Volley queue per grid. */
public final class Images {

    private final Context context;
    private RequestQueue queue;

    public Images(Context context) {
        this.context = context;
    }

    /** Shows the image at url in view; the view's tag drops an answer meant for an earlier row. */
    public void show(ImageView view, String url) {
        // Cleared first so a recycled view never keeps the previous row's image, even when the new
        // URL is null or empty.
        view.setImageDrawable(null);
        view.setTag(url);
        if (url == null || url.isEmpty()) {
            return;
        }
        if (queue == null) {
            queue = Volley.newRequestQueue(context != null ? context : view.getContext());
        }
        queue.add(new ImageRequest(url, bitmap -> {
            if (url.equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }, 400, 400, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> { }));
    }

    public void stop() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
    }
}
