/*
 * Hosts three bottom-navigation tabs (club, regatta event and class), each drawn in its own frame
 * layout, with fragments handed to BackStackManager under tab indexes 0, 1 and 2. Tab state lives
 * in Preferences: "selected_tab" names the current tab, "last_selected_tab" the last one whose
 * root fragment was pushed, and the club, regatta and class ids decide whether a tab can open or
 * the search screen starts instead. The lifecycle methods pick a tab from a Notify extra or from
 * the saved preferences, then click the matching navigation item, so every switch runs through the
 * one selection listener. onPause drops the notification extra, so one delivery is handled once.
 */
package com.zalmenix.Sailor.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.KeelBoatFragment;
import com.zalmenix.Sailor.fragments.MapFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.Notify;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.Util;

/**
 * This is the home activity class
 *
 */
public class HomeActivity extends AppCompatActivity {

    BottomNavigationView bnHomeActivity;
    FrameLayout flHomeActivityClub;
    FrameLayout flHomeActivityClass;
    FrameLayout flHomeActivityRegatta;
    Preferences pre;
    Toolbar tbHomeActivity;
    Notify notify;
    RelativeLayout rlBottomNavigation;

    /**
     * Each flag turns true the first time its tab is shown and is not reset here, so only the
     * first visit, or a visit with a pending notification, pushes a root fragment; later visits
     * show the tab's existing stack.
     */
    private boolean isClubTabActive = false;
    private boolean isClassTabActive = false;
    private boolean isRegattaTabActive = false;
    /**
     * Set by onResume so the tab clicks it triggers play no tap sound; the listener clears it
     * after every selection.
     */
    private boolean noTapSound = false;
    /**
     * False until the first onResume, which directly follows onCreate; after that each resume
     * checks the intent for a notification to open.
     */
    private boolean resume = false;
    /**
     * Set by bottomNavigationSelection for module type 2 with club type 3; while true, onResume
     * does not reselect a tab from the preferences.
     */
    private boolean dutyRosterNotification = false;

    TextView tvHomeActivityClubBadgeCount;
    TextView tvHomeActivityClassBadgeCount;
    TextView tvHomeActivityRegattaBadgeCount;

