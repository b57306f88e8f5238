/*
 * Displays a URL passed in the arguments inside a WebView with its own toolbar, and offers a share
 * button for some documents and result pages. onCreateView hides the activity's action bar, reads
 * the "URL" and "TITLE" arguments, installs a WebViewClient that keeps http and https links inside
 * the view and closes the progress dialog once a titled page finishes, then loads the URL. A touch
 * listener shows or hides the custom toolbar depending on where a tap ends. Share visibility is
 * chosen from the URL's extension or the title, and sharing sends either the live page URL or the
 * decoded URL with a document-viewer prefix removed.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalmenix.Sailor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebviewFragment extends Fragment {

    private WebView webView;
    private View rootView;
    private TextView tvWebViewTitle, tvWebViewActionbarTitle;
    private RelativeLayout rlWebViewBack, rlWebViewToolbar, rlWebViewShare;
    FirebaseAnalytics firebaseAnalytics;
    ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        /*--------------Hiding action bar-----------------*/
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        /*--------------retain the fragment instance across configuration changes-----------------*/
        setRetainInstance(true);

        rootView = inflater.inflate(R.layout.fragmentwebview, container, false);

        /*--------------track screen analytics-----------------*/
        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        firebaseAnalytics.setCurrentScreen(((Activity) getContext()), "WebviewFragment", "WebviewFragment");

        setupViews();

        // Both values are stored as Serializable strings under the keys "URL" and "TITLE".
        final String url = (String) getArguments().getSerializable("URL");
        final String title = (String) getArguments().getSerializable("TITLE");
        addListeners();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // It stays up until onPageFinished sees a page with a non-empty title.
        progressDialog.show();

        // Replaces the plain client set in setupViews.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page with an empty title is loaded again, and the dialog stays up
                // until a titled page finishes.
                if (view.getTitle().equals("")) {
                    view.loadUrl(url);
                } else {
                    progressDialog.dismiss();
                    //To remove the webview toolbar
                    webView.loadUrl("javascript:(function() { document.querySelector('[role=\"toolbar\"]').remove();})()");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                final Uri uri = request.getUrl();
                // Returning false lets the WebView load http and https links itself; any other
                // scheme returns true, so the WebView does not load it.
                if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
                    return false;
                }
                Intent in = new Intent(Intent.ACTION_VIEW,uri);
                return true;
            }
        });

        // Clear history
        webView.clearHistory();
        webView.loadUrl(url);
        tvWebViewTitle.setText(title);

        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent m) {

                float touchY = m.getY();

                // Only ACTION_UP is handled; a tap ending at (300, 100) has y < x and hides the
                // toolbar, a tap at (100, 300) shows it, and y == x changes nothing.
                switch (m.getAction()) {
                    case MotionEvent.ACTION_UP:
                        float touchX = m.getX();

                        if (touchY < touchX) {
                            tvWebViewActionbarTitle.setText(title);
                            rlWebViewToolbar.setVisibility(View.GONE);
                        } else if (touchY > touchX) {
                            tvWebViewActionbarTitle.setText("");
                            rlWebViewToolbar.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // Returning false lets the WebView still receive the event for scrolling and
                // clicks.
                return false;
            }
        });

        String sharableUrl ,decodedUrl;
        // Pages opened through this document viewer carry the real document URL after this prefix;
        // removing it leaves that, still URL-encoded.
        String prefix = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

        if (url.contains(prefix))
        {
            sharableUrl = url.replace(prefix,"");
        }else{
            sharableUrl = url;
        }

        String ext = null;
        // The extension is the text after the URL's last dot, so ".../a.pdf" gives "pdf".
        int dotIndex = url.lastIndexOf('.');
        if (dotIndex > 0) {
            ext =  url.substring(dotIndex+1);
        }

        if (sharableUrl != null) {
           // The comparisons are case-sensitive, so "PDF" is not matched here and falls through to
           // the title check.
           if (ext.equals("pdf"))
           {
               rlWebViewShare.setVisibility(View.VISIBLE);
           }else if (ext.equals("jpeg"))
           {
               rlWebViewShare.setVisibility(View.VISIBLE);
           }else if (ext.equals("jpg"))
           {
               rlWebViewShare.setVisibility(View.VISIBLE);
           }else if (ext.equals("gif"))
           {
               rlWebViewShare.setVisibility(View.VISIBLE);
           }else if (ext.equals("png"))
           {
               rlWebViewShare.setVisibility(View.VISIBLE);
           }else{
               // Result pages get a share button whatever their URL ends with.
               if (title.equals(getString(R.string.club_result)) || title.equals(getString(R.string.class_result)) || title.equals(getString(R.string.regatta_result)))
               {
                   rlWebViewShare.setVisibility(View.VISIBLE);
               }else {
                   rlWebViewShare.setVisibility(View.INVISIBLE);
               }
           }
        } else {
                rlWebViewShare.setVisibility(View.INVISIBLE);
        }

        decodedUrl = sharableUrl;
        try {
            // If decoding throws, decodedUrl keeps the undecoded value assigned above.
            decodedUrl = URLDecoder.decode(sharableUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final String shareUrl = decodedUrl;

        rlWebViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // Result pages share webView.getUrl(), the page currently shown, which may differ
                // from the starting URL after navigation; other pages share the decoded URL worked
                // out when the view was created.
                if (title.equals(getString(R.string.club_result)) || title.equals(getString(R.string.class_result)) || title.equals(getString(R.string.regatta_result))) {
                    share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                } else {
                    share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                }
                share.setType("text/plain");
                // A null title gives the chooser the system's default heading.
                Intent shareIntent = Intent.createChooser(share, null);
                startActivity(shareIntent);
            }
        });
        return rootView;
    }

    private void setupViews() {
        tvWebViewTitle = (TextView) rootView.findViewById(R.id.tv_webview_toolbar_name);
        webView = (WebView) rootView.findViewById(R.id.webview_event);
        rlWebViewBack = (RelativeLayout) rootView.findViewById(R.id.relative_layout_webview_back);
        tvWebViewActionbarTitle = (TextView) rootView.findViewById(R.id.webviewfragmentactionbartitletv);
        rlWebViewToolbar = (RelativeLayout) rootView.findViewById(R.id.relative_layout_webview_toolbar);
        rlWebViewShare = (RelativeLayout) rootView.findViewById(R.id.relative_layout_webview_share);
        // JavaScript must stay enabled for the toolbar-removal script that runs in onPageFinished.
        webView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
    }

    public void addListeners() {
        rlWebViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity's own back handling, like the system back button.
                getActivity().onBackPressed();
            }
        });
    }
}
