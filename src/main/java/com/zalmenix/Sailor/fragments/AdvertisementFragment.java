/*
 * Shows one club's advertiser page, built from the string map returned by getAdvertiser on the
 * ClubDetail passed under "club_detail". onCreateView fills the title, up to six offer lines
 * sharing one alignment, and up to three buttons parsed from a JSON string in that map. Each
 * button's "Type" decides what a tap does: a call or SMS through dialAndTextListener, an email, or
 * a web view of the "Common" or "Android" field. Preferences supplies the selected tab passed on
 * to the web view.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementFragment extends Fragment {

    TextView tvAdFragmentTitle, tvAdOfferText1, tvAdOfferText2, tvAdOfferText3, tvAdOfferText4, tvAdOfferText5, tvAdOfferText6;
    LinearLayout llAdButtons, llAdButton1, llAdButton2, llAdButton3;
    ClubDetail clubDetail;

    ArrayList<HashMap<String, String>> buttonsData;
    Button btnAdFragment1, btnAdFragment2, btnAdFragment3;
    RelativeLayout rlAdFragmentBack;
    View rootView;
    MarshMallowPermission marshMallowPermission;
    ProgressDialog mProgressDialog;
    Preferences pre;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentadvertisement, container, false);
        // The dialog is shown and dismissed within this same synchronous call, before the view is
        // returned.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        marshMallowPermission = new MarshMallowPermission(getActivity());
        pre = new Preferences(getActivity());
        // Arguments holding a ClubDetail under "club_detail" must be present, or this throws.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        setupViews();

// setting advertisement title
        tvAdFragmentTitle.setText(clubDetail.getAdvertiser().get("AdMainMenuRowText"));

// offer text alignment: 1 = center, 0 = text start, 2 = text end, else center

        int textAlignment;
        // The "OfferTextAlignment" key must be present, since equals is called on its value; for
        // example "2" gives TEXT_END and "7" falls back to center.
        String alignment = clubDetail.getAdvertiser().get("OfferTextAlignment");

        if (alignment.equals("1")) {
            textAlignment = View.TEXT_ALIGNMENT_CENTER;
        } else if (alignment.equals("0")) {
            textAlignment = View.TEXT_ALIGNMENT_TEXT_START;
        } else if (alignment.equals("2")) {
            textAlignment = View.TEXT_ALIGNMENT_TEXT_END;
        } else {
            textAlignment = View.TEXT_ALIGNMENT_CENTER;
        }

// setting offer text
        if (clubDetail.getAdvertiser().get("AdOfferText1").length() > 0) {
            tvAdOfferText1.setText(clubDetail.getAdvertiser().get("AdOfferText1"));
            tvAdOfferText1.setVisibility(View.VISIBLE);
            tvAdOfferText1.setTextAlignment(textAlignment);
        }
        if (clubDetail.getAdvertiser().get("AdOfferText2").length() > 0) {
            tvAdOfferText2.setText(clubDetail.getAdvertiser().get("AdOfferText2"));
            tvAdOfferText2.setVisibility(View.VISIBLE);
            tvAdOfferText2.setTextAlignment(textAlignment);
        }
        if (clubDetail.getAdvertiser().get("AdOfferText3").length() > 0) {
            tvAdOfferText3.setText(clubDetail.getAdvertiser().get("AdOfferText3"));
            tvAdOfferText3.setVisibility(View.VISIBLE);
            tvAdOfferText3.setTextAlignment(textAlignment);
        }
        if (clubDetail.getAdvertiser().get("AdOfferText4").length() > 0) {
            tvAdOfferText4.setText(clubDetail.getAdvertiser().get("AdOfferText4"));
            tvAdOfferText4.setVisibility(View.VISIBLE);
            tvAdOfferText4.setTextAlignment(textAlignment);
        }
        if (clubDetail.getAdvertiser().get("AdOfferText5").length() > 0) {
            tvAdOfferText5.setText(clubDetail.getAdvertiser().get("AdOfferText5"));
            tvAdOfferText5.setVisibility(View.VISIBLE);
            tvAdOfferText5.setTextAlignment(textAlignment);
        }
        if (clubDetail.getAdvertiser().get("AdOfferText6").length() > 0) {
            tvAdOfferText6.setText(clubDetail.getAdvertiser().get("AdOfferText6"));
            tvAdOfferText6.setVisibility(View.VISIBLE);
            tvAdOfferText6.setTextAlignment(textAlignment);
        }

        // buttonsData stays empty if the "Buttons" string does not parse or its first entry lacks a
        // key, which hides the whole button row below.
        JSONArray jsonArray = null;
// Fetching Buttons
        try {
            buttonsData = new ArrayList<>();
            // The loop stops at the first entry missing a key, keeping the entries already added,
            // because getString throws JSONException.
            jsonArray = new JSONArray(clubDetail.getAdvertiser().get("Buttons"));
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, String> map = new HashMap<>();
                map.put("Common", jsonArray.getJSONObject(i).getString("Common"));
                map.put("Title", jsonArray.getJSONObject(i).getString("Title"));
                map.put("Type", jsonArray.getJSONObject(i).getString("Type"));
                map.put("Android", jsonArray.getJSONObject(i).getString("Android"));

                buttonsData.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

// custom buttons
        if (buttonsData.size() > 0) {
            if (buttonsData.size() == 1) {
                btnAdFragment1.setText(buttonsData.get(0).get("Title"));
                llAdButton2.setVisibility(View.GONE);
                llAdButton3.setVisibility(View.GONE);
            } else if (buttonsData.size() == 2) {
                btnAdFragment1.setText(buttonsData.get(0).get("Title"));
                btnAdFragment2.setText(buttonsData.get(1).get("Title"));
                llAdButton3.setVisibility(View.GONE);
            } else if (buttonsData.size() == 3) {
                btnAdFragment1.setText(buttonsData.get(0).get("Title"));
                btnAdFragment2.setText(buttonsData.get(1).get("Title"));
                btnAdFragment3.setText(buttonsData.get(2).get("Title"));
            }
        } else {
            llAdButtons.setVisibility(View.INVISIBLE);
        }

        mProgressDialog.dismiss();

        // Listeners are attached to all three buttons; index 1 or 2 is valid only when buttonsData
        // has that many entries, and hidden rows cannot be tapped.
        btnClickListener(btnAdFragment1, 0);
        btnClickListener(btnAdFragment2, 1);
        btnClickListener(btnAdFragment3, 2);
        clickListener();
        return rootView;
    }

    public void setupViews() {
        tvAdFragmentTitle = rootView.findViewById(R.id.text_view_ad_fragment_title);
        tvAdOfferText1 = rootView.findViewById(R.id.text_view_ad_offer_text_1);
        tvAdOfferText2 = rootView.findViewById(R.id.text_view_ad_offer_text_2);
        tvAdOfferText3 = rootView.findViewById(R.id.text_view_ad_offer_text_3);
        tvAdOfferText4 = rootView.findViewById(R.id.text_view_ad_offer_text_4);
        tvAdOfferText5 = rootView.findViewById(R.id.text_view_ad_offer_text_5);
        tvAdOfferText6 = rootView.findViewById(R.id.text_view_ad_offer_text_6);
        btnAdFragment1 = rootView.findViewById(R.id.button_ad_fragment1);
        btnAdFragment2 = rootView.findViewById(R.id.button_ad_fragment2);
        btnAdFragment3 = rootView.findViewById(R.id.button_ad_fragment3);
        llAdButton1 = rootView.findViewById(R.id.linear_layout_ad_button1);
        llAdButton2 = rootView.findViewById(R.id.linear_layout_ad_button2);
        llAdButton3 = rootView.findViewById(R.id.linear_layout_ad_button3);
        llAdButtons = rootView.findViewById(R.id.linear_layout_ad_buttons);
        rlAdFragmentBack = rootView.findViewById(R.id.relative_layout_ad_fragment_back);
    }

    public void clickListener() {
        rlAdFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Type "1" calls and "2" texts the "Common" value, "3" emails it, "4" opens it as a web page,
     * and "5" opens the "Android" value; any other type does nothing.
     */
    public void btnClickListener(Button btn, final int index) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String type = buttonsData.get(index).get("Type");
                if (type.equals("1")) {
                    dialAndTextListener(buttonsData.get(index).get("Common"), 0);
                } else if (type.equals("2")) {
                    dialAndTextListener(buttonsData.get(index).get("Common"), 1);
                } else if (type.equals("3")) {
                    // SENDTO with a mailto URI limits the chooser to email apps; startActivity
                    // throws ActivityNotFoundException when no app handles it.
                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", buttonsData.get(index).get("Common"), null));
                    startActivity(email);
                } else if (type.equals("4")) {
                    // The stored "selected_tab", defaulting to 0, is passed through so the web
                    // view opens under that tab.
                    int selectedTab = pre.getInt("selected_tab", 0);
                    // Validity is checked on the generated URL, which showWebView then loads.
                    if(URLUtil.isValidUrl(Common.generateUrl(buttonsData.get(index).get("Common")))) {
                        Common.showWebView(getActivity(), Common.generateUrl(buttonsData.get(index).get("Common")), getString(R.string.website), selectedTab);
                    } else {
                        Toast.makeText(getContext(), getText(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                    }
                } else if (type.equals("5")) {
                    int selectedTab = pre.getInt("selected_tab", 0);
                    if(URLUtil.isValidUrl(Common.generateUrl(buttonsData.get(index).get("Android")))) {
                        Common.showWebView(getActivity(), Common.generateUrl(buttonsData.get(index).get("Android")), getString(R.string.website), selectedTab);
                    } else {
                        Toast.makeText(getContext(), getText(R.string.invalid_url), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Calls and SMS are both gated on the call-phone permission; when it is missing the permission
     * is requested and nothing else happens, so the user must tap again after granting it.
     */
    public void dialAndTextListener(String number, int type) {
        if (!marshMallowPermission.checkPermissionForcallphone()) {
            marshMallowPermission.requestPermissionforcallphone();
        } else {
            // A null or empty number shows a toast instead of starting an activity.
            if (number != null && !number.equals("")) {
                if (type == 0) {
                    // ACTION_CALL dials at once without the dialer screen, which is why the
                    // permission check comes first.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + number));
                    startActivity(intent);
                } else if (type == 1) {
                    // ACTION_VIEW on an "sms:" URI opens a messaging app addressed to the number.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("sms:" + number));
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.phone_number_not_available), Toast.LENGTH_LONG).show();
            }
        }
    }

}
