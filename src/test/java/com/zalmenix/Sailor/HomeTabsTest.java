/*
 * Drives the home activity through its bottom tabs and home menus, seeding the chosen club, class
 * and regatta into preferences before each launch so the app starts with them picked. screen is
 * the central wait: it returns a home's texts only once a fragment of the expected type has a view
 * that shows the given last text, so lists are compared after their rows are filled. tapText and
 * find locate a visible view by its exact text and tap either its list row or its nearest
 * clickable ancestor, and opens uses them to visit every row of a home and come back. The tests
 * check that each tab keeps its own back stack, that a tab with nothing chosen sends the user to
 * search, which rows each club setting turns on, where each row leads, and that the menu adapter's
 * items and ids match the rows it draws.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.activities.SearchView;
import com.zalmenix.Sailor.fragments.AdvertisementFragment;
import com.zalmenix.Sailor.fragments.ClubDutyRosterListFragment;
import com.zalmenix.Sailor.fragments.DocumentListviewFragment;
import com.zalmenix.Sailor.fragments.DutyRosterListFragment;
import com.zalmenix.Sailor.fragments.EntriesFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.KeelBoatBoatInformationFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.LocationdetailFragment;
import com.zalmenix.Sailor.fragments.MemberRegistrationFragment;
import com.zalmenix.Sailor.fragments.MembershipListFragment;
import com.zalmenix.Sailor.fragments.MessagesFragment;
import com.zalmenix.Sailor.fragments.ProgramFragment;
import com.zalmenix.Sailor.fragments.RequestFreeTrialFragment;
import com.zalmenix.Sailor.fragments.SelectKeelBoatRaceFragment;
import com.zalmenix.Sailor.fragments.SelectSessionFragment;
import com.zalmenix.Sailor.fragments.TideFragment;
import com.zalmenix.Sailor.fragments.TopTenFragment;
import com.zalmenix.Sailor.fragments.VerifyPasscodeFragment;
import com.zalmenix.Sailor.fragments.WeatherFragment;
import com.zalmenix.Sailor.fragments.WebviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import clubserver.ClubServer;

/**
 * HomeActivity's tabs and the homes they show: InitialFragment for clubs, classes and regattas,
 * KeelBoatFragment for keel-boat clubs.
 */
public class HomeTabsTest extends AppDriver {

    /** The club, class and regatta a returning user has picked, stored as SearchView stores them. */
    private static void chosen(int clubId, int clubType, int classId, int regattaId) {
        // These keys must be written before launch, since the home is built from them when it
        // starts; an id of 0 stands for nothing chosen, which is why a class tab with class 0
        // opens search in aTabWithNothingChosenOpensSearchAndKeepsTheLastTab.
        prefs().putInt("club_id", clubId);
        prefs().putInt("clubType", clubType);
        prefs().putInt("class_id", classId);
        prefs().putInt("regatta_id", regattaId);
    }

    /** What the shown home screen shows once it has loaded (its last text is there). */
    private static List<String> screen(Activity home, Class<? extends Fragment> type, String last) {
        // All three checks are needed: the type alone can match before the view exists, and the
        // view alone can exist before its rows arrive, so the expected last row must be present
        // before the texts are read.
        idleUntil(() -> type.isInstance(shown(home)) && shown(home).getView() != null
                && texts(shown(home).getView()).contains(last));
        // The texts come back in view order, which is why the tests compare them with list(...) as
        // ordered lists rather than as sets.
        return texts(shown(home).getView());
    }

    /**
     * Arrays.asList gives a List whose equals compares element by element in order, matching the
     * List that screen returns.
     */
    private static List<String> list(String... texts) {
        return Arrays.asList(texts);
    }

    @Test
    public void eachTabShowsItsOwnHomeAndKeepsItsOwnStack() {
        // A non-zero class 201 and regatta 301 give the class and event tabs a home of their own
        // instead of a redirect to search.
        chosen(101, 1, 201, 301);
        Activity home = launch();
        // "Request a free trial" is the club home's final row, so waiting for it means the whole
        // menu has loaded.
        screen(home, InitialFragment.class, "Request a free trial");
        // Opening Messages pushes onto the club tab's own stack; the later return to this tab must
        // show it again rather than the tab's home.
        tapText(home, "Messages");
        waitForScreen(home, MessagesFragment.class);

        // All three tabs use InitialFragment for their home, so screenTag tells them apart by the
        // fragment tag each tab gives its home.
        tap(home.findViewById(R.id.navigation_clas));
        assertEquals("ClassFragment", screenTag(home, "Laser Class Association"));
        tap(home.findViewById(R.id.navigation_event));
        assertEquals("RegattaFragment", screenTag(home, "Harbour Winter Regatta"));
        // The club tab still shows what was opened in it.
        tap(home.findViewById(R.id.navigation_club));
        // Coming back to the club tab shows the top of its stack (Messages with its loaded text),
        // not a fresh home.
        waitForScreen(home, MessagesFragment.class);
        waitForText(home, "Opening day this weekend");

        // Back pops the tab's own stack, and on its home leaves to the launcher.
        home.onBackPressed();
        screen(home, InitialFragment.class, "Harbour Sailing Club");
        // A second back on the tab's home is expected to start the launcher's home intent rather
        // than return to another tab.
        home.onBackPressed();
        Intent launcher = nextStarted();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
    }

