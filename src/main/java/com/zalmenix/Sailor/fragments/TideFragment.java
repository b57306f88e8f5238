/*
 * Shows tide forecasts for a club. onCreateView puts up a progress dialog and binds the views,
 * then loadData fetches the club's tide JSON with OkHttp; the reply is parsed into a Tide on the
 * network thread, and all view work is posted to the main thread. There the forecasts become list
 * rows, with past entries keeping only their time, the header shows the server's date and time
 * zone, and the time left until today's next high and low tide is written in hours and minutes.
 * The rows and the Tide go to a TideAdapter, or a no-data message replaces the list.
 */
package com.zalmenix.Sailor.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.adapter.TideAdapter;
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
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TideFragment extends Fragment {

    View view;
    RecyclerView rvTide;
    TextView tvTideClubName, tvTideDate, tvTideNextHigh, tvTideNextLow,
            tvTideActionbarTitle, tvTideNoData;
    ProgressDialog mProgressDialog;
    ClubDetail clubDetail;
    AppBarLayout appBarLayoutTide;
    TideAdapter adapter;
    /**
     * One map per forecast, keyed dateTime, height and type; rows at or before the server's
     * current time keep their dateTime but have empty height and type.
     */
    ArrayList<HashMap<String, String>> filteredTides;
    LinearLayout llTideFragmentBack;
    /**
     * Hold the dateTime of the first high and the first low row found for today; once one is set,
     * later rows of that kind no longer change its text view.
     */
    String low = null, high = null;
    String currentDate = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmenttide, container, false);
        // The dialog is dismissed at the end of a successful parse, and with an error message on a
        // failed call or a non-2xx reply. A JSON error leaves it up, and because it is cancelable
        // the user can close it.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
        // The caller must supply a ClubDetail under "club_detail"; setup and then clickListener
        // have to run before the club name is set, because they bind the views used.
        clubDetail = (ClubDetail) getArguments().getSerializable("club_detail");
        setup();
        clickListener();
        tvTideClubName.setText(clubDetail.getLongName());

        // Started last, after every view its callbacks touch has been bound.
        loadData();

        return view;
    }

    /**
     * Binds every view this fragment uses; it must run after inflation and before clickListener
     * and loadData.
     */
    public void setup() {

        tvTideClubName = (TextView) view.findViewById(R.id.text_view_tide_club_name);
        tvTideDate = (TextView) view.findViewById(R.id.text_view_tide_current_date);
        tvTideNextHigh = (TextView) view.findViewById(R.id.text_view_tide_next_high);
        tvTideNextLow = (TextView) view.findViewById(R.id.text_view_tide_next_low);
        rvTide = (RecyclerView) view.findViewById(R.id.list_view_tide);
        tvTideActionbarTitle = (TextView) view.findViewById(R.id.text_view_tide_actionbar_title);
        appBarLayoutTide = (AppBarLayout) view.findViewById(R.id.appbar_layout_tide);
        llTideFragmentBack = (LinearLayout) view.findViewById(R.id.linear_layout_tide_fragment_back);
        tvTideNoData = (TextView) view.findViewById(R.id.text_view_tide_no_data);
    }

    public void clickListener() {

        llTideFragmentBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    public void loadData() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The club id is appended to the server address from PropertyReader, giving a path of the
        // form /api/c500/ followed by that id.
        String url = PropertyReader.getInstance(getContext()).getServerURL() + "/api/c500/"+clubDetail.getClubId();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        // enqueue runs the call on OkHttp's own thread, so both callbacks below run off the main
        // thread and have to post any view work.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The dialog is closed and the error shown on the main thread, while this
                // fragment is still attached.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        mProgressDialog.dismiss();
                        Toast.makeText(activity, getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx reply goes down the failure path, so the dialog is closed and the
                    // retry message shown; the status code only reaches the IOException text,
                    // which onFailure does not display.
                    onFailure(call, new IOException("HTTP " + response.code()));
                } else {
                    // Reads the whole body as one string; JSON parsing and building the Tide
                    // happen here, on the network thread, before anything is posted.
                    String responseData = response.body().string();
                    JSONObject json;
                    try {
                        json = new JSONObject(responseData);
                        // Tide supplies the server's current date-time, a time zone label and the
                        // forecast list, each entry a map with dateTime, height and type.
                        Tide tide = new Tide(json);
                        // The fragment may have left before the response arrived.
                        final Activity activity = getActivity();
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                // The list is configured inside the posted runnable, so it runs on
                                // the main thread just before the list is filled.
                                rvTide.setHasFixedSize(true);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                                rvTide.setLayoutManager(layoutManager);

                                // Every server time string is read as yyyy-MM-dd HH:mm:ss in the
                                // device's default time zone, and "now" here is the server's
                                // dateTimeNow, not the device clock.
                                java.text.DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date currentDateTime = null;
                                try {
                                    currentDateTime = dateTimeFormat.parse(tide.getDateTimeNow());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                // The header shows the weekday, day, month name and year of the
                                // server time, followed by the time zone label.
                                String currentDateText = new SimpleDateFormat("EEEE, d MMMM, yyyy").format(currentDateTime);
                                tvTideDate.setText(currentDateText + " - " + tide.getTimeZone());
                                // With an empty forecast list the list is hidden and the no-data
                                // text is shown instead.
                                if (tide.getForecasts().size() > 0) {
                                    tvTideNoData.setVisibility(View.GONE);
                                    rvTide.setVisibility(View.VISIBLE);
                                    // The row list is rebuilt from the forecasts; when this loop
                                    // ends it holds one row per forecast, in the server's order.
                                    for (int i = 0; i < tide.getForecasts().size(); i++) {
                                        filteredTides = new ArrayList<HashMap<String, String>>();
                                        if (filteredTides.size() == 0) {
                                            for (int j = 0; j < tide.getForecasts().size(); j++) {
                                                Date forecastTime = null;
                                                try {
                                                    forecastTime = dateTimeFormat.parse(tide.getForecasts().get(j).get("dateTime"));
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                HashMap<String, String> tides = new HashMap<>();
                                                // Only a forecast strictly later than now keeps its
                                                // full entry; one exactly at now counts as past.
                                                if (forecastTime.after(currentDateTime)) {
                                                    tides.put("dateTime", tide.getForecasts().get(j).get("dateTime"));
                                                    tides.put("height", tide.getForecasts().get(j).get("height"));
                                                    tides.put("type", tide.getForecasts().get(j).get("type"));
                                                    filteredTides.add(tides);
                                                } else {
                                                    // Past entries stay in the list so their times still
                                                    // show, but with height and type blanked; the empty
                                                    // type also keeps them out of the high and low
                                                    // search below.
                                                    tides.put("dateTime", tide.getForecasts().get(j).get("dateTime"));
                                                    tides.put("height", "");
                                                    tides.put("type", "");
                                                    filteredTides.add(tides);
                                                }
                                            }
                                        }
                                    }
                                    // Each row is checked against the server's current day, so
                                    // only rows on that calendar day can set the next high or low.
                                    for (int i = 0; i < filteredTides.size(); i++) {
                                        String currentDay = new SimpleDateFormat("d MMMM yyyy").format(currentDateTime);

                                        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
                                        Date currentLocalTime = Calendar.getInstance().getTime();
                                        System.out.println("Current time => " + currentLocalTime);
                                        String currentTime = sdf.format(currentLocalTime);

                                        java.text.DateFormat dayFormat = new SimpleDateFormat("d MMMM yyyy");
                                        java.text.DateFormat rowDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        java.text.DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

                                        Date date = null;
                                        try {
                                            date = rowDateTimeFormat.parse(filteredTides.get(i).get("dateTime"));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        // The forecast day and currentDay use the same d MMMM yyyy
                                        // pattern, so equal strings mean the same calendar day.
                                        String forecastDate = dayFormat.format(date);

                                        java.text.DateFormat nowTimeFormat = new SimpleDateFormat("HH:mm:ss");

                                        String timeStamp = nowTimeFormat.format(currentDateTime);
                                        if (currentDay.equals(forecastDate)) {

                                            SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("HH:mm:ss");
                                            Date nowTimeOfDay = null;
                                            try {
                                                // Now is reduced to a time of day and parsed back,
                                                // which puts it on the epoch day; each event time
                                                // below gets the same treatment, so the two can be
                                                // subtracted as times of day.
                                                nowTimeOfDay = timeOfDayFormat.parse(timeStamp);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            // Each row of today that is not a high sets the text
                                            // to "---" until a high row writes its countdown and
                                            // fills high; if today has no rows, this text is never
                                            // set here.
                                            if (high == null) {
                                                if (filteredTides.get(i).get("type").equals("high")) {
                                                    // Bind forecast data high

                                                    high = filteredTides.get(i).get("dateTime");

                                                    java.text.DateFormat eventDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date eventDateTime = null;
                                                    try {
                                                        eventDateTime = eventDateTimeFormat.parse(high);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    java.text.DateFormat eventTimeFormat = new SimpleDateFormat("HH:mm:ss");
                                                    int hrs = 0;
                                                    int min = 0;
                                                    try {
                                                        Date eventTimeOfDay = timeOfDayFormat.parse(eventTimeFormat.format(eventDateTime));
                                                        long diff = eventTimeOfDay.getTime() - nowTimeOfDay.getTime();
                                                        // A time earlier than now wraps around to the next day
                                                        if (diff < 0) {
                                                            Date dateFirst = timeOfDayFormat.parse("24:00:00");
                                                            Date dateSecond = timeOfDayFormat.parse("00:00:00");
                                                            // Under SimpleDateFormat's default lenient parsing,
                                                            // 24:00:00 rolls over to the midnight after the
                                                            // epoch day. With now at 22:00:00 and the event at
                                                            // 02:30:00, the raw diff is negative and becomes 2h
                                                            // plus 2h30, which is 4hrs 30mins.
                                                            diff = dateFirst.getTime() - nowTimeOfDay.getTime() + (eventTimeOfDay.getTime() - dateSecond.getTime());
                                                        }
                                                        // diff stays under a day here, so days is 0, and the
                                                        // split keeps whole hours, then whole minutes,
                                                        // dropping seconds: 5,430,000 ms gives 1 hour and 30
                                                        // minutes.
                                                        long days = diff / (24 * 60 * 60 * 1000);
                                                        diff -= days * (24 * 60 * 60 * 1000);
                                                        hrs = (int) (diff / (60 * 60 * 1000));
                                                        diff -= hrs * (60 * 60 * 1000);
                                                        min = (int) (diff / (60 * 1000));

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    String textHrs = Integer.toString(hrs);
                                                    String textMin = Integer.toString(min);
                                                    // Produces text such as 1hrs 30mins, with no space
                                                    // between number and unit and no singular forms.
                                                    String completeString = textHrs + "hrs " + textMin + "mins";
                                                    tvTideNextHigh.setText(completeString);

                                                } else {
                                                    tvTideNextHigh.setText("---");
                                                }
                                            }

                                            // The low search works exactly like the high search
                                            // above, using its own field and text view.
                                            if (low == null) {
                                                if (filteredTides.get(i).get("type").equals("low")) {
                                                    // Bind forecast data low
                                                    low = filteredTides.get(i).get("dateTime");

                                                    java.text.DateFormat eventDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                    Date eventDateTime = null;
                                                    try {
                                                        eventDateTime = eventDateTimeFormat.parse(low);
                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    java.text.DateFormat eventTimeFormat = new SimpleDateFormat("HH:mm:ss");
                                                    int hrs = 0;
                                                    int min = 0;
                                                    try {
                                                        Date eventTimeOfDay = timeOfDayFormat.parse(eventTimeFormat.format(eventDateTime));
                                                        long diff = eventTimeOfDay.getTime() - nowTimeOfDay.getTime();
                                                        // A time earlier than now wraps around to the next day
                                                        if (diff < 0) {
                                                            Date dateFirst = timeOfDayFormat.parse("24:00:00");
                                                            Date dateSecond = timeOfDayFormat.parse("00:00:00");
                                                            diff = dateFirst.getTime() - nowTimeOfDay.getTime() + (eventTimeOfDay.getTime() - dateSecond.getTime());
                                                        }
                                                        long days = diff / (24 * 60 * 60 * 1000);
                                                        diff -= days * (24 * 60 * 60 * 1000);
                                                        hrs = (int) (diff / (60 * 60 * 1000));
                                                        diff -= hrs * (60 * 60 * 1000);
                                                        min = (int) (diff / (60 * 1000));

                                                    } catch (ParseException e) {
                                                        e.printStackTrace();
                                                    }

                                                    String textHrs = Integer.toString(hrs);
                                                    String textMin = Integer.toString(min);
                                                    String completeString = textHrs + "hrs " + textMin + "mins";
                                                    tvTideNextLow.setText(completeString);

                                                } else {
                                                    tvTideNextLow.setText("---");
                                                }
                                            }

                                        }
                                    }

                                    // The adapter receives the full row list, blanked past rows
                                    // included, together with the Tide itself.
                                    adapter = new TideAdapter(getActivity(), filteredTides, tide);
                                    rvTide.setAdapter(adapter);


                                } else {
                                    tvTideNoData.setVisibility(View.VISIBLE);
                                    rvTide.setVisibility(View.GONE);
                                }
                                // On the success path the dialog is dismissed only after the list
                                // and texts are bound, including when the forecast list was empty.
                                mProgressDialog.dismiss();
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and nothing is posted to the main
                        // thread.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

}
