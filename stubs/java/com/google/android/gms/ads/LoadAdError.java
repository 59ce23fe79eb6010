// Stand-in for the AdMob SDK (no ad inventory): the error of a load, which always fails.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
