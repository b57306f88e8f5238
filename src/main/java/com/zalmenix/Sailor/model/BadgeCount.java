/*
 * Holds nine integer badge counters for club, class and regatta messages and tabs, club and class
 * duties, and a global total. The only constructor copies each one from Preferences under a fixed
 * key. After that the setters change only this object: nothing here writes back to Preferences or
 * recomputes the total.
 */
package com.zalmenix.Sailor.model;

import com.zalmenix.Sailor.utils.Preferences;

import java.io.Serializable;

public class BadgeCount implements Serializable {

    /**
     * Explicit serialization version, so stored copies stay compatible only while this value is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;
    private int clubMessage;
    private int classMessage;
    private int clubTab;
    private int classTab;
    private int regattaMessage;
    private int regattaTab;
    /**
     * Read from its own key, global_count, not summed from the other counters, so it can disagree
     * with them.
     */
    private int total;

    public int getClubDuties() {
        return clubDuties;
    }

    public void setClubDuties(int clubDuties) {
        this.clubDuties = clubDuties;
    }

    public int getClassDuties() {
        return classDuties;
    }

    public void setClassDuties(int classDuties) {
        this.classDuties = classDuties;
    }

    /**
     * Declared after their accessors but filled by the constructor like the other counters.
     */
    private int clubDuties;
    private int classDuties;

    public int getClubMessage() {
        return clubMessage;
    }

    public void setClubMessage(int clubMessage) {
        this.clubMessage = clubMessage;
    }

    public int getClassMessage() {
        return classMessage;
    }

    public void setClassMessage(int classMessage) {
        this.classMessage = classMessage;
    }

    public int getRegattaMessage() {
        return regattaMessage;
    }

    public void setRegattaMessage(int regattaMessage) {
        this.regattaMessage = regattaMessage;
    }

    public int getClubTab() {
        return clubTab;
    }

    public void setClubTab(int clubTab) {
        this.clubTab = clubTab;
    }

    public int getClassTab() {
        return classTab;
    }

    public void setClassTab(int classTab) {
        this.classTab = classTab;
    }

    public int getRegattaTab() {
        return regattaTab;
    }

    public void setRegattaTab(int regattaTab) {
        this.regattaTab = regattaTab;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Every read passes 0 as the fallback, so a counter that was never stored starts at 0. The
     * keys are literal strings, so the code that stores these counts must use exactly the same
     * spelling.
     */
    public BadgeCount(Preferences preferences) {
        classMessage = preferences.getInt("class_message_count", 0);
        classTab = preferences.getInt("class_tab_count", 0);
        clubMessage = preferences.getInt("club_message_count", 0);
        clubTab = preferences.getInt("club_tab_count", 0);
        regattaMessage = preferences.getInt("regatta_message_count", 0);
        regattaTab = preferences.getInt("regatta_tab_count", 0);
        total = preferences.getInt("global_count", 0);
        clubDuties = preferences.getInt("club_duties_count", 0);
        classDuties = preferences.getInt("class_duties_count", 0);
    }
}
