/*
 * Returns the analytics Tracker that belongs to a given TrackerName.
 */
package ge.lanmaster.catalogue.interfaces;

import com.google.android.gms.analytics.Tracker;

import ge.lanmaster.catalogue.helper.TrackerName;

public interface ITrackerFactory
{
    Tracker getTracker(TrackerName trackerId);
}