    /**
     * This is one of the lifecycle methods of the Activity class
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityhome);

        // The views must be looked up before the visibility calls below, because the fields are
        // null until then.
        setupViews();

        resume = false;
        dutyRosterNotification = false;
        bnHomeActivity.setVisibility(View.VISIBLE);
        tvHomeActivityClubBadgeCount.setVisibility(View.INVISIBLE);
        tvHomeActivityClassBadgeCount.setVisibility(View.INVISIBLE);
        tvHomeActivityRegattaBadgeCount.setVisibility(View.INVISIBLE);

        setSupportActionBar(tbHomeActivity);
        // The toolbar becomes the action bar with its title hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pre = new Preferences(this);
        Common.postTokenDetails(pre, getApplicationContext(), true);
        notify = (Notify) getIntent().getSerializableExtra("notify");

        // The listener is attached before the two selection calls, because they work by clicking
        // navigation items, and a click only reaches the listener once it is set.
        bnHomeActivity.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // determines which tab to open according to notification
        bottomNavigationSelection();

        // determines which tab to open according to the selection in the menu
        bottomNavigationSelectionFromMenu();
    }



    /**
     * This sets up click listeners for Bottom Navigation Items
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // A sound is created on every selection but plays only when the intent has extras
            // whose "search" and "splash" are both 0 and noTapSound is false; with no extras at
            // all it stays silent.
            MediaPlayer mp = MediaPlayer.create(HomeActivity.this, R.raw.bubble);
            // The player is released when its sound ends, or below when it does not play.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            setupViews();

            if (getIntent().getExtras() != null) {
                int searchValue = getIntent().getExtras().getInt("search");
                int splashValue = getIntent().getExtras().getInt("splash");

                // A launch from the splash or search screen sets one of these to 1, so that first
                // selection is silent; both are then written back as 0. Example: splash=1 stops
                // the sound and becomes 0, and the next user tap finds 0 and 0 and plays.
                if (searchValue == 1 || splashValue == 1 || noTapSound) {
                    getIntent().putExtra("search", 0);
                    getIntent().putExtra("splash", 0);
                    mp.stop();
                } else if(searchValue == 0 && splashValue == 0) {
                    mp.start();
                }
            }

            if (!mp.isPlaying()) {
                mp.release();
            }
            noTapSound = false;

            // Each branch writes "selected_tab" and "search_tab" as 0 for club, 1 for event or 2
            // for class before choosing what to show; true marks the item selected, and any other
            // item returns false.
            switch (item.getItemId()) {
                case R.id.navigation_club:
                    pre.putInt("selected_tab", 0);
                    pre.putInt("search_tab", 0);

                    // The "load" extra puts the map screen into the club frame and skips the club
                    // id check.
                    if(getIntent().getIntExtra("load", 0) == 1){
                        Util.loadFragmentInBackstack(HomeActivity.this, R.id.frame_layout_home_activity_club, new MapFragment(), "MapFragment");
                    } else {
                        // A stored id above 0 means a club was chosen; it becomes "selected_id"
                        // for the fragments, and only the club frame stays visible.
                        if(pre.getInt("club_id", 0)>0){
                            pre.putInt("selected_id", pre.getInt("club_id", 0));
                            flHomeActivityClub.setVisibility(View.VISIBLE);
                            flHomeActivityClass.setVisibility(View.GONE);
                            flHomeActivityRegatta.setVisibility(View.GONE);
                            // Read again here because onPause removes the extra, so a non-null
                            // value means a notification not yet handled.
                            notify = (Notify) getIntent().getSerializableExtra("notify");

                            // On the first visit the root is pushed: club types 4 and 5 get
                            // KeelBoatFragment and any other type gets InitialFragment.
                            // "last_selected_tab" is recorded so opensSearchView and the resume
                            // helpers can come back here.
                            if (isClubTabActive==false) {
                                isClubTabActive = true;

                                if(pre.getInt("clubType", 0) == 4 || pre.getInt("clubType", 0) == 5) {
                                    BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 0, new KeelBoatFragment(), "KeelBoatFragment", false);
                                } else {
                                    BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 0, new InitialFragment(), "InitialFragment", false);
                                }

                                pre.putInt("last_selected_tab", 0);

                            } else if(notify!=null) {

                                // A notification on a tab already opened pushes a fresh root so
                                // its content appears, and "last_selected_tab" is left unchanged.
                                if(pre.getInt("clubType", 0) == 4 || pre.getInt("clubType", 0) == 5) {
                                    BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 0, new KeelBoatFragment(), "KeelBoatFragment", false);
                                } else {
                                    BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 0, new InitialFragment(), "InitialFragment", false);
                                }

                                pre.putInt("selected_tab", 0);
                            } else {
                                // With no notification, the tab's existing stack is shown as it
                                // was left.
                                BackStackManager.getInstance().showFragent(HomeActivity.this, 0);
                            }

                        } else {
                            // With no club chosen the search screen opens, and opensSearchView
                            // sets "selected_tab" back to the last opened tab.
                            opensSearchView();
                        }
                    }


                    return true;
                case R.id.navigation_event:
                    pre.putInt("selected_tab", 1);
                    pre.putInt("search_tab", 1);

                    // Same pattern as the club tab under index 1 with the regatta id; the root is
                    // always InitialFragment tagged "RegattaFragment", with no map or type check.
                    if(pre.getInt("regatta_id", 0)>0){
                        pre.putInt("selected_id", pre.getInt("regatta_id", 0));
                        flHomeActivityClub.setVisibility(View.GONE);
                        flHomeActivityClass.setVisibility(View.GONE);
                        flHomeActivityRegatta.setVisibility(View.VISIBLE);
                        notify = (Notify) getIntent().getSerializableExtra("notify");

                        if (isRegattaTabActive==false) {
                            isRegattaTabActive = true;

                            BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 1, new InitialFragment(), "RegattaFragment", false);
                            pre.putInt("last_selected_tab", 1);

                        } else if(notify!=null) {
                            BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 1, new InitialFragment(), "RegattaFragment", false);
                            pre.putInt("selected_tab", 1);
                        } else {
                            BackStackManager.getInstance().showFragent(HomeActivity.this, 1);
                        }

                    } else {
                        opensSearchView();
                    }

                    return true;
                case R.id.navigation_clas:
                    pre.putInt("selected_tab", 2);
                    pre.putInt("search_tab", 2);

                    // Same pattern under index 2 with the class id and the "ClassFragment" tag.
                    if(pre.getInt("class_id", 0)>0){
                        flHomeActivityClub.setVisibility(View.GONE);
                        flHomeActivityClass.setVisibility(View.VISIBLE);
                        flHomeActivityRegatta.setVisibility(View.GONE);
                        pre.putInt("selected_id", pre.getInt("class_id", 0));

                        notify = (Notify) getIntent().getSerializableExtra("notify");

                        if (isClassTabActive==false) {
                            isClassTabActive = true;

                            BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 2, new InitialFragment(), "ClassFragment", false);
                            pre.putInt("last_selected_tab", 2);

                        } else if(notify!=null) {
                            BackStackManager.getInstance().addFragmentToStack(HomeActivity.this, 2, new InitialFragment(), "ClassFragment", false);
                            pre.putInt("selected_tab", 2);
                        } else {
                            BackStackManager.getInstance().showFragent(HomeActivity.this, 2);
                        }
                    } else {
                        opensSearchView();
                    }

                    return true;
            }

            return false;
        }
    };

    /**
     * This method determined which tab to open according to notification
     */
    private void bottomNavigationSelection() {
        // Module type 1 goes by club type: 7 selects the event tab (1), 2 or 6 the class tab (2),
        // and any other the club tab (0). Module type 2 with club type 3 selects the club tab and
        // sets dutyRosterNotification. Only the preference changes here; the click comes from
        // bottomNavigationSelectionFromMenu in onCreate or from a later resume.
        notify = (Notify) getIntent().getSerializableExtra("notify");

        if(notify!=null && notify.getModuleType()!=null){
            if(notify.getModuleType().getValue() == 1 && notify.getClub().getType() == 7){
                pre.putInt("selected_tab", 1);
            } else if(notify.getModuleType().getValue() == 1 && (notify.getClub().getType() == 2 || notify.getClub().getType() == 6)) {
                pre.putInt("selected_tab", 2);
            } else if(notify.getModuleType().getValue() == 1) {
                pre.putInt("selected_tab", 0);
            }

            if(notify.getModuleType().getValue() == 2 && notify.getClub().getType() == 3) {
                dutyRosterNotification = true;
                pre.putInt("selected_tab", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the stack of the tab in "selected_tab", and the bottom bar is made visible
        // first, whatever the previous screen left it as.
        int which_tab = pre.getInt("selected_tab", 0);
        rlBottomNavigation.setVisibility(View.VISIBLE);
        BackStackManager.getInstance().onBackPressed(this, which_tab);
    }

    /**
     * MarshMallowPermission asks through this activity; the answer goes on to the screen shown on
     * the selected tab, which asked (e.g. EventFragment places its call for request code 10).
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The tab index picks the container: 1 the regatta frame, 2 the class frame, any other
        // value the club frame. The fragment in that frame gets the result, and nothing happens if
        // the frame is empty.
        int tab = pre.getInt("selected_tab", 0);
        Fragment shown = getSupportFragmentManager().findFragmentById(tab == 1 ? R.id.frame_layout_home_activity_regatta
                : tab == 2 ? R.id.frame_layout_home_activity_class : R.id.frame_layout_home_activity_club);
        if (shown != null) {
            shown.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * This is one of the lifecycle methods of the Activity class.
     */
    @Override
    protected void onResume() {
        super.onResume();

        notify = (Notify) getIntent().getSerializableExtra("notify");
        // Set so the tab clicks made by the helpers below play no sound.
        noTapSound = true;

        // The first helper acts when any saved id is 0, the second only when all three are above
        // 0.
        if(!dutyRosterNotification){
            // determines which tab to open according to the selection in the menu when back pressed
            bottomNavigationSelectionWhenBackPressed();

            // determines which tab to open according to the selection in the menu when all tabs are selected
            bottomNavigationSelectionWhenAllSelected();
        }

        // The first resume follows onCreate, which has already selected a tab, so it only sets the
        // flag; later resumes, for example after onNewIntent stored a new notification, open that
        // notification's tab.
        if(resume){
            messageFragmentFromNotification();
        } else {
            resume = true;
        }

    }

    /**
     * This is one of the lifecycle methods of the Activity class. A notification has been acted on
     * by now, so later resumes no longer push a fresh root for it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getIntent().removeExtra("notify");
    }

    /**
     * This is one of the lifecycle methods of the Activity class.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes the later getIntent calls in onResume and in the listener see the new
        // extras.
        setIntent(intent);

        notify = (Notify) getIntent().getSerializableExtra("notify");

        // Only the preference is updated here; the click happens in the onResume that follows.
        if(notify != null){
            // determines which tab to open according to notification
            bottomNavigationSelection();
        }
    }

    /**
     * This is the overridden method for handling option menu item selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * This is the find view by id method.
     */
    public void setupViews() {
        // Called from onCreate and again on every selection, so the fields are looked up again
        // each time.
        tvHomeActivityClubBadgeCount = findViewById(R.id.text_view_club_badge_count);
        tvHomeActivityClassBadgeCount = findViewById(R.id.text_view_class_badge_count);
        tvHomeActivityRegattaBadgeCount = findViewById(R.id.text_view_regatta_badge_count);
        bnHomeActivity = findViewById(R.id.bottom_navigation_home_activity);
        flHomeActivityClub = findViewById(R.id.frame_layout_home_activity_club);
        flHomeActivityClass = findViewById(R.id.frame_layout_home_activity_class);
        flHomeActivityRegatta = findViewById(R.id.frame_layout_home_activity_regatta);
        tbHomeActivity = findViewById(R.id.toolbar);
        rlBottomNavigation = findViewById(R.id.relative_layout_bottom_navigation);
    }

    /**
     * This method determined which tab to open according to the selection in the menu
     */
    private void bottomNavigationSelectionFromMenu() {
        // Clicking the item view whose id matches the menu item runs the selection listener just
        // as a user tap would; values other than 0, 1 and 2 click nothing.
        if (pre.getInt("selected_tab", 0) == 1) {
            findViewById(R.id.navigation_event).performClick();
        } else if (pre.getInt("selected_tab", 0) == 2) {
            findViewById(R.id.navigation_clas).performClick();
        } else if (pre.getInt("selected_tab", 0) == 0) {
            findViewById(R.id.navigation_club).performClick();
        }
    }

    /**
     * This method determined which tab to open according to the selection in the menu when back pressed
     */
    private void bottomNavigationSelectionWhenBackPressed() {

        // If any of the three ids is 0, the tab in "last_selected_tab" is reopened instead of
        // "selected_tab", which may name a tab that has no id and would start the search screen
        // again.
        if (pre.getInt("class_id", 0)==0 || pre.getInt("club_id", 0)==0 || pre.getInt("regatta_id", 0)==0) {
            if (pre.getInt("last_selected_tab", 0) == 1) {
                findViewById(R.id.navigation_event).performClick();
            } else if (pre.getInt("last_selected_tab", 0) == 2) {
                findViewById(R.id.navigation_clas).performClick();
            } else if (pre.getInt("last_selected_tab", 0) == 0) {
                findViewById(R.id.navigation_club).performClick();
            }
        }
    }

    /**
     * This method determined which tab to open according to the selection in the menu when all tabs are selected
     */
    private void bottomNavigationSelectionWhenAllSelected() {

        // With all three ids set any tab can open, so "selected_tab" is used directly.
        if (pre.getInt("class_id", 0)>0 && pre.getInt("club_id", 0)>0 && pre.getInt("regatta_id", 0)>0){
            bottomNavigationSelectionFromMenu();
        }
    }

    /**
     * This method open Club/ Class/ Regatta messages
     */
    private void messageFragmentFromNotification() {
        // Uses the same mapping as bottomNavigationSelection but also clicks the tab, so a
        // notification that arrives while the activity exists is shown at once; the listener then
        // sees the "notify" extra and pushes a fresh root.
        notify = (Notify) getIntent().getSerializableExtra("notify");

        if (notify != null && notify.getModuleType() != null) {
            if(notify.getModuleType().getValue() == 1 && notify.getClub().getType() == 7){
                pre.putInt("selected_tab", 1);
                findViewById(R.id.navigation_event).performClick();
            } else if(notify.getModuleType().getValue() == 1 && (notify.getClub().getType() == 2 || notify.getClub().getType() == 6)) {
                pre.putInt("selected_tab", 2);
                findViewById(R.id.navigation_clas).performClick();
            } else if(notify.getModuleType().getValue() == 1) {
                pre.putInt("selected_tab", 0);
                findViewById(R.id.navigation_club).performClick();
            }

            if(notify.getModuleType().getValue() == 2 && notify.getClub().getType() == 3) {
                pre.putInt("selected_tab", 0);
                findViewById(R.id.navigation_club).performClick();
            }
        }
    }

    /**
     * This method open the search view
     */
    public void opensSearchView() {
        // After the search screen starts, "selected_tab" reverts to the last tab that had a root,
        // so back presses and resumes target an opened tab and not the one lacking an id.
        startActivity(new Intent(getApplicationContext(), SearchView.class));
        pre.putInt("selected_tab", pre.getInt("last_selected_tab", 0));
    }
}
