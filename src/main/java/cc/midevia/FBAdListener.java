/*
 * Loads a Facebook interstitial ad for the given activity and shows it as soon as it has loaded.
 * The class registers itself as the ad's listener, so onAdLoaded acts on the interstitial that
 * loadInterstitialAd created last. The other callbacks, including onError, take no action.
 */
package cc.midevia;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FBAdListener implements InterstitialAdListener{
    
    private InterstitialAd interstitial;
    private OFActivity ofactivity;

    FBAdListener(OFActivity ofActivity){
        ofactivity = ofActivity;
    }

    /**
     * Each call destroys and replaces the previous ad object, so onAdLoaded shows the most recently
     * requested ad.
     */
    public void loadInterstitialAd(String placementId){
        if (interstitial != null) {
            interstitial.destroy();
        }
        interstitial = new InterstitialAd(ofactivity, placementId);
        // The listener is set before loadAd so the load result reaches onAdLoaded or onError on
        // this object.
        interstitial.setAdListener(this);
        interstitial.loadAd();
    }
    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows the field, not the ad argument passed in.
        interstitial.show();
    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }
}
