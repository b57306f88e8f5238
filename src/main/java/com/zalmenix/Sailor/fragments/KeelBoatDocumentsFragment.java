/*
 * Lists the documents of the keelboat whose id is stored under "keelBoatId". onCreateView resets
 * the static documentlist, shows a non-cancelable progress dialog and calls loadDocument.
 * loadDocument fetches a JSON array, turns each element into a Document and gives the list and the
 * club detail to KeelBoatDocumentAdapter for the ListView, or shows the no-record view when the
 * array is empty. clickListener also links the action-bar title's visibility to the nested scroll
 * position.
 */
package com.zalmenix.Sailor.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.KeelBoatDocumentAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Document;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//  Contains list of documents
public class KeelBoatDocumentsFragment extends Fragment {

    KeelBoatDocumentAdapter adapter;

    View rootView;
    RelativeLayout rlKeelBoatDocumentBack, rlKeelBoatDocumentNoRecord;
    TextView tvKeelBoatDocumentsActionbarTitle, tvKeelBoatDocumentsTitle;
    LinearLayout srKeelBoatDocuments;
    ListView lvKeelBoatDocument;

    JSONObject jsonobject;
    Preferences pre;
    ClubDetail clubDetail;
    ProgressDialog mProgressDialog;

    /**
     * Static, so it is shared by every instance and outlives the fragment; each onCreateView
     * replaces it with a new empty list.
     */
    public static ArrayList<Document> documentlist = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentkeelboatdocuments, container, false);
        pre = new Preferences(getActivity());

        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        setupViews();

        // The document container is made visible on every creation, whatever the layout's default.
        srKeelBoatDocuments.setVisibility(View.VISIBLE);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Not cancelable, so the screen stays blocked until one of loadDocument's callbacks
        // dismisses it.
        mProgressDialog.setCancelable(false);
        // Must exist before loadDocument runs, because its success path adds to this list.
        documentlist = new ArrayList<>();

        mProgressDialog.show();
        loadDocument();

        clickListener();
        return rootView;
    }

    // Setting up views of layout
    public void setupViews() {
        rlKeelBoatDocumentBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keelboat_boat_documents_back);
        tvKeelBoatDocumentsActionbarTitle = (TextView) rootView.findViewById(R.id.text_view_keel_boat_documents_actionbar_title);
        tvKeelBoatDocumentsTitle = (TextView) rootView.findViewById(R.id.text_view_keel_boat_documents_title);
        nsKeelBoatDocuments = (NestedScrollView) rootView.findViewById(R.id.nested_scroll_keel_boat_documents);
        srKeelBoatDocuments = (LinearLayout) rootView.findViewById(R.id.swipe_view_keel_boat_documents);
        lvKeelBoatDocument = (ListView) rootView.findViewById(R.id.list_view_keel_boat_document);
        rlKeelBoatDocumentNoRecord = (RelativeLayout) rootView.findViewById(R.id.relative_layout_keel_boat_document_no_record);
    }

    /**
     * Assigned in setupViews; clickListener uses its scroll position to show or hide the
     * action-bar title.
     */
    NestedScrollView nsKeelBoatDocuments;

    public void clickListener() {
        rlKeelBoatDocumentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The title starts hidden and appears once the content scrolls down.
        tvKeelBoatDocumentsActionbarTitle.setVisibility(View.GONE);
        nsKeelBoatDocuments.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrollY is the vertical scroll position. Any scroll of one pixel or
                // more shows the title.
                if (scrollY >= 1) {
                    tvKeelBoatDocumentsActionbarTitle.setVisibility(View.VISIBLE);
                } else if (scrollX == 0) {
                    tvKeelBoatDocumentsActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    // Load document list from API
    public void loadDocument() {
        try {
            ServiceManager.getInstance(getContext()).makeJSONArrayRequest(PropertyReader.getInstance(getContext()).getServerURL() + "/api/c600/GetKeelboatDocuments/" + pre.getString("keelBoatId"), new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray responses) {
                    mProgressDialog.dismiss();
                    try {
                        // An empty array shows the no-record layout and hides the list; the list
                        // and adapter keep whatever they held before.
                        if (responses.length() <= 0) {
                            rlKeelBoatDocumentNoRecord.setVisibility(View.VISIBLE);
                            lvKeelBoatDocument.setVisibility(View.GONE);
                        } else {
                            if (documentlist != null) {
                                // Clearing first stops a refill from appending to documents left
                                // over from an earlier response.
                                documentlist.clear();
                            }
                            for (int i = 0; i < responses.length(); i++) {
                                // The jsonobject field serves as the loop's temporary, so after
                                // the loop it holds the last element.
                                jsonobject = responses.getJSONObject(i);

                                // Retrieve JSON Objects
                                Document document = new Document(jsonobject);
                                // Set the JSON Objects into the array

                                documentlist.add(document);
                            }
                            // Create the adapter for the document list
                            adapter = new KeelBoatDocumentAdapter(getActivity(), documentlist, clubDetail);
                            // Set the adapter to the ListView
                            lvKeelBoatDocument.setAdapter(adapter);
                            // Requests a fresh layout pass so the list is measured again with its
                            // new rows.
                            lvKeelBoatDocument.requestLayout();
                        }
                    } catch (JSONException e) {
                        // A malformed element ends the loop early; documents parsed before it stay
                        // in the list, but no adapter is set in that pass.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    mProgressDialog.dismiss();
                    // A failure only shows the retry message; the no-record view is not shown.
                    Toast.makeText(getActivity(), getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            // This outer catch covers exceptions thrown while building the URL or issuing the
            // request.
            e.printStackTrace();
        }
    }

}
