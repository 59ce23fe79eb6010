// Stand-in for the Unity Ads SDK (no ad inventory): banner size; nothing is shown, so it is not kept.
package com.unity3d.services.banners;

public final class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
