/*
 * Carries one boat entry from a JSON response: its ids, class, sail number and skipper name, all
 * as strings. The JSON constructor is the only way to build one, and the setters let later code
 * overwrite single fields.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Boat implements Serializable {

    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly as well as through the accessors.
     */
    String boatId;
    String classId;
    String className;
    String sailNo;
    String skipperId;
    String skipperFirstName;
    String skipperLastName;

    public String getBoatId() {
        return boatId;
    }

    public void setBoatId(String boatId) {
        this.boatId = boatId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSailNo() {
        return sailNo;
    }

    public void setSailNo(String sailNo) {
        this.sailNo = sailNo;
    }

    public String getSkipperId() {
        return skipperId;
    }

    public void setSkipperId(String skipperId) {
        this.skipperId = skipperId;
    }

    public String getSkipperFirstName() {
        return skipperFirstName;
    }

    public void setSkipperFirstName(String skipperFirstName) {
        this.skipperFirstName = skipperFirstName;
    }

    public String getSkipperLastName() {
        return skipperLastName;
    }

    public void setSkipperLastName(String skipperLastName) {
        this.skipperLastName = skipperLastName;
    }


    /**
     * Every field is read with optString, so a missing key gives an empty string instead of
     * throwing. Even numeric-looking ids such as BoatId stay as text. The argument itself must not
     * be null.
     */
    public Boat(JSONObject jsonObject) {
        boatId = jsonObject.optString("BoatId");
        classId = jsonObject.optString("ClassId");
        className = jsonObject.optString("ClassName");
        sailNo = jsonObject.optString("SailNo");
        skipperId = jsonObject.optString("SkipperId");
        skipperFirstName = jsonObject.optString("SkipperFirstName");
        skipperLastName = jsonObject.optString("SkipperLastName");

    }

}
