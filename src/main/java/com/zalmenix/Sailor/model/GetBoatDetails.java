/*
 * Maps one boat record from a JSON object into typed fields covering its division, class, boat,
 * skipper and crew. The constructor is the only writer, and every field is exposed through a
 * getter. The Serializable marker lets whole records go through Java serialization.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GetBoatDetails implements Serializable {
    /**
     * Kept as a string, unlike classId, boatId, skipperId and crewId, which are ints, so code
     * comparing ids must treat this one differently.
     */
    String divisionId;
    String divisionName;
    Boolean divisionStatus;
    int classId;
    String className;
    int boatId;
    String sailNo;
    Boolean boatStatus;
    int skipperId;
    String skipperFirstName;
    String skipperLastName;
    Boolean isActive;
    int crewId;
    String crewFirstName, crewLastName;

    /**
     * The numeric ids come through optInt, so a missing or non-numeric id yields 0. The flags use
     * optBoolean, which yields false when absent, so the Boolean fields are never null after
     * construction. Text uses optString and falls back to an empty string.
     */
    public GetBoatDetails(JSONObject obj) {
        divisionId = obj.optString("DivisionId");
        divisionName = obj.optString("DivisionName");
        divisionStatus = obj.optBoolean("DivisionStatus");
        classId = obj.optInt("ClassId");
        className = obj.optString("ClassName");
        boatId = obj.optInt("BoatId");
        sailNo = obj.optString("SailNo");
        boatStatus = obj.optBoolean("BoatStatus");
        skipperId = obj.optInt("SkipperId");
        skipperFirstName = obj.optString("SkipperFirstName");
        skipperLastName = obj.optString("SkipperLastName");
        isActive = obj.optBoolean("IsActive");
        crewId = obj.optInt("CrewId");
        crewFirstName = obj.optString("CrewFirstName");
        crewLastName = obj.optString("CrewLastName");
    }

    public String getDivisionId() {
        return divisionId;
    }

    public int getClassId() {
        return classId;
    }

    public String getSailNo() {
        return sailNo;
    }

    public int getSkipperId() {
        return skipperId;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public String getClassName() {
        return className;
    }

    public int getBoatId() {
        return boatId;
    }

    public String getSkipperFirstName() {
        return skipperFirstName;
    }

    public String getSkipperLastName() {
        return skipperLastName;
    }

    public Boolean getDivisionStatus() {
        return divisionStatus;
    }

    public Boolean getBoatStatus() {
        return boatStatus;
    }

    public int getCrewId() {
        return crewId;
    }

    public String getCrewFirstName() {
        return crewFirstName;
    }

    public String getCrewLastName() {
        return crewLastName;
    }

    public Boolean getActive() {
        return isActive;
    }
}
