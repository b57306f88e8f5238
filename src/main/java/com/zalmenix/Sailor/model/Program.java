/*
 * Holds one program event parsed from a JSON object, with plain getters and setters for each
 * value. The constructor is the only place the fields are filled from JSON. Each key is read with
 * org.json's opt methods, so a missing key leaves an int at 0, a string at the empty string and a
 * flag at false rather than throwing. The class is Serializable, so a whole event can be passed
 * along as one value.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Program info class.
 */

public class Program implements Serializable {
    /**
     * Identifier and category are ints, and a missing or non-numeric EventId or Category becomes
     * 0, so 0 can mean the value was absent.
     */
    int eventid;
    int category;
    String title;
    String message;
    /**
     * Start and finish are kept as the raw strings from the JSON with no parsing, so their format
     * is whatever the source sends.
     */
    String start;
    String finish;
    String contactname;
    String weblink;
    /**
     * The members-only and high-priority flags are kept as strings, not booleans, exactly as the
     * JSON gives them.
     */
    String membersonly;
    String highpriority;
    String lastupdatedate;
    String ascending_date;
    String contactphone;
    /**
     * Boxed Boolean: the constructor always stores true or false here, but calling the setter with
     * null would leave it null.
     */
    Boolean ignorestarttime;

    public Boolean getIgnorestarttime() {
        return ignorestarttime;
    }

    public void setIgnorestarttime(Boolean ignorestarttime) {
        this.ignorestarttime = ignorestarttime;
    }

    Boolean ignorefinishtime;

    public Boolean getIgnorefinishtime() {
        return ignorefinishtime;
    }

    public void setIgnorefinishtime(Boolean ignorefinishtime) {
        this.ignorefinishtime = ignorefinishtime;
    }

    public String getAscending_date() {
        return ascending_date;
    }

    public void setAscending_date(String ascending_date) {
        this.ascending_date = ascending_date;
    }


    /**
     * This flag has no setter, so only the constructor sets it.
     */
    public Boolean getDisplayAttendees() {
        return displayAttendees;
    }

    Boolean displayAttendees;

    public int getEventid() {
        return eventid;
    }

    public void setEventid(int eventid) {
        this.eventid = eventid;
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getFinish() {
        return finish;
    }

    public void setFinish(String finish) {
        this.finish = finish;
    }

    public String getContactname() {
        return contactname;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }

    public String getMembersonly() {
        return membersonly;
    }

    public void setMembersonly(String membersonly) {
        this.membersonly = membersonly;
    }

    public String getHighpriority() {
        return highpriority;
    }

    public void setHighpriority(String highpriority) {
        this.highpriority = highpriority;
    }

    public String getLastupdatedate() {
        return lastupdatedate;
    }

    public void setLastupdatedate(String lastupdatedate) {
        this.lastupdatedate = lastupdatedate;
    }

    /**
     * Each field is filled from one JSON key, and key lookup is case-sensitive, so for example
     * EventId must match exactly.
     */
    public Program(JSONObject jsonObject) {
        this.eventid = jsonObject.optInt("EventId");
        this.category = jsonObject.optInt("Category");
        this.title = jsonObject.optString("Title");
        this.message = jsonObject.optString("Message");
        this.start = jsonObject.optString("Start");
        this.finish = jsonObject.optString("Finish");
        this.contactname = jsonObject.optString("ContactName");
        this.weblink = jsonObject.optString("WebLink");
        this.membersonly = jsonObject.optString("MembersOnly");
        this.highpriority = jsonObject.optString("HighPriority");
        this.lastupdatedate = jsonObject.optString("LastUpdateDate");
        this.ascending_date = jsonObject.optString("");
        this.contactphone = jsonObject.optString("ContactPhone");
        // The three flags default to false when their key is absent or not a boolean.
        this.ignorestarttime = jsonObject.optBoolean("IgnoreStartTime", false);
        this.ignorefinishtime = jsonObject.optBoolean("IgnoreFinishTime", false);
        this.displayAttendees = jsonObject.optBoolean("DisplayAttendees", false);

    }

}
