/*
 * Drives the keel-boat screens end to end through the app's real UI, using the AppDriver helpers
 * to launch, tap, wait for screens and text, and read preferences. Every test starts with home()
 * and builds its path from small steps: menu taps a home row, chooseBoat goes through boat
 * information to the boat list, toLogin accepts the crew dialog, and logInBen runs the whole
 * phone-and-code login and returns to boat information. Server data comes from ClubServer's JSON
 * lists, which some tests change or break before the screens read them, so each step must wait for
 * its screen or text before the next tap.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.adapter.EnterRaceCrewAdapter;
import com.zalmenix.Sailor.fragments.CountDownFragment;
import com.zalmenix.Sailor.fragments.EnterRaceFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.KeelBoatBoatInformationFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.KeelBoatLoginFragment;
import com.zalmenix.Sailor.fragments.KeelBoatVerifyPasscodeFragment;
import com.zalmenix.Sailor.fragments.SelectKeelBoatListFragment;
import com.zalmenix.Sailor.fragments.SelectKeelBoatRaceFragment;
import com.zalmenix.Sailor.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import clubserver.ClubServer;

import clubserver.ClubServer;

/**
 * Keel boats at the keel-boat club (104, type 4): crew login, choosing a boat and a race, entering
 * a race and the pursuit countdown, each reached from the club's home through the app's screens.
 */
public class KeelBoatRaceTest extends AppDriver {

    /** The club's home, as a returning user who picked the keel-boat club sees it. */
    private Activity home() {
        // The club is set in preferences before launch so the app opens straight on this club's
        // home and skips choosing a club.
        prefs().putInt("club_id", 104);
        prefs().putInt("clubType", 4);
        Activity activity = launch();
        // Waiting for the club name makes sure the home screen has loaded its club before any test
        // taps the menu.
        waitForText(activity, "Bayside Keelboat Club");
        return activity;
    }

    /** Taps a row of the home screen's menu, once the club has loaded. */
    private static void menu(Activity activity, String row) {
        waitForScreen(activity, KeelBoatFragment.class);
        AdapterView<?> list = activity.findViewById(R.id.list_view_keelboat_fragment);
        // The menu's adapter is set only after the club loads, so tapping before this would find
        // no rows.
        idleUntil(() -> list.getAdapter() != null);
        tapRow(list, row);
    }

    /** Taps a row of a list once it shows the text. */
    private static void pick(Activity activity, int listId, String row) {
        // Waiting for the text first means the row exists when tapRow looks for it; without it a
        // list still loading would fail.
        waitForText(activity, row);
        tapRow((AdapterView<?>) activity.findViewById(listId), row);
    }

