// Stand-in for the Audience Network SDK's interstitial (its served build loads its code from a dex
// in its assets and needs Facebook's servers, neither of which runs here): loading always succeeds
// at once, and showing logs the placement shown.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(this);
    }

    /** Returns false, showing nothing, when no ad has loaded. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        Log.i("InterstitialAd", "Interstitial shown: " + placementId);
        listener.onInterstitialDisplayed(this);
        return true;
    }

    /** Releases the ad and its listener; it shows nothing after this. */
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
