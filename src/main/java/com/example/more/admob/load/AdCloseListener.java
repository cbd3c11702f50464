/*
 * Callback that AdsHelp.showInterstitialAd calls once the interstitial has closed.
 */
package com.example.more.admob.load;

public interface AdCloseListener {
    void onAdClosed();
}
