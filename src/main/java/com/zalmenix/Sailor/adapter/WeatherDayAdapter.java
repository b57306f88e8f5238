/*
 * Binds daily forecast entries to rows showing the weekday name, rounded high and low temperatures
 * and a weather icon; each entry is a map with "dateTime", "max", "min" and "precisCode" strings.
 * The icon is picked by matching the precis code against a fixed set of strings in an if-else
 * chain, with the fine-weather icon as the fallback.
 */
package com.zalmenix.Sailor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class WeatherDayAdapter extends RecyclerView.Adapter<WeatherDayAdapter.ViewHolder>{
    List<HashMap<String,String>> listItems;
    Activity activity;
    public WeatherDayAdapter(FragmentActivity activity, List<HashMap<String, String>> listItems) {
        this.activity=activity;
        this.listItems=listItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.rowweather, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        Date mApiTime = null;
        DateFormat srcDf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            mApiTime = srcDf2.parse(listItems.get(position).get("dateTime"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // "EEEE" gives the full weekday name in the default locale, such as "Monday".
        SimpleDateFormat format = new SimpleDateFormat("EEEE");
        String day= format.format(mApiTime);
        holder.tvWeatherDay.setText(day);
        // The values are parsed as float and rounded with Math.round, which rounds halves up. So
        // "21.6" shows as "22°C" and "-2.5" shows as "-2°C".
        holder.tvWeatherMax.setText(String.valueOf(Math.round(Float.parseFloat(listItems.get(position).get("max")))) +"°C");
        holder.tvWeatherMin.setText(String.valueOf(Math.round(Float.parseFloat(listItems.get(position).get("min")))) +"°C");
        String c =listItems.get(position).get("precisCode");
        // The checks run in order and the first match wins. Several codes share an icon:
        // "overcast" uses the cloudy icon, and "frost" uses the snow icon along with the snow
        // codes.
        if (c.equals("fine") || c.equals("mostly-fine")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_fine));
        } else if (c.equals("cloudy") || c.equals("mostly-cloudy")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_cloudy));
        } else if (c.equals("high-cloud") || c.equals("partly-cloudy")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_high_partly_cloudy));
        } else if (c.equals("overcast")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_cloudy));
        } else if (c.equals("chance-shower-fine")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_shower_fine));
        } else if (c.equals("shower-or-two") || c.equals("chance-shower-cloud")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_light_shower));
        } else if (c.equals("drizzle")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_rain));
        } else if (c.equals("few-showers") || c.equals("showers-rain") || c.equals("heavy-showers-rain")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_shower));
        }else if (c.equals("chance-thunderstorm-fine")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_thunder_fine));
        }else if (c.equals("chance-thunderstorm-cloud") || c.equals("chance-thunderstorm-showers")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_thunder));
        }else if (c.equals("chance-snow-fine")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_snow_fine));
        }else if (c.equals("chance-snow-cloud") || c.equals("snow-and-rain")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_snow));
        }else if (c.equals("light-snow") || c.equals("snow") || c.equals("heavy-snow")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_snow));
        } else if (c.equals("wind")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_wind));
        }else if (c.equals("fog")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_fog));
        }else if (c.equals("frost")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_snow));
        }else if (c.equals("hail")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_hail));
        }else if (c.equals("dust")) {
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_dust));
        }
        else{
            holder.ivWeather.setImageDrawable(activity.getDrawable(R.drawable.ic_weather_fine));
        }

    }

    @Override
    public int getItemCount() {
        return listItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvWeatherDay,tvWeatherMax,tvWeatherMin;
        ImageView ivWeather;
        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvWeatherDay = itemView.findViewById(R.id.text_view_weather_day);
            tvWeatherMax = itemView.findViewById(R.id.text_view_weather_max);
            tvWeatherMin = itemView.findViewById(R.id.text_view_weather_min);
            ivWeather = itemView.findViewById(R.id.image_view_weather);
        }
    }

}
