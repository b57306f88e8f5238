/*
 * Static helpers shared by the screens. They build the club server's GET URLs with the stored
 * member or crew token, and wrap each JSON POST in a body with fixed keys sent through
 * ServiceManager.postJSON. They also run small UI chores: opening feedback or web pages on a tab's
 * back stack, titles, badges, club images, the click sound and the notification switch. Tokens and
 * selected ids come from Preferences, keyed by club id, keel-boat id or fixed names, so login
 * screens must store them before these URLs are built. Every POST body goes through json and then
 * post, so a null value always reaches the server as "".
 */
package com.zalmenix.Sailor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zalmenix.Sailor.R;
import com.zalmenix.Sailor.fragments.FeedbackFragment;
import com.zalmenix.Sailor.fragments.WebviewFragment;
import com.zalmenix.Sailor.manager.AlertManager;
import com.zalmenix.Sailor.manager.BackStackManager;
import com.zalmenix.Sailor.manager.DownloadManager;
import com.zalmenix.Sailor.model.BadgeCount;
import com.zalmenix.Sailor.model.ClubDetail;
import com.zalmenix.Sailor.network.ServiceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/*
 * Club server paths and JSON keys built in this class and in network.ServiceManager.
 * {srv} = PropertyReader.getInstance(ctx).getServerURL() (no trailing slash). Tokens go in the query as token=.
 *
 * GET (URL built here / in ServiceManager):
 * | Builder                                              | Path after {srv}                                       |
 * |------------------------------------------------------|--------------------------------------------------------|
 * | ServiceManager.constructAuthenticationURL(m,c,p,n)   | /api/c300/Authenticate/{clubId}/{phone}?mode={m}       |
 * | ServiceManager.constructAuthenticationKeelBoatURL    | /api/c600/AuthenticateKeelboat/{clubId}/{kb}/{phone}?mode={m} |
 * |   (phone URL-encoded; mode 0: is the phone registered, mode 1: body = the token, stored raw)                  |
 * | constructMembersURL(ctx, pre, clubId, memberId, 0)   | /api/c301/{clubId}?token={member token}                |
 * | constructMembersURL(ctx, pre, clubId, memberId, 1)   | /api/c301/{clubId}/{memberId}?token={member token}     |
 * | constructClubDutyRosterURL(ctx, pre, clubId)         | /api/c302/{clubId}?token={member token}                |
 * | constructDutyRosterURL(ctx, pre, clubId)             | /api/c303/{clubId}?token={member token}                |
 * | constructDutyTaskURL(ctx, pre, clubId, dutyId)       | /api/c303/Tasks/{clubId}/{dutyId}?token={member token} |
 * | constructGetAllKeelBoatMember(ctx, pre, clubId)      | /api/c600/GetClubMembers/{clubId}?token={crew token of pref "keelBoatId"} |
 * member token = getToken(pre, clubId) = pref string under key String.valueOf(clubId) ("" if absent)
 * crew token   = getPhoneToken(pre, kb) = pref string under key kb ("" if absent)
 *
 * POST (Content-Type application/json, body a JSON object with exactly these keys; values as listed; a null String is sent as "").
 * Reply body -> PostRequestListener.onSuccess(String) on 2xx, onFailure(String) otherwise (no body, e.g. no
 * connection: onFailure gets {"Message":"<error>"}). Query tokens are URL-encoded. PUT (putRequest) sends RequestParams
 * form-encoded (application/x-www-form-urlencoded; booleans as "true"/"false").
 * | Method               | Path after {srv}                  | JSON keys (type)                                          |
 * |----------------------|-----------------------------------|-----------------------------------------------------------|
 * | postBoatDetail       | /api/c400/SignOnOff               | Phone (str, "" if null), BoatId (str), SessionId (str), SignOn ("True"/"False"), DivisionId (str) |
 * | postNonSailingSession| /api/c401/PostSession             | SignIn (str "true"/"false"), Phone (str, "" if null), SessionId (int), Fields (array of {"SessionFieldId", "UserEntry" (may be absent)}), Uid (this device's push token, "" if none) |
 * | postNonSailingStatus | /api/c401/PostStatus              | InfoId (str), SignIn (str "true"/"false")                  |
 * | postCrewSailNo       | /api/c400/UpdateBoat              | BoatId (str), SailNo, FirstName, LastName (str)            |
 * | updateRaceCrew       | /api/c600/EnterRace               | MemberIds (array of crew MemberId as GetCrews gives them), KeelboatId (str), RaceId (str)          |
 * | deleteCrew           | /api/c600/DeleteCrew              | KeelboatId (int), MemberId (int), TokenId (str)            |
 * | postSailPassMember   | /api/c600/PostSailPass            | KeelboatId (int), FirstName, LastName (str), GenderId (int), DateOfBirth, Phone, Email, PostCode, Country, ClubId (str), TokenId (str) |
 * | updateBoat           | /api/c600/UpdateKeelboat          | KeelboatId (int), Name, SailNo, LaunchYear, Design, Draft, Beam, LOA, LWL (str), RigId (int), KiteRigId (int), MastHeight, Displacement, HullColour (str) |
 * | postKeelBoatDocument | /api/c600/PostKeelboatDocument    | KeelboatId (str), DocumentId (str), Image (base64 str), ExpiryDate (str), TokenId (str) |
 * | postMetric           | /api/c800/                        | ClubId (int), IsClass (bool)                               |
 * | postTokenDetails     | /api/c801/                        | Token (str, "" if none), ClubId, ClassId, RegattaId (int: prefs club_id/class_id/regatta_id), Subscribe (bool) |
 * Replies the callers parse:
 *   postBoatDetail: text containing "Successfully Signed On" / "Successfully Signed Off" / "InActive Session" /
 *     "InActiveDivision" / "BoatDivisionMoved" / "InActiveBoat" (SignOnOffControllerFragment, SelectBoatFragment);
 *     other replies and failures are read as JSON {"Message": ...} (SignOnBoatOtpFragment), so answer e.g.
 *     {"Message":"Successfully Signed On"}
 *   postNonSailingSession: the new infoId as plain text (no quotes), or text containing "InActive Session"
 *   postNonSailingStatus: any text; "InActive Session" marks an inactive session
 *   postCrewSailNo, postSailPassMember, postKeelBoatDocument: JSON {"Message": "..."} (also on failure for documents)
 *   updateRaceCrew: {"Message":"..."} -- EnterRaceFragment shows substring(12, len - 2), on success and failure
 *   updateBoat, deleteCrew, postMetric, postTokenDetails: ignored
 * Auth replies (GET, read by MemberRegistration/VerifyPasscode/KeelBoatLogin/KeelBoatVerifyPasscode):
 *   c300 mode 0: 2xx = registered (body ignored), non-2xx = not registered
 *   c600 AuthenticateKeelboat mode 0: 2xx body a quoted JSON string; it is authorised when it contains
 *     "Great! Now you are authorised to update the crew list for keelboat" (other text is shown as the feedback), non-2xx = denied
 *   mode 1 (both): body = the token as plain text without quotes (it is stored raw and put into URL paths)
 * The GET URLs above are all read with makeJSONArrayRequest (member list, one member, rosters, tasks, club members);
 * a JSON object answer reaches the listener's onFailure.
 * ClubDetail.LogoURLs: object of density name -> image URL ("ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");
 *   populateLogo takes the device's density key, else any other non-empty URL. BgURL: one image URL.
 */
