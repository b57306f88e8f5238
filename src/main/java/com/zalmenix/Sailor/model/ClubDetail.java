/*
 * Holds a club's profile: identity, location, contact and address data, weather and media links,
 * feature flags, and nested data such as sessions, menus and logo URLs. It can be built four ways:
 * empty, from a map carrying only id and type, from a positional list of every field, or from a
 * JSON object. The JSON path is the only one that parses nested arrays and objects. Fields the
 * chosen constructor does not touch keep Java defaults, so boxed flags and collections may be
 * null. Getters hand back the stored collection objects themselves, so changing a returned map
 * changes this object.
 */
package com.zalmenix.Sailor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubDetail implements Serializable {

    String shortName;
    String longName;
    /**
     * latitude and longitude are primitives filled by the JSON constructor. lat, lng and position
     * are set only by the long constructor or setters, and lat and lng stay null otherwise.
     */
    double latitude, longitude;
    int subscriptionStatus;
    Double lat, lng;
    float position;
    int clubId;
    String commodoreName;
    String phoneNumber, email, websiteURL, facebookURL;
    String addressLine1, addressLine2, city, searchCity, lastUpdateTime, state, country, postCode;
    String weatherURL, webcamURL, windUrl;
    /**
     * memberOnlyInfo and the other Boolean fields are boxed. They are null after the no-argument
     * or map constructor, and unboxing them then, for example in an if, throws
     * NullPointerException.
     */
    Boolean memberOnlyInfo;
    int type;
    String weatherForecastURL;
    Boolean isEventExists, isMessagesExists, isDocumentExists, isResultExists, isEntriesExists;
    /**
     * Keyed by whatever names the server sends inside LogoURLs. The JSON constructor leaves it
     * null, not empty, when that object is absent or has no entries.
     */
    Map<String, String> logoURLs;
    String bgURL;
    Boolean displayTopTen, requestTrial;
    String instagramURL, startDate, finishDate;
    /**
     * After the JSON constructor this holds at most one map, with keys title1 and url1 and, when a
     * second entry exists, title2 and url2.
     */
    ArrayList<HashMap<String, String>> optionalMenuList;
    Map<String, String> linkAnApp;
    /**
     * One map per session. Every value is a string, including the two flags, which are stored as
     * "true" or "false".
     */
    ArrayList<HashMap<String, String>> sessions;
    Boolean isSessionExist;
    Map<String, String> advertiser;
    String tideURL;

    public String getTideURL() {
        return tideURL;
    }

    public void setTideURL(String tideURL) {
        this.tideURL = tideURL;
    }

    public String getWeatherForecastURL() {
        return weatherForecastURL;
    }

    public void setWeatherForecastURL(String weatherForecastURL) {
        this.weatherForecastURL = weatherForecastURL;
    }

    public String getWindUrl() {
        return windUrl;
    }

    public void setWindUrl(String windUrl) {
        this.windUrl = windUrl;
    }

    public String getCommodoreName() {
        return commodoreName;
    }

    public void setCommodoreName(String commodoreName) {
        this.commodoreName = commodoreName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsiteURL() {
        return websiteURL;
    }

    public void setWebsiteURL(String websiteURL) {
        this.websiteURL = websiteURL;
    }

    public String getFacebookURL() {
        return facebookURL;
    }

    public void setFacebookURL(String facebookURL) {
        this.facebookURL = facebookURL;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSearchCity() {
        return searchCity;
    }

    public void setSearchCity(String searchCity) {
        this.searchCity = searchCity;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getWeatherURL() {
        return weatherURL;
    }

    public void setWeatherURL(String weatherURL) {
        this.weatherURL = weatherURL;
    }

    public String getWebcamURL() {
        return webcamURL;
    }

    public void setWebcamURL(String webcamURL) {
        this.webcamURL = webcamURL;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public float getPosition() {
        return position;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Boolean getMemberOnlyInfo() {
        return memberOnlyInfo;
    }

    public void setMemberOnlyInfo(Boolean memberOnlyInfo) {
        this.memberOnlyInfo = memberOnlyInfo;
    }

    public Boolean getEventExists() {
        return isEventExists;
    }

    public void setEventExists(Boolean eventExists) {
        isEventExists = eventExists;
    }

    public Boolean getEntriesExists() {
        return isEntriesExists;
    }

    public void setEntriesExists(Boolean entriesExists) {
        isEntriesExists = entriesExists;
    }

    public Boolean getSessionExist() {
        return isSessionExist;
    }

    public void setSessionExist(Boolean sessionExist) {
        isSessionExist = sessionExist;
    }

    public Boolean getDocumentExists() {
        return isDocumentExists;
    }

    public void setDocumentExists(Boolean documentExists) {
        isDocumentExists = documentExists;
    }

    public Boolean getMessagesExists() {
        return isMessagesExists;
    }

    public void setMessagesExists(Boolean messagesExists) {
        isMessagesExists = messagesExists;
    }

    public Boolean getResultExists() {
        return isResultExists;
    }

    public void setResultExists(Boolean resultExists) {
        isResultExists = resultExists;
    }

    public Map<String, String> getLogoURLs() {
        return logoURLs;
    }

    public void setLogoURLs(Map<String, String> logoURLs) {
        this.logoURLs = logoURLs;
    }

    public String getBgURL() {
        return bgURL;
    }

    public void setBgURL(String bgURL) {
        this.bgURL = bgURL;
    }

    public Boolean getDisplayTopTen() {
        return displayTopTen;
    }

    public void setDisplayTopTen(Boolean displayTopTen) {
        this.displayTopTen = displayTopTen;
    }

    public Boolean getRequestTrial() {
        return requestTrial;
    }

    public void setRequestTrial(Boolean requestTrial) {
        this.requestTrial = requestTrial;
    }

    public String getInstagramURL() {
        return instagramURL;
    }

    public void setInstagramURL(String instagramURL) {
        this.instagramURL = instagramURL;
    }

    /**
     * startDate and finishDate have no setters; only the long constructor and the JSON constructor
     * assign them.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public ArrayList<HashMap<String, String>> getOptionalMenuList() {
        return optionalMenuList;
    }

    public void setOptionalMenuList(ArrayList<HashMap<String, String>> optionalMenuList) {
        this.optionalMenuList = optionalMenuList;
    }

    public Map<String, String> getLinkAnApp() {
        return linkAnApp;
    }

    public void setLinkAnApp(Map<String, String> linkAnApp) {
        this.linkAnApp = linkAnApp;
    }

    public ArrayList<HashMap<String, String>> getSessions() {
        return sessions;
    }

    public void setSessions(ArrayList<HashMap<String, String>> sessions) {
        this.sessions = sessions;
    }

    public Map<String, String> getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(Map<String, String> advertiser) {
        this.advertiser = advertiser;
    }

    /**
     * Several neighbouring parameters share a type but are not in field order (weatherURL,
     * lastUpdateTime, windUrl, webcamURL; isResultExists before isDocumentExists; isSessionExist
     * after requestTrial). A swapped argument compiles and lands in the wrong field. forecastURL
     * fills weatherForecastURL.
     */
    public ClubDetail(String shortName, String longName, double latitude, double longitude, int subscriptionStatus, Double lat, Double lng, float pos, int clubId, String commodoreName, String phoneNumber, String email, String websiteURL, String facebookURL, String addressLine1, String addressLine2, String city, String searchCity, String state, String country, String postCode, String weatherURL, String lastUpdateTime, String windUrl, String webcamURL, Boolean memberOnlyInfo, int type, String forecastURL, String tideURL, Boolean isEventExists, Boolean isMessagesExists, Boolean isResultExists, Boolean isDocumentExists, Boolean isEntriesExists, Map logoURLs, String bgURL, Boolean displayTopTen, Boolean requestTrial, Boolean isSessionExist, String instagramURL, String startDate, String finishDate, ArrayList<HashMap<String, String>> optionalMenuList, Map<String, String> linkAnApp, ArrayList<HashMap<String, String>> sessions, Map<String, String> advertiser) {
        // Every argument is stored as given, with no null checks or copies, so collections passed
        // in stay shared with the caller.
        this.shortName = shortName;
        this.longName = longName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.subscriptionStatus = subscriptionStatus;
        this.lat = lat;
        this.lng = lng;
        this.position = pos;
        this.clubId = clubId;
        this.commodoreName = commodoreName;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.websiteURL = websiteURL;
        this.facebookURL = facebookURL;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.city = city;
        this.searchCity = searchCity;
        this.lastUpdateTime = lastUpdateTime;
        this.state = state;
        this.country = country;
        this.postCode = postCode;
        this.weatherURL = weatherURL;
        this.webcamURL = webcamURL;
        this.windUrl = windUrl;
        this.memberOnlyInfo = memberOnlyInfo;
        this.type = type;
        this.weatherForecastURL = forecastURL;
        this.tideURL = tideURL;
        this.isEventExists = isEventExists;
        this.isMessagesExists = isMessagesExists;
        this.isDocumentExists = isDocumentExists;
        this.isResultExists = isResultExists;
        this.isEntriesExists = isEntriesExists;
        // The raw Map parameter is assigned without any type check, so its entries are only
        // assumed to be strings.
        this.logoURLs = logoURLs;
        this.bgURL = bgURL;
        this.displayTopTen = displayTopTen;
        this.requestTrial = requestTrial;
        this.instagramURL = instagramURL;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.optionalMenuList = optionalMenuList;
        this.linkAnApp = linkAnApp;
        this.sessions = sessions;
        this.isSessionExist = isSessionExist;
        this.advertiser = advertiser;
    }

    /**
     * Only clubId and type are set; every other field keeps its default. For each value the
     * snake_case key wins whenever it maps to a non-null value; otherwise the camelCase key is
     * read. Example: {"clubId": "42", "club_type": "3"} gives clubId 42 and type 3.
     */
    public ClubDetail(Map map) {
        if (map != null) {
            // Accepts both snake_case and camelCase keys
            String clubId = (String) map.get(map.get("club_id") == null ? "clubId" : "club_id");
            String type = (String) map.get(map.get("club_type") == null ? "clubType" : "club_type");
            // Both values must be Strings holding integers. A non-String value fails the cast with
            // ClassCastException, and a null or non-numeric string makes parseInt throw
            // NumberFormatException; neither exception is caught here.
            this.clubId = Integer.parseInt(clubId);
            this.type = Integer.parseInt(type);
        }
    }

    /**
     * Leaves every field at its default, with numbers at 0 and strings, flags and collections
     * null; callers fill it through setters.
     */
    public ClubDetail() {

    }


    /**
     * ClubId, ShortName, DisplayTopTen and RequestTrial are required, as are the keys read with
     * getString inside the menu and session loops; everything else uses opt lookups with defaults.
     * A JSONException from a required key is caught below. The object is still returned, with only
     * the fields assigned before the failing key filled in.
     */
    public ClubDetail(JSONObject clubObj) {
        try {
            clubId = clubObj.getInt("ClubId");
            shortName = clubObj.getString("ShortName");
            longName = clubObj.optString("LongName");
            // optDouble yields NaN when the key is absent or not numeric, and NaN is replaced by
            // 0.0. Example: a missing Latitude gives 0.0, while -33.85 is kept as is.
            if (Double.valueOf(clubObj.optDouble("Latitude")).isNaN()) {
                latitude = 0.0;
            } else {
                latitude = clubObj.optDouble("Latitude");
            }
            if (Double.valueOf(clubObj.optDouble("Longitude")).isNaN()) {
                longitude = 0.0;
            } else {
                longitude = clubObj.optDouble("Longitude");
            }
            // A missing or non-numeric SubscriptionStatus gives 0, which cannot be told apart from
            // a real status of 0.
            subscriptionStatus = clubObj.optInt("SubscriptionStatus");
            commodoreName = clubObj.optString("CommodoreName");
            phoneNumber = clubObj.optString("PhoneNumber");
            email = clubObj.optString("Email");
            websiteURL = clubObj.optString("WebsiteURL");
            facebookURL = clubObj.optString("FacebookURL");
            weatherURL = clubObj.optString("WeatherURL");
            webcamURL = clubObj.optString("WebcamURL");
            addressLine1 = clubObj.optString("AddressLine1");
            addressLine2 = clubObj.optString("AddressLine2");
            // city and searchCity both come from the City key, so they start equal; only
            // setSearchCity can make them differ.
            city = clubObj.optString("City");
            searchCity = clubObj.optString("City");
            // For this field and postCode, the JSON key names differ from the field names
            // (LastUpdatedDate, Postcode). Both values stay plain strings, with no date or format
            // checks.
            lastUpdateTime = clubObj.optString("LastUpdatedDate");
            state = clubObj.optString("State");
            country = clubObj.optString("Country");
            postCode = clubObj.optString("Postcode");
            weatherForecastURL = clubObj.optString("WeatherForecastURL");
            windUrl = clubObj.optString("WindURL");
            tideURL = clubObj.optString("TideURL");
            // Type is read as a string and then parsed. When it is missing, optString gives an
            // empty string and Integer.valueOf throws NumberFormatException. The JSONException
            // catch below does not handle that, so it reaches the caller. A JSON number such as 2
            // becomes "2" and parses to 2.
            type = Integer.valueOf(clubObj.optString("Type"));
            // optBoolean gives false for a missing key, so these flags are never null on this
            // path. A false here cannot show whether the server sent false or sent nothing.
            memberOnlyInfo = clubObj.optBoolean("MemberOnlyInfo");
            isEventExists = clubObj.optBoolean("EventsExist");
            isMessagesExists = clubObj.optBoolean("MessagesExist");
            isResultExists = clubObj.optBoolean("ResultExist");
            isEntriesExists = clubObj.optBoolean("EntriesExist");
            isDocumentExists = clubObj.optBoolean("DocumentExist");
            isSessionExist = clubObj.optBoolean("SessionExist");
            bgURL = clubObj.optString("BgURL");
            startDate = clubObj.optString("StartDate");
            finishDate = clubObj.optString("FinishDate");
            // getBoolean throws when DisplayTopTen or RequestTrial is missing. In that case
            // instagramURL, logos, advertiser, app links, menu and sessions are all left null.
            displayTopTen = clubObj.getBoolean("DisplayTopTen");
            requestTrial = clubObj.getBoolean("RequestTrial");
            instagramURL = clubObj.optString("InstagramURL");
            // These lookups return null for an absent key or for a value of another type; each
            // block below checks for null before reading.
            JSONArray arrayOptionalMenu = clubObj.optJSONArray("OptionalMenuList");
            JSONArray sessionArray = clubObj.optJSONArray("Sessions");
            JSONObject advertiserObj = clubObj.optJSONObject("Advertiser");
            JSONObject logoURLObj = clubObj.optJSONObject("LogoURLs");
            // A present but empty LogoURLs object is treated like a missing one and leaves
            // logoURLs null. Otherwise each name is copied with its value, so {"small": "a.png"}
            // gives a one-entry map.
            if (logoURLObj != null && logoURLObj.length() > 0) {
                logoURLs = new HashMap<>();
                JSONArray logoArr = logoURLObj.names();
                for (int logurlInd = 0; logurlInd < logoArr.length(); logurlInd++) {
                    String logoKey = logoArr.getString(logurlInd);
                    String logoValue = logoURLObj.getString(logoKey);
                    if (logoValue != null)
                        logoURLs.put(logoKey, logoValue);
                }
            }
            // Uses the same copy pattern as the logos: advertiser stays null unless the object has
            // at least one key.
            if (advertiserObj != null && advertiserObj.length() > 0) {
                advertiser = new HashMap<>();
                JSONArray advertiserArr = advertiserObj.names();
                for (int advertiserInd = 0; advertiserInd < advertiserArr.length(); advertiserInd++) {
                    String advertiserKey = advertiserArr.getString(advertiserInd);
                    String advertiserValue = advertiserObj.getString(advertiserKey);
                    if (advertiserValue != null)
                        advertiser.put(advertiserKey, advertiserValue);
                }
            }
            JSONObject linkanAppObj = clubObj.optJSONObject("LinkAnApp");
            // Read later than the other nested objects but handled the same way: an absent or
            // empty LinkAnApp leaves linkAnApp null.
            if (linkanAppObj != null && linkanAppObj.length() > 0) {
                linkAnApp = new HashMap<>();
                JSONArray linkAnAppArr = linkanAppObj.names();
                for (int linkAnAppInd = 0; linkAnAppInd < linkAnAppArr.length(); linkAnAppInd++) {
                    String linkAnAppKey = linkAnAppArr.getString(linkAnAppInd);
                    String linkAnAppValue = linkanAppObj.getString(linkAnAppKey);
                    if (linkAnAppValue != null)
                        linkAnApp.put(linkAnAppKey, linkAnAppValue);
                }
            }
            // Only the first two optional menu entries are kept, merged into one map
            if (arrayOptionalMenu != null && arrayOptionalMenu.length() > 0) {
                HashMap<String, String> optionalmenuHashMap = new HashMap<>();
                optionalMenuList = new ArrayList<>();
                // The loop walks the whole array, but only indexes 0 and 1 write anything; with a
                // single entry the map holds just title1 and url1. A missing Title or URL throws
                // JSONException. Because optionalMenuList is created before the loop and the map
                // is added only after it, the list is then left empty.
                for (int i = 0; i < arrayOptionalMenu.length(); i++) {
                    if (i == 0) {
                        JSONObject dictOptionalMenu = arrayOptionalMenu.getJSONObject(0);
                        optionalmenuHashMap.put("title1", dictOptionalMenu.getString("Title"));
                        optionalmenuHashMap.put("url1", dictOptionalMenu.getString("URL"));
                    } else if (i == 1) {
                        JSONObject dictOptionalMenu = arrayOptionalMenu.getJSONObject(1);
                        optionalmenuHashMap.put("title2", dictOptionalMenu.getString("Title"));
                        optionalmenuHashMap.put("url2", dictOptionalMenu.getString("URL"));
                    }
                }
                optionalMenuList.add(optionalmenuHashMap);
            }
            if (sessionArray != null && sessionArray.length() > 0) {
                // sessions is assigned before the loop. If an entry lacks SessionId, SessionName
                // or SessionDateTime, the JSONException leaves only the sessions parsed so far in
                // the list.
                sessions = new ArrayList<>();
                for (int i = 0; i < sessionArray.length(); i++) {
                    HashMap<String, String> sessionHashMap = new HashMap<>();
                    JSONObject sessionObj = sessionArray.getJSONObject(i);
                    sessionHashMap.put("SessionId", sessionObj.getString("SessionId"));
                    sessionHashMap.put("SessionName", sessionObj.getString("SessionName"));
                    sessionHashMap.put("SessionDateTime", sessionObj.getString("SessionDateTime"));
                    // Both flags use optBoolean, so a missing value is stored as the string
                    // "false"; Boolean.toString gives lower-case "true" or "false".
                    sessionHashMap.put("IsAuthenticate", Boolean.toString(sessionObj.optBoolean("IsAuthenticate")));
                    sessionHashMap.put("IsSailingSession", Boolean.toString(sessionObj.optBoolean("IsSailingSession")));
                    sessions.add(sessionHashMap);
                }
            }
        } catch (JSONException e) {
            // The error is only printed, and callers get no signal, so a partly filled object
            // looks like a complete one.
            e.printStackTrace();

        }


    }
}
