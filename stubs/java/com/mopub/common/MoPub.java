// Stand-in for the MoPub SDK (no ad inventory): initialization only reports that it is done.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MoPub {

    private MoPub() {
    }

    /** Calls the listener back, posted to the main looper. */
    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener listener) {
        // This always reports finished, without contacting any server or reading the
        // configuration.
        new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
    }
}
