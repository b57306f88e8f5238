/*
 * Shows one keelboat crew member's name and initials with four role switches, and saves the switch
 * states to the server. The fragment arguments set the mode: a "member" object fills only the name
 * and sends the save to PostKeelboatMember, while a "crews" object also loads the current roles
 * and sends it to UpdateKeelboatMember. Saving runs updateKeelBoatMember, then on success
 * getKeelBoatMembers re-reads the crew list, then back() leaves the screen; a failed re-read
 * clears the stored boat selection and shows a not-authorised alert. Both requests use the stored
 * "keelBoatId" preference and the phone token derived from it.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.RequestParams;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetCrews;
import com.zalmenix.Sailor.model.Member;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;

public class CrewMemberDetailFragment extends Fragment{

    View rootView;
    RelativeLayout rlCrewMemberdetailBack;
    TextView tvCrewMemberDetailName;
    TextView tvCrewMemberDetailShortName;
    Switch sthFragmentCrewMemberDetailSkipper,sthFragmentCrewMemberDetailOwner,sthFragmentCrewMemberDetailAuthorised,sthFragmentCrewMemberDetailCrew;
    Button btnCrewMemberDetailSaveUpdate;
    Preferences pre;
    ProgressDialog mProgressDialog;
    /**
     * One of member and crews is expected from the arguments; member is checked first, so when
     * both are present the crews data is ignored.
     */
    Member member;
    GetCrews crews;
    /**
     * Endpoint for the save request, chosen in onCreateView by which argument is present; it stays
     * null when neither is.
     */
    String url;
    ClubDetail clubDetail;
    /**
     * Argument "back"; getInt yields 0 when the key is absent. A value of 1 makes back() pop one
     * screen and leaves the crew switch as loaded; any other value pops two screens and forces the
     * crew switch on.
     */
    int back;
    MarshMallowPermission marshMallowPermission;
    FirebaseAnalytics firebaseAnalytics;


    public CrewMemberDetailFragment() {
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

        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        back = getArguments().getInt("back");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen((Activity) getContext(),"CrewMemberDetailFragment","CrewMemberDetailFragment");
        // Prevent the fragment from being recreated on rotate.
        setRetainInstance(true);
        pre = new Preferences(getActivity());
        rootView = inflater.inflate(R.layout.fragmentcrewmemberdetail, container,false);
        marshMallowPermission = new MarshMallowPermission(getActivity());
        // Initialize UIs.
        setupViews();

        // Set progress dialog properties.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        member = (Member) getArguments().getSerializable("member");
        crews =(GetCrews)getArguments().getSerializable("crews");

        // Filling the views needs setupViews to have run first; member takes precedence over
        // crews.
        if (member != null){
            getMemberDetail(member);
            url = PropertyReader.getInstance(getContext()).getServerURL()+"/api/c600/PostKeelboatMember";
        }else if (crews != null){
            getCrewDetail(crews);
            url = PropertyReader.getInstance(getContext()).getServerURL()+"/api/c600/UpdateKeelboatMember";
        }
        // To add listners to components.
        addListeners();

        // The track colours set here reflect the states loaded by getCrewDetail; the listeners
        // attached next keep each colour in step with later changes, including the forced check
        // below.
        switchValues(sthFragmentCrewMemberDetailCrew);
        switchValues(sthFragmentCrewMemberDetailSkipper);
        switchValues(sthFragmentCrewMemberDetailOwner);
        switchValues(sthFragmentCrewMemberDetailAuthorised);

        switchOnOff(sthFragmentCrewMemberDetailCrew);
        switchOnOff(sthFragmentCrewMemberDetailSkipper);
        switchOnOff(sthFragmentCrewMemberDetailOwner);
        switchOnOff(sthFragmentCrewMemberDetailAuthorised);

        // Runs after switchOnOff so the listener turns the crew track green; this overrides a
        // false crew flag loaded from crews.
        if (back != 1){
            sthFragmentCrewMemberDetailCrew.setChecked(true);
        }
        return rootView;
    }

    /**
     * Sets the track drawable to match the current checked state, green when on and grey when off;
     * setting the same checked value again leaves the state unchanged.
     */
    public void switchValues(Switch swtichvalue){

        if (swtichvalue.isChecked()){
            swtichvalue.setChecked(true);
            swtichvalue.setTrackDrawable(getContext().getDrawable(R.drawable.switchtrackgreen));
        }else{
            swtichvalue.setChecked(false);
            swtichvalue.setTrackDrawable(getContext().getDrawable(R.drawable.switchtrackgrey));
        }
    }

    /**
     * The listener recolours the track on every toggle, whether it comes from the user or from a
     * setChecked call.
     */
    public void switchOnOff(final Switch switchonoff){
        switchonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The toggle is enabled
                    switchonoff.setTrackDrawable(getContext().getDrawable(R.drawable.switchtrackgreen));

                } else {
                    // The toggle is disabled
                    switchonoff.setTrackDrawable(getContext().getDrawable(R.drawable.switchtrackgrey));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * To Find Out Id of UI components.
     */

    public void setupViews(){

        rlCrewMemberdetailBack = (RelativeLayout)rootView.findViewById(R.id.relative_layout_crew_memberdetail_back);
        tvCrewMemberDetailName = (TextView)rootView.findViewById(R.id.text_view_crew_member_detail_name);
        tvCrewMemberDetailShortName = (TextView)rootView.findViewById(R.id.text_view_crew_memberdetail_shortname);
        sthFragmentCrewMemberDetailSkipper = (Switch)rootView.findViewById(R.id.switch_fragment_crew_member_detail_skipper);
        sthFragmentCrewMemberDetailOwner = (Switch)rootView.findViewById(R.id.switch_fragment_crew_member_detail_owner);
        sthFragmentCrewMemberDetailAuthorised = (Switch)rootView.findViewById(R.id.switch_fragment_crew_member_detail_authorised);
        btnCrewMemberDetailSaveUpdate = (Button)rootView.findViewById(R.id.button_fragment_crew_member_detail_save_update);
        sthFragmentCrewMemberDetailCrew =(Switch)rootView.findViewById(R.id.switch_fragment_crew_member_detail_crew);
    }

    /**
     * Add listeners to the components of the UI.
     */

    public void addListeners(){

        rlCrewMemberdetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The progress dialog is not cancelable. Only the callbacks in getKeelBoatMembers and a
        // failed save dismiss it.
        btnCrewMemberDetailSaveUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                if (member != null){
                    int memberId = member.getMemberId();
                    updateKeelBoatMember(memberId);
                }else{
                    // In crews mode the member id arrives as a string and must be a decimal
                    // integer for parseInt.
                    int memberId = Integer.parseInt(crews.getMemberId());
                    updateKeelBoatMember(memberId);
                }
            }
        });
    }

    /**
     * Shows "First Last" and the two initials, e.g. Jane Smith gives JS. Both names must be
     * non-null and non-empty, since charAt(0) throws on an empty string.
     */
    private void getMemberDetail(Member member){

        tvCrewMemberDetailName.setText(member.getFirstName()+" "+ member.getLastName());
        String initialLastName = String.valueOf(member.getLastName().charAt(0));
        String intialFirstName = String.valueOf(member.getFirstName().charAt(0));
        tvCrewMemberDetailShortName.setText(intialFirstName+initialLastName);
    }

    public void getCrewDetail(GetCrews crews){

        tvCrewMemberDetailName.setText(crews.getCrewFirstName()+" " +crews.getCrewLastName());
        String initialLastname = String.valueOf(crews.getCrewLastName().charAt(0));
        String initialFirstname = String.valueOf(crews.getCrewFirstName().charAt(0));
        tvCrewMemberDetailShortName.setText(initialFirstname+initialLastname);

        sthFragmentCrewMemberDetailSkipper.setChecked(crews.getSkipper());
        sthFragmentCrewMemberDetailOwner.setChecked(crews.getOwner());
        sthFragmentCrewMemberDetailAuthorised.setChecked(crews.getAuthorizeToUpdate());
        sthFragmentCrewMemberDetailCrew.setChecked(crews.getCrew());

        // getClubMember() is a Boolean that may be null; null and false both lock Skipper, Owner
        // and Authorised, so only Crew can be changed, while the loaded values of the locked three
        // are still sent on save.
        if (crews.getClubMember() == null || crews.getClubMember().equals(false)){
            sthFragmentCrewMemberDetailSkipper.setEnabled(false);
            sthFragmentCrewMemberDetailOwner.setEnabled(false);
            sthFragmentCrewMemberDetailAuthorised.setEnabled(false);
            sthFragmentCrewMemberDetailSkipper.setClickable(false);
            sthFragmentCrewMemberDetailOwner.setClickable(false);
            sthFragmentCrewMemberDetailAuthorised.setClickable(false);
        }
    }

    /**
     * Builds the save body from the stored keelboat id, the given member id, the four switch
     * states read at click time and the phone token. The "keelBoatId" preference must hold a
     * decimal integer, or parseInt throws before any request is sent.
     */
    public void updateKeelBoatMember(int memberid){

        RequestParams params = new RequestParams();
        params.put("KeelboatId", Integer.parseInt(pre.getString("keelBoatId")));
        params.put("MemberId",memberid);
        params.put("Owner", sthFragmentCrewMemberDetailOwner.isChecked());
        params.put("Crew", sthFragmentCrewMemberDetailCrew.isChecked());
        params.put("Skipper", sthFragmentCrewMemberDetailSkipper.isChecked());
        params.put("AuthorisedToUpdate", sthFragmentCrewMemberDetailAuthorised.isChecked());
        params.put("TokenId",Common.getPhoneToken(pre,pre.getString("keelBoatId")));


        // Only a success continues to getKeelBoatMembers, which then dismisses the dialog; on
        // failure the dialog is dismissed here, and the toast is shown only while the fragment is
        // still attached.
        ServiceManager.getInstance(getContext()).putRequest(url, params, new ServiceManager.RequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("Post Token","Success");

                getKeelBoatMembers();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("Post Token","Failed");
                mProgressDialog.dismiss();
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requests the crew list. A successful response closes the screen. A failed request is
     * handled as "not authorised".
     */
    public void getKeelBoatMembers(){
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        // The boat id and the phone token are path segments, e.g. .../GetCrews/12/<token> for boat
        // id 12.
        final String url = PropertyReader.getInstance(getContext()).getServerURL()+"/api/c600/GetCrews/"+pre.getString("keelBoatId")+"/"+Common.getPhoneToken(pre,pre.getString("keelBoatId"));

        serviceManager.makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                mProgressDialog.dismiss();
                back();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                mProgressDialog.dismiss();

                // Clears the entry stored under the boat id itself before clearing "keelBoatId";
                // the order matters because once "keelBoatId" is null that first key can no longer
                // be looked up. After this no boat is selected.
                pre.putString(pre.getString("keelBoatId"), null);
                pre.putString("keelBoatId",null);
                pre.putString("keelBoatName",null);

                alert();
            }
        });
    }

    /**
     * The OK button pops two screens. Because the dialog is cancelable, a back press or an outside
     * tap only closes the dialog and pops nothing.
     */
    public void alert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getString(R.string.not_authorised_to_update));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getActivity().onBackPressed();
                        getActivity().onBackPressed();
                    }
                });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Pops one screen when opened with back == 1, otherwise two.
     */
    public void back(){
        if (back == 1){
            getActivity().onBackPressed();
        }else {
            getActivity().onBackPressed();
            getActivity().onBackPressed();
        }
    }
}
