/*
 * Builds the membership view of a keelboat from a JSON object. Each of three arrays
 * (AuthorizeToUpdate, Owners, Skippers) becomes a list of maps keyed CrewId and CrewName. The
 * boat's design, name and sail number are read alongside them. The constructor parses everything
 * in one try block in a fixed order, and the getters hand back the lists as built.
 */
package com.zalmenix.Sailor.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeelboatMembers {
    public GetKeelboatMembers(JSONObject obj) {
        try {
            JSONArray authorizeJsonArray = obj.optJSONArray("AuthorizeToUpdate");
            // A list is created only when its array exists and has at least one element, so an
            // absent or empty array leaves the field null rather than an empty list. Callers must
            // null-check all three list getters.
            if (authorizeJsonArray != null && authorizeJsonArray.length() > 0) {
                authorizeToUpdate = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < authorizeJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonEntry = authorizeJsonArray.getJSONObject(i);
                    // getString throws JSONException when an element lacks CrewId or CrewName. The
                    // catch below then ends the constructor, so every field assigned later in this
                    // block stays null: design, name, owners, sail number and skippers.
                    map.put("CrewId", jsonEntry.getString("CrewId"));
                    map.put("CrewName", jsonEntry.getString("CrewName"));
                    authorizeToUpdate.add(map);
                }
            }
            design = obj.optString("Design");
            keelBoatName = obj.optString("KeelboatName");
            JSONArray ownerJsonArray = obj.optJSONArray("Owners");
            if (ownerJsonArray != null && ownerJsonArray.length() > 0) {
                owners = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < ownerJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonEntry = ownerJsonArray.getJSONObject(i);
                    map.put("CrewId", jsonEntry.getString("CrewId"));
                    map.put("CrewName", jsonEntry.getString("CrewName"));
                    owners.add(map);
                }
            }
            sailNo = obj.optString("SailNo");
            JSONArray skipperJsonArray = obj.optJSONArray("Skippers");
            if (skipperJsonArray != null && skipperJsonArray.length() > 0) {
                skippers = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < skipperJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonEntry = skipperJsonArray.getJSONObject(i);
                    map.put("CrewId", jsonEntry.getString("CrewId"));
                    map.put("CrewName", jsonEntry.getString("CrewName"));
                    skippers.add(map);
                }
            }
        } catch (JSONException e) {
            // The exception is only printed and the object is still returned, partly filled, with
            // each list holding whatever entries were added before the failure.
            e.printStackTrace();
        }

    }

    public ArrayList<HashMap<String, String>> getAuthorizeToUpdate() {
        return authorizeToUpdate;
    }

    public String getDesign() {
        return design;
    }

    public String getKeelBoatName() {
        return keelBoatName;
    }

    public ArrayList<HashMap<String, String>> getOwners() {
        return owners;
    }

    public String getSailNo() {
        return sailNo;
    }

    public ArrayList<HashMap<String, String>> getSkippers() {
        return skippers;
    }

    ArrayList<HashMap<String, String>> authorizeToUpdate;
    String design;
    String keelBoatName;
    ArrayList<HashMap<String, String>> owners;
    String sailNo;
    ArrayList<HashMap<String, String>> skippers;

}
