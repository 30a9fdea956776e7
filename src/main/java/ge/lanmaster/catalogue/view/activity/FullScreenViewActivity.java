/*
 * Shows a catalogue's pages full screen in a swipeable pager and lets the user share the current
 * page with an overlay drawn on top of it. The opening page comes from a position in the launching
 * intent, which is halved to get a page index. On back, the current page index is doubled and
 * returned as the result. Sharing runs on a worker thread that composes a bitmap, saves it to a
 * file, exposes the file through a FileProvider URI and opens a share chooser. A flag that clears
 * after two seconds blocks repeated share taps.
 */
package ge.lanmaster.catalogue.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.adapter.FullScreenImageAdapter;
import ge.lanmaster.catalogue.helper.FileManager;
import ge.lanmaster.catalogue.helper.TrackerName;
import ge.lanmaster.catalogue.model.CatalogueConfig;

import java.io.File;

public class FullScreenViewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These keys serve both as the extras that start this screen and in the result intent returned
	 * on back.
	 */
	public interface IntentExtraKeys {

		String POSITION = "POSITION";
		String CATALOGUE_CONFIG = "CATALOGUE_CONFIG";

	}

	private FullScreenImageAdapter mAdapter;

	private ViewPager mViewPager;

	/**
	 * Set when sharing starts and cleared two seconds later on the main thread, so share taps in
	 * between are ignored.
	 */
	private boolean mShareClickedRecently;

	private CatalogueConfig mCatalogueConfig;

	private ImageLoader mImageLoader;

	/**
	 * Makes the launch position apply at most once, so a later resume does not jump back from the
	 * page the user swiped to.
	 */
	private boolean mOpenedPageShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		BaseStaticContext staticContext = getStaticContext();

		mImageLoader = staticContext.getImageLoader();

		mCatalogueConfig = getIntent().getParcelableExtra(
				IntentExtraKeys.CATALOGUE_CONFIG);

		getSupportActionBar().hide();

		setContentView(R.layout.activity_fullscreen_view);
		findViewById(R.id.btnClose).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);

		mAdapter = new FullScreenImageAdapter(this, mCatalogueConfig, mImageLoader);

		mViewPager = findViewById(R.id.pager);
		mViewPager.setAdapter(mAdapter);
		// A recreated pager restores its own page.
		mOpenedPageShown = savedInstanceState != null;

	}

	@Override
	protected void onResume() {

		super.onResume();

		// The tapped page is shown once; later resumes keep the page the user swiped to.
		if (mOpenedPageShown) {
			return;
		}
		mOpenedPageShown = true;
		// A missing extra defaults to 1, which gives page 0. Both branches amount to integer
		// halving: position 5 gives (5 - 1) / 2 = 2, and position 4 gives 4 / 2 = 2.
		int currentPosition = getIntent().getIntExtra(IntentExtraKeys.POSITION, 1);
		if (currentPosition % 2 > 0) {
			currentPosition = (currentPosition - 1) / 2;
		} else {
			currentPosition = currentPosition / 2;
		}
		mViewPager.setCurrentItem(currentPosition);

	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();

		if (viewId == R.id.btnClose) {
			onBackPressed();

		} else if (viewId == R.id.btnShare) {
			if (!mShareClickedRecently) {
				mShareClickedRecently = true;

				showProgressDialog(R.string.label_preparing_the_image);

				// The bitmap work runs off the main thread. If the current page's drawable is not
				// a BitmapDrawable, the cast fails and the alert below is shown instead.
				new Thread() {

					@Override
					public void run() {

						try {

							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/*");

							View view = mAdapter.getCurrentView();
							ImageView image = view.findViewById(R.id.imgDisplay);
							Bitmap picture = ((BitmapDrawable) image.getDrawable()).getBitmap();
							Bitmap overlay = BitmapFactory.decodeResource(getResources(),
									R.drawable.provide_share_image_overlay);
							// The result bitmap takes the picture's size and config. The overlay
							// is drawn at its own size from the top-left corner, on top of the
							// picture.
							Bitmap result = Bitmap.createBitmap(picture.getWidth(),
									picture.getHeight(), picture.getConfig());

							Canvas canvas = new Canvas(result);
							canvas.drawBitmap(picture, new Matrix(), null);
							canvas.drawBitmap(overlay, new Matrix(), null);

							String fileName = FileManager
									.createImageFileFromBitmap(
											FullScreenViewActivity.this, result);
							// The saved file is looked up under getFilesDir with the returned
							// name. The provider authority comes from a string resource.
							File imagePath = new File(getFilesDir(), fileName);
							Uri contentUri = FileProvider.getUriForFile(
									FullScreenViewActivity.this,
									getString(R.string.customize_file_provider_name), imagePath);
							share.putExtra(Intent.EXTRA_STREAM, contentUri);
							// Lets the app that receives the share read the content URI.
							share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							// track the event
							Tracker t = mTrackerFactory.getTracker(TrackerName.APP_TRACKER);
							t.send(new HitBuilders.EventBuilder().setCategory(
									getString(R.string.analytics_category_share))
									.setAction(getString(R.string.analytics_action_share_image))
									.build());

							startActivity(Intent.createChooser(share,
									getString(R.string.label_share)));

						} catch (ClassCastException e) {
							// A dialog needs the main thread, so the alert is shown there.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									showAlertDialog(getString(R.string.label_sorry),
											getString(R.string.label_sharing_not_possible), null);
								}

							});
						} finally {
							// Runs after success, after the handled cast failure, and after any
							// other exception, so the progress dialog is dismissed in every case.
							hideProgressDialog();
						}

					}

				}.start();

				// The interstitial is shown straight away while the worker thread is still
				// preparing the image.
				mAdHelper.showInterstitial();

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mShareClickedRecently = false;
					}

				}, 2000);
			}

		}

	}

	@Override
	public void onBackPressed() {

		Intent returnResultIntent = new Intent();
		// The page index times two goes back to the caller as POSITION. For example, page 2
		// returns 4, and the halving in onResume maps 4 back to page 2.
		returnResultIntent.putExtra(IntentExtraKeys.POSITION, mViewPager.getCurrentItem() * 2);
		setResult(RESULT_OK, returnResultIntent);
		finish();

	}

}
