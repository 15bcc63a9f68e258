// Stand-in for Unity Ads (not served): options of an ad show.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
