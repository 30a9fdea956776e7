/*
 * Opens the app's private SharedPreferences file, named by the key given at construction, and
 * names the keys stored there for the chosen language and country codes.
 */
package ge.lanmaster.catalogue.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    private Context mContext;
    private String mAppKey;

    public PreferencesHelper(Context pContext, String pAppKey){
        mContext = pContext;
        mAppKey = pAppKey;
    }

    public SharedPreferences get(){
        // The preferences are fetched from the context on each call rather than kept in a field.
        return mContext.getSharedPreferences(mAppKey, Context.MODE_PRIVATE);
    }

    public interface PreferenceKeys {
        String LANGUAGE_CODE = "LANGUAGE_CODE";
        String COUNTRY_CODE = "COUNTRY_CODE";
    }
}
