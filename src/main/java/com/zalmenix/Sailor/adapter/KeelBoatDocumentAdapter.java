/*
 * Shows one row per Document with its title and, when the document has a web link, an expiry line,
 * and opens an edit screen when a row is tapped. getView fills a recycled or newly inflated row,
 * then attaches a click listener that bundles the tapped document, the club detail and the
 * document id into an UpdateKeelBoatDocumentFragment. That fragment is pushed onto the back stack
 * of the tab whose index is stored under "selected_tab" in Preferences, which getView re-creates
 * on each call so the listener reads the current value when tapped.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.UpdateKeelBoatDocumentFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Document;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;

public class KeelBoatDocumentAdapter extends BaseAdapter {

    Preferences pre;
    FragmentActivity context;
    ClubDetail clubDetail;
    ArrayList<Document> documentItemArray;

    /**
     * The context must be an AppCompatActivity, since the click listener casts it to one to push
     * the fragment.
     */
    public KeelBoatDocumentAdapter(FragmentActivity context_, final ArrayList<Document> documentItemArray_, ClubDetail clubDetail_) {
        context = context_;
        documentItemArray = documentItemArray_;
        clubDetail = clubDetail_;
    }

    @Override
    public int getCount() {
        return documentItemArray.size();
    }

    @Override
    public Object getItem(int i) {
        return documentItemArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        return documentItemArray.indexOf(getItem(i));
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;
        // The listener reads this field at click time, so it uses whichever Preferences the latest
        // getView call created.
        pre = new Preferences(context);

        if (view == null) {
            View rowView = layoutInflater.inflate(R.layout.rowkeelboatdocument, viewGroup, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final Document documents = documentItemArray.get(position);

        if (!documents.getDocument_title().isEmpty()) {
            viewHolder.tvKeelBoatDocumentName.setText(documents.getDocument_title());
        } else {
            viewHolder.tvKeelBoatDocumentName.setText("");
        }

        // The expiry line depends on the web link, not the date: with no link it is hidden with
        // GONE so it takes no space, and with a link but an empty date it reads the expiry label
        // followed by the not-updated text.
        if (!documents.getDocument_weblink().isEmpty()) {
            viewHolder.tvKeelBoatDocumentExpiryDate.setVisibility(View.VISIBLE);
            if (!documents.getExpiry_date().isEmpty()) {
                viewHolder.tvKeelBoatDocumentExpiryDate.setText(context.getString(R.string.expiry_date_) + " " + DateUtils.keelOnlyDate(documents.getExpiry_date(), true));
            } else {
                viewHolder.tvKeelBoatDocumentExpiryDate.setText(context.getString(R.string.expiry_date_) + " " + context.getString(R.string.not_updated));
            }
        } else {
            viewHolder.tvKeelBoatDocumentExpiryDate.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on each call, so a recycled row opens the document
        // now at this position, captured as the final documents.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {

                // Defaults to tab 0 when nothing is stored under this key.
                int selected_tab = pre.getInt("selected_tab", 0);
                String web_link = documents.getDocument_weblink().replace(" ","%20");
                String extension = "";
                int i = web_link.lastIndexOf('.');
                if (i > 0) {
                    extension = web_link.substring(i+1);
                }

                Fragment fragment = new UpdateKeelBoatDocumentFragment();
                Bundle bundle = new Bundle();
                // The document id is passed both inside the serialized document and as its own
                // string argument.
                bundle.putSerializable("documents", documents);
                bundle.putSerializable("club_detail", clubDetail);
                bundle.putString("document_id", documents.getDocument_id());
                fragment.setArguments(bundle);
                BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) context, selected_tab, fragment, null, true);
            }
        });

        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvKeelBoatDocumentName;
        public final TextView tvKeelBoatDocumentExpiryDate;

        private ViewHolder(View rootView, TextView tvKeelBoatDocumentName, TextView tvKeelBoatDocumentExpiryDate) {
            this.rootView = rootView;
            this.tvKeelBoatDocumentName = tvKeelBoatDocumentName;
            this.tvKeelBoatDocumentExpiryDate = tvKeelBoatDocumentExpiryDate;
        }

        public static ViewHolder create(View rootView) {
            TextView tvKeelBoatDocumentName = rootView.findViewById(R.id.text_view_keel_boat_document_name);
            TextView tvKeelBoatDocumentExpiryDate = rootView.findViewById(R.id.text_view_keel_boat_document_expiry_date);
            return new ViewHolder(rootView, tvKeelBoatDocumentName, tvKeelBoatDocumentExpiryDate);
        }
    }
}
