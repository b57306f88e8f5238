/*
 * Walks the sign on/off flow of an ordinary club against ClubServer, whose lists (sessions, boats,
 * divisions, infos, signOnPosts) the tests read and edit in place to shape its answers.
 * openSignOnOff seeds prefs() and launches, filling the shared home field that every helper reads,
 * so each test must open the flow first. session() adds the session pick and returns the
 * controller view. pickBoat() walks SelectBoatFragment's three lists, and confirmFeedback(),
 * alert() and failureShown() read back what the screens say. Failures are provoked by appending a
 * non-object "broken" row to a list and removing it afterwards.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmenix.Sailor.adapter.NonSailingSessionDetailAddAdapter;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.NonSailingInformationFragment;
import com.zalmenix.Sailor.fragments.SelectBoatFragment;
import com.zalmenix.Sailor.fragments.SelectBoatListFragment;
import com.zalmenix.Sailor.fragments.SelectSessionFragment;
import com.zalmenix.Sailor.fragments.SignOnBoatFeedbackFragment;
import com.zalmenix.Sailor.fragments.SignOnBoatFragment;
import com.zalmenix.Sailor.fragments.SignOnBoatOtpFragment;
import com.zalmenix.Sailor.fragments.SignOnOffControllerFragment;
import com.zalmenix.Sailor.fragments.UpdateSailnoCrewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import clubserver.ClubServer;

/**
 * Signing boats on and off the water for a session (issue 14, jobs 27-31), from an ordinary
 * club's home started from the launcher, with the club server and phone sign-in stand-ins.
 */
public class SignOnOffTest extends AppDriver {

    /**
     * Set only by openSignOnOff; the helpers use it to find the shown screen.
     */
    private Activity home;

