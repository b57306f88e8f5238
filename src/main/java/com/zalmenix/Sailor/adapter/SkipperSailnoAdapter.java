/*
 * Supplies rows for a searchable list of boats, each showing the skipper's full name and sail
 * number. The count, items and rows are all read from boatArrayList. FilterList keeps the list
 * passed to the constructor. ValueFilter always searches FilterList, then swaps its match list
 * into boatArrayList and asks the list view to redraw. sortNameAesc reorders whatever
 * boatArrayList holds at that moment; before any filtering, that is the same list object as
 * FilterList.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.Boat;
import com.zalmenix.Sailor.utils.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SkipperSailnoAdapter extends BaseAdapter implements Filterable {
    FragmentActivity activity;
    public ArrayList<Boat> boatArrayList;
    /**
     * Holds the list given to the constructor. Filtering reads from it and never replaces it, so
     * an empty query can bring back every boat.
     */
    ArrayList<Boat> FilterList;
    /**
     * Created by getFilter on first request and reused after that.
     */
    ValueFilter valueFilter;
    Preferences pre;
    public SkipperSailnoAdapter(FragmentActivity activity, ArrayList<Boat> boatArrayList) {
        this.activity = activity;
        this.FilterList = boatArrayList;
        this.boatArrayList = boatArrayList;
    }

    @Override
    public int getCount() {
        return boatArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return boatArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first index whose element equals the item, so two equal boats report
        // the same id.
        return boatArrayList.indexOf(getItem(i));
    }

    /**
     * Orders by skipper last name, and by first name when last names are equal. String.compareTo
     * is case-sensitive, so "smith" sorts after "Young" because lowercase letters compare above
     * uppercase ones.
     */
    public void sortNameAesc(){
        //sorting skipper name...
        Collections.sort(boatArrayList, new Comparator<Boat>() {
            @Override
            public int compare(Boat o1, Boat o2) {
                if(!o1.getSkipperLastName().equals(o2.getSkipperLastName()))
                    return (o1.getSkipperLastName().compareTo(o2.getSkipperLastName()));
                else
                    return (o1.getSkipperFirstName().compareTo(o2.getSkipperFirstName()));
            }
        });
    }

    @SuppressLint("ResourceType")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder vh;

        // A null view means no recycled row is available. A new row is inflated and its holder is
        // stored as the tag, so later binds of that row skip the findViewById lookups.
        if (view == null) {
            View v = inflater.inflate(R.layout.rowskippersailno,viewGroup,false);
            vh = ViewHolder.create(v);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        final Boat item = boatArrayList.get(i);
        // A boat with an empty class name gets both texts cleared, which also wipes any values
        // left over in a recycled row.
        if(!item.getClassName().isEmpty()) {
            vh.tvSkipperSailnoAdapterName.setText(item.getSkipperFirstName()+" "+item.getSkipperLastName());
            vh.tvSkipperSailnoAdapterSailno.setText(item.getSailNo());
        } else {
            vh.tvSkipperSailnoAdapterName.setText("");
            vh.tvSkipperSailnoAdapterSailno.setText("");
        }
        pre = new Preferences(activity);

        return vh.rootView;
    }

    @Override
    public Filter getFilter() {
        if (valueFilter==null) {
            valueFilter=new ValueFilter();
        }
        return valueFilter;
    }

    /**
     * Caches the name and sail-number text views of one inflated row.
     */
    private static class ViewHolder {
        public final View rootView;

        public final TextView tvSkipperSailnoAdapterName;

        public final TextView tvSkipperSailnoAdapterSailno;

        private ViewHolder(View rootView, TextView tvSkipperSailnoAdapterName,
                           TextView tvSkipperSailnoAdapterSailno) {
            this.rootView = rootView;
            this.tvSkipperSailnoAdapterName = tvSkipperSailnoAdapterName;
            this.tvSkipperSailnoAdapterSailno = tvSkipperSailnoAdapterSailno;

        }

        public static ViewHolder create(View rootView) {

            TextView tvSkipperSailnoAdapterName = rootView.findViewById(R.id.text_view_row_skipper_name);
            TextView tvSkipperSailnoAdapterSailno = rootView.findViewById(R.id.text_view_row_sail_no);
            return new ViewHolder(rootView, tvSkipperSailnoAdapterName, tvSkipperSailnoAdapterSailno);
        }

    }

    private class ValueFilter extends Filter {

        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A null or empty query returns the full original list unchanged.
            if(constraint!=null && constraint.length()>0){
                ArrayList<Boat> filterList=new ArrayList<Boat>();
                // Matching is a case-insensitive substring test on first name, last name and sail
                // number. The query "smi" keeps a skipper named "Smith", and "23" keeps sail
                // number "1234". Each pass starts from the full list, so a new query does not
                // narrow the previous result.
                for(int i=0;i<FilterList.size();i++){
                    if(FilterList.get(i).getSkipperFirstName().toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                            || FilterList.get(i).getSkipperLastName().toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                            || FilterList.get(i).getSailNo().toUpperCase()
                            .contains(constraint.toString().toUpperCase())){
                        filterList.add(FilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            } else{
                results.count=FilterList.size();
                results.values=FilterList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // From here on, getCount, getItem and getView read the list from this result.
            boatArrayList =(ArrayList<Boat>) results.values;
            notifyDataSetChanged();
        }

    }
}
