/*
 * Drives the app under Robolectric from its launcher through the Welcome, search, map, settings
 * and home screens, using inherited helpers to launch, tap, follow started intents and idle the
 * main looper until a condition holds. Each test first seeds stored preferences or edits the lists
 * ClubServer serves, then launches and follows each started activity. It asserts on list rows, the
 * fragment shown in a given frame, stored values and the push topic operations queued for a club.
 * The local helpers read SearchView's list by building every adapter row and joining its texts.
 * Before each read they let 100 ms of looper time pass, so a delayed segment change has been
 * applied.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmenix.Sailor.activities.HomeActivity;
import com.zalmenix.Sailor.activities.SearchView;
import com.zalmenix.Sailor.activities.SplashScreen;
import com.zalmenix.Sailor.activities.WelcomeActivity;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.MapFragment;
import com.zalmenix.Sailor.fragments.SettingsFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import clubserver.ClubServer;

/**
 * Issue 10's jobs from the launcher: where SplashScreen leads, the Welcome choices, the search
 * lists, picking a club / class / regatta, the map of clubs and the settings; and issue 2's start.
 */
public class StartAndSearchTest extends AppDriver {

    /** Job 1 and issue 2: nothing stored opens Welcome; a stored regatta opens HomeActivity, from the splash, on its tab. */
    @Test
    public void launcherOpensWelcomeOrTheStoredTab() {
        // With no regatta or club stored, launching ends on WelcomeActivity.
        Activity welcome = launch();
        assertTrue(welcome instanceof WelcomeActivity);

        // A returning user: a regatta picked before (SearchView stores its id and tab 1).
        prefs().putInt("regatta_id", 301);
        // Both values are stored before the splash is built, and the started intent must carry the
        // stored tab 1 as its "splash" extra.
        prefs().putInt("selected_tab", 1);
        // The splash is built directly, not through launch(), so its started intent can be checked
        // before it is followed.
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent intent = nextStarted();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("splash", 0));
        Activity home = follow(intent);
        waitForScreen(home, InitialFragment.class);
        // The shown fragment has to be the one held in the regatta frame, which proves the regatta
        // tab's container is the visible one.
        assertSame(shownIn(home, R.id.frame_layout_home_activity_regatta), shown(home));
        assertEquals(R.id.navigation_event, ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_home_activity)).getSelectedItemId());
        waitForText(home, "Harbour Winter Regatta");
    }

    /** Job 2: each Welcome image opens SearchView on its segment, with that segment's list. */
    @Test
    public void welcomeImagesOpenSearchOnTheirSegment() {
        Activity welcome = launch();
        // images and firstRow are parallel arrays: image i must open segment i, whose first row
        // starts with firstRow[i]. For example, i = 2 taps the regatta image and expects segment
        // position 2 with the twilight series first.
        int[] images = {R.id.image_view_welcome_activity_club, R.id.image_view_welcome_activity_class,
                R.id.image_view_welcome_activity_regatta};
        String[] firstRow = {"Bayside Keelboat Club", "Hobie Cat Association", "Derwent Twilight Series"};
        for (int i = 0; i < images.length; i++) {
            tap(welcome.findViewById(images[i]));
            Activity search = follow(nextStarted());
            assertTrue(search instanceof SearchView);
            String first = firstRow[i];
            // Only a prefix is matched, because a row also holds its location and any dates after
            // the name.
            idleUntil(() -> !rows(search).isEmpty() && rows(search).get(0).startsWith(first));
            assertEquals(i, segments(search).getPosition());
            // The home button finishes SearchView, so the next pass taps an image on Welcome
            // again.
            tap(search.findViewById(R.id.linear_layout_search_view_home));
            assertTrue(search.isFinishing());
        }
    }

    /** Job 3: the three lists sorted (regattas with dates), the segments switch them, typing filters, clearing restores; offline the check-connection panel and its retry. */
    @Test
    public void searchListsSwitchFilterAndNeedAConnection() {
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
        // Child 1 of the segment group holds the classes, and child 2 below holds the regattas.
        tap(segments(search).getChildAt(1));
        waitForRows(search, "Hobie Cat Association", "Laser Class Association");
        tap(segments(search).getChildAt(2));
        // Regattas in the server's order (one without dates first), with their dates.
        List<String> regattas = waitForRows(search, "Derwent Twilight Series", "Harbour Winter Regatta", "Lakeside Spring Regatta");
        // A regatta without dates shows only its name and location, with no " > " range.
        assertEquals("Derwent Twilight Series Hobart, TAS, Australia", regattas.get(0));
        // Dates are counted from today, so the check holds on any run day. This regatta began one
        // day ago and ends two days ahead.
        assertTrue(regattas.get(1), regattas.get(1).contains(day(-1) + " > " + day(2)));
        assertTrue(regattas.get(2), regattas.get(2).contains(day(40) + " > " + day(42)));

        // Typed into the search field, then cleared with its close (x) button.
        androidx.appcompat.widget.SearchView field = search.findViewById(R.id.search_view);
        ((android.widget.TextView) field.findViewById(androidx.appcompat.R.id.search_src_text)).setText("spring");
        // The lowercase query "spring" still matches "Lakeside Spring Regatta", so the filter
        // ignores case.
        waitForRows(search, "Lakeside Spring Regatta");
        // The close button clears the query, and the full regatta list must come back.
        tap(field.findViewById(androidx.appcompat.R.id.search_close_btn));
        waitForRows(search, "Derwent Twilight Series", "Harbour Winter Regatta", "Lakeside Spring Regatta");
        assertEquals(View.VISIBLE, list(search).getVisibility());

        // Without a connection only the check-connection panel shows; its retry opens the search again.
        tap(search.findViewById(R.id.linear_layout_search_view_home));
        // The current network info is kept so it can be restored for the retry below.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the device look offline to a SearchView created after this.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity offline = follow(nextStarted());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.relative_layout_searchview_check_connection).getVisibility());
        assertEquals(View.GONE, list(offline).getVisibility());
        assertTrue(texts(offline).contains(offline.getString(R.string.check_connection)));
        // The network is restored before the retry, so the retried search can load.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Retry starts a new SearchView, which is why the next line follows nextStarted() again.
        tap(offline.findViewById(R.id.linear_layout_searchview_refresh));
        waitForRows(follow(nextStarted()), "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
    }

    /** Job 4: a picked club (keel boat), then a class, then a regatta: each fetched, stored, subscribed, counted and opened on its tab, keeping the others. */
    @Test
    public void pickingAClubThenAClassThenARegattaOpensEachOnItsTab() {
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
        tapRow(list(search), "Bayside Keelboat Club");
        // followPick waits for the pick's metric and its subscribe operation for club 104 before
        // it opens HomeActivity.
        Activity home = followPick(104);
        // Stored type 4 is what makes the club tab show KeelBoatFragment rather than
        // InitialFragment.
        assertEquals(4, prefs().getInt("clubType", 0));
        assertEquals(3, prefs().getInt("subscriptionStatus", 0));
        waitForScreen(home, KeelBoatFragment.class);
        assertSame(shownIn(home, R.id.frame_layout_home_activity_club), shown(home));

        // The class tab has no class yet: it opens the search on classes.
        tap(home.findViewById(R.id.navigation_clas));
        search = follow(nextStarted());
        waitForRows(search, "Hobie Cat Association", "Laser Class Association");
        tapRow(list(search), "Laser Class Association");
        home = followPick(201);
        assertEquals(201, prefs().getInt("class_id", 0));
        waitForScreen(home, InitialFragment.class);
        assertSame(shownIn(home, R.id.frame_layout_home_activity_class), shown(home));
        waitForText(home, "Laser Class Association");

        // The regatta tab with no regatta stored also opens the search, as the class tab did.
        tap(home.findViewById(R.id.navigation_event));
        search = follow(nextStarted());
        waitForRows(search, "Derwent Twilight Series", "Harbour Winter Regatta", "Lakeside Spring Regatta");
        tapRow(list(search), "Harbour Winter Regatta");
        home = followPick(301);
        assertEquals(301, prefs().getInt("regatta_id", 0));
        waitForScreen(home, InitialFragment.class);
        assertSame(shownIn(home, R.id.frame_layout_home_activity_regatta), shown(home));
        waitForText(home, "Harbour Winter Regatta");

        // The club and class picked before are kept on their tabs.
        assertEquals(104, prefs().getInt("club_id", 0));
        assertEquals(201, prefs().getInt("class_id", 0));
        // The club tab still shows the keel-boat home, which comes from the clubType 4 stored at
        // the first pick.
        tap(home.findViewById(R.id.navigation_club));
        waitForScreen(home, KeelBoatFragment.class);
        tap(home.findViewById(R.id.navigation_clas));
        waitForScreen(home, InitialFragment.class);
        assertSame(shownIn(home, R.id.frame_layout_home_activity_class), shown(home));
    }

    /** Job 5: the map button shows a pin for each club; a pin's info window opens that club as a list pick does. */
    @Test
    public void mapPinOpensItsClub() {
        // A pin was tapped on an earlier visit without opening its club: MapFragment.markerClick stored it.
        prefs().putString("curent_Location", "1");
        // The stored pin's coordinates are kept under the keys pin_lat and pin_lag, and
        // "curent_Location" set to "1" marks that a pin is stored.
        prefs().putDouble("pin_lat", -33.8568);
        prefs().putDouble("pin_lag", 151.2153);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
        // The map button shows the map frame and hides the list and search field, as the two
        // visibility checks confirm.
        tap(search.findViewById(R.id.relative_layout_search_view_map));
        Fragment map = shownIn(search, R.id.frame_layout_search_view_for_map);
        assertTrue(map instanceof MapFragment);
        assertEquals(View.VISIBLE, search.findViewById(R.id.frame_layout_search_view_for_map).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.linear_layout_searchview_searchview_and_listview).getVisibility());
        ViewGroup mapView = map.getView().findViewById(R.id.map1);
        TextView infoWindow = infoWindow(mapView);
        // The pin chosen before is shown again with its info window, once each club list the map asked for is in.
        mapLoads();
        idleUntil(() -> infoWindow.getVisibility() == View.VISIBLE);
        // The stored coordinates belong to Harbour Sailing Club, so its info window is the one
        // reopened.
        assertEquals("Harbour Sailing Club", infoWindow.getText().toString());
        Set<String> titles = new HashSet<>();
        for (TextView pin : pins(mapView)) {
            titles.add(pin.getText().toString());
        }
        // The titles are compared as a set, so the pins must cover each club exactly once in any
        // order.
        assertEquals(new HashSet<>(Arrays.asList("Harbour Sailing Club", "Lakeside Yacht Club", "Bayside Keelboat Club")), titles);

        // Harbour's subscription made its pin blue; tapping the bare map clears the pin colour.
        assertEquals(1, MapFragment.bluepin);
        tap(mapView);
        // A sum of zero means that neither colour count is still set after tapping the bare map.
        assertEquals(0, MapFragment.bluepin + MapFragment.redpin);

        // The loop stops at the first matching pin, so only one pin is tapped.
        for (TextView pin : pins(mapView)) {
            if (pin.getText().toString().equals("Bayside Keelboat Club")) {
                tap(pin);
                break;
            }
        }
        assertEquals("Bayside Keelboat Club", infoWindow.getText().toString());
        assertEquals(View.VISIBLE, infoWindow.getVisibility());
        // Tapping the info window starts HomeActivity with the same stored effects as a list pick.
        tap(infoWindow);
        Activity home = follow(nextStarted());
        assertTrue(home instanceof HomeActivity);
        waitForScreen(home, KeelBoatFragment.class);
        assertEquals(104, prefs().getInt("club_id", 0));
        assertEquals(4, prefs().getInt("clubType", 0));

        // SearchView stays alive under HomeActivity, so its list button can still be tapped to
        // bring the list back in place of the map.
        tap(search.findViewById(R.id.relative_layout_search_view_list));
        assertEquals(View.GONE, search.findViewById(R.id.frame_layout_search_view_for_map).getVisibility());
        assertEquals(View.VISIBLE, list(search).getVisibility());
    }

    /** Job 6: the settings switch turns the stored club's push topic off and on, and is kept when reopened. */
    @Test
    public void settingsSwitchTurnsPushTopicsOffAndOn() {
        // With a club stored, launch goes straight to HomeActivity on InitialFragment instead of
        // Welcome.
        prefs().putInt("club_id", 101);
        Activity home = launch();
        waitForScreen(home, InitialFragment.class);
        // The home image in InitialFragment opens SearchView, and the settings are reached from
        // there.
        tap(shown(home).getView().findViewById(R.id.image_view_initial_fragment_home));
        Activity search = follow(nextStarted());
        tap(search.findViewById(R.id.linear_layout_search_view_settings));
        Switch notifications = settingsSwitch(search);
        // The switch starts checked when nothing is stored under "notify_switch".
        assertTrue(notifications.isChecked());
        tap(notifications);
        // The read defaults to 1, so a result of 0 proves the switch stored its new state.
        assertEquals(0, prefs().getInt("notify_switch", 1));
        // Turning notifications off queues an unsubscribe for the stored club 101's topic.
        idleUntil(() -> topics().contains("U!android_review_club_101"));

        tap(search.findViewById(R.id.linear_layout_settings_fragment_back));
        // The back control hides the settings frame, and the reopening below builds the switch
        // from what was stored.
        assertEquals(View.GONE, search.findViewById(R.id.linear_layout_search_view_setting_frame_layout).getVisibility());
        tap(search.findViewById(R.id.linear_layout_search_view_settings));
        notifications = settingsSwitch(search);
        assertFalse(notifications.isChecked());
        tap(notifications);
        // This time the read defaults to 0, so a result of 1 proves the write.
        assertEquals(1, prefs().getInt("notify_switch", 0));
        idleUntil(() -> topics().contains("S!android_review_club_101"));
    }

    /** SearchAdapter's rows with nothing to show: a server with no regattas gives an empty list, and the search goes on. */
    @Test
    public void searchListWithNoRegattas() {
        // The test removes entries from the array ClubServer serves, before launch. It relies on
        // those edits being what the app later receives.
        JSONArray served = ClubServer.list("clubs");
        // The loop runs backwards, so removing index i does not shift an entry that is still to be
        // checked.
        for (int i = served.length() - 1; i >= 0; i--) {
            // Type 7 entries are the ones the regatta segment lists, so removing them leaves that
            // segment empty.
            if (served.optJSONObject(i).optInt("Type") == 7) {
                served.remove(i);
            }
        }
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_regatta));
        Activity search = follow(nextStarted());
        // A set adapter with no rows tells a loaded empty list apart from one that has not loaded
        // yet.
        idleUntil(() -> rows(search).isEmpty() && list(search).getAdapter() != null);
        // Switching back to clubs afterwards shows the search still works after the empty result.
        tap(segments(search).getChildAt(0));
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
    }

    /** Search lists whose request fails: on each segment the loading dialog closes and the user is asked to try again. */
    @Test
    public void searchListsThatFailCloseTheirLoadingDialog() {
        // A broken row makes the server refuse the club, class and regatta lists.
        breakList("clubs");
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        // segment counts 1 to 3 for the three lists, starting on clubs. Tapping child index
        // segment moves to the next list: child 1, then child 2.
        for (int segment = 1; segment <= 3; segment++) {
            // SearchView applies its segment after 100 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Both conditions must hold: the error toast shown and the loading dialog no longer
            // showing.
            idleUntil(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(search.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
            // Resetting the toast count makes the next segment's wait need a toast of its own.
            ShadowToast.reset();
            if (segment < 3) {
                tap(segments(search).getChildAt(segment));
            }
        }
    }

    // ---- helpers

    /** Lets the map's club lists arrive: it asks when it is ready and again on each resume. */
    private static void mapLoads() {
        // Each of the 50 passes idles the looper and then sleeps 20 ms, giving about one second of
        // wall-clock time for responses to arrive.
        for (int n = 0; n < 50; n++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private static SegmentedButtonGroup segments(Activity search) {
        return search.findViewById(R.id.segment_button_group_search_view);
    }

    private static ListView list(Activity search) {
        return search.findViewById(R.id.list_view_search_view);
    }

    /** The rows SearchView's list shows, each as its texts joined by a space. */
    private static List<String> rows(Activity search) {
        // SearchView re-applies its segment after 100 ms: let the time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> out = new ArrayList<>();
        ListView list = list(search);
        // A null adapter yields an empty list. Each row is built with a null convertView, so every
        // row is inflated fresh.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Waits until the list shows exactly rows starting with these names, in this order; returns the rows. */
    private static List<String> waitForRows(Activity search, String... names) {
        idleUntil(() -> {
            List<String> rows = rows(search);
            // The row count must match exactly, so extra rows also keep the wait going.
            if (rows.size() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                if (!rows.get(i).startsWith(names[i])) {
                    return false;
                }
            }
            return true;
        });
        return rows(search);
    }

    /** After a row tap: waits for HomeActivity to be started, checks what SearchView did for the pick, and opens it. */
    private Activity followPick(int id) {
        Intent intent = nextStarted();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        // The pick is complete only when ClubServer holds a metric for the id and a subscribe
        // operation for that club's topic is queued.
        idleUntil(() -> metricFor(id) && topics().contains("S!android_review_club_" + id));
        return follow(intent);
    }

    private static boolean metricFor(int id) {
        // Any metrics entry with a matching ClubId counts, whichever pick or screen posted it.
        JSONArray metrics = ClubServer.list("metrics");
        for (int i = 0; i < metrics.length(); i++) {
            if (metrics.optJSONObject(i).optInt("ClubId") == id) {
                return true;
            }
        }
        return false;
    }

    /** Push topic operations Firebase Messaging has queued on this device ("S!topic" subscribe, "U!topic" unsubscribe). */
    private static String topics() {
        // When nothing has been queued yet, the empty-string default makes contains() return
        // false.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "");
    }

    private static Switch settingsSwitch(Activity search) {
        // Besides fetching the switch, this checks that the settings fragment is in its frame and
        // that frame is visible.
        Fragment settings = shownIn(search, R.id.settingframe);
        assertTrue(settings instanceof SettingsFragment);
        assertEquals(View.VISIBLE, search.findViewById(R.id.linear_layout_search_view_setting_frame_layout).getVisibility());
        return settings.getView().findViewById(R.id.switch_fragment_settings_notification);
    }

    /** Today plus some days as the search list shows dates. */
    private static String day(int days) {
        // Calendar.add rolls over month and year ends, so a negative or large offset still gives a
        // valid day.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ENGLISH fixes the short month names whatever the device locale is. "d" gives the
        // day without a leading zero.
        return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(calendar.getTime());
    }

    /** Job 5 with a pin chosen before, when the server lists no clubs for the map: the map opens with no pins. */
    @Test
    public void mapWithAStoredPinAndNoClubs() {
        // This stores the same pin as mapPinOpensItsClub, so the map tries to reopen a club that
        // will not be served.
        prefs().putString("curent_Location", "1");
        prefs().putDouble("pin_lat", -33.8568);
        prefs().putDouble("pin_lag", 151.2153);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
        // The list is edited only after the search rows have loaded, so the search still shows
        // clubs while the map's later requests see the reduced list.
        JSONArray served = ClubServer.list("clubs");
        for (int i = served.length() - 1; i >= 0; i--) {
            // Only Type 2, 6 and 7 entries are kept, so none of the clubs the map asks for remain.
            if (!Arrays.asList(2, 6, 7).contains(served.optJSONObject(i).optInt("Type"))) {
                served.remove(i);
            }
        }
        tap(search.findViewById(R.id.relative_layout_search_view_map));
        Fragment map = shownIn(search, R.id.frame_layout_search_view_for_map);
        ViewGroup mapView = map.getView().findViewById(R.id.map1);
        mapLoads();
        // With no clubs and a stored pin, the map fragment stays added and shows no pins.
        assertTrue(map.isAdded());
        assertTrue(pins(mapView).isEmpty());
    }

    /** SearchAdapter's recycled rows: a row that showed a club without an address shows the next club's address. */
    @Test
    public void searchRowReusedForAClubWithAnAddress() throws Exception {
        // Club 102's city, state and country are set to empty strings, so its row has no address.
        JSONArray served = ClubServer.list("clubs");
        for (int i = 0; i < served.length(); i++) {
            if (served.getJSONObject(i).optInt("ClubId") == 102) {
                served.getJSONObject(i).put("City", "").put("State", "").put("Country", "");
            }
        }
        Activity welcome = launch();
        tap(welcome.findViewById(R.id.image_view_welcome_activity_club));
        Activity search = follow(nextStarted());
        waitForRows(search, "Bayside Keelboat Club", "Harbour Sailing Club", "Lakeside Yacht Club");
        ListView list = list(search);
        // Position 2 holds the club whose address was blanked, so its fresh row hides the address
        // line.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ll_search_row_address).getVisibility());
        // Passing that row as convertView for position 1 reuses it. The address must show again,
        // so the adapter restores what it hid for the earlier club.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(Arrays.asList("Harbour Sailing Club", "Sydney, NSW, Australia"), texts(row));
    }
}
