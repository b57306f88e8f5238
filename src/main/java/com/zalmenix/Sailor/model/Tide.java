/*
 * Parses a tide and weather forecast JSON object into five flat lists of string maps: tide
 * heights, UV index, weather, temperature and wind. Each top-level array holds groups, and each
 * group has an entries array. The constructor walks every group in order and appends every entry
 * to one list, so group boundaries are lost. It also keeps the current time, the time zone and the
 * wind unit. Lists are always created, so getters return empty lists rather than null when a
 * section is absent.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tide implements Serializable {
    public String getDateTimeNow() {
        return dateTimeNow;
    }

    String dateTimeNow;

    public String getTimeZone() {
        return timeZone;
    }

    String timeZone;

    public String getWindUnit() {
        return windUnit;
    }

    /**
     * Filled only from the wind section. It stays null when there is no wind data, and when
     * several wind groups exist the last group's unit wins.
     */
    String windUnit;

    public ArrayList<HashMap<String, String>> getForecasts() {
        return forecasts;
    }

    /**
     * Tide entries, each map with dateTime, height and type keys.
     */
    ArrayList<HashMap<String, String>> forecasts;

    public ArrayList<HashMap<String, String>> getUv() {
        return uv;
    }

    ArrayList<HashMap<String, String>> uv;

    public ArrayList<HashMap<String, String>> getWeather() {
        return weather;
    }

    ArrayList<HashMap<String, String>> weather;

    public ArrayList<HashMap<String, String>> getTemperature() {
        return temperature;
    }

    ArrayList<HashMap<String, String>> temperature;

    public ArrayList<HashMap<String, String>> getWind() {
        return wind;
    }

    ArrayList<HashMap<String, String>> wind;

    public Tide(JSONObject jsonObject) throws JSONException {
        this.dateTimeNow = jsonObject.optString("dateTimeNow");
        this.timeZone = jsonObject.optString("timeZone");
        // Created before any checks, so the list is non-null even when the section is skipped.
        forecasts = new ArrayList<HashMap<String, String>>();
        // optJSONArray yields null when the key is missing or not an array, which the null and
        // length check below handles.
        JSONArray tides = jsonObject.optJSONArray("tides");
        // optString turns the array into its JSON text. Any section whose text contains "[null]",
        // such as an array holding one null element, is skipped entirely.
        if (!jsonObject.optString("tides").contains("[null]")) {
        if (tides != null&& tides.length() > 0) {
            for (int i = 0; i < tides.length(); i++) {
                // getJSONArray throws JSONException if a group has no entries array, aborting the
                // whole constructor. The same holds for each getString below when its key is
                // absent. For example, two groups with 3 and 4 entries give seven maps in
                // forecasts, in that order.
                JSONArray entries = tides.optJSONObject(i).getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    HashMap<String, String> forecast = new HashMap<String, String>();
                    JSONObject entriesObject = entries.getJSONObject(j);
                    forecast.put("dateTime", entriesObject.getString("dateTime"));
                    forecast.put("height", entriesObject.getString("height"));
                    forecast.put("type", entriesObject.getString("type"));
                    forecasts.add(forecast);
                }
            }
        }
        }
        // UV entries, each with dateTime, index and scale, are built the same way as the tide
        // list.
        uv = new ArrayList<HashMap<String, String>>();
        JSONArray uvs = jsonObject.optJSONArray("uv");
        if (!jsonObject.optString("uv").contains("[null]")) {
        if (uvs != null&& uvs.length() > 0) {
            for (int i = 0; i < uvs.length(); i++) {
                JSONArray entries = uvs.optJSONObject(i).getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    HashMap<String, String> forecast = new HashMap<String, String>();
                    JSONObject entriesObject = entries.getJSONObject(j);
                    forecast.put("dateTime", entriesObject.getString("dateTime"));
                    forecast.put("index", entriesObject.getString("index"));
                    forecast.put("scale", entriesObject.getString("scale"));
                    uv.add(forecast);
                }
            }
        }
        }
        // Weather entries carry six keys: dateTime, max, min, night, precis and precisCode.
        weather = new ArrayList<HashMap<String, String>>();

        JSONArray weathers = jsonObject.optJSONArray("weather");
        if (!jsonObject.optString("weather").contains("[null]")) {
        if (weathers != null&& weathers.length() > 0) {
            for (int i = 0; i < weathers.length(); i++) {
                JSONArray entries = weathers.optJSONObject(i).getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    HashMap<String, String> forecast = new HashMap<String, String>();
                    JSONObject entriesObject = entries.getJSONObject(j);
                    forecast.put("dateTime", entriesObject.getString("dateTime"));
                    forecast.put("max", entriesObject.getString("max"));
                    forecast.put("min", entriesObject.getString("min"));
                    forecast.put("night", entriesObject.getString("night"));
                    forecast.put("precis", entriesObject.getString("precis"));
                    forecast.put("precisCode", entriesObject.getString("precisCode"));
                    weather.add(forecast);
                }
            }
        }
        }
        // Temperature entries carry dateTime and temperature keys.
        temperature = new ArrayList<HashMap<String, String>>();
        JSONArray temperatures = jsonObject.optJSONArray("temperature");
        if (!jsonObject.optString("temperature").contains("[null]")) {
        if (temperatures != null&& temperatures.length() > 0) {
            for (int i = 0; i < temperatures.length(); i++) {
                JSONArray entries = temperatures.optJSONObject(i).getJSONArray("entries");
                for (int j = 0; j < entries.length(); j++) {
                    HashMap<String, String> forecast = new HashMap<String, String>();
                    JSONObject entriesObject = entries.getJSONObject(j);
                    forecast.put("dateTime", entriesObject.getString("dateTime"));
                    forecast.put("temperature", entriesObject.getString("temperature"));
                    temperature.add(forecast);
                }
            }
        }
        }
        wind = new ArrayList<HashMap<String, String>>();

        JSONArray winds = jsonObject.optJSONArray("wind");
        if (!jsonObject.optString("wind").contains("[null]")) {
        if (winds != null&& winds.length() > 0) {
            for (int i = 0; i < winds.length(); i++) {
                JSONArray entries = winds.optJSONObject(i).getJSONArray("entries");
                // Reassigned on every group, so only the last group's unit survives even if the
                // groups differ.
                windUnit = winds.optJSONObject(i).getString("windUnit");
                for (int j = 0; j < entries.length(); j++) {
                    HashMap<String, String> forecast = new HashMap<String, String>();
                    JSONObject entriesObject = entries.getJSONObject(j);
                    forecast.put("dateTime", entriesObject.getString("dateTime"));
                    forecast.put("direction", entriesObject.getString("direction"));
                    forecast.put("directionText", entriesObject.getString("directionText"));
                    forecast.put("speed", entriesObject.getString("speed"));
                    wind.add(forecast);
                }
            }
        }
        }
    }
}
