// Stand-in for the Audience Network SDK: see InterstitialAd. This one never fails to load.
package com.facebook.ads;

public class AdError {
}
