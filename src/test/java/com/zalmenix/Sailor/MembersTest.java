/*
 * Drives the app's member screens end to end under Robolectric against an in-process club server.
 * Each test starts club 101's home, walks the sign-up flow (phone form, SMS code screen, feedback
 * screen) and then the member list, member detail, my duties and club roster screens, asserting on
 * shown texts. Tests that change what the server returns do so by editing the arrays from
 * ClubServer.list before the screen loads them. Helpers such as openRow, register and rows build
 * on menuRows and the AppDriver waits, so every step waits for the screen and adapter it needs
 * before tapping.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.fragments.ClubDutyRosterListFragment;
import com.zalmenix.Sailor.fragments.DutyRosterListFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.MemberDetailFragment;
import com.zalmenix.Sailor.fragments.MemberRegistrationFragment;
import com.zalmenix.Sailor.fragments.MembershipListFragment;
import com.zalmenix.Sailor.fragments.RosterTaskDetailFragment;
import com.zalmenix.Sailor.fragments.VerifyPasscodeFragment;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.PropertyReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import clubserver.ClubServer;

/**
 * Member sign-up by phone and SMS code, the member list, my duties and the club duty roster, all
 * from club 101's home (stand-in data: stubs/clubserver/data.json).
 */
public class MembersTest extends AppDriver {

    /** Job 23: a member's phone with the SIM's dialling code, the SMS code, the token; the home then offers the member rows. */
    @Test
    public void memberSignsUpByPhone() throws Exception {
        // Setting the SIM country to nz makes the form prefill +64. The other tests keep the
        // default, where the sent-to number is +61 plus the typed number with its leading zero,
        // e.g. "+61" + "0412000001".
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("nz");
        Activity activity = home();
        openRow(activity, "Members Only");
        View form = waitForScreen(activity, MemberRegistrationFragment.class).getView();
        assertEquals("+64", ((EditText) form.findViewById(R.id.edit_text_member_reg_country_dial_code)).getText().toString());
        // Here the number is typed without the leading zero, so the code screen shows "+64" +
        // "412000001" = "+64412000001".
        View verify = register(activity, "412000001");
        assertTrue(texts(verify).contains("+64412000001"));
        // PhoneAuthProvider records the code it sent per full number, so the test reads back the
        // right code to enter.
        enterCode(verify, PhoneAuthProvider.lastCodeSentTo("+64412000001"));
        View feedback = waitForScreen(activity, FeedbackFragment.class).getView();
        assertTrue(texts(feedback).contains("You are now authorised as a member."));
        // The stored token is compared with what the server issues for the zero-prefixed national
        // form "0412000001", not the +64 form the user typed.
        assertEquals(serverToken("0412000001"), Common.getToken(prefs(), 101));
        tap(feedback.findViewById(R.id.button_feedback_yes));
        List<String> menu = menuRows(activity);
        assertTrue(menu.containsAll(Arrays.asList("My Duty Roster", "Club Duty Roster", "Members")));
        // Once a token is stored, the home menu drops the sign-up row and offers the member rows
        // instead.
        assertFalse(menu.contains("Members Only"));
    }

    /** Job 23's refusals: an unregistered phone gets NUMBER_NOT_REGISTERED and no SMS; a wrong code signs nobody in. */
    @Test
    public void signUpRefusesUnknownPhoneAndWrongCode() {
        Activity activity = home();
        openRow(activity, "Members Only");
        // For an unregistered number no code screen opens, so register returns null and the test
        // reads the feedback screen.
        register(activity, "0499999999");
        View feedback = waitForScreen(activity, FeedbackFragment.class).getView();
        assertTrue(texts(feedback).contains("This phone number is not registered with the club."));
        // A null from lastCodeSentTo shows that no SMS was sent for the refused number.
        assertNull(PhoneAuthProvider.lastCodeSentTo("+610499999999"));

        tap(feedback.findViewById(R.id.relative_layout_feedback_back));
        // Back from the feedback goes past the sign-up, to the club's home.
        waitForScreen(activity, InitialFragment.class);
        openRow(activity, "Members Only");
        View verify = register(activity, "0412000002");
        // Enters a code that always differs from the one sent: if the sent code is "000000" it
        // enters "111111", otherwise "000000".
        enterCode(verify, PhoneAuthProvider.lastCodeSentTo("+610412000002").equals("000000") ? "111111" : "000000");
        idleUntil(() -> "Problem using Phone Authentication".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(activity) instanceof VerifyPasscodeFragment);
        assertEquals("", Common.getToken(prefs(), 101));
    }

