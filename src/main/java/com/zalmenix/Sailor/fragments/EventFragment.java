/*
 * Shows the details of one event passed in as a serialized Program under the "program" argument.
 * onCreateView reads that Program, then runs setupViews, setValues, showAndHideValues and
 * addListeners in that order, because each step uses the view fields bound by setupViews and the
 * Program. showAndHideValues hides sections whose data is empty and then reads the visibility it
 * has just set to decide which headings and separators remain. The call button asks for the
 * phone-call permission when it is missing and otherwise dials; onRequestPermissionsResult dials
 * once the permission is granted under request code 10. The attendees button pushes an
 * AttendeesFragment for the current tab, and both the back view and the hardware back key hand
 * control to the activity's onBackPressed.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.Program;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

/**
 * This class is used to display event details of a particular event
 */
public class EventFragment extends Fragment {

    View rootView;
    FirebaseAnalytics firebaseAnalytics;
    RelativeLayout rlEventFragmentBack;
    TextView tvEventName, tvEventStartDate, tvEventFinishDate, tvContactName, tvContactPhone, tvEventMessage;
    LinearLayout llEventContactMainLayout, llEventContactNameLayout, llEventContactPhoneNoLayout, llEventContactLayoutLabel, llEventMoreInfoLayoutLabel,
            llEventStartTimeLayout, llEventFinishTimeLayout,llEventFragmentBook,llEventFragmentShowAttendees,llEventBookingLayoutLabel;
    ImageView ivEventType,ivEventCall;
    /**
     * Event shown by this screen, read once from the arguments in onCreateView; every later method
     * dereferences it, so it must be set before they run.
     */
    Program program;
    MarshMallowPermission marshMallowPermission;
    View viewEventContactBaseView,viewEventTimeSeperator,viewEventMessageSeperator;
    Preferences pre;
    /**
     * Formatted start and finish texts; each stays null when its date is null or empty, and the
     * matching row is then hidden by showAndHideValues.
     */
    String startDateTimeString,finishDateTimeString;

