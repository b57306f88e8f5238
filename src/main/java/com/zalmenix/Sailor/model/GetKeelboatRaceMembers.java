/*
 * Reads a keelboat's race-entry state from a JSON object: whether the boat is entered, its crew
 * list, and the race and boat identifiers. Each crew member becomes a map of CrewName and
 * MemberId. All parsing happens in the constructor inside one try block.
 */
package com.zalmenix.Sailor.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetKeelboatRaceMembers {
    public GetKeelboatRaceMembers(JSONObject obj) {
        try {
            boatEntered = obj.optBoolean("BoatEntered");
            JSONArray crewJsonArray = obj.optJSONArray("Crews");
            crews = new ArrayList<HashMap<String, String>>();
            if (crewJsonArray != null && crewJsonArray.length() > 0) {

                for (int i = 0; i < crewJsonArray.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // A malformed crew element throws here, skipping the rest of the loop and the
                    // string fields after it. Those fields then stay null, while boatEntered is
                    // already set and crews keeps the entries added so far.
                    JSONObject jsonEntry = crewJsonArray.getJSONObject(i);
                    map.put("CrewName", jsonEntry.getString("CrewName"));
                    map.put("MemberId", jsonEntry.getString("MemberId"));
                    crews.add(map);
                }
            } else {
                // An absent or empty Crews array replaces the freshly made list with null, so
                // getCrews returns null, never an empty list, when there are no crews.
                crews = null;
            }
            design = obj.optString("Design");
            keelBoatId = obj.optString("KeelboatId");
            keelBoatName = obj.optString("KeelboatName");
            raceId = obj.optString("RaceId");
            sailNo = obj.optString("SailNo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public Boolean getBoatEntered() {
        return boatEntered;
    }

    public ArrayList<HashMap<String, String>> getCrews() {
        return crews;
    }

    public String getDesign() {
        return design;
    }

    public String getKeelBoatId() {
        return keelBoatId;
    }

    public String getKeelBoatName() {
        return keelBoatName;
    }

    public String getRaceId() {
        return raceId;
    }

    public String getSailNo() {
        return sailNo;
    }

    Boolean boatEntered;
    ArrayList<HashMap<String, String>> crews;
    String design;
    String keelBoatId;
    String keelBoatName;
    String raceId;
    String sailNo;
}
