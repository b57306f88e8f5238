/*
 * Parses a pursuit race start from JSON: the actual start time, a course description and a list of
 * boats. Each boat is a string map with BoatId, StartTime, BoatName and Entered keys. Getters
 * expose the parsed values, and there are no setters.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PursuitBoat implements Serializable {

    public String getActualStartTime() {
        return actualStartTime;
    }

    String actualStartTime;

    public ArrayList<HashMap<String, String>> getPursuitBoatList() {
        return pursuitBoatList;
    }

    ArrayList<HashMap<String, String>> pursuitBoatList;
    public String getCourseDescription() {
        return courseDescription;
    }

    String courseDescription;

    public PursuitBoat(JSONObject jsonObject) throws JSONException {
        this.actualStartTime = jsonObject.optString("ActualStartTime");
        this.courseDescription = jsonObject.optString("CourseDescription");
        // The list is created before the array check, so the getter returns an empty list, not
        // null, when PursuitBoatList is missing or empty.
        pursuitBoatList = new ArrayList<HashMap<String, String>>();
        JSONArray pursuitBoats = jsonObject.optJSONArray("PursuitBoatList");
        if(pursuitBoats != null && pursuitBoats.length() > 0) {
            pursuitBoatList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < pursuitBoats.length(); i++) {
                HashMap<String, String> pursuit = new HashMap<String, String>();
                JSONObject pursuitObject = pursuitBoats.getJSONObject(i);
                // getString throws JSONException if BoatId or BoatName is absent, which aborts the
                // whole constructor.
                pursuit.put("BoatId", pursuitObject.getString("BoatId"));
                if(pursuitObject.has("StartTime")){
                    pursuit.put("StartTime", pursuitObject.getString("StartTime"));
                }else{
                    // A missing StartTime is stored as a null value under the key, so readers get
                    // null from get("StartTime").
                    pursuit.put("StartTime", null);
                }
                pursuit.put("BoatName", pursuitObject.getString("BoatName"));
                // Entered is stored as the text "true" or "false", and an absent key gives
                // "false".
                pursuit.put("Entered", Boolean.toString(pursuitObject.optBoolean("Entered")));
                pursuitBoatList.add(pursuit);
            }
        }
    }
}
