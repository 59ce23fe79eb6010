// Stand-in for the AdMob SDK (no ad inventory): the error that a failed ad reports.
package com.google.android.gms.ads;

public class AdError {

    /**
     * Only a message; AdMob's also has a code and domain.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
