// Stand-in for the Audience Network SDK (its served build loads its code from a dex in its assets
// and needs Facebook's servers, neither of which runs here): see InterstitialAd.
package com.facebook.ads;

public interface Ad {
}
