/*
 * Binds tide entries to rows grouped by day; each entry is a map with "dateTime", "type" and
 * "height" strings. Each bind parses the Tide object's current time to build the text for today's
 * date and for tomorrow's date. It then labels the row's day header as today, tomorrow or the date
 * itself, and shows that header only where the day differs from the previous row. It also fills in
 * the time, the height and a high or low icon. While binding today's rows, it records the first
 * high and the first low time it sees in the high and low fields.
 */
package com.zalmenix.Sailor.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.model.Tide;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TideAdapter extends RecyclerView.Adapter<TideAdapter.ViewHolder>{
    public ArrayList<HashMap<String,String>> tides;
    FragmentActivity activity;
    /**
     * Each is set at most once, by the first of today's high and low rows to be bound. Nothing in
     * this adapter resets them.
     */
    String low=null,high=null;
    Tide tide;
    public TideAdapter(FragmentActivity activity, ArrayList<HashMap<String, String>> tides, Tide tide) {
        this.activity=activity;
        this.tides=tides;
        this.tide=tide;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowtides, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Date dateNow=null;
        // Every date string here is read in "yyyy-MM-dd HH:mm:ss" form.
        DateFormat srcDfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dateNow = srcDfTime.parse(tide.getDateTimeNow());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Dates are compared as "d MMMM yyyy" texts, so only the calendar day counts and the time
        // of day does not.
        SimpleDateFormat format=new SimpleDateFormat("d MMMM yyyy");
        String dateNowText= format.format(dateNow);
        Date dateTomorrow=null;
        try {
            dateTomorrow = srcDfTime.parse(tide.getDateTimeNow());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        format.format(dateTomorrow);
        // Date treats hour 24 as 00:00 of the next day. Any time on day d becomes midnight of day
        // d+1, so dateTomorrowText holds tomorrow's text.
        dateTomorrow.setHours(24);
        SimpleDateFormat formatNow=new SimpleDateFormat("d MMMM yyyy");
        String dateTomorrowText= formatNow.format(dateTomorrow);
        //date title set according to day...
        Date dates= null;
        DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dates = srcDf.parse(tides.get(i).get("dateTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter=new SimpleDateFormat("d MMMM yyyy");
        SimpleDateFormat formatter2=new SimpleDateFormat("d MMMM yyyy");
        Date date= null;
        DateFormat srcDf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = srcDf2.parse(tides.get(i).get("dateTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String itemDate= formatter2.format(date);
        // The label is chosen by checking for today first, then tomorrow; any other day gets its
        // own date text.
        if ((dateNowText).equals(itemDate)) {
            viewHolder.tvTideDateTitle.setText(activity.getText(R.string.today));
            if(high==null&&tides.get(i).get("type").equals("high"))
                high=tides.get(i).get("dateTime");
            if(low==null&&tides.get(i).get("type").equals("low"))
                low=tides.get(i).get("dateTime");
        }
        else if(itemDate.equals(dateTomorrowText))
            viewHolder.tvTideDateTitle.setText(activity.getText(R.string.tomorrow));
        else
            viewHolder.tvTideDateTitle.setText(itemDate);
        Date tidesDate= null;
        DateFormat srcDf3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            tidesDate = srcDf3.parse(tides.get(i).get("dateTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Shows 12-hour time with an AM/PM marker, so "14:05:00" appears as "02:05 PM" in an
        // English locale.
        SimpleDateFormat format3=new SimpleDateFormat("hh:mm a");
        String timesApi = format3.format(tidesDate);
        viewHolder.tvTideTime.setText(timesApi);
        // A height such as "1.5" is shown as "1.50 m". An empty height leaves the text view
        // untouched, and the data block is hidden further down.
        if(!tides.get(i).get("height").equals("")){
            float height= Float.parseFloat(tides.get(i).get("height"));
            String heightText=String.format("%.2f", height);
            viewHolder.tvTideHeight.setText(heightText+" m");
        }
        // Any type other than "high" gets the low-tide icon.
        if((tides.get(i).get("type").equals("high")))
            viewHolder.ivTideSymbol.setImageDrawable(activity.getDrawable(R.drawable.ic_tide_high));
        else
            viewHolder.ivTideSymbol.setImageDrawable(activity.getDrawable(R.drawable.ic_tide_low));
        // The first row always shows the header. A later row shows it only when its day text
        // differs from the previous entry's, so all of one day's tides sit under a single header.
        if(i==0)
            viewHolder.llTideDateTitle.setVisibility(View.VISIBLE);
        else {
            Date dates2 = dates;
            try {
                dates2 = srcDf.parse(tides.get(i - 1).get("dateTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String itemDate2 = formatter.format(dates2);
            if (itemDate.equals(itemDate2))
                viewHolder.llTideDateTitle.setVisibility(View.GONE);
            else
                viewHolder.llTideDateTitle.setVisibility(View.VISIBLE);
        }
        //removing space when no height...
        if(tides.get(i).get("height").equals(""))
            viewHolder.llTideData.setVisibility(View.GONE);
        else
            viewHolder.llTideData.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return tides.size();
    }

    /**
     * All rows use one layout, so there is a single view type.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llTideDateTitle,llTideData;
        TextView tvTideDateTitle,tvTideTime,tvTideHeight;
        ImageView ivTideSymbol;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            llTideDateTitle = itemView.findViewById(R.id.linear_layout_tide_date_title);
            llTideData = itemView.findViewById(R.id.linear_layout_tide_data);
            tvTideDateTitle = itemView.findViewById(R.id.text_view_tide_date_title);
            ivTideSymbol = itemView.findViewById(R.id.image_view_tide_symbol);
            tvTideTime = itemView.findViewById(R.id.text_view_tide_time);
            tvTideHeight = itemView.findViewById(R.id.text_view_tide_height);
        }
    }
}
