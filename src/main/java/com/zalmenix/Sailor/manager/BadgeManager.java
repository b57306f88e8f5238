/*
 * Keeps unread badge counts in preferences for three groups of club types, each with per-module
 * counts and a tab total that is their running sum. storeBadgeInfo adds an incoming notification's
 * badge and returns fresh counts. resetBadge clears one module and takes that amount off the tab
 * total. Types 2 and 6 map to the class keys, 7 to the regatta keys and every other type to the
 * club keys, so each call touches exactly one group.
 */
package com.zalmenix.Sailor.manager;

import com.zalmenix.Sailor.model.BadgeCount;
import com.zalmenix.Sailor.model.Notify;
import com.zalmenix.Sailor.utils.Preferences;

public class BadgeManager {

    private static BadgeManager badgeManager;
    private BadgeManager() {
    }

    public static BadgeManager getInstance() {
        if (badgeManager == null) {
            badgeManager = new BadgeManager();
        }
        return badgeManager;
    }
    /**
     * A null notify changes nothing and just returns the counts currently stored.
     */
    public BadgeCount storeBadgeInfo(Notify notify, Preferences preferences) {
        BadgeCount badgeCount;
        if (notify != null) {
            // Snapshot read before any write, so both the module sum and the tab sum start from
            // the stored values.
            badgeCount = new BadgeCount(preferences);
            // Only MESSAGE and DUTIES have their own counts; the tab total gains the badge for any
            // module.
            if(notify.getClub().getType() == 2 || notify.getClub().getType() == 6) {
                if(notify.getModuleType() == Notify.MODULE.MESSAGE)
                    preferences.putInt("class_message_count", badgeCount.getClassMessage()+notify.getBadge());
                if(notify.getModuleType() == Notify.MODULE.DUTIES)
                    preferences.putInt("class_duties_count", badgeCount.getClassDuties()+notify.getBadge());

                // The tab total gains the new badge: tab 3, message 1 and badge 2 give message 3
                // and tab 5.
                preferences.putInt("class_tab_count", badgeCount.getClassTab()+notify.getBadge());
            }
            if(notify.getClub().getType() != 2 && notify.getClub().getType() != 7 && notify.getClub().getType() != 6) {
                if(notify.getModuleType() == Notify.MODULE.MESSAGE)
                    preferences.putInt("club_message_count", badgeCount.getClubMessage()+notify.getBadge());
                if(notify.getModuleType() == Notify.MODULE.DUTIES)
                    preferences.putInt("club_duties_count", badgeCount.getClubDuties()+notify.getBadge());

                preferences.putInt("club_tab_count", badgeCount.getClubTab()+notify.getBadge());
            }
            // Regattas keep only a message count, so a DUTIES badge raises the regatta tab alone.
            if(notify.getClub().getType() == 7) {
                if(notify.getModuleType() == Notify.MODULE.MESSAGE)
                    preferences.putInt("regatta_message_count", badgeCount.getRegattaMessage()+notify.getBadge());
                preferences.putInt("regatta_tab_count", badgeCount.getRegattaTab()+notify.getBadge());
            }
        }
        // Re-read after the writes so the caller sees the updated totals.
        badgeCount = new BadgeCount(preferences);
        return badgeCount;
    }
    /**
     * The cleared module's count is taken off the tab: a club tab of 5 with 3 messages becomes tab
     * 2 and messages 0 after a MESSAGE reset.
     */
    public void resetBadge(int type, Preferences preferences, Notify.MODULE moduleType) {
        // Counts are read once before any write, so each subtraction uses the values from before
        // this call.
        BadgeCount badgeCount = new BadgeCount(preferences);
        if(type == 2 || type == 6) {
            if(moduleType == Notify.MODULE.MESSAGE) {
                preferences.putInt("class_message_count", 0);
                preferences.putInt("class_tab_count", badgeCount.getClassTab()-badgeCount.getClassMessage());
            }
            if(moduleType == Notify.MODULE.DUTIES) {
                preferences.putInt("class_duties_count", 0);
                preferences.putInt("class_tab_count", badgeCount.getClassTab()-badgeCount.getClassDuties());
            }

        }
        if(type != 2 && type != 7 && type != 6) {
            if(moduleType == Notify.MODULE.MESSAGE) {
                preferences.putInt("club_message_count", 0);
                preferences.putInt("club_tab_count", badgeCount.getClubTab()-badgeCount.getClubMessage());
            }
            if(moduleType == Notify.MODULE.DUTIES) {
                preferences.putInt("club_duties_count", 0);
                preferences.putInt("club_tab_count", badgeCount.getClubTab()-badgeCount.getClubDuties());
            }
        }
        if(type == 7) {
            if(moduleType == Notify.MODULE.MESSAGE) {
                preferences.putInt("regatta_message_count", 0);
            }
            preferences.putInt("regatta_tab_count", badgeCount.getRegattaTab()-badgeCount.getRegattaMessage());
        }
    }
}