    public EventFragment() {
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
        // Keeps this fragment instance across configuration changes, so the fields stay with the
        // instance when the view is rebuilt.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.fragmentevent, container, false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The cast requires the fragment to be hosted directly by an Activity context.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "EventFragment", "EventFragment");
        marshMallowPermission = new MarshMallowPermission(getActivity());
        pre = new Preferences(getContext());
        // Callers must put a Program under the "program" key; if the arguments bundle is missing,
        // this line fails before any view is filled.
        program = (Program) getArguments().getSerializable("program");
        setupViews();
        // Values are set before visibility is decided, and showAndHideValues relies on views
        // already bound here.
        setValues();
        showAndHideValues();
        addListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or the key listener below never receives
        // the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts once, on its release; other keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    getActivity().onBackPressed();
                }
                // Returning true for both the down and the up event of back consumes it
                // completely, so the default handling does not run as well and back acts only
                // once.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

    }

    /**
     * Method to point views from Xml to java Class
     */
    public void setupViews() {

        tvEventName = (TextView) rootView.findViewById(R.id.text_view_event_name);
        tvEventStartDate = (TextView) rootView.findViewById(R.id.text_view_event_start_date);
        tvEventFinishDate = (TextView) rootView.findViewById(R.id.text_view_event_finish_date);
        tvContactName = (TextView) rootView.findViewById(R.id.text_view_event_contact_name);
        tvContactPhone = (TextView) rootView.findViewById(R.id.text_view_event_contact_phone_no);
        tvEventMessage = (TextView) rootView.findViewById(R.id.text_view_event_message);
        ivEventCall = (ImageView) rootView.findViewById(R.id.image_view_event_call);
        ivEventType = (ImageView) rootView.findViewById(R.id.image_view_event_type);
        llEventContactMainLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_contact_layout);
        llEventContactNameLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_contact_name_layout);
        llEventContactPhoneNoLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_phone_no_layout);
        llEventContactLayoutLabel = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_contact_layout_label);
        viewEventContactBaseView = rootView.findViewById(R.id.view_event_contact_base_view);
        viewEventTimeSeperator = rootView.findViewById(R.id.view_fragment_time_bottom_line);
        llEventMoreInfoLayoutLabel = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_more_info_layout_label);
        rlEventFragmentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_event_back);
        viewEventMessageSeperator=rootView.findViewById(R.id.view_Event_message_seperator);
        llEventStartTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_start_time);
        llEventFinishTimeLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_event_finish_time);
        llEventFragmentBook=(LinearLayout)rootView.findViewById(R.id.linear_layout_event_fragment_book);
        llEventFragmentShowAttendees=(LinearLayout)rootView.findViewById(R.id.linear_layout_event_fragment_attendees);
        llEventBookingLayoutLabel=(LinearLayout)rootView.findViewById(R.id.linear_layout_event_booking_layout_label);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Request code 10 is the one handled here as the phone-call request; other codes are
        // ignored.
        switch (requestCode) {
            case 10: {
                // Only place the call if the call permission was actually granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && !program.getContactphone().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + program.getContactphone()));
                    startActivity(intent);
                }
            }
        }

    }

    /**
     * Method to set values to views
     */
    public void setValues() {

        // The event type icon is chosen by Common from the event's category.
        ivEventType.setImageResource(Common.getImageBasedOnEventDetailCategory(getContext(), program.getCategory()));
        tvEventName.setText("" + program.getTitle());

        if (program.getStart() != null && !program.getStart().equals("")) {
            // When the event ignores its start time, only the date is shown; otherwise the date
            // and the time are shown.
            if (program.getIgnorestarttime()) {
                startDateTimeString = DateUtils.formatDate(program.getStart());
            } else {
                startDateTimeString = DateUtils.formatDateAndTime(program.getStart());
            }
        }
        // Concatenating with "" turns a null value into the text "null", but in that case the
        // start row is hidden later.
        tvEventStartDate.setText("" + startDateTimeString);

        if (program.getFinish() != null && !program.getFinish().equals("")) {
            // Same rule as the start date: the finish time flag decides between a date-only and a
            // date-and-time text.
            if (program.getIgnorefinishtime()) {
                finishDateTimeString = DateUtils.formatDate(program.getFinish());
            } else {
                finishDateTimeString = DateUtils.formatDateAndTime(program.getFinish());
            }
        }
        tvEventFinishDate.setText("" + finishDateTimeString);
        tvEventMessage.setText("" + program.getMessage());

        // Empty contact fields leave the layout's own text in place; their rows are hidden in
        // showAndHideValues.
        if (!program.getContactname().equals("")) {
            tvContactName.setText("" + program.getContactname());
        }
        if (!program.getContactphone().equals("")) {
            tvContactPhone.setText("" + program.getContactphone());
        }
    }

    /**
     * Method to hide and show views
     */
    public void showAndHideValues() {
        if (program.getContactphone().isEmpty() && program.getWeblink().isEmpty() && program.getContactname().isEmpty()) {
            llEventContactMainLayout.setVisibility(View.INVISIBLE);
            llEventContactLayoutLabel.setVisibility(View.INVISIBLE);
        }
        // Without a web link there is nothing for the booking button to open, so it is removed
        // from the layout.
        if(program.getWeblink().equals("")){
            llEventFragmentBook.setVisibility(View.GONE);
        }
        if(!program.getDisplayAttendees()){
            llEventFragmentShowAttendees.setVisibility(View.GONE);
        }

        // The booking heading is reset to visible first, so that it depends only on the two
        // buttons checked next.
        llEventBookingLayoutLabel.setVisibility(View.VISIBLE);

        // The heading is dropped only when both the booking and the attendees buttons are gone;
        // with either one still shown it stays.
        if(llEventFragmentBook.getVisibility()==View.GONE&&llEventFragmentShowAttendees.getVisibility()==View.GONE){
            llEventBookingLayoutLabel.setVisibility(View.GONE);
        }

        if (program.getContactphone().equals("")) {
            llEventContactPhoneNoLayout.setVisibility(View.GONE);
        }
        // An empty contact name hides the whole contact section, including its heading, even when
        // a phone number or web link exists.
        if (program.getContactname().equals("")) {
            llEventContactMainLayout.setVisibility(View.GONE);
            llEventContactNameLayout.setVisibility(View.GONE);
            llEventContactLayoutLabel.setVisibility(View.GONE);
        }

        // A start or finish date that is null or empty removes its row, which matches the null
        // strings left by setValues.
        if (program.getStart() == null || program.getStart().equals("")) {
            llEventStartTimeLayout.setVisibility(View.GONE);
        }
        if (program.getFinish() == null || program.getFinish().equals("")) {
            llEventFinishTimeLayout.setVisibility(View.GONE);
        }

        // An empty message removes the more-info heading, the message text and its separator
        // together.
        if (program.getMessage().equals("")) {
            llEventMoreInfoLayoutLabel.setVisibility(View.GONE);
            tvEventMessage.setVisibility(View.GONE);
            viewEventMessageSeperator.setVisibility(View.GONE);
        }

        // While the more-info section is visible, the contact base line is hidden.
        if(llEventMoreInfoLayoutLabel.getVisibility()==View.VISIBLE){
            viewEventContactBaseView.setVisibility(View.GONE);
        }

        // The time separator is shown only when the more-info, contact and booking headings are
        // all gone; for example, an event with no message, no contact name, no web link and no
        // attendee display shows it, and any one of those present keeps it hidden.
        viewEventTimeSeperator.setVisibility(View.GONE);
        if(llEventMoreInfoLayoutLabel.getVisibility()==View.GONE&&llEventContactLayoutLabel.getVisibility()==View.GONE&&llEventBookingLayoutLabel.getVisibility()==View.GONE){
            viewEventTimeSeperator.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Method to add listeners for views
     */
    public void addListeners() {

        rlEventFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        llEventFragmentBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty-link check repeats the rule that hid this button, so a click with no
                // link does nothing.
                if(!program.getWeblink().equals("")){
                    String url = program.getWeblink();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });


        llEventFragmentShowAttendees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //AttendeesFragment
                AttendeesFragment attendeesFragment=new AttendeesFragment();
                Bundle bundle=new Bundle();
                // AttendeesFragment receives only the event id under the "eventId" key.
                bundle.putInt("eventId",program.getEventid());
                attendeesFragment.setArguments(bundle);
                // The tab index stored under "selected_tab" (0 when absent) picks which tab's back
                // stack receives the attendees screen.
                int selectedTab = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), selectedTab, attendeesFragment, null, true);
            }
        });

        ivEventCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!program.getContactphone().equals("")){
                    // Without the call permission this only requests it; the call is then placed
                    // in onRequestPermissionsResult, so a click never dials before the permission
                    // is granted.
                    if (!marshMallowPermission.checkPermissionForcallphone()) {
                        marshMallowPermission.requestPermissionforcallphone();
                    } else {
                        if(!program.getContactphone().equals("")){
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + program.getContactphone()));
                            startActivity(intent);
                        }
                    }
                }
            }
        });


    }

}
