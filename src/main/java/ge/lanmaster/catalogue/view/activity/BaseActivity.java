/*
 * Base screen for the app's activities. onCreate takes the network state dealer, tracker factory
 * and ad helper from the application context. onResume subscribes to network changes, starts a
 * fresh set of shown dialogs and reports a screen view, and onPause undoes the subscription and
 * the dialog set. It also supplies the shared share, rate and like menu, a double back press that
 * exits, a progress dialog that toggles input, toasts, and alerts that are not repeated while
 * open. Volley errors and exceptions passed to handleNetworkException are logged, sent to
 * analytics as non-fatal, and shown as an alert chosen by Volley error type.
 */
package ge.lanmaster.catalogue.view.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import ge.lanmaster.catalogue.BaseStaticContext;
import ge.lanmaster.catalogue.R;
import ge.lanmaster.catalogue.helper.NetworkStateDealer;
import ge.lanmaster.catalogue.helper.TrackerName;
import ge.lanmaster.catalogue.interfaces.IAdHelper;
import ge.lanmaster.catalogue.interfaces.ITrackerFactory;

import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

public abstract class BaseActivity extends AppCompatActivity implements NetworkStateDealer.NetworkStateListener, Response.ErrorListener {

    /**
     * Used both as the request code and as the result code that carry an exit request back up the
     * activity chain.
     */
    public final static int REQUEST_EXIT = 666;
    private static final String TAG_CATALOGUE_APP = "EXAMPLE_APP_LOG";

    /**
     * Static, so one set is shared by every BaseActivity instance. It holds title+message keys of
     * open alerts, is replaced on each onResume and is cleared on onPause.
     */
    private static Set<String> mDialogsShown;
    protected NetworkStateDealer mNetworkStateDealer;
    protected ITrackerFactory mTrackerFactory;
    protected IAdHelper mAdHelper;
    private ProgressDialog mProgressDialog;
    /**
     * True only during the 1000 ms after a first back press.
     */
    private boolean mBackPressedRecently = false;

