/*
 * Sends three GET requests through the ServiceManager singleton, one for each listener kind, first
 * to paths the server answers and then to an unknown path. Each listener writes its result into
 * its own slot of got: the received data on success, or the boxed status code on failure. The test
 * waits until all six slots are filled, so a request that reaches neither callback keeps idleUntil
 * waiting. It then checks the data in slots 0 to 2 and that slots 3 to 5 each hold 404.
 */
package com.zalmenix.Sailor.network;

import static org.junit.Assert.assertEquals;

import com.zalmenix.Sailor.AppDriver;
import com.zalmenix.Sailor.utils.PropertyReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import cz.msebera.android.httpclient.Header;

/**
 * ServiceManager's GETs (issue 4) against the club server stand-in: each kind reaches onSuccess
 * with the stand-in's data, and a refused one (unknown path) reaches onFailure with its status.
 */
public class ServiceManagerTest extends AppDriver {

    @Test
    public void eachKindOfRequestReachesItsListener() {
        ServiceManager manager = ServiceManager.getInstance(RuntimeEnvironment.getApplication());
        String server = PropertyReader.getInstance(RuntimeEnvironment.getApplication()).getServerURL();
        // Slots 0 to 2 receive the answered requests and slots 3 to 5 the refused ones, in the
        // same kind order.
        Object[] got = new Object[6];
        manager.makeJSONArrayRequest(server + "/api/c296/101", array(got, 0));
        manager.makeJSONObjectRequest(server + "/api/c365/101", object(got, 1));
        manager.makeRequest(server + "/api/c715/101", raw(got, 2));
        manager.makeJSONArrayRequest(server + "/api/c999/101", array(got, 3));
        manager.makeJSONObjectRequest(server + "/api/c999/101", object(got, 4));
        manager.makeRequest(server + "/api/c999/101", raw(got, 5));
        // A slot is non-null only once its callback has run.
        idleUntil(() -> Arrays.stream(got).allMatch(Objects::nonNull));

        assertEquals("Opening day this weekend", ((JSONArray) got[0]).optJSONObject(0).optString("Subject"));
        assertEquals("Harbour Sailing Club", ((JSONObject) got[1]).optString("LongName"));
        // The raw body is kept as text, including the quotes of the JSON string it carries.
        assertEquals("\"https://results.example.org/harbour-sailing-club\"", got[2]);
        // The refused requests fail with status 404 for all three listener kinds.
        assertEquals(Arrays.asList(404, 404, 404), Arrays.asList(got).subList(3, 6));
    }

    /* Listeners storing the answer in got[i]: the data on success, the status code on failure. */

    private static ServiceManager.JSONRequestListener array(Object[] got, int i) {
        return new ServiceManager.JSONRequestListener() {
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // On success the slot holds the JSONArray itself, which the first check casts
                // back.
                got[i] = response;
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                got[i] = statusCode;
            }
        };
    }

    private static ServiceManager.JSONObjectRequestListener object(Object[] got, int i) {
        return new ServiceManager.JSONObjectRequestListener() {
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                got[i] = response;
            }

            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                got[i] = statusCode;
            }
        };
    }

    private static ServiceManager.RequestListener raw(Object[] got, int i) {
        return new ServiceManager.RequestListener() {
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The bytes are decoded as UTF-8 before being stored, so the check compares them
                // as a string.
                got[i] = new String(responseBody, StandardCharsets.UTF_8);
            }

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The status is autoboxed to an Integer, which is why it can equal 404 in the list
                // comparison.
                got[i] = statusCode;
            }
        };
    }
}
