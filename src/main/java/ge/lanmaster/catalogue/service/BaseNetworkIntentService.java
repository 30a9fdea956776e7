/*
 * Base for IntentServices that download a URL with Jsoup, retry only on socket timeouts, and
 * report their outcome by broadcast. fetchData hands the fetched Document to an
 * IJsoupDocumentParser. Subclasses report successes through publishResult, and every failure goes
 * to publishException. Each broadcast uses the concrete subclass's canonical class name as its
 * action and carries RESULT, plus DATA or EXCEPTION, under the ResultIntentBundleKeys names, so
 * receivers filter on that class name.
 */
package ge.lanmaster.catalogue.service;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Parcelable;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class BaseNetworkIntentService<T extends Parcelable> extends IntentService
{
    /**
     * Per-attempt timeout in milliseconds. MAX_RETRIES is the total number of attempts, so five 30
     * s timeouts can hold the worker for about 150 s.
     */
    protected int TIMEOUT = 30 * 1000;
    protected int MAX_RETRIES = 5;

    public BaseNetworkIntentService(String name) {
        super(name);
    }

    protected void fetchData(String pUrl, IJsoupDocumentParser pResponseParser) {

        Document document = null;
        // Only a SocketTimeoutException retries: with MAX_RETRIES at 5, attempts 1 to 4 time out
        // silently and the fifth timeout is published. Any other IOException is published at once
        // and ends the call.
        for (int i = 1; i <= MAX_RETRIES; i++) {
            try {
                document = Jsoup
                        .connect(pUrl)
                        .timeout(TIMEOUT)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                        .get();
                break;  //success - no need for further retries
            } catch (SocketTimeoutException e) {
                if (i == MAX_RETRIES) {
                    publishException(e);
                    return;
                }
            } catch (IOException e) {
                publishException(e);
                return;
            }
        }

        // Covers leaving the loop without a document, for example when MAX_RETRIES is zero or
        // less. It is reported as a NullPointerException, which
        // BaseActivity.handleNetworkException turns into a parse error.
        if (document == null) {
            publishException(new NullPointerException());
            return;
        }

        // Exceptions thrown by the parser are caught and broadcast as failures, so they do not
        // escape the service's worker thread.
        try {
            pResponseParser.parse(document);
        } catch (Exception ex) {
            publishException(ex);
        }
    }

    protected void publishResult(T pData) {
        // The action string is the subclass's canonical class name, so each service's receivers
        // only see that service's results.
        Intent resultIntent = new Intent(this.getClass().getCanonicalName());
        resultIntent.putExtra(ResultIntentBundleKeys.RESULT, Activity.RESULT_OK);
        resultIntent.putExtra(ResultIntentBundleKeys.DATA, pData);
        sendBroadcast(resultIntent);
    }

    /**
     * The list variant uses the parcelable array-list extra, so receivers must read DATA with
     * getParcelableArrayListExtra, not getParcelableExtra.
     */
    protected void publishResult(ArrayList<T> pData) {
        Intent resultIntent = new Intent(this.getClass().getCanonicalName());
        resultIntent.putExtra(ResultIntentBundleKeys.RESULT, Activity.RESULT_OK);
        resultIntent.putParcelableArrayListExtra(ResultIntentBundleKeys.DATA, pData);
        sendBroadcast(resultIntent);
    }

    protected void publishException(Exception pException) {
        Intent resultIntent = new Intent(this.getClass().getCanonicalName());
        resultIntent.putExtra(ResultIntentBundleKeys.RESULT, Activity.RESULT_CANCELED);
        // The exception travels as a Serializable extra, read back with getSerializableExtra under
        // EXCEPTION.
        resultIntent.putExtra(ResultIntentBundleKeys.EXCEPTION, pException);
        sendBroadcast(resultIntent);
    }

    /**
     * Uses the same retry rules as fetchData, but returns the raw Response and broadcasts nothing.
     * It returns null after the last timeout or after any other IOException.
     */
    protected Connection.Response simpleLoadUrlOrNull(String pUrl) {
        Connection.Response response = null;
        for (int i = 1; i <= MAX_RETRIES; i++) {
            try {
                response = Jsoup.connect(pUrl)
                        .timeout(TIMEOUT)
                        .followRedirects(true)
                        .ignoreContentType(true)
                        .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:25.0) Gecko/20100101 Firefox/25.0")
                        .execute();
                break;
            } catch (SocketTimeoutException e) {
                if (i == MAX_RETRIES)
                    break;
            } catch (IOException e) {
                break;
            }
        }
        return response;
    }

    public static interface ResultIntentBundleKeys {
        String RESULT = "RESULT";
        String DATA = "DATA";
        String EXCEPTION = "EXCEPTION";
    }
}
