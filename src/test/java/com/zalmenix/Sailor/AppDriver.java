/*
 * Base class for the app's Robolectric tests: each test runs against a local ClubServer and drives
 * the app from its real entry point. Before each test, startServer restarts the server on the port
 * of the app's configured server URL, resets its data, clears two manager singletons and recreates
 * the manifest's content providers. A test then calls launch, which runs SplashScreen and follows
 * the activity it starts. All other helpers work by running the main looper: idle drains it once,
 * and idleUntil repeats that with short sleeps until a condition holds. The text, wait, tap and
 * list helpers build on these two. The shown screen is found through the selected_tab setting, and
 * shown text through a walk of visible TextViews.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.FirebaseApp;
import com.zalmenix.Sailor.activities.SplashScreen;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import clubserver.ClubServer;

/**
 * Drives the app as a user meets it: the club server stand-in runs on this machine, the app
 * starts from its launcher (SplashScreen), and activities follow the intents the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    /** Starts the club server stand-in where config.properties points, with fresh data, and forgets the app's singletons. */
    @Before
    public void startServer() throws Exception {
        // The port is taken from the same URL the app calls, so the app and the server always
        // agree; reset then gives every test the same starting data.
        ClubServer.start(URI.create(PropertyReader.getInstance(RuntimeEnvironment.getApplication()).getServerURL()).getPort());
        ClubServer.reset();
        // Each manager's static instance is set to null through reflection, so a singleton built
        // for an earlier test's activity is not reused.
        clearStatic("com.zalmenix.Sailor.manager.BackStackManager", "backStackManager");
        clearStatic("com.zalmenix.Sailor.manager.AlertManager", "alertManager");
        // As Android does at start, the manifest's content providers are created (FirebaseInitProvider starts Firebase,
        // afresh for this test's application).
        FirebaseApp.clearInstancesForTest();
        Application app = RuntimeEnvironment.getApplication();
        // The providers come from the app's own manifest, so the set created here follows the
        // manifest as it changes.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // The host plays every sound the app asks for (R.raw.bubble).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * The class and field names must match exactly, or Class.forName or getDeclaredField throws
     * and the test fails before it starts.
     */
    static void clearStatic(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts SplashScreen as the launcher does and returns the activity it routes to. */
    protected Activity launch() {
        // setup runs create, start, postCreate, resume and visible. Robolectric only records the
        // activity that SplashScreen starts, so nextStarted picks up its intent and follow builds
        // it.
        Robolectric.buildActivity(SplashScreen.class).setup();
        return follow(nextStarted());
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent nextStarted() {
        // A one-slot array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see started
        // activities one by one in order.
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Intent intent) {
        try {
            // The intent must name its activity class explicitly; the class is loaded by that
            // name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // Building with the intent lets the new activity read its extras through getIntent();
            // idle then runs the work posted during its start.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (server answers arrive on it); fails after 10 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because answers are produced in real
        // time on other threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The sleep gives other threads time to post their results to the main looper
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the shown TextViews (buttons included) under a view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view contributes nothing, and neither do its children, so texts inside
        // a GONE layout never count.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, so a blank label adds no entry to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the list follows layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts the activity shows. */
    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits until the activity shows a text containing the given one. */
    protected static void waitForText(Activity activity, String text) {
        // Joining with newlines lets the search match within one view's text, but never across the
        // boundary between two views.
        idleUntil(() -> String.join("\n", texts(activity)).contains(text));
    }

    /** The fragment on top of a tab's container in HomeActivity. */
    protected static androidx.fragment.app.Fragment shownIn(Activity activity, int containerId) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The app's settings store, as the app's screens make it. */
    protected static Preferences prefs() {
        return new Preferences(RuntimeEnvironment.getApplication());
    }

    /** The fragment on top of the selected tab's container in HomeActivity. */
    protected static androidx.fragment.app.Fragment shown(Activity activity) {
        // A stored 1 means the regatta tab and 2 the class tab; anything else, including no stored
        // value, means the club tab.
        int tab = prefs().getInt("selected_tab", 0);
        return shownIn(activity, tab == 1 ? R.id.frame_layout_home_activity_regatta
                : tab == 2 ? R.id.frame_layout_home_activity_class : R.id.frame_layout_home_activity_club);
    }

    /** Waits until the selected tab shows a fragment of the given class, and returns it. */
    protected static <T extends androidx.fragment.app.Fragment> T waitForScreen(Activity activity, Class<T> type) {
        // Both the class and a created view are required, because a fragment can be found by id
        // before its onCreateView has run.
        idleUntil(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }

    /** Taps a view as a user does, and runs what the tap queued. */
    protected static void tap(View view) {
        // performClick calls the view's listeners at once; idle then runs the fragment
        // transactions and messages they posted.
        view.performClick();
        idle();
    }

    /** The pins on a map: the Google Maps stand-in draws each as a view tagged with its Marker. */
    protected static List<TextView> pins(ViewGroup map) {
        List<TextView> out = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only direct children of the map are checked; any child tagged with a Marker counts
            // as a pin and is cast to TextView.
            if (map.getChildAt(i).getTag() instanceof Marker) {
                out.add((TextView) map.getChildAt(i));
            }
        }
        return out;
    }

    /** A map's info window: the stand-in's one untagged view on it. */
    protected static TextView infoWindow(ViewGroup map) {
        for (int i = 0; i < map.getChildCount(); i++) {
            // The first untagged child is returned, so the info window must be the only child of
            // the map without a tag.
            if (map.getChildAt(i).getTag() == null) {
                return (TextView) map.getChildAt(i);
            }
        }
        throw new AssertionError("no info window");
    }

    /** Taps the row of a list (ListView, GridView...) whose shown texts contain the given text. */
    protected static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view per position, with no recycled convertView, shows exactly what the
            // adapter binds for that item.
            View row = list.getAdapter().getView(i, null, list);
            if (String.join("\n", texts(row)).contains(text)) {
                // performItemClick calls the list's OnItemClickListener with this row, position
                // and id, as a real tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text);
    }
    /** Puts a row that is no object into a stand-in list; every request that reads the list then gets an error status. */
    protected static void breakList(String name) {
        // ClubServer.list gives the live array the server answers from, so the broken row affects
        // every later request for that list.
        ClubServer.list(name).put("not a row");
    }

    /** True while a loading dialog of the app shows. */
    protected static boolean loading() {
        // idle runs first, so a dialog that queued work shows or dismisses is settled before the
        // check.
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog counts, and only while isShowing, because ShadowDialog keeps
            // dialogs in its list after they are dismissed.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** The position of the first row of a list whose fresh view shows the text. */
    protected static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The text must equal one TextView's whole text, unlike tapRow's substring match over
            // the joined row.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** A list row view rebound to another item, as the list does on scrolling, shows what a fresh row of that item shows. */
    protected static void assertRebindShows(AdapterView<?> list, String from, String to) {
        // The view is first bound to the from item and then passed back as convertView for the to
        // item. Equal text lists mean no text of the from item survives the rebind.
        View row = list.getAdapter().getView(position(list, from), null, list);
        int at = position(list, to);
        assertEquals(texts(list.getAdapter().getView(at, null, list)), texts(list.getAdapter().getView(at, row, list)));
    }
}
