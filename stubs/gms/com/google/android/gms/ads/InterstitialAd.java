// Stand-in for the Google Play services ads class of this name, which no registry here serves. No
// ad network exists here: a load gives a blank ad at once when the device is online, and showing it
// uses it up and reports it closed, so the app's own throttling runs for real.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * A full-screen ad that is loaded first and shown later.
 */
public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context pContext) {
        mContext = pContext;
    }

    public void setAdUnitId(String pAdUnitId) {
        mAdUnitId = pAdUnitId;
    }

    public void setAdListener(AdListener pAdListener) {
        mAdListener = pAdListener;
    }

    public void loadAd(AdRequest pAdRequest) {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        mLoaded = network != null && network.isConnected();
        Log.i(TAG, (mLoaded ? "loaded " : "offline, not loaded ") + mAdUnitId);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Log.i(TAG, "shown " + mAdUnitId);
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
