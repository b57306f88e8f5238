/*
 * Binds a list of Message objects to rows of the rowmessages layout, and can reorder that same
 * list in place so the most recently updated message comes first. Each row hides the parts a
 * message leaves empty, marks high-priority messages with an icon, and shows the web link when
 * there is one. Tapping the link row validates the link and opens it in an in-app web view through
 * Common.showWebView, sending PDF links to a viewer page instead. The tab index stored in
 * Preferences under "selected_tab" is passed along so the web view opens on the current tab.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.Message;
import com.zalmenix.Sailor.utils.Common;
import com.zalmenix.Sailor.utils.DateUtils;
import com.zalmenix.Sailor.utils.Preferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Holds the caller's list by reference, so sorting here and changes made by the caller both appear
 * on the next bind.
 */
public class MessagesFragmentAdapter extends BaseAdapter {
    FragmentActivity activity;
    ArrayList<Message> message_item_array;
    /**
     * Recreated on every getView call; the link click listener reads it at tap time, not at bind
     * time.
     */
    Preferences pref;

    public MessagesFragmentAdapter(FragmentActivity activity, ArrayList<Message> message_item_array) {
        this.activity = activity;
        this.message_item_array = message_item_array;
    }

    /**
     * Sorts the shared list in place, newest first, by last update time, parsing each value with a
     * 12-hour clock plus an AM/PM marker; rows only move once the view rebinds.
     */
    public void reversesort() {
        Collections.sort(message_item_array, new Comparator<Message>() {
            DateFormat f = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            @Override
            public int compare(Message o1, Message o2) {
                // The arguments are swapped so later dates compare as smaller, giving descending
                // order; for example, a message updated at 3 PM sorts ahead of one updated at 9 AM
                // the same day.
                return parse(o2).compareTo(parse(o1));
            }

            // A blank or malformed date counts as the oldest, so such messages go last and every
            // pair compares the same way whichever others are in the list.
            Date parse(Message message) {
                try {
                    return f.parse(message.getLastUpdateDate());
                } catch (ParseException e) {
                    return new Date(0);
                }
            }
        });

    }

    @Override
    public int getCount() {
        return message_item_array.size();
    }

    @Override
    public Object getItem(int position) {

        return message_item_array.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Returns the index of the first element equal to this item, which is the position itself
        // when the list has no equal items.
        return message_item_array.indexOf(getItem(position));
    }

