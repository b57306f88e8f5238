/*
 * Holds one kite rig option, an id and a name, read from a JSON object. The name key is spelled
 * KitRigName while the id key is KiteRigId; both must match the JSON exactly, and missing keys
 * give empty strings.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GetKiteRigs implements Serializable {
    public GetKiteRigs(JSONObject obj) {
        kitRigName = obj.optString("KitRigName");
        kiteRigId = obj.optString("KiteRigId");
    }

    public String getKitRigName() {
        return kitRigName;
    }

    String kitRigName;

    public String getKiteRigId() {
        return kiteRigId;
    }

    String kiteRigId;
}
