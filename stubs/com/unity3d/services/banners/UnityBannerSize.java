// Stand-in for Unity Ads banners (not served): a banner's size in dp, unused as no banner is shown.
package com.unity3d.services.banners;

public class UnityBannerSize {

    public UnityBannerSize(int width, int height) {
    }
}
