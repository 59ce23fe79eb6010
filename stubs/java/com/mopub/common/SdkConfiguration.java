// Stand-in for the MoPub SDK (no ad inventory): an SDK configuration that carries nothing.
package com.mopub.common;

public final class SdkConfiguration {

    private SdkConfiguration() {
    }

    public static final class Builder {

        public Builder(String adUnitId) {
            // Nothing is ever requested, so the unit id is not kept.
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
