// Stand-in for the AdMob SDK (no ad inventory): the status that MobileAds.initialize hands back.
package com.google.android.gms.ads.initialization;

/**
 * Empty here; AdMob's has getAdapterStatusMap.
 */
public interface InitializationStatus {
}
