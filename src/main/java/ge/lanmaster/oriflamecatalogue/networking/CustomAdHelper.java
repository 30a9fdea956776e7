/*
 * Supplies the app-specific ad settings that the shared ad helper asks for: a show delay, a click
 * bonus, the interstitial ad unit id read from string resources, and a list of debug device ids.
 */
package ge.lanmaster.oriflamecatalogue.networking;

import android.content.Context;

import ge.lanmaster.catalogue.helper.AdHelper;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;
import ge.lanmaster.oriflamecatalogue.R;

import java.util.ArrayList;
import java.util.List;

public class CustomAdHelper extends AdHelper {

    private List<String> mDebugDeviceIds;

    public CustomAdHelper(Context pContext, ITrackerFactory pTrackerFactory) {
        super(pContext, pTrackerFactory);
    }

    @Override
    protected long getAdShowDelay() {
        // 180000 equals three minutes in milliseconds.
        return 180000L;
    }

    @Override
    protected long getAdClickBonus() {
        // 120000 equals two minutes in milliseconds.
        return 120000L;
    }

    @Override
    protected String getInterstitialAdUnitId() {
        // mContext comes from the base class, which the constructor fills through super.
        return mContext.getString(R.string.customize_google_admob_interstitial_ad_unit1_id);
    }

    @Override
    protected List<String> getDebugDeviceIds() {

        // The list is built on the first call and the same instance is returned on every later
        // call.
        if (mDebugDeviceIds == null) {
            mDebugDeviceIds = new ArrayList<>(0);

            mDebugDeviceIds.add("1ED1F686401D2759826D338B543A8D93");

            mDebugDeviceIds.add("D76029216EB6D4190BCEB2F032C3F564");
        }

        return mDebugDeviceIds;
    }
}
