/*
 * Sets the next step of the shared country-selection screen: choosing a country opens this app's
 * language screen.
 */
package ge.lanmaster.oriflamecatalogue.view.activity;

import android.content.Intent;

import ge.lanmaster.catalogue.view.activity.CountrySelectActivity;

public class CustomCountrySelectActivity extends CountrySelectActivity {

    @Override
    protected Intent getCountrySelectedIntent() {
        return new Intent(this, CustomLanguageSelectActivity.class);
    }
}
