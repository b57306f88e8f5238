/*
 * Captures one entry row from a JSON object: skipper name, class, sail number, division and home
 * club. All six values are read once in the constructor and are exposed only through getters
 * afterwards.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

public class Entries {

    public String getSkipperFirstName() {
        return skipperFirstName;
    }

    public String getSkipperLastName() {
        return skipperLastName;
    }

    public String getClassName() {
        return className;
    }

    public String getSailNo() {
        return sailNo;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public String getHomeClubName() {
        return homeClubName;
    }

    String skipperFirstName;
    String skipperLastName;
    String className;
    String sailNo;
    String divisionName;
    String homeClubName;

    /**
     * Missing keys become empty strings through optString, so callers can display any field
     * without a null check.
     */
    public Entries(JSONObject obj){
        skipperFirstName = obj.optString("SkipperFirstName");
        skipperLastName = obj.optString("SkipperLastName");
        className = obj.optString("ClassName");
        sailNo = obj.optString("SailNo");
        divisionName = obj.optString("DivisionName");
        homeClubName = obj.optString("HomeClubName");
    }


}
