/*
 * Exercises the app's screens and helpers under Robolectric: each test launches or builds an
 * activity, drives it with broadcasts, stored preferences, menu clicks or listener calls, and
 * asserts on what results, such as the alert text, which activity ends on top, or what a started
 * intent carries. Connectivity, preferences, alerts and captured log lines come from inherited
 * helpers, so each test sets the preferences or network state it relies on before launching. The
 * ad and image-join tests read private fields by reflection and so depend on those field names
 * staying as they are.
 */
package ge.lanmaster.oriflamecatalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;

import ge.lanmaster.catalogue.helper.AdHelper;
import ge.lanmaster.catalogue.helper.TwoImageJoinListener;
import ge.lanmaster.catalogue.model.Country;
import ge.lanmaster.catalogue.view.activity.BaseActivity;
import ge.lanmaster.catalogue.view.activity.FullScreenViewActivity;
import ge.lanmaster.oriflamecatalogue.model.OriflameCatalogueConfig;
import ge.lanmaster.oriflamecatalogue.service.LoadCountriesService;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomCatalogueSelectActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomCountrySelectActivity;
import ge.lanmaster.oriflamecatalogue.view.activity.CustomLanguageSelectActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules of the screens, the ad helper and the image joining that the jobs rest on.
 */
public class ScreensTest extends AppTestBase {

    @Test
    public void networkErrorsMapToTheirAlerts() {
        BaseActivity screen = (BaseActivity) mHost.launch();
        // SocketTimeoutException is itself an IOException yet expects its own timeout text, so the
        // more specific type must win over the general error; JSONException and
        // NullPointerException both count as parse errors.
        Object[][] cases = {
                {new JSONException("json"), R.string.label_parse_error},
                {new NullPointerException(), R.string.label_parse_error},
                {new SocketTimeoutException(), R.string.label_timeout_error},
                {new IOException(), R.string.label_general_error},
                {new NoConnectionError(), R.string.label_please_connect_to_the_internet},
                {new ServerError(), R.string.label_server_error},
                {new AuthFailureError(), R.string.label_authentication_error}};
        // The row's type picks the entry point: VolleyError subclasses go through onErrorResponse,
        // the rest through handleNetworkException.
        for (Object[] c : cases) {
            if (c[0] instanceof VolleyError) {
                screen.onErrorResponse((VolleyError) c[0]);
            } else {
                screen.handleNetworkException((Exception) c[0]);
            }
            // The error's toString labels the assertion, so a failing row names which error broke.
            assertEquals(c[0].toString(), string((Integer) c[1]), alertMessage());
            // Each alert is confirmed so the next row starts with no dialog open.
            confirmAlert();
        }
        // A bare VolleyError, none of the subclasses above, is expected to raise no alert at all.
        screen.onErrorResponse(new VolleyError());
        assertNull(alertMessage());
    }

