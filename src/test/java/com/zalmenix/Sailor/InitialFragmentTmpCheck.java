package com.zalmenix.Sailor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.activities.HomeActivity;
import com.zalmenix.Sailor.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class InitialFragmentTmpCheck extends AppDriver {

    Activity home(int tab, String key, int id) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.zalmenix.Sailor/" + R.raw.bubble), new ShadowMediaPlayer.MediaInfo());
        Preferences pre = new Preferences(RuntimeEnvironment.getApplication());
        pre.putInt(key, id);
        pre.putInt("selected_tab", tab);
        Activity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return a;
    }

    int[] C = {R.id.frame_layout_home_activity_club, R.id.frame_layout_home_activity_regatta, R.id.frame_layout_home_activity_class};

    void run(int tab, String key, int id, String... taps) {
        Activity a = home(tab, key, id);
        ListView lv = a.findViewById(R.id.list_view_initial_fragment);
        idleUntil(() -> lv.getAdapter() != null);
        for (int i = 0; i < 30; i++) { idle(); try { Thread.sleep(20);} catch (Exception e) {} }
        System.out.println("== " + key + " " + id + " top=" + shownIn(a, C[tab]) + " height=" + lv.getLayoutParams().height);
        for (String t : texts(a)) System.out.println("   " + t);
        for (String tap : taps) {
            for (int p = 0; p < lv.getAdapter().getCount(); p++) {
                View row = lv.getAdapter().getView(p, null, lv);
                if (texts(row).contains(tap)) {
                    lv.performItemClick(row, p, p);
                    idleUntil(() -> !(shownIn(a, C[tab]).toString().startsWith("InitialFragment")));
                    System.out.println("   tap " + tap + " -> " + shownIn(a, C[tab]).getClass().getSimpleName() + " args=" + (shownIn(a, C[tab]).getArguments() == null ? null : new java.util.TreeSet<>(shownIn(a, C[tab]).getArguments().keySet()) + " back=" + shownIn(a, C[tab]).getArguments().getInt("back") + " gs=" + shownIn(a, C[tab]).getArguments().get("get_session")));
                    a.onBackPressed();
                    idleUntil(() -> shownIn(a, C[tab]).toString().startsWith("InitialFragment"));
                    idleUntil(() -> ((ListView) a.findViewById(R.id.list_view_initial_fragment)).getAdapter() != null);
                }
            }
        }
        for (int rid : new int[]{R.id.linear_layout_initial_fragment_tide, R.id.linear_layout_initial_fragment_liveweather, R.id.linear_layout_initial_fragment_contact, R.id.linear_layout_initial_fragment_ad, R.id.linear_layout_initial_fragment_request_free_trial}) {
            View v = a.findViewById(rid);
            if (v.getVisibility() == View.VISIBLE) {
                v.performClick();
                idleUntil(() -> !(shownIn(a, C[tab]).toString().startsWith("InitialFragment")));
                System.out.println("   fixed " + texts(v) + " -> " + shownIn(a, C[tab]).getClass().getSimpleName());
                a.onBackPressed();
                idleUntil(() -> shownIn(a, C[tab]).toString().startsWith("InitialFragment"));
                idleUntil(() -> a.findViewById(R.id.linear_layout_initial_fragment_contact) != null);
            }
        }
    }

    @Test public void club() { run(0, "club_id", 101, "Sign On / Off", "Top Ten", "Members Only", "Club Shop", "Marina Bookings"); }
    @Test public void member() { new Preferences(RuntimeEnvironment.getApplication()).putString("101", "tok"); run(0, "club_id", 101, "My Duty Roster", "Club Duty Roster", "Members"); }
    @Test public void single() { run(0, "club_id", 102, "Sign On / Off"); }
}
