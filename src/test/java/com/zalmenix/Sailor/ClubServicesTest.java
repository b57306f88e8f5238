/*
 * Drives the app under Robolectric as a returning member of club 101 and checks each service
 * screen reached from the club's home: the advertiser offer, the results web view, the contact
 * screen with its maps, tides and weather, and the free-trial form, along with failure and
 * row-reuse cases. Every test starts from clubHome, then taps views and waits for fragments
 * through helpers inherited from AppDriver. Intents the app starts are read back one by one in the
 * order they were started. Some tests edit the JSON lists that ClubServer.list returns, either to
 * see what the app posted or to change what it is served.
 */
package com.zalmenix.Sailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.zalmenix.Sailor.adapter.TideAdapter;
import com.zalmenix.Sailor.fragments.AddressMapFragment;
import com.zalmenix.Sailor.fragments.AdvertisementFragment;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.InitialFragment;
import com.zalmenix.Sailor.fragments.LocationdetailFragment;
import com.zalmenix.Sailor.fragments.RequestFreeTrialFragment;
import com.zalmenix.Sailor.fragments.SiteviewFragment;
import com.zalmenix.Sailor.fragments.StreetviewFragment;
import com.zalmenix.Sailor.fragments.TideFragment;
import com.zalmenix.Sailor.fragments.WeatherFragment;
import com.zalmenix.Sailor.fragments.WebviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import clubserver.ClubServer;

/**
 * A club's service screens (issue 12, jobs 17-22), each reached from club 101's home, started
 * from the launcher as a returning user.
 */
public class ClubServicesTest extends AppDriver {

    /** Starts the app with club 101 stored and waits for its home with the club loaded. */
    private Activity clubHome() {
        // Both preferences are written before launch() so the app reads them when it starts and
        // opens straight on the club's home.
        prefs().putInt("club_id", 101);
        prefs().putInt("clubType", 1);
        Activity home = launch();
        waitForScreen(home, InitialFragment.class);
        // Waiting for the club's name as well as the fragment means the club's data has loaded
        // before any test taps a row that depends on it.
        waitForText(home, "Harbour Sailing Club");
        return home;
    }

    /**
     * Resolves text through the running application's resources, so assertions follow the app's
     * own strings and do not copy them.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Compares icons by the resource id the shadow recorded when the drawable was inflated, not by
     * pixels; this only works for drawables created from a resource.
     */
    private static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The texts of every row a RecyclerView binds, laid out tall enough to hold them all. */
    private static List<String> rowTexts(RecyclerView list) {
        // A RecyclerView only creates children for the space it is given, so an exact height of
        // 20000 px makes it bind every row at once (the six tide rows, for example) instead of
        // just the first few on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's texts are joined with single spaces, so callers test rows with contains,
            // for instance a tide row holding "1.68 m".
            out.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return out;
    }

