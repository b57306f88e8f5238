/*
 * Checks club 101's content screens end to end. Each test stores club_id 101, launches the app
 * through AppDriver and taps a row of the home menu, then waits for the server's answer and
 * compares what the screen shows. Rows are read as the " | "-joined texts of fresh adapter views.
 * Expected dates are rebuilt with day() relative to today, so the checks follow ClubServer's data
 * without fixed dates. Several tests reorder or break ClubServer's lists before launch, then check
 * the adapters' sorting, empty states and error handling. Pull-to-refresh is driven by calling the
 * SwipeRefreshLayout's private listener through reflection.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zalmenix.Sailor.adapter.TopTenAdapter;

import com.zalmenix.Sailor.fragments.AttendeesFragment;
import com.zalmenix.Sailor.fragments.DocumentListviewFragment;
import com.zalmenix.Sailor.fragments.EntriesFragment;
import com.zalmenix.Sailor.fragments.EventFragment;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.MessagesFragment;
import com.zalmenix.Sailor.fragments.ProgramFragment;
import com.zalmenix.Sailor.fragments.TopTenFragment;
import com.zalmenix.Sailor.fragments.WebviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import clubserver.ClubServer;

/**
 * Club 101's content screens (issue 12, jobs 11-16), each reached from the club's home menu
 * after a start from the launcher with the club stored, as a returning user has it.
 */
public class ClubContentTest extends AppDriver {

