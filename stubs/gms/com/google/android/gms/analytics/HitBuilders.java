// Stand-in for the Google Play services analytics class of this name, which no registry here
// serves: only the members the app calls.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a Tracker sends; each build() gives the hit's fields.
 */
public class HitBuilders {

    private static Map<String, String> hit(String pType) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("type", pType);
        return fields;
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            return hit("screenview");
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mFields = hit("event");

        public EventBuilder setCategory(String pCategory) {
            mFields.put("category", pCategory);
            return this;
        }

        public EventBuilder setAction(String pAction) {
            mFields.put("action", pAction);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }

    public static class ExceptionBuilder {
        private final Map<String, String> mFields = hit("exception");

        public ExceptionBuilder setDescription(String pDescription) {
            mFields.put("description", pDescription);
            return this;
        }

        public ExceptionBuilder setFatal(boolean pFatal) {
            mFields.put("fatal", String.valueOf(pFatal));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }
}
