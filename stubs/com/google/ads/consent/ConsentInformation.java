// Stand-in for the ad consent SDK (not served): no consent service, so every update request fails.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onFailedToUpdateConsentInfo("No consent service is available"));
    }

    // The location is never known here.
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