    /** Starts from the launcher with club 101 stored and taps the home menu's row. */
    private Activity openFromHome(String row) {
        prefs().putInt("club_id", 101);
        Activity home = launch();
        InitialFragment initial = waitForScreen(home, InitialFragment.class);
        ListView menu = initial.getView().findViewById(R.id.list_view_initial_fragment);
        // tapRow reads the menu's adapter at once, so the test first waits until the menu has one.
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, row);
        return home;
    }

    /** The shown texts of each row of a list, as its adapter draws them. */
    private static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // E.g. a program row gives "Opening Day | <date>"; a row whose texts are all empty
            // gives "".
            out.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }

    /** A view of the screen shown on the selected tab. */
    private static <T extends View> T view(Activity activity, int id) {
        // The lookup goes through the fragment on the selected tab, so after navigation the same
        // helper finds the new screen's views.
        return shown(activity).getView().findViewById(id);
    }

    /** A list of the shown screen, once the server's answer has filled it. */
    private static ListView loadedList(Activity activity, int id) {
        ListView list = view(activity, id);
        // A null adapter means the server's answer has not been bound to the list yet.
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The URL the shown web view loads. */
    private static String webUrl(Activity activity) {
        waitForScreen(activity, WebviewFragment.class);
        WebView web = view(activity, R.id.webview_event);
        // getLastLoadedUrl returns the last URL handed to loadUrl on this WebView.
        return shadowOf(web).getLastLoadedUrl();
    }

    /** A date of the stand-in's data ({today+days}) with a time, as DateUtils shows it. */
    private static String day(int days, String time) {
        // Uses the device's calendar, e.g. day(-1, "9:30 AM") gives yesterday as "d MMM yyyy, 9:30
        // AM", and day(-10, "") gives the date alone.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Same pattern as DateUtils' display date; the time is appended after a comma only when
        // given, matching its date-and-time display form.
        return new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(c.getTime()) + (time.isEmpty() ? "" : ", " + time);
    }

    @Test
    public void messagesListNewestFirstOpenLinksAndPullToRefreshReloads() throws Exception {
        Activity home = openFromHome("Messages");
        waitForScreen(home, MessagesFragment.class);
        ListView list = loadedList(home, R.id.list_view_message_fragment);
        // Newest first: yesterday, three days ago, then eight days ago. Only the first message has
        // a web link, so only its row has a fourth text.
        assertEquals(Arrays.asList(
                "Opening day this weekend | Join us on the lawn from 10am. | " + day(-1, "9:30 AM") + " | https://harbour-sailing.example.org/opening-day",
                "Race course change | Course 4 moves to the eastern mark. | " + day(-3, "2:00 PM"),
                "Working bee | Help paint the boat shed. | " + day(-8, "7:45 AM")), rows(list));
        // The high-priority mark shows on the first message only.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.image_view_row_messages_highpriority).getVisibility());
        // The mark is hidden with INVISIBLE, so it still takes its space and the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.image_view_row_messages_highpriority).getVisibility());

        // The club posts a message; a pull runs the listener the screen set, and the list shows it on top.
        ClubServer.list("messages").put(new JSONObject().put("_club", 101).put("AppMessageId", 5004).put("Subject", "Racing cancelled")
                .put("Message", "Too much wind.").put("WebLink", "").put("HighPriority", "false")
                .put("LastUpdateDate", new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US).format(new Date())));
        // The new message is stamped with the current time, so it must sort above yesterday's.
        SwipeRefreshLayout swipe = view(home, R.id.swipe_view_message_fragment);
        // The listener has no public getter, so the private mListener field is read to run exactly
        // what a pull would run.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as a real pull does, so the later isRefreshing check
        // proves the screen turned it off itself.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Four rows means the three earlier messages plus the one just posted.
        idleUntil(() -> rows(list).size() == 4);
        assertTrue(rows(list).get(0).startsWith("Racing cancelled | Too much wind."));
        // The screen must stop the spinner itself once the refreshed list is bound. The new
        // message is now row 0, so the opening-day message below is row 1.
        assertFalse(swipe.isRefreshing());

        // The web link of the opening-day message opens in the web view.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.linear_layout_row_messages_web));
        assertEquals("https://harbour-sailing.example.org/opening-day", webUrl(home));
    }

    @Test
    public void programEventDetailsCallBookingAndAttendees() {
        Activity home = openFromHome("Program");
        waitForScreen(home, ProgramFragment.class);
        ListView list = loadedList(home, R.id.listview_program);
        // The past program comes first and shows its date alone; the upcoming ones follow in order
        // of start, with their times.
        assertEquals(Arrays.asList("Learn to Sail | " + day(-10, ""), "Opening Day | " + day(7, "10:00 AM"),
                "Prize Giving | " + day(30, "7:00 PM")), rows(list));

        // Row 1 is the upcoming event with a contact number, a booking link and attendees in
        // ClubServer's data.
        tap(list.getAdapter().getView(1, null, list));
        EventFragment event = waitForScreen(home, EventFragment.class);
        assertTrue(texts(event.getView()).containsAll(Arrays.asList("Opening Day", day(7, "10:00 AM"), day(7, "4:00 PM"),
                "Margaret Hill", "0299990001", "Season opening with a sail past.")));

        // The first call asks for the phone permission; once granted, the call is placed.
        tap(view(home, R.id.image_view_event_call));
        // No permission has been granted yet, so the tap requests CALL_PHONE instead of placing
        // the call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission prompt as a started activity; consuming it here
        // leaves the next nextStarted for the call itself.
        nextStarted(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer the prompt, so the result is delivered by hand with 10,
        // MarshMallowPermission's CALL_PHONE request code.
        home.onRequestPermissionsResult(10, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call's data is a tel: URI built from the number the event shows.
        assertEquals("tel:0299990001", call.getDataString());

        tap(view(home, R.id.linear_layout_event_fragment_book));
        Intent booking = nextStarted();
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        // The booking link opens outside the app as an ACTION_VIEW intent.
        assertEquals("https://harbour-sailing.example.org/book/opening-day", booking.getDataString());

        // Attendees by last name, then first name, with the letter of each run.
        tap(view(home, R.id.linear_layout_event_fragment_attendees));
        waitForScreen(home, AttendeesFragment.class);
        ListView people = loadedList(home, R.id.list_view_attendees_listview_fragment);
        assertEquals(Arrays.asList("A | Adams", "B | Brown family", "C | Clark"), rows(people));

        // Back to the program: the prize giving has no attendees yet.
        tap(view(home, R.id.relative_layout_attendees_listview_fragment_back));
        // Two back taps: the first goes from attendees to the event, the second from the event to
        // the program.
        tap(view(home, R.id.relative_layout_event_back));
        waitForScreen(home, ProgramFragment.class);
        ListView again = loadedList(home, R.id.listview_program);
        // Row 2 is the event that has no attendees in ClubServer's data.
        tap(again.getAdapter().getView(2, null, again));
        waitForScreen(home, EventFragment.class);
        tap(view(home, R.id.linear_layout_event_fragment_attendees));
        waitForScreen(home, AttendeesFragment.class);
        View empty = view(home, R.id.relative_layout_attendees_listview_fragment_no_record);
        // The empty-state view only appears once the attendees answer comes back, so the test
        // waits for it.
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        // With no rows, the list's refresh layout is GONE rather than shown empty.
        assertEquals(View.GONE, view(home, R.id.swipe_view_attendees).getVisibility());
    }

    /**
     * The tall h1000dp screen lets the RecyclerView lay out every row, so texts reaches all
     * finishers.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void topTenListsTheClubsBestFinishers() {
        Activity home = openFromHome("Top Ten");
        waitForScreen(home, TopTenFragment.class);
        waitForText(home, "Firefly");
        // Whole-screen texts in layout order: the back button, the title twice, then each row's
        // position, name, boat, class and finish count.
        assertEquals(Arrays.asList("Back", "Top Ten", "Top Ten", "1", "Alice Brown", "Quicksilver", "Laser", "12 FINs",
                "2", "Chris Adams", "Blue Streak", "Laser", "11 FINs", "3", "Dana Clark", "Firefly", "420", "9 FINs"), texts(shown(home).getView()));
    }

    @Test
    public void noticeBoardListsDocumentsAndOpensOne() {
        Activity home = openFromHome("Notice Board");
        waitForScreen(home, DocumentListviewFragment.class);
        ListView list = loadedList(home, R.id.list_view_document_listview_fragment);
        // Each row has two texts: the title, then the size and last update joined in one text.
        assertEquals(Arrays.asList("Sailing Instructions | 245 KB " + day(-4, "3:20 PM"), "Club Constitution | 1 MB " + day(-60, "9:00 AM")), rows(list));
        tapRow(list, "Sailing Instructions");
        // The document's file URL is percent-encoded and passed as a parameter to an online
        // document viewer, which the WebView loads.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url="
                + "https%3A%2F%2Fharbour-sailing.example.org%2Fdocs%2Fsailing-instructions.pdf", webUrl(home));
        // The document's title also appears on the web screen.
        assertTrue(texts(home).contains("Sailing Instructions"));
    }

    /**
     * The tall screen again, so every division and entry row is laid out and counted.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void entriesListedByDivisionThenSkipperWithCounts() {
        Activity home = openFromHome("Entries");
        waitForScreen(home, EntriesFragment.class);
        // Waiting for one skipper's name means the entries answer has been bound to the screen.
        waitForText(home, "Alice Brown");
        // Divisions in order with their counts, skippers by last then first name, a letter opening each run.
        assertEquals(Arrays.asList("Back", "Regatta Entries", "Total entries:  4",
                "Catamarans   -   Entries:  1", "P", "Jo Park", "Hobie 16", "Lakeside Yacht Club", "1616",
                "Dinghies   -   Entries:  3", "A", "Chris Adams", "Laser", "Harbour Sailing Club", "200100",
                "B", "Abby Brown", "Laser", "Harbour Sailing Club", "210300", "Alice Brown", "Laser", "Harbour Sailing Club", "123456"),
                texts(shown(home).getView()));
    }

    /** Runs the pull-to-refresh listener the screen set, as a pull does. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Same reflective call as in the messages test: mListener holds the listener the screen
        // registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Runs the main thread for a while, so that answers still on their way arrive. */
    private static void settle() throws InterruptedException {
        // About one second of idling with no condition to wait for, used to check that something
        // does not happen, such as a late toast.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Messages: an empty load then a full refresh shows the list; a failed pull stops, also after leaving. */
    @Test
    public void messagesAfterEmptyAndFailedLoads() throws Exception {
        emptyFullAndFailedLoads("Messages", MessagesFragment.class, "messages", R.id.relative_layout_message_fragment_no_record,
                R.id.list_view_message_fragment, R.id.swipe_view_message_fragment);
    }

    /** The notice board, as the messages. */
    @Test
    public void noticeBoardAfterEmptyAndFailedLoads() throws Exception {
        emptyFullAndFailedLoads("Notice Board", DocumentListviewFragment.class, "documents", R.id.relative_layout_document_listview_fragment_no_record,
                R.id.list_view_document_listview_fragment, R.id.swipe_view_documents);
    }

    /**
     * Opens a list screen while the club has no rows, pulls once the club has one, then pulls while
     * the server fails, and once more going back before the failure comes.
     */
    private void emptyFullAndFailedLoads(String row, Class<? extends androidx.fragment.app.Fragment> type, String name,
                                         int noRecordId, int listId, int swipeId) throws Exception {
        // The live list the server answers from; rows removed here are missing from the first
        // request.
        JSONArray served = ClubServer.list(name);
        JSONObject kept = null;
        // Walks backwards so removing index i does not shift rows not yet visited. kept ends as
        // the club 101 row with the lowest index, the last one removed.
        for (int i = served.length() - 1; i >= 0; i--) {
            if (served.optJSONObject(i).optInt("_club") == 101) {
                kept = (JSONObject) served.remove(i);
            }
        }
        Activity home = openFromHome(row);
        waitForScreen(home, type);
        View empty = view(home, noRecordId);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE);

        // Only that one row is put back, which is enough for the list to replace the empty state.
        served.put(kept);
        SwipeRefreshLayout swipe = view(home, swipeId);
        pull(swipe);
        ListView list = view(home, listId);
        // Waits until the list is bound and the spinner is off, so both visibility checks see the
        // finished refresh.
        idleUntil(() -> list.getAdapter() != null && !swipe.isRefreshing());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());

        // The server fails: the spinner stops and the error shows.
        breakList(name);
        // The list now holds a non-object row, so this pull gets an error status.
        pull(swipe);
        idleUntil(() -> !swipe.isRefreshing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());

        // A pull whose failure comes after the user went back is dropped.
        ShadowToast.reset();
        // Toasts were reset before this pull, so a toast from its late failure would show up as
        // the latest one.
        pull(swipe);
        // Going back before the failure arrives; settle then gives the failure time to come in.
        home.onBackPressed();
        settle();
        assertTrue(shown(home) instanceof InitialFragment);
        // A null toast text means the screen dropped the answer because it was no longer shown.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** Entries and attendees whose request fails: the dialog closes, the spinner stops, the error shows. */
    @Test
    public void failedEntriesAndAttendeesCloseTheirDialogAndSpinner() throws Exception {
        // The list is broken before launch, so the very first entries request fails.
        breakList("entries");
        Activity home = openFromHome("Entries");
        waitForScreen(home, EntriesFragment.class);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The latest dialog is the loading dialog opened for the failed request; it must be closed
        // afterwards.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.try_again_later), ShadowToast.getTextOfLatestToast());

        tap(view(home, R.id.relative_layout_entries_fragment_back));
        waitForScreen(home, InitialFragment.class);
        tapRow(loadedList(home, R.id.list_view_initial_fragment), "Program");
        ListView program = loadedList(home, R.id.listview_program);
        tap(program.getAdapter().getView(1, null, program));
        waitForScreen(home, EventFragment.class);
        tap(view(home, R.id.linear_layout_event_fragment_attendees));
        waitForScreen(home, AttendeesFragment.class);
        // The attendees load once successfully first, so only the pull below meets the broken
        // list.
        loadedList(home, R.id.list_view_attendees_listview_fragment);
        ShadowToast.reset();
        breakList("attendees");
        SwipeRefreshLayout swipe = view(home, R.id.swipe_view_attendees);
        pull(swipe);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The spinner must stop even though the pull failed.
        assertFalse(swipe.isRefreshing());
    }

    /** One press of the back key on an event goes back one screen, to the program. */
    @Test
    public void backKeyOnAnEventGoesBackOnce() {
        Activity home = openFromHome("Program");
        ListView list = loadedList(home, R.id.listview_program);
        tap(list.getAdapter().getView(1, null, list));
        EventFragment event = waitForScreen(home, EventFragment.class);
        // Focus is checked because key events are delivered to the focused view first.
        assertTrue(event.getView().hasFocus());
        // A full key press, down then up; the check below proves it moves back by one screen only.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown(home) instanceof ProgramFragment);
    }

    /** MessagesFragmentAdapter's sort: a message without a date goes last, the others newest first, wherever the server lists it. */
    @Test
    public void messageWithoutADateSortsLast() throws Exception {
        JSONArray messages = ClubServer.list("messages");
        // The first message is moved to the end, after an undated copy of it, so the server order
        // is wrong for both.
        JSONObject opening = (JSONObject) messages.remove(0);
        messages.put(new JSONObject(opening.toString()).put("AppMessageId", 5004).put("Subject", "Tide tables")
                .put("HighPriority", "false").put("LastUpdateDate", ""));
        messages.put(opening);
        Activity home = openFromHome("Messages");
        waitForScreen(home, MessagesFragment.class);
        List<String> subjects = new ArrayList<>();
        for (String row : rows(loadedList(home, R.id.list_view_message_fragment))) {
            // Keeps only the subject, the text before the first " | ".
            subjects.add(row.split(" \\| ")[0]);
        }
        // Dated messages come newest first and the undated copy comes last, whatever order the
        // server used.
        assertEquals(Arrays.asList("Opening day this weekend", "Race course change", "Working bee", "Tide tables"), subjects);
    }

    /** ProgramFragmentAdapter's sort: a program without a start goes first, as a past one, the others by start, wherever the server lists it. */
    @Test
    public void programWithoutAStartSortsFirst() throws Exception {
        JSONArray events = ClubServer.list("events");
        // The removed row is put back at the end, after a copy of it with empty Start and Finish.
        JSONObject learn = (JSONObject) events.remove(2);
        events.put(new JSONObject(learn.toString()).put("EventId", 3004).put("Title", "Open Water Swim").put("Start", "").put("Finish", ""));
        events.put(learn);
        Activity home = openFromHome("Program");
        waitForScreen(home, ProgramFragment.class);
        // The copy shows its title alone, because its empty dates give "" and texts skips empty
        // text.
        assertEquals(Arrays.asList("Open Water Swim", "Learn to Sail | " + day(-10, ""), "Opening Day | " + day(7, "10:00 AM"),
                "Prize Giving | " + day(30, "7:00 PM")), rows(loadedList(home, R.id.listview_program)));
    }

    /** TopTenAdapter: a row bound before the row above it, as on a jump down the list, heads its run only where the run starts. */
    @Test
    public void topTenRowBoundBeforeTheRowAbove() throws Exception {
        JSONArray topTen = ClubServer.list("topTen");
        // Rows for positions 4 to 40 make a long list, so a late index lies far beyond the rows
        // first bound.
        for (int position = 4; position <= 40; position++) {
            topTen.put(new JSONObject().put("_club", 101).put("Position", position).put("FirstName", "Sailor").put("LastName", "No " + position)
                    .put("BoatName", "Boat " + position).put("ClassName", "Laser").put("Finishes", 1));
        }
        Activity home = openFromHome("Top Ten");
        waitForScreen(home, TopTenFragment.class);
        RecyclerView list = view(home, R.id.recycler_view_top_ten);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The holder for position 0 is reused for other positions, as a recycled row would be.
        TopTenAdapter.ViewHolder row = (TopTenAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0);
        // The row that showed the first sailor now shows the 35th, below the 34th, which was never bound.
        ((TopTenAdapter) list.getAdapter()).bindViewHolder(row, 34);
        // The added rows start at index 3 with position 4, so index 34 holds position 35, "Sailor
        // No 35".
        assertTrue(texts(row.itemView).contains("Sailor No 35"));
        // That sailor's run started earlier, so the heading stays hidden even though the row above
        // was never bound.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.linear_layout_top_ten_title).getVisibility());
        // The 11th heads the run of the others.
        ((TopTenAdapter) list.getAdapter()).bindViewHolder(row, 10);
        // Index 10 is the 11th entry, the first after the top ten, so it shows the heading.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.linear_layout_top_ten_title).getVisibility());
    }

    /** DocumentListviewFragmentAdapter: a document without title and time goes last; a row that showed it shows the next document's title and size. */
    @Test
    public void noticeBoardDocumentWithoutTitleOrTime() throws Exception {
        JSONArray documents = ClubServer.list("documents");
        // The first document is moved to the end, after a copy of it with an empty name and update
        // time.
        JSONObject instructions = (JSONObject) documents.remove(0);
        documents.put(new JSONObject(instructions.toString()).put("DocumentId", "2003").put("DocumentName", "").put("UpdatedTime", ""));
        documents.put(instructions);
        Activity home = openFromHome("Notice Board");
        waitForScreen(home, DocumentListviewFragment.class);
        ListView list = loadedList(home, R.id.list_view_document_listview_fragment);
        // A row whose texts are all empty joins to "", which identifies the untitled document.
        int untitled = rows(list).indexOf("");
        int other = untitled == 0 ? 1 : 0;
        // This view first shows the untitled document and is then rebound to a titled one; no
        // empty field may leave old text behind.
        View row = list.getAdapter().getView(untitled, null, list);
        assertEquals(rows(list).get(other), String.join(" | ", texts(list.getAdapter().getView(other, row, list))));
        // The untitled document sorts last, whatever its place in the server's list.
        assertEquals(Arrays.asList("Sailing Instructions | 245 KB " + day(-4, "3:20 PM"), "Club Constitution | 1 MB " + day(-60, "9:00 AM"), ""),
                rows(list));
    }
}
