package ge.lanmaster.catalogue.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.toolbox.ImageLoader;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.IntentExtraKeys;
import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.adapter.GridViewImageAdapter;
import ge.lanmaster.catalogue.helper.FileManager;
import ge.lanmaster.catalogue.helper.GridViewPreloadScrollListener;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.model.ImageSize;
import ge.lanmaster.catalogue.view.Constants;

/**
 * Shows a catalogue's images in two columns. A tap opens FullScreenViewActivity, and its result
 * scrolls the grid to the page last viewed.
 */
public class GridViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * A flag to prevent double triggering of the full screen view. It's false by default, set to
	 * true when the full screen view is triggered and is set to false again after 2sec.
	 */
	private boolean fullscreenViewTriggeredRecently;

	private CatalogueConfig mCatalogueConfig;

	private Country mCountry;

	private ImageLoader mImageLoader;

	private int mRowHeight;

	private int mColumnWidth;

	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BaseStaticContext staticContext = getStaticContext();

		mImageLoader = staticContext.getImageLoader();

		mCountry = getIntent().getParcelableExtra(IntentExtraKeys.COUNTRY);
		mCatalogueConfig = getIntent().getParcelableExtra(IntentExtraKeys.CATALOGUE_CONFIG);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(mCatalogueConfig.getTitle() + " - " + mCountry.getTitle());
		getSupportActionBar().setSubtitle(mCatalogueConfig.getDescription());

		setContentView(R.layout.activity_grid_view);

		// each of the two columns takes half of the screen width
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Integer half of the screen width, e.g. 1081 px gives 540.
		mColumnWidth = displayMetrics.widthPixels / 2; // padding ignored
		// Row height follows the catalogue's height-to-width ratio, rounded to a float and then
		// truncated, e.g. 540 × 1.414 = 763.56 gives 763.
		mRowHeight = (int) (float) (mColumnWidth * mCatalogueConfig.getImageHeightToWidthRatio());

		// find most optimal image size
		ImageSize advisedImageSize = mCatalogueConfig.getMinImageSize(mColumnWidth, mRowHeight);

		// initialize adapter and set height as calculated above
		GridViewImageAdapter gridAdapter = new GridViewImageAdapter(this, mColumnWidth, mRowHeight,
				mImageLoader, mCatalogueConfig, advisedImageSize);

		// initialize preloading scroll listener
		GridViewPreloadScrollListener gridScrollListener = new GridViewPreloadScrollListener(
				mCatalogueConfig, mImageLoader, this, mColumnWidth, mRowHeight, advisedImageSize);

		// prepare GridView
		mGridView = findViewById(R.id.grid_view);
		// Two fixed-width columns with no horizontal spacing or stretching fill the width computed
		// above, give or take one pixel.
		mGridView.setNumColumns(Constants.GRID_NUMBER_OF_COLUMNS);
		mGridView.setColumnWidth(mColumnWidth);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setHorizontalSpacing(Constants.GRID_HORIZONTAL_SPACING);
		mGridView.setVerticalSpacing(Constants.GRID_VERTICAL_SPACING);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnScrollListener(gridScrollListener);
		mGridView.setScrollingCacheEnabled(false);
		mGridView.setAnimationCacheEnabled(false);
		mGridView.setOnItemClickListener(this);

	}

	@Override
	public void finish() {

		// Runs on every call to finish(), before the activity closes.
		FileManager.clearLocalFiles(GridViewActivity.this);

		super.finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// FullScreenViewActivity is the only activity started for a result here, and it always
		// sets RESULT_OK with a POSITION; the request code is not checked.
		if (resultCode == RESULT_OK) {
			// fetch the position from the result
			int position = data.getIntExtra(
					FullScreenViewActivity.IntentExtraKeys.POSITION, 0);
			// scroll there
			mGridView.smoothScrollToPosition(position);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {

		if (!fullscreenViewTriggeredRecently) {

			fullscreenViewTriggeredRecently = true;

			Intent fullScreenViewIntent = new Intent(GridViewActivity.this,
					FullScreenViewActivity.class);

			// The pager halves this position to pick its page.
			fullScreenViewIntent.putExtra(FullScreenViewActivity.IntentExtraKeys.POSITION,
					pPosition);
			fullScreenViewIntent.putExtra(FullScreenViewActivity.IntentExtraKeys.CATALOGUE_CONFIG,
					mCatalogueConfig);
			startActivityForResult(fullScreenViewIntent, 0);
			mAdHelper.showInterstitial();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fullscreenViewTriggeredRecently = false;
				}

			}, 2000);

		}

	}

}
