/*
 * Runs the keel-boat crew jobs against ClubServer's JSON lists, checking both the screens the app
 * shows and the records the server ends up with. Each test starts in chooseWindDancer, which
 * writes club 104 of type 4 to preferences before launch, picks the boat from Keel Boat
 * Information and answers the crew question; most then go on through loginAsCrew, which passes the
 * login and SMS code screens and ends back on Boat information. From there the tests edit the crew
 * list, register a Sail Pass guest, update the boat and a boat document, and check the read-only
 * path without login. Several tests change ClubServer's lists directly mid-flow to make a save or
 * load fail, then check the toast, the closed loading dialog and the screen left showing. Dialog
 * helpers search the shown dialogs from newest to oldest so an older, still-listed alert is not
 * answered by mistake.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.fragments.CrewListFragment;
import com.zalmenix.Sailor.fragments.CrewMemberDetailFragment;
import com.zalmenix.Sailor.fragments.CrewMembersFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.KeelBoatBoatInformationFragment;
import com.zalmenix.Sailor.fragments.KeelBoatDocumentsFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.KeelBoatLoginFragment;
import com.zalmenix.Sailor.fragments.KeelBoatVerifyPasscodeFragment;
import com.zalmenix.Sailor.fragments.SailPassFragment;
import com.zalmenix.Sailor.fragments.SelectKeelBoatListFragment;
import com.zalmenix.Sailor.fragments.UpdateBoatFragment;
import com.zalmenix.Sailor.fragments.UpdateKeelBoatDocumentFragment;
import com.zalmenix.Sailor.utils.Common;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import clubserver.ClubServer;

/**
 * Keel-boat crew jobs (issue 15, 36-39) from the Bayside Keelboat Club's home, after a crew login
 * of Ben Harper (0413000001) for Wind Dancer (501).
 */
public class KeelBoatCrewTest extends AppDriver {

    /**
     * Starts at the keel-boat club's home (as after a pick of club 104, type 4), opens Boat
     * information, selects Wind Dancer and answers "Are you an authorised crew member?".
     */
    private Activity chooseWindDancer(int answer) {
        // Both keys must be set before launch so the home opens as the keel-boat club's menu.
        prefs().putInt("club_id", 104);
        prefs().putInt("clubType", 4);
        Activity activity = launch();
        openMenuRow(activity, "Keel Boat Information");
        tap(waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView()
                .findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        ListView boats = waitForScreen(activity, SelectKeelBoatListFragment.class).getView()
                .findViewById(R.id.list_view_select_keel_boat_list_fragment);
        idleUntil(() -> boats.getAdapter() != null);
        // Picking the boat raises the alert asking whether the user is an authorised crew member.
        tapRow(boats, "Wind Dancer");
        // BUTTON_POSITIVE leads on to the crew login; BUTTON_NEGATIVE leaves the boat shown
        // read-only.
        answerDialog(answer);
        return activity;
    }

    /** Logs in as Wind Dancer's crew through the login and SMS code screens; ends on Boat information. */
    private Activity loginAsCrew() {
        // A positive answer is what brings up the crew login screen.
        Activity activity = chooseWindDancer(DialogInterface.BUTTON_POSITIVE);
        View login = waitForScreen(activity, KeelBoatLoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.edit_text_keel_boat_login_mob_num)).setText("0413000001");
        tap(login.findViewById(R.id.button_keel_boat_login_registration));
        View verify = waitForScreen(activity, KeelBoatVerifyPasscodeFragment.class).getView();
        ((EditText) verify.findViewById(R.id.edit_text_keel_boat_verify_password_screen_otp_num))
                .setText(PhoneAuthProvider.lastCodeSentTo(prefs().getString("keelBoatPhoneNumberWithCode")));
        tap(verify.findViewById(R.id.button_keel_boat_verify_password_screen_continue));
        waitForScreen(activity, FeedbackFragment.class);
        // One back from the feedback screen returns to Boat information, where every caller
        // starts.
        activity.onBackPressed();
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        return activity;
    }

