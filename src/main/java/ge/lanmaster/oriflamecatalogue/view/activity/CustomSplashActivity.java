/*
 * Makes this app's country screen the one that the shared splash screen leads to.
 */
package ge.lanmaster.oriflamecatalogue.view.activity;

import android.content.Intent;

import ge.lanmaster.catalogue.view.activity.SplashActivity;

public class CustomSplashActivity extends SplashActivity {

    @Override
    protected Intent getNextActivityIntent() {
        return new Intent(this, CustomCountrySelectActivity.class);
    }
}
