/*
 * Holds one division's id and name read from a server JSON object. Both are set once in the
 * constructor and only read afterwards.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

/**
 * A division boats sign on and off in. The id is kept as text, as in GetBoatDetails, since it is
 * stored in preferences as a String.
 */
public class SignOnOffDivision {

    /**
     * Package-private, so classes in this package can read or set it without the getters.
     */
    String divisionId;
    String divisionName;

    /**
     * A missing key gives "", so neither getter returns null.
     */
    public SignOnOffDivision(JSONObject jsonObject) {
        divisionId = jsonObject.optString("DivisionId");
        divisionName = jsonObject.optString("DivisionName");
    }

    public String getDivisionId() {
        return divisionId;
    }

    public String getDivisionName() {
        return divisionName;
    }
}
