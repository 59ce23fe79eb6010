// Stand-in for the Unity Ads SDK (no ad inventory): never ready; initialize reports an error.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public final class UnityAds {

    /** No ad is ever shown, so no finish state is ever reported. */
    public enum FinishState {
    }

    public enum UnityAdsError {
        /**
         * Only NOT_INITIALIZED exists here, while the Unity Ads enum has more errors.
         */
        NOT_INITIALIZED
    }

    private static final List<IUnityAdsListener> LISTENERS = new ArrayList<>();

    private UnityAds() {
    }

    /**
     * Posts onUnityAdsError to every registered listener on the main looper. Each listener is
     * then dropped: no ad ever becomes ready, so nothing more would reach it.
     */
    public static void initialize(Context context, String gameId, boolean testMode) {
        // A listener added after this post runs is kept but never called, because nothing posts
        // again.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<IUnityAdsListener> listeners;
            synchronized (LISTENERS) {
                listeners = new ArrayList<>(LISTENERS);
                LISTENERS.clear();
            }
            for (IUnityAdsListener listener : listeners) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED,
                        "No ad inventory (Unity Ads stand-in)");
            }
        });
    }

    public static void addListener(IUnityAdsListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        // Nothing to show.
    }
}
