/*
 * Tracks whether the device has a connected active network and tells subscribed listeners when
 * that changes. The constructor records the current state and registers a receiver for the
 * platform's connectivity broadcast. On each broadcast the receiver queries the state again
 * through isConnected. Only when the state differs from the stored one does it store the new state
 * and call onConnected or onDisconnected on each listener. subscribe and unsubscribe only edit the
 * listener set.
 */
package ge.lanmaster.catalogue.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Watches the system's connectivity changes and tells each subscriber when the connection comes or
 * goes.
 */
public class NetworkStateDealer {

    public interface NetworkStateListener {
        void onConnected();
        void onDisconnected();
    }

    private Context mContext;
    /**
     * Keeps subscribe order and holds each listener once; subscribing the same listener twice
     * leaves one entry, and it is told once per change.
     */
    private Set<NetworkStateListener> mListeners = new LinkedHashSet<NetworkStateListener>();
    private boolean mConnected;

    private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; the state is asked of the connectivity service
            // afresh.
            boolean connected = isConnected();
            // Only a change is told, so repeated broadcasts of the same state are ignored.
            if (connected != mConnected) {
                mConnected = connected;
                // A copy, so a listener may subscribe or unsubscribe while being told.
                for (NetworkStateListener listener : new ArrayList<NetworkStateListener>(mListeners)) {
                    if (connected) {
                        listener.onConnected();
                    } else {
                        listener.onDisconnected();
                    }
                }
            }
        }
    };

    public NetworkStateDealer(Context pContext) {
        mContext = pContext;
        // Read before the receiver is registered, so a first broadcast that reports the same state
        // notifies no one.
        mConnected = isConnected();
        mContext.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as disconnected, as does an active one that is not yet
        // connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    public void subscribe(NetworkStateListener pListener) {
        mListeners.add(pListener);
    }

    public void unsubscribe(NetworkStateListener pListener) {
        mListeners.remove(pListener);
    }
}
