/*
 * Shows a single feedback message picked from a Common.Feedback status passed under
 * "feedback_status". onCreateView maps the status to a string resource, or, for the message
 * status, to text stored in preferences under "feedback_message". It then compares the chosen text
 * with a set of success-style messages: a match gets the welcome background and a Yes button,
 * anything else gets a white background and a back control. Both controls only call the activity's
 * onBackPressed.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;

/**
 * This class is used to Display Feedback for a particular actions
 */
public class FeedbackFragment extends Fragment {

    View rootView;
    FirebaseAnalytics firebaseAnalytics;
    Preferences pre;
    String message;
    RelativeLayout rlFeedbackBack;
    TextView tvFeedbackActionbarTitle,tvFeedbackText;
    Button btnFeedbackYes;
    LinearLayout llFeedbackLayout,llFeedbackYesLayout;

    public FeedbackFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // Preferences must exist before the switch below, which reads the stored feedback message
        // from them.
        pre = new Preferences(getActivity());
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragmentfeedback, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "FeedbackFragment", "FeedbackFragment");
        setupViews();
        Bundle bundle=getArguments();
        // Without arguments, the text and styling keep their layout defaults, but the listeners
        // are still attached.
        if(bundle!=null){
            Common.Feedback status=(Common.Feedback) bundle.getSerializable("feedback_status");
            // General feedback text used for any status the switch does not list.
            message=getString(R.string.feedback);
            // The bundle must carry a non-null status; switching on a null enum value throws a
            // NullPointerException.
            switch (status){
                case NUMBER_NOT_REGISTERED: message=getString(R.string.feedback_number_not_registered);break;
                case NUMBER_MISMATCH:message=getString(R.string.feedback_number_mismatch);break;
                case AUTHORIZATION_FAILED:message=getString(R.string.feedback_authorization_failed);break;
                case AUTHORIZATION_SUCCESSFUL:message=getString(R.string.feedback_authorization_success);break;
                case NO_DUTIES:message=getString(R.string.feedback_no_duties);break;
                case AUTHENTICATION_FAILED:message=getString(R.string.feedback_authentication_failed);break;
                case REQUEST_SENT_SUCCESSFULLY:message=getString(R.string.request_sent_successfully);break;
                case SUCCESSFULLY_LOGGEDIN:message=getString(R.string.you_have_loggedin_successfully);break;
                case UNSUCCESSFULL_LOGIN:message=getString(R.string.problem_verifying_your_phone_number);break;
                case SUCCESSFULLY_SIGNEDON:message=getString(R.string.successfully_signed_on);break;
                case SUCCESSFULLY_SIGNEDOFF:message=getString(R.string.successfully_signed_off);break;
                case SUCCESSFULLY_SIGNEDIN:message=getString(R.string.successfully_signed_in);break;
                case SUCCESSFULLY_SIGNEDOUT:message=getString(R.string.successfully_signed_out);break;
                case KEELBOAT_ACCESS_GRANTED:message=getString(R.string.keel_boat_access_granted);break;
                case KEELBOAT_ACCESS_DENIED:message=getString(R.string.keel_boat_access_denied);break;
                // For this status the text comes from preferences, so the caller must store it
                // under "feedback_message" before showing this screen.
                case message:message=pre.getString("feedback_message");break;
                default: break;

            }
            tvFeedbackText.setText(message);
            tvFeedbackActionbarTitle.setText(R.string.feedback);
            // The style is chosen by comparing the message text, not the status: NUMBER_MISMATCH
            // gives text outside this list, so it gets the white background and back control,
            // while AUTHORIZATION_SUCCESSFUL matches and gets the Yes button. Statuses that are
            // not listed, such as KEELBOAT_ACCESS_DENIED, fall into the white style.
            if(!message.equals(getString(R.string.feedback_authorization_success))&&
                    !message.equals(getString(R.string.request_sent_successfully))&&
                    !message.equals(getString(R.string.you_have_loggedin_successfully))&&
                    !message.equals(getString(R.string.problem_verifying_your_phone_number))&&
                    !message.equals(getString(R.string.successfully_signed_on))&&
                    !message.equals(getString(R.string.successfully_signed_off))&&
                    !message.equals(getString(R.string.successfully_signed_in))&&
                    !message.equals(getString(R.string.successfully_signed_out))&&
                    !message.equals(getString(R.string.keel_boat_access_granted))&&
                    !message.equals(pre.getString("feedback_message"))){
                llFeedbackLayout.setBackgroundColor(getResources().getColor(R.color.white));
                llFeedbackYesLayout.setVisibility(View.GONE);
                rlFeedbackBack.setVisibility(View.VISIBLE);
            }else{
                // Messages in the list get the welcome background and the Yes button, and the back
                // control is hidden.
                llFeedbackLayout.setBackgroundColor(getResources().getColor(R.color.welcomescreen_backgroung));
                llFeedbackYesLayout.setVisibility(View.VISIBLE);
                rlFeedbackBack.setVisibility(View.GONE);
            }
        }
        addListeners();
        return rootView;
    }

    /**
     * Method to point views from Xml to java Class
     */
    public void setupViews() {
        rlFeedbackBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_feedback_back);
        tvFeedbackActionbarTitle=(TextView)rootView.findViewById(R.id.text_view_feedback_actionbar_title);
        tvFeedbackText=(TextView)rootView.findViewById(R.id.text_view_feedback_text);
        llFeedbackLayout=(LinearLayout)rootView.findViewById(R.id.linear_layout_feedback_layout);
        llFeedbackYesLayout=(LinearLayout)rootView.findViewById(R.id.linear_layout_feedback_yes_layout);
        btnFeedbackYes=(Button)rootView.findViewById(R.id.button_feedback_yes);
    }

    /**
     * Method to add listeners for views
     */
    public void addListeners() {

        rlFeedbackBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Yes does nothing beyond leaving the screen, the same as the back control.
        btnFeedbackYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().onBackPressed();

            }
        });


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


}