    /** The tag of the shown tab's home once it shows the name. */
    private static String screenTag(Activity home, String name) {
        // Reading the tag only after screen returns ensures it belongs to the home that now shows
        // the given name, not the one just left.
        screen(home, InitialFragment.class, name);
        return shown(home).getTag();
    }

    @Test
    public void aTabWithNothingChosenOpensSearchAndKeepsTheLastTab() {
        // Class and regatta are 0, so only the club tab has something chosen.
        chosen(101, 1, 0, 0);
        Activity home = launch();
        screen(home, InitialFragment.class, "Harbour Sailing Club");
        tap(home.findViewById(R.id.navigation_clas));
        // Tapping the class tab with no class starts SearchView instead of switching to a class
        // home.
        assertEquals(SearchView.class.getName(), nextStarted().getComponent().getClassName());
        // selected_tab stays 0, the club tab; the default of -1 makes the assertion fail if the
        // key was never written.
        assertEquals(0, prefs().getInt("selected_tab", -1));
    }

    @Test
    public void homesShowTheModulesTheirClubDetailTurnsOn() {
        // Club 102 turns on only Sign On / Off among the modules; each home lists its heading and
        // name first and Contact and location near the end.
        chosen(102, 1, 201, 301);
        Activity home = launch();
        assertEquals(list("Club", "Lakeside Yacht Club", "Sign On / Off", "Contact and location"),
                screen(home, InitialFragment.class, "Contact and location"));
        tap(home.findViewById(R.id.navigation_clas));
        assertEquals(list("Class", "Laser Class Association", "Messages", "Program", "Results", "Notice Board",
                "Contact and location"), screen(home, InitialFragment.class, "Laser Class Association"));
        tap(home.findViewById(R.id.navigation_event));
        assertEquals(list("Regatta", "Harbour Winter Regatta", "Messages", "Program", "Results", "Notice Board", "Entries",
                "Contact and location"), screen(home, InitialFragment.class, "Harbour Winter Regatta"));
    }

    @Test
    public void everyRowOfAClubHomeOpensItsScreen() {
        chosen(101, 1, 0, 0);
        Activity home = launch();
        // The same text serves as the expected last row of the home and as the last row opened,
        // where it must lead to RequestFreeTrialFragment.
        String last = "Request a free trial";
        // Tides and Live weather show because /api/c500/101 has a forecast and weather.
        assertEquals(list("Club", "Harbour Sailing Club", "Sign On / Off", "Messages", "Program", "Results", "Notice Board",
                "Entries", "Top Ten", "Members Only", "Club Shop", "Marina Bookings", "Tides", "Live weather",
                "Contact and location", "Harbour Chandlery - 10% off for members", last),
                screen(home, InitialFragment.class, "Live weather"));
        // Pairs of row text and the fragment class it must open; Members Only is left out here
        // because it starts the sign-up that signUp walks through below.
        Object[] rows = {"Sign On / Off", SelectSessionFragment.class, "Messages", MessagesFragment.class,
                "Program", ProgramFragment.class, "Results", WebviewFragment.class, "Notice Board", DocumentListviewFragment.class,
                "Entries", EntriesFragment.class, "Top Ten", TopTenFragment.class, "Club Shop", WebviewFragment.class,
                "Marina Bookings", WebviewFragment.class, "Tides", TideFragment.class, "Live weather", WeatherFragment.class,
                "Contact and location", LocationdetailFragment.class, "Harbour Chandlery - 10% off for members",
                AdvertisementFragment.class, last, RequestFreeTrialFragment.class};
        opens(home, InitialFragment.class, "Live weather", rows);

        // A member sees the member rows in place of Members Only.
        signUp(home, "0412000001");
        // signUp ends on the feedback screen, so one back returns to the club home.
        home.onBackPressed();
        List<String> member = screen(home, InitialFragment.class, "Live weather");
        // The slice between Top Ten and Marina Bookings shows that the three member rows now sit
        // where Members Only was.
        assertEquals(list("Top Ten", "My Duty Roster", "Club Duty Roster", "Members", "Club Shop"),
                member.subList(member.indexOf("Top Ten"), member.indexOf("Marina Bookings")));
        opens(home, InitialFragment.class, "Live weather", new Object[]{"My Duty Roster", DutyRosterListFragment.class,
                "Club Duty Roster", ClubDutyRosterListFragment.class, "Members", MembershipListFragment.class});
    }

