/*
 * Wraps one session described by a string map, copying its SessionId, SessionName,
 * SessionDateTime, IsAuthenticate and IsSailingSession entries into fields with getters and
 * setters. All values stay strings, including the two flag-like ones, so callers compare their
 * text to read them.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;
import java.util.HashMap;

public class Session implements Serializable {
    private String sessionId;
    private String sessionName;

    /**
     * A key missing from the map leaves its field null, and passing a null map throws
     * NullPointerException.
     */
    public Session(HashMap<String, String>sessionMap) {

        this.sessionId = sessionMap.get("SessionId");
        this.sessionName = sessionMap.get("SessionName");
        this.sessionDateTime = sessionMap.get("SessionDateTime");
        this.isAuthenticate = sessionMap.get("IsAuthenticate");
        this.isSailingSession = sessionMap.get("IsSailingSession");
    }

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

    private String sessionDateTime;

    public String getIsAuthenticate() {
        return isAuthenticate;
    }

    public void setIsAuthenticate(String isAuthenticate) {
        this.isAuthenticate = isAuthenticate;
    }

    /**
     * Holds whatever string the map gave, so deciding the flag's meaning is left to the caller.
     */
    private String isAuthenticate;

    public String getIsSailingSession() {
        return isSailingSession;
    }

    public void setIsSailingSession(String isSailingSession) {
        this.isSailingSession = isSailingSession;
    }

    private String isSailingSession;
}
