/*
 * Shows an editable form for one stored keel boat and posts the edited values back to the server.
 * onCreateView binds the widgets and puts a numeric range filter on the measurement fields. It
 * then starts three requests: the kite rig list, the rig list, and the boat itself, chosen by the
 * "keelBoatId" preference. The answers can arrive in either order, so the boat's rig ids are kept
 * in fields, and both the list responses and the boat response try to select the matching spinner
 * entry. Spinner listeners turn a chosen position into rigId or kiteRigId through the parallel
 * aList and bList, and the update button sends those ids with the text fields through
 * Common.updateBoat.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetKeelBoats;
import com.zalmenix.Sailor.model.GetKiteRigs;
import com.zalmenix.Sailor.model.GetRigs;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a "club_detail" serializable argument, which it only passes on to the documents screen;
 * the boat itself is picked by the stored preference, not by an argument.
 */
public class UpdateBoatFragment extends Fragment {

    /**
     * Inflated layout; setupViews finds every widget in it, so it must be set before setupViews
     * runs.
     */
    View rootView;

    EditText etUpdateBoatName, etUpdateBoatDesign, etUpdateBoatSailno, etUpdateBoatHullColor, etUpdateBoatDraft,
            etUpdateBoatBeam, etUpdateBoatLoa, etUpdateBoatLwl, etUpdateBoatMastHeight, etUpdateBoatDisplacement,
            etUpdateBoatLaunchYear;

    /**
     * Rating and division values from the boat response are only displayed here; none of them is
     * among the values the update button sends.
     */
    TextView tvUpdateBoatPhs, tvUpdateBoatORCLongDistance, tvUpdateBoatORCWL, tvUpdateBoatORCClub, tvUpdateBoatORCClubNoSpin,
            tvUpdateBoatAMS, tvUpdateBoatAMSNoSpin, tvUpdateBoatDivisionName, tvUpdateBoatActionbarTitle;

    NestedScrollView nsUpdateBoat;
    RelativeLayout rlUpdateBoatBack;
    Button btnUpdateBoatUpdate, btnUpdateBoatCancel;

    /**
     * Source of the "keelBoatId" used both to load and to update the boat, and of the
     * "selected_tab" back stack index.
     */
    Preferences pre;
    ClubDetail clubDetail;

    /**
     * Spinner positions map to entries of aList and bList, not to ids directly.
     */
    Spinner spinnerUpdateBoatKiteRig, spinnerUpdateBoatRig;

    /**
     * Shown only while the boat request runs, and dismissed in both of its callbacks; being
     * cancelable, the user can close it early, which does not stop the request.
     */
    ProgressDialog mProgressDialog;

    /**
     * Holds the last element parsed in getRig and is only read inside that loop.
     */
    JSONObject rigObject;
    /**
     * Rig models in response order, so adapter position i, array[i] and bList entry i all describe
     * rigs.get(i). getRig creates this list empty before its request, so loadData can loop over it
     * even if the boat answers first.
     */
    ArrayList<GetRigs> rigs;
    /**
     * Rig id sent on update; it stays 0 until the rig spinner reports a selection.
     */
    int rigId;

