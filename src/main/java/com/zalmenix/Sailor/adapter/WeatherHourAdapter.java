/*
 * Binds hourly forecast entries to grid cells showing the rounded temperature and the time of day;
 * each entry is a map with "temperature" and "dateTime" strings.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WeatherHourAdapter extends RecyclerView.Adapter<WeatherHourAdapter.ViewHolder>{
    List<HashMap<String,String>> listItems;
    Activity activity;
    public WeatherHourAdapter(FragmentActivity activity, List<HashMap<String, String>> listItems) {
        this.activity=activity;
        this.listItems=listItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.gridclimate, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The temperature is parsed as float and rounded to whole degrees, so "18.4" shows as
        // "18°C" and "18.5" as "19°C".
        holder.tvTemperature.setText(String.valueOf(Math.round(Float.parseFloat(listItems.get(position).get("temperature"))))  +"°C");
        // "hh:mm aaa" gives 12-hour time with a marker, so a "dateTime" ending in "21:30:00" shows
        // as "09:30 PM" in an English locale.
        SimpleDateFormat format=new SimpleDateFormat("hh:mm aaa");
        Date mApiTime = null;
        DateFormat srcDf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mApiTime = srcDf2.parse(listItems.get(position).get("dateTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String time= format.format(mApiTime);
        holder.tvTime.setText(time);
    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTemperature,tvTime;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTemperature = itemView.findViewById(R.id.text_view_temperature);
            tvTime = itemView.findViewById(R.id.text_view_time);
        }
    }

}
