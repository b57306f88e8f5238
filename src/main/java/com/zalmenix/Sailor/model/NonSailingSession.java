/*
 * Parses the sign-in state of a non-sailing session from a JSON object: a sign-in status, an info
 * id, and a list of field entries, each a map of six string keys. The constructor does the
 * parsing, and the setters let callers replace any part, including the whole entry list.
 */
package com.zalmenix.Sailor.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NonSailingSession {
    private String signInStatus;
    private String infoId;
    private ArrayList<HashMap<String, String>> sessionFieldEntries;

    public String getSignInStatus() {
        return signInStatus;
    }

    public void setSignInStatus(String signInStatus) {
        this.signInStatus = signInStatus;
    }

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public ArrayList<HashMap<String, String>> getSessionFieldEntries() {
        return sessionFieldEntries;
    }

    public void setSessionFieldEntries(ArrayList<HashMap<String, String>> sessionFieldEntries) {
        this.sessionFieldEntries = sessionFieldEntries;
    }

    public NonSailingSession(JSONObject obj) {
        signInStatus = obj.optString("SignInStatus");
        infoId = obj.optString("InfoId");
        JSONArray array = obj.optJSONArray("SessionFieldEntries");
        // The list is created only for a non-empty array, so with no entries
        // getSessionFieldEntries returns null instead of an empty list.
        if (array != null && array.length() > 0) {
            sessionFieldEntries = new ArrayList<HashMap<String, String>>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonEntry = array.getJSONObject(i);
                    // Each of the six keys is read with getString, so an element missing any one
                    // of them throws JSONException. The loop stops there and the list keeps only
                    // the entries already added, while the status and info id set above are
                    // unaffected.
                    map.put("SessionFieldId", jsonEntry.getString("SessionFieldId"));
                    map.put("FieldName", jsonEntry.getString("FieldName"));
                    map.put("DisplayName", jsonEntry.getString("DisplayName"));
                    map.put("DataType", jsonEntry.getString("DataType"));
                    // IsMandatory and UserEntry are stored as strings like the rest of the map, so
                    // callers read flags and values as text.
                    map.put("IsMandatory", jsonEntry.getString("IsMandatory"));
                    map.put("UserEntry", jsonEntry.getString("UserEntry"));
                    sessionFieldEntries.add(map);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
