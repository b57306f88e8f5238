/*
 * Turns a Firebase RemoteMessage into an app notification. Title and body come from the message's
 * notification part. The data map supplies a ClubDetail, a module number and an optional badge
 * count. The module number picks the MODULE value, and getValue maps back to the same numbering.
 */
package com.zalmenix.Sailor.model;

import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.Map;

public class Notify implements Serializable {
    public String getTitle() {
        return title;
    }

    private String title;
    private String body;
    private ClubDetail club;

    public ClubDetail getClub() {
        return club;
    }

    public void setClub(ClubDetail club) {
        this.club = club;
    }

    public Notify(RemoteMessage message) {
        title = message.getNotification().getTitle();
        body = message.getNotification().getBody();
        Map<String, String> data = message.getData();
        club = new ClubDetail(data);
        String module = data.get("module");
        // Only the strings 1 and 2 are recognised; any other value, or a missing module key,
        // leaves moduleType null, so callers must handle a null module.
        if ("1".equals(module)) {
            moduleType = MODULE.MESSAGE;
        } else if ("2".equals(module)) {
            moduleType = MODULE.DUTIES;
        }
        // Without a badge count in the payload, a single unread item is assumed
        if (data.get("badge") != null) {
            // A badge value that is not a decimal integer makes Integer.parseInt throw
            // NumberFormatException out of the constructor.
            badge = Integer.parseInt(data.get("badge"));
        } else {
            badge = 1;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    private MODULE moduleType;

    public MODULE getModuleType() {
        return moduleType;
    }

    public void setModuleType(MODULE moduleType) {
        this.moduleType = moduleType;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    private int badge;

    public enum MODULE {
        MESSAGE,
        DUTIES,
        PROGRAM,
        RESULT,
        ALL;

        /**
         * Numbering starts at 1, so MESSAGE is 1 and DUTIES is 2, matching the module strings
         * parsed in the constructor, and ALL is 5. Reordering the constants changes every number.
         */
        public int getValue() {
            return this.ordinal() + 1;
        }
    }
}
