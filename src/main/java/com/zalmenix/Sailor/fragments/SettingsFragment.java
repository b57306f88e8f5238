/*
 * Settings panel shown inside the host activity's search screen, with the app version and a
 * notification on/off switch. findView binds this fragment's own views and four layouts that
 * belong to the activity, so the activity's layout must already contain them. The back control
 * swaps those activity layouts back into view instead of popping a fragment. The switch starts
 * from the "notify_switch" preference, and every later change goes to Common.switchNotification
 * together with the two track drawables.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.AlertManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;

public class SettingsFragment extends Fragment {

    View rootView;
    FirebaseAnalytics firebaseAnalytics;
    Preferences pre;
    LinearLayout llSettingsFragmentBack, llSearchviewMenuLayout, llSearchviewSettingFrameLayout, llSearchViewMap,
            llSearchViewListView;
    Switch switchSettingsFragmentNotification;
    TextView tvSettingsFragmentVersion;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AlertManager.getInstance(getContext());
        rootView = inflater.inflate(R.layout.fragmentsettings, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(((Activity) getContext()), "SettingsFragment", "SettingsFragment");

        pre = new Preferences(getContext());

        //find views
        findView();

        tvSettingsFragmentVersion.setText("Sailor " + "3.151.7");

        // Back hides the settings frame and shows the map, list and menu layouts again; the
        // fragment itself stays attached.
        llSettingsFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSearchViewMap.setVisibility(View.VISIBLE);
                llSearchViewListView.setVisibility(View.VISIBLE);
                llSearchviewSettingFrameLayout.setVisibility(View.GONE);
                llSearchviewMenuLayout.setVisibility(View.VISIBLE);
            }
        });

        // Defaults to 1, so notifications show as on when the preference was never saved; 1 means
        // on and any other value means off.
        int notifySwitch = pre.getInt("notify_switch", 1);
        // set the isChecked value
        switchSettingsFragmentNotification.setChecked(true);
        if (notifySwitch == 1) {
            switchSettingsFragmentNotification.setChecked(true);
            // The on state uses the switchtrackcolor track and the off state uses battanround; the
            // same pair is passed to Common.switchNotification so both paths draw alike.
            switchSettingsFragmentNotification.setTrackDrawable(getResources().getDrawable(R.drawable.switchtrackcolor));
        } else {
            switchSettingsFragmentNotification.setChecked(false);
            switchSettingsFragmentNotification.setTrackDrawable(getResources().getDrawable(R.drawable.battanround));
        }
        // The listener is attached after the initial setChecked calls, so loading the saved state
        // does not trigger Common.switchNotification.
        switchSettingsFragmentNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Common.switchNotification(isChecked, getContext(),
                        pre, switchSettingsFragmentNotification, getResources().getDrawable(R.drawable.switchtrackcolor),
                        getResources().getDrawable(R.drawable.battanround));
            }
        });

        return rootView;
    }

    public void findView() {
        llSettingsFragmentBack = rootView.findViewById(R.id.linear_layout_settings_fragment_back);
        switchSettingsFragmentNotification = rootView.findViewById(R.id.switch_fragment_settings_notification);
        tvSettingsFragmentVersion = rootView.findViewById(R.id.text_view_fragment_settings_version);
        // These four lookups go through getActivity(), not rootView, because the layouts belong to
        // the host screen; the back listener relies on them.
        llSearchViewMap = (getActivity()).findViewById(R.id.linear_layout_search_view_map_layout);
        llSearchViewListView = (getActivity()).findViewById(R.id.linear_layout_searchview_searchview_and_listview);
        llSearchviewMenuLayout = (getActivity()).findViewById(R.id.linear_layout_search_view_menu_layout);
        llSearchviewSettingFrameLayout = (getActivity()).findViewById(R.id.linear_layout_search_view_setting_frame_layout);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
