package com.zalmenix.Sailor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Switch;

import com.zalmenix.Sailor.AppDriver;
import com.zalmenix.Sailor.network.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import clubserver.ClubServer;
import cz.msebera.android.httpclient.Header;

/**
 * The rules of Common (issue 5) its callers depend on: token lookups, the URL builders as the club
 * server stand-in reads them, the stored notification switch, and a post with its answer.
 */
public class CommonTest extends AppDriver {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tokenLookupsGiveEmptyTextWhenNoneIsStored() {
        Preferences pre = prefs();
        assertEquals("", Common.getToken(pre, 101));
        assertEquals("", Common.getPhoneToken(pre, "501"));
        assertEquals("", Common.getPhoneToken(pre, null));
        pre.putString("101", "member-token");
        pre.putString("501", "crew-token");
        assertEquals("member-token", Common.getToken(pre, 101));
        assertEquals("", Common.getToken(pre, 104));
        assertEquals("crew-token", Common.getPhoneToken(pre, "501"));
        // CrewMemberDetailFragment forgets a crew token by storing null.
        pre.putString("501", null);
        assertEquals("", Common.getPhoneToken(pre, "501"));
    }

    /** Each builder's URL, with the tokens the sign-in screens store, is answered by the stand-in with the member data. */
    @Test
    public void urlBuildersCarryTheStoredTokensToTheServer() {
        Preferences pre = prefs();
        ServiceManager manager = ServiceManager.getInstance(context);
        // Without a token the member list is refused (Status 1: not authenticated).
        assertEquals(1, get(Common.constructMembersURL(context, pre, 101, 0, 0)).optJSONObject(0).optInt("Status"));

        pre.putString("101", getRaw(manager.constructAuthenticationURL(1, 101, "0412000001", 0)));
        pre.putString("keelBoatId", "501");
        pre.putString("501", getRaw(manager.constructAuthenticationKeelBoatURL(1, 104, "0413000001", "501")));
        assertTrue(get(Common.constructMembersURL(context, pre, 101, 0, 0)).toString().contains("\"Dana\""));
        JSONArray member = get(Common.constructMembersURL(context, pre, 101, 1002, 1));
        assertEquals(1, member.length());
        assertEquals("Chris", member.optJSONObject(0).optString("FirstName"));
        assertTrue(get(Common.constructClubDutyRosterURL(context, pre, 101)).toString().contains("\"DutyId\":6002"));
        JSONArray mine = get(Common.constructDutyRosterURL(context, pre, 101));
        assertTrue(mine.toString().contains("\"DutyId\":6001") && !mine.toString().contains("\"DutyId\":6002"));
        assertTrue(get(Common.constructDutyTaskURL(context, pre, 101, 6001)).toString().contains("Lay the course marks"));
        assertTrue(get(Common.constructGetAllKeelBoatMember(context, pre, 104)).toString().contains("\"Sam\""));
    }

    @Test
    public void switchNotificationStoresTheStateSettingsReads() {
        Preferences pre = prefs();
        Switch notificationSwitch = new Switch(context);
        Drawable on = new ColorDrawable(1), off = new ColorDrawable(2);
        Common.switchNotification(false, context, pre, notificationSwitch, on, off);
        assertEquals(0, pre.getInt("notify_switch", 1));
        assertSame(off, notificationSwitch.getTrackDrawable());
        Common.switchNotification(true, context, pre, notificationSwitch, on, off);
        assertEquals(1, pre.getInt("notify_switch", 0));
        assertSame(on, notificationSwitch.getTrackDrawable());
    }

    /** postCrewSailNo reaches the stand-in, which changes the boat, and its answer reaches the listener. */
    @Test
    public void postReachesTheServerAndItsAnswerTheListener() throws Exception {
        String[] answer = new String[1];
        Common.postCrewSailNo(context, "901", "777", "Sam", "Ng", new ServiceManager.PostRequestListener() {
            public void onSuccess(String response) {
                answer[0] = "ok " + response;
            }

            public void onFailure(String response) {
                answer[0] = "failed " + response;
            }
        });
        idleUntil(() -> answer[0] != null);
        assertEquals("ok {\"Message\":\"Sail number and crew updated\"}", answer[0]);
        JSONArray boats = ClubServer.list("boats");
        for (int i = 0; i < boats.length(); i++) {
            JSONObject boat = boats.getJSONObject(i);
            if (boat.getString("BoatId").equals("901")) {
                assertEquals("777 Sam Ng", boat.getString("SailNo") + " " + boat.getString("CrewFirstName") + " " + boat.getString("CrewLastName"));
                return;
            }
        }
        throw new AssertionError("no boat 901");
    }

    /** The JSON array a GET answers (a refusal's array too). */
    private static JSONArray get(String url) {
        Object[] got = new Object[1];
        ServiceManager.getInstance(RuntimeEnvironment.getApplication()).makeJSONArrayRequest(url, new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                got[0] = response;
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                got[0] = new AssertionError(url + " answered " + statusCode, throwable);
            }
        });
        idleUntil(() -> got[0] != null);
        if (got[0] instanceof AssertionError) {
            throw (AssertionError) got[0];
        }
        return (JSONArray) got[0];
    }

    /** The body text a GET answers, as the sign-in screens store it. */
    private static String getRaw(String url) {
        String[] got = new String[1];
        ServiceManager.getInstance(RuntimeEnvironment.getApplication()).makeRequest(url, new ServiceManager.RequestListener() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                got[0] = new String(responseBody, StandardCharsets.UTF_8);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                got[0] = "refused " + statusCode;
            }
        });
        idleUntil(() -> got[0] != null);
        return got[0];
    }
}