    /** Job 24: the members by last name with the A-Z index; the detail shows call, SMS and e-mail only where allowed. */
    @Test
    public void membersListAndDetail() {
        Activity activity = signedUpHome();
        openRow(activity, "Members");
        View list = waitForScreen(activity, MembershipListFragment.class).getView();
        ListView members = list.findViewById(R.id.list_view_membership_list);
        // The adapter is set only after the list has loaded, so rows() would fail on a null
        // adapter without this wait.
        idleUntil(() -> members.getAdapter() != null);
        // Each row's texts are joined by "|". The first text is the index letter of the last name,
        // so the list is ordered by last name, not by first name.
        assertEquals(Arrays.asList("A|Chris Adams", "B|Alice Brown", "C|Dana Clark"), rows(members));
        // The index strip holds one letter per distinct initial that appears in the list.
        assertEquals(Arrays.asList("A", "B", "C"), texts(list.findViewById(R.id.linear_layout_index)));

        View alice = openMember(activity, members, "Alice Brown");
        for (int id : new int[]{R.id.image_view_memberdetail_mobilephone, R.id.image_view_memberdetail_smsmobilephone,
                R.id.image_view_memberdetail_email}) {
            assertTrue(alice.findViewById(id).isShown());
        }
        // After going back, the list fragment and its ListView are rebuilt, so the old members
        // reference is not reused and the new adapter is awaited.
        activity.onBackPressed();
        list = waitForScreen(activity, MembershipListFragment.class).getView();
        ListView again = list.findViewById(R.id.list_view_membership_list);
        idleUntil(() -> again.getAdapter() != null);
        View chris = openMember(activity, again, "Chris Adams");
        // For this member the whole contact block is GONE, not just single icons.
        assertEquals(View.GONE, chris.findViewById(R.id.linear_layout_member_detail_contact_layout).getVisibility());
    }

    /** Jobs 24 and 26: a token the server no longer knows gives the authentication feedback, is removed, and Back leads home. */
    @Test
    public void refusedTokenGivesFeedbackAndIsRemoved() {
        Activity activity = home();
        // Both the member list and the club roster fetch with the stored token, so the same
        // refusal path is checked for each row in turn.
        for (String row : new String[]{"Members", "Club Duty Roster"}) {
            // Each pass signs up afresh because the previous pass left the stored token removed.
            signUp(activity);
            ClubServer.reset(); // the server forgets the tokens it issued
            openRow(activity, row);
            View feedback = waitForScreen(activity, FeedbackFragment.class).getView();
            assertTrue(row, texts(feedback).contains("Authentication failed. Please check the code and try again."));
            assertEquals(row, "", Common.getToken(prefs(), 101));
            tap(feedback.findViewById(R.id.relative_layout_feedback_back));
            // The sign-up row returning shows that the app treats the member as signed out after
            // the refusal.
            assertTrue(row, menuRows(activity).contains("Members Only"));
        }
    }

