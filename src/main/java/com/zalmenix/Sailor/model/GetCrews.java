/*
 * Represents one crew member read from a JSON object: member id, name, mobile number and five role
 * or permission flags. Values are filled once by the constructor and read back through getters;
 * there are no setters.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GetCrews implements Serializable {
    public String getMemberId() {
        return memberId;
    }

    public String getCrewFirstName() {
        return crewFirstName;
    }

    public String getCrewLastName() {
        return crewLastName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public Boolean getOwner() {
        return isOwner;
    }

    public Boolean getSkipper() {
        return isSkipper;
    }

    public Boolean getAuthorizeToUpdate() {
        return authorizeToUpdate;
    }

    public Boolean getClubMember() {
        return isClubMember;
    }

    public Boolean getCrew() {
        return isCrew;
    }

    String memberId;
    String crewFirstName, crewLastName;
    String mobileNo;
    Boolean isOwner;
    Boolean isSkipper;
    Boolean authorizeToUpdate;
    Boolean isClubMember;
    Boolean isCrew;

    /**
     * optBoolean turns a missing or unparseable flag into false, so each Boolean field ends up
     * non-null and an absent role reads as not having it. String keys default to an empty string.
     */
    public GetCrews(JSONObject obj) {
        memberId = obj.optString("MemberId");
        crewFirstName = obj.optString("CrewFirstName");
        crewLastName = obj.optString("CrewLastName");
        mobileNo = obj.optString("MobileNo");
        isOwner = obj.optBoolean("IsOwner");
        isSkipper = obj.optBoolean("IsSkipper");
        authorizeToUpdate = obj.optBoolean("AuthorizeToUpdate");
        isClubMember = obj.optBoolean("IsClubMember");
        isCrew = obj.optBoolean("IsCrew");
    }
}