    /** Job 17: the advertiser row opens the offer; its call, e-mail and web buttons act. */
    @Test
    public void advertiserShowsTheOfferAndItsButtonsAct() {
        Activity home = clubHome();
        // The permission is granted before the tap because the test expects the call button to
        // produce an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(texts(home).contains("Harbour Chandlery - 10% off for members"));
        tap(home.findViewById(R.id.linear_layout_initial_fragment_ad));
        View ad = waitForScreen(home, AdvertisementFragment.class).getView();
        // Only the texts from the offer title to the end are compared, so toolbar or header text
        // above the offer does not affect the check; the list order is the order in which texts
        // returns them.
        assertEquals(Arrays.asList("Harbour Chandlery - 10% off for members", "Ropes, shackles and blocks", "Wet weather gear",
                "Open 7 days", "Show your club card at the counter", "Call us", "E-mail", "Web site"),
                texts(ad).subList(texts(ad).indexOf("Harbour Chandlery - 10% off for members"), texts(ad).size()));
        assertEquals(View.TEXT_ALIGNMENT_CENTER, ad.findViewById(R.id.text_view_ad_offer_text_1).getTextAlignment());
        assertEquals(View.TEXT_ALIGNMENT_CENTER, ad.findViewById(R.id.text_view_ad_offer_text_6).getTextAlignment());

        tap(ad.findViewById(R.id.button_ad_fragment1));
        // nextStarted hands back intents in start order, so each tap is followed by its own read
        // before the next button is tapped.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0299990099", call.getDataString());
        tap(ad.findViewById(R.id.button_ad_fragment2));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The address is checked through the scheme-specific part, which ignores the mailto
        // prefix.
        assertEquals("sales@chandlery.example.org", mail.getData().getSchemeSpecificPart());
        tap(ad.findViewById(R.id.button_ad_fragment3));
        // The web button opens the in-app WebviewFragment instead of starting an external intent,
        // so the page is read from the WebView shadow.
        View web = waitForScreen(home, WebviewFragment.class).getView();
        // The offer's link has no scheme: the web view gets the URL that was checked.
        assertEquals("http://www.chandlery.example.org", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_event)).getLastLoadedUrl());
        assertTrue(texts(web).contains(string(R.string.website)));
        // The share control stays hidden for the advertiser's site, unlike the results page in the
        // next test, where it is tapped.
        assertEquals(View.INVISIBLE, web.findViewById(R.id.relative_layout_webview_share).getVisibility());
    }

    /** Job 18: the club's results open in the web view with their title; share sends the page's URL. */
    @Test
    public void webViewLoadsTheResultsAndSharesTheirUrl() {
        Activity home = clubHome();
        // tapRow picks the home list's row by its label text, here the results entry.
        tapRow((ListView) home.findViewById(R.id.list_view_initial_fragment), string(R.string.results));
        View web = waitForScreen(home, WebviewFragment.class).getView();
        assertEquals("https://results.example.org/harbour-sailing-club",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_event)).getLastLoadedUrl());
        assertEquals(string(R.string.club_result), ((TextView) web.findViewById(R.id.tv_webview_toolbar_name)).getText().toString());

        tap(web.findViewById(R.id.relative_layout_webview_share));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent arrives wrapped in a chooser as EXTRA_INTENT; it carries the loaded
        // page's URL as plain text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://results.example.org/harbour-sailing-club", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Job 19: contact shows the address, calls and e-mails the club, and opens the map, street and site views. */
    @Test
    public void contactCallsMailsAndOpensTheMaps() {
        Activity home = clubHome();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(home.findViewById(R.id.linear_layout_initial_fragment_contact));
        View contact = waitForScreen(home, LocationdetailFragment.class).getView();
        assertTrue(texts(contact).containsAll(Arrays.asList("Harbour Sailing Club", "0299990001", "office@harbour-sailing.example.org",
                "1 Wharf Road", "Pier 3", "Sydney 2000", "Australia")));

        tap(contact.findViewById(R.id.image_view_location_phonenumber));
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0299990001", call.getDataString());
        tap(contact.findViewById(R.id.image_view_location_email));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("office@harbour-sailing.example.org", mail.getData().getSchemeSpecificPart());

        // The address map: one pin, titled with the club's name, at the club's place.
        tap(contact.findViewById(R.id.linear_layout_location_address));
        ViewGroup addressMap = waitForScreen(home, AddressMapFragment.class).getView().findViewById(R.id.mvAddressMapFragment);
        // Pins appear asynchronously, so the test idles until exactly one is present. Each pin's
        // text is its title and its tag holds the Marker.
        idleUntil(() -> pins(addressMap).size() == 1);
        assertEquals("Harbour Sailing Club", pins(addressMap).get(0).getText().toString());
        assertAtTheClub((Marker) pins(addressMap).get(0).getTag());
        // After each back the contact view is fetched again through waitForScreen, because the
        // fragment's view may have been recreated.
        back(home);

        // Street view opens at the club's position, with no "not available" dialog.
        tap(waitForScreen(home, LocationdetailFragment.class).getView().findViewById(R.id.linear_layout_location_streetview));
        waitForScreen(home, StreetviewFragment.class);
        // The street view shows the club's latitude and longitude as text, and that text is used
        // to tell when it is ready.
        waitForText(home, "-33.8568, 151.2153");
        idle();
        // idle() runs pending work first, so a "not available" AlertDialog would already be
        // showing if the app had raised one.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()));
        back(home);

        // The site view: a satellite map, drawn unlike the address map, with the club's pin.
        tap(waitForScreen(home, LocationdetailFragment.class).getView().findViewById(R.id.linear_layout_location_siteview));
        ViewGroup siteMap = waitForScreen(home, SiteviewFragment.class).getView().findViewById(R.id.map);
        idleUntil(() -> !pins(siteMap).isEmpty());
        assertAtTheClub((Marker) pins(siteMap).get(0).getTag());
        // The two maps are told apart by their background colours, which must differ.
        assertNotEquals(((ColorDrawable) addressMap.getBackground()).getColor(), ((ColorDrawable) siteMap.getBackground()).getColor());
        back(home);
        assertTrue(texts(waitForScreen(home, LocationdetailFragment.class).getView()).contains("1 Wharf Road"));
    }

    private static void back(Activity home) {
        home.onBackPressed();
        idle();
    }

    private static void assertAtTheClub(Marker marker) {
        // A delta of 0 requires the marker's coordinates to match exactly.
        assertEquals(-33.8568, marker.getPosition().latitude, 0);
        assertEquals(151.2153, marker.getPosition().longitude, 0);
    }

    /** Job 20: tides and weather from /api/c500/101, filled in on the main thread. */
    @Test
    public void tidesAndWeatherShowTheForecast() throws Exception {
        Activity home = clubHome();
        View tideRow = home.findViewById(R.id.linear_layout_initial_fragment_tide);
        // The tide row stays hidden until the forecast has loaded, so its visibility marks that
        // the data is ready.
        idleUntil(() -> tideRow.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_layout_initial_fragment_liveweather).getVisibility());

        tap(tideRow);
        View tides = waitForScreen(home, TideFragment.class).getView();
        RecyclerView tideList = tides.findViewById(R.id.list_view_tide);
        idleUntil(() -> tideList.getAdapter() != null);
        // The expected heading is built from the device clock and default locale with the same
        // pattern, followed by the fixed " - AEST" suffix.
        String today = new SimpleDateFormat("EEEE, d MMMM, yyyy").format(Calendar.getInstance().getTime());
        assertEquals(today + " - AEST", ((TextView) tides.findViewById(R.id.text_view_tide_current_date)).getText().toString());
        // The next high (now+2h) and low (now+8h) of today, in hours and minutes (the data is dated when
        // the test starts); "---" once they fall on tomorrow.
        String nextHigh = ((TextView) tides.findViewById(R.id.text_view_tide_next_high)).getText().toString();
        String nextLow = ((TextView) tides.findViewById(R.id.text_view_tide_next_low)).getText().toString();
        // The next high is dated two hours after the test starts. Once a few seconds pass it shows
        // as "1hrs 59mins", and with no time passed it shows as "2hrs 0mins". If start plus two
        // hours crosses midnight (for example 23:00 to 01:00), laterToday is false and "---" is
        // expected instead.
        assertTrue(nextHigh, nextHigh.matches(laterToday(2) ? "1hrs \\d+mins|2hrs 0mins" : "---"));
        assertTrue(nextLow, nextLow.matches(laterToday(8) ? "7hrs \\d+mins|8hrs 0mins" : "---"));
        List<String> rows = rowTexts(tideList);
        // The six rows are one leading row with no height, checked on the next line, followed by
        // the five tides.
        assertEquals(6, rows.size());
        assertFalse(rows.get(0).contains(" m"));
        String[] heights = {"1.68 m", "0.37 m", "1.74 m", "0.45 m", "1.61 m"};
        for (int i = 0; i < heights.length; i++) {
            assertTrue(rows.get(i + 1), rows.get(i + 1).contains(heights[i]));
            ImageView symbol = tideList.getChildAt(i + 1).findViewById(R.id.image_view_tide_symbol);
            // The icons alternate starting with high: indexes 0, 2 and 4 are high tides and 1 and
            // 3 are low.
            assertEquals(i % 2 == 0 ? R.drawable.ic_tide_high : R.drawable.ic_tide_low, drawableOf(symbol));
        }
        // The rows span two days, so both the today and tomorrow labels must appear.
        assertTrue(String.join("\n", rows).contains(string(R.string.today)));
        assertTrue(String.join("\n", rows).contains(string(R.string.tomorrow)));

        home.onBackPressed();
        idle();
        tap(waitForScreen(home, InitialFragment.class).getView().findViewById(R.id.linear_layout_initial_fragment_liveweather));
        View weather = waitForScreen(home, WeatherFragment.class).getView();
        TextView uv = weather.findViewById(R.id.text_view_weather_uv);
        idleUntil(() -> uv.getText().length() > 0);
        // The hour is read after the data has loaded. The UV text is "High" from 06 through 18
        // inclusive and the night string otherwise.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals("20°C", ((TextView) weather.findViewById(R.id.text_view_weather_current_temperature)).getText().toString());
        assertEquals("24°C", ((TextView) weather.findViewById(R.id.text_view_weather_max_temperaure)).getText().toString());
        assertEquals("15°C", ((TextView) weather.findViewById(R.id.text_view_weather_min_temperaure)).getText().toString());
        assertEquals("12 knots, NE", ((TextView) weather.findViewById(R.id.text_view_weather_wind)).getText().toString());
        assertEquals(hour >= 6 && hour <= 18 ? "High" : string(R.string.night), uv.getText().toString());
        assertEquals("Mostly sunny.", ((TextView) weather.findViewById(R.id.text_view_weather_today)).getText().toString());
        assertEquals(R.drawable.ic_weather_fine, drawableOf(weather.findViewById(R.id.image_view_weather_logo)));
        // The hourly grid is passed to rowTexts, so it is a RecyclerView; it binds three hourly
        // entries.
        List<String> hours = rowTexts(weather.findViewById(R.id.grid_view_weather));
        assertEquals(3, hours.size());
        String[] temperatures = {"21°C", "22°C", "21°C"};
        for (int i = 0; i < 3; i++) {
            assertTrue(hours.get(i), hours.get(i).contains(temperatures[i]));
        }
        RecyclerView days = weather.findViewById(R.id.recycler_view_weather);
        List<String> dayRows = rowTexts(days);
        assertEquals(3, dayRows.size());
        // Day icons and max/min pairs are checked by position, in the order the days are bound.
        int[] icons = {R.drawable.ic_weather_light_shower, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_wind};
        String[] maxMin = {"22°C 14°C", "20°C 13°C", "22°C 13°C"};
        for (int i = 0; i < 3; i++) {
            assertTrue(dayRows.get(i), dayRows.get(i).contains(maxMin[i]));
            assertEquals(icons[i], drawableOf(days.getChildAt(i).findViewById(R.id.image_view_weather)));
        }
    }

    /** Whether now plus the hours is still today. */
    private static boolean laterToday(int hours) {
        // Calendar.add rolls over midnight, so comparing DAY_OF_YEAR detects the crossing: 22:30
        // plus 2 hours gives 00:30 on the next day, and the method returns false.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, hours);
        return later.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /** Job 21: the form refuses an empty name and e-mail, then posts the request to /api/c900/. */
    @Test
    public void freeTrialFormPostsTheRequest() throws Exception {
        Activity home = clubHome();
        tap(home.findViewById(R.id.linear_layout_initial_fragment_request_free_trial));
        View form = waitForScreen(home, RequestFreeTrialFragment.class).getView();
        assertTrue(texts(form).contains("Harbour Sailing Club"));
        EditText name = form.findViewById(R.id.edit_text_request_free_trial_name);
        EditText email = form.findViewById(R.id.edit_text_request_free_trial_email);
        // Submitting with every field empty must flag both name and e-mail.
        tap(form.findViewById(R.id.button_request_free_trial_submit));
        assertNotNull(name.getError());
        assertNotNull(email.getError());
        name.setText("Jo Citizen");
        tap(form.findViewById(R.id.button_request_free_trial_submit));
        assertNotNull(email.getError());
        // With only the name filled, the e-mail error remains and the form stays on screen without
        // posting.
        assertTrue(shown(home) instanceof RequestFreeTrialFragment);

        email.setText("jo@example.org");
        ((EditText) form.findViewById(R.id.edit_text_request_free_trial_phone)).setText("412000009");
        ((EditText) form.findViewById(R.id.edit_text_request_free_trial_anything_else)).setText("Weekends please");
        tap(form.findViewById(R.id.button_request_free_trial_submit));
        // The array is fetched once and then polled: the test expects the server's post to append
        // to this same list.
        JSONArray trials = ClubServer.list("freeTrials");
        idleUntil(() -> trials.length() == 1);
        JSONObject trial = trials.getJSONObject(0);
        assertEquals("Jo Citizen", trial.getString("Name"));
        assertEquals("Harbour Sailing Club", trial.getString("Club"));
        assertEquals("jo@example.org", trial.getString("Email"));
        // The nine digits typed are posted with the +61 prefix added.
        assertEquals("+61412000009", trial.getString("Phone"));
        assertEquals("Weekends please", trial.getString("Description"));
        // A successful post replaces the form with the feedback screen showing the sent message.
        waitForScreen(home, FeedbackFragment.class);
        waitForText(home, string(R.string.request_sent_successfully));
    }

    /** Job 17: an offer whose first button entry lacks a key has no buttons to show. */
    @Test
    public void advertiserWithAnUnreadableButtonShowsNoButtons() throws Exception {
        // Club 101's advertiser buttons are replaced with a one-entry JSON string that lacks a key
        // the app reads. This runs before clubHome so the app loads the edited club.
        JSONArray clubs = ClubServer.list("clubs");
        for (int i = 0; i < clubs.length(); i++) {
            if (clubs.getJSONObject(i).getInt("ClubId") == 101) {
                clubs.getJSONObject(i).getJSONObject("Advertiser").put("Buttons",
                        "[{\"Common\":\"0299990099\",\"Title\":\"Call us\",\"Type\":\"1\"}]");
            }
        }
        Activity home = clubHome();
        tap(home.findViewById(R.id.linear_layout_initial_fragment_ad));
        View ad = waitForScreen(home, AdvertisementFragment.class).getView();
        assertTrue(texts(ad).contains("Ropes, shackles and blocks"));
        // The offer text still shows while the whole button row is INVISIBLE.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.linear_layout_ad_buttons).getVisibility());
    }

    /** Job 20: tides and weather whose request fails close the dialog and say so. */
    @Test
    public void tidesAndWeatherWhenTheRequestFails() throws Exception {
        Activity home = clubHome();
        View tideRow = home.findViewById(R.id.linear_layout_initial_fragment_tide);
        idleUntil(() -> tideRow.getVisibility() == View.VISIBLE);
        // Scans the clubs list for club 101, keeping the last match; club stays null if none
        // matches.
        JSONObject club = null;
        for (int i = 0; i < ClubServer.list("clubs").length(); i++) {
            club = ClubServer.list("clubs").getJSONObject(i).getInt("ClubId") == 101 ? ClubServer.list("clubs").getJSONObject(i) : club;
        }
        int[] rows = {R.id.linear_layout_initial_fragment_tide, R.id.linear_layout_initial_fragment_liveweather};
        Class<?>[] screens = {TideFragment.class, WeatherFragment.class};
        for (int i = 0; i < rows.length; i++) {
            // The club is unknown to the server for a moment: the request fails.
            club.put("ClubId", 999);
            // Resetting clears the previous pass's toast, so the wait below only ends on this
            // pass's failure.
            ShadowToast.reset();
            tap(waitForScreen(home, InitialFragment.class).getView().findViewById(rows[i]));
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            // The failing screen itself stays shown; the app does not navigate away on the error.
            assertTrue(screens[i].isInstance(shown(home)));
            assertEquals(string(R.string.try_again_later), ShadowToast.getTextOfLatestToast());
            // The dialog shown while loading must be closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            club.put("ClubId", 101);
            back(home);
        }
    }

    /** TideAdapter's recycled rows: a row that showed a past tide (no height) shows the next tide's height. */
    @Test
    public void tideRowReusedForATideWithAHeight() {
        Activity home = clubHome();
        View tideRow = home.findViewById(R.id.linear_layout_initial_fragment_tide);
        idleUntil(() -> tideRow.getVisibility() == View.VISIBLE);
        tap(tideRow);
        RecyclerView tideList = waitForScreen(home, TideFragment.class).getView().findViewById(R.id.list_view_tide);
        idleUntil(() -> tideList.getAdapter() != null);
        // Called only for its layout side effect, so view holders exist for every position.
        rowTexts(tideList);
        TideAdapter.ViewHolder row = (TideAdapter.ViewHolder) tideList.findViewHolderForAdapterPosition(0);
        // Position 0 is the past tide, so its height block is GONE.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.linear_layout_tide_data).getVisibility());
        ((TideAdapter) tideList.getAdapter()).bindViewHolder(row, 1);
        // Rebinding the same holder at position 1 must set the block back to VISIBLE, so the
        // adapter has to reset visibility on every bind and not only hide it.
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.linear_layout_tide_data).getVisibility());
        assertTrue(texts(row.itemView).contains("1.68 m"));
    }
}