    /**
     * Unchecked cast: the application object must extend BaseStaticContext, or the cast fails with
     * ClassCastException.
     */
    protected <T extends BaseStaticContext> T getStaticContext() {
        return (T) getApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onPause, onResume, the menu and handleThrowable all use the three fields set here, so
        // subclasses must call super.onCreate before relying on them.
        BaseStaticContext ctx = getStaticContext();

        mNetworkStateDealer = ctx.getNetworkStateDealer();
        mTrackerFactory = ctx.getTrackerFactory();
        mAdHelper = ctx.getAdHelper();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_default, menu);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hiding the dialog here also re-enables input through hideProgressDialog.
        hideProgressDialog();
        // Pairs with subscribe in onResume, so network callbacks arrive only while the activity is
        // resumed.
        mNetworkStateDealer.unsubscribe(this);
        mDialogsShown.clear();
    }

    @Override
    protected void onResume() {

        super.onResume();
        mNetworkStateDealer.subscribe(this);
        // A fresh set on each resume means alerts from an earlier visit no longer block the same
        // alert from being shown again.
        mDialogsShown = new HashSet<String>();

        Tracker tracker = mTrackerFactory.getTracker(TrackerName.APP_TRACKER);
        // The screen name is the concrete subclass's simple name, so each screen reports
        // separately.
        tracker.setScreenName(this.getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both codes must be REQUEST_EXIT. The result is passed on before finishing, so a chain of
        // activities started with REQUEST_EXIT closes one after another.
        if (requestCode == REQUEST_EXIT && resultCode == REQUEST_EXIT) {
            setResult(REQUEST_EXIT);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean success = true;
        Intent intent;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up/home simply finishes this screen and returns true.
            finish();
        } else if (id == R.id.share_action) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.customize_app_link));
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.customize_app_description));

            Tracker tracker = mTrackerFactory.getTracker(TrackerName.APP_TRACKER);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_category_share))
                    .setAction(getString(R.string.analytics_action_share_app_link))
                    .build());

            // The interstitial is requested before the chooser opens.
            mAdHelper.showInterstitial();
            startActivity(Intent.createChooser(intent, getString(R.string.label_share)));

        } else if (id == R.id.rate_action) {
            Context ctx = getApplicationContext();
            // Opens the store app's page for this package. If no app handles that URI, the catch
            // falls back to the store's web page for the same package.
            Uri marketUri = Uri.parse("market://details?id=" + ctx.getPackageName());
            intent = new Intent(Intent.ACTION_VIEW, marketUri);

            //Do not keep the store page in this app's back stack
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
            }
        } else {
            // Like opens the page URI from a string resource and then still falls through to
            // super. For like and every unknown id, the return value therefore comes from super.
            if (id == R.id.like_action) {
                Uri pageUri = Uri.parse(getString(R.string.customize_app_facebook_page));
                intent = new Intent(Intent.ACTION_VIEW, pageUri);
                startActivity(intent);
            }
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public void onBackPressed() {

        // A second press within 1000 ms sets REQUEST_EXIT as the result and finishes, which makes
        // any parent that started this screen with REQUEST_EXIT finish too.
        if (mBackPressedRecently) {
            setResult(REQUEST_EXIT);
            finish();
        } else {
            mBackPressedRecently = true;
            msg(R.string.toast_msg_press_twice_to_exit);

            // The Handler binds to the calling thread's looper, here the main thread, and clears
            // the flag 1000 ms after the first press.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressedRecently = false;
                }
            }, 1000);
        }
    }

    protected void hideProgressDialog() {

        // Works when no dialog was ever shown, and always re-enables input even if nothing was
        // visible.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        setInputEnabled(true);
    }

    /**
     * Hook for subclasses to block or unblock their own controls while a progress dialog is up.
     */
    protected void setInputEnabled(boolean pInputEnabled) {
        //does nothing by default
    }

    protected void showProgressDialog(int pMessageRes) {
        // Uses the please-wait label as the default title.
        this.showProgressDialog(R.string.label_please_wait, pMessageRes);
    }

    protected void showProgressDialog(int pTitleRes, int pMessageRes) {

        // Hides any earlier dialog so only one is tracked in mProgressDialog. Input must be
        // disabled after this call because hideProgressDialog re-enables it.
        hideProgressDialog();
        setInputEnabled(false);

        Resources res = getResources();
        String title = res.getString(pTitleRes);
        String message = res.getString(pMessageRes);
        // Indeterminate progress, with no percentage.
        mProgressDialog = ProgressDialog.show(this, title, message, true);
    }

    protected void msg(final int pMsgResource) {

        // Posting to the main looper lets msg be called from background threads.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, pMsgResource, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows an alert unless one with the same title and message is already shown.
     *
     * @param onOk         Optional callback so we know exactly when OK is pressed
     */
    public void showAlertDialog(final String pTitle, final String pMessage, final Runnable onOk) {

        // The key is the plain concatenation, so title "ab" with message "c" counts as the same
        // alert as title "a" with message "bc".
        if (!mDialogsShown.contains(pTitle + pMessage)) {

            mDialogsShown.add(pTitle + pMessage);

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();

            // Setting Dialog Title
            alertDialog.setTitle(pTitle);

            // Setting Dialog Message
            alertDialog.setMessage(pMessage);

            //Setting OK Button
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (onOk != null) {
                        onOk.run();
                    }
                    // The key is removed only on OK. An alert closed any other way keeps blocking
                    // its duplicates until onPause clears the set.
                    mDialogsShown.remove(pTitle + pMessage);
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }

    /**
     * Empty network-state hooks for subclasses to override.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Rethrows the exception so the catch clauses sort it by type. JSONException and
     * NullPointerException become ParseError, SocketTimeoutException becomes TimeoutError, and
     * anything else becomes NetworkError. For example, an IOException published by
     * BaseNetworkIntentService ends as NetworkError and shows the general-error alert.
     */
    public void handleNetworkException(Exception pException) {

        try {
            throw pException;
        } catch (JSONException e) {
            //parse error
            handleThrowable(new ParseError());
        } catch (SocketTimeoutException e) {
            handleThrowable(new TimeoutError());
        } catch (NullPointerException e) {
            handleThrowable(new ParseError());
        } catch (Exception e) {
            handleThrowable(new NetworkError());
        }
    }

    @Override
    public void onErrorResponse(VolleyError pError) {
        // Volley errors go straight to the shared handler.
        handleThrowable(pError);
    }

    /**
     * Logs and reports the error, then shows an alert matching its Volley error type.
     *
     * @param pThrowable
     */
    private void handleThrowable(Throwable pThrowable) {
        Log.e(TAG_CATALOGUE_APP, "BaseActivity->handleThrowable()", pThrowable);

        // The analytics description comes from StandardExceptionParser with the current thread's
        // name, and the hit is marked non-fatal.
        Tracker tracker = mTrackerFactory.getTracker(TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(new StandardExceptionParser(this, null) // Context and optional collection of package names to be used in reporting the exception.
                                .getDescription(Thread.currentThread().getName(), pThrowable)) // The name of the thread on which the exception occurred.
                        .setFatal(false)    // False indicates a caught exception, not a fatal app crash.
                        .build()
        );

        // In Volley, NoConnectionError extends NetworkError, so it is tested inside the
        // NetworkError branch. A plain VolleyError of no listed subtype, or any non-Volley
        // throwable, is logged and tracked but shows no alert.
        if (pThrowable instanceof VolleyError) {
            if (pThrowable instanceof NetworkError) {
                if (pThrowable instanceof NoConnectionError) {
                    showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_please_connect_to_the_internet), null);
                } else {
                    showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_general_error), null);
                }
            } else if (pThrowable instanceof ServerError) {
                showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_server_error), null);
            } else if (pThrowable instanceof AuthFailureError) {
                showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_authentication_error), null);
            } else if (pThrowable instanceof ParseError) {
                showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_parse_error), null);
            } else if (pThrowable instanceof TimeoutError) {
                showAlertDialog(getString(R.string.label_network_request_failed), getString(R.string.label_timeout_error), null);
            }
        }
    }
}
