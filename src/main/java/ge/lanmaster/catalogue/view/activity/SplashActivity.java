/*
 * Shows a splash screen, and after a 1.5 second pause either opens the subclass's next screen if
 * the device is online or shows an alert whose callback retries the check. Both onResume and
 * onConnected start the check, and mConnectionCheckPending lets only one delayed check be queued
 * at a time.
 */
package ge.lanmaster.catalogue.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.helper.NetworkStateDealer;

public abstract class SplashActivity extends BaseActivity {

    private boolean mConnectionCheckPending = false;
    private NetworkStateDealer mNetworkStateDealer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseStaticContext staticContext = getStaticContext();
        mNetworkStateDealer = staticContext.getNetworkStateDealer();

        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        proceedIfOnline();
    }

    @Override
    public void onConnected() {
        super.onConnected();
        proceedIfOnline();
    }

    private void proceedIfOnline() {
        if (!mConnectionCheckPending) {

            // Set before posting so a second trigger during the delay, such as onConnected right
            // after onResume, is ignored.
            mConnectionCheckPending = true;

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // Cleared before checking so the retry from the alert callback can queue a new
                    // check.
                    mConnectionCheckPending = false;

                    if (mNetworkStateDealer.isConnected()) {
                        startActivityForResult(getNextActivityIntent(), REQUEST_EXIT);
                    }
                    else {
                        showAlertDialog("", getString(R.string.label_please_connect_to_the_internet), new Runnable() {
                            @Override
                            public void run() {
                                proceedIfOnline();
                            }
                        });
                    }
                }
            }, 1500);
        }
    }

    protected abstract Intent getNextActivityIntent();

}
