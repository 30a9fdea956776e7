// Stand-in for the Android host, on Robolectric: it starts the app from its manifest's launcher
// activity and does the host's part and no more: runs each service the app starts, opens each
// activity it starts (pausing the one below), hands a finished activity's result back to the one
// that started it, and idles the main looper. Its test method is the README's start command.
package androidhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Set<Activity> mPaused = new HashSet<>();
    private final List<Intent> mOtherIntents = new ArrayList<>();

    /**
     * The start command: launches the app and prints the first list it shows.
     */
    @Test
    public void start() {
        System.out.println(describe(launch()));
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the launcher activity, lets the splash's wait pass and drives on. Returns the top activity.
     */
    public Activity launch() {
        open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return pass(1500);
    }

    /**
     * Lets the given time pass on the main looper, then drives on.
     */
    public Activity pass(long pMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
        return drive();
    }

    /**
     * Does the host's part until nothing is pending. Returns the top activity, or null when all finished.
     */
    public Activity drive() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> services = oldestFirst(() -> shadowOf(app()).getNextStartedService());
            List<Intent> activities = oldestFirst(() -> shadowOf(app()).getNextStartedActivity());
            if (services.isEmpty() && activities.isEmpty() && (top() == null || !top().isFinishing())) {
                return top();
            }
            services.forEach(this::runService);
            activities.forEach(this::open);
            if (top() != null && top().isFinishing()) {
                close();
            }
        }
    }

    // Robolectric hands back the newest started intent first.
    private static List<Intent> oldestFirst(Supplier<Intent> pNext) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent = pNext.get(); intent != null; intent = pNext.get()) {
            intents.add(0, intent);
        }
        return intents;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /**
     * Started intents that name no activity of the app (choosers, web and store pages), oldest first.
     */
    public List<Intent> otherIntents() {
        return mOtherIntents;
    }

    @SuppressWarnings("unchecked")
    private void runService(Intent pIntent) {
        try {
            Class<? extends IntentService> serviceClass = (Class<? extends IntentService>) Class.forName(pIntent.getComponent().getClassName());
            Robolectric.buildIntentService(serviceClass, pIntent).create().handleIntent().destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service " + pIntent, e);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent pIntent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
        } catch (NullPointerException | ClassNotFoundException e) {
            mOtherIntents.add(pIntent);
            return;
        }
        if (top() != null) {
            mPaused.add(top());
            mStack.get(mStack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, pIntent);
        mStack.add(controller);
        controller.setup();
    }

    private void close() {
        ActivityController<? extends Activity> finished = mStack.remove(mStack.size() - 1);
        Activity child = finished.get();
        if (!mPaused.remove(child)) {
            finished.pause();
        }
        finished.stop().destroy();
        Activity parent = top();
        if (parent != null) {
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
            if (!parent.isFinishing()) {
                mPaused.remove(parent);
                mStack.get(mStack.size() - 1).resume();
            }
        }
    }

    /**
     * What a screen shows: its title and subtitle, then each row of its list.
     */
    public static String describe(Activity pActivity) {
        StringBuilder text = new StringBuilder();
        AppCompatActivity activity = (AppCompatActivity) pActivity;
        text.append(activity.getSupportActionBar().getTitle()).append(" | ").append(activity.getSupportActionBar().getSubtitle()).append('\n');
        AdapterView<?> list = findList(activity.findViewById(android.R.id.content));
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            text.append("  ").append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return text.toString();
    }

    private static AdapterView<?> findList(View pView) {
        if (pView instanceof AdapterView) {
            return (AdapterView<?>) pView;
        }
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            AdapterView<?> list = findList(((ViewGroup) pView).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String texts(View pView) {
        if (pView instanceof TextView) {
            return ((TextView) pView).getText().toString();
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            texts.add(texts(((ViewGroup) pView).getChildAt(i)));
        }
        return String.join(" - ", texts);
    }
}
