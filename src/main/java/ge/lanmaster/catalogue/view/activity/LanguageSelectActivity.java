/*
 * Lets the user pick a catalogue language for the country passed in the launching intent, then
 * hands the choice to a screen the subclass supplies. A service started through the service intent
 * factory loads the languages. Its answer comes back as a broadcast that mResultReceiver catches
 * while the activity is resumed, and onResponse fills the mLanguages list shared with the adapter.
 * An empty mLanguages is the only trigger for loading, so the list also keeps the load from
 * repeating across resume, reconnect and restored state.
 */
package ge.lanmaster.catalogue.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.IntentExtraKeys;
import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.adapter.LanguageListViewAdapter;
import ge.lanmaster.catalogue.helper.PreferencesHelper;
import ge.lanmaster.catalogue.helper.PreferencesHelper.PreferenceKeys;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.Language;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService.ResultIntentBundleKeys;
import ge.lanmaster.catalogue.service.IServiceIntentFactory;
import ge.lanmaster.catalogue.service.ServiceType;

import java.util.ArrayList;
import java.util.List;

public abstract class LanguageSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * RESULT_OK carries the list under "DATA" and RESULT_CANCELED carries an exception under
     * "EXCEPTION". Any other code is ignored, but the progress dialog is still hidden.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            hideProgressDialog();

            Bundle b = intent.getExtras();
            if (b != null) {
                switch (b.getInt(ResultIntentBundleKeys.RESULT))
                {
                    case Activity.RESULT_OK: {

                        ArrayList<Language> languages = b.getParcelableArrayList(ResultIntentBundleKeys.DATA);
                        onResponse(languages);

                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        Exception exception = (Exception) b.getSerializable(ResultIntentBundleKeys.EXCEPTION);
                        handleNetworkException(exception);

                        break;
                    }
                }
            }
        }
    };

    private ListView mListView;
    private LanguageListViewAdapter mAdapter;

    private IServiceIntentFactory mServiceIntentFactory;
    private PreferencesHelper mPreferencesHelper;
    private Country mCountry;
    private ArrayList<Language> mLanguages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseStaticContext staticContext = getStaticContext();
        mPreferencesHelper = staticContext.getPreferenceHelper();
        mServiceIntentFactory = staticContext.getServiceIntentFactory();
        // The launching intent must carry extras holding a COUNTRY parcelable; its title becomes
        // the subtitle, and the same extras are forwarded to the service and the next screen.
        mCountry = getIntent().getExtras().getParcelable(IntentExtraKeys.COUNTRY);

        // A restored list survives recreation, so loadLanguages finds it non-empty and skips the
        // reload; a fresh start begins empty to trigger loading.
        if (savedInstanceState == null) {
            mLanguages = new ArrayList<Language>(1);
        }
        else {
            mLanguages = savedInstanceState.getParcelableArrayList(StateBundleKeys.LANGUAGES_LIST);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_activity_select_language);
        getSupportActionBar().setSubtitle(mCountry.getTitle());

        setContentView(R.layout.activity_language_list);

        // Tapping the empty view, shown while mLanguages has no items, retries the load.
        TextView listViewEmptyView = findViewById(R.id.empty_list_item);
        listViewEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLanguages();
            }
        });

        // The adapter wraps mLanguages itself, so onResponse only adds to that list and notifies
        // the adapter.
        mAdapter = new LanguageListViewAdapter(this, mLanguages);

        mListView = findViewById(R.id.language_select_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(listViewEmptyView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(StateBundleKeys.LANGUAGES_LIST, mLanguages);
    }

    @Override
    public void onConnected() {
        super.onConnected();

        loadLanguages();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Results arrive as broadcasts whose action is the service class name; registering before
        // loading starts, and removing in onPause, limits delivery to a resumed activity.
        registerReceiver(mResultReceiver, new IntentFilter(mServiceIntentFactory.getServiceClassName(ServiceType.LOAD_LANGUAGES_SERVICE)));

        loadLanguages();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mResultReceiver);
    }

    /**
     * Called from onResume, onConnected and the empty-view tap; starts the service only while no
     * languages are held, forwarding all of this activity's extras.
     */
    private void loadLanguages() {

        if (mLanguages.isEmpty()) {
            Intent intent = mServiceIntentFactory.getIntent(this, ServiceType.LOAD_LANGUAGES_SERVICE);
            intent.putExtras(getIntent());

            showProgressDialog(R.string.label_loading_languages);

            startService(intent);
        }
    }

    @Override
    protected void setInputEnabled(boolean pEnabled) {
        mListView.setEnabled(pEnabled);
        mListView.setClickable(pEnabled);
        mListView.setLongClickable(pEnabled);
    }

    /**
     * A null response is ignored and an empty one only raises an alert; items are added only while
     * the list is still empty, so overlapping loads from onResume and onConnected add no
     * duplicates.
     */
    public void onResponse(List<Language> pResponse) {

        hideProgressDialog();

        if (pResponse != null) {
            if (pResponse.isEmpty()) {
                showAlertDialog(getString(R.string.label_sorry), getString(R.string.label_no_data_has_been_loaded), null);
            }
            else if (mLanguages.isEmpty()) {

                mLanguages.addAll(pResponse);
                mAdapter.notifyDataSetChanged();

                try {
                    // The stored code is used only when one exists, so without one the user always
                    // picks by hand, even from a one-item list.
                    String preferredLanguageCode = mPreferencesHelper.get().getString(PreferenceKeys.LANGUAGE_CODE, null);

                    if (preferredLanguageCode != null) {

                        int preferredLanguageIndex = -1;

                        // Takes the first language whose code matches ignoring case; a stored "EN"
                        // against [ka, en] gives index 1.
                        for(Language l : mLanguages) {
                            if (l.getCode().equalsIgnoreCase(preferredLanguageCode)) {
                                preferredLanguageIndex = mLanguages.indexOf(l);
                                break;
                            }
                        }

                        // A stored code that matches nothing still selects the language when the
                        // list holds exactly one.
                        if (preferredLanguageIndex == -1 && mLanguages.size() == 1) {
                            preferredLanguageIndex = 0;
                        }

                        if (preferredLanguageIndex >= 0) {
                            // Auto-selection reuses the tap path; only the position is read, so
                            // null parent and view are accepted.
                            onItemClick(null, null, preferredLanguageIndex, 0);
                        }
                    }
                }
                catch(NullPointerException e) {
                    // A NullPointerException during the restore, such as from a language with a
                    // null code, ends in this alert instead of a crash.
                    showAlertDialog(getString(R.string.label_sorry), getString(R.string.label_language_preference_could_not_be_restored), null);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

        Language selectedLanguage = mLanguages.get(pPosition);

        // commit writes synchronously, so the choice is saved before the next screen starts.
        mPreferencesHelper
                .get()
                .edit()
                .putString(PreferenceKeys.LANGUAGE_CODE, selectedLanguage.getCode())
                .commit();

        // The subclass picks the target, which gets this activity's extras plus the chosen
        // language and is started with REQUEST_EXIT from the base class.
        Intent intent = getLanguageSelectedIntent();
        intent.putExtras(getIntent());
        intent.putExtra(IntentExtraKeys.LANGUAGE, selectedLanguage);

        startActivityForResult(intent, REQUEST_EXIT);
    }

    protected abstract Intent getLanguageSelectedIntent();

    /**
     * Key under which mLanguages is saved and restored.
     */
    private interface StateBundleKeys {
        String LANGUAGES_LIST = "LANGUAGES_LIST";
    }

}
