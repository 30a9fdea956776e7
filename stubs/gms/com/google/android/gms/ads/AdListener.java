// Stand-in for the Google Play services ads class of this name, which no registry here serves:
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * Told what happens to an interstitial ad.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
