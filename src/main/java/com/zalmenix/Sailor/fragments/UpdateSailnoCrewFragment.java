/*
 * Edits a boat's sail number and crew first and last names. The boat id from the "boat_detail"
 * argument is used both to fetch the current details, which fill the three fields when the request
 * succeeds, and to post the edited values. The reply's "Message" is shown in a dialog whose OK
 * button only closes the dialog, so the user stays on this screen. A failed fetch leaves the
 * fields as the layout defines them, and there is no spinner for that request.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetBoatDetails;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSailnoCrewFragment extends Fragment {

    View rootview;

    RelativeLayout rlUpdateSailnoCrewBack;
    EditText etUpdateSailnoCrewFragmentSailno, etUpdateSailnoCrewFragmentFirstName, etUpdateSailnoCrewFragmentLastName;
    Button btnUpdateSailnoCrewFragmentUpdate, btnUpdateSailnoCrewFragmentCancel;
    /**
     * Read once from the arguments and never changed, so the fetch and the post always use the
     * same boat.
     */
    String boatId;
    ProgressDialog mProgressDialog;
    ClubDetail clubDetail;
    /**
     * Set only when the details request succeeds; the Update click does not read it.
     */
    GetBoatDetails getBoatDetails;
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragmentupdatesailnocrew, container, false);

        // getArguments() must be non-null, since both this line and the next read from it.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        boatId = getArguments().getString("boat_detail");

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        setupViews();
        // getData runs after setupViews because its success callback writes into the EditTexts.
        getData();
        clickListener();

        return rootview;
    }
    public void setupViews()
    {
        rlUpdateSailnoCrewBack = rootview.findViewById(R.id.relative_layout_update_sailno_crew_back);
        etUpdateSailnoCrewFragmentSailno = rootview.findViewById(R.id.edit_text_update_sailno_crew_fragment_sailno);
        etUpdateSailnoCrewFragmentFirstName = rootview.findViewById(R.id.edit_text_update_sailno_crew_fragment_first_name);
        // The two flags are separate bits, so adding them equals OR-ing them: plain text input
        // that capitalises the first letter of each sentence.
        etUpdateSailnoCrewFragmentFirstName.setInputType(InputType.TYPE_CLASS_TEXT +
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        etUpdateSailnoCrewFragmentLastName = rootview.findViewById(R.id.edit_text_update_sailno_crew_fragment_last_name);
        etUpdateSailnoCrewFragmentLastName.setInputType(InputType.TYPE_CLASS_TEXT +
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        btnUpdateSailnoCrewFragmentUpdate = rootview.findViewById(R.id.button_update_sailno_crew_fragment_update);
        btnUpdateSailnoCrewFragmentCancel = rootview.findViewById(R.id.button_update_sailno_crew_fragment_cancel);
    }
    public void clickListener()
    {
        rlUpdateSailnoCrewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        btnUpdateSailnoCrewFragmentUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancellable spinner is dismissed on either reply before the JSON is parsed.
                mProgressDialog.show();
                // The boat id is the argument's, so Update works before or without the fetched
                // details.
                Common.postCrewSailNo(getContext(), boatId, etUpdateSailnoCrewFragmentSailno.getText().toString(), etUpdateSailnoCrewFragmentFirstName.getText().toString(), etUpdateSailnoCrewFragmentLastName.getText().toString(), new ServiceManager.PostRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply must be a JSON object with a "Message" string; on a parse
                            // error the exception is only printed and no alert is shown.
                            alert(jsonObject.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                    mProgressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            alert(jsonObject.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        btnUpdateSailnoCrewFragmentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }
    public void getData()
    {
        // Request URL is the configured server URL followed by "/api/c400/GetBoatDetails/" and the
        // boat id, e.g. ".../api/c400/GetBoatDetails/42" for id "42".
        ServiceManager.getInstance(getContext()).makeJSONObjectRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c400/GetBoatDetails/" + boatId, new ServiceManager.JSONObjectRequestListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // GetBoatDetails reads the response, and its sail number and crew names overwrite
                // whatever the user has typed so far.
                getBoatDetails = new GetBoatDetails(response);
                etUpdateSailnoCrewFragmentSailno.setText(getBoatDetails.getSailNo());
                etUpdateSailnoCrewFragmentFirstName.setText(getBoatDetails.getCrewFirstName());
                etUpdateSailnoCrewFragmentLastName.setText(getBoatDetails.getCrewLastName());
            }

            // Failures are ignored, so the fields keep the layout's values and the user can still
            // enter and post values.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

            }
        });
    }
    /**
     * Alert
     */
    public void alert(String message){
        // The dialog is built from getContext(), so it needs the fragment to still be attached
        // when the reply arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK only closes the dialog; unlike the keel boat document screen, nothing
                        // is popped from the back stack.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
