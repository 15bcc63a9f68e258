/*
 * Static helpers around the Unity Ads SDK, never instantiated. initializeAds starts the SDK with
 * the game id and test flag. Each banner helper builds a 320x50 BannerView for its own placement,
 * attaches a listener, starts loading and adds the view to the caller's layout. showInterstitialAd
 * loads the interstitial placement and shows it only from the load-success callback. The two
 * static listener fields are shared state, overwritten on every interstitial call.
 */
package infinity.vk.com.focus.your.mind.Unity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

public class UnityAdsManager
{
    /**
     * Passed straight to UnityAds.initialize; false requests live ads rather than test ads.
     */
    public static final boolean TEST_MODE = false;
    /**
     * Both listeners are static, so each showInterstitialAd call replaces the ones set by the call
     * before it.
     */
    static IUnityAdsLoadListener loadListener;
    static IUnityAdsShowListener showListener;

    private static final String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";
    public static final String UNITY_BANNER_ID = "Banner_Android";
    public static final String UNITY_BANNER_CHARTS_VIEW_ID = "Banner_Stats_View";
    public static final String UNITY_BANNER_TASKS_VIEW_ID = "Banner_Tasks_View";

    public static final String UNITY_INTERSTITIAL_ID = "Interstitial_Android";

    /**
     * Run this before the banner or interstitial helpers, since their load calls depend on the SDK
     * having been started.
     */
    public static void initializeAds(Context context)
    {
        UnityAds.initialize(context, UNITY_GAME_ID, TEST_MODE);
    }

    // Show Banner Ad
    public static void showBannerAd(LinearLayout bannerLayout, Activity activity)
    {
        // The banner's listener methods are all empty, so load results, failures and clicks have
        // no effect here.
        UnityBannerListener unityBannerListener = new UnityBannerListener();
        BannerView bannerView = new BannerView(activity, UnityAdsManager.UNITY_BANNER_ID, new UnityBannerSize(320, 50));
        bannerView.setListener(unityBannerListener);

        // load() only starts fetching; the view is added right away and shows its ad once loading
        // finishes. Each call adds another BannerView to the layout without removing earlier ones.
        bannerView.load();
        bannerLayout.addView(bannerView);
    }

    // Show Banner Ad CHARTS
    public static void showBannerAdCharts(LinearLayout bannerLayout, Activity activity)
    {
        UnityBannerStatsListener unityBannerStatsListener = new UnityBannerStatsListener();
        // Same flow as showBannerAd, but it uses the charts placement id and its own listener
        // class.
        BannerView bannerView = new BannerView(activity, UnityAdsManager.UNITY_BANNER_CHARTS_VIEW_ID, new UnityBannerSize(320, 50));
        bannerView.setListener(unityBannerStatsListener);

        bannerView.load();
        bannerLayout.addView(bannerView);
    }

    // Show Banner Ad TASKS
    public static void showBannerAdTasks(LinearLayout bannerLayout, Activity activity)
    {
        UnityBannerTasksListener unityBannerTasksListener = new UnityBannerTasksListener();
        // Same flow again, with the tasks placement id.
        BannerView bannerView = new BannerView(activity, UnityAdsManager.UNITY_BANNER_TASKS_VIEW_ID, new UnityBannerSize(320, 50));
        bannerView.setListener(unityBannerTasksListener);

        bannerView.load();
        bannerLayout.addView(bannerView);
    }

    // Show Interstitial Ad
    public static void showInterstitialAd(Activity activity)
    {
        // The show listener is assigned before the load starts, because the load-success callback
        // reads the static field when the ad arrives.
        showListener = new IUnityAdsShowListener()
        {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message)
            {
                Log.e("UnityAdsExample", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            }

            @Override
            public void onUnityAdsShowStart(String placementId)
            {
                Log.v("UnityAdsExample", "onUnityAdsShowStart: " + placementId);
            }

            @Override
            public void onUnityAdsShowClick(String placementId)
            {
                Log.v("UnityAdsExample", "onUnityAdsShowClick: " + placementId);
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state)
            {
                Log.v("UnityAdsExample", "onUnityAdsShowComplete: " + placementId);
            }
        };

        // Success moves straight to showing the ad; failure only logs, so nothing is shown and no
        // retry is made.
        loadListener = new IUnityAdsLoadListener()
        {
            @Override
            public void onUnityAdsAdLoaded(String placementId)
            {
                // The activity captured from the outer call is used here. The ad is shown under
                // the fixed interstitial id rather than the placementId argument, so this listener
                // works only for that placement.
                UnityAds.show(activity, UnityAdsManager.UNITY_INTERSTITIAL_ID, new UnityAdsShowOptions(), showListener);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message)
            {
                Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
            }
        };

        // Starts the asynchronous load; this method returns before any ad appears.
        UnityAds.load(UnityAdsManager.UNITY_INTERSTITIAL_ID, loadListener);
    }

    //** ======== Unity Ads Callback Classes ======== **\\
    //** BANNER **\\
    private static class UnityBannerListener implements BannerView.IListener
    {
        /**
         * Empty callback bodies: a banner that fails to load leaves its view in the layout with no
         * ad, and nothing is logged. The charts and tasks listener classes below are identical.
         */
        @Override
        public void onBannerLoaded(BannerView bannerView)
        {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo)
        {

        }

        @Override
        public void onBannerClick(BannerView bannerView)
        {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView)
        {

        }
    }

    //** BANNER CHARTS **\\
    private static class UnityBannerStatsListener implements BannerView.IListener
    {
        @Override
        public void onBannerLoaded(BannerView bannerView)
        {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo)
        {

        }

        @Override
        public void onBannerClick(BannerView bannerView)
        {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView)
        {

        }
    }

    //** BANNER TASKS **\\
    private static class UnityBannerTasksListener implements BannerView.IListener
    {
        @Override
        public void onBannerLoaded(BannerView bannerView)
        {

        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo)
        {

        }

        @Override
        public void onBannerClick(BannerView bannerView)
        {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView)
        {

        }
    }
}