    @Test
    public void keelBoatHomeShowsItsMenuAndRowsAndEachOpensItsScreen() {
        // Club type 4 makes the club home a KeelBoatFragment instead of an InitialFragment.
        chosen(104, 4, 0, 0);
        Activity home = launch();
        String last = "Racing Rules";
        // Tides and Weather show because /api/c500/104 has a forecast and weather.
        assertEquals(list("Club", "Bayside Keelboat Club", "Enter Race", "Pursuit Race Countdown", "Crew List",
                "Keel Boat Information", "Sailing Instructions", "Entries", "Results", "Top Ten", "Members Only", "Messages",
                "Program", "Notice Board", "Request a free trial", "Sailing conditions", "Tides", "Weather",
                "Live Local Weather", "Wind Forecast", "More information", "Contact and location", "Website", "Facebook", last),
                screen(home, KeelBoatFragment.class, "Weather"));
        // A String in place of a class means the row shows an alert with that message: Enter Race
        // without a chosen crew, and Crew List without a chosen boat, both give alerts.
        Object[] rows = {"Enter Race", "Please select your crew in the Crew List first.",
                "Pursuit Race Countdown", SelectKeelBoatRaceFragment.class, "Crew List", "No keel boat selected.",
                "Keel Boat Information", KeelBoatBoatInformationFragment.class, "Entries", EntriesFragment.class,
                "Results", WebviewFragment.class, "Top Ten", TopTenFragment.class, "Messages", MessagesFragment.class,
                "Program", ProgramFragment.class, "Notice Board", DocumentListviewFragment.class,
                "Request a free trial", RequestFreeTrialFragment.class, "Tides", TideFragment.class,
                "Weather", WeatherFragment.class, "Live Local Weather", WebviewFragment.class,
                "Wind Forecast", WebviewFragment.class, "Contact and location", LocationdetailFragment.class,
                "Website", WebviewFragment.class, "Facebook", WebviewFragment.class, last, WebviewFragment.class};
        opens(home, KeelBoatFragment.class, "Weather", rows);
        // Before sign-up, Sailing Instructions starts another activity with the instructions'
        // address as its data instead of opening a screen in the app; after sign-up it opens a
        // WebviewFragment.
        tapText(home, "Sailing Instructions");
        assertEquals("https://bayside-keelboats.example.org/si", nextStarted().getDataString());

        // A member gets results, top ten and the member rows in their own rows, each listed once.
        signUp(home, "0413000001");
        home.onBackPressed();
        List<String> member = screen(home, KeelBoatFragment.class, "Weather");
        // For a member, Results, Top Ten and Members Only no longer sit between Keel Boat
        // Information and Request a free trial.
        assertEquals(list("Keel Boat Information", "Entries", "Messages", "Program", "Notice Board"),
                member.subList(member.indexOf("Keel Boat Information"), member.indexOf("Request a free trial")));
        // Top Ten moves rather than being duplicated, so it appears exactly once.
        assertEquals(1, Collections.frequency(member, "Top Ten"));
        opens(home, KeelBoatFragment.class, "Weather", new Object[]{"Top Ten", TopTenFragment.class,
                "My duties", DutyRosterListFragment.class, "Club Duty Roster", ClubDutyRosterListFragment.class,
                "Members", MembershipListFragment.class, "Sailing Instructions", WebviewFragment.class});
    }

    /**
     * Taps each row (text, then the screen class it opens or the alert it shows) and goes back to
     * the home, waiting until it shows its last text again.
     */
    private static void opens(Activity home, Class<? extends Fragment> homeType, String last, Object[] rows) {
        // rows holds pairs, so it steps by two; an odd length would make rows[i + 1] go past the
        // end on the last text.
        for (int i = 0; i < rows.length; i += 2) {
            String row = (String) rows[i];
            tapText(home, row);
            // An alert row is dismissed where it stands, while a screen row is left with back;
            // both paths end on the home.
            if (rows[i + 1] instanceof String) {
                idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
                AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
                // The row text is the failure message, so a wrong alert names the row that
                // produced it.
                assertEquals(row, rows[i + 1], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
                alert.dismiss();
            } else {
                Class<?> type = (Class<?>) rows[i + 1];
                // The check is only that the expected class is shown; its contents are not waited
                // for before going back.
                idleUntil(() -> type.isInstance(shown(home)));
                home.onBackPressed();
            }
            // Waiting for the home's last text again keeps the next tapText from searching the
            // screen that is still being left.
            screen(home, homeType, last);
        }
    }

    /** Signs up as a club member through the Members Only row and the SMS code; ends on the feedback. */
    private static void signUp(Activity home, String phone) {
        tapText(home, "Members Only");
        // The mobile number typed here is what the registration sends the SMS code to.
        View form = waitForScreen(home, MemberRegistrationFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_text_member_reg_mob_num)).setText(phone);
        tap(form.findViewById(R.id.button_member_reg_registration));
        View verify = waitForScreen(home, VerifyPasscodeFragment.class).getView();
        ((EditText) verify.findViewById(R.id.edit_text_verify_password_screen_otp_num))
                .setText(PhoneAuthProvider.codeFor(prefs().getString("verificationID")));
        tap(verify.findViewById(R.id.button_verify_password_screen_continue));
        waitForScreen(home, FeedbackFragment.class);
        waitForText(home, "You are now authorised as a member.");
    }