public class Common {

    /**
     * Statuses FeedbackFragment shows. "message" shows the free text stored under the
     * "feedback_message" preference.
     */
    public enum Feedback {
        /**
         * Sent in the Bundle as a Serializable. Enums serialize by name, so the constant names,
         * not their order, are what FeedbackFragment receives.
         */
        NUMBER_NOT_REGISTERED, NUMBER_MISMATCH, AUTHORIZATION_FAILED, AUTHORIZATION_SUCCESSFUL, NO_DUTIES,
        AUTHENTICATION_FAILED, REQUEST_SENT_SUCCESSFULLY, SUCCESSFULLY_LOGGEDIN, UNSUCCESSFULL_LOGIN,
        SUCCESSFULLY_SIGNEDON, SUCCESSFULLY_SIGNEDOFF, SUCCESSFULLY_SIGNEDIN, SUCCESSFULLY_SIGNEDOUT,
        KEELBOAT_ACCESS_GRANTED, KEELBOAT_ACCESS_DENIED, message
    }

    /**
     * Opens FeedbackFragment for the status on the given tab's stack. A null activity (the
     * caller's fragment already left) does nothing.
     */
    public static void showFeedbackMessage(FragmentActivity activity, Feedback status, int tab) {
        if (activity == null) {
            return;
        }
        Fragment fragment = new FeedbackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("feedback_status", status);
        fragment.setArguments(bundle);
        // The activity must be an AppCompatActivity or this cast throws. The fragment goes on the
        // given tab's stack under the tag "FeedbackFragment".
        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) activity, tab, fragment, "FeedbackFragment", true);
    }

    /**
     * Opens WebviewFragment with the url and title on the given tab's stack.
     */
    public static void showWebView(FragmentActivity activity, String url, String title, int tab) {
        if (activity == null) {
            return;
        }
        Fragment fragment = new WebviewFragment();
        Bundle bundle = new Bundle();
        // Strings are Serializable, so putSerializable stores them under the keys "URL" and
        // "TITLE".
        bundle.putSerializable("URL", url);
        bundle.putSerializable("TITLE", title);
        fragment.setArguments(bundle);
        // Same AppCompatActivity cast rule as showFeedbackMessage.
        BackStackManager.getInstance().addFragmentToStack((AppCompatActivity) activity, tab, fragment, "WebviewFragment", true);
    }

    /**
     * Makes a web URL of a link as the server gives it: trimmed, with "http://" added when it has
     * no scheme ("www.x.org" gives "http://www.x.org"). Null or blank gives "".
     */
    public static String generateUrl(String url) {
        // The literal text "null", which org.json's optString gives for a JSON null, also counts
        // as blank.
        if (url == null || url.trim().isEmpty() || url.trim().equals("null")) {
            return "";
        }
        url = url.trim();
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        // Any link without a scheme gets plain http, never https.
        return "http://" + url;
    }

    /**
     * The member token VerifyPasscodeFragment stores under the club id as text; "" when none.
     */
    public static String getToken(Preferences pre, int clubId) {
        // Example: club 42 reads the preference named "42"; a null result becomes "".
        String token = pre.getString(String.valueOf(clubId));
        return token != null ? token : "";
    }

    /**
     * The crew token KeelBoatVerifyPasscodeFragment stores under the keel-boat id; "" when none.
     */
    public static String getPhoneToken(Preferences pre, String keelBoatId) {
        // A null or empty id is never used as a preference key; it simply gives no token.
        if (keelBoatId == null || keelBoatId.isEmpty()) {
            return "";
        }
        String token = pre.getString(keelBoatId);
        return token != null ? token : "";
    }

    /**
     * Member list (mode 0) or one member (mode 1) of the club, with the member token.
     */
    public static String constructMembersURL(Context context, Preferences pre, int clubId, int memberId, int mode) {
        // Example: club 7, member 15 and mode 1 give {srv}/api/c301/7/15?token=.... Any mode other
        // than 1 leaves the member id out.
        String url = serverURL(context) + "/api/c301/" + clubId;
        if (mode == 1) {
            url += "/" + memberId;
        }
        // The token is query-encoded. An absent token still sends an empty token= parameter.
        return url + "?token=" + encode(getToken(pre, clubId));
    }

    /**
     * The club's duty roster, with the member token.
     */
    public static String constructClubDutyRosterURL(Context context, Preferences pre, int clubId) {
        // Same token rule as constructMembersURL, read under the club id.
        return serverURL(context) + "/api/c302/" + clubId + "?token=" + encode(getToken(pre, clubId));
    }

    /**
     * The member's own duties, with the member token.
     */
    public static String constructDutyRosterURL(Context context, Preferences pre, int clubId) {
        // Builds the same shape of URL as the club roster, with c303 in place of c302.
        return serverURL(context) + "/api/c303/" + clubId + "?token=" + encode(getToken(pre, clubId));
    }

    /**
     * The tasks of one duty, with the member token.
     */
    public static String constructDutyTaskURL(Context context, Preferences pre, int clubId, int dutyId) {
        // Example: club 7 and duty 3 give {srv}/api/c303/Tasks/7/3?token=....
        return serverURL(context) + "/api/c303/Tasks/" + clubId + "/" + dutyId + "?token=" + encode(getToken(pre, clubId));
    }

    /**
     * All members of the club a keel-boat crew can pick from, with the crew token of the stored
     * "keelBoatId".
     */
    public static String constructGetAllKeelBoatMember(Context context, Preferences pre, int clubId) {
        // Two lookups: the preference "keelBoatId" names the boat, and the token is read under
        // that id. With no boat stored, getPhoneToken gives "" and the URL ends in token=.
        return serverURL(context) + "/api/c600/GetClubMembers/" + clubId + "?token="
                + encode(getPhoneToken(pre, pre.getString("keelBoatId")));
    }

    /**
     * Signs a boat on ("True") or off ("False") for a session.
     */
    public static void postBoatDetail(Context context, String phone, String boatId, String sessionId, String signOn,
                                      String divisionId, ServiceManager.PostRequestListener listener) {
        // signOn is sent as the text given, so callers pass "True" or "False". A null phone or id
        // goes as "" through json.
        JSONObject body = json("Phone", phone,
                "BoatId", boatId,
                "SessionId", sessionId,
                "SignOn", signOn,
                "DivisionId", divisionId);
        post(context, "/api/c400/SignOnOff", body, listener);
    }

    /**
     * Saves the entries of a non-sailing session; the reply is the new infoId.
     */
    public static void postNonSailingSession(Context context, String signIn, String phone, int sessionId, JSONArray fields,
                                             ServiceManager.PostRequestListener listener) {
        // SessionId is sent as a JSON number and signIn as text. A null fields array becomes [],
        // so the key is always present, and a missing device token becomes "" through json.
        JSONObject body = json("SignIn", signIn,
                "Phone", phone,
                "SessionId", sessionId,
                "Fields", fields != null ? fields : new JSONArray(),
                "Uid", deviceToken());
        post(context, "/api/c401/PostSession", body, listener);
    }

    /**
     * Signs in ("true") or out ("false") of a saved non-sailing session entry.
     */
    public static void postNonSailingStatus(Context context, String infoId, String signIn,
                                            ServiceManager.PostRequestListener listener) {
        // Both values are sent as text, infoId being the one postNonSailingSession's reply gave.
        JSONObject body = json("InfoId", infoId,
                "SignIn", signIn);
        post(context, "/api/c401/PostStatus", body, listener);
    }

    /**
     * Changes a boat's sail number and crew name.
     */
    public static void postCrewSailNo(Context context, String boatId, String sailNo, String firstName, String lastName,
                                      ServiceManager.PostRequestListener listener) {
        // All four values are sent as text; a null one goes as "".
        JSONObject body = json("BoatId", boatId,
                "SailNo", sailNo,
                "FirstName", firstName,
                "LastName", lastName);
        post(context, "/api/c400/UpdateBoat", body, listener);
    }

    /**
     * Enters a keel boat in a race with the chosen crew member ids.
     */
    public static void updateRaceCrew(Context context, JSONArray memberIds, String keelBoatId, String raceId,
                                      ServiceManager.PostRequestListener listener) {
        // A null list is sent as [], so the key always exists; otherwise the array goes exactly as
        // the caller built it.
        JSONObject body = json("MemberIds", memberIds != null ? memberIds : new JSONArray(),
                "KeelboatId", keelBoatId,
                "RaceId", raceId);
        post(context, "/api/c600/EnterRace", body, listener);
    }

    /**
     * Removes a crew member from a keel boat; the reply is not used.
     */
    public static void deleteCrew(Context context, int keelBoatId, int memberId, String token) {
        // Ids go as JSON numbers here, unlike the text KeelboatId of updateRaceCrew and
        // postKeelBoatDocument.
        JSONObject body = json("KeelboatId", keelBoatId,
                "MemberId", memberId,
                "TokenId", token);
        // With no listener, neither success nor failure reaches any caller.
        post(context, "/api/c600/DeleteCrew", body, null);
    }

    /**
     * Registers a guest crew member (Sail Pass) for a keel boat.
     */
    public static void postSailPassMember(Context context, int keelBoatId, String firstName, String lastName, int genderId,
                                          String dateOfBirth, String phone, String email, String postCode, String country,
                                          String clubId, String token, ServiceManager.PostRequestListener listener) {
        // KeelboatId and GenderId are numbers while ClubId is text; the server gets these types
        // exactly as passed.
        JSONObject body = json("KeelboatId", keelBoatId,
                "FirstName", firstName,
                "LastName", lastName,
                "GenderId", genderId,
                "DateOfBirth", dateOfBirth,
                "Phone", phone,
                "Email", email,
                "PostCode", postCode,
                "Country", country,
                "ClubId", clubId,
                "TokenId", token);
        post(context, "/api/c600/PostSailPass", body, listener);
    }

    /**
     * Saves a keel boat's details.
     */
    public static void updateBoat(Context context, int keelBoatId, String name, String sailNo, String launchYear,
                                  String design, String draft, String beam, String loa, String lwl, int rigId,
                                  int kiteRigId, String mastHeight, String displacement, String hullColour,
                                  ServiceManager.PostRequestListener listener) {
        // Measurements such as Draft and LOA go as the text the caller holds, while RigId and
        // KiteRigId are numbers.
        JSONObject body = json("KeelboatId", keelBoatId,
                "Name", name,
                "SailNo", sailNo,
                "LaunchYear", launchYear,
                "Design", design,
                "Draft", draft,
                "Beam", beam,
                "LOA", loa,
                "LWL", lwl,
                "RigId", rigId,
                "KiteRigId", kiteRigId,
                "MastHeight", mastHeight,
                "Displacement", displacement,
                "HullColour", hullColour);
        post(context, "/api/c600/UpdateKeelboat", body, listener);
    }

    /**
     * Replaces a keel-boat document's image (Base64 text as the caller gives it) and expiry date.
     */
    public static void postKeelBoatDocument(Context context, String keelBoatId, String documentId, String image,
                                            String expiryDate, String token, ServiceManager.PostRequestListener listener) {
        // The whole Base64 text sits in this body and again in its toString copy, so a large image
        // is held in memory twice while sending.
        JSONObject body = json("KeelboatId", keelBoatId,
                "DocumentId", documentId,
                "Image", image,
                "ExpiryDate", expiryDate,
                "TokenId", token);
        post(context, "/api/c600/PostKeelboatDocument", body, listener);
    }

    /**
     * Records that a club, class or regatta page was opened; the reply is not used.
     */
    public static void postMetric(int clubId, Boolean isClass, Context context) {
        // A null isClass counts as false, so IsClass is always a JSON boolean.
        JSONObject body = json("ClubId", clubId,
                "IsClass", isClass != null && isClass);
        post(context, "/api/c800/", body, null);
    }

    /**
     * Sends this device's push token with the stored club, class and regatta ids, subscribing or
     * unsubscribing them. With no token yet (none under test) "" is sent.
     */
    public static void postTokenDetails(Preferences pre, Context context, boolean subscribe) {
        // Missing ids are sent as 0, the default passed to getInt.
        JSONObject body = json("Token", deviceToken(),
                "ClubId", pre.getInt("club_id", 0),
                "ClassId", pre.getInt("class_id", 0),
                "RegattaId", pre.getInt("regatta_id", 0),
                "Subscribe", subscribe);
        // With no listener, the server's answer is never read.
        post(context, "/api/c801/", body, null);
    }

    /**
     * This device's push token, or null before Firebase has one (as under test); the screens send it
     * as the uid of this device.
     */
    private static String deviceToken() {
        try {
            // FirebaseInstanceId.getInstance throws IllegalStateException when no Firebase app is
            // set up, and the catch turns that into null.
            return FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the title of the selected tab (0 club, 1 regatta, 2 class) in both text views.
     */
    public static void generateTitleAndActionBarTitle(TextView title, TextView actionBarTitle, Preferences pre,
                                                      String club, String className, String regatta) {
        // Any stored tab other than 1 or 2, including the default 0, shows the club title.
        int tab = pre.getInt("selected_tab", 0);
        String text = tab == 1 ? regatta : tab == 2 ? className : club;
        if (title != null) {
            // Each view is checked on its own, so a screen without an action-bar title can pass
            // null for it.
            title.setText(text);
        }
        if (actionBarTitle != null) {
            actionBarTitle.setText(text);
        }
    }

    /**
     * Shows each tab's stored count on its bottom-navigation badge, hiding badges of 0 or less.
     */
    public static void bottomNavigationBadge(TextView clubBadge, TextView classBadge, TextView regattaBadge, Preferences pre) {
        // The counts are built from pre each time this runs.
        BadgeCount badgeCount = new BadgeCount(pre);
        // Each badge is set separately, so a null view skips only its own tab.
        showBadge(clubBadge, badgeCount.getClubTab());
        showBadge(classBadge, badgeCount.getClassTab());
        showBadge(regattaBadge, badgeCount.getRegattaTab());
    }

    /**
     * A count of 0 or below only hides the badge; its old text stays but is not seen.
     */
    private static void showBadge(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the badge's space, so the tab layout does not shift.
            badge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the club's logo for the screen density from LogoURLs (any other one when that is
     * missing), with the plain logo placeholder until it has loaded or when there is none.
     */
    public static void populateLogo(ClubDetail clubDetail, ImageView imageView, Resources resources) {
        if (imageView == null) {
            return;
        }
        // Set first so the placeholder shows while the download runs and stays when no URL is
        // usable.
        imageView.setImageResource(R.drawable.ic_image_logo_nocircle);
        // A club without LogoURLs keeps the placeholder.
        if (clubDetail == null || clubDetail.getLogoURLs() == null) {
            return;
        }
        Map<String, String> logoURLs = clubDetail.getLogoURLs();
        // Example: a 320 dpi screen looks up "xhdpi". If that entry is missing, blank or "null",
        // the first usable value in the map's iteration order is taken.
        String url = logoURLs.get(densityName(resources));
        if (!isUsableUrl(url)) {
            url = null;
            for (String value : logoURLs.values()) {
                if (isUsableUrl(value)) {
                    url = value;
                    break;
                }
            }
        }
        if (url != null) {
            // DownloadManager is given the view it loads the image into.
            new DownloadManager(imageView).execute(url);
        }
    }

    /**
     * Loads the club's BgURL into the view; without one the layout's own image stays.
     */
    public static void populatebackground(ClubDetail clubDetail, ImageView imageView) {
        // Uses the same blank-and-"null" test as populateLogo to decide whether to load.
        if (imageView != null && clubDetail != null && isUsableUrl(clubDetail.getBgURL())) {
            new DownloadManager(imageView).execute(clubDetail.getBgURL());
        }
    }

    /**
     * Plays the tab sound. Never throws: without a playable sound nothing is played.
     */
    public static void playClickSound(Context context) {
        // A null context plays nothing.
        if (context == null) {
            return;
        }
        try {
            // MediaPlayer.create returns null when the sound cannot be prepared, which ends the
            // call quietly.
            MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.bubble);
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each click makes a new player, so releasing it when the sound ends frees its
                    // native resources.
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores "notify_switch" (1 on, 0 off) as SettingsFragment reads it, sets the matching track
     * drawable and subscribes or unsubscribes the stored club, class and regatta topics.
     */
    public static void switchNotification(boolean isChecked, Context context, Preferences pre, Switch notificationSwitch,
                                          Drawable onTrack, Drawable offTrack) {
        // Stored before subscribing, so the setting is kept even if the subscription call throws.
        pre.putInt("notify_switch", isChecked ? 1 : 0);
        if (notificationSwitch != null) {
            // A null switch skips only the drawable; the preference and the topics are still
            // updated.
            notificationSwitch.setTrackDrawable(isChecked ? onTrack : offTrack);
        }
        try {
            AlertManager.getInstance(context).subscribeToAllClubs(isChecked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row icon of an event category: 1 racing, 2 training, 3 social, any other the program icon.
     */
    public static int getImageBasedOnEventCategory(Context context, int category) {
        // Example: category 0 or 4 falls to the default and gets the program icon.
        switch (category) {
            case 1:
                return R.drawable.ic_event_racing_grey;
            case 2:
                return R.drawable.ic_event_training_grey;
            case 3:
                return R.drawable.ic_event_social_grey;
            default:
                return R.drawable.ic_programs_grey;
        }
    }

    /**
     * Event screen icon of an event category, in the same categories as the row icon.
     */
    public static int getImageBasedOnEventDetailCategory(Context context, int category) {
        switch (category) {
            case 1:
                return R.drawable.ic_event_racing;
            case 2:
                return R.drawable.ic_event_training;
            case 3:
                return R.drawable.ic_event_social;
            default:
                // The default is the same grey program icon as the row's, while the three
                // categories use their non-grey versions.
                return R.drawable.ic_programs_grey;
        }
    }

    /**
     * Builds a JSON object from key, value pairs; a null value is sent as "".
     */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // The test i + 1 < length stops before a key with no value, so an odd trailing key is
            // skipped. Example: json("A", null, "B", 2) gives {"A":"","B":2}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                // Keys must be Strings. Numbers and booleans keep their JSON type, and JSONArray
                // values are nested as arrays.
                body.put((String) keysAndValues[i], value != null ? value : "");
            }
        } catch (JSONException e) {
            // A JSONException ends the loop, so any pairs after it are missing from the returned
            // body.
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Posts the JSON body to the path on the club server.
     */
    private static void post(Context context, String path, JSONObject body, ServiceManager.PostRequestListener listener) {
        // Example: the path "/api/c800/" gives {srv}/api/c800/, since paths are joined to the
        // server URL without any separator.
        ServiceManager.getInstance(context).postJSON(serverURL(context) + path, body, listener);
    }

    private static String serverURL(Context context) {
        return PropertyReader.getInstance(context).getServerURL();
    }

    /**
     * URL-encodes a query value.
     */
    private static String encode(String value) {
        try {
            // No trim and no %20 swap, unlike ServiceManager.encode, since in a query a "+" is
            // read back as a space. Callers pass only non-null tokens, because getToken and
            // getPhoneToken never return null.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static boolean isUsableUrl(String url) {
        // Same blank-and-"null" rule as generateUrl, without adding a scheme.
        return url != null && !url.trim().isEmpty() && !url.trim().equals("null");
    }

    /**
     * Density bucket name of the screen ("mdpi" ... "xxxhdpi").
     */
    private static String densityName(Resources resources) {
        // Null resources count as a medium-density screen, giving "mdpi".
        int dpi = resources != null ? resources.getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_MEDIUM;
        // Each bucket takes every dpi up to its standard value (120, 160, 240, 320, 480), so
        // in-between densities round up. For example, 213 dpi gives "hdpi" and 420 dpi gives
        // "xxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        // Everything above 480 dpi, such as 560 or 640, is "xxxhdpi".
        return "xxxhdpi";
    }
}
