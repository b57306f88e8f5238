/*
 * Represents one club duty roster entry, filled from a JSON object and then read through plain
 * accessors. The constructor uses only optional lookups, so a partial entry still yields an object
 * with default values rather than an exception.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ClubDutyRoster implements Serializable {

    String dateTime;
    String dutyDescription;
    int dutyId;
    String dutyLongName;
    String dutyShortName;
    String memberFirstName;
    String memberLastName;
    String phoneNumber;
    /**
     * Kept as free text; nothing here checks it against a fixed set of values.
     */
    String status;
    /**
     * Both flags are boxed Booleans. The constructor always sets them, but a setter can store
     * null, which throws on auto-unboxing.
     */
    Boolean displayMemberPhone;
    Boolean displayInApp;

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getDutyDescription() {
        return dutyDescription;
    }

    public void setDutyDescription(String dutyDescription) {
        this.dutyDescription = dutyDescription;
    }

    public int getDutyId() {
        return dutyId;
    }

    public void setDutyId(int dutyId) {
        this.dutyId = dutyId;
    }

    public String getDutyLongName() {
        return dutyLongName;
    }

    public void setDutyLongName(String dutyLongName) {
        this.dutyLongName = dutyLongName;
    }

    public String getDutyShortName() {
        return dutyShortName;
    }

    public void setDutyShortName(String dutyShortName) {
        this.dutyShortName = dutyShortName;
    }

    public String getMemberFirstName() {
        return memberFirstName;
    }

    public void setMemberFirstName(String memberFirstName) {
        this.memberFirstName = memberFirstName;
    }

    public String getMemberLastName() {
        return memberLastName;
    }

    public void setMemberLastName(String memberLastName) {
        this.memberLastName = memberLastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getDisplayMemberPhone() {
        return displayMemberPhone;
    }

    public void setDisplayMemberPhone(Boolean displayMemberPhone) {
        this.displayMemberPhone = displayMemberPhone;
    }

    public Boolean getDisplayInApp() {
        return displayInApp;
    }

    public void setDisplayInApp(Boolean displayInApp) {
        this.displayInApp = displayInApp;
    }

    /**
     * Missing string keys become empty strings, a missing DutyId becomes 0 and missing flags
     * become false. optInt also converts numeric strings, so "DutyId": "12" gives 12, while a
     * non-numeric value falls back to 0. dateTime and status are kept exactly as sent, with no
     * parsing. The argument itself must not be null.
     */
    public ClubDutyRoster(JSONObject jsonObject) {
        dateTime = jsonObject.optString("DateTime");
        dutyDescription = jsonObject.optString("DutyDescription");
        dutyId = jsonObject.optInt("DutyId");
        dutyLongName = jsonObject.optString("DutyLongName");
        dutyShortName = jsonObject.optString("DutyShortName");
        memberFirstName = jsonObject.optString("MemberFirstName");
        memberLastName = jsonObject.optString("MemberLastName");
        phoneNumber = jsonObject.optString("PhoneNumber");
        status = jsonObject.optString("Status");
        displayMemberPhone = jsonObject.optBoolean("DisplayMemberPhone");
        displayInApp = jsonObject.optBoolean("DisplayInApp");
    }
}
