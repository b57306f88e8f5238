/*
 * Shows one club's weather screen: onCreateView reads a ClubDetail from the arguments, binds the
 * views in setup, starts one GET request for the club in loadData, and wires back navigation and
 * the title fade in clickListener. The response is parsed into a Tide. All view updates then run
 * in one main-thread block that fills the current temperature, today's min and max, the condition
 * icon and text, the current wind and the UV value, and attaches an hourly strip and a daily list.
 * Hourly and daily entries are compared against the server's own "now" value. A progress dialog
 * shown at creation is closed by the failure path or at the end of the success update.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.WeatherDayAdapter;
import com.zalmenix.Sailor.adapter.WeatherHourAdapter;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Tide;
import com.zalmenix.Sailor.utils.PropertyReader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views and the parsed lists for one club's weather. Views are set by setup and the
 * lists by the response handler, so the lists are null until a response has been handled.
 */
public class WeatherFragment extends Fragment {
    /**
     * Root inflated in onCreateView; setup looks up every child view from it, so it must be set
     * first.
     */
    View view;
    /**
     * Created and shown at creation, then dismissed on the main thread by the failure path or the
     * success update.
     */
    ProgressDialog mProgressDialog;
    /**
     * Filled by the response handler. The current temperature, wind and UV labels treat empty text
     * as "not yet set", so each is written at most once per response.
     */
    TextView tvWeatherClubName, tvWeatherCurrentDate, tvWeatherCurrentTemperature,tvWeatherUV,tvWeatherWind,tvWeatherMinTemperaure
            ,tvWeatherMaxTemperaure,tvWeatherToday,tvWeatherActionbarTitle;
    /**
     * gvWeather shows the hourly strip with a horizontal layout; rvWeather shows the daily list
     * with a vertical one.
     */
    RecyclerView gvWeather, rvWeather;
    /**
     * Both adapters are replaced with new instances on every successful response.
     */
    WeatherHourAdapter hourAdapter;
    WeatherDayAdapter dayAdapter;
    /**
     * Read from the arguments under "club_detail"; supplies the screen title and the club id used
     * in the request URL.
     */
    ClubDetail clubDetail;
    /**
     * Hourly temperature entries stamped strictly after the server's current time, rebuilt on each
     * response.
     */
    ArrayList<HashMap<String, String>> filteredTemperature;
    /**
     * Daily entries after the server's current time; this list feeds the daily adapter.
     */
    ArrayList<HashMap<String, String>> filteredWeather;
    /**
     * Wind entries after the server's current time, with their speed and direction fields.
     */
    ArrayList<HashMap<String, String>> filteredWind;
    ArrayList<HashMap<String, String>> filteredUV;
    /**
     * Subset of filteredTemperature that feeds the hourly strip; the selection rule is in the
     * response handler.
     */
    ArrayList<HashMap<String, String>> upcomingTemperature;
    /**
     * Hidden through llivWeatherLogo when the first daily entry has no condition code.
     */
    ImageView ivWeatherLogo;
    /**
     * llWeatherFragmentBack acts as the back button for this screen.
     */
    LinearLayout llivWeatherLogo,llWeatherFragmentBack;
    /**
     * Scroll container whose offset decides whether the toolbar title is shown.
     */
    NestedScrollView nsWeatherFragment;

