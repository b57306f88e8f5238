/*
 * Pairs a gender label with its id, both read as strings from a JSON object, with empty strings
 * for missing keys.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GetGenders implements Serializable {
    public GetGenders(JSONObject obj) {
        gender = obj.optString("Gender");
        genderId = obj.optString("GenderId");
    }

    public String getGender() {
        return gender;
    }

    String gender;

    public String getGenderId() {
        return genderId;
    }

    String genderId;
}
