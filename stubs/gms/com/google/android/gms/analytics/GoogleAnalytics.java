// Stand-in for the Google Play services analytics class of this name, which no registry here
// serves: only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Makes the trackers, from a tracking id or from a tracker settings file.
 */
public class GoogleAnalytics {

    private final Context mContext;

    private GoogleAnalytics(Context pContext) {
        mContext = pContext;
    }

    public static GoogleAnalytics getInstance(Context pContext) {
        return new GoogleAnalytics(pContext.getApplicationContext());
    }

    public Tracker newTracker(String pTrackingId) {
        return new Tracker(pTrackingId);
    }

    /**
     * Takes the tracking id from the ga_trackingId string of the given xml resource.
     */
    public Tracker newTracker(int pConfigResId) {
        String trackingId = null;
        XmlResourceParser parser = mContext.getResources().getXml(pConfigResId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker settings " + pConfigResId, e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
