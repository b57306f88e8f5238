/*
 * Holds one document record read from a JSON object. The constructor copies six keys into string
 * fields, and the getters expose them. Title, size, link and time also have setters. The class is
 * Serializable, so whole records can go through Java serialization.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Document implements Serializable {
    String document_id;
    String document_title;
    String document_size;
    String document_weblink;
    String document_time;

    public String getExpiry_date() {
        return expiry_date;
    }

    /**
     * Set only from ExpiryDate in the constructor and given no setter, so it stays fixed after
     * parsing.
     */
    String expiry_date;

    public String getDocument_size() {
        return document_size;
    }

    public void setDocument_size(String document_size) {
        this.document_size = document_size;
    }

    public String getDocument_time() {
        return document_time;
    }

    public void setDocument_time(String document_time) {
        this.document_time = document_time;
    }

    public String getDocument_weblink() {
        return document_weblink;
    }

    public void setDocument_weblink(String document_weblink) {
        this.document_weblink = document_weblink;
    }

    public String getDocument_title() {
        return document_title;
    }

    public void setDocument_title(String document_title) {
        this.document_title = document_title;
    }

    public String getDocument_id() {
        return document_id;
    }


    /**
     * Every key is read with optString, so a missing key leaves an empty string rather than null,
     * and the constructor never throws for an absent field. Numeric values such as a size arrive
     * in their string form.
     */
    public Document(JSONObject obj) {
        document_weblink = obj.optString("DocumentURL");
        document_title = obj.optString("DocumentName");
        document_size = obj.optString("DocumentSize");
        document_time = obj.optString("UpdatedTime");
        document_id = obj.optString("DocumentId");
        expiry_date = obj.optString("ExpiryDate");
    }
}
