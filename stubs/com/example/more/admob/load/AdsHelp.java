package com.example.more.admob.load;

// Stand-in for the app's ad helper over the ad SDK: there is no ad network here,
// so no interstitial shows and the listener hears at once that it closed.
public class AdsHelp {
    private static final AdsHelp instance = new AdsHelp();

    public static AdsHelp getInstance() {
        return instance;
    }

    public void showInterstitialAd(AdCloseListener listener) {
        listener.onAdClosed();
    }
}
