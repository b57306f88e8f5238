/*
 * Shows a form for requesting a free trial at a club and posts the entries as JSON to the server.
 * onCreateView reads the club from the arguments, pre-fills the dial code from the SIM's country,
 * finds the views, and fills the heading lines according to the saved "selected_tab". It then sets
 * the club name, hides the activity's bottom navigation whenever an input gains focus, and wires
 * the back, background and submit taps. Each of those three taps shows the bottom navigation
 * again. The scroll listener toggles a compact title.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFreeTrialFragment extends Fragment {

    // All TextViews
    TextView tvRequestFreeTrialClubOrClass, tvRequestFreeTrialFragmentActionbarTitle, tvRequestFreeTrialLine0,
            tvRequestFreeTrialLine1, tvRequestFreeTrialLine2, tvRequestFreeTrialLine3;

    //All Buttons
    Button btnRequestFreeTrialSubmit;

    // All EditText
    EditText etRequestFreeTrialName, etRequestFreeTrialEmail, etRequestFreeTrialCountryDialCode,
            etRequestFreeTrialPhone, etRequestFreeTrialAnythingElse;

    //NestedScrollView
    NestedScrollView nsListenerRequestFreeTrial;

    ///All Layout
    RelativeLayout rlRequestFreeTrailBack, rlBottomNavigation;

    //LinearLayout
    LinearLayout llFreeTrial;

    //Shared Preferences
    Preferences pre;

    // Club model
    ClubDetail clubDetail;

    // Fire base Analytics
    FirebaseAnalytics firebaseAnalytics;

    /**
     * Upper-cased SIM country ISO code, compared against the second field of each
     * DialingCountryCode entry.
     */
    String contryId;

    /**
     * Stays null unless a DialingCountryCode entry matches contryId.
     */
    String contryDialCode = null;

    //View
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout
        rootView = inflater.inflate(R.layout.fragmentrequestfreetrial, container, false);
        // Created before showTextView, which reads "selected_tab" from it.
        pre = new Preferences(getContext());
        Bundle bundle = this.getArguments();
        // Requires a ClubDetail under "club_detail"; its long name fills the club field, which is
        // also sent as "Club".
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "RequestFreeTrialFragment", "RequestFreeTrialFragment");
        // Runs before findViews, so getCountryDialCode looks up the views itself in order to write
        // the dial code.
        getCountryDialCode();
        findViews();
        showTextView();
        // Set club name to tvRequestFreeTrialClubOrClass
        tvRequestFreeTrialClubOrClass.setText(clubDetail.getLongName());
        // Needs the EditTexts found first; it attaches focus listeners to all five inputs.
        hideBottomNavigation();
        addListener();
        return rootView;
    }

    // Find View By IDs
    public void findViews()
    {
        // Layout back_request_free_trail_program
        rlRequestFreeTrailBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_request_free_trail_back);
        // EditText request_free_trail_name
        etRequestFreeTrialName = (EditText) rootView.findViewById(R.id.edit_text_request_free_trial_name);
        // TextView tvRequestFreeTrialClubOrClass
        tvRequestFreeTrialClubOrClass = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_club_or_class);
        //EditText etRequestFreeTrialEmail
        etRequestFreeTrialEmail = (EditText) rootView.findViewById(R.id.edit_text_request_free_trial_email);
        // EditText request_free_trial_country_dial_code
        etRequestFreeTrialCountryDialCode = (EditText) rootView.findViewById(R.id.edit_text_request_free_trial_country_dial_code);
        // EditText etRequestFreeTrialPhone
        etRequestFreeTrialPhone = (EditText) rootView.findViewById(R.id.edit_text_request_free_trial_phone);
        // EditText request_free_trial_anything_else
        etRequestFreeTrialAnythingElse = (EditText) rootView.findViewById(R.id.edit_text_request_free_trial_anything_else);
        // Button request_free_trial_submit
        btnRequestFreeTrialSubmit = (Button) rootView.findViewById(R.id.button_request_free_trial_submit);
        // NestedScrollView nsListenerRequestFreeTrial
        nsListenerRequestFreeTrial = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_listener_request_free_trial);
        // TextView tvRequestFreeTrialFragmentActionbarTitle
        tvRequestFreeTrialFragmentActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_fragment_actionbar_title);
        // TextView tvRequestFreeTrialLine0
        tvRequestFreeTrialLine0 = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_line0);
        // TextView tvRequestFreeTrialLine1
        tvRequestFreeTrialLine1 = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_line1);
        // TextView tvRequestFreeTrialLine2
        tvRequestFreeTrialLine2 = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_line2);
        // TextView tvRequestFreeTrialLine3
        tvRequestFreeTrialLine3 = (TextView) rootView.findViewById(R.id.text_view_request_free_trial_line3);
        // RelativeLayout relative_layout_bottom_navigation
        rlBottomNavigation = (RelativeLayout) getActivity().findViewById(R.id.relative_layout_bottom_navigation);
        // LinearLayout llFreeTrial
        llFreeTrial = (LinearLayout) rootView.findViewById(R.id.linear_layout_request_free_trial);
    }

    /**
     * Each of the three taps makes the bottom navigation visible again, undoing the hide done on
     * input focus.
     */
    public void addListener()
    {
        // Back to previous class, club, regatta when click on back
        rlRequestFreeTrailBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Restored before leaving, since this fragment may have hidden a view that belongs
                // to the activity.
                rlBottomNavigation.setVisibility(View.VISIBLE);
                getActivity().onBackPressed();
            }
        });
        /* Close keyboard when you tap on background
          InputMethodManager type will be used to hide keypad when you
             * tap on background
             */
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getContext().INPUT_METHOD_SERVICE);
        //Listen on background click
        llFreeTrial.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                rlBottomNavigation.setVisibility(View.VISIBLE);
                //hide keyboard
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        //To send the request free trial
        btnRequestFreeTrialSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlBottomNavigation.setVisibility(View.VISIBLE);
                //hide keyboard
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The two checks run separately, so when both fields are empty both errors show at
                // once.
                if(etRequestFreeTrialName.length() == 0)
                    etRequestFreeTrialName.setError("Enter your Name");
                if(etRequestFreeTrialEmail.length() == 0)
                    etRequestFreeTrialEmail.setError("Enter your e-mail");
                // The request goes out only when name and email each hold at least one character.
                // Phone and description may be empty.
                if(etRequestFreeTrialName.length() >= 1 && etRequestFreeTrialEmail.length() >= 1)
                {
                    // Get phone number
                    String phone = etRequestFreeTrialCountryDialCode.getText().toString() + etRequestFreeTrialPhone.getText().toString();
                    // Create instance of server connection
                    ServiceManager serviceManager = ServiceManager.getInstance(getContext());
                    //Make URL string
                    String actionUrl = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c900/";

                    JSONObject js = new JSONObject();
                    try
                    {
                        js.put("Name", etRequestFreeTrialName.getText().toString());
                        // Club is read from the text view, which onCreateView set to the club's
                        // long name.
                        js.put("Club", tvRequestFreeTrialClubOrClass.getText().toString());
                        js.put("Email", etRequestFreeTrialEmail.getText().toString());
                        js.put("Phone", phone);
                        js.put("Description", etRequestFreeTrialAnythingElse.getText().toString());
                    }
                    catch (JSONException e)
                    {
                        // If a put fails, the object is still posted with whatever keys were added
                        // before the failure.
                        e.printStackTrace();
                    }
                    // request is posted to the server
                    serviceManager.postUrl(js, actionUrl);
                    /*
                    *To show Feed back dialog
                    */
                    int selected_tab = pre.getInt("selected_tab", 0);// default is 0
                    //to show feedback dialog in feedback class
                    Common.showFeedbackMessage(getActivity(), Common.Feedback.REQUEST_SENT_SUCCESSFULLY, selected_tab);

                }
            }
        });

        // Set TextView tvRequestFreeTrialFragmentActionbarTitle Hidden
        tvRequestFreeTrialFragmentActionbarTitle.setVisibility(View.GONE);
        //show text view based on nested scroll
        nsListenerRequestFreeTrial.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // when scrolled down
                if (scrollY >= 1)
                    //set text view visible
                    tvRequestFreeTrialFragmentActionbarTitle.setVisibility(View.VISIBLE);
                else if(scrollX == 0)
                    //set text view gone
                    tvRequestFreeTrialFragmentActionbarTitle.setVisibility(View.GONE);
            }
        });
    }
    /*
 * To get Country Code
 */
    public String getCountryDialCode()
    {
        // Finds the views itself because onCreateView calls this before its own findViews call.
        findViews();
        // Default written first; it stays when no entry matches the SIM country.
        etRequestFreeTrialCountryDialCode.setText("+61");
        // Get Country Code
        TelephonyManager mTelephonyMngr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Read from the SIM and upper-cased so it can be compared with the upper-case codes in the
        // array.
        contryId = mTelephonyMngr.getSimCountryIso().toUpperCase();
        String[] arrContryCode = getResources().getStringArray(R.array.DialingCountryCode);
        for (int i = 0; i < arrContryCode.length; i++)
        {
            // Each entry is "<dial code>,<ISO code>", so arrDial[0] is the dial code and
            // arrDial[1] the country. For example, an entry "+1,US" would match a SIM whose ISO
            // code is "us". The first match wins.
            String[] arrDial = arrContryCode[i].split(",");
            if (arrDial[1].trim().equals(contryId.trim()))
            {
                contryDialCode = arrDial[0];
                etRequestFreeTrialCountryDialCode.setText(contryDialCode);
                break;
            }
        }
        return contryDialCode;
    }
    /*
     * To show text view
     */
    public void showTextView()
    {
        // Tab 0 selects the club wording and tab 2 the class wording. Any other value leaves the
        // lines as the layout defines them.
        int selected_tab = pre.getInt("selected_tab", 0);
        if (selected_tab == 0)
        {
            tvRequestFreeTrialLine0.setText(getText(R.string.free_trial_club_line0));
            tvRequestFreeTrialLine1.setText(getText(R.string.free_trial_club_line1));
            tvRequestFreeTrialLine2.setText(getText(R.string.free_trial_club_line2));
            tvRequestFreeTrialLine3.setText(getText(R.string.free_trial_club_line3));
        }
        else if (selected_tab == 2)
        {
            tvRequestFreeTrialLine0.setText(getText(R.string.free_trial_class_line0));
            tvRequestFreeTrialLine1.setText(getText(R.string.free_trial_class_line1));
            tvRequestFreeTrialLine2.setText(getText(R.string.free_trial_club_line2));
            tvRequestFreeTrialLine3.setText(getText(R.string.free_trial_class_line3));
        }
    }

    /**
     * Only hides the bar when focus is gained; losing focus leaves it hidden until back, a
     * background tap or submit shows it again.
     */
    public void hideBottomNavigationOnFocus(EditText et)
    {
        // When keyboard appears
        et.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus){
                    rlBottomNavigation.setVisibility(View.GONE);
                }
            }
        });
    }

    // hide bottom navigation when an input field gets focus
    public void hideBottomNavigation()
    {
        // All five inputs get the listener, including the dial code field.
        hideBottomNavigationOnFocus(etRequestFreeTrialName);
        hideBottomNavigationOnFocus(etRequestFreeTrialEmail);
        hideBottomNavigationOnFocus(etRequestFreeTrialPhone);
        hideBottomNavigationOnFocus(etRequestFreeTrialAnythingElse);
        hideBottomNavigationOnFocus(etRequestFreeTrialCountryDialCode);
    }
}
