/*
 * Converts the server's date texts into display text through two private helpers. parse tries
 * strict English-locale patterns in order and yields a Date or null, and format turns a Date into
 * text, or null into "". Every public method is one parse followed by one format, so bad input
 * never throws and always ends as "". A fresh SimpleDateFormat is built on every call, so no
 * formatter object is shared between callers or threads.
 */
package com.zalmenix.Sailor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's date strings into display text. The server sends date and time as
 * "dd/MM/yyyy hh:mm:ss a" (e.g. "05/03/2020 02:30:00 PM": messages, program events, documents,
 * pursuit races, duty rosters) and plain dates as "dd/MM/yyyy" (regatta start and finish).
 * Every method returns "" for null, empty or unparseable input and never throws.
 */
public class DateUtils {

    /** Date and time as the server sends them. */
    private static final String SERVER_DATE_TIME = "dd/MM/yyyy hh:mm:ss a";
    /** Plain date; also reads the date part of a date and time, since parsing stops there. */
    private static final String SERVER_DATE = "dd/MM/yyyy";

    /** e.g. "5 Mar 2020, 2:30 PM" */
    private static final String DISPLAY_DATE_TIME = "d MMM yyyy, h:mm a";
    /** e.g. "5 Mar 2020" */
    private static final String DISPLAY_DATE = "d MMM yyyy";
    /** e.g. "Thursday, 5 March 2020" */
    private static final String DISPLAY_DATE_WITH_DAY = "EEEE, d MMMM yyyy";
    /** e.g. "2:30:00 PM" */
    private static final String DISPLAY_TIME = "h:mm:ss a";

    /**
     * Date and time for display, e.g. "05/03/2020 02:30:00 PM" gives "5 Mar 2020, 2:30 PM". An
     * input that holds only a date gives the date alone, as formatDate does.
     */
    public static String formatDateAndTime(String dateTime) {
        // A plain date such as "05/03/2020" fails this pattern because the time part is missing,
        // so control falls through to formatDate.
        Date date = parse(dateTime, SERVER_DATE_TIME);
        if (date != null) {
            return format(date, DISPLAY_DATE_TIME);
        }
        return formatDate(dateTime);
    }

    /**
     * The date part only, e.g. "05/03/2020 02:30:00 PM" or "05/03/2020" gives "5 Mar 2020"; used
     * for program events whose time is to be ignored.
     */
    public static String formatDate(String dateTime) {
        // SERVER_DATE reads "05/03/2020 02:30:00 PM" only up to the year and ignores the rest,
        // because DateFormat.parse(String) needs only a leading match.
        return format(parse(dateTime, SERVER_DATE), DISPLAY_DATE);
    }

    /**
     * The day with its weekday, e.g. "05/03/2020 02:30:00 PM" gives "Thursday, 5 March 2020". The
     * time is dropped, so every entry of one day gives equal text; the duty roster groups rows by
     * comparing these results.
     */
    public static String custom_Date_with_Day(String dateTime) {
        // Built on SERVER_DATE, so two entries at 9 AM and 4 PM of one day give identical strings.
        return format(parse(dateTime, SERVER_DATE), DISPLAY_DATE_WITH_DAY);
    }

    /**
     * The time of day only, e.g. "05/03/2020 02:30:00 PM" gives "2:30:00 PM". A
     * pursuit boat with no start time passes null, which gives "".
     */
    public static String onlyTime(String dateTime) {
        // A plain date fails SERVER_DATE_TIME here and gives "" rather than a midnight time.
        return format(parse(dateTime, SERVER_DATE_TIME), DISPLAY_TIME);
    }

    /**
     * A regatta's start or finish date for the search list, e.g. "05/03/2020" gives "5 Mar 2020".
     * A regatta without a finish date gives "", which the list checks with isEmpty().
     */
    public static String onlyDate(String date) {
        return format(parse(date, SERVER_DATE), DISPLAY_DATE);
    }

    /**
     * A keel-boat document's expiry date. For display (true) "05/03/2020" gives "5 Mar 2020";
     * otherwise (false) it gives "05/03/2020", the form the document screen's date field holds
     * and sends back to the server. A date with a time is read the same way.
     */
    public static String keelOnlyDate(String date, boolean forDisplay) {
        // With forDisplay false, the parse and format steps still change the text: "05/03/2020
        // 02:30:00 PM" gives "05/03/2020", and an impossible date such as "31/02/2020" gives ""
        // rather than coming back unchanged.
        return format(parse(date, SERVER_DATE), forDisplay ? DISPLAY_DATE : SERVER_DATE);
    }

    /**
     * Parses text with the first pattern that matches it, or returns null when the text is null,
     * blank or matches none. Parsing is strict (no 31/02) and stops at the end of the pattern, so
     * trailing text is ignored.
     */
    private static Date parse(String text, String... patterns) {
        // Blank text returns early; any other text is trimmed before parsing, so surrounding
        // spaces never make a match fail.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        for (String pattern : patterns) {
            // Locale.ENGLISH lets "PM" and the month names match on devices set to another
            // language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            // Non-lenient parsing rejects out-of-range fields such as day 32 or month 13 instead
            // of rolling them into the next month.
            format.setLenient(false);
            try {
                // The first pattern that parses wins, so when several are passed the most specific
                // must come first; a ParseException only moves on to the next one.
                return format.parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached when every pattern failed, or when no pattern was passed.
        return null;
    }

    /**
     * Formats the date with the pattern, or returns "" for a null date.
     */
    private static String format(Date date, String pattern) {
        // A null here comes from a failed parse, which is how every bad input ends as "".
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
