/*
 * Checks push handling by driving the app under Robolectric. push() wraps a bundle in a
 * RemoteMessage and hands it to a freshly set-up MyFirebaseMessagingService. It then runs the main
 * looper and picks the posted notification out by title, and tapped() takes the intent that
 * notification would start. A tap is replayed either into the running HomeActivity through the
 * kept controller (pause, newIntent, resume) or into a newly started one through follow(). State
 * is shared through prefs(): tests seed the club, class and regatta ids and the club type before
 * starting, and the app writes counts and the selected tab back there. badge() and after() read
 * the counts from the bottom bar and from the shown screen's list.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalmenix.Sailor.activities.HomeActivity;
import com.zalmenix.Sailor.activities.SplashScreen;
import com.zalmenix.Sailor.firebase.MyFirebaseMessagingService;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.MessagesFragment;
import com.zalmenix.Sailor.fragments.ProgramFragment;
import com.zalmenix.Sailor.model.BadgeCount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Pushes as the messaging service delivers them: the notification, the stored and shown badge
 * counts, and where tapping the notification leads.
 */
public class PushTest extends AppDriver {

    /**
     * Set by home() and by the last test, and reused for newIntent and lifecycle calls. A test
     * that calls controller.pause() must have set it first, or the call hits null.
     */
    private ActivityController<HomeActivity> controller;

    /** Starts from the launcher as launch() does, keeping HomeActivity's controller. */
    private HomeActivity home() {
        // SplashScreen runs first, as on a real launch. HomeActivity is then built from
        // nextStarted() instead of a bare intent, so it starts the way the launcher path starts
        // it.
        Robolectric.buildActivity(SplashScreen.class).setup();
        controller = Robolectric.buildActivity(HomeActivity.class, nextStarted()).setup();
        idle();
        return controller.get();
    }

