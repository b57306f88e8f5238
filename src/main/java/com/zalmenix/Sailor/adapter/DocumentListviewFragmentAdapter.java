/*
 * Shows documents as list rows, each with a title, a line holding size and date, and an icon
 * picked from the link's file extension. getView builds each row once and keeps its child views in
 * a ViewHolder stored in the row's tag, so a recycled row skips the view lookups. reverseOrder and
 * sortByTime reorder the caller's own list in place, and the list view shows the new order only
 * after the adapter is notified.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.Document;
import com.zalmenix.Sailor.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class DocumentListviewFragmentAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor, not a copy, so changes made by the caller or by the sort
     * methods show on both sides.
     */
    ArrayList<Document> document_item_array;
    FragmentActivity activity;

    public DocumentListviewFragmentAdapter(FragmentActivity activity, ArrayList<Document> document_item_array) {
        this.activity = activity;
        this.document_item_array = document_item_array;
    }

    @Override
    public int getCount() {
        return document_item_array.size();
    }

    @Override
    public Object getItem(int position) {
        return document_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index of the first element equal to this item, which equals position
        // unless an earlier element is equal to it.
        return document_item_array.indexOf(getItem(position));
    }

    public void reverseOrder() {
        // After sortByTime this puts the oldest first, and the times that failed to parse come
        // before them.
        Collections.reverse(document_item_array);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String dt = null;
        ViewHolder viewHolder;
        // With no row to recycle, a row is inflated and its views are cached in the tag; otherwise
        // the holder stored there is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowdocumentlistviewfragment, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Document choice = document_item_array.get(position);
        // Both branches set visibility, so a recycled row shows what its new document has.
        if (!choice.getDocument_title().isEmpty()) {
            viewHolder.tvDocumentListviewFragmentAdapterDocumentTitle.setVisibility(View.VISIBLE);
            viewHolder.tvDocumentListviewFragmentAdapterDocumentTitle.setText(choice.getDocument_title());
        } else {
            viewHolder.tvDocumentListviewFragmentAdapterDocumentTitle.setVisibility(View.GONE);

        }

        // The line appears only when both time and size are non-empty, and the size must then be a
        // whole number, or parseInt throws.
        if (!choice.getDocument_time().isEmpty() && !choice.getDocument_size().isEmpty()) {
            String updatedDate = DateUtils.formatDateAndTime(choice.getDocument_time());
            final int size = Integer.parseInt(choice.getDocument_size());
            viewHolder.tvDocumentListviewFragmentAdapterDate.setVisibility(View.VISIBLE);
            // Sizes above 1024 are divided by 1024 using integer division and marked MB: 2048
            // gives "2 MB" and 1500 gives "1 MB", while 1024 itself stays "1024 KB".
            if (size > 1024) {
                int sizeInMb = size / 1024;
                viewHolder.tvDocumentListviewFragmentAdapterDate.setText(sizeInMb + " MB" + " " + updatedDate);
            } else {
                viewHolder.tvDocumentListviewFragmentAdapterDate.setText(size + " KB" + " " + updatedDate);
            }
        } else {
            viewHolder.tvDocumentListviewFragmentAdapterDate.setVisibility(View.GONE);
        }

        // Spaces become %20 first, and the extension is the text after the last dot, so "my
        // file.pdf" gives "pdf".
        final String d = choice.getDocument_weblink().replace(" ", "%20");
        int i = d.lastIndexOf('.');
        // A link with no dot or only a leading dot leaves dt null, which gets the image icon.
        if (i > 0) {
            dt = d.substring(i + 1);
        }
        // The match is case sensitive, so "PDF" also gets the image icon.
        if ("pdf".equals(dt)) {
            viewHolder.ivDocumentListviewFragmentAdapter.setImageResource(R.drawable.ic_document_nocircle);
        } else {
            viewHolder.ivDocumentListviewFragmentAdapter.setImageResource(R.drawable.ic_image_logo_nocircle);
        }
        return viewHolder.rootView;
    }

    /////////////////////////////////SortingByTime
    public void sortByTime() {
        // Newest first, because object2 is compared against object1. Times use 12-hour "hh" with
        // an AM/PM marker. A time that fails to parse counts as the oldest, so that document goes
        // last and every pair compares the same way.
        Collections.sort(document_item_array, new Comparator<Document>() {
            public int compare(final Document object1, final Document object2) {
                return parse(object2).compareTo(parse(object1));
            }

            // A new formatter is built on each call and uses the device's default locale, so the
            // AM/PM marker in the stored time must match that locale.
            Date parse(Document document) {
                try {
                    return new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a").parse(document.getDocument_time().toString());
                } catch (ParseException e) {
                    return new Date(0);
                }
            }
        });
    }


    /**
     * Holds the row's child views, found once in create, so rebinding a recycled row needs no
     * findViewById.
     */
    private static class ViewHolder {
        public final View rootView;
        public final ImageView ivDocumentListviewFragmentAdapter;
        public final TextView tvDocumentListviewFragmentAdapterDate;
        public final TextView tvDocumentListviewFragmentAdapterDocumentTitle;

        private ViewHolder(View rootView, TextView tvDocumentListviewFragmentAdapterDocumentTitle, TextView tvDocumentListviewFragmentAdapterDate,
                           ImageView ivDocumentListviewFragmentAdapter) {
            this.rootView = rootView;
            this.ivDocumentListviewFragmentAdapter = ivDocumentListviewFragmentAdapter;
            this.tvDocumentListviewFragmentAdapterDate = tvDocumentListviewFragmentAdapterDate;
            this.tvDocumentListviewFragmentAdapterDocumentTitle = tvDocumentListviewFragmentAdapterDocumentTitle;
        }

        public static DocumentListviewFragmentAdapter.ViewHolder create(View rootView) {
            TextView tvDocumentListviewFragmentAdapterDocumentTitle = rootView.findViewById(R.id.text_view_document_listview_fragment_document_title);
            TextView tvDocumentListviewFragmentAdapterDate = rootView.findViewById(R.id.text_view_document_listview_fragment_time);
            ImageView ivDocumentListviewFragmentAdapter = rootView.findViewById(R.id.image_view_document_listview_fragment);
            return new DocumentListviewFragmentAdapter.ViewHolder(rootView, tvDocumentListviewFragmentAdapterDocumentTitle, tvDocumentListviewFragmentAdapterDate,
                    ivDocumentListviewFragmentAdapter);
        }
    }

}
