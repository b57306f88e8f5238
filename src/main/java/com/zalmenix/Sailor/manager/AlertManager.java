/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with the club the user
 * has picked. Each topic is named from the property reader's prefix followed by a stored id. A
 * single shared instance holds the preferences and property reader built on the first getInstance
 * call. topicSubscription and subscribeToAllClubs then read the stored club, class and regatta ids
 * from those preferences. Switching clubs also clears the message badge through BadgeManager.
 */
package com.zalmenix.Sailor.manager;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.model.Notify;
import com.zalmenix.Sailor.utils.Preferences;
import com.zalmenix.Sailor.utils.PropertyReader;

public class AlertManager {

    private static AlertManager alertManager;
    private Context context;
    /**
     * Static and set only when the instance is first built, so a context passed to later
     * getInstance calls is ignored.
     */
    private static Preferences pre;
    private static PropertyReader reader;

    private AlertManager()
    {
    }
    public static AlertManager getInstance(Context context)
    {
        if(alertManager == null) {
            alertManager = new AlertManager();
            reader = PropertyReader.getInstance(context);
            pre = new Preferences(context);
        }
        return alertManager;

    }

    /**
     * Leaves the topic of the previously stored id of the same kind as the new club, then joins
     * the new club's topic; the stored ids are read here but never written.
     */
    public void topicSubscription(ClubDetail clubDetail)
    {
        String topic = null;
        int clubId = pre.getInt("club_id", 0);
        // Types 2 and 6 use the stored class id, type 7 the regatta id and any other type the club
        // id; an absent key reads as 0 and skips the unsubscribe.
        if (clubDetail.getType() == 2 || clubDetail.getType() == 6) {
            clubId = pre.getInt("class_id", 0);
        }else if (clubDetail.getType() == 7) {
            clubId = pre.getInt("regatta_id", 0);
        }
        if (clubId > 0) {
            // With prefix P and id 42 the topic is P followed by "42".
            topic = reader.getTopicPrefix() + String.valueOf(clubId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            BadgeManager.getInstance().resetBadge(clubDetail.getType(), pre, Notify.MODULE.MESSAGE);
        }

        // A missing notify_switch counts as enabled; any other stored value skips the new
        // subscription while the old one is still dropped.
        if (pre.getInt("notify_switch", 1) == 1) {
            topic = reader.getTopicPrefix() + String.valueOf(clubDetail.getClubId());
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }

    public void subscribeToAllClubs(boolean subscribe) {
        String topic = null;
        // Ids of 0, the default for keys never stored, are skipped, so only the kinds that were
        // saved are touched.
        int[] club_ids = getPreviousStoredClubIds();
        for (int i = 0; i < club_ids.length; i++) {
            int clubId = club_ids[i];
            if (clubId > 0) {
                topic = reader.getTopicPrefix() + String.valueOf(clubId);
                if (subscribe) {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic);
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                }
            }
        }
    }

    private int[] getPreviousStoredClubIds() {
        int club_id = pre.getInt("club_id", 0);
        int class_id = pre.getInt("class_id", 0);
        int regatta_id = pre.getInt("regatta_id", 0);
        return new int[]{club_id, class_id, regatta_id};
    }
}
