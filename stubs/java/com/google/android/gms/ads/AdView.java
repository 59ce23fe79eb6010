// Stand-in for the AdMob SDK (no ad inventory): an empty banner view whose loads always fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        // Nothing is ever shown, so the size is not kept.
    }

    /**
     * Setting it twice passes here, while AdMob throws IllegalStateException.
     */
    public void setAdUnitId(String adUnitId) {
        // Nothing is ever requested, so the unit id is not kept.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports onAdFailedToLoad to the listener, posted to the main looper. */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError("No ad inventory (AdMob stand-in)"));
            }
        });
    }

    /** Drops the listener: a destroyed banner reports nothing more. */
    public void destroy() {
        adListener = null;
    }
}
