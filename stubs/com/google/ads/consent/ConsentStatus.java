// Stand-in for the ad consent SDK (not served): the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }
