/*
 * Fits the shared catalogue-selection screen into this app's flow: once a catalogue is chosen, the
 * grid screen opens next.
 */
package ge.lanmaster.oriflamecatalogue.view.activity;

import android.content.Intent;

import ge.lanmaster.catalogue.view.activity.CatalogueSelectActivity;
import ge.lanmaster.catalogue.view.activity.GridViewActivity;

public class CustomCatalogueSelectActivity extends CatalogueSelectActivity {

    @Override
    protected Intent getCatalogueSelectedIntent() {
        return new Intent(this, GridViewActivity.class);
    }
}
