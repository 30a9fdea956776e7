/*
 * Lists the catalogue configurations for the country passed in the launching intent, asks a
 * service for the details of the one the user picks, and then opens a screen chosen by the
 * subclass. Loading works by request and broadcast. loadCatalogueConfigs starts the list service
 * only while the list is empty, and each result returns through a receiver that is registered in
 * onResume and unregistered in onPause. The list instance is shared with the adapter, so results
 * are added into it and the adapter is notified. Saved state keeps the loaded list, so a recreated
 * screen does not request it again.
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
import ge.lanmaster.catalogue.adapter.CatalogueListViewAdapter;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.service.BaseNetworkIntentService.ResultIntentBundleKeys;
import ge.lanmaster.catalogue.service.IServiceIntentFactory;
import ge.lanmaster.catalogue.service.ServiceType;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogueSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Builds the service intents and supplies the filter actions that the two receivers listen on.
	 */
	private IServiceIntentFactory mServiceIntentFactory;

	/**
	 * This same instance is handed to the adapter in onCreate, and onResponse fills it in place
	 * before notifying the adapter.
	 */
	private ArrayList<CatalogueConfig> mCatalogueConfigs;

	private Country mCountry;

	private CatalogueListViewAdapter mAdapter;

	private ListView mListView;

	private interface StateBundleKeys {
		String CATALOGUE_CONFIGS_LIST = "CATALOGUE_CONFIGS_LIST";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BaseStaticContext staticContext = getStaticContext();

		mServiceIntentFactory = staticContext.getServiceIntentFactory();
		// The launching intent must carry a Country extra, because its title is read below for the
		// subtitle.
		mCountry = getIntent().getExtras().getParcelable(IntentExtraKeys.COUNTRY);

		// After recreation the list comes from the saved bundle, so a filled list makes
		// loadCatalogueConfigs do nothing. A fresh start begins empty so that the first load
		// fires.
		if (savedInstanceState != null) {
			mCatalogueConfigs = savedInstanceState
					.getParcelableArrayList(StateBundleKeys.CATALOGUE_CONFIGS_LIST);
		} else {
			mCatalogueConfigs = new ArrayList<CatalogueConfig>(1);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_activity_select_catalogue);
		getSupportActionBar().setSubtitle(mCountry.getTitle());

		setContentView(R.layout.activity_catalogue_list);

		// The list shows this view while it has no items, and tapping it retries the load.
		TextView listViewEmptyView = findViewById(R.id.empty_list_item);
		listViewEmptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadCatalogueConfigs();
			}

		});

		mAdapter = new CatalogueListViewAdapter(CatalogueSelectActivity.this, mCatalogueConfigs);
		mListView = findViewById(R.id.catalogue_select_list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setEmptyView(listViewEmptyView);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Saving the list lets a recreated screen skip the service request.
		outState.putParcelableArrayList(StateBundleKeys.CATALOGUE_CONFIGS_LIST, mCatalogueConfigs);

	}

	@Override
	public void onConnected() {

		super.onConnected();

		// Goes through the same empty-list guard as onResume, so a list that is already filled is
		// not requested again.
		loadCatalogueConfigs();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// register broadcast receivers for the service results
		registerReceiver(mResultReceiver, new IntentFilter(
				mServiceIntentFactory.getServiceClassName(ServiceType.LOAD_CATALOGUES_SERVICE)));
		// Each filter's action is the name the factory returns for its service type, so list
		// results and detail results reach separate receivers.
		registerReceiver(mConfigDetailsResultReceiver, new IntentFilter(
				mServiceIntentFactory
				.getServiceClassName(ServiceType.LOAD_CATALOGUE_DETAILS_SERVICE)));

		// The receivers are registered first, so a result from the service started here has
		// somewhere to arrive.
		loadCatalogueConfigs();

	}

	@Override
	protected void onPause() {

		super.onPause();

		// unregister broadcast
		unregisterReceiver(mResultReceiver);
		// Pairs with the registration in onResume, so results broadcast while the screen is paused
		// are not received here.
		unregisterReceiver(mConfigDetailsResultReceiver);

	}

	private void loadCatalogueConfigs() {

		// Only an empty list triggers a request, so the repeated calls from onResume, onConnected
		// and the empty-view tap do not fetch again once data is loaded.
		if (mCatalogueConfigs.isEmpty()) {

			// intent to service
			Intent intent = mServiceIntentFactory.getIntent(
					CatalogueSelectActivity.this, ServiceType.LOAD_CATALOGUES_SERVICE);
			// Copies the launching intent's extras, including the country, into the service
			// request.
			intent.putExtras(getIntent());

			showProgressDialog(R.string.label_loading_catalogues);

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
	 * A null response only hides the progress dialog, and an empty one shows a no-data alert. A
	 * non-empty response is copied in only while the list is still empty, so a second result that
	 * arrives after the list is filled is ignored.
	 */
	public void onResponse(List<CatalogueConfig> pResponse) {

		hideProgressDialog();

		if (pResponse != null) {
			if (pResponse.isEmpty()) {
				showAlertDialog(getString(R.string.label_sorry),
						getString(R.string.label_no_data_has_been_loaded), null);
			} else if (mCatalogueConfigs.isEmpty()) {
				mCatalogueConfigs.clear();
				mCatalogueConfigs.addAll(pResponse);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

		showProgressDialog(R.string.label_preparing_to_display_catalogue);

		// load details
		Intent intent = mServiceIntentFactory.getIntent(CatalogueSelectActivity.this,
				ServiceType.LOAD_CATALOGUE_DETAILS_SERVICE);
		intent.putExtras(getIntent());
		// The clicked position indexes the shared list directly. The chosen config goes to the
		// detail service along with the original extras.
		intent.putExtra(IntentExtraKeys.CATALOGUE_CONFIG, mCatalogueConfigs.get(pPosition));
		startService(intent);

	}

	/**
	 * RESULT_OK passes the DATA list to onResponse, and RESULT_CANCELED passes the serialized
	 * EXCEPTION to handleNetworkException. Any other code, or a missing bundle, only hides the
	 * progress dialog.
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
					ArrayList<CatalogueConfig> catalogueConfigs = bundle
					.getParcelableArrayList(ResultIntentBundleKeys.DATA);
					onResponse(catalogueConfigs);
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
	 * Handles detail results. On success it opens the subclass's next screen with REQUEST_EXIT and
	 * shows an interstitial, and on failure it hands the exception to handleNetworkException.
	 */
	private BroadcastReceiver mConfigDetailsResultReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {

			hideProgressDialog();

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int resultCode = bundle.getInt(ResultIntentBundleKeys.RESULT);
				switch (resultCode) {
				case Activity.RESULT_OK:
					CatalogueConfig catalogueConfig = bundle
					.getParcelable(ResultIntentBundleKeys.DATA);
					// go to next step
					Intent newIntent = getCatalogueSelectedIntent();
					newIntent.putExtras(getIntent());
					// This runs after the launching extras are copied, so the detailed config from
					// the service wins if those extras already held the same key.
					newIntent.putExtra(IntentExtraKeys.CATALOGUE_CONFIG, catalogueConfig);
					startActivityForResult(newIntent, REQUEST_EXIT);
					mAdHelper.showInterstitial();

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
	 * This method return the Intent that should be started when the catalogue has been selected.
	 */
	protected abstract Intent getCatalogueSelectedIntent();

}
