/*
 * Holds one rig option as an id and a name, both read with optString, so missing keys become empty
 * strings.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GetRigs implements Serializable {

    public GetRigs(JSONObject obj) {
        rigId = obj.optString("RigId");
        rigName = obj.optString("RigName");
    }

    public String getRigId() {
        return rigId;
    }

    String rigId;

    public String getRigName() {
        return rigName;
    }

    String rigName;
}
