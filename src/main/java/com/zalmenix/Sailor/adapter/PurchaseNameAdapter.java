/*
 * Lists attendee purchases, showing each booking name with a letter header taken from the first
 * letter of the last name. The letter is visible only on the first row of each run of equal
 * initials, so the headers read as an index only after sortByName has put the list in last-name
 * order. Every row reads charAt(0) of the last name, so each last name must be non-empty.
 */
package com.zalmenix.Sailor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.PurchaseName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PurchaseNameAdapter extends BaseAdapter {

    /**
     * The caller's list itself; sortByName reorders it in place and does not call
     * notifyDataSetChanged.
     */
    ArrayList<PurchaseName> purchaseName;

    FragmentActivity activity;

    public PurchaseNameAdapter(FragmentActivity activity, ArrayList<PurchaseName> purchaseName) {
        super();

        this.activity = activity;
        this.purchaseName = purchaseName;

    }

    @Override
    public int getCount() {
        return purchaseName.size();
    }

    @Override
    public Object getItem(int position) {
        return purchaseName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Index of the first item equal to this one, so equal items share an id.
        return purchaseName.indexOf(getItem(position));
    }

    public void sortByName() {

        Collections.sort(purchaseName, new Comparator<PurchaseName>() {
            @Override
            public int compare(PurchaseName o1, PurchaseName o2) {
                // The reference check lets two null last names fall through to the first names.
                // Otherwise the last names decide when they differ, and equal last names fall back
                // to first names. String.compareTo is case-sensitive, so "Zo" sorts before "an"
                // because uppercase letters come first.
                if (o1.getLastName() != o2.getLastName() && !o1.getLastName().equals(o2.getLastName())) return o1.getLastName().compareTo(o2.getLastName());
                return o1.getFirstName().compareTo(o2.getFirstName());

            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        LayoutInflater mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.rowattendees, parent, false);

            holder = ViewHolder.create(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final PurchaseName purchaseNames = purchaseName.get(position);

        holder.tvAttendeesName.setText(purchaseNames.getBookingName());

        // Throws for an empty last name, since charAt(0) needs at least one character.
        char firstCharacter = purchaseNames.getLastName().charAt(0);

        holder.tvAttendeesListAlphabet.setText(String.valueOf(firstCharacter));

        // The header shows on row 0 and wherever the initial differs from the previous row's. For
        // last names "Ba", "Bc", "Ca" that gives B shown, hidden, C shown. The comparison is by
        // exact character, so "b" and "B" start separate groups.
        if (position == 0) {
            holder.tvAttendeesListAlphabet.setVisibility(View.VISIBLE);
        } else if ((purchaseName.get(position).getLastName().charAt(0)) == (purchaseName.get(position - 1).getLastName().charAt(0))) {
            // INVISIBLE rather than GONE keeps the letter's space, so names stay aligned under a
            // header.
            holder.tvAttendeesListAlphabet.setVisibility(View.INVISIBLE);
        } else {
            holder.tvAttendeesListAlphabet.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvAttendeesListAlphabet;
        public final TextView tvAttendeesName;


        /**
         * The parameter order differs from the field order; create passes the name view first to
         * match.
         */
        private ViewHolder(View rootView, TextView tvAttendeesName, TextView tvAttendeesListAlphabet) {
            this.rootView = rootView;
            this.tvAttendeesListAlphabet = tvAttendeesListAlphabet;
            this.tvAttendeesName = tvAttendeesName;
        }

        public static ViewHolder create(View rootView) {

            TextView tvAttendeesName = rootView.findViewById(R.id.text_view_attendees_name);
            TextView tvAttendeesListAlphabet = rootView.findViewById(R.id.text_view_attendees_list_alphabet);
            return new ViewHolder(rootView, tvAttendeesName, tvAttendeesListAlphabet);
        }
    }

}