    @Test
    public void countryListAlertsOnEmptyOrFailedLoadsAndReloads() {
        Activity countries = Robolectric.buildActivity(CustomCountrySelectActivity.class).setup().get();
        // Takes the load service the screen started on creation, so the checks after the retry
        // click see only the restarted one.
        shadowOf(app()).getNextStartedService();
        String action = LoadCountriesService.class.getCanonicalName();
        // The result arrives as a broadcast whose action is the service's canonical class name; an
        // OK result carrying an empty list must still alert that no data was loaded.
        app().sendBroadcast(new Intent(action).putExtra("RESULT", Activity.RESULT_OK).putParcelableArrayListExtra("DATA", new ArrayList<Country>()));
        // Idling the main looper delivers the broadcast before the alert is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.label_no_data_has_been_loaded), alertMessage());
        // A cancelled result carries the exception, and a plain IOException maps to the general
        // error text.
        app().sendBroadcast(new Intent(action).putExtra("RESULT", Activity.RESULT_CANCELED).putExtra("EXCEPTION", new IOException()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(string(R.string.label_general_error), alertMessage());

        // Clicking the empty-list row is expected to start the load service again.
        countries.findViewById(R.id.empty_list_item).performClick();
        assertEquals(LoadCountriesService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Going offline and back online is expected to start a further load.
        setOnline(false, true);
        setOnline(true, true);
        assertEquals(LoadCountriesService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedCountryReopensOnlyOnAMatch() {
        // A stored code matching a loaded country skips on to language selection; an unknown code
        // such as xx leaves the launch on the country list.
        prefs().edit().putString("COUNTRY_CODE", "GB").commit();
        Activity languages = mHost.launch();
        assertTrue(languages instanceof CustomLanguageSelectActivity);
        prefs().edit().putString("COUNTRY_CODE", "xx").commit();
        assertTrue(mHost.launch() instanceof CustomCountrySelectActivity);
    }

    @Test
    public void storedLanguageReopensOnAMatchOrASingleLanguage() {
        // With both stored codes matching, the launch opens the catalogue list and passes the
        // matched Language, whose href is /en.
        prefs().edit().putString("COUNTRY_CODE", "ge").putString("LANGUAGE_CODE", "en").commit();
        Activity catalogues = mHost.launch();
        assertTrue(catalogues instanceof CustomCatalogueSelectActivity);
        assertEquals("/en", ((ge.lanmaster.catalogue.model.Language) catalogues.getIntent().getParcelableExtra("LANGUAGE")).getHref());
        // Changing only the language to fr stops at language selection, while the am country
        // reaches the catalogues despite the unmatched fr code.
        prefs().edit().putString("LANGUAGE_CODE", "fr").commit();
        assertTrue(mHost.launch() instanceof CustomLanguageSelectActivity);
        prefs().edit().putString("COUNTRY_CODE", "am").commit();
        assertTrue(mHost.launch() instanceof CustomCatalogueSelectActivity);
    }

    @Test
    public void adWaitsTheDelayPlusTheClickBonus() {
        AdHelper ads = (AdHelper) app().getAdHelper();
        long before = System.currentTimeMillis();
        ads.showInterstitial(true);
        mHost.drive();
        // mNextAdTime is the earliest time the next interstitial may show; bounding it by the
        // clock before and after the call absorbs the time the call itself takes, here a 180000 ms
        // delay.
        long next = ReflectionHelpers.getField(ads, "mNextAdTime");
        assertTrue(next >= before + 180000 && next <= System.currentTimeMillis() + 180000);

        // The listener is read out of the ad object so the test can play the ad's callbacks
        // itself.
        AdListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(ads, "mInterstitialAd"), "mAdListener");
        before = System.currentTimeMillis();
        // Two leave-application calls before one close should add the click bonus only once: the
        // wait becomes 300000 ms, 120000 more than the plain 180000, and exactly one click event
        // is tracked.
        listener.onAdLeftApplication();
        listener.onAdLeftApplication();
        listener.onAdClosed();
        next = ReflectionHelpers.getField(ads, "mNextAdTime");
        assertTrue(next >= before + 300000 && next <= System.currentTimeMillis() + 300000);
        assertEquals(1, logs("Tracker").stream().filter(pHit -> pHit.contains("action=Interstitial click")).count());

        // A load while offline leaves no ad ready, so showing after reconnecting must load again;
        // the last ad log line has to be a successful load.
        setOnline(false, false);
        ads.loadInterstitial();
        setOnline(true, false);
        ads.showInterstitial(true);
        List<String> adLogs = logs("InterstitialAd");
        assertEquals("loaded interstitial-ad-unit-placeholder", adLogs.get(adLogs.size() - 1));
    }

    @Test
    public void rateFallsBackToTheWebStore() {
        Activity countries = mHost.launch();
        // Only a browser resolves this web address, and with checkActivities on, Robolectric
        // refuses to start intents nothing resolves, so the rate action must fall back to this
        // page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=ge.lanmaster.oriflamecatalogue"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app()).checkActivities(true);
        shadowOf(countries).clickMenuItem(R.id.rate_action);
        assertEquals(web.getData(), shadowOf(app()).getNextStartedActivity().getData());
    }

    @Test
    public void joinWaitsForBothPagesAndShowsErrorIfOneFailed() {
        ImageLoader loader = app().getImageLoader();
        // One 10x20 page serves as both halves, so the side-by-side result is 10 + 10 = 20 pixels
        // wide.
        Bitmap page = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
        List<VolleyError> errors = new ArrayList<>();
        ImageView joined = new ImageView(app());
        TwoImageJoinListener join = new TwoImageJoinListener(joined, errors::add, R.drawable.loading, R.drawable.error);
        join.getLeftListener().onResponse(loader.new ImageContainer(page, "left", "left", null), false);
        // An immediate response with no bitmap is how ImageLoader reports a request still pending,
        // so the view must keep the loading drawable.
        join.getRightListener().onResponse(loader.new ImageContainer(null, "right", "right", null), true);
        assertEquals(R.drawable.loading, shadowOf(joined.getDrawable()).getCreatedFromResId());
        join.getRightListener().onResponse(loader.new ImageContainer(page, "right", "right", null), false);
        assertEquals(20, ((BitmapDrawable) joined.getDrawable()).getBitmap().getWidth());

        ImageView failed = new ImageView(app());
        TwoImageJoinListener failing = new TwoImageJoinListener(failed, errors::add, R.drawable.loading, R.drawable.error);
        // A failed half is not shown until the other half answers too; then the error drawable
        // appears.
        failing.getLeftListener().onErrorResponse(new VolleyError());
        assertEquals(R.drawable.loading, shadowOf(failed.getDrawable()).getCreatedFromResId());
        failing.getRightListener().onResponse(loader.new ImageContainer(page, "right", "right", null), false);
        assertEquals(R.drawable.error, shadowOf(failed.getDrawable()).getCreatedFromResId());
        // The shared list got nothing from the first join, so its single entry is the one failure
        // reported by the second.
        assertEquals(1, errors.size());
    }

    @Test
    public void fullScreenPositionMapsBothWays() {
        // With 24 pages numbered up to 23, positions 4 and 5 both open pager item 2, and backing
        // out of item 2 reports position 4: each item covers two positions and the reverse mapping
        // gives the even one, 2 x 2 = 4.
        OriflameCatalogueConfig config = new OriflameCatalogueConfig();
        config.setTotalImages(24);
        config.setLastImageNumber(23);
        config.getCustomDataBundle().putString("IMAGE_URL_PREFIX", "https://cdn.oriflame.com/catalogues/1000/page_");
        for (int position : new int[] {4, 5}) {
            Intent intent = new Intent(app(), FullScreenViewActivity.class).putExtra("POSITION", position).putExtra("CATALOGUE_CONFIG", config);
            Activity fullScreen = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
            assertEquals(2, ((ViewPager) fullScreen.findViewById(R.id.pager)).getCurrentItem());
            // Backing out is expected to put the mapped POSITION into the result intent.
            fullScreen.onBackPressed();
            assertEquals(4, shadowOf(fullScreen).getResultIntent().getIntExtra("POSITION", -1));
        }
    }
}
