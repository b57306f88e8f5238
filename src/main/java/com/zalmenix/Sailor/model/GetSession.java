/*
 * Describes one session from a JSON object: id, name, date-time and two flags, all kept as
 * strings. The constructor fills the fields, and the setters let callers change them afterwards.
 * The class is Serializable.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSession implements Serializable {

    private String sessionId;
    private String sessionName;
    private String sessionDateTime;
    private String isAuthenticate;
    private String isSailingSession;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getSessionDateTime() {
        return sessionDateTime;
    }

    public void setSessionDateTime(String sessionDateTime) {
        this.sessionDateTime = sessionDateTime;
    }

    public String getIsAuthenticate() {
        return isAuthenticate;
    }

    public void setIsAuthenticate(String isAuthenticate) {
        this.isAuthenticate = isAuthenticate;
    }

    public String getIsSailingSession() {
        return isSailingSession;
    }

    public void setIsSailingSession(String isSailingSession) {
        this.isSailingSession = isSailingSession;
    }

    public GetSession(JSONObject obj) {
        try {
            // Unlike the optString-based models, getString throws JSONException on a missing key.
            // The catch stops at the first missing one, so fields before it are set and all later
            // ones stay null. For example, without SessionDateTime only sessionId and sessionName
            // are filled.
            sessionId = obj.getString("SessionId");
            sessionName = obj.getString("SessionName");
            sessionDateTime = obj.getString("SessionDateTime");
            // The flags are stored as strings, not Booleans, so callers compare their text rather
            // than test a boolean value.
            isAuthenticate = obj.getString("IsAuthenticate");
            isSailingSession = obj.getString("IsSailingSession");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