    /** Hands MyFirebaseMessagingService a push built as FCM delivers it; returns the notification it posts. */
    private static Notification push(String clubId, String clubType, String module, String badge, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", "Details inside");
        bundle.putString("club_id", clubId);
        bundle.putString("club_type", clubType);
        bundle.putString("module", module);
        bundle.putString("badge", badge);
        // A new service instance is set up for every push, so consecutive pushes share only what
        // the service leaves behind: stored counts, posted notifications and broadcasts. idle()
        // lets any work it posted to the main looper finish before the checks.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(bundle));
        idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getAllNotifications holds everything posted so far in the test, so the match is by
        // title. That is why each test gives its pushes distinct titles, such as "Harbour Sailing
        // Club" and then "Harbour Sailing Club again".
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                return n;
            }
        }
        // Reached only when no posted notification has this title, which fails the test.
        throw new AssertionError("no notification " + title);
    }

    /** The intent the notification starts when tapped. */
    private static Intent tapped(Notification notification) {
        // Reads the intent wrapped in the notification's PendingIntent without sending it, so the
        // test chooses how the tap is delivered.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Also checks on every call that the badge row sits above the bottom bar. A badge that is not
     * VISIBLE reads as "", so a cleared count and a hidden badge look the same.
     */
    private static String badge(Activity home, int id) {
        TextView badge = home.findViewById(id);
        // Drawn above the bottom bar, not under it: the badge row is raised higher than the bar.
        View row = (View) badge.getParent().getParent();
        assertTrue(row.getZ() > home.findViewById(R.id.bottom_navigation_home_activity).getZ());
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** The text shown right after the given one on the shown screen (a row's badge). */
    private static String after(Activity home, String text) {
        // texts() flattens the screen's texts in order, and the text after a label is taken as its
        // badge, e.g. "Messages" then "2". If the label is missing, indexOf gives -1 and get(0)
        // returns the screen's first text instead.
        List<String> shown = texts(shown(home).getView());
        return shown.get(shown.indexOf(text) + 1);
    }

    @Test
    public void aMessagePushCountsOnTheClubTabAndItsTapOpensTheClubMessages() {
        // The club id and type must be stored before home(), because HomeActivity reads them to
        // choose the club home (InitialFragment for type 1).
        prefs().putInt("club_id", 101);
        prefs().putInt("clubType", 1);
        HomeActivity home = home();
        waitForScreen(home, InitialFragment.class);
        waitForText(home, "Request a free trial");

        // Arguments are club id, club type, module and badge. Here it is club 101, type 1, module
        // "1" (messages) and a badge of 2.
        Notification first = push("101", "1", "1", "2", "Harbour Sailing Club");
        assertEquals("Details inside", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // get(0) is the first broadcast sent in this test. It must carry the refreshBadgeCount
        // action and a BadgeCount with the club message count.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("refreshBadgeCount", sent.getAction());
        assertEquals(2, ((BadgeCount) sent.getSerializableExtra("BadgeCount")).getClubMessage());
        assertEquals(2, prefs().getInt("club_message_count", 0));
        assertEquals("2", badge(home, R.id.text_view_club_badge_count));
        assertEquals("2", after(home, "Messages"));
        // A badge of 1 on top of the stored 2 shows 3, so incoming badge values are added to the
        // count rather than replacing it.
        Notification second = push("101", "1", "1", "1", "Harbour Sailing Club again");
        assertEquals("3", badge(home, R.id.text_view_club_badge_count));
        assertEquals("3", after(home, "Messages"));

        // Tapped while the app runs: the club tab, its home, and the messages opened over it.
        controller.pause().newIntent(tapped(second)).resume();
        waitForScreen(home, MessagesFragment.class);
        waitForText(home, "Opening day this weekend");
        // Tab 0 is the club tab. The stored -1 default would fail the check if the tap never
        // recorded a tab.
        assertEquals(0, prefs().getInt("selected_tab", -1));
        // Opening the messages clears the club count, so the badge is hidden and reads "".
        assertEquals("", badge(home, R.id.text_view_club_badge_count));
        // Back leaves the messages for the club tab's home, which shows the club name.
        home.onBackPressed();
        waitForScreen(home, InitialFragment.class);
        waitForText(home, "Harbour Sailing Club");
    }

    @Test
    public void aPushTapOpensTheTabItsClubTypeGives() {
        // All three ids are stored, so the class (type 2) and regatta (type 7) pushes below match
        // a tab by their club_id.
        prefs().putInt("club_id", 101);
        prefs().putInt("clubType", 1);
        prefs().putInt("class_id", 201);
        prefs().putInt("regatta_id", 301);
        // A class message, tapped when the app is not running, opens the class tab's messages.
        Activity home = follow(tapped(push("201", "2", "1", "1", "Laser Class Association")));
        waitForScreen(home, MessagesFragment.class);
        waitForText(home, "Class championship");
        // Tab 2 is the class tab.
        assertEquals(2, prefs().getInt("selected_tab", -1));
        home.onBackPressed();
        waitForScreen(home, InitialFragment.class);
        waitForText(home, "Laser Class Association");
        // Regatta messages count on the regatta tab, and open there.
        push("301", "7", "1", "1", "Harbour Winter Regatta");
        // Two regatta pushes with a badge of 1 each add up to the 2 checked next.
        Notification regatta = push("301", "7", "1", "1", "Harbour Winter Regatta again");
        assertEquals("2", badge(home, R.id.text_view_regatta_badge_count));
        home = follow(tapped(regatta));
        waitForScreen(home, MessagesFragment.class);
        waitForText(home, "Briefing at 9am");
        // Tab 1 is the regatta tab, and opening its messages clears the regatta badge.
        assertEquals(1, prefs().getInt("selected_tab", -1));
        assertEquals("", badge(home, R.id.text_view_regatta_badge_count));
        // Duties of a club: no rule moves the tab, so the last tab's home opens.
        Notification duties = push("101", "1", "2", "1", "Harbour Sailing Club duties");
        assertEquals(1, prefs().getInt("club_duties_count", 0));
        home = follow(tapped(duties));
        waitForScreen(home, InitialFragment.class);
        // Neither module moves the tab, so the home shown is still the regatta's, because
        // selected_tab is 1 from the previous tap.
        waitForText(home, "Harbour Winter Regatta");
        // The duties count of 1 is shown on the club tab's badge.
        assertEquals("1", badge(home, R.id.text_view_club_badge_count));
        // Nor for a push of another module (program).
        home = follow(tapped(push("101", "1", "3", "1", "Harbour Sailing Club program")));
        waitForScreen(home, InitialFragment.class);
        waitForText(home, "Harbour Winter Regatta");
    }

    @Test
    public void aPushReachesTheKeelBoatHomeAndLeavingItDoesNotThrow() {
        // Club type 4 makes HomeActivity open KeelBoatFragment as the club home.
        prefs().putInt("club_id", 104);
        prefs().putInt("clubType", 4);
        HomeActivity home = home();
        waitForScreen(home, KeelBoatFragment.class);
        waitForText(home, "Racing Rules");
        push("104", "4", "1", "3", "Bayside Keelboat Club");
        // The keel-boat home shows the push's badge of 3 next to its Messages row, just as the
        // bottom bar does.
        assertEquals("3", after(home, "Messages"));
        assertEquals("3", badge(home, R.id.text_view_club_badge_count));
        // A tapped push of another module (program) shows the keel-boat home again.
        controller.pause().newIntent(tapped(push("104", "4", "3", "1", "Bayside Keelboat Club program"))).resume();
        waitForScreen(home, KeelBoatFragment.class);
        waitForText(home, "Racing Rules");
        // Running the full teardown after the new intent checks that leaving the keel-boat home
        // does not throw.
        controller.pause().stop().destroy();
        assertTrue(home.isDestroyed());
    }
    /** A tapped push is acted on once: coming back to the app later keeps the screen the user went on to, and tab sounds are released. */
    @Test
    public void aTappedPushIsNotActedOnAgainWhenTheAppResumes() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates from here on is collected, so all of them can be
        // checked as released at the end.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        prefs().putInt("club_id", 101);
        prefs().putInt("clubType", 1);
        // Duties of a club that no screen opens: the club's home opens, and the user goes on to its program.
        controller = Robolectric.buildActivity(HomeActivity.class, tapped(push("101", "1", "2", "1", "Harbour Sailing Club duties"))).setup();
        HomeActivity home = controller.get();
        ListView menu = waitForScreen(home, InitialFragment.class).getView().findViewById(R.id.list_view_initial_fragment);
        idleUntil(() -> menu.getAdapter() != null);
        tapRow(menu, "Program");
        waitForScreen(home, ProgramFragment.class);
        // Stopping and resuming replays the lifecycle with the same intent. If the push were acted
        // on again, the club home would replace ProgramFragment.
        controller.pause().stop().restart().resume();
        idle();
        assertTrue(shown(home) instanceof ProgramFragment);

        // Each tab selection's sound player is released, whether it played or not.
        tap(home.findViewById(R.id.navigation_club));
        // One second of looper time lets the delayed sound work finish before the players are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(players.size() > 2);
        for (MediaPlayer player : players) {
            // END is the state a player reaches after release(), so every created player must have
            // been released, whether it played or not.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
