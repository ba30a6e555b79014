// Stand-in for the CRM server that can't be had here: the in-memory data, seeded from a JSON file.
package crmstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tables of JSONObject records (users, teams, companies, persons, opportunities, notes,
 * communications, leads), sessions, column definitions and one id counter. Every record holds
 * "created", "updated" (CRM wall clock, UTC, yyyy-MM-ddTHH:mm:ss) and "deleted".
 * <p>
 * Seed: a JSON object with one array per table (record keys, e.g. persons:
 * id, companyId, firstName, lastName, primaryUserId, teamId, address1, city, email, mobile,
 * phoneNumber, extra "pers_*" columns; notes: foreignTableId, foreignId, text; communications:
 * action, type, datetime, personId, opportunityId, userIds [..]); "definitions": {"person"|"oppo":
 * [[column, caption], ...]}; optional "pageSize", "version", "timeZone". Times may be absolute or
 * relative to start-up: "now", "now-3d", "now+2d@10:30", "now-5h". Missing created/updated are
 * start-up minus 30 days, a missing deleted is false, a missing id comes from the counter.
 */
final class Store {

    static final String[] TABLES = {"users", "teams", "companies", "persons", "opportunities", "notes",
            "communications", "leads"};
    static final long SESSION_IDLE_MINUTES = 60;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
    private static final Pattern LENIENT = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
    private static final Pattern RELATIVE = Pattern.compile(
            "now(?:([+-]\\d+)([dhm]))?(?:@(\\d{1,2}):(\\d{2}))?");
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    final Map<String, List<JSONObject>> tables = new HashMap<>();
    final Map<String, Map<String, String>> definitions = new HashMap<>();
    final Map<String, JSONObject> sessions = new HashMap<>();
    final int pageSize;
    final String version;
    final String timeZone;
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    Store(JSONObject seed) {
        LocalDateTime start = now();
        pageSize = seed.optInt("pageSize", 0);
        version = seed.optString("version", "2021R1");
        timeZone = seed.optString("timeZone", "UTC");
        for (String t : TABLES) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray arr = seed.optJSONArray(t);
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject r = copy(arr.optJSONObject(i));
                for (String k : new String[] {"created", "updated", "datetime", "todatetime", "opened", "closed", "targetClose"}) {
                    if (r.has(k))
                        put(r, k, resolve(r.optString(k), start));
                }
                if (!r.has("created"))
                    put(r, "created", stamp(start.minusDays(30)));
                if (!r.has("updated"))
                    put(r, "updated", r.optString("created"));
                if (!r.has("deleted"))
                    put(r, "deleted", false);
                rows.add(r);
                nextId = Math.max(nextId, r.optLong("id") + 1);
            }
            tables.put(t, rows);
        }
        for (List<JSONObject> rows : tables.values())
            for (JSONObject r : rows)
                if (!r.has("id"))
                    put(r, "id", nextId++);
        for (JSONObject n : table("notes"))
            put(n, "created", uniqueNoteStamp(n));
        JSONObject defs = seed.optJSONObject("definitions");
        for (String entity : new String[] {"person", "oppo"}) {
            Map<String, String> cols = new LinkedHashMap<>();
            Object d = defs == null ? null : defs.opt(entity);
            if (d instanceof JSONArray) {
                JSONArray a = (JSONArray) d;
                for (int i = 0; i < a.length(); i++) {
                    JSONArray pair = a.optJSONArray(i);
                    if (pair != null)
                        cols.put(pair.optString(0), pair.optString(1));
                }
            } else if (d instanceof JSONObject) {
                JSONObject o = (JSONObject) d;
                for (Iterator<String> it = o.keys(); it.hasNext();) {
                    String k = it.next();
                    cols.put(k, o.optString(k));
                }
            }
            definitions.put(entity, cols);
        }
    }

    List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null)
            throw new IllegalArgumentException("no table " + name);
        return rows;
    }

    /** Adds a record with a fresh id, created = updated = now, deleted = false. */
    JSONObject insert(String tableName, JSONObject r) {
        put(r, "id", nextId++);
        String now = stamp(now());
        put(r, "created", now);
        put(r, "updated", now);
        put(r, "deleted", false);
        if (tableName.equals("notes"))
            put(r, "created", uniqueNoteStamp(r));
        table(tableName).add(r);
        return r;
    }

    JSONObject touch(JSONObject r) {
        put(r, "updated", stamp(now()));
        return r;
    }

    JSONObject find(String tableName, long id) {
        for (JSONObject r : table(tableName))
            if (r.optLong("id", -1) == id)
                return r;
        return null;
    }

    /** The user with these credentials, or null when unknown, wrong or disabled. */
    JSONObject authenticate(String username, String password) {
        for (JSONObject u : table("users"))
            if (u.optString("username").equals(username) && u.optString("password").equals(password)
                    && !deleted(u) && !u.optBoolean("disabled", false))
                return u;
        return null;
    }

    String newSession(JSONObject user) {
        StringBuilder sid = new StringBuilder();
        for (int i = 0; i < 24; i++)
            sid.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        JSONObject s = new JSONObject();
        put(s, "sid", sid.toString());
        put(s, "userId", user.optLong("id"));
        put(s, "lastUsed", stamp(now()));
        sessions.put(sid.toString(), s);
        return sid.toString();
    }

    /** The live session's user id, or -1; a live session's idle time restarts. */
    long sessionUser(String sid) {
        JSONObject s = sid == null ? null : sessions.get(sid.trim());
        if (s == null)
            return -1;
        LocalDateTime used = parse(s.optString("lastUsed"));
        if (used == null || used.plusMinutes(SESSION_IDLE_MINUTES).isBefore(now())) {
            sessions.remove(sid.trim());
            return -1;
        }
        put(s, "lastUsed", stamp(now()));
        return s.optLong("userId");
    }

    // ---- computed values

    /** Latest updated of the person, its company, notes, communications and opportunities. */
    LocalDateTime maxUpdatedPerson(JSONObject p) {
        long id = p.optLong("id");
        LocalDateTime max = parse(p.optString("updated"));
        JSONObject comp = p.has("companyId") ? find("companies", p.optLong("companyId")) : null;
        if (comp != null)
            max = later(max, parse(comp.optString("updated")));
        for (JSONObject n : table("notes"))
            if (n.optInt("foreignTableId") == 13 && n.optLong("foreignId") == id)
                max = later(max, parse(n.optString("updated")));
        for (JSONObject c : table("communications"))
            if (c.optLong("personId", -1) == id)
                max = later(max, parse(c.optString("updated")));
        for (JSONObject o : table("opportunities"))
            if (o.optLong("personId", -1) == id)
                max = later(max, parse(o.optString("updated")));
        return max;
    }

    /** Latest updated of the opportunity and its notes. */
    LocalDateTime maxUpdatedOppo(JSONObject o) {
        long id = o.optLong("id");
        LocalDateTime max = parse(o.optString("updated"));
        for (JSONObject n : table("notes"))
            if (n.optInt("foreignTableId") == 10 && n.optLong("foreignId") == id)
                max = later(max, parse(n.optString("updated")));
        return max;
    }

    String userName(long id) {
        JSONObject u = find("users", id);
        return u == null ? "" : u.optString("name", u.optString("username"));
    }

    String teamName(long id) {
        JSONObject t = find("teams", id);
        return t == null ? "" : t.optString("name");
    }

    String companyName(long id) {
        JSONObject c = find("companies", id);
        return c == null ? "" : c.optString("name");
    }

    // ---- helpers

    static boolean deleted(JSONObject r) {
        Object d = r.opt("deleted");
        return Boolean.TRUE.equals(d) || "1".equals(String.valueOf(d)) || "true".equalsIgnoreCase(String.valueOf(d));
    }

    static LocalDateTime now() {
        return LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
    }

    static String stamp(LocalDateTime t) {
        return t == null ? "" : STAMP.format(t);
    }

    /** Reads the leading yyyy-M-d[Th:m[:s]] of a text, ignoring fractions and zones; null if absent. */
    static LocalDateTime parse(String s) {
        Matcher m = s == null ? null : LENIENT.matcher(s.trim());
        if (m == null || !m.lookingAt())
            return null;
        try {
            return LocalDateTime.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Seed times: "now", "now-3d", "now+2d@10:30", "now-5h" (relative to start), or a date. */
    static String resolve(String value, LocalDateTime start) {
        Matcher m = RELATIVE.matcher(value.trim());
        if (!m.matches()) {
            LocalDateTime t = parse(value);
            return t == null ? value : stamp(t);
        }
        LocalDateTime t = start;
        if (m.group(1) != null) {
            long n = Long.parseLong(m.group(1));
            t = m.group(2).equals("d") ? t.plusDays(n) : m.group(2).equals("h") ? t.plusHours(n) : t.plusMinutes(n);
        }
        if (m.group(3) != null)
            t = t.withHour(Integer.parseInt(m.group(3))).withMinute(Integer.parseInt(m.group(4))).withSecond(0);
        return stamp(t);
    }

    /** Note creation stamps are unique across all notes: a clash moves on by a second. */
    private String uniqueNoteStamp(JSONObject note) {
        LocalDateTime t = parse(note.optString("created"));
        if (t == null)
            t = now();
        boolean clash = true;
        while (clash) {
            clash = false;
            for (JSONObject n : table("notes"))
                if (n != note && stamp(t).equals(n.optString("created"))) {
                    t = t.plusSeconds(1);
                    clash = true;
                }
        }
        return stamp(t);
    }

    private static LocalDateTime later(LocalDateTime a, LocalDateTime b) {
        return a == null ? b : b == null || a.isAfter(b) ? a : b;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return o == null ? new JSONObject() : new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
