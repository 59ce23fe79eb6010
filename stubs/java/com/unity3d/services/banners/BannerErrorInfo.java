// Stand-in for the Unity Ads SDK (no ad inventory): the error a banner load reports.
package com.unity3d.services.banners;

/**
 * This class carries no error code or message, unlike the Unity Ads class.
 */
public final class BannerErrorInfo {

    BannerErrorInfo() {
    }
}
