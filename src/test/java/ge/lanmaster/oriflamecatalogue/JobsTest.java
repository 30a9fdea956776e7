/*
 * End-to-end tests, each starting the app through the host and following one user task. The tasks
 * are the startup connectivity check, picking a country, language and catalogue, browsing and
 * preloading the grid, the full-screen spread pager, sharing a page, the menu actions, leaving by
 * pressing back twice, error alerts, interstitial ads, analytics and crash reporting, and
 * recovering when the connection returns. Assertions read screen text through
 * AndroidHost.describe, saved preferences, started intents, shadow dialogs and toasts, and the
 * lines the app logs under the InterstitialAd and Tracker tags.
 */
package ge.lanmaster.oriflamecatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.ExceptionReporter;

import androidx.test.platform.app.InstrumentationRegistry;

import androidhost.AndroidHost;

import ge.lanmaster.catalogue.adapter.FullScreenImageAdapter;
import ge.lanmaster.catalogue.model.CatalogueConfig;
import ge.lanmaster.catalogue.model.ImageSize;
import ge.lanmaster.catalogue.view.activity.BaseActivity;
import ge.lanmaster.catalogue.view.activity.FullScreenViewActivity;
import ge.lanmaster.catalogue.view.activity.GridViewActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomCatalogueSelectActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomCountrySelectActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomLanguageSelectActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomSplashActivity;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * One test a job of the app, each started from the manifest's launcher activity.
 */
public class JobsTest extends AppTestBase {

    /**
     * The rows open taps to reach the grid of catalogue 13 for Georgia in English.
     */
    private static final String[] GEORGIA_13 = {"Georgia", "English", "Catalogue 13"};

