/*
 * Shows one club member's details loaded from the server and lets the user call, text or email
 * that member. onCreateView reads the club and member from the arguments, binds the views, builds
 * the progress dialog, starts the member request and then attaches the click listeners. The
 * response handler fills memberDetail and the text views, then hides rows for missing or
 * non-displayed data. The contact listeners read memberDetail at click time, so they act on
 * whatever the last response loaded. A first row carrying Status 1 or 2 is treated as an
 * authorization failure instead of member data.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Member;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :  MemberDetailFragment shows a club member's details and contact options
 */
public class MemberDetailFragment extends Fragment {
    /**
     * memberDetail stays null until the request returns at least one row; until then the phone and
     * SMS listeners find no number and the email listener does nothing.
     */
    RelativeLayout rlMemberdetailBack;
    TextView tvMemberDetailName, tvMemberDetailShortName, tvMemberDetailPartnerName, tvMemberDetailMobilePhone, tvMemberDetailHomePhone, tvMemberDetailEmail, tvMemberDetailChildrenName;
    ImageView ivMemberDetailMobilePhone, ivMemberDetailHomePhone, ivMemberDetailSMSMobilePhone, ivMemberdetailEmail;
    LinearLayout llMemberDetailPartnerLayout, llMemberDetailHomePhoneLayout, llMemberDetailMobilePhoneLayout, llMemberDetailInformation, llMemberdetailChildrenLayout, llMemberdetailEmailLayout, llMemberDetailContactLayout;
    View rootView, vwMemberdetailHomephonelayout;
    Preferences preference;
    ProgressDialog mProgressDialog;
    FirebaseAnalytics firebaseAnalytics;
    MarshMallowPermission marshMallowPermission;
    ClubDetail clubDetail;
    JSONObject jsonobject;
    Member memberDetail;

    public MemberDetailFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null and hold "club_detail"; its club id names the preference
        // removed when the server reports an authorization failure.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The cast requires the fragment's context to be an Activity.
        firebaseAnalytics.setCurrentScreen((Activity) getContext(), "MemberDetailFragment", "MemberDetailFragment");
        // A retained instance is kept across configuration changes, so fields such as memberDetail
        // survive a rotation.
        setRetainInstance(true);

        preference = new Preferences(getActivity());

        rootView = inflater.inflate(R.layout.fragmentmemberdetail, container, false);
        marshMallowPermission = new MarshMallowPermission(getActivity());
        setupViews();
        // The dialog must exist before getMemberDetail runs, because that method shows it. Being
        // non-cancelable, it goes away only when a request callback dismisses it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // The member passed in supplies only the club id and member id for the request; the
        // displayed data comes from the response.
        Member member = (Member) getArguments().getSerializable("member");

