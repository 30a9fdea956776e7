// Stand-in for the Google Play services analytics class of this name, which no registry here
// serves. Nothing can receive a hit here, so each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends hits for one tracking id, each with the screen set last.
 */
public class Tracker {

    private static final String TAG = "Tracker";

    private final String mTrackingId;
    private String mScreenName;

    Tracker(String pTrackingId) {
        mTrackingId = pTrackingId;
    }

    public void setScreenName(String pScreenName) {
        mScreenName = pScreenName;
    }

    public void send(Map<String, String> pHit) {
        Map<String, String> hit = new TreeMap<String, String>(pHit);
        hit.put("screen", mScreenName);
        Log.i(TAG, mTrackingId + " " + hit);
    }
}
