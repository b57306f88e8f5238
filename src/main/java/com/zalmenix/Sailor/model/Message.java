/*
 * Carries one app message read from a JSON object: id, numeric category, subject, body text, web
 * link, and three attributes kept as strings. The constructor fills every field, and each field
 * has a getter and a setter, so callers can adjust a message after parsing.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

public class Message {
    /**
     * Field names mirror the JSON keys, capital first letter included. The field Message shares
     * its name with the class, so inside the class a bare Message in an expression refers to the
     * field.
     */
    int AppMessageId;
    int Category;
    String Subject;
    String Message;
    String WebLink;
    String MembersOnly;
    String HighPriority;
    String LastUpdateDate;

    /**
     * AppMessageId and Category come through optInt and become 0 when missing. MembersOnly and
     * HighPriority stay strings, so a JSON true arrives as the text true.
     */
    public Message(JSONObject obj) {
        AppMessageId = obj.optInt("AppMessageId");
        Category = obj.optInt("Category");
        Subject = obj.optString("Subject");
        Message = obj.optString("Message");
        WebLink = obj.optString("WebLink");
        MembersOnly = obj.optString("MembersOnly");
        HighPriority = obj.optString("HighPriority");
        LastUpdateDate = obj.optString("LastUpdateDate");
    }

    public int getAppMessageId() {
        return AppMessageId;
    }

    public void setAppMessageId(int appMessageId) {
        AppMessageId = appMessageId;
    }

    public int getCategory() {
        return Category;
    }

    public void setCategory(int category) {
        Category = category;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getWebLink() {
        return WebLink;
    }

    public void setWebLink(String webLink) {
        WebLink = webLink;
    }

    public String getMembersOnly() {
        return MembersOnly;
    }

    public void setMembersOnly(String membersOnly) {
        MembersOnly = membersOnly;
    }

    public String getHighPriority() {
        return HighPriority;
    }

    public void setHighPriority(String highPriority) {
        HighPriority = highPriority;
    }

    public String getLastUpdateDate() {
        return LastUpdateDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        LastUpdateDate = lastUpdateDate;
    }
}