    /** The dialog on top, once it shows. */
    private static AlertDialog dialog() {
        // Both checks matter: a dialog from an earlier step may still be the latest one, and an
        // AlertDialog that has been dismissed is still returned by getLatestDialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView where an AlertDialog puts its message, so this
        // reads the dialog's question or notice as plain text.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Home -> Keel Boat Information -> Select Keel Boat -> the boat; a boat without a crew token asks "are you crew?". */
    private static void chooseBoat(Activity activity, String boat) {
        menu(activity, "Keel Boat Information");
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        // The select-boat row on boat information is the only way to the boat list, so every
        // chooseBoat goes through this screen.
        tap(activity.findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        waitForScreen(activity, SelectKeelBoatListFragment.class);
        pick(activity, R.id.list_view_select_keel_boat_list_fragment, boat);
    }

    /** Chooses the boat as a crew member ("Yes"), which leads to the login screen. */
    private static void toLogin(Activity activity, String boat) {
        chooseBoat(activity, boat);
        AlertDialog dialog = dialog();
        // Checking the message makes sure the positive button below answers the crew question and
        // not some other dialog.
        assertEquals(activity.getString(R.string.are_you_an_auth_crew_member), message(dialog));
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForScreen(activity, KeelBoatLoginFragment.class);
    }

    /** Types the phone on the login screen and sends it. */
    private static void sendPhone(Activity activity, String phone) {
        ((EditText) activity.findViewById(R.id.edit_text_keel_boat_login_mob_num)).setText(phone);
        // Sending the number starts phone verification; the caller then waits for either the
        // passcode screen or a denial screen, depending on whether the number is in the boat's
        // crew.
        tap(activity.findViewById(R.id.button_keel_boat_login_registration));
    }

    /** Types the code on the passcode screen and continues. */
    private static void sendCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.edit_text_keel_boat_verify_password_screen_otp_num)).setText(code);
        // The continue button checks the typed code against the one sent, so callers pass either
        // the real code or one chosen to differ from it.
        tap(activity.findViewById(R.id.button_keel_boat_verify_password_screen_continue));
    }

    /** Ben Harper logs in as Wind Dancer's crew and goes back home. */
    private static void logInBen(Activity activity) {
        toLogin(activity, "Wind Dancer");
        sendPhone(activity, "0413000001");
        waitForScreen(activity, KeelBoatVerifyPasscodeFragment.class);
        // The passcode screen shows the number in international form, and the same string is the
        // key used to look up the code that was sent.
        waitForText(activity, "+610413000001");
        // lastCodeSentTo returns the code issued for that number, so the test types exactly what
        // an SMS would have carried.
        sendCode(activity, PhoneAuthProvider.lastCodeSentTo("+610413000001"));
        waitForScreen(activity, FeedbackFragment.class);
        waitForText(activity, "Great! Now you are authorised to update the crew list for keelboat Wind Dancer");
        // The feedback screen's yes button leads back to boat information, where the callers go
        // on.
        tap(activity.findViewById(R.id.button_feedback_yes));
    }

    /** The crew switch of the Enter Race screen with the name. */
    private static Switch crew(Activity activity, String name) {
        // Crew rows are plain children of a LinearLayout, not an AdapterView, so they are searched
        // by walking the children.
        ViewGroup list = activity.findViewById(R.id.linear_layout_enter_race_crew_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            Switch s = list.getChildAt(i).findViewById(R.id.switch_row_enter_race_crew);
            // A row is matched by its switch's label; if two rows had the same name, the first one
            // wins.
            if (s.getText().toString().equals(name)) {
                return s;
            }
        }
        // Failing with the missing name makes a wrong or missing crew member easy to spot in the
        // test report.
        throw new AssertionError("no crew " + name);
    }

    /** Enter Race -> the race -> the boat's Enter Race screen with its crew. */
    private static void openEnterRace(Activity activity, String race) {
        menu(activity, "Enter Race");
        waitForScreen(activity, SelectKeelBoatRaceFragment.class);
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, race);
        waitForScreen(activity, EnterRaceFragment.class);
        // Waiting for a crew member's name makes sure the crew list has loaded before the test
        // reads or taps switches.
        waitForText(activity, "Kate Lewis");
    }

    /** Seconds of a countdown text "-h:m:s" / "+h:m:s", signed. */
    private static long seconds(String text) {
        // Only a signed h:m:s text passes; an empty timer fails here with the text as the message,
        // which is why the tests clear the timer and then expect it to be written again.
        assertTrue(text, text.matches("[-+]\\d+:\\d{1,2}:\\d{1,2}"));
        String[] hms = text.substring(1).split(":");
        // For example "-1:02:03" gives 1*3600 + 2*60 + 3 = 3723, and the leading minus makes it
        // -3723.
        long s = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
        return text.startsWith("-") ? -s : s;
    }

    /** Job 32: a crew member logs in by phone and SMS code; the token is stored under the boat, which is remembered and shown. */
    @Test
    public void crewLogsInWithPhoneAndCode() {
        Activity activity = home();
        logInBen(activity);
        // Logging in also selects the boat, so its id and name are saved even though the boat was
        // picked only as part of the login.
        assertEquals("501", prefs().getString("keelBoatId"));
        assertEquals("Wind Dancer", prefs().getString("keelBoatName"));
        // The token is stored per boat id, so it is read back with the same "501" that was saved
        // as keelBoatId.
        assertTrue(Common.getPhoneToken(prefs(), "501").length() > 0);
        // Back on Keel Boat Information, the boat is shown and may be edited (the token is accepted).
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        waitForText(activity, "Sydney 38");
        // The Edit label shows only when the stored token is accepted for this boat, so its
        // presence confirms the login took effect.
        waitForText(activity, "Edit");
    }

    /** Job 32's refusals: a phone not in the boat's crew is denied; a wrong code stores no token. */
    @Test
    public void loginRefusesStrangerAndWrongCode() {
        Activity activity = home();
        toLogin(activity, "Wind Dancer");
        sendPhone(activity, "0499999999");
        // A number that is not in the crew goes to the feedback screen instead of the passcode
        // screen.
        waitForScreen(activity, FeedbackFragment.class);
        waitForText(activity, activity.getString(R.string.keel_boat_access_denied));
        // A null result shows that no code was sent to the refused number.
        assertNull(PhoneAuthProvider.lastCodeSentTo("+610499999999"));
        // The feedback back button returns to boat information, so the next tap reopens the boat
        // list directly.
        tap(activity.findViewById(R.id.relative_layout_feedback_back));

        tap(activity.findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        pick(activity, R.id.list_view_select_keel_boat_list_fragment, "Wind Dancer");
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitForScreen(activity, KeelBoatLoginFragment.class);
        sendPhone(activity, "0413000001");
        waitForScreen(activity, KeelBoatVerifyPasscodeFragment.class);
        // The typed code is always different from the one sent: if "000000" was sent, "111111" is
        // typed, otherwise "000000".
        sendCode(activity, PhoneAuthProvider.lastCodeSentTo("+610413000001").equals("000000") ? "111111" : "000000");
        // String.valueOf turns a missing toast into "null", so the wait keeps going rather than
        // failing until the error toast appears.
        idleUntil(() -> "Problem using Phone Authentication".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong code keeps the user on the passcode screen so they can try again.
        assertTrue(shown(activity) instanceof KeelBoatVerifyPasscodeFragment);
        // After a failed code, neither a token nor a boat id is stored for the boat.
        assertEquals("", Common.getPhoneToken(prefs(), "501"));
        assertEquals("", prefs().getString("keelBoatId"));
    }

    /** Job 33: a boat chosen without logging in, and then a race for the countdown, are stored and shown. */
    @Test
    public void choosingBoatAndRaceIsStoredAndShown() {
        Activity activity = home();
        chooseBoat(activity, "Sea Spirit");
        // The negative answer picks the boat for viewing only, without logging in as crew, which
        // is what stores the boat with no token.
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        waitForText(activity, "Farr 40");
        assertEquals("502", prefs().getString("keelBoatId"));
        assertEquals("Sea Spirit", prefs().getString("keelBoatName"));

        // Going back from boat information returns to the club home, where the menu is tapped
        // next.
        activity.onBackPressed();
        menu(activity, "Pursuit Race Countdown");
        waitForScreen(activity, SelectKeelBoatRaceFragment.class);
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 2");
        waitForScreen(activity, CountDownFragment.class);
        // No start time has been published for Race 2, so the countdown shows this notice in place
        // of a timer.
        waitForText(activity, activity.getString(R.string.start_time_not_yet_published));
        // Picking a race in the countdown's flow saves its id, which the countdown later reads
        // when it is opened from the menu.
        assertEquals("602", prefs().getString("keelBoatRaceId"));
        assertTrue(texts(activity).contains("Sea Spirit"));
        // The race title is built as series name, a slash, then race name.
        assertTrue(texts(activity).contains("Winter Series / Race 2"));
    }

    /** Job 34: the logged-in crew enters the boat in a race with the ticked crew; the entry then shows with that crew. */
    @Test
    public void crewEntersRace() {
        Activity activity = home();
        logInBen(activity);
        // Back from boat information to home, since logInBen ends on that screen.
        activity.onBackPressed();
        openEnterRace(activity, "Race 2");
        assertTrue(texts(activity).containsAll(Arrays.asList("Race 2", "Wind Dancer", "Sydney 38", "AUS 501", "Ben Harper", "Enter")));
        // At first no entry is stored, so the crew member's switch starts off.
        assertFalse(crew(activity, "Kate Lewis").isChecked());
        tap(crew(activity, "Kate Lewis"));
        tap(activity.findViewById(R.id.button_enter_race_enter));
        AlertDialog done = dialog();
        assertEquals("Wind Dancer has been entered in Race 2", message(done));
        tap(done.getButton(DialogInterface.BUTTON_POSITIVE));

        // Reopening the same race loads the entry that was just sent, so the screen now offers
        // Update instead of Enter.
        openEnterRace(activity, "Race 2");
        waitForText(activity, "Update");
        assertTrue(crew(activity, "Kate Lewis").isChecked());
        // Only the ticked member was entered, so the logged-in member stays off even though they
        // sent the entry.
        assertFalse(crew(activity, "Ben Harper").isChecked());

        // The countdown of that race: the boat is entered, its start time not yet published.
        tap(activity.findViewById(R.id.button_enter_race_cancel));
        // Race 2 was stored as the chosen race when it was picked, so the countdown opens on it
        // directly without the race list.
        menu(activity, "Pursuit Race Countdown");
        waitForScreen(activity, CountDownFragment.class);
        waitForText(activity, "Winter Series / Race 2");
        AdapterView<?> boats = activity.findViewById(R.id.list_view_count_down);
        idleUntil(() -> boats.getAdapter() != null);
        // Exactly one row: the boat that was just entered.
        assertEquals(1, boats.getAdapter().getCount());
        waitForText(activity, activity.getString(R.string.start_time_not_yet_published));
    }

    /** Job 34: without a boat, or without a valid crew token, the menu refuses the crew list and race entry. */
    @Test
    public void menuWithoutValidTokenSendsToLogin() {
        Activity activity = home();
        // With no boat chosen yet, the crew list row is refused with a dialog rather than opening
        // a screen.
        menu(activity, "Crew List");
        AlertDialog alert = dialog();
        assertEquals(activity.getString(R.string.no_keelboat_selected), message(alert));
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));

        chooseBoat(activity, "Sea Spirit");
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        activity.onBackPressed();
        // A boat chosen without logging in has no crew token, so Enter Race asks the user to log
        // in through the crew list.
        menu(activity, "Enter Race");
        alert = dialog();
        assertEquals(activity.getString(R.string.select_a_crew_via_crew_list), message(alert));
        tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Job 35: the countdown shows the race's start, course and boats, and ticks each second to this boat's start; after it, "+" in green. */
    @Test
    public void countdownTicksToBoatsStart() {
        Activity activity = home();
        chooseBoat(activity, "Wind Dancer");
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        activity.onBackPressed();
        menu(activity, "Pursuit Race Countdown");
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 1");
        waitForScreen(activity, CountDownFragment.class);
        // The course text and the last boat's name are waited for separately because the race
        // details and the boat list can arrive at different times.
        waitForText(activity, "Start, windward mark, gybe mark, finish.");
        waitForText(activity, "Blue Note");
        assertTrue(texts(activity).contains("Winter Series / Race 1"));
        String actualStart = ((TextView) activity.findViewById(R.id.text_view_count_down_race_actual_start_time)).getText().toString();
        // The actual start is shown as a day, a three-letter month, a four-digit year, then
        // 12-hour time with AM or PM.
        assertTrue(actualStart, actualStart.matches("\\d{1,2} \\w{3} \\d{4}, \\d{1,2}:\\d{2} [AP]M"));
        AdapterView<?> boats = activity.findViewById(R.id.list_view_count_down);
        for (String boat : new String[] {"Wind Dancer", "Sea Spirit", "Blue Note"}) {
            int row = texts(boats).indexOf(boat);
            // In each boat row the text right after the boat's name is its start time, which
            // always falls on a whole minute.
            assertTrue(boat, row >= 0 && texts(boats).get(row + 1).matches("\\d{1,2}:\\d{2}:00 [AP]M"));
        }
        TextView timer = activity.findViewById(R.id.text_view_count_down_timer);
        idleUntil(() -> timer.getText().length() > 0);
        long left = seconds(timer.getText().toString());
        // The boat's start is about two hours away: the value must be at least -7200 and at most
        // -6300, which leaves up to 900 seconds of slack for how the data's times were set.
        assertTrue(timer.getText() + "", left > -7200 - 1 && left <= -7200 + 900);

        // The timer is cleared so that, after one second of idling, text can only be there because
        // the ticker wrote it again.
        timer.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second later the timer still counts down, since the start is still ahead.
        assertTrue(seconds(timer.getText().toString()) < 0);

        // After its start (Blue Note started an hour ago) it counts up in green.
        tap(activity.findViewById(R.id.relative_layout_count_down_back));
        // The two back buttons go from the countdown to the race list and then back to home.
        tap(activity.findViewById(R.id.relative_layout_select_keel_boat_race_fragment_back));
        chooseBoat(activity, "Blue Note");
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        // The boat information back button returns home without a race being chosen again, so the
        // stored race is used.
        tap(activity.findViewById(R.id.relative_layout_keelboat_boat_information_back));
        menu(activity, "Pursuit Race Countdown");
        waitForScreen(activity, CountDownFragment.class);
        waitForText(activity, "Blue Note");
        TextView after = activity.findViewById(R.id.text_view_count_down_timer);
        idleUntil(() -> after.getText().length() > 0);
        long since = seconds(after.getText().toString());
        // A boat whose start has passed counts up: between one hour and one hour plus 900 seconds
        // since its start.
        assertTrue(after.getText() + "", since >= 3600 && since < 3600 + 900);
        // After a boat's start, its timer text turns light green.
        assertEquals(activity.getColor(R.color.light_green), after.getCurrentTextColor());
    }

    /** Enter on a boat whose crew list failed to load asks for the crew list instead of crashing. */
    @Test
    public void enterRaceWithoutCrewListAsksForCrew() throws Exception {
        Activity activity = home();
        logInBen(activity);
        activity.onBackPressed();
        // A crew entry whose member is gone makes the stand-in refuse the boat's crew list.
        ClubServer.list("keelboats").getJSONObject(0).getJSONArray("_crew").put(new JSONObject().put("MemberId", 4999).put("IsCrew", true));
        menu(activity, "Enter Race");
        waitForScreen(activity, SelectKeelBoatRaceFragment.class);
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 2");
        // The fragment's own view is used so the Enter button is taken from this screen even if
        // other views with the same id exist.
        View enter = waitForScreen(activity, EnterRaceFragment.class).getView();
        waitForText(activity, "Sydney 38");
        tap(enter.findViewById(R.id.button_enter_race_enter));
        // With no crew list loaded, Enter gives a toast asking for the crew list instead of
        // crashing, and leaves the loading dialog closed.
        assertEquals(activity.getString(R.string.select_a_crew_via_crew_list), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        assertTrue(shown(activity) instanceof EnterRaceFragment);
    }

    /** The countdown reads the server's AM/PM in any device language, and stops ticking once the screen is left. */
    @Test
    public void countdownInOtherLanguageStopsWhenLeft() {
        // The default locale is saved so the finally block can restore it for the tests that
        // follow.
        Locale locale = Locale.getDefault();
        try {
            Activity activity = home();
            // The locale changes after launch and before the countdown reads the server's times,
            // so parsing the AM/PM text runs under a locale that does not use those markers.
            Locale.setDefault(Locale.KOREA);
            chooseBoat(activity, "Blue Note");
            tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            waitForScreen(activity, KeelBoatBoatInformationFragment.class);
            activity.onBackPressed();
            menu(activity, "Pursuit Race Countdown");
            pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 1");
            // The timer is taken from this fragment's view, and the same reference is used after
            // the fragment is gone.
            TextView timer = waitForScreen(activity, CountDownFragment.class).getView().findViewById(R.id.text_view_count_down_timer);
            idleUntil(() -> timer.getText().length() > 0);
            long since = seconds(timer.getText().toString());
            assertTrue(timer.getText() + "", since >= 3600 && since < 3600 + 900);

            // Back to the race list: the left screen's ticker no longer runs.
            CountDownFragment left = (CountDownFragment) shown(activity);
            // Going through the timer's root view reaches the back button of the screen that is
            // still shown.
            tap(timer.getRootView().findViewById(R.id.relative_layout_count_down_back));
            waitForScreen(activity, SelectKeelBoatRaceFragment.class);
            // The left fragment is detached, so a ticker still running would now be writing to a
            // view that is no longer shown.
            assertFalse(left.isAdded());
            timer.setText("");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Three seconds of idling leave the cleared timer empty, which shows the ticker
            // stopped when the screen was left.
            assertEquals("", timer.getText().toString());
        } finally {
            // Restoring in finally keeps a failure here from changing the locale for other tests.
            Locale.setDefault(locale);
        }
    }

    /** The countdown's loading dialog closes when no boat has a start yet, and is not shown when no race is chosen. */
    @Test
    public void countdownLoadingClosesWithoutStartsOrRace() throws Exception {
        Activity activity = home();
        chooseBoat(activity, "Sea Spirit");
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        activity.onBackPressed();
        menu(activity, "Pursuit Race Countdown");
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 2");
        waitForScreen(activity, CountDownFragment.class);
        waitForText(activity, activity.getString(R.string.start_time_not_yet_published));
        // Even with no start published, the loading dialog must close after the list loads.
        assertFalse(loading());

        // Race 2 closes and the practice race opens: the stored race is no longer listed, so it is dropped.
        activity.onBackPressed();
        activity.onBackPressed();
        // The race at index 1 is closed and the one at index 2 is opened, so the race id stored
        // earlier no longer matches an active race.
        ClubServer.list("races").getJSONObject(1).put("Active", false);
        ClubServer.list("races").getJSONObject(2).put("Active", true);
        menu(activity, "Pursuit Race Countdown");
        waitForScreen(activity, CountDownFragment.class);
        waitForText(activity, activity.getString(R.string.please_select_a_race_to_see_start_times));
        // Finding the stored race missing from the list clears its id in preferences.
        assertEquals("", prefs().getString("keelBoatRaceId"));
        // Opening the race list and coming back without a pick shows the countdown with no race.
        tap(shown(activity).getView().findViewById(R.id.linear_layout_count_down_race));
        waitForScreen(activity, SelectKeelBoatRaceFragment.class);
        waitForText(activity, "Practice Race");
        // Going back without choosing a race must still leave the countdown without its loading
        // dialog.
        activity.onBackPressed();
        waitForScreen(activity, CountDownFragment.class);
        assertFalse(loading());
    }

    /** When the club's lists fail on the server, the screens close their loading dialog and say so. */
    @Test
    public void failedListsCloseLoadingAndShowNoRecord() {
        Activity activity = home();
        chooseBoat(activity, "Sea Spirit");
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        activity.onBackPressed();
        menu(activity, "Pursuit Race Countdown");
        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 1");
        waitForScreen(activity, CountDownFragment.class);
        waitForText(activity, "Start, windward mark, gybe mark, finish.");

        // The races fail: the race list shows its no-record panel, the home menu a message.
        breakList("races");
        tap(shown(activity).getView().findViewById(R.id.linear_layout_count_down_race));
        View races = waitForScreen(activity, SelectKeelBoatRaceFragment.class).getView();
        // The race list closes its loading dialog when the request fails, so the test waits for
        // that before checking the panel.
        idleUntil(() -> !loading());
        assertEquals(View.VISIBLE, races.findViewById(R.id.relative_layout_select_keel_boat_race_fragment_no_record).getVisibility());
        // Three backs return to the club home from the race list opened inside the countdown.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        // Earlier toasts are cleared so the following wait only ends when a new toast appears.
        ShadowToast.reset();
        menu(activity, "Pursuit Race Countdown");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // From the home menu, a failed race list gives a toast asking to try again later, and no
        // loading dialog is left open.
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());

        // The boats fail: the boat's information says so, the boat list shows its no-record panel.
        breakList("keelboats");
        ShadowToast.reset();
        menu(activity, "Keel Boat Information");
        View info = waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        tap(info.findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        View boats = waitForScreen(activity, SelectKeelBoatListFragment.class).getView();
        // The boat list closes its loading dialog on failure, then shows its no-record panel.
        idleUntil(() -> !loading());
        assertEquals(View.VISIBLE, boats.findViewById(R.id.relative_layout_select_keel_boat_list_fragment_no_record).getVisibility());
    }

    /**
     * Race rows and Enter Race crew rows bound again, as a list does on scrolling: a race with no
     * series name shows no other race's, and a crew row shows and selects only its own member.
     */
    @Test
    public void raceAndCrewRowsRebound() throws Exception {
        JSONArray races = ClubServer.list("races");
        // The JSON round trip makes an independent copy of Race 2, renamed Race 3 with id 603 and
        // an empty series name, so it is listed beside the others.
        races.put(new JSONObject(races.getJSONObject(1).toString()).put("RaceId", "603").put("RaceName", "Race 3").put("SeriesName", ""));
        // Race 2's entries for boat 501 now hold the member "4002", so the Enter Race screen opens
        // with that member's switch on.
        races.getJSONObject(1).getJSONObject("_entries").put("501", new JSONArray().put("4002"));
        Activity activity = home();
        logInBen(activity);
        activity.onBackPressed();
        menu(activity, "Enter Race");
        waitForScreen(activity, SelectKeelBoatRaceFragment.class);
        waitForText(activity, "Race 3");
        // Race 1 and Race 3 are passed to assertRebindShows, one with a series name and one
        // without, so binding a row to one and then the other checks that no series text is
        // carried over.
        assertRebindShows(activity.findViewById(R.id.list_view_select_keel_boat_race_fragment), "Race 1", "Race 3");

        pick(activity, R.id.list_view_select_keel_boat_race_fragment, "Race 2");
        waitForText(activity, "Kate Lewis");
        // The screen's adapter is private, so it is read by reflection to call getView and read
        // data() directly.
        Field field = EnterRaceFragment.class.getDeclaredField("adapter");
        field.setAccessible(true);
        EnterRaceCrewAdapter adapter = (EnterRaceCrewAdapter) field.get(waitForScreen(activity, EnterRaceFragment.class));
        ViewGroup list = activity.findViewById(R.id.linear_layout_enter_race_crew_list);
        View row = (View) crew(activity, "Kate Lewis").getParent();
        Switch rowSwitch = row.findViewById(R.id.switch_row_enter_race_crew);
        // The children's positions in the crew layout are used as adapter positions, which holds
        // because the rows are added in adapter order.
        int kate = list.indexOfChild(row), ben = list.indexOfChild((View) crew(activity, "Ben Harper").getParent());
        assertTrue(rowSwitch.isChecked());
        // The entered crew is held as a JSON array of member ids; only "4002" is in it.
        assertEquals("[\"4002\"]", adapter.data().toString());
        // Kate's ticked row bound again to her, then to Ben (not entered), then back to Kate.
        adapter.getView(kate, row, list);
        assertEquals("[\"4002\"]", adapter.data().toString());
        // Reusing the same row view for another member must show that member's name and switch
        // state, without changing the entered ids.
        adapter.getView(ben, row, list);
        assertEquals("Ben Harper", rowSwitch.getText().toString());
        assertFalse(rowSwitch.isChecked());
        assertEquals("[\"4002\"]", adapter.data().toString());
        // Binding back to the entered member turns the switch on again from the stored ids, and
        // the list still holds only "4002".
        adapter.getView(kate, row, list);
        assertTrue(rowSwitch.isChecked());
        assertEquals("[\"4002\"]", adapter.data().toString());
    }
}
