// Stand-in for the Google Play services ads class of this name, which no registry here serves:
// only the members the app calls.
package com.google.android.gms.ads;

/**
 * A request for one ad. With no ad network here, every device gets the same blank ad.
 */
public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    public static class Builder {

        public Builder addTestDevice(String pDeviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
