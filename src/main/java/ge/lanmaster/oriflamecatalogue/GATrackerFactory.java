/*
 * Creates Google Analytics trackers on demand and caches one per TrackerName, so all callers
 * asking for the same name share an instance. getTracker is synchronized, so concurrent first
 * calls cannot build two trackers for one name.
 */
package ge.lanmaster.oriflamecatalogue;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ge.lanmaster.catalogue.helper.TrackerName;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;

import java.util.HashMap;

public class GATrackerFactory implements ITrackerFactory {

    private Context mContext;
    private HashMap<TrackerName, Tracker> mGoogleAnalyticsTrackers;

    public GATrackerFactory(Context pContext) {
        mContext = pContext;
        mGoogleAnalyticsTrackers = new HashMap<TrackerName, Tracker>();
    }

    public synchronized Tracker getTracker(TrackerName pTrackerId) {

        if (!mGoogleAnalyticsTrackers.containsKey(pTrackerId))
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);

            Tracker t = null;

            // The app tracker is built from a property id string resource; the global and
            // ecommerce trackers are built from XML configurations.
            switch(pTrackerId) {

                case APP_TRACKER: {
                    t = analytics.newTracker(mContext.getString(R.string.google_analytics_property_id));
                    break;
                }
                case GLOBAL_TRACKER: {
                    t = analytics.newTracker(R.xml.global_tracker);
                    break;
                }
                case ECOMMERCE_TRACKER: {
                    t = analytics.newTracker(R.xml.ecommerce_tracker);
                    break;
                }
            }

            // Stored after the first creation, so later calls return the cached tracker without
            // going back to GoogleAnalytics.
            mGoogleAnalyticsTrackers.put(pTrackerId, t);
        }

        return mGoogleAnalyticsTrackers.get(pTrackerId);
    }

}
