/*
 * One step of the boat sign-on flow whose title, message and next screen depend on the "data"
 * argument. With data 1 it shows the one-time authentication intro, and Continue opens
 * SignOnBoatFragment. With data 2 it shows the success message, and Continue opens
 * SignOnOffControllerFragment. In both cases the club detail from the arguments is passed on, and
 * the next fragment is pushed onto the stack of the tab stored under "selected_tab".
 */
package com.zalmenix.Sailor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.utils.Preferences;

public class SignOnBoatFeedbackFragment extends Fragment {

    RelativeLayout rlSignOnBoatFeedbackBack;
    TextView tvSignOnBoatFeedbackTitle, tvSignOnBoatFeedbackMessage;
    Button btnSignOnBoatFeedbackContinue;
    ClubDetail clubDetail;
    /**
     * Holds 1 or 2 as described; read once in onCreateView for the texts and again in the Continue
     * listener to pick the destination.
     */
    int data;
    View rootView;
    Preferences pre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentsignonboatintro, container, false);

        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");

        data = getArguments().getInt("data");

        pre = new Preferences(getContext());

        //setup view
        setupView();

        // Any value other than 1 or 2 leaves the title and message as the layout defines them.
        if (data == 1) {
            tvSignOnBoatFeedbackTitle.setText(getString(R.string.one_time_auth));
            tvSignOnBoatFeedbackMessage.setText(getString(R.string.boat_auth_intro));
        } else if (data == 2) {
            tvSignOnBoatFeedbackTitle.setText(getString(R.string.auth_successful));
            tvSignOnBoatFeedbackMessage.setText(getString(R.string.auth_success_msg));
        }

        //click listener
        clickListener();

        return rootView;
    }

    public void setupView() {
        rlSignOnBoatFeedbackBack = rootView.findViewById(R.id.relative_layout_sign_on_boat_feedback_back);
        tvSignOnBoatFeedbackTitle = rootView.findViewById(R.id.text_view_sign_on_boat_feedback_title);
        tvSignOnBoatFeedbackMessage = rootView.findViewById(R.id.text_view_sign_on_boat_feedback_message);
        btnSignOnBoatFeedbackContinue = rootView.findViewById(R.id.button_sign_on_boat_feedback_continue);
    }

    public void clickListener() {
        rlSignOnBoatFeedbackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        btnSignOnBoatFeedbackContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                if (data == 1) {
                    fragment = new SignOnBoatFragment();
                } else if (data == 2) {
                    fragment = new SignOnOffControllerFragment();
                }
                // "selected_tab" defaults to 0, so the first tab's stack receives the fragment
                // when none was saved.
                int selectedTab = pre.getInt("selected_tab", 0);
                Bundle bundle = new Bundle();
                // The new bundle carries only the club detail; "data" is not forwarded to the next
                // screen.
                bundle.putSerializable("club_detail", clubDetail);
                fragment.setArguments(bundle);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, fragment, null, true);
            }
        });
    }
}