    /**
     * Order matters here. The dialog is created before loadData so both callbacks can dismiss it,
     * and setup must bind the views before the club name is set and before the callback writes to
     * them. The arguments bundle must hold a ClubDetail under "club_detail".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching; the fragment system adds the returned view to container.
        view = inflater.inflate(R.layout.fragmentweather, container, false);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can close the dialog with back while the request goes on; the
        // callbacks still call dismiss afterwards.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // The stored Serializable is cast directly, so a value of another type throws
        // ClassCastException.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        setup();
        // Set from local data before the request, so the club name is visible while loading.
        tvWeatherClubName.setText(clubDetail.getLongName());
        loadData();
        clickListener();

        return view;
    }


    /**
     * Binds every view field from the inflated root. It needs view to be set, and the IDs come
     * from the fragmentweather layout.
     */
    public void setup() {
        tvWeatherClubName = (TextView) view.findViewById(R.id.text_view_weather_club_name);
        tvWeatherCurrentDate = (TextView) view.findViewById(R.id.text_view_weather_current_date);
        tvWeatherCurrentTemperature = (TextView) view.findViewById(R.id.text_view_weather_current_temperature);
        tvWeatherUV = (TextView) view.findViewById(R.id.text_view_weather_uv);
        tvWeatherWind = (TextView) view.findViewById(R.id.text_view_weather_wind);
        tvWeatherMinTemperaure = (TextView) view.findViewById(R.id.text_view_weather_min_temperaure);
        tvWeatherMaxTemperaure = (TextView) view.findViewById(R.id.text_view_weather_max_temperaure);
        gvWeather = (RecyclerView) view.findViewById(R.id.grid_view_weather);
        rvWeather = (RecyclerView) view.findViewById(R.id.recycler_view_weather);
        ivWeatherLogo = (ImageView) view.findViewById(R.id.image_view_weather_logo);
        llivWeatherLogo = (LinearLayout) view.findViewById(R.id.linear_layout_image_view_weather_logo);
        tvWeatherToday = (TextView) view.findViewById(R.id.text_view_weather_today);
        llWeatherFragmentBack = (LinearLayout) view.findViewById(R.id.linear_layout_weather_fragment_back);
        nsWeatherFragment = (NestedScrollView) view.findViewById(R.id.nested_scroll_weather_fragment);
        tvWeatherActionbarTitle = (TextView) view.findViewById(R.id.text_view_Weather_actionbar_title);
    }

