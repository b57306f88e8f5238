/*
 * Runs DateUtils and Preferences under Robolectric, which supplies the application Context that
 * Preferences needs. The date test turns day-first 12-hour server text into each display form, and
 * checks that empty and null input give empty text. The preferences test writes through one
 * Preferences and reads through another. It checks defaults before writing, stored values after
 * writing, and defaults again once the keys are cleared.
 */
package com.zalmenix.Sailor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helpers of issue 3 where they can break: DateUtils' conversions of the forms the models
 * feed it, and Preferences' absent-key and clear rules.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void dateUtilsReadsEachServerFormAndGivesEmptyForNone() {
        // Messages, program events, documents, duties and pursuit races: "dd/MM/yyyy hh:mm:ss a".
        assertEquals("5 Mar 2020, 2:30 PM", DateUtils.formatDateAndTime("05/03/2020 02:30:00 PM"));
        // Hour 12 with AM is just after midnight, so the shown hour stays 12 and the day is still
        // 5 Mar.
        assertEquals("5 Mar 2020, 12:05 AM", DateUtils.formatDateAndTime("05/03/2020 12:05:00 AM"));
        assertEquals("5 Mar 2020", DateUtils.formatDate("05/03/2020 02:30:00 PM"));
        // A duty or a race without a time gives no text.
        assertEquals("", DateUtils.formatDateAndTime(""));
        // The roster groups rows by this text: one day gives one text, whatever the time.
        assertEquals("Thursday, 5 March 2020", DateUtils.custom_Date_with_Day("05/03/2020 02:30:00 PM"));
        assertEquals("Thursday, 5 March 2020", DateUtils.custom_Date_with_Day("05/03/2020 08:00:00 AM"));
        // The last second of 5 March and the first second of 6 March fall on different days, so
        // the roster puts them in separate groups.
        assertNotEquals(DateUtils.custom_Date_with_Day("05/03/2020 11:59:59 PM"), DateUtils.custom_Date_with_Day("06/03/2020 12:00:00 AM"));
        // A pursuit boat's start, or none.
        assertEquals("2:30:00 PM", DateUtils.onlyTime("05/03/2020 02:30:00 PM"));
        // Null input gives empty text here rather than an exception.
        assertEquals("", DateUtils.onlyTime(null));
        // A regatta's dates ("dd/MM/yyyy"); one without a finish date.
        assertEquals("5 Mar 2020", DateUtils.onlyDate("05/03/2020"));
        assertEquals("", DateUtils.onlyDate(""));
        // A keel-boat document's expiry: shown, and back into the date field as dd/MM/yyyy.
        assertEquals("5 Mar 2020", DateUtils.keelOnlyDate("05/03/2020", true));
        // With false, the input comes back in its own dd/MM/yyyy form, ready for the date field.
        assertEquals("05/03/2020", DateUtils.keelOnlyDate("05/03/2020", false));
    }

    @Test
    public void preferencesGiveDefaultsForAbsentKeysAndForgetClearedOnes() {
        Preferences writer = new Preferences(RuntimeEnvironment.getApplication());
        // The reader wraps the same application in a ContextWrapper, yet it sees what the writer
        // stored.
        Preferences reader = new Preferences(new ContextWrapper(RuntimeEnvironment.getApplication()));
        assertEquals("", reader.getString("sessionId"));
        assertEquals(0, reader.getInt("club_id", 0));
        // The default is given as the int 10 and comes back as the float 10.
        assertEquals(10f, reader.getFloat("zoom_level", 10), 0);
        assertEquals(0.0, reader.getDouble("pin_lat", 0.0), 0);

        writer.putString("sessionId", "7001");
        writer.putInt("club_id", 101);
        writer.putDouble("pin_lat", -33.8568);
        assertEquals("7001", reader.getString("sessionId"));
        assertEquals(101, reader.getInt("club_id", 0));
        // Delta 0 asserts that the double comes back exactly, negative sign included.
        assertEquals(-33.8568, reader.getDouble("pin_lat", 0.0), 0);

        // A null string clears the key (InitialFragment's pre.putString("infoId", null)); remove forgets any type.
        writer.putString("sessionId", null);
        writer.remove("club_id");
        assertEquals("", reader.getString("sessionId"));
        assertEquals(0, reader.getInt("club_id", 0));
    }
}
