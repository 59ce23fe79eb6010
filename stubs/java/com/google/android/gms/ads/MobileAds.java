// Stand-in for the AdMob SDK (no ad inventory): initialization only reports that it is done.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

    private MobileAds() {
    }

    /** Calls the listener back, posted to the main looper. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The status here is empty, while AdMob's maps each adapter to its state.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() { }));
    }
}
