// Stand-in for the MoPub SDK (no ad inventory): the error a failed load reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists here, while MoPub's enum defines many more codes.
     */
    NO_FILL
}