    /** Taps the menu row, or the row of the shown screen, that shows exactly the text. */
    private static void tapText(Activity home, String text) {
        // Starts at the view whose text matches exactly and climbs its parents until one can take
        // the tap, or fails once the root is passed.
        for (View v = find(shown(home).getView(), text); v != null;
             v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // Inside a ListView the row itself is tapped through tapRow, so the list's item click
            // handling runs; a plain click on the row view would bypass it.
            if (v.getParent() instanceof ListView) {
                tapRow((ListView) v.getParent(), text);
                return;
            }
            // Otherwise the nearest ancestor with its own click listener takes the tap, which
            // covers text inside a clickable layout.
            if (v.hasOnClickListeners()) {
                tap(v);
                return;
            }
        }
        // Reached when no visible text matches or no ancestor is clickable.
        throw new AssertionError("nothing to tap for " + text);
    }

    /**
     * Depth-first search that returns the first TextView in child order whose whole text equals
     * the given text.
     */
    private static View find(View view, String text) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so hidden rows cannot be
        // matched or tapped.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** MainScreenAdapter: with menu entries hidden, the item and id the menu gives for a row are the entry the row shows. */
    @Test
    public void menuItemOfEachRowIsTheEntryShown() {
        chosen(101, 1, 0, 0);
        Activity home = launch();
        screen(home, InitialFragment.class, "Live weather");
        ListView menu = shown(home).getView().findViewById(R.id.list_view_initial_fragment);
        // For every position the first text drawn for the row must equal the "txt" of the item the
        // adapter returns there, so hidden entries cannot shift item lookup against the drawn
        // rows.
        for (int i = 0; i < menu.getCount(); i++) {
            assertEquals(texts(menu.getAdapter().getView(i, null, menu)).get(0), ((Map<?, ?>) menu.getItemAtPosition(i)).get("txt"));
        }
        // Club Shop, the row after Members Only (the member rows are hidden), has the id of its menu slot, 11.
        assertEquals("Club Shop", ((Map<?, ?>) menu.getItemAtPosition(8)).get("txt"));
        assertEquals(11, menu.getItemIdAtPosition(8));
    }
    /** A program open on the club tab keeps its own events after the class tab opens its program. */
    @Test
    public void programsOnTwoTabsKeepTheirOwnEvents() throws Exception {
        // A copy of the first event, given club 201, id 3101 and a new title, is added before
        // launch so the class program has an event the club program must not show.
        JSONArray events = ClubServer.list("events");
        // Round-tripping through toString copies the event, so the original first event keeps its
        // own club and title.
        events.put(new JSONObject(events.getJSONObject(0).toString()).put("_club", 201).put("EventId", 3101).put("Title", "Laser Nationals"));
        chosen(101, 1, 201, 0);
        Activity home = launch();
        screen(home, InitialFragment.class, "Request a free trial");
        tapText(home, "Program");
        // The club tab's program list view is kept so it can be read again after the class tab has
        // loaded its own program.
        ListView clubPrograms = waitForScreen(home, ProgramFragment.class).getView().findViewById(R.id.listview_program);
        // A non-null adapter marks the club program as loaded before the tab changes.
        idleUntil(() -> clubPrograms.getAdapter() != null);
        tap(home.findViewById(R.id.navigation_clas));
        screen(home, InitialFragment.class, "Laser Class Association");
        tapText(home, "Program");
        // The class program has loaded once its own event title shows.
        waitForText(home, "Laser Nationals");
        tap(home.findViewById(R.id.navigation_club));
        List<String> shown = new ArrayList<>();
        // Each row is drawn afresh with getView(i, null, ...) so the texts come from the adapter's
        // current data, not from views bound earlier.
        for (int i = 0; i < clubPrograms.getAdapter().getCount(); i++) {
            shown.addAll(texts(clubPrograms.getAdapter().getView(i, null, clubPrograms)));
        }
        // The collected texts are the failure message, so a mixed-up list shows what it held.
        assertTrue(shown.toString(), shown.contains("Opening Day") && !shown.contains("Laser Nationals"));
    }
}