    /** Starts the club as a returning user and taps Sign On / Off on its home. */
    private void openSignOnOff(int clubId) {
        // Type 1 makes the launch open the ordinary club home, InitialFragment, whose menu has the
        // Sign On / Off row.
        prefs().putInt("club_id", clubId);
        prefs().putInt("clubType", 1);
        home = launch();
        AdapterView<?> menu = waitForScreen(home, InitialFragment.class).getView().findViewById(R.id.list_view_initial_fragment);
        // The menu's adapter is set some time after the fragment is shown, and tapRow needs the
        // rows in place.
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, "Sign On / Off");
    }

    /** Club 101's sign on/off, with the named session picked from SelectSessionFragment. */
    private View session(String name) {
        openSignOnOff(101);
        // list() waits for the session rows before the named one is tapped.
        tapRow(list(SelectSessionFragment.class, R.id.list_view_select_session_fragment), name);
        return controller();
    }

    /** The controller's view, once it is shown. */
    private View controller() {
        return waitForScreen(home, SignOnOffControllerFragment.class).getView();
    }

    /** The list of the screen, once it has its rows. */
    private AdapterView<?> list(Class<? extends androidx.fragment.app.Fragment> screen, int id) {
        AdapterView<?> list = waitForScreen(home, screen).getView().findViewById(id);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The shown texts of a list's rows. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // A fresh row is bound for each item with getView(i, null, list), so items that are not
        // laid out still count. A row with several texts adds each one in order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** From the controller: Select boat, then division, class and sail number, then Select. */
    private void pickBoat(String division, String boatClass, String sailNo) {
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_select_boat));
        // The rows are tapped in this order because the class list needs a division, and the sail
        // number list needs both a division and a class, as incompleteChoicesAndSessionChange
        // shows.
        int[] rows = {R.id.linear_layout_select_boat_fragment_select_division, R.id.linear_layout_select_boat_fragment_select_class,
                R.id.linear_layout_select_boat_fragment_select_sailno_skipper};
        String[] picks = {division, boatClass, sailNo};
        for (int i = 0; i < 3; i++) {
            tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(rows[i]));
            // Each pick returns to SelectBoatFragment, which is waited for again before the next
            // row is tapped.
            tapRow(list(SelectBoatListFragment.class, R.id.list_view_select_boat_list_fragment), picks[i]);
        }
        // Select sends the sign-on, so the next screen is the feedback or, for a session with
        // phone sign-in, its intro.
        tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(R.id.button_select_boat_fragment_select));
    }

    /** Checks the feedback screen's text and taps Yes. */
    private void confirmFeedback(String text) {
        View feedback = waitForScreen(home, FeedbackFragment.class).getView();
        assertTrue(texts(feedback).contains(text));
        tap(feedback.findViewById(R.id.button_feedback_yes));
    }

    /** The message of the alert shown last, which is then closed. */
    private static String alert() {
        // Only a showing androidx AlertDialog ends the wait; a dialog of another class does not.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = String.join("\n", texts(dialog.findViewById(android.R.id.message)));
        // Dismissing it means the next alert() call waits for a new dialog instead of reading this
        // one again.
        dialog.dismiss();
        return message;
    }

    private static String text(View view, int id) {
        // The id must name an EditText, or the cast throws.
        return ((EditText) view.findViewById(id)).getText().toString();
    }

    private static void type(View view, int id, String text) {
        ((EditText) view.findViewById(id)).setText(text);
    }

    /** Lets delayed work (the screens' Handler.postDelayed) run. */
    private static void later() {
        // 500 ms is the delay the non-sailing screen waits after Submit before it posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Job 27: the club's sessions are listed, the chosen one is stored and the controller shows it. */
    @Test
    public void selectSession() {
        openSignOnOff(101);
        AdapterView<?> sessions = list(SelectSessionFragment.class, R.id.list_view_select_session_fragment);
        // The three sessions of club 101, in the order the list shows them.
        assertEquals(Arrays.asList("Saturday Racing", "Sunday Twilight", "Working Bee"), rows(sessions));
        tapRow(sessions, "Sunday Twilight");
        View controller = controller();
        assertEquals("Sunday Twilight", texts(controller.findViewById(R.id.text_view_sign_on_off_controller_fragment_session_name)).get(0));
        // The session is stored as strings, including the flags "true" for sailing and for phone
        // sign-in.
        assertEquals(Arrays.asList("7002", "Sunday Twilight", "true", "true"), Arrays.asList(prefs().getString("sessionId"),
                prefs().getString("sessionName"), prefs().getString("isSailingSession"), prefs().getString("isAuthenticate")));
    }

    /** A club with one session goes straight to it, with no session choice offered. */
    @Test
    public void clubWithOneSessionGoesStraightToIt() {
        openSignOnOff(102);
        View controller = controller();
        waitForText(home, "Club Race");
        // With a single session, the arrow for choosing another session is GONE.
        assertEquals(View.GONE, controller.findViewById(R.id.image_view_sign_on_off_controller_fragment_session_name).getVisibility());
        assertEquals("7101", prefs().getString("sessionId"));
    }

    /** Job 28: a boat is chosen, signed on and off; each is confirmed and the controller shows it. */
    @Test
    public void signBoatOnAndOff() {
        session("Saturday Racing");
        // Before a boat is picked, the controller shows this status text.
        waitForText(home, "Boat not selected");
        pickBoat("Dinghies", "Laser", "123456");
        confirmFeedback("Your boat is signed on.");
        waitForText(home, "Signed On");
        waitForText(home, "Alice Brown");
        List<String> shown = texts(controller());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Saturday Racing", "Dinghies", "Laser", "123456", "Alice Brown")));

        // Tapping the status of a signed-on boat signs it off.
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_boat_status));
        confirmFeedback("Your boat is signed off.");
        waitForText(home, "Signed Off");
        // Back from the controller returns to the club's home.
        home.onBackPressed();
        idle();
        waitForScreen(home, InitialFragment.class);
    }

    /** Job 29: a session asking for phone sign-in sends a code; a wrong one is refused, the right one signs on. */
    @Test
    public void phoneSignInForSession() {
        session("Sunday Twilight");
        pickBoat("Dinghies", "Laser", "200100");
        View intro = waitForScreen(home, SignOnBoatFeedbackFragment.class).getView();
        assertTrue(texts(intro).contains("One-Time Authorisation"));
        tap(intro.findViewById(R.id.button_sign_on_boat_feedback_continue));
        View phone = waitForScreen(home, SignOnBoatFragment.class).getView();
        type(phone, R.id.edit_text_sign_on_mob_num, "412000001");
        tap(phone.findViewById(R.id.button_sign_on_next));
        View otp = waitForScreen(home, SignOnBoatOtpFragment.class).getView();
        // The typed number has no prefix, and the code is sent to it with +61 in front.
        String code = PhoneAuthProvider.lastCodeSentTo("+61412000001");

        // Chooses a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // otherwise "000000".
        type(otp, R.id.edit_text_sign_on_boat_otp_num, code.equals("000000") ? "111111" : "000000");
        tap(otp.findViewById(R.id.button_sign_on_boat_otp_continue));
        idleUntil(() -> "Problem using Phone Authentication".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A refused code leaves the user on the code screen.
        assertTrue(shown(home) instanceof SignOnBoatOtpFragment);

        type(otp, R.id.edit_text_sign_on_boat_otp_num, code);
        tap(otp.findViewById(R.id.button_sign_on_boat_otp_continue));
        confirmFeedback("Your boat is signed on.");
        waitForText(home, "Signed On");
        // The boat's details arrive after its status.
        waitForText(home, "200100");
        assertEquals("+61412000001", prefs().getString("boatSigninPhoneNumber"));
        // The sign-on is posted with the number just verified.
        JSONArray posts = ClubServer.list("signOnPosts");
        // Exactly one post, so the refused code posted nothing.
        assertEquals(1, posts.length());
        assertEquals("+61412000001", posts.optJSONObject(0).optString("Phone"));
    }

    /** Job 30: a non-sailing session's fields are filled and posted; the entry is shown and signed in and out. */
    @Test
    public void nonSailingSessionInformation() {
        session("Working Bee");
        waitForText(home, "Information not entered");
        // Signing in before any information is entered is refused.
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_on_off));
        // Signing in needs saved information first, and the alert repeats the controller's status
        // text.
        assertEquals("Information not entered", alert());

        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_enter_info));
        ListView fields = (ListView) list(NonSailingInformationFragment.class, R.id.list_view_non_sailing_information_fragment_add);
        // Lets the delayed work fill the field rows before they are read.
        later();
        assertEquals(Arrays.asList("Your name", "Hours", "Bringing tools"), rows(fields));
        View post = shown(home).getView().findViewById(R.id.linear_layout_non_sailing_information_fragment_post);
        tap(post);
        // Only the mandatory fields are named, in list order; "Bringing tools" is not among them.
        assertEquals("Please enter Your name, Hours.", alert());

        // getChildAt only works for rows already laid out, which the later() above makes sure of.
        type(fields.getChildAt(0), R.id.edit_text_row_non_sailing_session_name, "Sam Ng");
        type(fields.getChildAt(1), R.id.edit_text_row_non_sailing_session_name, "4");
        tap(post);
        // The screen posts 500 ms after Submit and goes back 1.5 s after the answer.
        idleUntil(() -> {
            later();
            return shown(home) instanceof SignOnOffControllerFragment;
        });
        waitForText(home, "Sam Ng");
        List<String> shown = texts(controller());
        // "Bringing tools" shows "Yes" without being touched, and the entry starts out signed off.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Your name:", "Sam Ng", "Hours:", "4", "Bringing tools:", "Yes", "Signed Off")));

        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_on_off));
        confirmFeedback("You are signed in.");
        waitForText(home, "Signed On");
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_non_sailing_on_off));
        confirmFeedback("You are signed out.");
        waitForText(home, "Signed Off");
    }

    /** Job 31: the boat's sail number and crew are shown, changed, and the controller shows the new values. */
    @Test
    public void updateSailNumberAndCrew() {
        // Boat 903: 420, sail 3310, crew Alice Brown.
        session("Saturday Racing");
        pickBoat("Dinghies", "420", "3310");
        confirmFeedback("Your boat is signed on.");
        waitForText(home, "3310");
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_update_sailno_crew));
        View update = waitForScreen(home, UpdateSailnoCrewFragment.class).getView();
        waitForText(home, "Brown");
        // The crew's name is split between the first-name and last-name fields.
        assertEquals(Arrays.asList("3310", "Alice", "Brown"), Arrays.asList(text(update, R.id.edit_text_update_sailno_crew_fragment_sailno),
                text(update, R.id.edit_text_update_sailno_crew_fragment_first_name), text(update, R.id.edit_text_update_sailno_crew_fragment_last_name)));
        type(update, R.id.edit_text_update_sailno_crew_fragment_sailno, "3311");
        type(update, R.id.edit_text_update_sailno_crew_fragment_first_name, "Sam");
        type(update, R.id.edit_text_update_sailno_crew_fragment_last_name, "Ng");
        tap(update.findViewById(R.id.button_update_sailno_crew_fragment_update));
        assertEquals("Sail number and crew updated", alert());
        // Back returns to the controller, which then shows the new sail number and the crew as
        // first and last name.
        home.onBackPressed();
        idle();
        waitForText(home, "3311");
        assertTrue(texts(controller()).contains("Sam Ng"));
    }

    /** A boat action before a full choice is refused, and the session can be changed from the controller. */
    @Test
    public void incompleteChoicesAndSessionChange() {
        View controller = session("Saturday Racing");
        waitForText(home, "Boat not selected");
        tap(controller.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_boat_status));
        // Both boat actions need a selected boat.
        assertEquals("Please select a boat.", alert());
        tap(controller.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_update_sailno_crew));
        assertEquals("Please select a boat.", alert());

        tap(controller.findViewById(R.id.linear_layout_sign_on_off_controller_fragment_select_boat));
        View select = waitForScreen(home, SelectBoatFragment.class).getView();
        tap(select.findViewById(R.id.linear_layout_select_boat_fragment_select_class));
        // Asking for a class before a division is refused.
        assertEquals("Select Division", alert());
        tap(select.findViewById(R.id.linear_layout_select_boat_fragment_select_sailno_skipper));
        assertEquals("Please select a division and a class.", alert());
        tap(select.findViewById(R.id.button_select_boat_fragment_select));
        assertEquals("Please select a boat.", alert());
        // None of the refused choices posted a sign-on.
        assertEquals(0, ClubServer.list("signOnPosts").length());

        // Back to the controller; tapping the session name offers the sessions again.
        home.onBackPressed();
        idle();
        // This row, whose id names the division, is the one that reopens the session list.
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_division));
        tapRow(list(SelectSessionFragment.class, R.id.list_view_select_session_fragment), "Working Bee");
        waitForText(home, "Information not entered");
        assertTrue(texts(controller()).contains("Working Bee"));
        // The stored session id follows the new choice.
        assertEquals("7003", prefs().getString("sessionId"));
    }

    /** Back from the phone code screen returns to the controller, and back from there to the club's home. */
    @Test
    public void backFromThePhoneCodeScreen() {
        session("Sunday Twilight");
        pickBoat("Dinghies", "Laser", "200100");
        tap(waitForScreen(home, SignOnBoatFeedbackFragment.class).getView().findViewById(R.id.button_sign_on_boat_feedback_continue));
        View phone = waitForScreen(home, SignOnBoatFragment.class).getView();
        type(phone, R.id.edit_text_sign_on_mob_num, "412000001");
        tap(phone.findViewById(R.id.button_sign_on_next));
        waitForScreen(home, SignOnBoatOtpFragment.class);
        // Back from the code screen goes straight to the controller, past the phone and intro
        // screens.
        home.onBackPressed();
        idle();
        controller();
        home.onBackPressed();
        idle();
        waitForScreen(home, InitialFragment.class);
    }

    /** A list row view rebound to another item, as the list does on scrolling, shows what a fresh row of that item shows. */
    private static void assertRebindShows(AdapterView<?> list, int from, int to) {
        // A row made for item from is passed as the recycled view for item to. Any text kept from
        // the first item makes the two lists differ.
        View row = list.getAdapter().getView(from, null, list);
        assertEquals(texts(list.getAdapter().getView(to, null, list)), texts(list.getAdapter().getView(to, row, list)));
    }

    /**
     * Non-sailing rows rebound: a previous entry without field entries shows no other entry's
     * name; a switch turned off stays off when its row is bound again; more than fifteen fields
     * scroll.
     */
    @Test
    public void nonSailingRowsRebound() throws Exception {
        // Index 2 is Working Bee, the third session, as listed in selectSession.
        JSONObject bee = ClubServer.list("sessions").getJSONObject(2);
        // Adds 14 optional fields (4 to 17) to the three the session already has, 17 in all, which
        // is more than fifteen.
        for (int i = 4; i <= 17; i++) {
            bee.getJSONArray("_fields").put(new JSONObject().put("SessionFieldId", "" + i).put("FieldName", "f" + i)
                    .put("DisplayName", "Note " + i).put("DataType", "1").put("IsMandatory", "false"));
        }
        session("Working Bee");
        // Previous entries are matched to this device's token; a null token is stored as "".
        String uid = FirebaseInstanceId.getInstance().getToken();
        JSONObject entry = new JSONObject().put("SessionFieldId", "1").put("FieldName", "name").put("DisplayName", "Your name")
                .put("DataType", "1").put("IsMandatory", "true").put("UserEntry", "Sam Ng");
        // Two previous entries: 900 with a name entry and 901 with no field entries.
        for (int i = 0; i < 2; i++) {
            ClubServer.list("infos").put(new JSONObject().put("InfoId", "" + (900 + i)).put("_session", "7003").put("_phone", "")
                    .put("_uid", uid == null ? "" : uid).put("SignInStatus", "false")
                    .put("SessionFieldEntries", i == 0 ? new JSONArray().put(entry) : new JSONArray()));
        }
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_enter_info));
        AdapterView<?> entries = list(NonSailingInformationFragment.class, R.id.list_view_non_sailing_information_fragment_get);
        // Only the entry with a name shows any text.
        assertEquals(Arrays.asList("Sam Ng"), rows(entries));
        // Rebinding the named entry's row to the empty entry must drop the name.
        assertRebindShows(entries, 0, 1);

        tap(shown(home).getView().findViewById(R.id.linear_layout_non_sailing_information_fragment_new_session));
        ListView fields = shown(home).getView().findViewById(R.id.list_view_non_sailing_information_fragment_add);
        idleUntil(() -> {
            later();
            // Waits for the add adapter and at least three laid-out rows, so the third row's
            // switch can be tapped.
            return fields.getAdapter() instanceof NonSailingSessionDetailAddAdapter && fields.getChildCount() > 2;
        });
        // The third field, "Bringing tools", is shown as "Yes" before this tap.
        tap(fields.getChildAt(2).findViewById(R.id.switch_row_non_sailing_session_name));
        ((BaseAdapter) fields.getAdapter()).notifyDataSetChanged();
        later();
        // The third field's value is now "0", the off value.
        assertEquals("0", ((NonSailingSessionDetailAddAdapter) fields.getAdapter()).getValues().get(2));
        // Scrolling to the end and back recycles the rows, and "Bringing tools" must still be
        // shown.
        fields.setSelection(16);
        later();
        fields.setSelection(0);
        later();
        assertTrue(texts(fields).contains("Bringing tools"));
    }

    /** A skipper row rebound to a boat with no class name shows none of the other boat's skipper or sail number. */
    @Test
    public void skipperRowsRebound() throws Exception {
        // The first boat's class name is emptied, so its row has none of its own text.
        ClubServer.list("boats").getJSONObject(0).put("ClassName", "");
        session("Saturday Racing");
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_select_boat));
        int[] rows = {R.id.linear_layout_select_boat_fragment_select_division, R.id.linear_layout_select_boat_fragment_select_class};
        String[] picks = {"Dinghies", "Laser"};
        for (int i = 0; i < 2; i++) {
            tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(rows[i]));
            tapRow(list(SelectBoatListFragment.class, R.id.list_view_select_boat_list_fragment), picks[i]);
        }
        tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(R.id.linear_layout_select_boat_fragment_select_sailno_skipper));
        AdapterView<?> skippers = list(SelectBoatListFragment.class, R.id.list_view_select_boat_list_fragment);
        // The sail number list shows these two texts in this order.
        assertEquals(Arrays.asList("Chris Adams", "200100"), rows(skippers));
        assertRebindShows(skippers, 0, 1);
    }

    /** Waits until the last shown dialog is closed and the screen's error toast shows, then forgets the toast. */
    private static void failureShown() {
        // Both conditions are needed: the loading dialog has closed and the error toast has shown.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && "Something went wrong. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so a later failureShown() cannot pass on this one.
        ShadowToast.reset();
    }

    /** Failed division, class and sail number lists close their loading dialog and say so; so does a failed sign-on, which keeps the selection to send again. */
    @Test
    public void boatListsAndSignOnThatFail() {
        session("Saturday Racing");
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_select_boat));
        int[] rows = {R.id.linear_layout_select_boat_fragment_select_division, R.id.linear_layout_select_boat_fragment_select_class,
                R.id.linear_layout_select_boat_fragment_select_sailno_skipper};
        // Division and class are picked first, so all three rows can be opened when the lists
        // fail.
        String[] picks = {"Dinghies", "Laser"};
        for (int i = 0; i < 2; i++) {
            tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(rows[i]));
            tapRow(list(SelectBoatListFragment.class, R.id.list_view_select_boat_list_fragment), picks[i]);
        }
        // A row that is not an object makes the stand-in answer the lists with an error.
        JSONArray divisions = ClubServer.list("divisions");
        // One broken divisions row makes all three lists fail, as the loop below expects.
        divisions.put("broken");
        for (int row : rows) {
            tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(row));
            waitForScreen(home, SelectBoatListFragment.class);
            failureShown();
            // Each failure leaves a list screen open; back returns to SelectBoatFragment for the
            // next row.
            home.onBackPressed();
            idle();
        }
        // Restores the divisions, so the sail number list loads again.
        divisions.remove(divisions.length() - 1);
        tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(rows[2]));
        tapRow(list(SelectBoatListFragment.class, R.id.list_view_select_boat_list_fragment), "123456");
        JSONArray boats = ClubServer.list("boats");
        // A broken boats row makes the sign-on fail.
        boats.put("broken");
        tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(R.id.button_select_boat_fragment_select));
        failureShown();
        boats.remove(boats.length() - 1);
        // The failed sign-on stays on SelectBoatFragment with its choices kept, so Select can be
        // pressed again without choosing again.
        assertTrue(shown(home) instanceof SelectBoatFragment);
        tap(waitForScreen(home, SelectBoatFragment.class).getView().findViewById(R.id.button_select_boat_fragment_select));
        confirmFeedback("Your boat is signed on.");
    }

    /** Update, with the screen's boat details failed, posts the boat it was given and shows the answer. */
    @Test
    public void updateAfterBoatDetailsFailed() {
        session("Saturday Racing");
        pickBoat("Dinghies", "420", "3310");
        confirmFeedback("Your boat is signed on.");
        waitForText(home, "3310");
        JSONArray boats = ClubServer.list("boats");
        int at = 0;
        // Finds the boat by its sail number, since its place in the list is not fixed.
        while (!boats.optJSONObject(at).optString("SailNo").equals("3310")) {
            at++;
        }
        // With the boat removed, loading its details fails, and the update is answered with "Boat
        // not found".
        boats.remove(at);
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_update_sailno_crew));
        View update = waitForScreen(home, UpdateSailnoCrewFragment.class).getView();
        type(update, R.id.edit_text_update_sailno_crew_fragment_sailno, "3312");
        tap(update.findViewById(R.id.button_update_sailno_crew_fragment_update));
        assertEquals("Boat not found", alert());
    }

    /** The enter-info screen of the Working Bee session from the controller, with its two fields filled; returns Submit. */
    private View fillWorkingBee() {
        // Needs the controller shown for a session whose entry form has name and hours as its
        // first two fields.
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_enter_info));
        ListView fields = (ListView) list(NonSailingInformationFragment.class, R.id.list_view_non_sailing_information_fragment_add);
        later();
        type(fields.getChildAt(0), R.id.edit_text_row_non_sailing_session_name, "Sam Ng");
        type(fields.getChildAt(1), R.id.edit_text_row_non_sailing_session_name, "4");
        return shown(home).getView().findViewById(R.id.linear_layout_non_sailing_information_fragment_post);
    }

    /** Failed entry load and post close the non-sailing dialog and say so; a back press after a saved entry is the only one. */
    @Test
    public void nonSailingRequestsThatFail() {
        session("Working Bee");
        waitForText(home, "Information not entered");
        JSONArray infos = ClubServer.list("infos");
        // A broken infos row makes loading the entries fail as soon as the screen opens.
        infos.put("broken");
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_enter_info));
        waitForScreen(home, NonSailingInformationFragment.class);
        failureShown();
        // The list is restored before going back, so the next opening loads normally.
        infos.remove(infos.length() - 1);
        home.onBackPressed();
        idle();

        View post = fillWorkingBee();
        infos.put("broken");
        tap(post);
        // The sessions reply shows the dialog; the post follows 500 ms later.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // The failing post is sent 500 ms after the dialog appears.
        later();
        failureShown();
        infos.remove(infos.length() - 1);

        tap(post);
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        later();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Only the retry added an entry; the failed post added nothing.
        assertEquals(1, infos.length());
        // Back before the screen goes back by itself (1.5 s after the answer) leaves the controller shown.
        home.onBackPressed();
        idle();
        // Runs past the screen's own 1.5 s return, so a second pop would show up here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shown(home) instanceof SignOnOffControllerFragment);
    }

    /** The stand-in's session of the id. */
    private static JSONObject storedSession(String id) {
        JSONArray sessions = ClubServer.list("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            // Returns the live object, so changes made to it change what later session replies
            // send.
            if (sessions.optJSONObject(i).optString("SessionId").equals(id)) {
                return sessions.optJSONObject(i);
            }
        }
        throw new AssertionError("no session " + id);
    }

    /** A session that has come to ask for phone sign-in is read from the sessions reply by the boat status and Submit. */
    @Test
    public void sessionNowAskingForPhoneSignIn() throws Exception {
        session("Saturday Racing");
        pickBoat("Dinghies", "Laser", "123456");
        confirmFeedback("Your boat is signed on.");
        waitForText(home, "Signed On");
        waitForText(home, "Alice Brown");
        // Flips the already signed-on session to ask for phone sign-in.
        storedSession("7001").put("IsAuthenticate", "true");
        // The status tap now reads the new flag from the sessions reply and opens the phone
        // sign-in intro instead of signing off.
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_boat_status));
        assertTrue(texts(waitForScreen(home, SignOnBoatFeedbackFragment.class).getView()).contains("One-Time Authorisation"));
        // Still only the first sign-on has been posted.
        assertEquals(1, ClubServer.list("signOnPosts").length());

        home.onBackPressed();
        idle();
        tap(controller().findViewById(R.id.linear_layout_sign_on_off_controller_fragment_division));
        tapRow(list(SelectSessionFragment.class, R.id.list_view_select_session_fragment), "Working Bee");
        waitForText(home, "Information not entered");
        // The Working Bee session is switched to ask for phone sign-in before its Submit.
        storedSession("7003").put("IsAuthenticate", "true");
        tap(fillWorkingBee());
        later();
        idleUntil(() -> {
            later();
            return shown(home) instanceof SignOnBoatFragment;
        });
        // Submit went to phone sign-in without posting any entry, and no dialog was left showing.
        assertEquals(0, ClubServer.list("infos").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
