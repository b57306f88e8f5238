/*
 * Shows a club's notice-board documents in a pull-to-refresh list loaded from the server as a JSON
 * array, and opens a tapped document in an in-app web view. onCreateView reads the ClubDetail
 * argument, binds the views in setupViews, wires the back control and fills both title views.
 * Online, it starts the first fetch through api_document. Offline, it shows a retry panel that
 * detaches and reattaches the fragment so onCreateView runs again. api_document fills the static
 * documentlist, and the item-click handler reads the tapped entry from that same list by position.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.DocumentListviewFragmentAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Document;
import com.zalmenix.Sailor.network.Connectivity;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentListviewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    RelativeLayout rlDocumentListviewFragmentBack, rlDocumentListviewFragmentNoRecord, rlDocumentFragmentNointernet, rlDocumentActionbar;
    LinearLayout llDocumentFragmentMessage;
    ListView lvDocumentListviewFragment;
    JSONObject jsonobject;
    ClubDetail clubDetail;
    DocumentListviewFragmentAdapter documents_adapter;
    /**
     * Static, so every instance of this fragment shares one list. It is null until an online
     * onCreateView creates it, and each later online pass replaces it.
     */
    public static ArrayList<Document> documentlist=null;
    Preferences pre;
    Connectivity connectivity;
    Boolean isInternetPresent = false;
    TextView tvDocumentlistActionbarTitle,tvDocumentlistTitle;
    private SwipeRefreshLayout swipeView;
    ProgressDialog mProgressDialog;
    FirebaseAnalytics firebaseAnalytics;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();
        // The arguments must carry a Serializable ClubDetail under "club_detail"; api_document
        // builds its URL from its club id.
        clubDetail= (ClubDetail) getArguments().getSerializable("club_detail");
        rootView = inflater.inflate(R.layout.fragmentdocumentlistview, container, false);
        pre=new Preferences(getContext());

        firebaseAnalytics= FirebaseAnalytics.getInstance(getContext());
        // The cast requires the fragment's context to be its hosting Activity.
        firebaseAnalytics.setCurrentScreen((Activity)getContext(),"DocumentListviewFragment","DocumentListviewFragment");
        setupViews();
        backPressed();
        Common.generateTitleAndActionBarTitle(tvDocumentlistTitle,tvDocumentlistActionbarTitle,pre,getString(R.string.club_notice_board),getString(R.string.class_notice_board),getString(R.string.regatta_notice_board));

        // Connectivity is checked once per view creation, and the retry panel below is the only
        // way to check again.
        isInternetPresent = Connectivity.isConnected(getActivity());
        if (isInternetPresent) {
            swipeView.setVisibility(View.VISIBLE);
            swipeView.setOnRefreshListener(this);
            swipeView.setColorSchemeColors(Color.BLACK);
            swipeView.setDistanceToTriggerSync(20);
            swipeView.setSize(SwipeRefreshLayout.DEFAULT);
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // The dialog cannot be cancelled, so only the success or failure callback in
            // api_document removes it.
            mProgressDialog.setCancelable(false);
            // The list is created before the request, so the success callback always has a list to
            // add to.
            documentlist=new ArrayList<Document>();
            mProgressDialog.show();
            // Item and scroll listeners are attached only on the online path.
            api_document();
            addListeners();
        } else {
            rlDocumentFragmentNointernet.setVisibility(View.VISIBLE);
            swipeView.setVisibility(View.GONE);
            tvDocumentlistActionbarTitle.setVisibility(View.GONE);
            llDocumentFragmentMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Detaching and reattaching recreates the view, which repeats the connectivity
                    // check and, once online, the fetch.
                    getFragmentManager()
                            .beginTransaction()
                            .detach(DocumentListviewFragment.this)
                            .attach(DocumentListviewFragment.this)
                            .commit();
                }
            });
        }
        return rootView;
    }

    /**
     * Builds the request URL from the configured server URL, a fixed path and the club id, then
     * fetches a JSON array. It serves both the first load and every pull-to-refresh. Exceptions
     * thrown while building or sending the request are printed and not rethrown.
     */
    public void api_document() {
        try {
            final String serverUrl = PropertyReader.getInstance(getContext()).getServerURL()+"/api/c297/"+clubDetail.getClubId();
            ServiceManager.getInstance(getContext()).makeJSONArrayRequest(serverUrl, new ServiceManager.JSONRequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // The user may have left during a refresh.
                    if (!isAdded()) return;
                    // The first-load dialog and the pull spinner are both stopped here, whichever
                    // of them started the request.
                    mProgressDialog.dismiss();
                    swipeView.setRefreshing(false);
                    try {
                        // An empty array shows the no-record panel and hides the list. A non-empty
                        // one clears the shared list, rebuilds it in response order and shows the
                        // list again.
                        if (response.length() > 0) {
                            if(documentlist!=null)
                                documentlist.clear();
                            for (int k = 0; k < response.length(); k++) {
                                // The shared jsonobject field is reused for each element and is
                                // left holding the last one.
                                jsonobject = response.getJSONObject(k);
                                Document document = new Document(jsonobject);
                                documentlist.add(document);
                            }
                            // A new adapter is built on each successful load, and sortByTime
                            // orders the rows before the list shows them.
                            documents_adapter = new DocumentListviewFragmentAdapter(getActivity(), documentlist);
                            documents_adapter.sortByTime();
                            lvDocumentListviewFragment.setAdapter(documents_adapter);
                            lvDocumentListviewFragment.setVisibility(View.VISIBLE);
                            rlDocumentListviewFragmentNoRecord.setVisibility(View.GONE);
                            lvDocumentListviewFragment.requestLayout();
                        }
                        else {
                            rlDocumentListviewFragmentNoRecord.setVisibility(View.VISIBLE);
                            lvDocumentListviewFragment.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray response) {
                    if (!isAdded()) return;
                    mProgressDialog.dismiss();
                    swipeView.setRefreshing(false);
                    // Rows from an earlier successful load stay on screen after a failure.
                    Toast.makeText(getActivity(),getString(R.string.try_again_later),Toast.LENGTH_LONG).show();
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swipe refreshes reuse the same request without showing the dialog; the spinner is stopped in
     * the callbacks.
     */
    @Override
    public void onRefresh() {
        api_document();
    }

    /**
     * Every lookup is made in rootView, so this must run after inflation and before any method
     * that uses these fields.
     */
    public void setupViews()
    {
        rlDocumentListviewFragmentBack=(RelativeLayout) rootView.findViewById(R.id.relative_layout_document_listview_fragment_back);
        lvDocumentListviewFragment=(ListView)rootView.findViewById(R.id.list_view_document_listview_fragment);
        rlDocumentListviewFragmentNoRecord=(RelativeLayout) rootView.findViewById(R.id.relative_layout_document_listview_fragment_no_record);
        tvDocumentlistActionbarTitle=(TextView) rootView.findViewById(R.id.text_view_documentlist_actionbar_title);
        tvDocumentlistTitle=(TextView) rootView.findViewById(R.id.text_view_documentlist_title);
        rlDocumentActionbar=(RelativeLayout) rootView.findViewById(R.id.relative_layout_document_actionbar);
        rlDocumentFragmentNointernet=(RelativeLayout) rootView.findViewById(R.id.relative_layout_document_fragment_nointernet);
        llDocumentFragmentMessage=(LinearLayout)rootView.findViewById(R.id.linear_layout_document_fragment_message);
        swipeView = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_view_documents);
    }

    public void backPressed() {
        rlDocumentListviewFragmentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Opens a tapped document and swaps between the large header and the compact title as the list
     * scrolls.
     */
    public void addListeners() {
        lvDocumentListviewFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Document document=documentlist.get(position);
                String documentweblink=document.getDocument_weblink();
                // Spaces become %20 before URL-encoding, and the encoder then turns each % into
                // %25. For example, "a b.pdf" becomes "a%20b.pdf" and then "a%2520b.pdf".
                String encoding_url=documentweblink.replace(" ","%20");
                String fileurl = encoding_url;
                try {
                    fileurl=java.net.URLEncoder.encode(encoding_url, "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String extension=null;
                // Everything after the last dot is the extension. With no dot, or only a leading
                // one, extension stays null and the non-PDF branch runs. The comparison is
                // case-sensitive, so "PDF" also takes the non-PDF branch.
                int lastindex_of_dot=fileurl.lastIndexOf('.');
                if (lastindex_of_dot > 0) {
                    extension = fileurl.substring(lastindex_of_dot+1);
                }
                String url="";
                // The encoded link is embedded as the url parameter of an online document viewer
                // address, and only PDFs use it.
                url="https://drive.google.com/viewerng/viewer?embedded=true&url="+fileurl;
                // The selected tab from preferences, default 0, is passed through to the web view
                // helper.
                int selected_tab=pre.getInt("selected_tab",0);
                if("pdf".equals(extension))
                {
                    Common.showWebView(getActivity(),url,document.getDocument_title(),selected_tab);
                }
                else
                {
                    try {
                        // Decoding reverses the encode, giving back the link with spaces as %20,
                        // which is then opened directly.
                        fileurl=java.net.URLDecoder.decode(fileurl, "UTF-8");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Common.showWebView(getActivity(),fileurl,document.getDocument_title(),selected_tab);
                }
            }
        });

        lvDocumentListviewFragment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the first visible row is past the top, the large header is hidden and the
                // compact title is shown; back at row 0 the two swap back.
                if(firstVisibleItem > 0)
                {
                    rlDocumentActionbar.setVisibility(View.GONE);
                    tvDocumentlistActionbarTitle.setVisibility(View.VISIBLE);
                }
                else
                {
                    rlDocumentActionbar.setVisibility(View.VISIBLE);
                    tvDocumentlistActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }
}
