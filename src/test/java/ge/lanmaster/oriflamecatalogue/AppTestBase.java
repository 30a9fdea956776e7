/*
 * Base for Robolectric end-to-end tests, built on an AndroidHost that launches the app and drives
 * its screens. open chains list taps through the country, language and catalogue screens.
 * setOnline edits the shadow connectivity manager and can also send the connectivity broadcast.
 * await polls a condition while letting the host run. The static helpers read captured log lines
 * and the latest alert dialog.
 */
package ge.lanmaster.oriflamecatalogue;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;

import androidhost.AndroidHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app from its manifest on the Android host stand-in, against the site stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * A field initializer, and JUnit makes a new test instance for each test method, so each test
     * gets its own host.
     */
    protected final AndroidHost mHost = new AndroidHost();

    protected StaticContext app() {
        // The cast relies on the app's Application class being StaticContext.
        return (StaticContext) mHost.app();
    }

    protected SharedPreferences prefs() {
        return app().getPreferenceHelper().get();
    }

    protected Activity tap(Activity pScreen, int pListId, String pText) {
        // Clicks the first row whose text contains pText, so "Catalogue 14" matches a row that
        // goes on with more text. drive then returns the screen in front after the click.
        shadowOf((ListView) pScreen.findViewById(pListId)).clickFirstItemContainingText(pText);
        return mHost.drive();
    }

    /**
     * Launches the app and taps the given rows of the country, language and catalogue lists.
     */
    protected Activity open(String... pRows) {
        Activity screen = mHost.launch();
        // Row i is tapped in list i, so at most three rows may be given: open("Georgia",
        // "English") taps the country list, then the language list, and returns the catalogue
        // screen.
        int[] lists = {R.id.country_select_list_view, R.id.language_select_list_view, R.id.catalogue_select_list_view};
        for (int i = 0; i < pRows.length; i++) {
            screen = tap(screen, lists[i], pRows[i]);
        }
        return screen;
    }

    /**
     * Sets the device on- or offline; pTell also sends the system's connectivity broadcast.
     */
    protected void setOnline(boolean pOnline, boolean pTell) {
        // Online means a connected Wi-Fi network; offline means no active network at all, which
        // NetworkStateDealer.isConnected treats as disconnected.
        NetworkInfo network = pOnline ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        if (pTell) {
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Idling the main looper delivers the broadcast to the registered receivers before
            // this method returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for work on other threads (image loads, sharing), driving the host meanwhile.
     */
    protected void await(BooleanSupplier pCondition) throws InterruptedException {
        // Up to 500 rounds of a 20 ms sleep, about ten seconds of real time. Each round also calls
        // pass(20) on the host so its queued work can run.
        for (int i = 0; i < 500 && !pCondition.getAsBoolean(); i++) {
            Thread.sleep(20);
            mHost.pass(20);
        }
        // The condition is checked once more so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(pCondition.getAsBoolean());
    }

    protected static List<String> logs(String pTag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(pTag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static String alertMessage() {
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Gives null when no dialog was shown or when the latest one has been dismissed.
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    /**
     * Presses the latest alert's neutral button, then drives the host so the screen can react to
     * it.
     */
    protected void confirmAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        mHost.drive();
    }

    protected String string(int pId) {
        return app().getString(pId);
    }
}
