/*
 * Application base class that builds shared services once per process in onCreate and hands them
 * out through getters. Subclasses supply the preferences key, service intent factory, ad helper
 * and tracker factory. Creation order matters: the bitmap cache is built from the screen size
 * provider, and the image loader is built from both the request queue and the cache. onCreate also
 * puts an analytics exception reporter in front of whichever default uncaught exception handler
 * was installed before it.
 */
package ge.lanmaster.catalogue;

import android.support.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.ExceptionReporter;

import ge.lanmaster.catalogue.helper.NetworkStateDealer;
import ge.lanmaster.catalogue.helper.PreferencesHelper;
import ge.lanmaster.catalogue.helper.ScreenSizeProvider;
import ge.lanmaster.catalogue.helper.TrackerName;
import ge.lanmaster.catalogue.interfaces.IAdHelper;
import ge.lanmaster.catalogue.interfaces.IScreenSizeProvider;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;
import ge.lanmaster.catalogue.model.LruBitmapCache;
import ge.lanmaster.catalogue.service.IServiceIntentFactory;

public abstract class BaseStaticContext extends MultiDexApplication {
    protected IScreenSizeProvider mScreenSizeProvider;
    protected RequestQueue mRequestQueue;
    protected LruBitmapCache mBitmapCache;
    protected ImageLoader mImageLoader;
    protected PreferencesHelper mPreferenceHelper;
    protected NetworkStateDealer mNetworkStateDealer;
    
    public abstract String getApplicationPreferencesKey();
    public abstract IServiceIntentFactory getServiceIntentFactory();
    public abstract IAdHelper getAdHelper();
    public abstract ITrackerFactory getTrackerFactory();

    @Override
    public void onCreate() {
        super.onCreate();
        // Each field is built only while still null, so a subclass that assigns one before calling
        // super.onCreate keeps its own instance.
        if(mNetworkStateDealer == null){
            mNetworkStateDealer = new NetworkStateDealer(this);
        }
        if(mPreferenceHelper == null){
            mPreferenceHelper = new PreferencesHelper(this, getApplicationPreferencesKey());
        }
        if(mScreenSizeProvider == null){
            mScreenSizeProvider = new ScreenSizeProvider(this);
        }
        // Must come after the screen size provider, which the cache is constructed from.
        if(mBitmapCache == null){
            mBitmapCache = new LruBitmapCache(mScreenSizeProvider);
        }
        if(mRequestQueue == null){
            mRequestQueue = Volley.newRequestQueue(this);
        }
        // Must come after both the queue and the cache, since the loader is wired to them.
        if(mImageLoader == null){
            mImageLoader = new ImageLoader(mRequestQueue, mBitmapCache);
        }
        // The previous default handler is passed in so the reporter can chain to it.
        // getTrackerFactory is called here, so the subclass must return a working factory by this
        // point.
        ExceptionReporter myHandler = new ExceptionReporter(getTrackerFactory().getTracker(TrackerName.APP_TRACKER), Thread.getDefaultUncaughtExceptionHandler(), this);
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
    }

    /**
     * These getters return null if called before onCreate has run.
     */
    public NetworkStateDealer getNetworkStateDealer() {
        return mNetworkStateDealer;
    }

    public PreferencesHelper getPreferenceHelper() {
        return mPreferenceHelper;
    }

    public LruBitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
