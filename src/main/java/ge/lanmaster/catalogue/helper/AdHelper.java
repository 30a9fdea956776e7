/*
 * Manages one interstitial ad: it loads the ad on construction, reloads after each close or on
 * reconnect, and shows it only when it is loaded and a cooldown has passed. Closing an ad sets the
 * next allowed time to now plus the subclass's show delay plus any click bonus earned. Leaving the
 * app through the ad earns that bonus once and sends an analytics click event. A shown ad appears
 * after a random wait of up to 30 seconds unless noDelay is set.
 */
package ge.lanmaster.catalogue.helper;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.interfaces.IAdHelper;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;

import java.util.Date;
import java.util.List;

public abstract class AdHelper implements IAdHelper, NetworkStateDealer.NetworkStateListener {
	protected Context mContext;
	private ITrackerFactory mTrackerFactory;
	private InterstitialAd mInterstitialAd;
	/**
	 * Epoch milliseconds before which showInterstitial shows nothing. It starts at 0, so the first
	 * loaded ad can show at once.
	 */
	private long mNextAdTime;
	private long mBonusTime;

	protected abstract String getInterstitialAdUnitId();
	protected abstract long getAdClickBonus();
	protected abstract long getAdShowDelay();
	protected abstract List<String> getDebugDeviceIds();
	
	public AdHelper(Context pContext, ITrackerFactory pTrackerFactory){
		mContext = pContext;
        mTrackerFactory = pTrackerFactory;
		mInterstitialAd = new InterstitialAd(pContext);
		mInterstitialAd.setAdUnitId(getInterstitialAdUnitId());
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
				// Example: with a 60000 ms delay and a 120000 ms bonus, the next ad may show three
				// minutes after this close.
				mNextAdTime = new Date().getTime() + getAdShowDelay() + mBonusTime;
			}
			
			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				// The bonus is granted only while none is pending, so repeated leave-app events
				// before the next showInterstitial count once.
				if(mBonusTime == 0){
					mBonusTime += getAdClickBonus();
					Tracker tracker = mTrackerFactory.getTracker(TrackerName.APP_TRACKER);
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory(pContext.getString(R.string.analytics_category_ads))
							.setAction(pContext.getString(R.string.analytics_action_interstitial_click))
							.build());
				}
			}
		});
		loadInterstitial();
	}

	@Override
	public void showInterstitial() {
		showInterstitial(false);
	}

	@Override
	public void showInterstitial(boolean noDelay) {
		// Any bonus from the last ad was already added to mNextAdTime when it closed. Clearing it
		// here lets the next ad's click earn it again.
		mBonusTime = 0;
		if(mInterstitialAd.isLoaded()){
			long now = new Date().getTime();
			if(now > mNextAdTime){
				// A Handler created without a looper binds to the calling thread's looper, so this
				// must run on a thread that has one. Math.random() is in [0, 1), so the wait
				// ranges from 0 to just under 30000 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mInterstitialAd.show();
					}
				}, noDelay ? 0 : (long) (30 * 1000 * Math.random()));
			}
		} else {
			// No ad is ready, so a load is started instead; a later call can show it.
			loadInterstitial();
		}
	}
	
	@Override
	public void loadInterstitial(){
        // The emulator and each of the subclass's debug device ids are registered to receive test
        // ads.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        // Register debug devices as test devices
        for(String deviceId : getDebugDeviceIds()){
            adRequestBuilder.addTestDevice(deviceId);
        }
		mInterstitialAd.loadAd(adRequestBuilder.build());
	}


    @Override
    public void onConnected() {
        // Reloads after connectivity returns, but only when no ad is already loaded.
        if(!mInterstitialAd.isLoaded()){
            loadInterstitial();
        }
    }

    @Override
    public void onDisconnected() {

    }
}
