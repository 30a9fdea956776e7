/*
 * Sets the next step of the shared language-selection screen: choosing a language opens this app's
 * catalogue screen.
 */
package ge.lanmaster.oriflamecatalogue.view.activity;

import android.content.Intent;

import ge.lanmaster.catalogue.view.activity.LanguageSelectActivity;

public class CustomLanguageSelectActivity extends LanguageSelectActivity {

    @Override
    protected Intent getLanguageSelectedIntent() {
        return new Intent(this, CustomCatalogueSelectActivity.class);
    }
}