    /**
     * Sends one asynchronous GET for the current club. enqueue returns at once, and the results
     * arrive later on an OkHttp background thread.
     */
    public void loadData() {

        OkHttpClient client = new OkHttpClient();
        // Server base URL from PropertyReader plus "/api/c500/" and the club id, so a club id of
        // 42 gives the base followed by "/api/c500/42".
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c500/"+ clubDetail.getClubId();

        Request request  = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The dialog is closed and the error shown on the main thread, while this
                // fragment is still attached.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the main thread, because the fragment can be removed
                        // between posting and running.
                        if (!isAdded()) return;
                        mProgressDialog.dismiss();
                        Toast.makeText(activity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are parsed; other statuses are handled as a failure.
                if (!response.isSuccessful()) {
                    // Runs the failure path on this same background thread, so a 500 status also
                    // ends with the dialog closed and the try-again toast.
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else {
                    // The whole body is read into a string before parsing.
                    final String json = response.body().string();
                    try {
                        // Parsing happens on the background thread, before anything is posted to
                        // the main thread.
                        JSONObject responseJson = new JSONObject(json);
                        // Tide wraps the parsed JSON and exposes the temperature, weather, wind
                        // and uv lists read below, whose entries are looked up by keys such as
                        // "dateTime".
                        final Tide tide=new Tide(responseJson);
                        // OkHttp delivers callbacks on a background thread, so every view update
                        // below must be posted to the main thread.
                        // The fragment may have left before the response arrived.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   // getString below requires an attached fragment, and the
                                   // fragment may have been removed after this task was posted.
                                   if (!isAdded()) return;

                                   // Three parsers: full timestamps for hourly entries and now,
                                   // date-only for daily entries, and hour of day for matching. A
                                   // date-only parse of a full timestamp reads only the leading
                                   // date, so its time part is dropped.
                                   SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                   SimpleDateFormat myFormatForDate = new SimpleDateFormat("yyyy-MM-dd");
                                   SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                                   Date todayDate = null;
                                   try {
                                       // The server's now value is the reference time for every
                                       // comparison below. The device clock is not used for
                                       // filtering.
                                       todayDate = myFormat.parse(tide.getDateTimeNow());
                                   } catch (ParseException e) {
                                       e.printStackTrace();
                                   }
                                   SimpleDateFormat currentDateFormat = new SimpleDateFormat("EEEE, d MMMM, yyyy");
                                   // Two-digit hour of now, e.g. 14:30:00 gives "14". Hourly
                                   // entries are matched against it by hour only, ignoring their
                                   // date.
                                   String currentHourString = hourFormat.format(todayDate);
                                   String currentDateDisplay = currentDateFormat.format(todayDate);
                                   // Shows the full weekday, day, month and year, followed by the
                                   // time zone text from the response.
                                   tvWeatherCurrentDate.setText(currentDateDisplay + " - " + tide.getTimeZone());
                                   if(tide.getTemperature().size() > 0){
                                       // Each pass of this outer loop rebuilds filteredTemperature
                                       // and upcomingTemperature from scratch with the same
                                       // inputs, so the lists keep the result of the last pass.
                                       // The current-temperature label is written at most once
                                       // because of its empty-text check.
                                       for (int i = 0; i < tide.getTemperature().size(); i++) {
                                           Calendar cal = Calendar.getInstance();
                                           Date todayDate1 = cal.getTime();
                                           filteredTemperature = new ArrayList<>();
                                           upcomingTemperature = new ArrayList<>();
                                           if (filteredTemperature.size() == 0) {
                                               for (int k=0;k<tide.getTemperature().size();k++){
                                                   Date entryTime = null;
                                                   try {
                                                       // Each hourly timestamp is parsed with the full
                                                       // date-time format. A parse failure leaves entryTime
                                                       // null.
                                                       entryTime = myFormat.parse(tide.getTemperature().get(k).get("dateTime"));
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   // Hour of this entry, compared with the current hour
                                                   // below.
                                                   String itemHour = hourFormat.format(entryTime);

                                                   // Strict comparison: an entry stamped exactly at now
                                                   // is not kept as upcoming, but it can still set the
                                                   // current temperature below.
                                                   if (entryTime.after(todayDate)) {

                                                       HashMap<String, String> dataAfterToday = new HashMap<>();
                                                       dataAfterToday.put("dateTime", tide.getTemperature().get(k).get("dateTime"));
                                                       dataAfterToday.put("temperature", tide.getTemperature().get(k).get("temperature"));
                                                       filteredTemperature.add(dataAfterToday);
                                                   }
                                                   // The first entry in list order whose hour equals
                                                   // the current hour sets the label, even if it falls
                                                   // on another day; e.g. "21.6" rounds to 22 and shows
                                                   // "22°C". A missing temperature shows "-", which
                                                   // also blocks later matches because the text is no
                                                   // longer empty.
                                                   if((tvWeatherCurrentTemperature.getText().length() == 0) && (itemHour.equals(currentHourString))){
                                                       String temperature = tide.getTemperature().get(k).get("temperature");
                                                       if (temperature != null) {
                                                           float tempurature=0;
                                                           tempurature = Float.parseFloat(temperature);
                                                           int roundedtempurature = Math.round(tempurature);
                                                           tvWeatherCurrentTemperature.setText(String.valueOf(roundedtempurature) + "\u00B0" + "C");
                                                       }else {
                                                           tvWeatherCurrentTemperature.setText("-");
                                                       }
                                                   }

                                               }
                                           }
                                           // Keeps a filtered entry if it falls on the same
                                           // calendar day as now, or, on any later day, if its
                                           // hour is at or before the current hour. With now at
                                           // 14:30, today 15:00 and tomorrow 09:00 are kept, while
                                           // tomorrow 16:00 is dropped.
                                           if (filteredTemperature.size() != 0 ) {
                                               for (int l=0;l< filteredTemperature.size();l++){
                                                   // Days are compared as formatted "d MMMM yyyy"
                                                   // strings, so the time of day plays no part in the
                                                   // same-day test.
                                                   SimpleDateFormat simpleDateForm= new SimpleDateFormat("d MMMM yyyy");
                                                   Date todayDateDateType = null;
                                                   Date filteredDateDateType = null;
                                                   try {
                                                       todayDateDateType = myFormat.parse(tide.getDateTimeNow());
                                                       filteredDateDateType= myFormat.parse(filteredTemperature.get(l).get("dateTime"));
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   String todayDateFormated=simpleDateForm.format(todayDateDateType);
                                                   String dateOfcurrentIteration=simpleDateForm.format(filteredDateDateType);
                                                   // Hours are compared as integers, e.g. "09" becomes
                                                   // 9.
                                                   int hoursOfcurrentIteration= Integer.parseInt(hourFormat.format(filteredDateDateType));
                                                   int currentHourInInt = Integer.parseInt(currentHourString);
                                                   if (todayDateFormated.equals(dateOfcurrentIteration)){
                                                       HashMap<String, String> upcomingTemperatureObject = new HashMap<>();
                                                       upcomingTemperatureObject.put("dateTime", filteredTemperature.get(l).get("dateTime"));
                                                       upcomingTemperatureObject.put("temperature", filteredTemperature.get(l).get("temperature"));
                                                       upcomingTemperature.add(upcomingTemperatureObject);
                                                   }else if (hoursOfcurrentIteration<=currentHourInInt){
                                                       HashMap<String, String> upcomingTemperatureObject = new HashMap<>();
                                                       upcomingTemperatureObject.put("dateTime", filteredTemperature.get(l).get("dateTime"));
                                                       upcomingTemperatureObject.put("temperature", filteredTemperature.get(l).get("temperature"));
                                                       upcomingTemperature.add(upcomingTemperatureObject);
                                                   }

                                               }
                                           }
                                       }

                                       // Fallback when no entry matched the current hour: the
                                       // first kept upcoming entry in list order supplies the
                                       // rounded value.
                                       if(tvWeatherCurrentTemperature.getText().length() == 0 && upcomingTemperature.size() != 0) {
                                           float tempurature=0;
                                           tempurature = Float.parseFloat(upcomingTemperature.get(0).get("temperature"));
                                           int roundedtempurature = Math.round(tempurature);
                                           tvWeatherCurrentTemperature.setText(String.valueOf(roundedtempurature) + "\u00B0" + "C");
                                       }
                                       // Horizontal strip fed by upcomingTemperature; a new layout
                                       // manager and adapter are set on each response.
                                       RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
                                       gvWeather.setLayoutManager(layoutManager);
                                       hourAdapter = new WeatherHourAdapter(getActivity(), upcomingTemperature);
                                       gvWeather.setAdapter(hourAdapter);
                                   }

                                   if (tide.getWeather().size() > 0) {
                                       // As with temperature, each outer pass rebuilds
                                       // filteredWeather with the same content, and only the final
                                       // list reaches the daily adapter.
                                       for (int i = 0; i < tide.getWeather().size(); i++) {
                                           Calendar cal = Calendar.getInstance();
                                           Date todayDate1 = cal.getTime();
                                           filteredWeather = new ArrayList<>();
                                           if (filteredWeather.size() ==0) {
                                               for (int k=0;k<tide.getWeather().size();k++){
                                                   Date dateForWeatherDetails = null;
                                                   try {
                                                       // Daily entries carry only a date, so they parse to
                                                       // midnight of that day.
                                                       dateForWeatherDetails = myFormatForDate.parse(tide.getWeather().get(k).get("dateTime"));
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   // Compared with the full now timestamp. With now at
                                                   // 14:30, today's entry (midnight) is not after it
                                                   // and is left out, while tomorrow's midnight is
                                                   // after it, so the daily list starts from the next
                                                   // day.
                                                   if (dateForWeatherDetails.after(todayDate)) {
                                                       HashMap<String, String> dataAfterToday = new HashMap<>();
                                                       dataAfterToday.put("dateTime", tide.getWeather().get(k).get("dateTime"));
                                                       dataAfterToday.put("max", tide.getWeather().get(k).get("max"));
                                                       dataAfterToday.put("min", tide.getWeather().get(k).get("min"));
                                                       dataAfterToday.put("night", tide.getWeather().get(k).get("night"));
                                                       dataAfterToday.put("precis", tide.getWeather().get(k).get("precis"));
                                                       dataAfterToday.put("precisCode", tide.getWeather().get(k).get("precisCode"));
                                                       filteredWeather.add(dataAfterToday);
                                                   }
                                                   Date todayDateForWeatherDetails = null;
                                                   try {
                                                       // A date-only parse of now gives today's midnight,
                                                       // so equals matches exactly today's daily entry.
                                                       todayDateForWeatherDetails = myFormatForDate.parse(tide.getDateTimeNow());
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   // Today's entry fills the max and min labels,
                                                   // rounded like the current temperature, e.g. "27.5"
                                                   // becomes 28. A missing value shows "---".
                                                   if(dateForWeatherDetails.equals(todayDateForWeatherDetails)){
                                                       String max = tide.getWeather().get(k).get("max");
                                                       if (max != null) {
                                                           float maxTemp = 0;
                                                           maxTemp = Float.parseFloat(max);
                                                           int roundedMaxTemp = Math.round(maxTemp);
                                                           tvWeatherMaxTemperaure.setText(String.valueOf(roundedMaxTemp) + "\u00B0" + "C");
                                                       } else {
                                                           tvWeatherMaxTemperaure.setText("---");
                                                       }

                                                       String min = tide.getWeather().get(k).get("min");
                                                       if (min != null) {
                                                           float minTemp = 0;
                                                           minTemp = Float.parseFloat(min);
                                                           int roundedMinTemp = Math.round(minTemp);
                                                           tvWeatherMinTemperaure.setText(String.valueOf(roundedMinTemp) + "\u00B0" + "C");
                                                       } else {
                                                           tvWeatherMinTemperaure.setText("---");
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                       // The icon and condition text come from the first daily
                                       // entry in the response's list, not from the filtered list.
                                       String weatherIcon=tide.getWeather().get(0).get("precisCode");
                                       if (weatherIcon != null) {
                                           // Several codes share one drawable, and any code not
                                           // listed here falls back to the fine icon.
                                           if (weatherIcon.equals("fine") || weatherIcon.equals("mostly-fine")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_fine));
                                           } else if (weatherIcon.equals("cloudy") || weatherIcon.equals("mostly-cloudy")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_cloudy));
                                           } else if (weatherIcon.equals("high-cloud") || weatherIcon.equals("partly-cloudy")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_high_partly_cloudy));
                                           } else if (weatherIcon.equals("overcast")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_cloudy));
                                           } else if (weatherIcon.equals("chance-shower-fine")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_shower_fine));
                                           } else if (weatherIcon.equals("shower-or-two") || weatherIcon.equals("chance-shower-cloud")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_light_shower));
                                           } else if (weatherIcon.equals("drizzle")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_rain));
                                           } else if (weatherIcon.equals("hail")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_hail));
                                           } else if (weatherIcon.equals("few-showers") || weatherIcon.equals("showers-rain") || weatherIcon.equals("heavy-showers-rain")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_shower));
                                           } else if (weatherIcon.equals("chance-thunderstorm-fine")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_thunder_fine));
                                           } else if ((weatherIcon.equals("chance-thunderstorm-cloud")) || (weatherIcon.equals("chance-thunderstorm-showers"))) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_thunder));
                                           } else if (weatherIcon.equals("chance-snow-fine")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_snow_fine));
                                           } else if (weatherIcon.equals("snow-and-rain") || weatherIcon.equals("chance-snow-cloud")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_snow));
                                           } else if (weatherIcon.equals("light-snow") || weatherIcon.equals("snow") || weatherIcon.equals("heavy-snow")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_snow));
                                           } else if (weatherIcon.equals("wind")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_wind));
                                           } else if (weatherIcon.equals("fog")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_fog));
                                           } else if (weatherIcon.equals("frost")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_snow));
                                           } else if (weatherIcon.equals("dust")) {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_dust));
                                           } else {
                                               ivWeatherLogo.setImageDrawable(getActivity().getDrawable(R.drawable.ic_weather_fine));
                                           }
                                           // Condition text of the same first daily entry, shown
                                           // beside the icon.
                                           tvWeatherToday.setText(tide.getWeather().get(0).get("precis"));
                                       }else {
                                           // Without a code the logo container is hidden and the
                                           // condition text shows the na string instead.
                                           llivWeatherLogo.setVisibility(View.GONE);
                                           tvWeatherToday.setText(getString(R.string.na));
                                       }
                                       // Vertical daily list fed by filteredWeather, which holds
                                       // only days after today.
                                       rvWeather.setHasFixedSize(true);
                                       RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getContext());
                                       rvWeather.setLayoutManager(layoutManager1);
                                       dayAdapter = new WeatherDayAdapter(getActivity(), filteredWeather);
                                       rvWeather.setAdapter(dayAdapter);

                                   }

                                   if(tide.getWind().size() > 0) {
                                       // Same rebuild pattern as temperature. The wind label is
                                       // written once, by the first entry in list order whose hour
                                       // matches the current hour.
                                       for (int i = 0; i < tide.getWind().size(); i++) {
                                           Calendar cal = Calendar.getInstance();
                                           Date todayDate1 = cal.getTime();
                                           filteredWind = new ArrayList<HashMap<String, String>>();
                                           if (filteredWind.size() == 0) {
                                               for (int l=0;l<tide.getWind().size();l++){
                                                   Date entryTime = null;
                                                   try {
                                                       entryTime = myFormat.parse(tide.getWind().get(l).get("dateTime"));
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   // Hour of the wind entry, matched against the
                                                   // current hour like the temperature hour.
                                                   String windHour = hourFormat.format(entryTime);
                                                   // Entries after now are collected into filteredWind
                                                   // along with their direction fields.
                                                   if (entryTime.after(todayDate)) {
                                                       HashMap<String, String> dataAfterTodayWind = new HashMap<>();
                                                       dataAfterTodayWind.put("dateTime", tide.getWind().get(l).get("dateTime"));
                                                       dataAfterTodayWind.put("direction", tide.getWind().get(l).get("direction"));
                                                       dataAfterTodayWind.put("directionText", tide.getWind().get(l).get("directionText"));
                                                       dataAfterTodayWind.put("speed", tide.getWind().get(l).get("speed"));
                                                       filteredWind.add(dataAfterTodayWind);
                                                   }
                                                   // Shows the rounded speed, the unit from the
                                                   // response and the direction text; e.g. "12.4" gives
                                                   // "12", then a space, the unit, ", " and the
                                                   // direction text. A missing speed shows "---".
                                                   if((tvWeatherWind.getText().length() == 0) && (windHour.equals(currentHourString))){
                                                       String currentSpeedString = tide.getWind().get(l).get("speed");
                                                       if (currentSpeedString != null) {
                                                           float currentSpeed = 0;
                                                           currentSpeed = Float.parseFloat(currentSpeedString);
                                                           int roundedWindSpeed = Math.round(currentSpeed);
                                                           tvWeatherWind.setText(String.valueOf(roundedWindSpeed) + " " + tide.getWindUnit() + ", " + tide.getWind().get(l).get("directionText"));
                                                       }else {
                                                           tvWeatherWind.setText("---");
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                       // No entry matched the current hour, so the label shows
                                       // "---".
                                       if(tvWeatherWind.getText().length() == 0) {
                                           tvWeatherWind.setText("---");
                                       }
                                   }

                                   if(tide.getUv().size() > 0) {
                                       for (int i = 0; i < tide.getUv().size(); i++) {
                                           filteredUV = new ArrayList<HashMap<String, String>>();
                                           if (filteredUV.size() ==0) {
                                               for (int m=0;m<tide.getUv().size();m++){
                                                   Date entryTime = null;
                                                   try {
                                                       entryTime = myFormat.parse(tide.getUv().get(m).get("dateTime"));
                                                   } catch (ParseException e) {
                                                       e.printStackTrace();
                                                   }
                                                   String uvHour = hourFormat.format(entryTime);
                                                   // Once the label has text, the remaining entries are
                                                   // skipped.
                                                   if(tvWeatherUV.getText().length() == 0) {
                                                       // UV scale is only shown during daytime hours
                                                       if(Integer.parseInt(currentHourString) >= 6 && Integer.parseInt(currentHourString) <= 18) {
                                                           // Between hours 06 and 18 inclusive, the entry whose
                                                           // hour equals the current hour supplies the scale.
                                                           // At 18:45 the hour is "18", which still counts as
                                                           // daytime.
                                                           if (uvHour.equals(currentHourString)){
                                                               // The scale value is shown as received, with no
                                                               // rounding.
                                                               tvWeatherUV.setText(tide.getUv().get(m).get("scale"));
                                                           }
                                                       } else {
                                                           // Outside those hours the first entry sets the night
                                                           // text, which stops any later writes.
                                                           tvWeatherUV.setText(R.string.night);
                                                       }
                                                   }
                                               }
                                           }
                                       }
                                       // Daytime with no matching hour leaves the label empty, so
                                       // "---" is shown.
                                       if(tvWeatherUV.getText().length() == 0) {
                                           tvWeatherUV.setText("---");
                                       }
                                   }else {
                                       // No UV entries in the response at all.
                                       tvWeatherUV.setText("---");
                                   }
                                   // The dialog closes only after all four sections have been
                                   // written.
                                   mProgressDialog.dismiss();
                               }
                        });

                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged; no view is updated on this
                        // path.
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    /**
     * Attaches the two view listeners; it needs setup to have run first.
     */
    public void clickListener() {
        llWeatherFragmentBack.setOnClickListener(v -> {
            // The back row hands navigation to the host activity's back handling.
            getActivity().onBackPressed();
        });
        nsWeatherFragment.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // The toolbar title appears once the content has scrolled more than 1 pixel down.
                // At 0 or 1 it is hidden only when scrollX is 0; otherwise its visibility is left
                // as it was.
                if (scrollY >1) {
                    tvWeatherActionbarTitle.setVisibility(View.VISIBLE);
                }else if (scrollX == 0){
                    tvWeatherActionbarTitle.setVisibility(View.GONE);
                }
            }
        });
    }
}
