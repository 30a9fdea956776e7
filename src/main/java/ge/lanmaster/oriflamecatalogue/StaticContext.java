/*
 * Application-wide container that builds this app's service intent factory, analytics tracker
 * factory and ad helper, and serves them through the BaseStaticContext getters.
 */
package ge.lanmaster.oriflamecatalogue;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.interfaces.IAdHelper;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;
import ge.lanmaster.catalogue.service.IServiceIntentFactory;
import ge.lanmaster.oriflamecatalogue.networking.CustomAdHelper;
import ge.lanmaster.oriflamecatalogue.service.ServiceIntentFactory;

public class StaticContext extends BaseStaticContext {

    private String APPLICATION_PREFS_KEY = "ORIFLAME_APP_PREFERENCES";

    private IServiceIntentFactory mServiceIntentFactory;
    private ITrackerFactory mTrackerFactory;
    private IAdHelper mAdHelper;

    public void onCreate() {

        // Built before super.onCreate; the ad helper takes the tracker factory, so it has to be
        // created after it.
        mServiceIntentFactory = new ServiceIntentFactory();
        mTrackerFactory = new GATrackerFactory(this);
        mAdHelper = new CustomAdHelper(this, mTrackerFactory);

        super.onCreate();

        // Runs after super.onCreate, which must leave the inherited mNetworkStateDealer set; the
        // cast holds because mAdHelper is assigned a CustomAdHelper above.
        mNetworkStateDealer.subscribe((CustomAdHelper) mAdHelper);
    }

    @Override
    public String getApplicationPreferencesKey() {
        return APPLICATION_PREFS_KEY;
    }

    @Override
    public IAdHelper getAdHelper() {
        return mAdHelper;
    }

    @Override
    public IServiceIntentFactory getServiceIntentFactory() {
        return mServiceIntentFactory;
    }

    @Override
    public ITrackerFactory getTrackerFactory() {
        return mTrackerFactory;
    }

}
