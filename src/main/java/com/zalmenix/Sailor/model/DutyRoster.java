/*
 * Holds one duty parsed from a JSON object. The same DateTime text is read twice: into display
 * text by DateUtils and into epoch milliseconds by SimpleDateFormat. Apart from the constructor
 * the class only has getters. The nested DutyTask is a plain mutable holder filled one field at a
 * time.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

import com.zalmenix.Sailor.utils.DateUtils;

/**
 * One duty of the signed-in member, from the member's duty roster. It travels to the task detail
 * screen as a Serializable argument ("duty_roster"), so every field must stay serializable.
 */
public class DutyRoster implements Serializable {

    int dutyId;
    String longName;
    String description;
    String scheduleNote;
    /** The server's "dd/MM/yyyy hh:mm:ss a" text, e.g. "05/03/2020 02:30:00 PM". */
    String dateWithTimeType;
    /** The same moment in milliseconds since the epoch, or 0 when DateTime is missing or unreadable. */
    long time;
    /** The date and time for display, or "" when DateTime is missing or unreadable. */
    String formattedDateTimeStr;

    /**
     * Every key is optional, as in ClubDutyRoster: a missing string gives "" and a missing DutyId
     * gives 0. The time and the display text are worked out here from DateTime.
     */
    public DutyRoster(JSONObject jsonObject) {
        // optInt also accepts a numeric string such as "12".
        dutyId = jsonObject.optInt("DutyId");
        longName = jsonObject.optString("DutyLongName");
        description = jsonObject.optString("DutyDescription");
        scheduleNote = jsonObject.optString("ScheduleNote");
        dateWithTimeType = jsonObject.optString("DateTime");
        formattedDateTimeStr = DateUtils.formatDateAndTime(dateWithTimeType);
        try {
            // Locale.ENGLISH lets AM and PM parse whatever the device language is. The device time
            // zone is applied, so the same text can give different milliseconds on devices in
            // different zones. An empty DateTime throws ParseException, which gives 0.
            time = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.ENGLISH).parse(dateWithTimeType).getTime();
        } catch (ParseException e) {
            time = 0;
        }
    }

    public int getDutyId() {
        return dutyId;
    }

    public String getLongName() {
        return longName;
    }

    public String getDescription() {
        return description;
    }

    public String getScheduleNote() {
        return scheduleNote;
    }

    public String getDateWithTimeType() {
        return dateWithTimeType;
    }

    public long getTime() {
        return time;
    }

    public String getFormattedDateTimeStr() {
        return formattedDateTimeStr;
    }

    /**
     * One task of a duty, in the order the roster gives (TaskOrder), filled by the task detail
     * screen from the TaskOrder and TaskDescription keys.
     */
    public static class DutyTask {

        /**
         * 0 and null until their setters are called.
         */
        int taskOrder;
        String taskDescription;

        public int getTaskOrder() {
            return taskOrder;
        }

        public void setTaskOrder(int taskOrder) {
            this.taskOrder = taskOrder;
        }

        public String getTaskDescription() {
            return taskDescription;
        }

        public void setTaskDescription(String taskDescription) {
            this.taskDescription = taskDescription;
        }
    }
}