        // setupViews has already run, so the response handler can write into bound views.
        getMemberDetail(member);
        addListeners();
        return rootView;
    }

    /**
     * On Detach
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        // The root view has to be focusable and focused, or the key listener below would never
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts once, on its release; other keys keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    MemberDetailFragment.this.getActivity().onBackPressed();
                }
                // Back is consumed on both press and release, so only the release-time
                // onBackPressed call acts and the default handling does not run too.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    /**
     * Setup all the views in the screen
     */
    public void setupViews() {
        // Must run after rootView is inflated; the listeners and the response handler use these
        // fields.
        rlMemberdetailBack = rootView.findViewById(R.id.relative_layout_memberdetail_back);
        tvMemberDetailName = rootView.findViewById(R.id.text_view_member_detail_name);
        tvMemberDetailPartnerName = rootView.findViewById(R.id.text_view_member_detail_partnername);
        tvMemberDetailMobilePhone = rootView.findViewById(R.id.text_view_member_detail_mobilephone);
        tvMemberDetailHomePhone = rootView.findViewById(R.id.text_view_member_detail_homephone);
        llMemberDetailPartnerLayout = rootView.findViewById(R.id.linear_layout_memberdetail_partner_layout);
        llMemberDetailMobilePhoneLayout = rootView.findViewById(R.id.linear_layout_memberdetail_mobilephonelayout);
        llMemberDetailHomePhoneLayout = rootView.findViewById(R.id.linear_layout_memberdetail_homephonelayout);
        ivMemberDetailMobilePhone = rootView.findViewById(R.id.image_view_memberdetail_mobilephone);
        ivMemberDetailHomePhone = rootView.findViewById(R.id.image_view_memberdetail_homephone);
        ivMemberDetailSMSMobilePhone = rootView.findViewById(R.id.image_view_memberdetail_smsmobilephone);
        tvMemberDetailShortName = rootView.findViewById(R.id.text_view_memberdetail_shortname);
        llMemberDetailInformation = rootView.findViewById(R.id.linear_layout_memberdetail_information);
        vwMemberdetailHomephonelayout = rootView.findViewById(R.id.view_memberdetail_homephonelayout);
        tvMemberDetailChildrenName = rootView.findViewById(R.id.text_view_member_detail_childrenname);
        llMemberdetailChildrenLayout = rootView.findViewById(R.id.linear_layout_memberdetail_children_layout);
        llMemberdetailEmailLayout = rootView.findViewById(R.id.linear_layout_memberdetail_email_layout);
        tvMemberDetailEmail = rootView.findViewById(R.id.text_view_member_detail_email);
        ivMemberdetailEmail = rootView.findViewById(R.id.image_view_memberdetail_email);
        llMemberDetailContactLayout = rootView.findViewById(R.id.linear_layout_member_detail_contact_layout);
    }

    /* from: 0 places a call, 1 opens an SMS */
    public void dialAndTextListener(String phoneNo, int from) {
        // The CALL_PHONE check guards both the call and the SMS branch. When permission is
        // missing, the request is made but nothing is dialled, so the user has to tap again after
        // granting.
        if (!marshMallowPermission.checkPermissionForcallphone())
            marshMallowPermission.requestPermissionforcallphone();
        else {
            // A null or empty number only shows a toast. This is also the path taken when no
            // member data has loaded yet.
            if (phoneNo != null && !phoneNo.equals("")) {
                // Any from value other than 0 or 1 does nothing.
                if (from == 0) {
                    // ACTION_CALL places the call directly, without a dialer confirmation screen,
                    // which is why the permission check above is needed.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + phoneNo));
                    startActivity(callIntent);
                } else if (from == 1) {
                    // ACTION_VIEW with an sms: URI opens a messaging app addressed to the number
                    // rather than sending anything.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:" + phoneNo));
                    startActivity(smsIntent);
                }
            } else
                Toast.makeText(getActivity(), getString(R.string.phone_number_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Called after the request is started; each contact click handles a null memberDetail, so
     * tapping before the response arrives cannot crash.
     */
    public void addListeners() {
        rlMemberdetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberDetailFragment.this.getActivity().onBackPressed();
            }
        });

        ivMemberDetailMobilePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mobile phone icon places a call (from = 0).
                dialAndTextListener(memberDetail == null ? null : memberDetail.getMobilePhone(), 0);
            }
        });

        ivMemberDetailHomePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home phone icon also places a call, using the home number.
                dialAndTextListener(memberDetail == null ? null : memberDetail.getHomePhone(), 0);
            }
        });

        ivMemberDetailSMSMobilePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS icon reuses the mobile number with from = 1 to open messaging.
                dialAndTextListener(memberDetail == null ? null : memberDetail.getMobilePhone(), 1);
            }
        });
        ivMemberdetailEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memberDetail == null) return;
                try {
                    // The mailto URI carries the member's address. With no app able to handle it,
                    // startActivity throws and the catch shows a toast instead.
                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", memberDetail.geteMail(), null));
                    startActivity(email);
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.no_email_installed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void getMemberDetail(final Member member) {
        try {
            final ServiceManager serviceManager = ServiceManager.getInstance(getContext());
            // The URL is built from the stored preferences together with the member's club and
            // member ids.
            String requestURL = Common.constructMembersURL(getContext(), preference, member.getClubId(), member.getMemberId(), 1);
            // Both onSuccess and onFailure dismiss the dialog, so it closes after either outcome.
            mProgressDialog.show();
            serviceManager.makeJSONArrayRequest(requestURL, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    mProgressDialog.dismiss();
                    try {
                        if (response.length() > 0) {
                            jsonobject = response.getJSONObject(0);
                            // optInt gives 0 when Status is absent, so ordinary member rows pass
                            // this check.
                            int status = jsonobject.optInt("Status");
                            // On status 1 or 2, the feedback message is shown for the saved tab
                            // (default 0) and the club's stored entry is removed. Returning here
                            // leaves every view unfilled.
                            if (status == 1 || status == 2) {
                                int fromTab = preference.getInt("selected_tab", 0);
                                Common.showFeedbackMessage(getActivity(), Common.Feedback.AUTHORIZATION_FAILED, fromTab);
                                preference.remove(String.valueOf(clubDetail.getClubId()));
                                return;
                            }
                        }
                        // Each row replaces memberDetail and rewrites the views, so with several
                        // rows the last one wins. An empty array changes nothing and leaves
                        // memberDetail null.
                        for (int index = 0; index < response.length(); index++) {
                            jsonobject = response.getJSONObject(index);
                            memberDetail = new Member(jsonobject);
                            tvMemberDetailName.setText(memberDetail.getFirstName() + " " + memberDetail.getLastName());
                            tvMemberDetailPartnerName.setText(memberDetail.getPartnerName());
                            tvMemberDetailMobilePhone.setText(memberDetail.getMobilePhone());
                            tvMemberDetailHomePhone.setText(memberDetail.getHomePhone());
                            tvMemberDetailEmail.setText(memberDetail.geteMail());
                            // getChildren() must not return null, since its length is read right
                            // away.
                            String childrenNames = memberDetail.getChildren();
                            // Children are expected as JSON array text. Stripping the outer
                            // brackets and the quotes turns ["Ann","Ben"] into Ann,Ben. A missing
                            // or one-character text is left as it is.
                            childrenNames = childrenNames.length() < 2 ? childrenNames : childrenNames.substring(1, childrenNames.length() - 1).replaceAll("\"", "");
                            // Ann,Ben becomes Ann, Ben. A name that itself contains a comma gets
                            // the same spacing.
                            childrenNames = childrenNames.replaceAll(",", ", ");
                            tvMemberDetailChildrenName.setText(childrenNames);
                            // Initials are the first-name letter followed by the last-name letter,
                            // so Jane Smith shows JS. An empty name gives no letter.
                            String lastInitial = memberDetail.getLastName().isEmpty() ? "" : String.valueOf(memberDetail.getLastName().charAt(0));
                            String firstInitial = memberDetail.getFirstName().isEmpty() ? "" : String.valueOf(memberDetail.getFirstName().charAt(0));
                            tvMemberDetailShortName.setText(firstInitial + lastInitial);
                            if (memberDetail.getPartnerName() == null || memberDetail.getPartnerName().equals(""))
                                llMemberDetailPartnerLayout.setVisibility(View.GONE);
                            // An empty list "[]" has length 2, so the substring step leaves an
                            // empty text and this row is hidden.
                            if (tvMemberDetailChildrenName.getText().length() == 0)
                                llMemberdetailChildrenLayout.setVisibility(View.GONE);
                            // The whole information block goes only when both the partner and the
                            // children rows have nothing to show.
                            if ((memberDetail.getPartnerName() == null || memberDetail.getPartnerName().equals("")) && tvMemberDetailChildrenName.getText().length() == 0)
                                llMemberDetailInformation.setVisibility(View.GONE);
                            if (memberDetail.getMobilePhone() == null || memberDetail.getMobilePhone().equals(""))
                                llMemberDetailMobilePhoneLayout.setVisibility(View.GONE);
                            if (memberDetail.getHomePhone() == null || memberDetail.getHomePhone().equals(""))
                                llMemberDetailHomePhoneLayout.setVisibility(View.GONE);
                            // The email row stays only when the member's display-email flag is
                            // true.
                            if (memberDetail.getDisplayEmail() != true)
                                llMemberdetailEmailLayout.setVisibility(View.GONE);
                            // When the mobile-display flag is not true, both phone rows are
                            // hidden, even if numbers are present.
                            if (memberDetail.getDisplayMobilePhone() != true) {
                                llMemberDetailMobilePhoneLayout.setVisibility(View.GONE);
                                llMemberDetailHomePhoneLayout.setVisibility(View.GONE);
                            }
                            if (tvMemberDetailEmail.getText().equals("") || tvMemberDetailEmail.getText() == null) {
                                llMemberdetailEmailLayout.setVisibility(View.GONE);
                            }
                            // Every branch here only sets GONE and never restores VISIBLE. With
                            // several rows, a row hidden for an earlier member stays hidden. The
                            // contact block disappears once all three contact rows are gone.
                            if (llMemberdetailEmailLayout.getVisibility() == View.GONE && llMemberDetailMobilePhoneLayout.getVisibility() == View.GONE && llMemberDetailHomePhoneLayout.getVisibility() == View.GONE) {
                                llMemberDetailContactLayout.setVisibility(View.GONE);
                            }

                        }
                    } catch (JSONException e) {
                        // A malformed row stops the loop; views filled from earlier rows keep
                        // their values.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    mProgressDialog.dismiss();
                    // A network or server failure only tells the user to try later; the screen
                    // stays empty.
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // Failures while building or sending the request, such as a null member, are only
            // printed.
            e.printStackTrace();
        }
    }

}