    /** Job 25 and DutyRoster's parsing: my duties in date and time order with their shown date; a tap lists the tasks in order. */
    @Test
    public void myDutiesByDayAndTheirTasks() {
        Activity activity = signedUpHome();
        openRow(activity, "My Duty Roster");
        ListView duties = waitForScreen(activity, DutyRosterListFragment.class).getView().findViewById(R.id.list_view_duty_roster_list_fragment);
        idleUntil(() -> duties.getAdapter() != null);
        // Duties are in date then time order. Two fall two days ahead, at 9:00 and 12:30, and one
        // falls nine days ahead, each formatted by dutyTime as the row shows it.
        assertEquals(Arrays.asList("Gate Duty|" + dutyTime(2, 9, 0), "Race Officer|" + dutyTime(2, 12, 30), "Bar Duty|" + dutyTime(9, 17, 0)),
                rows(duties));

        tapListed(duties, "Race Officer");
        View detail = waitForScreen(activity, RosterTaskDetailFragment.class).getView();
        // The task rows are added after the screen shows, so the test waits until the layout has
        // children before reading them.
        idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.tasksListLayout)).getChildCount() > 0);
        assertTrue(texts(detail).contains("Meet at the start box."));
        assertEquals(Arrays.asList("Collect the radio and flags", "Lay the course marks", "Record the finish times"),
                texts(detail.findViewById(R.id.tasksListLayout)));
    }

    /** Job 26: the roster by date and duty (hidden duties left out), scrolled to the first upcoming day, call and SMS where allowed. */
    @Test
    public void clubDutyRosterByDateAndDuty() {
        Activity activity = signedUpHome();
        openRow(activity, "Club Duty Roster");
        ListView roster = waitForScreen(activity, ClubDutyRosterListFragment.class).getView().findViewById(R.id.list_view_club_duty_roster_list_fragment);
        idleUntil(() -> roster.getAdapter() != null);
        // The expected rows are built relative to today: one day five days back, one two days
        // ahead and one nine days ahead.
        String past = day(-5), soon = day(2), later = day(9);
        // A day's date heads only its first row. The fourth row shows only a name because it
        // shares the day and duty of the row above.
        assertEquals(Arrays.asList(past + "|Race Officer|Dana Clark", soon + "|Gate Duty|Alice Brown", "Safety Boat|Dana Clark",
                "Chris Adams", "Race Officer|Alice Brown", later + "|Bar Duty|Alice Brown"), rows(roster));
        // Index 0 is the past day, so the list scrolls to position 1, the first day not yet past.
        idleUntil(() -> roster.getFirstVisiblePosition() == 1);
        // One flag per row in order; only the fourth row, a member without contact permission,
        // hides both the call and SMS icons.
        boolean[] callable = {true, true, true, false, true, true};
        for (int i = 0; i < callable.length; i++) {
            // getView with a null convertView builds a fresh row for the position even when it is
            // scrolled off screen.
            View row = roster.getAdapter().getView(i, null, roster);
            assertEquals("row " + i, callable[i], row.findViewById(R.id.image_view_club_roster_call).getVisibility() == View.VISIBLE);
            assertEquals("row " + i, callable[i], row.findViewById(R.id.image_view_club_roster_sms).getVisibility() == View.VISIBLE);
        }
    }

    /** Club 101's home, started from the launcher with the club stored as a pick leaves it. */
    private Activity home() {
        // Both values must be in prefs before launch(), because the launcher reads them to open
        // the club's home straight away.
        prefs().putInt("club_id", 101);
        prefs().putInt("clubType", 1);
        return launch();
    }

    /** Club 101's home after Alice Brown (0412000001) has signed up. */
    private Activity signedUpHome() {
        Activity activity = home();
        signUp(activity);
        return activity;
    }

    /** Alice Brown signs up through the screens, from the home back to the home. */
    private static void signUp(Activity activity) {
        openRow(activity, "Members Only");
        // Registers with the +61 default dial code, so the code is looked up under
        // "+610412000001".
        enterCode(register(activity, "0412000001"), PhoneAuthProvider.lastCodeSentTo("+610412000001"));
        tap(waitForScreen(activity, FeedbackFragment.class).getView().findViewById(R.id.button_feedback_yes));
        // The result is discarded; the call only waits until the home menu has reloaded after the
        // feedback screen.
        menuRows(activity);
    }

    /** Types the phone on the sign-up screen and taps Register; returns the code screen when one opens. */
    private static View register(Activity activity, String phone) {
        View form = waitForScreen(activity, MemberRegistrationFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_text_member_reg_mob_num)).setText(phone);
        tap(form.findViewById(R.id.button_member_reg_registration));
        // Waits for any other screen, because the next screen may be the code screen or the
        // feedback screen.
        idleUntil(() -> !(shown(activity) instanceof MemberRegistrationFragment));
        // Returns null when the feedback screen opened instead, as happens for an unregistered
        // phone.
        return shown(activity) instanceof VerifyPasscodeFragment ? waitForScreen(activity, VerifyPasscodeFragment.class).getView() : null;
    }

    /**
     * Fills in the code field and taps continue; the caller waits for whatever screen follows.
     */
    private static void enterCode(View verify, String code) {
        ((EditText) verify.findViewById(R.id.edit_text_verify_password_screen_otp_num)).setText(code);
        tap(verify.findViewById(R.id.button_verify_password_screen_continue));
    }

    /**
     * Looked up on every call, because the home fragment and its list are recreated each time the
     * home is shown again.
     */
    private static ListView menu(Activity activity) {
        return activity.findViewById(R.id.list_view_initial_fragment);
    }

    /** Taps a row of the home's menu once it has loaded. */
    private static void openRow(Activity activity, String title) {
        // Called for its wait so the menu adapter exists before tapRow searches it.
        menuRows(activity);
        tapRow(menu(activity), title);
    }

    /** Waits for the home's menu and returns its row titles. */
    private static List<String> menuRows(Activity activity) {
        waitForScreen(activity, InitialFragment.class);
        idleUntil(() -> menu(activity).getAdapter() != null);
        List<String> out = new ArrayList<>();
        for (String row : rows(menu(activity))) {
            // split takes a regex, so the pipe is escaped; index 0 keeps the row's title and drops
            // any further texts.
            out.add(row.split("\\|")[0]);
        }
        return out;
    }

    /** The shown texts of each row of a list, joined by "|". */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        // Covers every adapter position, not only the visible rows, so scrolled lists are compared
        // in full.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** Taps a row that handles its own clicks, as the member and duty rows do. */
    private static void tapListed(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Matches a whole shown text of the row, not a substring, and taps the first row that
            // has it.
            if (texts(row).contains(text)) {
                tap(row);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Taps the member's row, waits for the detail screen, and then waits for the name to appear so
     * that its data has loaded before the caller checks it.
     */
    private static View openMember(Activity activity, ListView members, String name) {
        tapListed(members, name);
        View detail = waitForScreen(activity, MemberDetailFragment.class).getView();
        // The detail view exists before its data arrives; waiting for the name text means the
        // fetch has finished.
        waitForText(activity, name);
        return detail;
    }

    /** The token the club server issues for a member's phone (mode 1), stable per member. */
    private static String serverToken(String phone) throws Exception {
        // Builds the server's authenticate URL for club 101 from the configured base URL; the
        // response body is returned as the token.
        String url = PropertyReader.getInstance(RuntimeEnvironment.getApplication()).getServerURL()
                + "/api/c300/Authenticate/101/" + phone + "?mode=1";
        // try-with-resources closes the stream even if reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A day from today as the club duty roster heads it, e.g. "Friday, 18 December 2026". */
    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Locale.ENGLISH keeps the day and month names English whatever the machine's locale, e.g.
        // "Friday, 18 December 2026".
        return new SimpleDateFormat("EEEE, d MMMM yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /** A time from today as my duties show it, e.g. "18 Dec 2026, 9:00 AM". */
    private static String dutyTime(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Hour and minute are set on today's calendar after the day shift; seconds stay as they
        // are but are not formatted.
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("d MMM yyyy, h:mm a", Locale.ENGLISH).format(c.getTime());
    }

    /** Job 23: a mistyped dial code fails the phone check; the loading dialog closes with the message. */
    @Test
    public void signUpWithAMistypedDialCode() {
        Activity activity = home();
        openRow(activity, "Members Only");
        View form = waitForScreen(activity, MemberRegistrationFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_text_member_reg_country_dial_code)).setText("++61");
        ((EditText) form.findViewById(R.id.edit_text_member_reg_mob_num)).setText("0412000001");
        tap(form.findViewById(R.id.button_member_reg_registration));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The format of the phone number provided is incorrect.", ShadowToast.getTextOfLatestToast());
        // On this failure the form stays shown with the typed values.
        assertTrue(shown(activity) instanceof MemberRegistrationFragment);
        // The loading dialog shown for the check is dismissed once the error toast appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Job 24 with data missing: a member without a last name or children is listed and opens; a detail that fails to load has no number to call. */
    @Test
    public void membersWithMissingData() {
        // Granting CALL_PHONE means a tap on the call icon goes on to look for a number rather
        // than stopping at the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The array is the one the server serves, so edits to it change later responses; these are
        // made before home() so the first list load sees them.
        JSONArray served = ClubServer.list("members");
        for (int i = 0; i < served.length(); i++) {
            if (served.optJSONObject(i).optInt("MemberId") == 1003) {
                served.optJSONObject(i).remove("LastName");
                served.optJSONObject(i).remove("Children");
            }
        }
        Activity activity = home();
        openRow(activity, "Members Only");
        enterCode(register(activity, "0412000001"), PhoneAuthProvider.lastCodeSentTo("+610412000001"));
        tap(waitForScreen(activity, FeedbackFragment.class).getView().findViewById(R.id.button_feedback_yes));

        openRow(activity, "Members");
        ListView members = waitForScreen(activity, MembershipListFragment.class).getView().findViewById(R.id.list_view_membership_list);
        idleUntil(() -> members.getAdapter() != null);
        // Without a last name the row shows the first name and a trailing space with no index
        // letter, and it sorts ahead of the letter A.
        assertEquals(Arrays.asList("Dana ", "A|Chris Adams", "B|Alice Brown"), rows(members));

        // Chris is no longer on the server: his detail fails, and a tap on call finds no number.
        for (int i = served.length() - 1; i >= 0; i--) {
            if (served.optJSONObject(i).optInt("MemberId") == 1002) {
                served.remove(i);
            }
        }
        // The list was loaded before the removal, so the row is still shown while the detail fetch
        // now fails.
        tapListed(members, "Chris Adams");
        View detail = waitForScreen(activity, MemberDetailFragment.class).getView();
        idleUntil(() -> "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        tap(detail.findViewById(R.id.image_view_memberdetail_mobilephone));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_number_not_available), ShadowToast.getTextOfLatestToast());
        // The SMS and e-mail taps with no detail loaded must not leave the detail screen, which
        // the next assertion checks.
        tap(detail.findViewById(R.id.image_view_memberdetail_smsmobilephone));
        tap(detail.findViewById(R.id.image_view_memberdetail_email));
        assertTrue(shown(activity) instanceof MemberDetailFragment);

        // Dana's detail, without a last name or children, shows her first name and initial.
        activity.onBackPressed();
        ListView again = waitForScreen(activity, MembershipListFragment.class).getView().findViewById(R.id.list_view_membership_list);
        idleUntil(() -> again.getAdapter() != null);
        View dana = openMember(activity, again, "Dana ");
        // The short name is just the first name's initial, since there is no last-name initial to
        // add.
        assertEquals("D", ((TextView) dana.findViewById(R.id.text_view_memberdetail_shortname)).getText().toString());
    }

    /** One press of the back key on a member or a duty goes back one screen. */
    @Test
    public void backKeyOnMemberAndDutyDetailsGoesBackOnce() {
        Activity activity = signedUpHome();
        openRow(activity, "Members");
        ListView members = waitForScreen(activity, MembershipListFragment.class).getView().findViewById(R.id.list_view_membership_list);
        idleUntil(() -> members.getAdapter() != null);
        openMember(activity, members, "Alice Brown");
        pressBack(activity);
        assertTrue(shown(activity) instanceof MembershipListFragment);

        // Back from the member list returns to the home; idle lets that finish before openRow
        // waits for the menu.
        activity.onBackPressed();
        idle();
        openRow(activity, "My Duty Roster");
        ListView duties = waitForScreen(activity, DutyRosterListFragment.class).getView().findViewById(R.id.list_view_duty_roster_list_fragment);
        idleUntil(() -> duties.getAdapter() != null);
        tapListed(duties, "Race Officer");
        waitForScreen(activity, RosterTaskDetailFragment.class);
        pressBack(activity);
        assertTrue(shown(activity) instanceof DutyRosterListFragment);
    }

    /** Presses and releases the back key on the focused screen. */
    private static void pressBack(Activity activity) {
        // dispatchKeyEvent delivers to the focused views, so the screen's view must hold focus for
        // its own key handling to receive the press.
        assertTrue(shown(activity).getView().hasFocus());
        // Both the down and up events are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the fragment transaction that the back key triggers finish before the caller checks
        // the shown screen.
        idle();
    }

    /** MyDutyFragmentAdapter: a duty whose date the server sends empty shows no date, not the row above's. */
    @Test
    public void myDutyWithoutADateShowsNone() throws Exception {
        JSONArray duties = ClubServer.list("duties");
        // Copying through toString gives an independent object, so the copy's new DutyId, name and
        // empty DateTime leave the original duty unchanged.
        duties.put(new JSONObject(duties.getJSONObject(2).toString()).put("DutyId", 6007).put("DutyLongName", "Galley Duty").put("DateTime", ""));
        Activity activity = signedUpHome();
        openRow(activity, "My Duty Roster");
        ListView list = waitForScreen(activity, DutyRosterListFragment.class).getView().findViewById(R.id.list_view_duty_roster_list_fragment);
        idleUntil(() -> list.getAdapter() != null);
        // The dateless duty sorts last and its row has only its name, with no date carried over
        // from the row above.
        assertEquals("Galley Duty", rows(list).get(3));
    }

    /** ClubDutyRosterAdapter: with the call permission denied, the SMS button still opens the messaging app. */
    @Test
    public void clubRosterSmsWithoutCallPermission() {
        // With CALL_PHONE denied, the SMS tap must still work because it does not depend on that
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Activity activity = signedUpHome();
        openRow(activity, "Club Duty Roster");
        ListView roster = waitForScreen(activity, ClubDutyRosterListFragment.class).getView().findViewById(R.id.list_view_club_duty_roster_list_fragment);
        idleUntil(() -> roster.getAdapter() != null);
        // Position 1 is the first row of the day two days ahead, whose member can be messaged.
        tap(roster.getAdapter().getView(1, null, roster).findViewById(R.id.image_view_club_roster_sms));
        // nextStarted returns the intent the tap started; it is a VIEW intent with an sms: URI
        // carrying the member's number.
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:0412000001", sms.getDataString());
    }
}
