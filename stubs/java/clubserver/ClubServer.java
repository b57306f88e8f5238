/*
 * A stand-in for the club's web API, for local runs and tests. The real club server can't be had, so
 * this small HTTP server answers every path the app calls (/api/...) from the plain data file
 * stubs/clubserver/data.json, read relative to the working directory (the repo root under Maven).
 * GETs answer from the data for the ids in the path and query; POSTs and PUTs change the data kept in
 * memory, so later GETs show the change; reset() reloads the file. Unknown paths and ids answer 404.
 * Keys starting with "_" in the data are the stand-in's own (links between rows) and are never sent.
 * The tests and the start command (StartApp) start it on the port that config.properties names.
 */
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClubServer {

    private static final String DATA_FILE = "stubs/clubserver/data.json";
    /** Date placeholders in the data file: {today+N|pattern} (N days) or {now+N|pattern} (N hours). */
    private static final Pattern DATE = Pattern.compile("\\{(today|now)([+-]\\d+)?(?:\\|([^}]*))?\\}");
    private static final String DATE_TIME = "dd/MM/yyyy hh:mm:ss a";

    private static ClubServer running;

    private final HttpServer server;
    private JSONObject data;
    /** Images posted for keel-boat documents, served under /files/{name}. */
    private final Map<String, byte[]> files = new HashMap<>();

    /** Thrown by a handler to answer an error status with {"Message": text}. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ClubServer(int port) throws IOException {
        load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on the port, or returns the one already running. */
    public static synchronized ClubServer start(int port) {
        if (running == null) {
            try {
                running = new ClubServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** Forgets every change: reloads data.json and drops the posted images and issued tokens. */
    public static synchronized void reset() {
        if (running != null) {
            synchronized (running) {
                running.load();
            }
        }
    }

    /**
     * A live list of the running server's data by name: "freeTrials", "metrics", "pushTokens" hold
     * what was posted; also "members", "infos", ...; null when the server is not running.
     */
    public static synchronized JSONArray list(String name) {
        return running == null ? null : running.data.optJSONArray(name);
    }

    /** Reads the data file, filling in the date placeholders from the current time. */
    private void load() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            data = new JSONObject(dates(text));
            files.clear();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + Paths.get(DATA_FILE).toAbsolutePath(), e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad JSON in " + DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    /**
     * Replaces each {today+N|pattern} with today plus N days (default pattern dd/MM/yyyy) and each
     * {now+N|pattern} with now plus N hours (default pattern dd/MM/yyyy hh:mm:ss a).
     */
    static String dates(String text) {
        Matcher m = DATE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean today = m.group(1).equals("today");
            String pattern = m.group(3) != null ? m.group(3) : today ? "dd/MM/yyyy" : DATE_TIME;
            Calendar c = Calendar.getInstance();
            c.add(today ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY, m.group(2) == null ? 0 : Integer.parseInt(m.group(2)));
            m.appendReplacement(sb, Matcher.quoteReplacement(new SimpleDateFormat(pattern, Locale.US).format(c.getTime())));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** Answers one exchange: parses path, query and body, routes it under the server's lock, writes the answer. */
    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            boolean get = ex.getRequestMethod().equals("GET");
            String[] p = ex.getRequestURI().getPath().replaceFirst("(?i)^/*(api/+)?", "").split("/+");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JSONObject body = get ? new JSONObject() : body(ex);
            synchronized (this) {
                reply = need(get ? get(p, q) : change(p, body, ex.getRequestHeaders().getFirst("Host")), 404, "Not found");
            }
        } catch (Fail f) {
            code = f.code;
            reply = message(f.getMessage());
        } catch (JSONException | IllegalArgumentException e) {
            code = 400;
            reply = message("Bad request: " + e.getMessage());
        }
        boolean json = reply instanceof JSONObject || reply instanceof JSONArray;
        byte[] bytes = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "image/jpeg"
                : json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The parameters of a query or form body, decoded; one without a value maps to "". */
    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    /**
     * The request body as a JSON object: a JSON body as Common sends, or a form-encoded one (the PUTs
     * of loopj RequestParams) with every value as text.
     */
    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        String text = out.toString("UTF-8").trim();
        return text.startsWith("{") ? new JSONObject(text) : new JSONObject(query(text.isEmpty() ? null : text));
    }

    /** Routes a GET by its first path segments (case-insensitive); null means no such path. */
    private Object get(String[] p, Map<String, String> q) throws JSONException {
        String name = at(p, 1).toLowerCase(Locale.ROOT);
        switch (at(p, 0).toLowerCase(Locale.ROOT)) {
            case "c365": return p.length == 1 ? clubs(false, "2", "6", "7") : clubOut(club(p[1]));
            case "c366": return clubs(true, "2", "6");
            case "c367": return clubs(true, "7");
            case "c296": return ofClub("messages", name);
            case "c718": return ofClub("events", name);
            case "c719": return out(where("attendees", "_event", must("events", "EventId", name).opt("EventId")));
            case "c735": return ofClub("topTen", name);
            case "c297": return ofClub("documents", name);
            case "c295": return ofClub("entries", name);
            case "c715": return club(name).optString("_resultsUrl").isEmpty() ? "" : "\"" + club(name).optString("_resultsUrl") + "\"";
            case "c500": return weather(name);
            case "c400": return name.equals("getsessions") ? sessions(at(p, 2))
                    : name.equals("getboatdetails") ? boatDetails(must("boats", "BoatId", at(p, 2))) : sailing(name, q);
            case "c401": return nonSailing(name, q);
            case "c300": return name.equals("authenticate") ? memberLogin(at(p, 2), at(p, 3), q.get("mode")) : null;
            case "c301": return !authorised(name, q) ? status(name, q) : p.length == 2 ? out(members(name)) : member(name, at(p, 2));
            case "c302": return !authorised(name, q) ? status(name, q) : clubRoster(name);
            case "c303": {
                String clubId = name.equals("tasks") ? at(p, 2) : name;
                return !authorised(clubId, q) ? status(clubId, q) : name.equals("tasks") ? tasks(clubId, at(p, 3)) : myDuties(clubId, q);
            }
            case "c600": return keelboatGet(name, p, q);
            case "files": return files.get(at(p, 1));
            default: return null;
        }
    }

    /** Routes a POST or PUT; null means no such path. */
    private Object change(String[] p, JSONObject body, String host) throws JSONException {
        switch ((at(p, 0) + "/" + at(p, 1)).toLowerCase(Locale.ROOT)) {
            case "c900/": return freeTrial(body);
            case "c800/": return record("metrics", body);
            case "c801/": return record("pushTokens", body);
            case "c400/signonoff": return signOnOff(body);
            case "c400/updateboat": return updateBoat(body);
            case "c401/postsession": return postSession(body);
            case "c401/poststatus": return postStatus(body);
            case "c600/enterrace": return enterRace(body);
            case "c600/deletecrew": return deleteCrew(body);
            case "c600/postsailpass": return sailPass(body);
            case "c600/updatekeelboat": return updateKeelboat(body);
            case "c600/postkeelboatdocument": return keelboatDocument(body, host);
            case "c600/postkeelboatmember": return keelboatMember(body, true);
            case "c600/updatekeelboatmember": return keelboatMember(body, false);
            default: return null;
        }
    }

    /** Routes the keel-boat GETs under /api/c600 (also spelled C600). */
    private Object keelboatGet(String name, String[] p, Map<String, String> q) throws JSONException {
        String id = at(p, 2);
        switch (name) {
            case "getkeelboats": return out(where("keelboats", "_club", club(id).opt("ClubId")));
            case "getkeelboat": return out(keelboat(id));
            case "getrigs": return out(data.getJSONArray("rigs"));
            case "getkiterigs": return out(data.getJSONArray("kiteRigs"));
            case "getgenders": return out(data.getJSONArray("genders"));
            case "getraces": return pick(where(where("races", "_club", club(id).opt("ClubId")), "Active", true),
                    "RaceId", "RaceName", "SeriesName", "Active");
            case "getpursuitboats": return pursuitBoats(must("races", "RaceId", id));
            case "getcrews": return crews(keelboat(id), at(p, 3));
            case "getkeelboatmembers": return keelboatMembers(keelboat(id));
            case "getkeelboatracemembers": return raceMembers(must("races", "RaceId", id), keelboat(at(p, 3)));
            case "getkeelboatdocuments": return out(where("keelboatDocuments", "_boat", keelboat(id).opt("KeelboatId")));
            case "authorisekeelboattoken": return String.valueOf(crewToken(id) != null);
            case "authenticatekeelboat": return crewLogin(id, at(p, 3), at(p, 4), q.get("mode"));
            case "getclubmembers": return clubMembersForCrew(id, q.get("token"));
            default: return null;
        }
    }

    /** The clubs whose Type is (listed) or is not (!listed) one of the types: c365 clubs, c366 classes, c367 regattas. */
    private JSONArray clubs(boolean listed, String... types) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : each(data.getJSONArray("clubs"))) {
            if (Arrays.asList(types).contains(c.optString("Type")) == listed) {
                list.put(clubOut(c));
            }
        }
        return list;
    }

    /** A club as ClubDetail reads it, with its Sessions when it runs sign on/off. */
    private JSONObject clubOut(JSONObject club) throws JSONException {
        return club.optBoolean("SessionExist") ? out(club).put("Sessions", sessions(club.optString("ClubId"))) : out(club);
    }

    private JSONObject club(String id) throws JSONException {
        return must("clubs", "ClubId", id);
    }

    /** The rows of a collection that belong to the club (404 for an unknown club). */
    private JSONArray ofClub(String collection, String clubId) throws JSONException {
        return out(where(collection, "_club", club(clubId).opt("ClubId")));
    }

    /** Tides and weather of the club (no sections when it has none); dateTimeNow is the server's time of the request. */
    private JSONObject weather(String clubId) throws JSONException {
        JSONObject w = data.getJSONObject("weather").optJSONObject(club(clubId).optString("ClubId"));
        return new JSONObject(w == null ? "{\"timeZone\":\"\"}" : w.toString()).put("dateTimeNow", now("yyyy-MM-dd HH:mm:ss"));
    }

    /** Records a free-trial request; the form needs a name and an e-mail. */
    private JSONObject freeTrial(JSONObject body) throws JSONException {
        if (body.optString("Name").trim().isEmpty() || body.optString("Email").trim().isEmpty()) {
            throw new Fail(400, "Name and e-mail are required");
        }
        record("freeTrials", body);
        return message("Your request has been sent");
    }

    /** Appends the posted body to a recorded list (metrics, push tokens, free trials). */
    private JSONObject record(String list, JSONObject body) throws JSONException {
        data.getJSONArray(list).put(body.put("_received", now(DATE_TIME)));
        return message("Recorded");
    }

    /** Member sign-up: mode 0 answers 200 only for a member's phone, mode 1 answers the member's token. */
    private String memberLogin(String clubId, String phone, String mode) throws JSONException {
        JSONObject member = need(memberByPhone(club(clubId).opt("ClubId"), phone), 404, "This phone number is not registered with the club");
        if (!"1".equals(mode)) {
            return "true";
        }
        String token = token("member", clubId, member.optString("MemberId"));
        data.getJSONObject("memberTokens").put(token, new JSONObject().put("club", clubId).put("member", member.optString("MemberId")));
        return token;
    }

    /** True when the query's token was issued for a member of this club. */
    private boolean authorised(String clubId, Map<String, String> q) throws JSONException {
        JSONObject t = data.getJSONObject("memberTokens").optJSONObject(q.getOrDefault("token", ""));
        return t != null && t.optString("club").equals(club(clubId).optString("ClubId"));
    }

    /**
     * The refusal the member screens read: [{"Status":1}] for an unknown token (authentication),
     * [{"Status":2}] for a token of another club (authorisation).
     */
    private JSONArray status(String clubId, Map<String, String> q) throws JSONException {
        club(clubId);
        boolean known = data.getJSONObject("memberTokens").has(q.getOrDefault("token", ""));
        return new JSONArray().put(new JSONObject().put("Status", known ? 2 : 1));
    }

    /** The club's members, without the guests registered by Sail Pass (they have "_guest"). */
    private JSONArray members(String clubId) throws JSONException {
        return where(where("members", "ClubId", club(clubId).opt("ClubId")), "_guest", null);
    }

    /** One member, as a one-element array (MemberDetailFragment reads an array). */
    private JSONArray member(String clubId, String memberId) throws JSONException {
        return new JSONArray().put(out(first(where(members(clubId), "MemberId", memberId), "No such member")));
    }

    /** The club's member with this phone, compared on the last nine digits (0412..., 412..., +61412... match), or null. */
    private JSONObject memberByPhone(Object clubId, String phone) throws JSONException {
        String given = lastDigits(phone);
        for (JSONObject m : each(where("members", "ClubId", clubId))) {
            if (given.length() >= 8 && given.equals(lastDigits(m.optString("MobilePhone")))) {
                return m;
            }
        }
        return null;
    }

    private static String lastDigits(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        return digits.length() > 9 ? digits.substring(digits.length() - 9) : digits;
    }

    /** A token that stays the same for the same kind, place and member. */
    private static String token(String kind, String where, String memberId) {
        return UUID.nameUUIDFromBytes((kind + "/" + where + "/" + memberId).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 20);
    }

    /**
     * The club duty roster (ClubDutyRoster keys), with each duty's member and phone, newest first
     * by date and duty (the app reverses it into date order).
     */
    private JSONArray clubRoster(String clubId) throws JSONException {
        JSONArray list = new JSONArray();
        List<JSONObject> duties = each(where("duties", "_club", club(clubId).opt("ClubId")));
        duties.sort((a, b) -> rosterKey(b).compareTo(rosterKey(a)));
        for (JSONObject d : duties) {
            JSONObject m = need(find("members", "MemberId", d.opt("_member")), 500, "No member for duty " + d.opt("DutyId"));
            list.put(pick(d, "DutyId", "DateTime", "DutyShortName", "DutyLongName", "DutyDescription", "Status", "DisplayInApp")
                    .put("MemberFirstName", m.optString("FirstName")).put("MemberLastName", m.optString("LastName"))
                    .put("PhoneNumber", m.optString("MobilePhone")).put("DisplayMemberPhone", m.optBoolean("DisplayMobilePhone")));
        }
        return list;
    }

    /** Sorts a duty by its date and time, then its DutyId. */
    private static String rosterKey(JSONObject duty) {
        try {
            Date at = new SimpleDateFormat(DATE_TIME, Locale.US).parse(duty.optString("DateTime"));
            return String.format(Locale.US, "%tY%<tm%<td%<tH%<tM%<tS%010d", at, duty.optInt("DutyId"));
        } catch (java.text.ParseException e) {
            return "";
        }
    }

    /** The duties of the token's member (DutyRoster keys). */
    private JSONArray myDuties(String clubId, Map<String, String> q) throws JSONException {
        String memberId = data.getJSONObject("memberTokens").getJSONObject(q.get("token")).optString("member");
        return pick(where(where("duties", "_club", club(clubId).opt("ClubId")), "_member", memberId),
                "DutyId", "DateTime", "DutyLongName", "DutyDescription", "ScheduleNote");
    }

    /** A duty's tasks, [{TaskOrder, TaskDescription}]. */
    private JSONArray tasks(String clubId, String dutyId) throws JSONException {
        return first(where(where("duties", "_club", club(clubId).opt("ClubId")), "DutyId", dutyId), "No such duty").getJSONArray("_tasks");
    }

    /** The club's sessions (GetSession keys). */
    private JSONArray sessions(String clubId) throws JSONException {
        return pick(where("sessions", "_club", club(clubId).opt("ClubId")),
                "SessionId", "SessionName", "SessionDateTime", "IsAuthenticate", "IsSailingSession");
    }

    /**
     * /api/c400/{clubId}: the divisions; ?divisionid= the division's boats; ?sessionid=&boatid= the
     * boat's sign-on status in the session.
     */
    private Object sailing(String clubId, Map<String, String> q) throws JSONException {
        Object id = club(clubId).opt("ClubId");
        if (q.containsKey("sessionid")) {
            JSONObject session = must("sessions", "SessionId", q.get("sessionid"));
            JSONObject boat = must("boats", "BoatId", q.get("boatid"));
            JSONObject on = data.getJSONObject("signOns").optJSONObject(session.optString("SessionId") + "/" + boat.optString("BoatId"));
            return new JSONObject().put("SignOnStatus", String.valueOf(on != null && on.optBoolean("SignOn")));
        }
        if (q.containsKey("divisionid")) {
            JSONObject division = first(where(where("divisions", "_club", id), "DivisionId", q.get("divisionid")), "No such division");
            return pick(where("boats", "DivisionId", division.opt("DivisionId")),
                    "BoatId", "ClassId", "ClassName", "SailNo", "SkipperId", "SkipperFirstName", "SkipperLastName");
        }
        return out(where("divisions", "_club", id));
    }

    /** A boat with its division (GetBoatDetails keys). */
    private JSONObject boatDetails(JSONObject boat) throws JSONException {
        JSONObject division = find("divisions", "DivisionId", boat.opt("DivisionId"));
        return out(boat).put("DivisionName", division == null ? "" : division.optString("DivisionName"))
                .put("DivisionStatus", division != null).put("BoatStatus", boat.optBoolean("IsActive"));
    }

    /** Signs a boat on ("True") or off for a sailing session (each post is kept in "signOnPosts"), answering {"Message": ...} with the texts the screens look for. */
    private JSONObject signOnOff(JSONObject body) throws JSONException {
        record("signOnPosts", body);
        JSONObject session = find("sessions", "SessionId", body.optString("SessionId"));
        JSONObject boat = find("boats", "BoatId", body.optString("BoatId"));
        String division = body.optString("DivisionId");
        if (session == null || !session.optString("IsSailingSession").equals("true")) {
            return message("InActive Session");
        } else if (boat == null || !boat.optBoolean("IsActive")) {
            return message("InActiveBoat");
        } else if (!division.isEmpty() && find("divisions", "DivisionId", division) == null) {
            return message("InActiveDivision");
        } else if (!division.isEmpty() && !division.equals(boat.optString("DivisionId"))) {
            return message("BoatDivisionMoved");
        }
        boolean on = body.optString("SignOn").equalsIgnoreCase("true");
        data.getJSONObject("signOns").put(session.optString("SessionId") + "/" + boat.optString("BoatId"),
                new JSONObject().put("SignOn", on).put("Phone", body.optString("Phone")).put("Time", now(DATE_TIME)));
        return message(on ? "Successfully Signed On" : "Successfully Signed Off");
    }

    /** Changes a boat's sail number and crew name. */
    private JSONObject updateBoat(JSONObject body) throws JSONException {
        need(find("boats", "BoatId", body.optString("BoatId")), 404, "Boat not found").put("SailNo", body.optString("SailNo"))
                .put("CrewFirstName", body.optString("FirstName")).put("CrewLastName", body.optString("LastName"));
        return message("Sail number and crew updated");
    }

    /**
     * /api/c401?sessionid= the session's fields; /api/c401?infoid= one entry; /api/c401/{clubId}?sessionid=
     * this device's entries of the session (the uid its posts carried).
     */
    private Object nonSailing(String clubId, Map<String, String> q) throws JSONException {
        if (!clubId.isEmpty()) {
            club(clubId);
            JSONArray infos = where("infos", "_session", must("sessions", "SessionId", q.get("sessionid")).opt("SessionId"));
            // The app sends a missing device token as "null" in the query and as "" in a post.
            return out(where(infos, "_uid", "null".equals(q.get("uid")) ? "" : q.get("uid")));
        } else if (q.containsKey("infoid")) {
            return out(must("infos", "InfoId", q.get("infoid")));
        }
        JSONObject session = must("sessions", "SessionId", need(q.get("sessionid"), 404, "Not found"));
        return pick(session.optJSONArray("_fields"), "SessionFieldId", "DisplayName", "DataType", "IsMandatory");
    }

    /** Saves a non-sailing entry; answers the new InfoId as plain text, or "InActive Session". */
    private String postSession(JSONObject body) throws JSONException {
        JSONObject session = find("sessions", "SessionId", body.optString("SessionId"));
        if (session == null || session.optJSONArray("_fields") == null) {
            return "InActive Session";
        }
        Map<String, String> given = new HashMap<>();
        for (JSONObject f : each(body.optJSONArray("Fields"))) {
            given.put(f.optString("SessionFieldId"), f.optString("UserEntry", "null"));
        }
        JSONArray entries = new JSONArray();
        for (JSONObject f : each(session.getJSONArray("_fields"))) {
            entries.put(out(f).put("UserEntry", given.containsKey(f.optString("SessionFieldId")) ? given.get(f.optString("SessionFieldId")) : "null"));
        }
        String infoId = String.valueOf(nextId("infos", "InfoId"));
        data.getJSONArray("infos").put(new JSONObject().put("InfoId", infoId).put("_session", session.optString("SessionId"))
                .put("_phone", body.optString("Phone")).put("_uid", body.optString("Uid")).put("SignInStatus", body.optString("SignIn", "false"))
                .put("SessionFieldEntries", entries));
        return infoId;
    }

    /** Signs an entry in or out of its non-sailing session. */
    private JSONObject postStatus(JSONObject body) throws JSONException {
        JSONObject info = need(find("infos", "InfoId", body.optString("InfoId")), 404, "No such entry");
        if (find("sessions", "SessionId", info.opt("_session")) == null) {
            return message("InActive Session");
        }
        boolean in = body.optString("SignIn").equalsIgnoreCase("true");
        info.put("SignInStatus", String.valueOf(in));
        return message(in ? "Successfully Signed In" : "Successfully Signed Out");
    }

    private JSONObject keelboat(String id) throws JSONException {
        return must("keelboats", "KeelboatId", id);
    }

    /** The boat's crew entry for the member, or null. */
    private static JSONObject crewOf(JSONObject boat, Object memberId) throws JSONException {
        JSONArray crew = where(boat.getJSONArray("_crew"), "MemberId", memberId);
        return crew.length() == 0 ? null : crew.getJSONObject(0);
    }

    /**
     * Crew login: mode 0 answers a quoted message (authorised or not) for a crew member's phone and
     * 404 for anyone else; mode 1 answers the crew token of a crew member authorised to update.
     */
    private String crewLogin(String clubId, String boatId, String phone, String mode) throws JSONException {
        JSONObject boat = keelboat(boatId);
        JSONObject member = memberByPhone(club(clubId).opt("ClubId"), phone);
        JSONObject crew = member == null || !str(boat.opt("_club")).equals(clubId) ? null : crewOf(boat, member.opt("MemberId"));
        need(crew, 404, "This phone number is not in the crew of " + boat.optString("KeelboatName"));
        boolean authorised = crew.optBoolean("AuthorizeToUpdate");
        if ("1".equals(mode)) {
            String token = token("crew", boatId, need(authorised ? member : null, 403, "Not authorised").optString("MemberId"));
            data.getJSONObject("crewTokens").put(token, new JSONObject().put("boat", boatId).put("member", member.optString("MemberId")));
            return token;
        }
        return "\"" + (authorised ? "Great! Now you are authorised to update the crew list for keelboat "
                : "Sorry, you are not authorised to update the crew list for keelboat ") + boat.optString("KeelboatName") + "\"";
    }

    /** The issued crew token's record {boat, member} while its member may still update the boat; null otherwise. */
    private JSONObject crewToken(String token) throws JSONException {
        JSONObject t = data.getJSONObject("crewTokens").optJSONObject(token);
        JSONObject boat = t == null ? null : find("keelboats", "KeelboatId", t.optString("boat"));
        JSONObject crew = boat == null ? null : crewOf(boat, t.optString("member"));
        return crew != null && crew.optBoolean("AuthorizeToUpdate") ? t : null;
    }

    /** Refuses (401) a token that is not a valid crew token of the boat. */
    private void needCrewToken(JSONObject boat, String token) throws JSONException {
        JSONObject t = crewToken(token);
        if (t == null || !t.optString("boat").equals(boat.optString("KeelboatId"))) {
            throw new Fail(401, "You are not an authorised crew member of " + boat.optString("KeelboatName"));
        }
    }

    /** The boat's crew (GetCrews keys), for a valid crew token of the boat. */
    private JSONArray crews(JSONObject boat, String token) throws JSONException {
        needCrewToken(boat, token);
        JSONArray list = new JSONArray();
        for (JSONObject c : each(boat.getJSONArray("_crew"))) {
            JSONObject m = must("members", "MemberId", c.opt("MemberId"));
            list.put(pick(c, "IsOwner", "IsSkipper", "AuthorizeToUpdate", "IsCrew").put("MemberId", str(c.opt("MemberId")))
                    .put("CrewFirstName", m.optString("FirstName")).put("CrewLastName", m.optString("LastName"))
                    .put("MobileNo", m.optString("MobilePhone")).put("IsClubMember", !m.optBoolean("_guest")));
        }
        return list;
    }

    /** The club's members to add as crew, for a valid crew token of one of the club's boats. */
    private JSONArray clubMembersForCrew(String clubId, String token) throws JSONException {
        JSONObject t = crewToken(token == null ? "" : token);
        JSONObject boat = t == null ? null : find("keelboats", "KeelboatId", t.optString("boat"));
        if (boat == null || !str(boat.opt("_club")).equals(str(club(clubId).opt("ClubId")))) {
            throw new Fail(401, "Not authorised");
        }
        return out(members(clubId));
    }

    /** The boat's owners, skippers and crew authorised to update it (GetKeelboatMembers keys). */
    private JSONObject keelboatMembers(JSONObject boat) throws JSONException {
        JSONObject o = pick(boat, "KeelboatName", "Design", "SailNo");
        for (String role : new String[]{"Owners", "Skippers", "AuthorizeToUpdate"}) {
            JSONArray refs = new JSONArray();
            for (JSONObject c : each(where(boat.getJSONArray("_crew"), role.equals("Owners") ? "IsOwner"
                    : role.equals("Skippers") ? "IsSkipper" : role, true))) {
                JSONObject m = must("members", "MemberId", c.opt("MemberId"));
                refs.put(new JSONObject().put("CrewId", str(c.opt("MemberId"))).put("CrewName", m.optString("FirstName") + " " + m.optString("LastName")));
            }
            o.put(role, refs);
        }
        return o;
    }

    /** Changes a keel boat's details (UpdateBoatFragment's form). */
    private JSONObject updateKeelboat(JSONObject body) throws JSONException {
        JSONObject boat = keelboat(body.optString("KeelboatId"));
        boat.put("KeelboatName", body.optString("Name")).put("Rig", body.optString("RigId")).put("KiteRig", body.optString("KiteRigId"));
        for (String key : new String[]{"SailNo", "LaunchYear", "Design", "Draft", "Beam", "LOA", "LWL", "MastHeight", "Displacement", "HullColour"}) {
            boat.put(key, body.optString(key));
        }
        return message("Keelboat updated");
    }

    /**
     * PUT PostKeelboatMember (adds a club member to the crew) or UpdateKeelboatMember (changes a crew
     * member's roles), form-encoded, with the crew token.
     */
    private JSONObject keelboatMember(JSONObject body, boolean add) throws JSONException {
        JSONObject boat = keelboat(body.optString("KeelboatId"));
        needCrewToken(boat, body.optString("TokenId"));
        JSONObject member = find("members", "MemberId", body.optString("MemberId"));
        JSONObject crew = crewOf(boat, body.optString("MemberId"));
        if (member == null || !str(member.opt("ClubId")).equals(str(boat.opt("_club"))) || (crew == null && !add)) {
            throw new Fail(404, "No such member");
        } else if (crew == null) {
            boat.getJSONArray("_crew").put(crew = new JSONObject().put("MemberId", member.opt("MemberId")));
        }
        crew.put("IsOwner", body.optBoolean("Owner")).put("IsSkipper", body.optBoolean("Skipper"))
                .put("AuthorizeToUpdate", body.optBoolean("AuthorisedToUpdate")).put("IsCrew", body.optBoolean("Crew"));
        return message(member.optString("FirstName") + " " + member.optString("LastName") + (add ? " added to the crew" : " updated"));
    }

    /** Removes a member from the boat's crew. */
    private JSONObject deleteCrew(JSONObject body) throws JSONException {
        JSONObject boat = keelboat(body.optString("KeelboatId"));
        needCrewToken(boat, body.optString("TokenId"));
        JSONArray crew = boat.getJSONArray("_crew");
        for (int i = 0; i < crew.length(); i++) {
            if (str(crew.getJSONObject(i).opt("MemberId")).equals(body.optString("MemberId"))) {
                crew.remove(i);
                return message("Crew member removed");
            }
        }
        throw new Fail(404, "Not in the crew");
    }

    /** Registers a guest (Sail Pass) as a member marked "_guest" and adds them to the boat's crew. */
    private JSONObject sailPass(JSONObject body) throws JSONException {
        JSONObject boat = keelboat(body.optString("KeelboatId"));
        needCrewToken(boat, body.optString("TokenId"));
        String first = body.optString("FirstName").trim(), last = body.optString("LastName").trim();
        if (first.isEmpty() || last.isEmpty()) {
            throw new Fail(400, "First and last name are required");
        }
        int id = nextId("members", "MemberId");
        data.getJSONArray("members").put(new JSONObject().put("MemberId", id).put("ClubId", boat.opt("_club"))
                .put("FirstName", first).put("LastName", last).put("MobilePhone", body.optString("Phone")).put("HomePhone", "")
                .put("PartnerName", "").put("Children", "[]").put("Email", body.optString("Email"))
                .put("DisplayMobilePhone", false).put("DisplayEmail", false).put("_guest", true)
                .put("_gender", body.optString("GenderId")).put("_dateOfBirth", body.optString("DateOfBirth"))
                .put("_postCode", body.optString("PostCode")).put("_country", body.optString("Country")));
        boat.getJSONArray("_crew").put(new JSONObject().put("MemberId", id).put("IsOwner", false).put("IsSkipper", false)
                .put("AuthorizeToUpdate", false).put("IsCrew", true));
        return message(first + " " + last + " added successfully");
    }

    /** The race's start and the boats with a start time or an entry (PursuitBoat keys); a boat without a start time has no StartTime. */
    private JSONObject pursuitBoats(JSONObject race) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject boat : each(where("keelboats", "_club", race.opt("_club")))) {
            String id = boat.optString("KeelboatId");
            String start = race.getJSONObject("_starts").optString(id);
            boolean entered = race.getJSONObject("_entries").has(id);
            if (!start.isEmpty() || entered) {
                JSONObject o = new JSONObject().put("BoatId", id).put("BoatName", boat.optString("KeelboatName")).put("Entered", entered);
                list.put(start.isEmpty() ? o : o.put("StartTime", start));
            }
        }
        return pick(race, "ActualStartTime", "CourseDescription").put("PursuitBoatList", list);
    }

    /** Whether the boat is entered in the race and with which crew (GetKeelboatRaceMembers keys). */
    private JSONObject raceMembers(JSONObject race, JSONObject boat) throws JSONException {
        JSONArray ids = race.getJSONObject("_entries").optJSONArray(boat.optString("KeelboatId"));
        JSONArray crews = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject m = must("members", "MemberId", ids.get(i));
            crews.put(new JSONObject().put("MemberId", str(ids.get(i))).put("CrewName", m.optString("FirstName") + " " + m.optString("LastName")));
        }
        return pick(boat, "KeelboatId", "KeelboatName", "Design", "SailNo").put("RaceId", race.optString("RaceId"))
                .put("BoatEntered", ids != null).put("Crews", crews);
    }

    /** Enters the boat in the race with the given crew (no crew withdraws the entry). */
    private JSONObject enterRace(JSONObject body) throws JSONException {
        JSONObject race = find("races", "RaceId", body.optString("RaceId"));
        JSONObject boat = find("keelboats", "KeelboatId", body.optString("KeelboatId"));
        if (race == null || boat == null || !race.optBoolean("Active")) {
            throw new Fail(404, "The race or the boat is not open for entries");
        }
        JSONArray given = body.optJSONArray("MemberIds"), ids = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            ids.put(str(given.get(i)));
        }
        String boatName = boat.optString("KeelboatName"), raceName = race.optString("RaceName");
        if (ids.length() == 0) {
            race.getJSONObject("_entries").remove(boat.optString("KeelboatId"));
            return message(boatName + " has been withdrawn from " + raceName);
        }
        race.getJSONObject("_entries").put(boat.optString("KeelboatId"), ids);
        return message(boatName + " has been entered in " + raceName);
    }

    /** Replaces a boat document's image (base64, then served under /files/) and expiry date. */
    private JSONObject keelboatDocument(JSONObject body, String host) throws JSONException {
        JSONObject boat = keelboat(body.optString("KeelboatId"));
        needCrewToken(boat, body.optString("TokenId"));
        JSONObject doc = first(where(where("keelboatDocuments", "_boat", boat.optString("KeelboatId")), "DocumentId",
                body.optString("DocumentId")), "No such document");
        if (!body.optString("Image").isEmpty()) {
            byte[] image = Base64.getMimeDecoder().decode(body.optString("Image"));
            String name = "keelboat-" + boat.optString("KeelboatId") + "-document-" + doc.optString("DocumentId") + ".jpg";
            files.put(name, image);
            doc.put("DocumentURL", "http://" + host + "/files/" + name)
                    .put("DocumentSize", (image.length + 1023) / 1024 + " KB");
        }
        doc.put("ExpiryDate", body.optString("ExpiryDate")).put("UpdatedTime", now(DATE_TIME));
        return message("Document updated successfully");
    }

    private static String at(String[] p, int i) {
        return i < p.length ? p[i] : "";
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(Calendar.getInstance().getTime());
    }

    /** The value, or the error answer when it is null. */
    private static <T> T need(T value, int code, String message) {
        if (value == null) {
            throw new Fail(code, message);
        }
        return value;
    }

    /** The {"Message": text} object the app's screens read. */
    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("Message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The objects of an array (none for null). */
    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** The rows whose key has the value, compared as text (a null value matches rows without the key). */
    private static JSONArray where(JSONArray rows, String key, Object value) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : each(rows)) {
            if (str(o.opt(key)).equals(str(value))) {
                list.put(o);
            }
        }
        return list;
    }

    private JSONArray where(String collection, String key, Object value) throws JSONException {
        return where(data.getJSONArray(collection), key, value);
    }

    private JSONObject find(String collection, String key, Object value) throws JSONException {
        JSONArray list = where(collection, key, value);
        return list.length() == 0 ? null : list.getJSONObject(0);
    }

    /** The first row, or a 404 answer when there is none. */
    private static JSONObject first(JSONArray rows, String message) throws JSONException {
        return rows.length() > 0 ? rows.getJSONObject(0) : need(null, 404, message);
    }

    private JSONObject must(String collection, String key, Object value) throws JSONException {
        return first(where(collection, key, value), "No " + key + " " + value);
    }

    private int nextId(String collection, String key) throws JSONException {
        int max = 0;
        for (JSONObject o : each(data.getJSONArray(collection))) {
            max = Math.max(max, o.optInt(key));
        }
        return max + 1;
    }

    /** A copy without the stand-in's own keys (those starting with "_"). */
    private static JSONObject out(JSONObject o) throws JSONException {
        JSONObject copy = new JSONObject();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.startsWith("_")) {
                copy.put(key, o.opt(key));
            }
        }
        return copy;
    }

    private static JSONArray out(JSONArray rows) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : each(rows)) {
            list.put(out(o));
        }
        return list;
    }

    /** A copy with only the given keys (those present). */
    private static JSONObject pick(JSONObject o, String... keys) throws JSONException {
        JSONObject copy = new JSONObject();
        for (String key : keys) {
            if (o.has(key)) {
                copy.put(key, o.opt(key));
            }
        }
        return copy;
    }

    private static JSONArray pick(JSONArray rows, String... keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject o : each(rows)) {
            list.put(pick(o, keys));
        }
        return list;
    }
}
