/*
 * Lets the user register a sail pass member for the club passed in the arguments. onCreateView
 * binds the form, starts the gender request and wires the listeners. The gender response fills the
 * spinner and the parallel aList of gender names and ids, and a spinner selection copies the
 * matching id into genderId. The register button posts the form fields, with genderId, the stored
 * keelBoatId and a phone token, through Common.postSailPassMember. It then shows the server's
 * Message in a dialog that leaves the screen only when the message reports a successful add; the
 * back icon and the cancel button also leave through the activity's back handling.
 */
package com.zalmenix.Sailor.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.GetGenders;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SailPassFragment extends Fragment {

    View rootView;
    ClubDetail clubDetail;
    NestedScrollView nsSailpass;
    TextView tvSailpassActionbarTitle;
    RelativeLayout rlSailpassBack;
    Preferences pre;
    JSONObject object;
    /**
     * One map per gender, with keys "Gender" and "GenderId", in the same order as the spinner's
     * labels, so spinner position i maps to entry i.
     */
    List<HashMap<String, String>> aList;
    ArrayList<GetGenders> genders;
    /**
     * Gender id as text, null until the spinner reports a selection; it is parsed to an int when
     * registering.
     */
    String genderId;

    EditText etSailpassDob, etSailpassFirstName, etSailpassLastName, etSailpassEmail, etSailpassMobile, etSailpassPostCode, etSailpassCountry;
    Spinner spinnerSailpassGender;
    Button btnSailpassRegister, btnSailpassCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentsailpass, container, false);

        Bundle bundle = getArguments();
        clubDetail = (ClubDetail) bundle.getSerializable("club_detail");
        pre = new Preferences(getActivity());

        setupView();
        getGender();
        clickListener();

        return rootView;
    }

    /**
     * Must run before clickListener and before the gender response arrives, since both use the
     * views assigned here.
     */
    public void setupView() {
        etSailpassDob = rootView.findViewById(R.id.edit_text_sailpass_dob);
        spinnerSailpassGender = rootView.findViewById(R.id.spinner_sailpass);
        rlSailpassBack = rootView.findViewById(R.id.relative_layout_sailpass_back);
        nsSailpass = rootView.findViewById(R.id.nested_scroll_sailpass);
        tvSailpassActionbarTitle = rootView.findViewById(R.id.text_view_sailpass_actionbar_title);
        btnSailpassRegister = rootView.findViewById(R.id.button_sailpass_register);
        btnSailpassCancel = rootView.findViewById(R.id.button_sailpass_cancel);
        etSailpassFirstName = rootView.findViewById(R.id.edit_text_sailpass_first_name);
        etSailpassLastName = rootView.findViewById(R.id.edit_text_sailpass_last_name);
        etSailpassEmail = rootView.findViewById(R.id.edit_text_sailpass_email);
        etSailpassMobile = rootView.findViewById(R.id.edit_text_sailpass_mobile);
        etSailpassPostCode = rootView.findViewById(R.id.edit_text_sailpass_postal_code);
        etSailpassCountry = rootView.findViewById(R.id.edit_text_sailpass_country);
    }

    public void getGender() {
        ServiceManager serviceManager = ServiceManager.getInstance(getContext());
        // Genders come from the fixed GetGenders path appended to the server URL read through
        // PropertyReader; the gender list is recreated on each call.
        String request_url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetGenders/";
        genders = new ArrayList<>();

        serviceManager.makeJSONArrayRequest(request_url, new ServiceManager.JSONRequestListener() {
            @Override
            public void onSuccess(int status_code, Header[] headers, JSONArray response) {
                try {
                    // An empty array leaves the spinner without items, so genderId stays null and
                    // registration is refused.
                    if (response.length() > 0) {
                        for (int i = 0; i < response.length(); i++) {
                            object = response.getJSONObject(i);
                            GetGenders getGenders = new GetGenders(object);
                            genders.add(getGenders);
                        }

                        // The label array and aList are both built from genders in the same index
                        // order, which is what lets the selection listener look up an id by
                        // position.
                        final String[] gender = new String[genders.size()];
                        for (int i = 0; i < genders.size(); i++) {
                            gender[i] = genders.get(i).getGender();
                        }

                        aList = new ArrayList<>();
                        for (int i = 0; i < genders.size(); i++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("Gender", genders.get(i).getGender());
                            hm.put("GenderId", genders.get(i).getGenderId());
                            aList.add(hm);
                        }

                        ArrayAdapter<String> genderAdapter = new ArrayAdapter<String>(getContext(),
                                android.R.layout.simple_spinner_item, gender);
                        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerSailpassGender.setAdapter(genderAdapter);
                    }
                } catch (JSONException e) {
                    // An element that is not a JSON object is rethrown unchecked rather than
                    // handled here.
                    throw new RuntimeException(e);
                }
            }

            // A failed gender request is ignored, leaving the spinner empty and genderId null.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {

            }
        });
    }

    public void clickListener() {
        //click on back icon
        rlSailpassBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //click on cancel button
        btnSailpassCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //click on register button
        btnSailpassRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No gender is chosen until the gender list has loaded; without it nothing is sent.
                if (genderId == null) {
                    Toast.makeText(getContext(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    return;
                }
                // The stored "keelBoatId" must be a decimal integer string, or parseInt throws;
                // the same raw string is also passed to getPhoneToken.
                int keelBoatId = Integer.parseInt(pre.getString("keelBoatId"));
                // Field values are sent as typed, with no check for empty input. The date of birth
                // goes as the text the picker wrote, and the club id is sent as its decimal
                // string.
                Common.postSailPassMember(getContext(), keelBoatId, etSailpassFirstName.getText().toString(),
                        etSailpassLastName.getText().toString(),
                        Integer.parseInt(genderId), etSailpassDob.getText().toString(),
                        etSailpassMobile.getText().toString(),
                        etSailpassEmail.getText().toString(),
                        etSailpassPostCode.getText().toString(),
                        etSailpassCountry.getText().toString(),
                        Integer.toString(clubDetail.getClubId()),
                        Common.getPhoneToken(pre, pre.getString("keelBoatId")),
                        new ServiceManager.PostRequestListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    // The success body must be a JSON object with a "Message"
                                    // string; otherwise the error is printed and no dialog
                                    // appears.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String message = jsonObject.getString("Message");

                                    alert(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A failed post shows nothing to the user.
                            @Override
                            public void onFailure(String response) {

                            }
                        });
            }
        });

        //on nested scroll view scroll changed
        tvSailpassActionbarTitle.setVisibility(View.GONE);
        nsSailpass.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The title appears once the form has scrolled down by at least one pixel. When
                // scrollY drops below one, it is hidden only if scrollX is also 0.
                if (scrollY >= 1) {
                    tvSailpassActionbarTitle.setVisibility(View.VISIBLE);
                } else if (scrollX == 0) {
                    tvSailpassActionbarTitle.setVisibility(View.GONE);
                }
            }
        });


        //click on date of birth edit text
        etSailpassDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date, taken from the device's default calendar.
                final Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Both Calendar and DatePicker count months from 0, hence the +1. No zero
                        // padding is added, so 5 March 2001 (monthOfYear 2) is written as
                        // 5/3/2001.
                        etSailpassDob.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });

        //on gender select
        spinnerSailpassGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes aList directly, which relies on aList having been built from
                // the same gender list as the spinner's labels.
                genderId = aList.get(i).get("GenderId");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //alert dialog to show the message returned from post webservice
    public void alert(final String response) {
        // Cancelable, so the dialog can also be dismissed with back, which leaves the form open.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(response);
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only a message containing "added successfully" closes the form after OK.
                        // Any other message just closes the dialog, so the user can correct the
                        // fields and try again.
                        if (response.contains("added successfully")) {
                            dialog.cancel();
                            getActivity().onBackPressed();
                        } else {
                            dialog.cancel();
                        }
                    }
                });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }
}
