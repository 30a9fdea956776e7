/*
 * Identifies which analytics tracker a tracker factory should return.
 */
package ge.lanmaster.catalogue.helper;

public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER,
}
