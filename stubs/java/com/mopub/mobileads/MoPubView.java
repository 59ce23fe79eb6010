// Stand-in for the MoPub SDK (no ad inventory): an empty banner view that never shows an ad.
package com.mopub.mobileads;

import android.content.Context;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        // No ad inventory: nothing is loaded and nothing is reported.
    }

    public void destroy() {
        // Nothing was loaded, so nothing is held.
    }
}
