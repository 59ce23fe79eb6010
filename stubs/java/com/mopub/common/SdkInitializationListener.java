// Stand-in for the MoPub SDK (no ad inventory): the callback of MoPub.initializeSdk.
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