    @Test
    public void startShowsCountriesWhenOnlineAndRetriesOffline() {
        // The application has set up the image loader, the bitmap cache and the crash reporter
        // before any screen is launched.
        assertNotNull(app().getImageLoader());
        assertNotNull(app().getBitmapCache());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);
        // Goes offline without a broadcast, so the splash screen sees the state only when it
        // checks on launch.
        setOnline(false, false);
        assertTrue(mHost.launch() instanceof CustomSplashActivity);
        assertEquals(string(R.string.label_please_connect_to_the_internet), alertMessage());
        // Goes online quietly; confirming the alert lets the splash screen check again, and after
        // pass(1500) the country list is in front.
        setOnline(true, false);
        confirmAlert();
        assertTrue(mHost.pass(1500) instanceof CustomCountrySelectActivity);
    }

    @Test
    public void pickCountry() {
        Activity countries = mHost.launch();
        // describe gives the screen's header text, then one indented line per list row.
        assertEquals("Catalogue | Select a country\n  Armenia\n  Georgia\n  Ukraine\n  United Kingdom\n", AndroidHost.describe(countries));
        Activity languages = tap(countries, R.id.country_select_list_view, "United Kingdom");
        assertTrue(languages instanceof CustomLanguageSelectActivity);
        // Tapping a row by its title stores the country's code, not the title.
        assertEquals("gb", prefs().getString("COUNTRY_CODE", null));
    }

    @Test
    public void pickLanguage() {
        Activity languages = open("Georgia");
        assertEquals("Select a language | Georgia\n  English\n  Georgian\n", AndroidHost.describe(languages));
        Activity catalogues = tap(languages, R.id.language_select_list_view, "Georgian");
        assertTrue(catalogues instanceof CustomCatalogueSelectActivity);
        // The language is stored by its code as well.
        assertEquals("ka", prefs().getString("LANGUAGE_CODE", null));
    }

    @Test
    public void pickCatalogue() {
        Activity catalogues = open("Georgia", "English");
        // Catalogue 14 has no date range, so its row ends right after the separator.
        assertEquals("Select a catalogue | Georgia\n  Catalogue 13 - 10.09 - 30.09.2026\n  Catalogue 14 - \n",
                AndroidHost.describe(catalogues));
        Activity grid = tap(catalogues, R.id.catalogue_select_list_view, "Catalogue 14");
        // The grid gets the chosen catalogue as a Parcelable extra, which relies on the round trip
        // checked in CatalogueConfigTest.
        CatalogueConfig config = grid.getIntent().getParcelableExtra("CATALOGUE_CONFIG");
        assertEquals(20, config.getTotalImages());
        assertEquals("Catalogue 14 - Georgia", ((GridViewActivity) grid).getSupportActionBar().getTitle());
        // After pass(30000), the interstitial that follows a catalogue pick has been shown.
        mHost.pass(30000);
        assertTrue(logs("InterstitialAd").contains("shown interstitial-ad-unit-placeholder"));
    }

    @Test
    public void browseGridPreloadsAndReturnsToTheLastPage() throws Exception {
        Activity grid = open(GEORGIA_13);
        GridView gridView = grid.findViewById(R.id.grid_view);
        assertEquals(2, gridView.getNumColumns());
        // Item 1 is image 0, which matches the config test where, in the mode that counts from
        // zero, position 1 maps to image 0.
        assertEquals("https://cdn.oriflame.com/catalogues/1000/page_0/small.jpg", gridView.getAdapter().getItem(1));
        // Waits until the sixth cell's network image has a real bitmap, so the visible cells are
        // known to load.
        await(() -> ((NetworkImageView) gridView.getChildAt(5)).getDrawable() instanceof BitmapDrawable);

        // The preloader is the grid's private scroll listener, read by reflection so that the test
        // can feed it scroll states directly.
        AbsListView.OnScrollListener preloader = ReflectionHelpers.getField(gridView, "mOnScrollListener");
        String page15 = (String) gridView.getAdapter().getItem(15);
        String page16 = (String) gridView.getAdapter().getItem(16);
        ImageLoader loader = app().getImageLoader();
        // An idle state followed at once by a touch scroll, and then half a second, must leave
        // page 15 uncached.
        preloader.onScrollStateChanged(gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        preloader.onScrollStateChanged(gridView, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        Thread.sleep(500);
        mHost.pass(500);
        assertFalse(loader.isCached(page15, 160, 148, ImageView.ScaleType.FIT_XY));
        // An idle state that is left alone does preload page 15, but not page 16.
        preloader.onScrollStateChanged(gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> loader.isCached(page15, 160, 148, ImageView.ScaleType.FIT_XY));
        assertFalse(loader.isCached(page16, 160, 148, ImageView.ScaleType.FIT_XY));

        // Clicking position 7 opens the full-screen view, with 7 passed in the intent.
        gridView.performItemClick(null, 7, 7);
        Activity fullScreen = mHost.drive();
        assertEquals(7, fullScreen.getIntent().getIntExtra("POSITION", -1));
        fullScreen.findViewById(R.id.btnClose).performClick();
        assertEquals(grid, mHost.drive());
        // Closing scrolls the grid to 6, the first position of spread 3, which holds positions 6
        // and 7.
        assertEquals(6, shadowOf(gridView).getSmoothScrolledPosition());
    }

    @Test
    public void fullScreenShowsJoinedSpreads() throws Exception {
        Activity grid = open(GEORGIA_13);
        CatalogueConfig config = grid.getIntent().getParcelableExtra("CATALOGUE_CONFIG");
        List<String> loaded = Collections.synchronizedList(new ArrayList<>());
        app().getRequestQueue().<Object>addRequestFinishedListener(pRequest -> loaded.add(pRequest.getUrl()));
        GridView gridView = grid.findViewById(R.id.grid_view);
        // Position 1 belongs to spread 0, which joins images 0 and 1.
        gridView.performItemClick(null, 1, 1);
        Activity fullScreen = mHost.drive();
        ViewPager pager = fullScreen.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // 12 spreads mean 23 or 24 images, because getCount rounds up: (23 + 1) / 2 and (24 + 1) /
        // 2 both give 12.
        assertEquals(12, pager.getAdapter().getCount());
        ImageView page = ((FullScreenImageAdapter) pager.getAdapter()).getCurrentView().findViewById(R.id.imgDisplay);
        await(() -> page.getDrawable() instanceof BitmapDrawable);
        // The joined bitmap is two 537-pixel pages wide, and both halves were requested at MEDIUM,
        // the tier the adapter picks from half the screen width.
        assertEquals(2 * 537, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        assertTrue(loaded.contains(config.getImageUrl(0, ImageSize.MEDIUM)));
        assertTrue(loaded.contains(config.getImageUrl(1, ImageSize.MEDIUM)));
        pager.setCurrentItem(3);
        // Pausing and resuming the screen must keep the pager on spread 3.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(fullScreen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(fullScreen);
        assertEquals(3, pager.getCurrentItem());
        fullScreen.onBackPressed();
        mHost.drive();
        // Going back from spread 3 scrolls the grid to 6, the first position of that spread.
        assertEquals(6, shadowOf(gridView).getSmoothScrolledPosition());
    }

    @Test
    public void sharePage() throws Exception {
        Activity grid = open(GEORGIA_13);
        ((GridView) grid.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
        Activity fullScreen = mHost.drive();
        // Sharing before the spread's bitmap is ready brings up the sharing-not-possible alert,
        // once the work on other threads has finished.
        fullScreen.findViewById(R.id.btnShare).performClick();
        await(() -> string(R.string.label_sharing_not_possible).equals(alertMessage()));

        ViewPager pager = fullScreen.findViewById(R.id.pager);
        ImageView page = ((FullScreenImageAdapter) pager.getAdapter()).getCurrentView().findViewById(R.id.imgDisplay);
        await(() -> page.getDrawable() instanceof BitmapDrawable);
        mHost.pass(2000);
        // Once the joined bitmap is showing, sharing writes it to a file and offers it through a
        // chooser, whose EXTRA_INTENT holds the share intent.
        fullScreen.findViewById(R.id.btnShare).performClick();
        List<Intent> shown = mHost.otherIntents();
        await(() -> !shown.isEmpty());
        Intent share = shown.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is offered through the app's file provider, and the file named by its last
        // path segment exists in the files folder.
        assertEquals(string(R.string.customize_file_provider_name), image.getAuthority());
        assertTrue(new File(fullScreen.getFilesDir(), image.getLastPathSegment()).exists());
        assertTrue(logs("Tracker").toString().contains("action=Share image"));

        fullScreen.onBackPressed();
        mHost.drive();
        grid.finish();
        // Once the full-screen view and the grid are closed, no file is left in the files folder,
        // the shared page included.
        assertEquals(0, grid.getFilesDir().list().length);
    }

    @Test
    public void appMenu() {
        Activity countries = mHost.launch();
        // Share, rate and like each start an outside intent, which the host records in that order.
        shadowOf(countries).clickMenuItem(R.id.share_action);
        shadowOf(countries).clickMenuItem(R.id.rate_action);
        shadowOf(countries).clickMenuItem(R.id.like_action);
        mHost.pass(30000);
        List<Intent> shown = mHost.otherIntents();
        Intent share = shown.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.customize_app_link), share.getStringExtra(Intent.EXTRA_TEXT));
        // Rating opens the store page for this app's package; like opens the app's page link.
        assertEquals("market://details?id=ge.lanmaster.oriflamecatalogue", shown.get(1).getDataString());
        assertEquals(string(R.string.customize_app_facebook_page), shown.get(2).getDataString());
        assertTrue(logs("Tracker").toString().contains("action=Share app link"));
        assertTrue(logs("InterstitialAd").contains("shown interstitial-ad-unit-placeholder"));
    }

    @Test
    public void backTwiceExitsEveryScreen() {
        Activity languages = open("Georgia");
        languages.onBackPressed();
        mHost.drive();
        // The first back press only shows the press-twice toast.
        assertEquals(string(R.string.toast_msg_press_twice_to_exit), ShadowToast.getTextOfLatestToast());
        // After more than a second the window for a second press has closed, so the next press
        // warns again and the screen stays.
        assertEquals(languages, mHost.pass(1001));
        languages.onBackPressed();
        assertFalse(languages.isFinishing());
        mHost.pass(500);
        // A second press within half a second exits: the result is REQUEST_EXIT, and no screen
        // remains in front.
        languages.onBackPressed();
        assertEquals(BaseActivity.REQUEST_EXIT, shadowOf(languages).getResultCode());
        assertNull(mHost.drive());
    }

    @Test
    public void errorAlertShowsOnceUntilOk() {
        BaseActivity countries = (BaseActivity) mHost.launch();
        int shown = ShadowDialog.getShownDialogs().size();
        // Two errors in a row show one alert, since a second alert is not shown while the first is
        // up.
        countries.handleNetworkException(new SocketTimeoutException());
        countries.handleNetworkException(new SocketTimeoutException());
        assertEquals(string(R.string.label_timeout_error), alertMessage());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        confirmAlert();
        // After the alert is dismissed, a new error shows a fresh alert.
        countries.handleNetworkException(new SocketTimeoutException());
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialShowsThenWaits() {
        mHost.launch();
        app().getAdHelper().showInterstitial(true);
        mHost.drive();
        // A second request right after the first, followed by pass(30000), still leaves exactly
        // one "shown" line.
        app().getAdHelper().showInterstitial(true);
        mHost.pass(30000);
        assertEquals(1, logs("InterstitialAd").stream().filter(pMessage -> pMessage.startsWith("shown")).count());
    }

    @Test
    public void analyticsReportsScreensEventsAndCrashes() {
        mHost.launch();
        String hits = logs("Tracker").toString();
        // Each screen that is shown logs a screenview hit under its class name.
        assertTrue(hits.contains("screen=CustomSplashActivity, type=screenview"));
        assertTrue(hits.contains("screen=CustomCountrySelectActivity, type=screenview"));
        Throwable[] previous = new Throwable[1];
        // onCreate is run again after a recording handler is set, so the reporter it installs
        // wraps that handler. An uncaught crash is then logged as a fatal exception hit and is
        // still passed on to the previous handler.
        Thread.setDefaultUncaughtExceptionHandler((pThread, pThrowable) -> previous[0] = pThrowable);
        app().onCreate();
        IllegalStateException crash = new IllegalStateException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, previous[0]);
        assertTrue(logs("Tracker").toString().contains("IllegalStateException (crash)"));
        assertTrue(logs("Tracker").toString().contains("fatal=true"));
    }

    @Test
    public void connectionComingBackResumesSplashAndReloadsAd() {
        // Offline with a broadcast: when asked to show an interstitial, the ad helper logs that it
        // skipped loading.
        setOnline(false, true);
        mHost.launch();
        app().getAdHelper().showInterstitial(true);
        mHost.drive();
        assertTrue(logs("InterstitialAd").contains("offline, not loaded interstitial-ad-unit-placeholder"));
        // The connectivity broadcast moves the splash screen on to the country list and reloads
        // the ad, so the newest ad log line is a load.
        setOnline(true, true);
        assertTrue(mHost.pass(1500) instanceof CustomCountrySelectActivity);
        List<String> ads = logs("InterstitialAd");
        assertEquals("loaded interstitial-ad-unit-placeholder", ads.get(ads.size() - 1));
    }
}
