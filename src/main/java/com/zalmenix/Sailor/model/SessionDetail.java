/*
 * Holds one session field definition read from JSON as four strings with no conversion, so callers
 * compare the text values themselves.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

/**
 * One field to fill in for a non-sailing session, with the keys of NonSailingSession's entries.
 * Values are kept as text: DataType "0" is numeric, "1" text and anything else a yes/no switch;
 * IsMandatory is compared with "true".
 */
public class SessionDetail {

    String sessionFieldId;
    String displayName;
    String dataType;
    String isMandatory;

    /**
     * Every key is optional; a missing one gives "". A JSON boolean IsMandatory reads as "true" or
     * "false".
     */
    public SessionDetail(JSONObject jsonObject) {
        // optString turns a JSON number such as 3 into "3", so DataType and SessionFieldId compare
        // the same way whether the server sends numbers or strings.
        sessionFieldId = jsonObject.optString("SessionFieldId");
        displayName = jsonObject.optString("DisplayName");
        dataType = jsonObject.optString("DataType");
        isMandatory = jsonObject.optString("IsMandatory");
    }

    public String getSessionFieldId() {
        return sessionFieldId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDataType() {
        return dataType;
    }

    public String getIsMandatory() {
        return isMandatory;
    }
}
