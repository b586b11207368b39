/*
 * Ad stand-in for Google Mobile Ads (see MobileAds): the events an ad reports.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
