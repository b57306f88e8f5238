/*
 * Checks that Common's token lookups, by numeric id or by phone-token key, answer the stored text,
 * and answer empty text rather than null when the key is absent, unknown, null or cleared.
 */
package com.zalmenix.Sailor.utils;

import static org.junit.Assert.assertEquals;

import com.zalmenix.Sailor.AppDriver;

import org.junit.Test;

/**
 * The token rule of Common (issue 5) its callers depend on: a lookup never gives null, since they
 * trim() it. The URL builders, the notification switch and the posts run in the job tests.
 */
public class CommonTest extends AppDriver {

    @Test
    public void tokenLookupsGiveEmptyTextWhenNoneIsStored() {
        Preferences pre = prefs();
        assertEquals("", Common.getToken(pre, 101));
        assertEquals("", Common.getPhoneToken(pre, "501"));
        // A null key also gives empty text.
        assertEquals("", Common.getPhoneToken(pre, null));
        pre.putString("101", "member-token");
        pre.putString("501", "crew-token");
        assertEquals("member-token", Common.getToken(pre, 101));
        // Only key 101 was stored, so 104 still finds nothing, because lookups go by the exact id.
        assertEquals("", Common.getToken(pre, 104));
        assertEquals("crew-token", Common.getPhoneToken(pre, "501"));
        // CrewMemberDetailFragment forgets a crew token by storing null.
        pre.putString("501", null);
        assertEquals("", Common.getPhoneToken(pre, "501"));
    }
}
