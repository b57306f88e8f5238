/*
 * Holds a club member's profile read from a JSON object: club and member ids, names, phone
 * numbers, family details, email and two display flags. The constructor is the only place most
 * fields are set. Only the email and the two display flags have setters, so those are the values
 * callers may change after parsing.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Member implements Serializable {
    private int clubId;
    private int memberId;
    private String firstName;
    private String lastName;
    private String mobilePhone;
    private String homePhone;
    private String partnerName;
    private String children;
    private String eMail;
    /**
     * Boxed Boolean filled from optBoolean, so it is non-null after construction, though the
     * setter accepts null.
     */
    private Boolean displayMobilePhone;
    private Boolean displayEmail;

    public int getClubId() {
        return clubId;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public String getChildren() {
        return children;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public Boolean getDisplayMobilePhone() {
        return displayMobilePhone;
    }

    public void setDisplayMobilePhone(Boolean displayMobilePhone) {
        this.displayMobilePhone = displayMobilePhone;
    }

    public Boolean getDisplayEmail() {
        return displayEmail;
    }

    public void setDisplayEmail(Boolean displayEmail) {
        this.displayEmail = displayEmail;
    }

    /**
     * optInt gives 0 for a missing or non-numeric ClubId or MemberId, so that result cannot be
     * told apart from an id that really is 0. optBoolean gives false for missing display flags,
     * and text fields default to an empty string.
     */
    public Member(JSONObject obj) {
        clubId = obj.optInt("ClubId");
        memberId = obj.optInt("MemberId");
        firstName = obj.optString("FirstName");

        lastName = obj.optString("LastName");
        mobilePhone = obj.optString("MobilePhone");

        homePhone = obj.optString("HomePhone");

        partnerName = obj.optString("PartnerName");
        children = obj.optString("Children");
        // The JSON key is Email, while the field and its accessors use eMail (geteMail, seteMail).
        eMail = obj.optString("Email");
        displayMobilePhone = obj.optBoolean("DisplayMobilePhone");
        displayEmail = obj.optBoolean("DisplayEmail");
    }

}