    @SuppressLint({"ViewHolder, SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pref = new Preferences(activity);

        final ViewHolder viewHolder;
        // Inflates a new row and caches its child lookups once; a recycled row reuses the holder
        // stored in its tag, so every branch below sets both the shown and the hidden state of
        // each view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowmessages, parent, false);
            viewHolder = ViewHolder.create(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Message message = message_item_array.get(position);
        // Each optional part collapses with GONE when empty, so it takes no space in the row.
        if(!message.getSubject().isEmpty()){
            viewHolder.tvMessagesFragmentAdapterSubject.setVisibility(View.VISIBLE);
            viewHolder.tvMessagesFragmentAdapterSubject.setText(message.getSubject());
        }else {
            viewHolder.tvMessagesFragmentAdapterSubject.setVisibility(View.GONE);
        }
        if (!message.getMessage().equals("")) {
            viewHolder.tvMessagesFragmentAdapterMessages.setVisibility(View.VISIBLE);
            viewHolder.tvMessagesFragmentAdapterMessages.setText(message.getMessage());

        }else {
            viewHolder.tvMessagesFragmentAdapterMessages.setVisibility(View.GONE);
        }
        // A non-empty raw date is reformatted for display by DateUtils before it is shown.
        if (!message.getLastUpdateDate().equals("")) {
            String date = DateUtils.formatDateAndTime(message.getLastUpdateDate());
            viewHolder.tvMessagesFragmentAdapterDate.setVisibility(View.VISIBLE);
            viewHolder.tvMessagesFragmentAdapterDate.setText(""+date);
        }else {
            viewHolder.tvMessagesFragmentAdapterDate.setVisibility(View.GONE);
        }
        // Any value other than the exact string "false" shows the icon. The hidden icon uses
        // INVISIBLE, so it keeps its space and the row layout does not shift.
        if (!message.getHighPriority().equals("false")) {
            viewHolder.ivMessagesFragmentAdapterHighPriority.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivMessagesFragmentAdapterHighPriority.setVisibility(View.INVISIBLE);

        }
        if (!message.getWebLink().isEmpty())
        {   viewHolder.llMessagesFragmentAdapterWeb.setVisibility(View.VISIBLE);
            viewHolder.tvMessagesFragmentAdapterWeb.setText(message.getWebLink());
        }else {
            viewHolder.llMessagesFragmentAdapterWeb.setVisibility(View.GONE);
        }
        // The listener is set even when the link row is hidden. It is replaced on every bind, so a
        // recycled row never opens the link of the message it showed before.
        viewHolder.llMessagesFragmentAdapterWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw link goes through Common.generateUrl before validation, and the current
                // tab index, defaulting to 0, is passed on to the web view.
                String url =  Common.generateUrl(message.getWebLink());
                int current = pref.getInt("selected_tab", 0);
                if (URLUtil.isValidUrl(url)) {
                    String extension = null;
                    // The extension is whatever follows the last dot, and it is matched
                    // case-sensitively. A link ending in "file.pdf" yields "pdf" and goes to the
                    // viewer page, while "file.PDF" or "file.pdf?x=1" yields something else and
                    // opens directly.
                    int i = url.lastIndexOf('.');
                    if (i > 0) {
                        extension = url.substring(i+1);
                    }
                    // PDF links are shown through the Google Drive viewer
                    String gPage = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
                    if ("pdf".equals(extension))
                        Common.showWebView(activity, gPage, activity.getString(R.string.website),current);
                    else
                        Common.showWebView(activity, url, activity.getString(R.string.website),current);

                } else {
                    // A link that fails URLUtil validation is not opened; only a short toast is
                    // shown.
                    Toast.makeText(activity.getApplicationContext(),
                            activity.getString(R.string.invalid_url),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        return viewHolder.rootView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private static class ViewHolder{
        public final View rootView;
        public final TextView tvMessagesFragmentAdapterSubject;
        public final TextView tvMessagesFragmentAdapterMessages;
        public final TextView tvMessagesFragmentAdapterDate;
        public final ImageView ivMessagesFragmentAdapterHighPriority;
        public final LinearLayout llMessagesFragmentAdapterWeb;
        public final TextView tvMessagesFragmentAdapterWeb;

        private ViewHolder(View rootView, TextView tvMessagesFragmentAdapterSubject, TextView tvMessagesFragmentAdapterMessages, TextView tvMessagesFragmentAdapterDate, ImageView ivMessagesFragmentAdapterHighPriority, LinearLayout llMessagesFragmentAdapterWeb, TextView tvMessagesFragmentAdapterWeb) {
            this.rootView = rootView;
            this.tvMessagesFragmentAdapterSubject = tvMessagesFragmentAdapterSubject;
            this.tvMessagesFragmentAdapterMessages = tvMessagesFragmentAdapterMessages;
            this.tvMessagesFragmentAdapterDate = tvMessagesFragmentAdapterDate;
            this.ivMessagesFragmentAdapterHighPriority = ivMessagesFragmentAdapterHighPriority;
            this.llMessagesFragmentAdapterWeb = llMessagesFragmentAdapterWeb;
            this.tvMessagesFragmentAdapterWeb = tvMessagesFragmentAdapterWeb;
        }

        /**
         * Looks up the children by ids from the rowmessages layout, so it must be given a view
         * inflated from that layout.
         */
        public static ViewHolder create(@NonNull View rootView) {
            TextView tvMessagesFragmentAdapterSubject = rootView.findViewById(R.id.text_view_row_messages_subject);
            TextView tvMessagesFragmentAdapterMessages = rootView.findViewById(R.id.text_view_row_messages_messages);
            TextView tvMessagesFragmentAdapterDate = rootView.findViewById(R.id.text_view_row_messages_date);
            ImageView ivMessagesFragmentAdapterHighPriority = rootView.findViewById(R.id.image_view_row_messages_highpriority);
            LinearLayout llMessagesFragmentAdapterWeb = rootView.findViewById(R.id.linear_layout_row_messages_web);
            TextView tvMessagesFragmentAdapterWeb = rootView.findViewById(R.id.text_view_row_messages_web);
            return new ViewHolder(rootView, tvMessagesFragmentAdapterSubject, tvMessagesFragmentAdapterMessages, tvMessagesFragmentAdapterDate, ivMessagesFragmentAdapterHighPriority, llMessagesFragmentAdapterWeb, tvMessagesFragmentAdapterWeb);
        }
    }
}
