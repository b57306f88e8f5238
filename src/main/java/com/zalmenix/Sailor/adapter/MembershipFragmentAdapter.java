/*
 * Lists club members as "first last" rows with a letter header on the first row of each last-name
 * initial, and opens a member detail screen on tap. The header logic compares each row's initial
 * with the previous row's, so it depends on the list being sorted by last name, which sortByName
 * does in place on the shared static list. Tapping a row bundles that Member with the club detail
 * into a MemberDetailFragment and pushes it, under the tag "Fragment_member_detail", onto the back
 * stack of the tab stored under "selected_tab".
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.MemberDetailFragment;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Member;
import com.zalmenix.Sailor.utils.MarshMallowPermission;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MembershipFragmentAdapter extends BaseAdapter {

    Context context;
    AppCompatActivity activity;
    /**
     * Static, so all instances share one list and each constructor call replaces it for every
     * adapter.
     */
    public static ArrayList<Member> members_item_array;
    MarshMallowPermission marshMallowPermission;
    Preferences pref;
    ClubDetail clubDetail;

    /**
     * context supplies the inflater and preferences, while main_activity is the activity the
     * detail screen is pushed onto.
     */
    public MembershipFragmentAdapter(Context context_, final ArrayList<Member> members_item_array_, AppCompatActivity main_activity, ClubDetail clubDetail_) {
        context = context_;
        activity = main_activity;
        clubDetail = clubDetail_;
        members_item_array = members_item_array_;
    }

    @Override
    public int getCount() {
        return members_item_array.size();
    }

    @Override
    public Object getItem(int i) {
        return members_item_array.get(i);
    }

    @Override
    public long getItemId(int i) {
        return members_item_array.indexOf(getItem(i));
    }

    public void sortByName() {
        // Orders by last name, then by first name for equal last names, using case-sensitive
        // String.compareTo, so uppercase letters sort before lowercase: "Zane" comes before "de
        // Vries".
        Collections.sort(members_item_array, new Comparator<Member>() {
            @Override
            public int compare(Member left, Member right) {
                if (!left.getLastName().equals(right.getLastName()))
                    return left.getLastName().compareTo(right.getLastName());
                else
                    return left.getFirstName().compareTo(right.getFirstName());
            }
        });
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // The parent view's context is cast to Activity, so the list must sit in a view whose
        // context is an Activity.
        marshMallowPermission = new MarshMallowPermission((Activity) viewGroup.getContext());
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder viewHolder;

        if (view == null) {
            View rowView = layoutInflater.inflate(R.layout.rowmembershiplist, viewGroup, false);
            viewHolder = ViewHolder.create(rowView);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        pref = new Preferences(context);
        // Declared final so the click listener holds this row's member; each call sets a new
        // listener, so a recycled row opens the member now at its position.
        final Member member = members_item_array.get(position);
        // An empty last name has no initial, here and in the header checks below.
        String initialOfMemberLastName = member.getLastName().isEmpty() ? "" : member.getLastName().substring(0,1).toUpperCase();

        viewHolder.tvMembershipFragmentAdapterListTitleRecord.setText(member.getFirstName() + " " + member.getLastName());
        viewHolder.tvMembershipFragmentAdapterListAlphabet.setText(initialOfMemberLastName);

        viewHolder.rootView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                Fragment fragment = new MemberDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("member",member);
                bundle.putSerializable("club_detail",clubDetail);
                fragment.setArguments(bundle);
                // Read at tap time, defaulting to tab 0 when nothing is stored.
                int selected_tab = pref.getInt("selected_tab",0);
                BackStackManager.getInstance().addFragmentToStack(activity, selected_tab, fragment, "Fragment_member_detail",true);

            }
        });

        // Show the letter header only on the first member of each initial
        if(position == 0){
            // The first row always shows its header, having no row before it.
            viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.VISIBLE);
        }else {
            String current = members_item_array.get(position).getLastName().isEmpty() ? "" : members_item_array.get(position).getLastName().substring(0,1).toUpperCase();
            String previous = members_item_array.get(position - 1).getLastName().isEmpty() ? "" : members_item_array.get(position - 1).getLastName().substring(0,1).toUpperCase();
            // Worked case: last names Adams, allen, Baker give A, A, B, so the headers read A,
            // blank, B; an empty last name compares as "", so consecutive empty names share one
            // blank header.
            if(current.equals(previous)){
                // INVISIBLE rather than GONE keeps the header's space in the row.
                viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.INVISIBLE);
            }else {
                viewHolder.tvMembershipFragmentAdapterListAlphabet.setVisibility(View.VISIBLE);
            }
        }

        return viewHolder.rootView;
    }

    private static class ViewHolder {
        public final View rootView;
        public final TextView tvMembershipFragmentAdapterListTitleRecord;
        public final TextView tvMembershipFragmentAdapterListAlphabet;

        private ViewHolder(View rootView, TextView tvMembershipFragmentAdapterListTitleRecord, TextView tvMembershipFragmentAdapterListAlphabet) {
            this.rootView = rootView;
            this.tvMembershipFragmentAdapterListTitleRecord = tvMembershipFragmentAdapterListTitleRecord;
            this.tvMembershipFragmentAdapterListAlphabet = tvMembershipFragmentAdapterListAlphabet;
        }

        public static ViewHolder create(View rootView) {
            TextView tvMembershipFragmentAdapterListTitleRecord = rootView.findViewById(R.id.text_view_membership_list_title_record);
            TextView tvMembershipFragmentAdapterListAlphabet = rootView.findViewById(R.id.text_view_membership_list_alphabet);
            return new ViewHolder(rootView, tvMembershipFragmentAdapterListTitleRecord, tvMembershipFragmentAdapterListAlphabet);
        }
    }

    /**
     * Empty base type with no members; Item below is its one subclass here.
     */
    public static abstract class Row {
    }

    /**
     * Holds a single final string set at construction.
     */
    public static final class Item extends Row {
        public final String text;
        public Item(String text) {
            this.text = text;
        }
    }
}
