/*
 * Lists countries fetched by a service and opens a subclass-chosen screen for the one picked,
 * storing its code in preferences. As with catalogue selection, loadCountries starts the service
 * only while the list is empty. The result arrives through a receiver registered in onResume and
 * unregistered in onPause, and it is added into the list shared with the adapter. When a stored
 * code matches a freshly loaded country, that country is opened automatically, as though it had
 * been tapped.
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
import ge.lanmaster.catalogue.adapter.CountryListViewAdapter;
import ge.lanmaster.catalogue.helper.PreferencesHelper;
import ge.lanmaster.catalogue.helper.PreferencesHelper.PreferenceKeys;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService.ResultIntentBundleKeys;
import ge.lanmaster.catalogue.service.IServiceIntentFactory;
import ge.lanmaster.catalogue.service.ServiceType;

import java.util.ArrayList;
import java.util.List;

public abstract class CountrySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private IServiceIntentFactory mServiceIntentFactory;

	private ArrayList<Country> mCountries;

	private CountryListViewAdapter mAdapter;

	private ListView mListView;

	/**
	 * Source of the shared preferences where the chosen country code is written and later read
	 * back.
	 */
	private PreferencesHelper mPreferencesHelper;

	private interface StateBundleKeys {
		String COUNTRIES_LIST = "COUNTRIES_LIST";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BaseStaticContext staticContext = getStaticContext();

		mPreferencesHelper = staticContext.getPreferenceHelper();
		mServiceIntentFactory = staticContext.getServiceIntentFactory();

		// A restored list is already filled, so loadCountries does not request it again.
		if (savedInstanceState != null) {
			mCountries = savedInstanceState.getParcelableArrayList(StateBundleKeys.COUNTRIES_LIST);
		} else {
			mCountries = new ArrayList<Country>(1);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.customize_app_name);
		getSupportActionBar().setSubtitle(R.string.title_activity_select_country);

		setContentView(R.layout.activity_country_list);

		// Tapping the empty view retries loading while the list has no items.
		TextView listViewEmptyView = findViewById(R.id.empty_list_item);
		listViewEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCountries();
			}

		});

		mAdapter = new CountryListViewAdapter(CountrySelectActivity.this, mCountries);
		mListView = findViewById(R.id.country_select_list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(listViewEmptyView);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		outState.putParcelableArrayList(StateBundleKeys.COUNTRIES_LIST, mCountries);

	}

	@Override
	public void onConnected() {

		super.onConnected();

		loadCountries();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// register broadcast receiver for the service result
		registerReceiver(mResultReceiver,
				new IntentFilter(mServiceIntentFactory
						.getServiceClassName(ServiceType.LOAD_COUNTRIES_SERVICE)));

		loadCountries();

	}

	@Override
	protected void onPause() {

		super.onPause();

		// unregister broadcast
		unregisterReceiver(mResultReceiver);

	}

	private void loadCountries() {

		// Once countries are loaded, this guard turns the calls from onResume, onConnected and the
		// empty-view tap into no-ops.
		if (mCountries.isEmpty()) {

			// intent to service
			Intent intent = mServiceIntentFactory.getIntent(CountrySelectActivity.this,
					ServiceType.LOAD_COUNTRIES_SERVICE);
			intent.putExtras(getIntent());

			showProgressDialog(R.string.label_loading_countries);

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
	 * After filling the list, the stored code is compared case-insensitively with each country's
	 * code. For example, stored "ab" matches code "AB" at index 3, and that country is opened
	 * through onItemClick(3). A stored code with no match returns without selecting anything, and
	 * when no code is stored the method simply finishes.
	 */
	public void onResponse(List<Country> pResponse) {

		hideProgressDialog();

		if (pResponse != null) {
			if (pResponse.isEmpty()) {
				showAlertDialog(getString(R.string.label_sorry),
						getString(R.string.label_no_data_has_been_loaded), null);
			} else if (mCountries.isEmpty()) {
				mCountries.addAll(pResponse);
				mAdapter.notifyDataSetChanged();
				// A NullPointerException in this block, for example from a country whose code is
				// null, shows an alert saying the preference could not be restored. The list stays
				// on screen for a manual choice.
				try {
					String preferredCountryCode = mPreferencesHelper.get().getString(
							PreferenceKeys.COUNTRY_CODE, null);
					if (preferredCountryCode != null) {
						int position = -1;
						for (Country country : mCountries) {
							if (country.getCode().equalsIgnoreCase(preferredCountryCode)) {
								position = mCountries.indexOf(country);
								break;
							}
						}
						if (position >= 0) {
							// onItemClick reads only the position, so calling it directly with
							// null views is enough to open the country.
							onItemClick(null, null, position, 0);
						}
						return;
					}

				} catch (NullPointerException e) {
					showAlertDialog(getString(R.string.label_sorry),
							getString(R.string.label_country_preference_could_not_be_restored),
							null);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

		Country selectedCountry = mCountries.get(pPosition);

		// commit writes the code synchronously, so a later load of this screen can match it in
		// onResponse.
		mPreferencesHelper
		.get()
		.edit()
		.putString(PreferenceKeys.COUNTRY_CODE, selectedCountry.getCode())
		.commit();

		Intent intent = getCountrySelectedIntent();
		intent.putExtras(getIntent());
		// This runs after the launching extras are copied, so the selected country replaces any
		// country already held under that key.
		intent.putExtra(IntentExtraKeys.COUNTRY, selectedCountry);
		startActivityForResult(intent, REQUEST_EXIT);

	}

	/**
	 * RESULT_OK passes the DATA list to onResponse, and RESULT_CANCELED passes the EXCEPTION to
	 * handleNetworkException. Other codes, or a missing bundle, only hide the progress dialog.
	 */
	private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			hideProgressDialog();

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int resultCode = bundle.getInt(ResultIntentBundleKeys.RESULT);
				switch (resultCode) {
				case Activity.RESULT_OK:
					ArrayList<Country> countries = bundle
							.getParcelableArrayList(ResultIntentBundleKeys.DATA);
					onResponse(countries);
					break;

				case Activity.RESULT_CANCELED:
					Exception exception = (Exception) bundle
							.getSerializable(ResultIntentBundleKeys.EXCEPTION);
					handleNetworkException(exception);
					break;
				}
			}
		}
	};

	/**
	 * This method return the Intent that should be started when the country has been selected.
	 */
	protected abstract Intent getCountrySelectedIntent();

}
