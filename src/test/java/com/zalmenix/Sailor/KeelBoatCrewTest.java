package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.zalmenix.Sailor.fragments.CrewListFragment;
import com.zalmenix.Sailor.fragments.CrewMemberDetailFragment;
import com.zalmenix.Sailor.fragments.CrewMembersFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.KeelBoatBoatInformationFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.KeelBoatLoginFragment;
import com.zalmenix.Sailor.fragments.KeelBoatVerifyPasscodeFragment;
import com.zalmenix.Sailor.fragments.SelectKeelBoatListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import clubserver.ClubServer;

/**
 * Keel-boat crew jobs (issue 15, 36-39) from the Bayside Keelboat Club's home, after a crew login
 * of Ben Harper (0413000001) for Wind Dancer (501).
 */
public class KeelBoatCrewTest extends AppDriver {

    /** Starts at the keel-boat club's home, picks Wind Dancer and logs in as its crew; ends on Boat information. */
    private Activity loginAsCrew() {
        prefs().putInt("club_id", 104);
        prefs().putInt("clubType", 4);
        Activity activity = launch();
        KeelBoatFragment home = waitForScreen(activity, KeelBoatFragment.class);
        ListView menu = home.getView().findViewById(R.id.list_view_keelboat_fragment);
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, "Keel Boat Information");
        tap(waitForScreen(activity, KeelBoatBoatInformationFragment.class).getView()
                .findViewById(R.id.linear_layout_keelboat_boat_information_select_boat));
        ListView boats = waitForScreen(activity, SelectKeelBoatListFragment.class).getView()
                .findViewById(R.id.list_view_select_keel_boat_list_fragment);
        idleUntil(() -> boats.getAdapter() != null);
        tapRow(boats, "Wind Dancer");
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        View login = waitForScreen(activity, KeelBoatLoginFragment.class).getView();
        ((EditText) login.findViewById(R.id.edit_text_keel_boat_login_mob_num)).setText("0413000001");
        tap(login.findViewById(R.id.button_keel_boat_login_registration));
        View verify = waitForScreen(activity, KeelBoatVerifyPasscodeFragment.class).getView();
        ((EditText) verify.findViewById(R.id.edit_text_keel_boat_verify_password_screen_otp_num))
                .setText(PhoneAuthProvider.lastCodeSentTo(prefs().getString("keelBoatPhoneNumberWithCode")));
        tap(verify.findViewById(R.id.button_keel_boat_verify_password_screen_continue));
        waitForScreen(activity, FeedbackFragment.class);
        activity.onBackPressed();
        waitForScreen(activity, KeelBoatBoatInformationFragment.class);
        return activity;
    }

    /** Presses a button of the alert dialog on top, as the user does. */
    private static void answerDialog(int button) {
        idleUntil(() -> topAlert() != null);
        topAlert().getButton(button).performClick();
        idle();
    }

    private static AlertDialog topAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** Goes back to the club's home and opens the crew list (the token is checked first). */
    private RecyclerView openCrewList(Activity activity) {
        activity.onBackPressed();
        KeelBoatFragment home = waitForScreen(activity, KeelBoatFragment.class);
        ListView menu = home.getView().findViewById(R.id.list_view_keelboat_fragment);
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, "Crew List");
        RecyclerView crew = waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew);
        idleUntil(() -> crew.getAdapter() != null);
        return crew;
    }

    /** Taps the shown row (a child of a list) whose texts contain the given text. */
    private static void tapChild(ViewGroup list, String text) {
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
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JSONObject crewEntry(String boatId, int memberId) throws Exception {
        JSONArray boats = ClubServer.list("keelboats");
        for (int i = 0; i < boats.length(); i++) {
            if (boats.getJSONObject(i).getString("KeelboatId").equals(boatId)) {
                JSONArray crew = boats.getJSONObject(i).getJSONArray("_crew");
                for (int j = 0; j < crew.length(); j++) {
                    if (crew.getJSONObject(j).getInt("MemberId") == memberId) {
                        return crew.getJSONObject(j);
                    }
                }
            }
        }
        return null;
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
        idleUntil(() -> rowWith(crew, "Kate Lewis") == null);
        idleUntil(() -> crewEntryOrFail("501", 4002) == null);

        // "Add crew" lists the club's members; Sam Ng is added with the crew role.
        tap(shown(activity).getView().findViewById(R.id.linear_layout_crewlist_new_crew));
        ListView members = waitForScreen(activity, CrewMembersFragment.class).getView().findViewById(R.id.list_view_crew_members_list);
        idleUntil(() -> members.getAdapter() != null);
        assertTrue(texts(members).containsAll(Arrays.asList("Ben Harper", "Kate Lewis", "Sam Ng", "Ruth Ellis")));
        tapChild(members, "Sam Ng");
        View detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_crew)).isChecked());
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        RecyclerView reloaded = (RecyclerView) waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew);
        tapChild(reloaded, "Sam Ng");
        assertTrue(crewEntryOrFail("501", 4003).getBoolean("IsCrew"));

        // Sam Ng is made skipper; opened again from the list, his roles show it.
        detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        assertFalse(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper)).isChecked());
        tap(detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper));
        tap(detail.findViewById(R.id.button_fragment_crew_member_detail_save_update));
        tapChild((RecyclerView) waitForScreen(activity, CrewListFragment.class).getView().findViewById(R.id.recycler_view_all_crew), "Sam Ng");
        detail = waitForScreen(activity, CrewMemberDetailFragment.class).getView();
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_skipper)).isChecked());
        assertTrue(((Switch) detail.findViewById(R.id.switch_fragment_crew_member_detail_crew)).isChecked());
        assertEquals(null, topAlert());
        assertEquals("501", prefs().getString("keelBoatId"));
    }

    private static JSONObject crewEntryOrFail(String boatId, int memberId) {
        try {
            return crewEntry(boatId, memberId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
