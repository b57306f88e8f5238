/*
 * Holds one entry of a top-ten ranking read from JSON: boat name, class name, finish count, the
 * sailor's first and last name, and the ranking position, plus a separately set title. Unlike the
 * other model classes in this package, it is not Serializable.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

public class TopTen {

    String boat_name;
    String class_name;
    int finishes;
    String first_name;
    String last_name;
    /**
     * Filled from the JSON key Position, so a missing value gives 0.
     */
    int top_ten_position;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The constructor does not read this field, so it stays null until setTitle is called.
     */
    String title;
    /**
     * Missing string keys become empty strings and missing numbers become 0, so construction never
     * fails on absent keys.
     */
    public TopTen(JSONObject jsonObject) {
        this.boat_name = jsonObject.optString("BoatName");
        this.class_name = jsonObject.optString("ClassName");
        this.finishes = jsonObject.optInt("Finishes");
        this.first_name = jsonObject.optString("FirstName");
        this.last_name = jsonObject.optString("LastName");
        this.top_ten_position = jsonObject.optInt("Position");
    }

    public String getBoat_name() {
        return boat_name;
    }

    public void setBoat_name(String boat_name) {
        this.boat_name = boat_name;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getFinishes() {
        return finishes;
    }

    public void setFinishes(int finishes) {
        this.finishes = finishes;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public int getTop_ten_position() {
        return top_ten_position;
    }

    public void setTop_ten_position(int top_ten_position) {
        this.top_ten_position = top_ten_position;
    }
}
