/*
 * Shows one keel boat document, lets the user replace its image by cropping a new one and pick an
 * expiry date, then posts both to the server. onCreateView reads the document from the arguments,
 * binds the views, fills in the title and date, loads the current file into the image view and
 * wires up the clicks. A hidden text view holds the base64 JPEG made from the cropped image, and
 * the Update click sends that text along with the date field's text. One Calendar backs both the
 * date picker and the default date.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.canhub.cropper.CropImage;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.manager.DownloadManagerWithoutCache;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Document;
import com.zalmenix.Sailor.network.ServiceManager;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateKeelBoatDocumentFragment extends Fragment {

    View rootView;

    RelativeLayout rlUpdateKeelBoatDocumentBack;
    /**
     * tvUpdateKeelBoatDocumentImageUrl is never shown; it only holds the base64 text of the last
     * cropped image for the Update click to read.
     */
    TextView tvUpdateKeelBoatDocumentsTitle, tvUpdateKeelBoatDocumentImageUrl;
    EditText etUpdateKeelBoatDocumentsDate;
    LinearLayout llUpdateKeelBoatDocument, llUpdateKeelBoatDocumentPreview, llUpdateKeelBoatDocumentUpload, llUpdateKeelBoatDocumentButtons;
    ImageView ivAddKeelBoatDocument;
    Button btnUpdateKeelBoatDocumentUpdate, btnUpdateKeelBoatDocumentCancel;
    /**
     * Starts at the current time and changes only when the user picks a date in the picker.
     */
    Calendar calendar;
    Document document;
    Preferences pre;
    ProgressDialog mProgressDialog;
    ClubDetail clubDetail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragmentupdatekeelboatdocument, container, false);
        pre = new Preferences(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        // Needs non-null arguments holding a ClubDetail under "club_detail" and a Document under
        // "documents"; the casts throw if the stored types differ.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        document = (Document) getArguments().getSerializable("documents");
        calendar = Calendar.getInstance();
        // Every view field is null until this runs, so it must come before any view is touched
        // below.
        setupViews();

        //hide the image url
        tvUpdateKeelBoatDocumentImageUrl.setVisibility(View.GONE);
        tvUpdateKeelBoatDocumentsTitle.setText(document.getDocument_title());
        popUpCalender();

        // A stored expiry date is reformatted by DateUtils; an empty one falls back to today's
        // date as dd/MM/yyyy, so the field is never left blank.
        if (!document.getExpiry_date().isEmpty()) {
            String date = DateUtils.keelOnlyDate(document.getExpiry_date(), false);
            etUpdateKeelBoatDocumentsDate.setText(date);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            etUpdateKeelBoatDocumentsDate.setText(sdf.format(calendar.getTime()));
        }
        // loadImage decides from the document's weblink whether the preview and the Update/Cancel
        // buttons start out visible.
        loadImage();
        clickListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setupViews() {
        rlUpdateKeelBoatDocumentBack = rootView.findViewById(R.id.relative_layout_update_keel_boat_documents_back);
        tvUpdateKeelBoatDocumentsTitle = rootView.findViewById(R.id.text_view_update_keel_boat_documents_title);
        etUpdateKeelBoatDocumentsDate = rootView.findViewById(R.id.edit_text_keel_boat_update_documents_date);
        ivAddKeelBoatDocument = rootView.findViewById(R.id.image_view_add_keel_boat_document);
        llUpdateKeelBoatDocument = rootView.findViewById(R.id.linear_layout_update_keel_boat_document);
        tvUpdateKeelBoatDocumentImageUrl = rootView.findViewById(R.id.text_view_update_keel_boat_document_image_url);
        llUpdateKeelBoatDocumentPreview = rootView.findViewById(R.id.linear_layout_update_keel_boat_document_preview);
        llUpdateKeelBoatDocumentUpload = rootView.findViewById(R.id.linear_layout_update_keel_boat_document_upload);
        btnUpdateKeelBoatDocumentUpdate = rootView.findViewById(R.id.button_update_keel_boat_document_update);
        btnUpdateKeelBoatDocumentCancel = rootView.findViewById(R.id.button_update_keel_boat_document_cancel);
        llUpdateKeelBoatDocumentButtons = rootView.findViewById(R.id.linear_layout_update_keel_boat_document_buttons);
    }

    public void clickListener() {
        rlUpdateKeelBoatDocumentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        llUpdateKeelBoatDocumentPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab saved under "selected_tab" (0 if absent) is passed through unchanged to
                // the web view.
                int tab = pre.getInt("selected_tab", 0);
                // Spaces become %20 so the link works as a URL, e.g. "docs/Cert 1.pdf" becomes
                // "docs/Cert%201.pdf" with extension "pdf".
                String path = document.getDocument_weblink().replace(" ", "%20");
                String extension = null;
                int dotIndex = path.lastIndexOf(".");
                // Only a dot after the first character counts, so a link with no dot or only a
                // leading dot leaves the extension null and the click does nothing.
                if (dotIndex > 0) {
                    extension = path.substring(dotIndex + 1);
                }
                if (path != null && extension != null) {
                    // The match is case-sensitive: "PDF" or "pdf?x=1" is not "pdf" and opens the
                    // link directly instead of through the embedded viewer.
                    if (extension.equals("pdf")) {
                        String GOOGLE_FOR_PDF = "https://drive.google.com/viewerng/viewer?embedded=true&url=";
                        String url = GOOGLE_FOR_PDF + path;
                        Common.showWebView(getActivity(), url, document.getDocument_title(), tab);
                    } else {
                        Common.showWebView(getActivity(), path, document.getDocument_title(), tab);
                    }
                }

            }
        });
        llUpdateKeelBoatDocumentUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the cropper with this fragment sends its result back to this fragment's
                // onActivityResult rather than only to the activity.
                CropImage.activity().start(getContext(), UpdateKeelBoatDocumentFragment.this);
            }
        });
        btnUpdateKeelBoatDocumentUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancellable, so the reply can arrive after the user dismissed it;
                // alert checks isAdded for that case.
                mProgressDialog.show();
                String keelBoatId = pre.getString("keelBoatId");
                // This is the hidden base64 text, which keeps the layout's text until a crop
                // succeeds, so an update without a new image sends that text.
                final String image = tvUpdateKeelBoatDocumentImageUrl.getText().toString();
                final String expiryDate = etUpdateKeelBoatDocumentsDate.getText().toString();
                String phoneToken = Common.getPhoneToken(pre, pre.getString("keelBoatId"));
                // The keel boat id comes from preferences, not from the arguments, and the same id
                // is used to derive the phone token.
                Common.postKeelBoatDocument(getContext(), keelBoatId, document.getDocument_id(), image, expiryDate, phoneToken, new ServiceManager.PostRequestListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            mProgressDialog.dismiss();
                            // Success and failure both expect a JSON body with a "Message" string
                            // and show it in the same alert.
                            alert(jsonObject.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            mProgressDialog.dismiss();
                            alert(jsonObject.getString("Message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        btnUpdateKeelBoatDocumentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * get capture document and set
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored here.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            try {
                if (resultCode == Activity.RESULT_OK) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    Uri resultUri = result.getUriContent();
                    // The document layout is made visible before decoding, so it shows even if
                    // reading the bitmap then throws.
                    llUpdateKeelBoatDocument.setVisibility(View.VISIBLE);
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), resultUri);
                    ivAddKeelBoatDocument.setImageBitmap(bitmap);
                    if (bitmap != null) {
                        String base64Image;
                        // JPEG at quality 50 shrinks the upload; the bytes are then base64-encoded
                        // with Base64.DEFAULT, which inserts line breaks every 76 characters.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        byte[] byteArray = outputStream.toByteArray();
                        base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        tvUpdateKeelBoatDocumentImageUrl.setText(base64Image);
                    }
                    // A non-null drawable now makes the preview and buttons visible, which is how
                    // they appear after loadImage hid them.
                    checkForDocument();
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable URI, is only printed, and the hidden field
                // keeps its previous text.
                e.printStackTrace();
            }
        }
    }

    /**
     * check for document image
     */
    public void checkForDocument() {
        // Visibility follows whether the image view holds a drawable, whichever path set it.
        if (ivAddKeelBoatDocument.getDrawable() == null) {
            llUpdateKeelBoatDocumentPreview.setVisibility(View.GONE);
            llUpdateKeelBoatDocumentButtons.setVisibility(View.GONE);
        } else {
            llUpdateKeelBoatDocumentPreview.setVisibility(View.VISIBLE);
            llUpdateKeelBoatDocumentButtons.setVisibility(View.VISIBLE);
        }
    }

    public void popUpCalender() {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
                // unchanged; day 5 with monthOfYear 2 displays as 05/03/yyyy.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateCalender();
            }

            private void updateCalender() {
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                etUpdateKeelBoatDocumentsDate.setText(sdf.format(calendar.getTime()));
            }
        };
        etUpdateKeelBoatDocumentsDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the shared calendar's date, which is today until the user
                // picks a date, even when the field shows a stored expiry date.
                new DatePickerDialog(getContext(), date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * post data alert
     */
    public void alert(String message) {
        // The answer may arrive after the user cancelled the spinner and left the screen.
        if (!isAdded()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Pressing OK also leaves the screen, after both success and failure.
                getActivity().onBackPressed();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    public void loadImage()
    {

        // Same extension rule as the preview click: text after the last dot, and only when that
        // dot is not the first character.
        String path = document.getDocument_weblink().replace(" ", "%20");
        String extension = null;
        int dotIndex = path.lastIndexOf(".");
        if(dotIndex > 0) {
            extension = path.substring(dotIndex+1);
        }
        if (path!= null && extension!= null) {
            // A recognised extension means an existing file, so the preview and the Update/Cancel
            // buttons are shown straight away.
            llUpdateKeelBoatDocumentPreview.setVisibility(View.VISIBLE);
            llUpdateKeelBoatDocumentButtons.setVisibility(View.VISIBLE);
            if (extension.equals("pdf")) {
                // A PDF cannot be shown as a bitmap, so a placeholder icon stands in for it.
                ivAddKeelBoatDocument.setImageDrawable(getContext().getDrawable(R.drawable.ic_document_nocircle));

            }
            else {
                // Any other extension is treated as an image and downloaded into the image view in
                // the background.
                DownloadManagerWithoutCache imageDownloader = new DownloadManagerWithoutCache(ivAddKeelBoatDocument);
                imageDownloader.execute(path);
            }
        }
        else {
            // With no usable extension both stay hidden until a cropped image makes
            // checkForDocument show them.
            llUpdateKeelBoatDocumentPreview.setVisibility(View.GONE);
            llUpdateKeelBoatDocumentButtons.setVisibility(View.GONE);
        }
    }
}