    /** Taps a row of the keel-boat club's home menu once the club has loaded. */
    private static void openMenuRow(Activity activity, String row) {
        // The menu is filled asynchronously, so the adapter must exist before tapRow can find the
        // row.
        ListView menu = waitForScreen(activity, KeelBoatFragment.class).getView().findViewById(R.id.list_view_keelboat_fragment);
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, row);
    }

    /** Presses a button of the alert dialog on top, as the user does. */
    private static void answerDialog(int button) {
        idleUntil(() -> topAlert() != null);
        // The button is clicked through performClick so the app's dialog listener runs, and idle
        // lets the work it starts finish.
        topAlert().getButton(button).performClick();
        idle();
    }

    private static AlertDialog topAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the end so the newest alert that is still showing wins; dismissed alerts
        // stay in the shown list and are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Goes back to the club's home and opens the crew list (the token is checked first). */
    private RecyclerView openCrewList(Activity activity) {
        // Goes back from Boat information to the club's home, whose menu holds Crew List.
        activity.onBackPressed();
        openMenuRow(activity, "Crew List");
        RecyclerView crew = waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew);
        idleUntil(() -> crew.getAdapter() != null);
        return crew;
    }

    /** Taps the shown row (a child of a list) whose texts contain the given text. */
    private static void tapChild(ViewGroup list, String text) {
        // Rows can be bound after the screen appears, so it waits for the row before tapping; the
        // match is a substring of all the row's texts joined, so a name anywhere in the row
        // counts.
        idleUntil(() -> rowWith(list, text) != null);
        tap(rowWith(list, text));
    }

    private static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (String.join("\n", texts(list.getChildAt(i))).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Sets the date of the date picker the app shows and presses OK. */
    private static void pickDate(int year, int month, int day) {
        // month is zero-based, as in DatePickerDialog: (1990, 2, 5) is 5 March 1990, which the
        // form shows as 5/3/1990.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        // Pressing OK rather than only setting the date makes the app's date-set listener write
        // the date into its field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Wind Dancer's crew entry for the member on the club server, or null. */
    private static JSONObject windDancerCrew(int memberId) {
        // The first boat in ClubServer's keelboats list is taken as the chosen boat; entries
        // without a MemberId read as 0 through optInt.
        JSONArray crew = ClubServer.list("keelboats").optJSONObject(0).optJSONArray("_crew");
        for (int i = 0; i < crew.length(); i++) {
            if (crew.optJSONObject(i).optInt("MemberId") == memberId) {
                return crew.optJSONObject(i);
            }
        }
        return null;
    }

    /** The message of the alert dialog on top, once one shows. */
    private static String alertMessage() {
        idleUntil(() -> topAlert() != null);
        return ((TextView) topAlert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Job 36: the crew list; a left swipe removes a member; adding a club member; changing a member's roles. */
    @Test
    public void crewListRemovesAddsAndChangesRoles() throws Exception {
        Activity activity = loginAsCrew();
        RecyclerView crew = openCrewList(activity);
        assertTrue(texts(crew).containsAll(Arrays.asList("Ben Harper", "Kate Lewis")));

        // A left swipe on Kate Lewis removes her (Common.deleteCrew) and the list no longer shows her.
        ItemTouchHelper swipe = (ItemTouchHelper) crew.getItemDecorationAt(0);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(crew.getChildViewHolder(rowWith(crew, "Kate Lewis")), ItemTouchHelper.LEFT);
        // Both the row and the server's crew entry for member 4002 must go, so removal is checked
        // on screen and on the server.
        idleUntil(() -> rowWith(crew, "Kate Lewis") == null);
        idleUntil(() -> windDancerCrew(4002) == null);

        // "Add crew" lists the club's members; Sam Ng is added with the crew role.
        tap(shown(activity).getView().findViewById(R.id.linear_layout_crewlist_new_crew));
        ListView members = waitForScreen(activity, CrewMembersFragment.class).getView().findViewById(R.id.list_view_crew_members_list);
        idleUntil(() -> members.getAdapter() != null);
        assertTrue(texts(members).containsAll(Arrays.asList("Ben Harper", "Kate Lewis", "Sam Ng", "Ruth Ellis")));
        tapChild(members, "Sam Ng");
        View detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        // The crew switch starts on for a member being added, so saving without changes adds them
        // with the crew role.
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_crew)).isChecked());
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        RecyclerView reloaded = waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew);
        idleUntil(() -> rowWith(reloaded, "Sam Ng") != null);
        // The member removed earlier stays gone after the list reloads from the server.
        assertNull(rowWith(reloaded, "Kate Lewis"));
        assertTrue(windDancerCrew(4003).getBoolean("IsCrew"));
        tap(rowWith(reloaded, "Sam Ng"));

        // Sam Ng is made skipper; opened again from the list, his roles show it.
        detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        // The member was saved as crew only, so skipper starts off; tapping it turns it on before
        // the save.
        assertFalse(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper)).isChecked());
        tap(detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper));
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        // The member is opened again from the reloaded list so the switches reflect what the
        // server saved, not what was left on screen.
        tapChild(waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew), "Sam Ng");
        detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper)).isChecked());
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_crew)).isChecked());
        // No alert means neither save was refused, and the boat id in preferences shows the crew
        // login still holds.
        assertNull(topAlert());
        assertEquals("501", prefs().getString("keelBoatId"));
    }

    /** Job 37: a guest crew registered with a Sail Pass then shows in the crew list. */
    @Test
    public void sailPassRegistersGuestCrew() throws Exception {
        Activity activity = loginAsCrew();
        openCrewList(activity);
        tap(shown(activity).getView().findViewById(R.id.linear_layout_crewlist_sailpass));
        View form = waitForScreen(activity, SailPassFragment.class).getView();
        Spinner gender = form.findViewById(R.id.spinner_sailpass);
        idleUntil(() -> gender.getAdapter() != null);
        // The gender spinner lists the server's genders in this order once its adapter is set.
        assertEquals(Arrays.asList("Male", "Female", "Other"), Arrays.asList(gender.getAdapter().getItem(0),
                gender.getAdapter().getItem(1), gender.getAdapter().getItem(2)));
        // Position 1 is Female; the server record then holds "2" for _gender, as asserted at the
        // end.
        gender.setSelection(1);
        ((EditText) form.findViewById(R.id.edit_text_sailpass_first_name)).setText("Lucy");
        ((EditText) form.findViewById(R.id.edit_text_sailpass_last_name)).setText("Grey");
        tap(form.findViewById(R.id.edit_text_sailpass_dob));
        // Month 2 is March, so the field reads day/month/year without zero padding: 5/3/1990.
        pickDate(1990, 2, 5);
        assertEquals("5/3/1990", ((EditText) form.findViewById(R.id.edit_text_sailpass_dob)).getText().toString());
        ((EditText) form.findViewById(R.id.edit_text_sailpass_mobile)).setText("0413000009");
        ((EditText) form.findViewById(R.id.edit_text_sailpass_email)).setText("lucy@example.org");
        ((EditText) form.findViewById(R.id.edit_text_sailpass_postal_code)).setText("3182");
        ((EditText) form.findViewById(R.id.edit_text_sailpass_country)).setText("Australia");
        tap(form.findViewById(R.id.button_sailpass_register));
        // The register answer is an alert; its OK leads back to the crew list.
        assertEquals("Lucy Grey added successfully", alertMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        RecyclerView crew = waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew);
        idleUntil(() -> rowWith(crew, "Lucy Grey") != null);
        JSONArray members = ClubServer.list("members");
        // A new member is appended, so the guest is the last entry in members.
        JSONObject guest = members.getJSONObject(members.length() - 1);
        assertEquals(Arrays.asList("Lucy", "Grey", "2", "5/3/1990", "0413000009", "lucy@example.org", "3182", "Australia"),
                Arrays.asList(guest.getString("FirstName"), guest.getString("LastName"), guest.getString("_gender"),
                        guest.getString("_dateOfBirth"), guest.getString("MobilePhone"), guest.getString("Email"),
                        guest.getString("_postCode"), guest.getString("_country")));
    }

    /** Job 38: boat information, updated through Update boat, shows the new values when opened again. */
    @Test
    public void boatInformationUpdates() throws Exception {
        Activity activity = loginAsCrew();
        View info = shown(activity).getView();
        // Waits for the authenticated section to show and the boat's name to load before the
        // checks below.
        idleUntil(() -> info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE
                && texts(info).contains("Wind Dancer"));
        assertTrue(texts(info).containsAll(Arrays.asList("Wind Dancer", "Sydney 38", "AUS 501", "Ben Harper")));
        assertEquals("Ben Harper", ((TextView) info.findViewById(R.id.text_view_keelboat_boat_information_owner)).getText().toString());
        assertEquals("Ben Harper", ((TextView) info.findViewById(R.id.text_view_keelboat_boat_information_skipper)).getText().toString());

        tap(info.findViewById(R.id.linear_layout_keel_boat_information_name));
        View form = waitForScreen(activity, UpdateBoatFragment.class).getView();
        EditText name = form.findViewById(R.id.edit_text_update_boat_name);
        Spinner rig = form.findViewById(R.id.spinner_update_boat_rig);
        Spinner kiteRig = form.findViewById(R.id.spinner_update_boat_kite_rig);
        // The edits wait until the form shows the loaded name and both spinners have adapters, so
        // no edit is made before the form is filled.
        idleUntil(() -> name.getText().toString().equals("Wind Dancer") && rig.getAdapter() != null && kiteRig.getAdapter() != null);
        assertEquals("Sydney 38", ((EditText) form.findViewById(R.id.edit_text_update_boat_design)).getText().toString());
        name.setText("Wind Dancer II");
        ((EditText) form.findViewById(R.id.edit_text_update_boat_design)).setText("Sydney 39");
        ((EditText) form.findViewById(R.id.edit_text_update_boat_sail_no)).setText("AUS 5011");
        // Position 0 of both spinners is saved by the server as "1" for Rig and KiteRig;
        // LaunchYear is not edited and keeps 2004.
        rig.setSelection(0);
        kiteRig.setSelection(0);
        // Lets the spinners' selection callbacks run before the update tap reads the form.
        idle();
        tap(form.findViewById(R.id.button_update_boat_update));

        View again = waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView();
        idleUntil(() -> texts(again).contains("Wind Dancer II"));
        assertTrue(texts(again).containsAll(Arrays.asList("Sydney 39", "AUS 5011")));
        JSONObject boat = ClubServer.list("keelboats").getJSONObject(0);
        assertEquals(Arrays.asList("Wind Dancer II", "1", "1", "2004"), Arrays.asList(boat.getString("KeelboatName"),
                boat.getString("Rig"), boat.getString("KiteRig"), boat.getString("LaunchYear")));
    }

    /** Job 39: a boat document gets a new image and expiry date, and the list shows the new date. */
    @Test
    public void boatDocumentUpdates() throws Exception {
        Activity activity = loginAsCrew();
        View info = shown(activity).getView();
        idleUntil(() -> info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE);
        tap(info.findViewById(R.id.linear_layout_keel_boat_information_name));
        tap(waitForScreen(activity, UpdateBoatFragment.class).getView().findViewById(R.id.linear_layout_update_boat_documents));
        ListView documents = waitForScreen(activity, KeelBoatDocumentsFragment.class).getView().findViewById(R.id.list_view_keel_boat_document);
        idleUntil(() -> documents.getAdapter() != null);
        assertTrue(texts(documents).containsAll(Arrays.asList("Safety Certificate", "Insurance Certificate")));
        tapChild(documents, "Safety Certificate");

        View form = waitForScreen(activity, UpdateKeelBoatDocumentFragment.class).getView();
        tap(form.findViewById(R.id.linear_layout_update_keel_boat_document_upload));
        // Tapping upload starts an ACTION_GET_CONTENT picker for a result, which the test answers
        // itself.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/77");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 supplies real image bytes for the
        // content URI, so the app can read it.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivering RESULT_OK with the URI as data is what a picker returns on a choice.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
        tap(form.findViewById(R.id.edit_text_keel_boat_update_documents_date));
        // Month 2 is March: 5 March 2031 shows in the list as "5 Mar 2031" and is stored on the
        // server as "05/03/2031".
        pickDate(2031, 2, 5);
        tap(form.findViewById(R.id.button_update_keel_boat_document_update));
        assertEquals("Document updated successfully", alertMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        ListView reloaded = waitForScreen(activity, KeelBoatDocumentsFragment.class).getView().findViewById(R.id.list_view_keel_boat_document);
        idleUntil(() -> rowWith(reloaded, "Expiry date: 5 Mar 2031") != null);
        JSONObject document = ClubServer.list("keelboatDocuments").getJSONObject(0);
        assertEquals("05/03/2031", document.getString("ExpiryDate"));
        // The stored document link ends in a file name built from boat 501 and document 1.
        assertTrue(document.getString("DocumentURL").endsWith("/files/keelboat-501-document-1.jpg"));
    }

    /** Without a crew login a chosen boat is shown but cannot be edited, and the crew list asks for the login. */
    @Test
    public void withoutCrewLoginBoatIsReadOnlyAndCrewListAsksForLogin() {
        Activity activity = chooseWindDancer(DialogInterface.BUTTON_NEGATIVE);
        View info = waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView();
        idleUntil(() -> texts(info).contains("Sydney 38"));
        // Without crew login the authenticated section stays GONE.
        assertEquals(View.GONE, info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility());
        tap(info.findViewById(R.id.linear_layout_keel_boat_information_name));
        // Tapping the boat name does not open the update form; the same screen stays shown.
        assertTrue(shown(activity) instanceof KeelBoatBoatInformationFragment);

        activity.onBackPressed();
        openMenuRow(activity, "Crew List");
        // Crew List without a login asks for one instead of showing the crew.
        waitForScreen(activity, KeelBoatLoginFragment.class);
    }

    /** A crew member who takes away their own right to update is logged out of the boat. */
    @Test
    public void crewMemberDroppingOwnAuthorityIsLoggedOut() throws Exception {
        Activity activity = loginAsCrew();
        tapChild(openCrewList(activity), "Ben Harper");
        View detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        Switch authorised = detail.findViewById(R.id.switch_fragment_crew_member_detail_authorised);
        assertTrue(authorised.isChecked());
        // Switching off the logged-in member's own right to update and saving takes away the
        // authority the login rests on.
        tap(authorised);
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        assertEquals("You are not authorised to update this crew member.", alertMessage());
        // The server does save the change even though the app says the user is no longer
        // authorised.
        assertFalse(windDancerCrew(4001).getBoolean("AuthorizeToUpdate"));
        // The boat id in preferences and the phone token for boat "501" are both cleared before
        // the alert is answered, which logs the user out of the boat.
        assertEquals("", prefs().getString("keelBoatId"));
        assertEquals("", Common.getPhoneToken(prefs(), "501"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        // Answering the alert returns to the club's home, where Crew List now finds no boat
        // chosen.
        waitForScreen(activity, KeelBoatFragment.class);
        openMenuRow(activity, "Crew List");
        assertEquals("No keel boat selected.", alertMessage());
    }

    /** Without the gender list (the server has none) a Sail Pass is not sent, and the user is told to try again. */
    @Test
    public void sailPassWithoutGendersIsNotSent() throws Exception {
        Activity activity = loginAsCrew();
        JSONArray genders = ClubServer.list("genders");
        // Removing in place empties the same JSONArray the server holds, so the app's next gender
        // load gets none.
        while (genders.length() > 0) {
            genders.remove(0);
        }
        // The member count is taken before the register tap so the test can show nothing was
        // added.
        int members = ClubServer.list("members").length();
        openCrewList(activity);
        tap(shown(activity).getView().findViewById(R.id.linear_layout_crewlist_sailpass));
        View form = waitForScreen(activity, SailPassFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_text_sailpass_first_name)).setText("Lucy");
        ((EditText) form.findViewById(R.id.edit_text_sailpass_last_name)).setText("Grey");
        // Only the names are filled; with no genders the register tap fails before sending
        // anything.
        tap(form.findViewById(R.id.button_sailpass_register));
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        // The form stays shown so the user can try again.
        assertTrue(shown(activity) instanceof SailPassFragment);
        assertEquals(members, ClubServer.list("members").length());
    }

    /** A crew member's save that the server refuses, and a boat that fails to load for update, close the loading dialog and say so. */
    @Test
    public void failedCrewSaveAndBoatLoadCloseLoading() throws Exception {
        Activity activity = loginAsCrew();
        tapChild(openCrewList(activity), "Kate Lewis");
        View detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        // Kate Lewis leaves the crew on another phone: the save is refused (404).
        ClubServer.list("keelboats").getJSONObject(0).getJSONArray("_crew").remove(1);
        // Clearing toasts first keeps an earlier toast from satisfying the wait below.
        ShadowToast.reset();
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        // loading() false means the progress dialog was closed on the failure, not left spinning.
        assertFalse(loading());

        // Two backs leave the member detail and then the crew list, returning to the club's home.
        activity.onBackPressed();
        activity.onBackPressed();
        openMenuRow(activity, "Keel Boat Information");
        View info = waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView();
        idleUntil(() -> info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE);
        // The boat is gone from the server before its update form loads.
        ClubServer.list("keelboats").getJSONObject(0).put("KeelboatId", "599");
        ShadowToast.reset();
        tap(info.findViewById(R.id.linear_layout_keel_boat_information_name));
        View form = waitForScreen(activity, UpdateBoatFragment.class).getView();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
        assertFalse(loading());
        // With the boat not loaded the Update button stays disabled, so an empty form cannot be
        // sent.
        assertFalse(form.findViewById(R.id.button_update_boat_update).isEnabled());
    }

    /** A document update answered after the user cancelled its loading dialog and went back shows no answer on the screen left to. */
    @Test
    public void documentAnswerAfterLeavingShowsNothing() throws Exception {
        Activity activity = loginAsCrew();
        View info = shown(activity).getView();
        idleUntil(() -> info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE);
        tap(info.findViewById(R.id.linear_layout_keel_boat_information_name));
        tap(waitForScreen(activity, UpdateBoatFragment.class).getView().findViewById(R.id.linear_layout_update_boat_documents));
        ListView documents = waitForScreen(activity, KeelBoatDocumentsFragment.class).getView().findViewById(R.id.list_view_keel_boat_document);
        idleUntil(() -> documents.getAdapter() != null);
        tapChild(documents, "Safety Certificate");
        View form = waitForScreen(activity, UpdateKeelBoatDocumentFragment.class).getView();

        // A slow network: the stand-in answers only once the user has cancelled the dialog and gone back.
        JSONObject document = ClubServer.list("keelboatDocuments").getJSONObject(0);
        // The document's UpdatedTime before the tap lets the test see afterwards that the server
        // did handle the update.
        String updated = document.getString("UpdatedTime");
        Field running = ClubServer.class.getDeclaredField("running");
        running.setAccessible(true);
        // The tap, the cancel of the progress dialog and the back all happen while this thread
        // holds the monitor of ClubServer's private static running object; the block relies on the
        // server's answer waiting for that monitor.
        synchronized (running.get(null)) {
            tap(form.findViewById(R.id.button_update_keel_boat_document_update));
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    d.cancel();
                }
            }
            activity.onBackPressed();
            waitForScreen(activity, KeelBoatDocumentsFragment.class);
        }
        // Waits until the server has written a new UpdatedTime, which means the late answer has
        // been produced.
        idleUntil(() -> !document.optString("UpdatedTime").equals(updated));
        // Twenty-five rounds of 20 ms sleep and idle, about 500 ms in all, give the late answer
        // time to reach the app before the checks that it showed nothing.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            idle();
        }
        // No alert appeared and the documents list is still shown, so the late answer changed
        // nothing on screen.
        assertNull(topAlert());
        assertTrue(shown(activity) instanceof KeelBoatDocumentsFragment);
    }

    /**
     * Keel boat and document rows bound again to another boat or document, as the lists do on
     * scrolling: a boat with no design shows no other boat's, and a document with a link shows
     * its expiry date after a row of one without.
     */
    @Test
    public void boatAndDocumentRowsRebound() throws Exception {
        // The third boat's design is blanked before launch so its row has no design to show.
        ClubServer.list("keelboats").getJSONObject(2).put("Design", "");
        Activity activity = loginAsCrew();
        View info = shown(activity).getView();
        idleUntil(() -> info.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE);
        tap(info.findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        ListView boats = waitForScreen(activity, SelectKeelBoatListFragment.class).getView().findViewById(R.id.list_view_select_keel_boat_list_fragment);
        idleUntil(() -> boats.getAdapter() != null);
        assertRebindShows(boats, "Wind Dancer", "Blue Note");

        activity.onBackPressed();
        View again = waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView();
        idleUntil(() -> again.findViewById(R.id.relative_layout_keelboat_boat_information_authenticated).getVisibility() == View.VISIBLE);
        tap(again.findViewById(R.id.linear_layout_keel_boat_information_name));
        tap(waitForScreen(activity, UpdateBoatFragment.class).getView().findViewById(R.id.linear_layout_update_boat_documents));
        ListView documents = waitForScreen(activity, KeelBoatDocumentsFragment.class).getView().findViewById(R.id.list_view_keel_boat_document);
        idleUntil(() -> documents.getAdapter() != null);
        assertRebindShows(documents, "Insurance Certificate", "Safety Certificate");
    }
}