    JSONObject kiteRigObject;
    /**
     * Kept in the same order as the kite rig spinner, and created empty in getKiteRig before the
     * boat request starts.
     */
    ArrayList<GetKiteRigs> kiteRigs;
    /**
     * Kite rig id sent on update; 0 until the kite rig spinner reports a selection.
     */
    int kiteRigId;
    /** The loaded boat's rig and kite rig ids, selected by whichever answer comes last. */
    String boatRigId, boatKiteRigId;
    LinearLayout llUpdateBoatDocuments;
    /**
     * Kite rig name and id for each spinner position. It stays null until a non-empty kite rig
     * list arrives, and the kite rig listener reads it by position.
     */
    List<HashMap<String, String>> aList;
    /**
     * Rig name and id for each rig spinner position, built the same way as aList.
     */
    List<HashMap<String, String>> bList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragmentupdateboat, container, false);
        // Inflate the layout for this fragment
        pre = new Preferences(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        // getArguments() must have been set by the caller; the club detail is passed on unchanged
        // when the documents screen opens.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");

        // Widgets must be found first, because every following step uses the fields this fills.
        setupViews();
        setMaxNumber();
        // The list requests are started before loadData, so kiteRigs and rigs already exist as
        // empty lists when the boat response loops over them.
        getKiteRig();
        getRig();
        loadData();
        clickListener();
        return rootView;
    }

    public void clickListener(){
        rlUpdateBoatBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Opens the documents screen with the same club detail.
        llUpdateBoatDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("club_detail", clubDetail);
                Fragment fragment = new KeelBoatDocumentsFragment();
                fragment.setArguments(bundle);

                // The stored tab index, 0 if none, picks which tab's stack receives the documents
                // fragment.
                int index = pre.getInt("selected_tab", 0);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) getActivity(), index, fragment, null, true);
            }
        });

        // Hidden at start; the scroll listener below shows it once the form moves down.
        tvUpdateBoatActionbarTitle.setVisibility(View.GONE);

        nsUpdateBoat.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title appears once the content has scrolled down by at least one pixel, and
                // it hides again only when scrollX is 0.
                if (scrollY >= 1) {
                    tvUpdateBoatActionbarTitle.setVisibility(View.VISIBLE);
                } else if (scrollX == 0) {
                    tvUpdateBoatActionbarTitle.setVisibility(View.GONE);
                }
            }
        });

        spinnerUpdateBoatKiteRig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes aList, which was built in the same order as the adapter's
                // names. The id string is parsed to an int, so an id that is not a number throws
                // NumberFormatException.
                kiteRigId = Integer.parseInt(aList.get(i).get("KiteRigId"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerUpdateBoatRig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same mapping as the kite rig listener, through bList and its "RigId" key.
                rigId = Integer.parseInt(bList.get(i).get("RigId"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnUpdateBoatUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same stored id that loadData fetched is parsed here, so the update is sent
                // for that boat.
                int updateKeelBoatId = Integer.parseInt(pre.getString("keelBoatId"));
                // Text fields go out as raw strings; the measurement fields have already passed
                // MinMaxInputFilter, and the rig ids are whatever the spinners last reported.
                Common.updateBoat(getContext(), updateKeelBoatId,
                        etUpdateBoatName.getText().toString(), etUpdateBoatSailno.getText().toString(),
                        etUpdateBoatLaunchYear.getText().toString(), etUpdateBoatDesign.getText().toString(),
                        etUpdateBoatDraft.getText().toString(),etUpdateBoatBeam.getText().toString(),
                        etUpdateBoatLoa.getText().toString(), etUpdateBoatLwl.getText().toString(),
                        rigId, kiteRigId, etUpdateBoatMastHeight.getText().toString(),
                        etUpdateBoatDisplacement.getText().toString(), etUpdateBoatHullColor.getText().toString(),
                        new ServiceManager.PostRequestListener() {
                            @Override
                            public void onSuccess(String response) {
                                // Success returns to the previous screen; a failure leaves the
                                // form open unchanged.
                                getActivity().onBackPressed();
                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });


            }
        });

        btnUpdateBoatCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without sending anything.
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Binds every widget field and must run before any method that uses them.
     */
    public void setupViews(){
        etUpdateBoatName = rootView.findViewById(R.id.edit_text_update_boat_name);
        etUpdateBoatDesign = rootView.findViewById(R.id.edit_text_update_boat_design);
        etUpdateBoatSailno = rootView.findViewById(R.id.edit_text_update_boat_sail_no);
        etUpdateBoatHullColor = rootView.findViewById(R.id.edit_text_update_boat_hull_color);
        etUpdateBoatDraft = rootView.findViewById(R.id.edit_text_update_boat_draft);
        etUpdateBoatBeam = rootView.findViewById(R.id.edit_text_update_boat_beam);
        etUpdateBoatLoa= rootView.findViewById(R.id.edit_text_update_boat_loa);
        etUpdateBoatLwl = rootView.findViewById(R.id.edit_text_update_boat_lwl);
        etUpdateBoatMastHeight = rootView.findViewById(R.id.edit_text_update_boat_mast_height);
        etUpdateBoatDisplacement = rootView.findViewById(R.id.edit_text_update_boat_displacement);
        tvUpdateBoatPhs = rootView.findViewById(R.id.text_view_update_boat_phs);
        tvUpdateBoatORCLongDistance = rootView.findViewById(R.id.text_view_update_boat_orc_longDistance);
        tvUpdateBoatORCWL = rootView.findViewById(R.id.text_view_update_boat_orcwl);
        tvUpdateBoatORCClub = rootView.findViewById(R.id.text_view_update_boat_orc_club);
        tvUpdateBoatORCClubNoSpin = rootView.findViewById(R.id.text_view_update_boat_orc_club_no_spin);
        tvUpdateBoatAMS = rootView.findViewById(R.id.text_view_update_boat_ams);
        tvUpdateBoatAMSNoSpin = rootView.findViewById(R.id.text_view_update_boat_ams_no_spin);
        tvUpdateBoatDivisionName = rootView.findViewById(R.id.text_view_update_boat_division_name);
        nsUpdateBoat = rootView.findViewById(R.id.nested_scroll_update_boat);
        tvUpdateBoatActionbarTitle = rootView.findViewById(R.id.text_view_update_boat_actionbar_title);
        rlUpdateBoatBack = rootView.findViewById(R.id.relative_layout_update_boat_back);
        btnUpdateBoatUpdate = rootView.findViewById(R.id.button_update_boat_update);
        btnUpdateBoatCancel = rootView.findViewById(R.id.button_update_boat_cancel);
        spinnerUpdateBoatKiteRig = rootView.findViewById(R.id.spinner_update_boat_kite_rig);
        spinnerUpdateBoatRig = rootView.findViewById(R.id.spinner_update_boat_rig);
        llUpdateBoatDocuments = rootView.findViewById(R.id.linear_layout_update_boat_documents);
        etUpdateBoatLaunchYear = rootView.findViewById(R.id.edit_text_update_boat_launch_year);
    }

    public void getKiteRig(){
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        String endPoint = "/api/c600/getkiterigs/";
        // The list is fetched from the configured server base URL plus this fixed path.
        String mServerURL = PropertyReader.getInstance(getContext()).getServerURL() + endPoint;

        // Reset before the request, so loadData never finds a null list.
        kiteRigs = new ArrayList<GetKiteRigs>();

        serviceManager.makeJSONArrayRequest(mServerURL, new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // The user may have left before the answer arrived.
                if (!isAdded()) {
                    return;
                }
                try {
                    // An empty response sets no adapter and leaves aList null.
                    if (response.length() > 0){
                        for (int i = 0; i < response.length(); i++){
                            kiteRigObject = response.getJSONObject(i);
                            GetKiteRigs kiteRig = new GetKiteRigs(kiteRigObject);
                            kiteRigs.add(kiteRig);
                        }

                        // array and aList are filled in kiteRigs order, which keeps the adapter
                        // position, the aList index and the kiteRigs index aligned.
                        String[] array = new String[kiteRigs.size()];

                        for (int i = 0; i < kiteRigs.size(); i++){
                            array[i] = kiteRigs.get(i).getKitRigName();
                        }

                        aList = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < kiteRigs.size(); i++){
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put("KitRigName", kiteRigs.get(i).getKitRigName());
                            hm.put("KiteRigId", kiteRigs.get(i).getKiteRigId());
                            aList.add(hm);
                        }

                        // The listener reads aList by the reported position, so aList must be
                        // complete before this adapter is set.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, array);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerUpdateBoatKiteRig.setAdapter(adapter);
                        // The boat may have loaded before this list; its kite rig is selected now.
                        for (int i = 0; boatKiteRigId != null && i < kiteRigs.size(); i++) {
                            // There is no break, so if several entries share the id, the last
                            // match stays selected.
                            if (boatKiteRigId.equals(kiteRigs.get(i).getKiteRigId())) {
                                spinnerUpdateBoatKiteRig.setSelection(i);
                            }
                        }
                    }
                }catch (JSONException e){
                    // A malformed element ends the callback with an unchecked exception before the
                    // adapter is set.
                    throw new RuntimeException(e);
                }

            }

            // A failed list is ignored: the spinner stays empty and kiteRigId stays 0.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {

            }
        });
    }

    /**
     * Follows the same steps as getKiteRig, but fills rigs, bList and the rig spinner.
     */
    public void getRig(){
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        String endPoint = "/api/c600/getrigs/";
        String mServerURL = PropertyReader.getInstance(getContext()).getServerURL() + endPoint;
        rigs = new ArrayList<GetRigs>();

        serviceManager.makeJSONArrayRequest(mServerURL, new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Same guard as in getKiteRig: getContext() below needs the fragment to be
                // attached.
                if (!isAdded()) {
                    return;
                }
                try {
                    if (response.length() > 0){
                        for (int i = 0; i < response.length(); i++){
                            rigObject = response.getJSONObject(i);
                            GetRigs rig = new GetRigs(rigObject);
                            rigs.add(rig);
                        }

                        String[] array = new String[rigs.size()];

                        for (int i = 0; i < rigs.size(); i++){
                            array[i] = rigs.get(i).getRigName();
                        }

                        // Replaced, not appended to, on each response.
                        bList = new ArrayList<HashMap<String, String>>();

                        for (int i = 0; i < rigs.size(); i++){
                            HashMap<String, String> hmb = new HashMap<String, String>();
                            hmb.put("RigName", rigs.get(i).getRigName());
                            hmb.put("RigId", rigs.get(i).getRigId());
                            bList.add(hmb);
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, array);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerUpdateBoatRig.setAdapter(adapter);
                        // The boat may have loaded before this list; its rig is selected now.
                        for (int i = 0; boatRigId != null && i < rigs.size(); i++) {
                            if (boatRigId.equals(rigs.get(i).getRigId())) {
                                spinnerUpdateBoatRig.setSelection(i);
                            }
                        }
                    }
                }catch (JSONException e){
                    throw new RuntimeException(e);
                }

            }

            // A failed rig list is ignored, so rigId stays 0 unless the spinner was filled
            // earlier.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {

            }
        });


    }

    /**
     * One filter array is shared by the measurement fields. setFilters replaces any filters the
     * layout set on them, so only this range check applies. The name, design, sail number, hull
     * colour and launch year fields get no filter.
     */
    public void setMaxNumber(){
        InputFilter[] filters = new InputFilter[1];
        // Bounds are inclusive: 999.9 is accepted and 1000 is refused.
        filters[0] = new MinMaxInputFilter(Double.valueOf(0.0), Double.valueOf(999.9));
        etUpdateBoatDraft.setFilters(filters);
        etUpdateBoatDraft.setFilters(filters);
        etUpdateBoatBeam.setFilters(filters);
        etUpdateBoatLoa.setFilters(filters);
        etUpdateBoatLwl.setFilters(filters);
        etUpdateBoatMastHeight.setFilters(filters);
        etUpdateBoatDisplacement.setFilters(filters);
    }

    public void loadData(){
        // Shown before the request starts and dismissed in both callbacks.
        mProgressDialog.show();
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        String endPoint = "/api/C600/GetKeelboat/";
        // The stored boat id is appended to the path exactly as stored.
        String mServerURL = PropertyReader.getInstance(getContext()).getServerURL() + endPoint + pre.getString("keelBoatId");
        serviceManager.makeJSONObjectRequest(mServerURL, new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Every field is overwritten with the server values, which replaces anything typed
                // before the answer arrived.
                GetKeelBoats getKeelBoats = new GetKeelBoats(response);
                etUpdateBoatName.setText(getKeelBoats.getKeelBoatName());
                etUpdateBoatDesign.setText(getKeelBoats.getDesign());
                etUpdateBoatSailno.setText(getKeelBoats.getSailNo());
                etUpdateBoatLaunchYear.setText(getKeelBoats.getLaunchYear());
                etUpdateBoatHullColor.setText(getKeelBoats.getHullcolour());
                // setText passes the value through the range filter from setMaxNumber, so a stored
                // value the filter refuses, such as 1200 or 05, leaves the field empty.
                etUpdateBoatDraft.setText(getKeelBoats.getDraft());
                etUpdateBoatBeam.setText(getKeelBoats.getBeam());
                etUpdateBoatLoa.setText(getKeelBoats.getLoa());
                etUpdateBoatLwl.setText(getKeelBoats.getLwl());
                etUpdateBoatMastHeight.setText(getKeelBoats.getMastHeight());
                etUpdateBoatDisplacement.setText(getKeelBoats.getDisplacement());
                tvUpdateBoatPhs.setText(getKeelBoats.getPhs());
                tvUpdateBoatORCLongDistance.setText(getKeelBoats.getOrctotcld());
                tvUpdateBoatORCWL.setText(getKeelBoats.getOrctotwl());
                tvUpdateBoatORCClub.setText(getKeelBoats.getOrcctot());
                tvUpdateBoatORCClubNoSpin.setText(getKeelBoats.getOrcctotns());
                tvUpdateBoatAMS.setText(getKeelBoats.getAms());
                tvUpdateBoatAMSNoSpin.setText(getKeelBoats.getAmsns());
                tvUpdateBoatDivisionName.setText(getKeelBoats.getDivisionname());

                // A matching setSelection updates the kiteRigId field through the spinner listener.
                boatKiteRigId = getKeelBoats.getKiterig();
                // An empty id leaves the spinner on its current position. The loop only matches
                // ids already in kiteRigs when this response arrives; a list that comes later
                // selects the boat's kite rig itself.
                if (!boatKiteRigId.isEmpty()){
                    for ( int i = 0; i < kiteRigs.size(); i++){
                        if(boatKiteRigId.equals(kiteRigs.get(i).getKiteRigId())){
                            spinnerUpdateBoatKiteRig.setSelection(i);
                        }
                    }
                }

                // An empty id leaves the spinner unchanged.
                boatRigId = getKeelBoats.getRig();
                if (!boatRigId.isEmpty()){
                    for ( int i = 0; i < rigs.size(); i++){
                        if(boatRigId.equals(rigs.get(i).getRigId())){
                            spinnerUpdateBoatRig.setSelection(i);
                        }
                    }
                }
                mProgressDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                // Without the boat the form stays blank, so it may not be sent over the stored boat.
                mProgressDialog.dismiss();
                btnUpdateBoatUpdate.setEnabled(false);
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //for edittext min max
    public class MinMaxInputFilter implements InputFilter {
        /**
         * When a constructor gets null for a bound, that bound falls back to the Double constants
         * below.
         */
        private double mMinValue = Double.MIN_VALUE;
        private double mMaxValue = Double.MAX_VALUE;

        private static final double MIN_VALUE_DEFAULT = Double.MIN_VALUE;
        private static final double MAX_VALUE_DEFAULT = Double.MAX_VALUE;

        /**
         * Either bound may be null. The Integer constructor widens its values to double, so new
         * MinMaxInputFilter(0, 100) allows 0 through 100 inclusive.
         */
        public MinMaxInputFilter(Double minValue, Double maxValue) {
            mMinValue = minValue != null ? minValue : MIN_VALUE_DEFAULT;
            mMaxValue = maxValue != null ? maxValue : MAX_VALUE_DEFAULT;
        }

        public MinMaxInputFilter(Integer minValue, Integer maxValue) {
            mMinValue = minValue != null ? minValue : MIN_VALUE_DEFAULT;
            mMaxValue = maxValue != null ? maxValue : MAX_VALUE_DEFAULT;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returns null to accept the change as typed, an empty string to drop the typed
            // characters, or the removed span of dest to undo a deletion.
            try {
                // Build the resulting text with the replaced part of destination swapped for the new input
                String newVal = source.subSequence(start, end).toString();
                // Example: with dest "12.5", the cursor after "12" (dstart = dend = 2), typing "3"
                // gives inputStr "123.5".
                String inputStr = dest.subSequence(0, dstart).toString() + newVal + dest.subSequence(dend, dest.length()).toString();

                // Reject numbers with a leading zero
                if(inputStr.matches("0\\d+.*")){
                    // An empty source means a deletion. Removing the 1 from "105" would leave
                    // "05", so the deleted text is given back; a typed character, like the 5 in
                    // "05", is dropped.
                    if(TextUtils.isEmpty(source)){
                        return dest.subSequence(dstart, dend);
                    }else {
                        return "";
                    }
                }
                // Text that is not a number throws here. A lone "." or "-" is dropped, and
                // clearing the whole field gives "", which also throws; the empty return then lets
                // that deletion through.
                double input = Double.parseDouble(inputStr);
                // Example with bounds 0.0 and 999.9: "999.9" is kept and "1000" is not.
                if (isInRange(mMinValue, mMaxValue, input)) {
                    return null; // the replacement is accepted, don't touch the new string
                }

                // An out-of-range deletion is undone. Removing the dot from "100.5" would give
                // 1005, so the dot is put back.
                if(TextUtils.isEmpty(source)){
                    return dest.subSequence(dstart, dend);
                }

                // A typed value out of range drops only the new characters; the existing text
                // stays.
                return "";
            } catch (NumberFormatException nfe) {
                // The number entered is invalid, just return an empty string (no replacement)
                return "";
            }
        }

        /**
         * Inclusive check that works whichever bound is larger. With a = 0 and b = 999.9, c =
         * 999.9 passes and c = 1000 fails; with a = 10 and b = 5, the range is 5 to 10.
         */
        private boolean isInRange(double a, double b, double c) {
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

}
