// Stand-in for the CRM server that can't be had here: the read feeds (query grammar, paging, Atom and JSON).
package crmstub;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves GET /sdata/{inst}j/{feed}/-/{Kind}: filters with "where", orders with "orderBy", pages with
 * "startindex"/"count" and writes an Atom feed, or JSON when the feed segment ends in "2" (the
 * Person and Opportunity id lists are always JSON).
 */
final class Feeds {

    static final String SDATA_NS = "urn:crmstub:sdata";
    static final String UNKNOWN_KIND = "<?xml version=\"1.0\" encoding=\"utf-8\"?><sdata:diagnoses xmlns:sdata=\"" + SDATA_NS
            + "\"><sdata:diagnosis><sdata:severity>Error</sdata:severity><sdata:message>Resource kind does not exist.</sdata:message>"
            + "</sdata:diagnosis></sdata:diagnoses>";
    private static final Pattern COND = Pattern.compile("\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*");
    private static final Pattern DATE_VALUE = Pattern.compile("@(.*)@");

    /** A bad "where", "orderBy", "count" or "startindex": answered with 400. */
    static final class BadQuery extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadQuery(String message) {
            super(message);
        }
    }

    /** A pre-built XML fragment (element content) with its JSON form. */
    private static final class Raw {
        final String xml;
        final Object json;

        Raw(String xml, Object json) {
            this.xml = xml;
            this.json = json;
        }
    }

    /** A child document, sent as CDATA (its attributes never hold a raw '>', so no "]]>"). */
    private static final class Doc {
        final String xml;

        Doc(String xml) {
            this.xml = xml;
        }
    }

    private static final class Entry {
        final String key;
        final Map<String, Object> fields = new LinkedHashMap<>();

        Entry(long key) {
            this.key = String.valueOf(key);
        }

        /** Empty values are left out: no empty data elements. */
        Entry put(String name, Object value) {
            if (value != null && !value.toString().isEmpty())
                fields.put(name, value);
            return this;
        }
    }

    private final Store st;

    Feeds(Store st) {
        this.st = st;
    }

    CrmStubServer.Reply serve(String feed, String kind, String host, String path, String rawQuery) {
        boolean json = feed.endsWith("2");
        Map<String, String> q = query(rawQuery);
        String k = kind.toLowerCase(Locale.ROOT);
        String family;
        List<JSONObject> rows = new ArrayList<>();
        boolean withDeleted = k.endsWith("delta");
        switch (k) {
            case "mpersonalldetails":
            case "mpersonalldetailsdelta":
            case "vperson":
            case "person":
                family = "person";
                rows.addAll(st.table("persons"));
                break;
            case "moppolist":
            case "moppolistdelta":
            case "opportunity":
                family = "oppo";
                rows.addAll(st.table("opportunities"));
                break;
            case "mcalendarview":
                family = "comm";
                rows.addAll(st.table("communications"));
                break;
            default:
                return CrmStubServer.Reply.xml(200, UNKNOWN_KIND);
        }
        if (k.equals("person") || k.equals("opportunity"))
            json = true;
        if (!withDeleted)
            rows.removeIf(Store::deleted);
        List<Object[]> conds = parseWhere(family, q.get("where"));
        rows.removeIf(r -> !matches(family, r, conds));
        sort(family, rows, q.get("orderby"));

        int start = intParam(q, "startindex", 1);
        int count = intParam(q, "count", 100);
        if (count < 0)
            throw new BadQuery("count < 0");
        start = Math.max(start, 1);
        int size = st.pageSize > 0 ? Math.min(count, st.pageSize) : count;
        int total = rows.size();
        int from = Math.min(start - 1, total);
        int to = Math.min(total, from + size);
        List<JSONObject> page = rows.subList(from, to);
        String next = to < total && size > 0 ? pageUrl(host, path, q, to + 1) : null;

        List<Entry> entries = new ArrayList<>();
        for (JSONObject r : page)
            entries.add(entry(k, r));
        if (json)
            return CrmStubServer.Reply.json(200, jsonFeed(entries, total, start, size, next));
        return CrmStubServer.Reply.atom(200, atomFeed(k, entries, total, start, size, pageUrl(host, path, q, start), next));
    }

    // ---- entries

    private Entry entry(String kind, JSONObject r) {
        switch (kind) {
            case "mpersonalldetails":
            case "mpersonalldetailsdelta":
                return personEntry(r);
            case "vperson":
                return vPersonEntry(r);
            case "moppolist":
            case "moppolistdelta":
                return oppoEntry(r);
            case "mcalendarview":
                return calendarEntry(r);
            default:
                return new Entry(r.optLong("id"));
        }
    }

    private Entry personEntry(JSONObject p) {
        long id = p.optLong("id");
        Entry e = new Entry(id);
        long companyId = p.optLong("companyId", 0);
        e.put("pers_personid", String.valueOf(id))
                .put("pers_salutation", p.optString("salutation"))
                .put("pers_firstname", p.optString("firstName"))
                .put("pers_middlename", p.optString("middleName"))
                .put("pers_lastname", p.optString("lastName"))
                .put("pers_gender", p.optString("gender"))
                .put("pers_title", p.optString("title"))
                .put("pers_department", p.optString("department"))
                .put("pers_website", p.optString("website"))
                .put("pers_createddate", zoned(p.optString("created")))
                .put("pers_deleted", Store.deleted(p) ? "1" : "0")
                .put("comp_companyid", companyId > 0 ? String.valueOf(companyId) : "")
                .put("comp_name", companyId > 0 ? st.companyName(companyId) : "")
                .put("plink_persprimaryuserid", String.valueOf(p.optLong("primaryUserId")))
                .put("plink_perschannelid", String.valueOf(p.optLong("teamId")))
                .put("plink_primaryusername", st.userName(p.optLong("primaryUserId")))
                .put("plink_address", address(p))
                .put("addr_address1", p.optString("address1"))
                .put("addr_address2", p.optString("address2"))
                .put("addr_city", p.optString("city"))
                .put("addr_state", p.optString("state"))
                .put("addr_postcode", p.optString("postcode"))
                .put("emai_emailaddress", p.optString("email"))
                .put("phon_mobilenumber", p.optString("mobile"))
                .put("phon_businesscountrycode", p.optString("phoneCountry"))
                .put("phon_businessareacode", p.optString("phoneArea"))
                .put("phon_businessnumber", p.optString("phoneNumber"))
                .put("plink_maxupdateddate", Store.stamp(st.maxUpdatedPerson(p)));

        StringBuilder notes = new StringBuilder();
        for (JSONObject n : st.table("notes"))
            if (!Store.deleted(n) && n.optInt("foreignTableId") == 13 && n.optLong("foreignId") == id)
                notes.append("<note note_createddate=\"").append(attr(zoned(n.optString("created"))))
                        .append("\" Note_Note=\"").append(attr(n.optString("text"))).append("\"/>");
        if (notes.length() > 0)
            e.put("plink_persnotes", new Doc("<notes>" + notes + "</notes>"));

        StringBuilder comms = new StringBuilder();
        for (JSONObject c : st.table("communications"))
            if (!Store.deleted(c) && c.optLong("personId", -1) == id) {
                comms.append("<communication");
                attrs(comms, "comm_action", c.optString("action"), "comm_status", c.optString("status"),
                        "comm_subject", c.optString("subject"), "comm_note", c.optString("note"),
                        "comm_createddate", c.optString("created"));
                comms.append("/>");
            }
        if (comms.length() > 0)
            e.put("plink_perscommunications", new Doc("<communications>" + comms + "</communications>"));

        StringBuilder oppos = new StringBuilder();
        for (JSONObject o : st.table("opportunities"))
            if (!Store.deleted(o) && o.optLong("personId", -1) == id) {
                oppos.append("<opportunity");
                attrs(oppos, "oppo_description", o.optString("description"), "oppo_forecast", o.optString("forecast"),
                        "oppo_note", o.optString("note"), "oppo_stage", o.optString("stage"),
                        "oppo_status", o.optString("status"), "createddate", zoned(o.optString("created")));
                oppos.append("/>");
            }
        if (oppos.length() > 0)
            e.put("plink_persopportunities", new Doc("<opportunities>" + oppos + "</opportunities>"));
        return e;
    }

    private Entry vPersonEntry(JSONObject p) {
        Entry e = new Entry(p.optLong("id"));
        long companyId = p.optLong("companyId", 0);
        e.put("pers_personid", String.valueOf(p.optLong("id")))
                .put("pers_companyid", companyId > 0 ? String.valueOf(companyId) : "")
                .put("pers_primaryuserid", String.valueOf(p.optLong("primaryUserId")))
                .put("pers_channelid", String.valueOf(p.optLong("teamId")))
                .put("pers_salutation", p.optString("salutation"))
                .put("pers_firstname", p.optString("firstName"))
                .put("pers_middlename", p.optString("middleName"))
                .put("pers_lastname", p.optString("lastName"))
                .put("pers_gender", p.optString("gender"))
                .put("pers_title", p.optString("title"))
                .put("pers_department", p.optString("department"))
                .put("pers_website", p.optString("website"))
                .put("pers_emailaddress", p.optString("email"))
                .put("pers_phonecountrycode", p.optString("phoneCountry"))
                .put("pers_phoneareacode", p.optString("phoneArea"))
                .put("pers_phonenumber", p.optString("phoneNumber"))
                .put("pers_createddate", zoned(p.optString("created")))
                .put("pers_updateddate", p.optString("updated"))
                .put("pers_deleted", Store.deleted(p) ? "1" : "0");
        extras(e, p, "pers_");
        return e;
    }

    private Entry oppoEntry(JSONObject o) {
        long id = o.optLong("id");
        long companyId = o.optLong("companyId", 0);
        long personId = o.optLong("personId", 0);
        Entry e = new Entry(id);
        e.put("plink_opportunityid", String.valueOf(id))
                .put("oppo_opportunityid", String.valueOf(id))
                .put("oppo_description", o.optString("description"))
                .put("oppo_type", o.optString("type"))
                .put("oppo_product", o.optString("product"))
                .put("oppo_source", o.optString("source"))
                .put("oppo_note", o.optString("note"))
                .put("oppo_customerref", o.optString("customerRef"))
                .put("oppo_opened", zoned(o.optString("opened")))
                .put("oppo_closed", zoned(o.optString("closed")))
                .put("oppo_status", o.optString("status"))
                .put("oppo_stage", o.optString("stage"))
                .put("oppo_forecast", o.optString("forecast"))
                .put("oppo_certainty", o.optString("certainty"))
                .put("oppo_priority", o.optString("priority"))
                .put("oppo_targetclose", zoned(o.optString("targetClose")))
                .put("oppo_currency", o.optString("currency"))
                .put("oppo_totalorders", o.optString("totalOrders"))
                .put("oppo_totalquotes", o.optString("totalQuotes"))
                .put("oppo_primarycompanyid", companyId > 0 ? st.companyName(companyId) : "")
                .put("plink_oppocompanyid", companyId > 0 ? String.valueOf(companyId) : "");
        if (personId > 0) {
            JSONObject key = new JSONObject();
            Store.put(key, "$key", String.valueOf(personId));
            e.put("oppo_primarypersonid", new Raw("<person sdata:key=\"" + personId + "\"/>", key));
        }
        e.put("oppo_assigneduserid", st.userName(o.optLong("assignedUserId")))
                .put("oppo_channelid", st.teamName(o.optLong("teamId")))
                .put("plink_oppoprimaryuserid", String.valueOf(o.optLong("assignedUserId")))
                .put("plink_oppochannelid", String.valueOf(o.optLong("teamId")))
                .put("oppo_createddate", zoned(o.optString("created")))
                .put("oppo_updateddate", Store.stamp(st.maxUpdatedOppo(o)))
                .put("oppo_deleted", Store.deleted(o) ? "1" : "0");
        extras(e, o, "oppo_");

        StringBuilder notes = new StringBuilder();
        List<Object> jsonNotes = new ArrayList<>();
        for (JSONObject n : st.table("notes"))
            if (!Store.deleted(n) && n.optInt("foreignTableId") == 10 && n.optLong("foreignId") == id) {
                String created = zoned(n.optString("created"));
                notes.append("<note note_createddate=\"").append(attr(created))
                        .append("\" Note_Note=\"").append(attr(n.optString("text"))).append("\"/>");
                Map<String, Object> jn = new LinkedHashMap<>();
                jn.put("note_createddate", created);
                jn.put("Note_Note", n.optString("text"));
                jsonNotes.add(jn);
            }
        if (notes.length() > 0)
            e.put("plink_opponotes", new Raw("<notes>" + notes + "</notes>", jsonNotes));
        return e;
    }

    private Entry calendarEntry(JSONObject c) {
        Entry e = new Entry(c.optLong("id"));
        String type = c.optString("type");
        String caption = type.equalsIgnoreCase("Appointment") ? "Appointments Only"
                : type.equalsIgnoreCase("Task") ? "Tasks Only" : type;
        JSONObject person = c.has("personId") ? st.find("persons", c.optLong("personId")) : null;
        long companyId = c.optLong("companyId", person == null ? 0 : person.optLong("companyId", 0));
        e.put("comm_communicationid", String.valueOf(c.optLong("id")))
                .put("comm_type", caption)
                .put("comm_action", c.optString("action"))
                .put("comm_status", c.optString("status"))
                .put("comm_subject", c.optString("subject"))
                .put("comm_location", c.optString("location"))
                .put("comm_note", c.optString("note"))
                .put("comm_datetime", zoned(c.optString("datetime")))
                .put("comm_todatetime", zoned(c.optString("todatetime")));
        if (person != null)
            e.put("pers_personid", String.valueOf(person.optLong("id")))
                    .put("pers_firstname", person.optString("firstName"))
                    .put("pers_lastname", person.optString("lastName"));
        e.put("comp_name", companyId > 0 ? st.companyName(companyId) : "");
        return e;
    }

    private static void extras(Entry e, JSONObject r, String prefix) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = r.keys(); it.hasNext();) {
            String key = it.next();
            if (key.startsWith(prefix) && !e.fields.containsKey(key))
                keys.add(key);
        }
        keys.sort(null);
        for (String key : keys)
            e.put(key, r.optString(key));
    }

    private static String address(JSONObject p) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[] {"address1", "address2", "city", "state", "postcode", "country"}) {
            String v = p.optString(k).trim();
            if (!v.isEmpty())
                sb.append(sb.length() > 0 ? ", " : "").append(v);
        }
        return sb.toString();
    }

    /** A stored wall-clock time as a displayed date: yyyy-MM-ddTHH:mm:ss+0000. */
    private static String zoned(String stored) {
        LocalDateTime t = Store.parse(stored);
        return t == null ? "" : Store.stamp(t) + "+0000";
    }

    // ---- query grammar

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq)).trim().toLowerCase(Locale.ROOT);
            String value = eq < 0 ? "" : decode(part.substring(eq + 1)).trim();
            q.putIfAbsent(name, value);
        }
        return q;
    }

    /** Percent-decoding only ('+' stays '+'); a broken escape is a bad query. */
    private static String decode(String s) {
        byte[] out = new byte[s.length() * 3];
        int n = 0;
        byte[] in = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%') {
                if (i + 2 >= in.length)
                    throw new BadQuery("bad escape");
                try {
                    out[n++] = (byte) Integer.parseInt(new String(in, i + 1, 2, StandardCharsets.US_ASCII), 16);
                } catch (NumberFormatException e) {
                    throw new BadQuery("bad escape");
                }
                i += 2;
            } else {
                out[n++] = in[i];
            }
        }
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        if (v == null || v.isEmpty())
            return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new BadQuery(name + " is not a number");
        }
    }

    /** Each condition: {field, op, value (Long or LocalDateTime)}. */
    private List<Object[]> parseWhere(String family, String where) {
        List<Object[]> conds = new ArrayList<>();
        if (where == null || where.isEmpty())
            return conds;
        for (String part : where.split("(?i)\\s+and\\s+")) {
            Matcher m = COND.matcher(part);
            if (!m.matches())
                throw new BadQuery("bad condition: " + part);
            String field = m.group(1).toLowerCase(Locale.ROOT);
            String op = m.group(2).toLowerCase(Locale.ROOT);
            if (!op.matches("eq|ne|ge|le|gt|lt"))
                throw new BadQuery("bad operator: " + op);
            Object value;
            Matcher d = DATE_VALUE.matcher(m.group(3));
            if (m.group(3).matches("-?\\d+")) {
                value = Long.parseLong(m.group(3));
            } else if (d.matches() && Store.parse(d.group(1)) != null) {
                value = Store.parse(d.group(1));
            } else {
                throw new BadQuery("bad value: " + m.group(3));
            }
            Object type = field(family, field, null);
            if (type instanceof List ? !(value instanceof Long) : type.getClass() != value.getClass())
                throw new BadQuery("wrong value type for " + field);
            conds.add(new Object[] {field, op, value});
        }
        return conds;
    }

    private boolean matches(String family, JSONObject r, List<Object[]> conds) {
        for (Object[] c : conds) {
            Object have = field(family, (String) c[0], r);
            String op = (String) c[1];
            Object want = c[2];
            boolean ok;
            if (have instanceof List) {
                if (!(op.equals("eq") || op.equals("ne")))
                    throw new BadQuery("only eq and ne on " + c[0]);
                ok = ((List<?>) have).contains(want) == op.equals("eq");
            } else if (have == null) {
                ok = op.equals("ne");
            } else {
                @SuppressWarnings("unchecked")
                int cmp = ((Comparable<Object>) have).compareTo(want);
                ok = op.equals("eq") ? cmp == 0 : op.equals("ne") ? cmp != 0 : op.equals("ge") ? cmp >= 0
                        : op.equals("le") ? cmp <= 0 : op.equals("gt") ? cmp > 0 : cmp < 0;
            }
            if (!ok)
                return false;
        }
        return true;
    }

    private void sort(String family, List<JSONObject> rows, String orderBy) {
        Comparator<JSONObject> cmp = Comparator.comparingLong(r -> r.optLong("id"));
        if (orderBy != null && !orderBy.isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            if (parts.length > 2 || (parts.length == 2 && !parts[1].matches("(?i)asc|desc")))
                throw new BadQuery("bad orderBy: " + orderBy);
            String field = parts[0].toLowerCase(Locale.ROOT);
            if (field(family, field, null) instanceof List)
                throw new BadQuery("cannot order by " + field);
            Map<JSONObject, Object> keys = new HashMap<>();
            for (JSONObject r : rows)
                keys.put(r, field(family, field, r));
            @SuppressWarnings("unchecked")
            Comparator<JSONObject> byField = Comparator.comparing(r -> (Comparable<Object>) keys.get(r),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            if (parts.length == 2 && parts[1].equalsIgnoreCase("desc"))
                byField = byField.reversed();
            cmp = byField.thenComparing(cmp);
        }
        rows.sort(cmp);
    }

    /**
     * The value a filter or sort field has in a record: Long, LocalDateTime, List of Long (user
     * links) or null. With a null record: a value of the field's type (400 if there is no such field).
     */
    private Object field(String family, String field, JSONObject r) {
        String key;
        boolean date = false;
        switch (family + "." + field) {
            case "person.plink_persprimaryuserid": case "person.pers_primaryuserid":
                key = "primaryUserId"; break;
            case "person.plink_perschannelid": case "person.pers_channelid":
                key = "teamId"; break;
            case "person.pers_personid": case "person.plink_personid":
                key = "id"; break;
            case "person.pers_companyid": case "person.comp_companyid":
                key = "companyId"; break;
            case "person.pers_updateddate": case "comm.comm_updateddate":
                key = "updated"; date = true; break;
            case "person.pers_createddate": case "oppo.oppo_createddate": case "comm.comm_createddate":
                key = "created"; date = true; break;
            case "person.plink_maxupdateddate":
                return r == null ? LocalDateTime.MIN : st.maxUpdatedPerson(r);
            case "oppo.plink_maxupdateddate": case "oppo.oppo_updateddate":
                return r == null ? LocalDateTime.MIN : st.maxUpdatedOppo(r);
            case "oppo.plink_oppoprimaryuserid": case "oppo.oppo_assigneduserid":
                key = "assignedUserId"; break;
            case "oppo.plink_oppochannelid": case "oppo.oppo_channelid":
                key = "teamId"; break;
            case "oppo.oppo_opportunityid": case "oppo.plink_opportunityid":
                key = "id"; break;
            case "oppo.oppo_primarypersonid":
                key = "personId"; break;
            case "oppo.oppo_primarycompanyid": case "oppo.plink_oppocompanyid":
                key = "companyId"; break;
            case "comm.comm_communicationid":
                key = "id"; break;
            case "comm.pers_personid": case "comm.comm_personid":
                key = "personId"; break;
            case "comm.comm_datetime":
                key = "datetime"; date = true; break;
            case "comm.comm_todatetime":
                key = "todatetime"; date = true; break;
            case "comm.cmli_comm_userid": {
                List<Long> ids = new ArrayList<>();
                if (r == null)
                    return ids;
                org.json.JSONArray a = r.optJSONArray("userIds");
                for (int i = 0; a != null && i < a.length(); i++)
                    ids.add(a.optLong(i));
                return ids;
            }
            default:
                throw new BadQuery("unknown field: " + field);
        }
        if (r == null)
            return date ? LocalDateTime.MIN : (Object) 0L;
        if (!r.has(key) || r.optString(key).isEmpty())
            return null;
        return date ? Store.parse(r.optString(key)) : (Object) r.optLong(key);
    }

    // ---- wrappers

    private static String pageUrl(String host, String path, Map<String, String> q, int startIndex) {
        StringBuilder sb = new StringBuilder("http://").append(host).append(path).append('?');
        if (q.containsKey("count"))
            sb.append("count=").append(encode(q.get("count"))).append('&');
        sb.append("startindex=").append(startIndex);
        if (q.containsKey("where"))
            sb.append("&where=").append(encode(q.get("where")));
        if (q.containsKey("orderby"))
            sb.append("&orderBy=").append(encode(q.get("orderby")));
        return sb.toString();
    }

    /** Single percent-encoding: space as %20, never '+'; keeps letters, digits and -._~@: */
    private static String encode(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~@:".indexOf(c) >= 0)
                sb.append((char) c);
            else
                sb.append(String.format("%%%02X", c));
        }
        return sb.toString();
    }

    private static String atomFeed(String kind, List<Entry> entries, int total, int start, int size, String self, String next) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:sdata=\"").append(SDATA_NS)
                .append("\" xmlns:opensearch=\"http://a9.com/-/spec/opensearch/1.1/\">");
        sb.append("<opensearch:totalResults>").append(total).append("</opensearch:totalResults>");
        sb.append("<opensearch:startIndex>").append(start).append("</opensearch:startIndex>");
        sb.append("<opensearch:itemsPerPage>").append(size).append("</opensearch:itemsPerPage>");
        sb.append("<link rel=\"self\" href=\"").append(attr(self)).append("\"/>");
        if (next != null)
            sb.append("<link rel=\"next\" href=\"").append(attr(next)).append("\"/>");
        for (Entry e : entries) {
            sb.append("<entry><sdata:payload><").append(kind).append(" sdata:key=\"").append(e.key).append("\">");
            for (Map.Entry<String, Object> f : e.fields.entrySet()) {
                sb.append('<').append(f.getKey()).append('>');
                Object v = f.getValue();
                if (v instanceof Raw)
                    sb.append(((Raw) v).xml);
                else if (v instanceof Doc)
                    sb.append("<![CDATA[").append(((Doc) v).xml).append("]]>");
                else
                    sb.append(text(v.toString()));
                sb.append("</").append(f.getKey()).append('>');
            }
            sb.append("</").append(kind).append("></sdata:payload></entry>");
        }
        return sb.append("</feed>").toString();
    }

    private static String jsonFeed(List<Entry> entries, int total, int start, int size, String next) {
        Map<String, Object> feed = new LinkedHashMap<>();
        feed.put("$totalResults", total);
        feed.put("$startIndex", start);
        feed.put("$itemsPerPage", size);
        List<Object> resources = new ArrayList<>();
        for (Entry e : entries) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("$key", e.key);
            for (Map.Entry<String, Object> f : e.fields.entrySet()) {
                Object v = f.getValue();
                res.put(f.getKey(), v instanceof Raw ? ((Raw) v).json : v instanceof Doc ? ((Doc) v).xml : v);
            }
            resources.add(res);
        }
        feed.put("$resources", resources);
        if (next != null)
            feed.put("$next", next);
        return CrmStubServer.json(feed);
    }

    // ---- XML text rules

    /** Attribute value: &amp; &quot; &#60; &#62; and line breaks as &#x0A; (one-line bodies). */
    static String attr(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '<': sb.append("&#60;"); break;
                case '>': sb.append("&#62;"); break;
                case '\n': sb.append("&#x0A;"); break;
                case '\r': sb.append("&#x0D;"); break;
                case '\t': sb.append("&#x09;"); break;
                default: sb.append(c < 0x20 ? ' ' : c);
            }
        }
        return sb.toString();
    }

    /**
     * Element text: readers keep only the first text chunk, so text holding & < > goes whole into
     * CDATA rather than through entities, and a line break becomes a space.
     */
    static String text(String s) {
        String t = s.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' ');
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < t.length(); i++)
            clean.append(t.charAt(i) < 0x20 ? ' ' : t.charAt(i));
        t = clean.toString();
        if (t.indexOf('&') < 0 && t.indexOf('<') < 0 && t.indexOf('>') < 0)
            return t;
        return "<![CDATA[" + t.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }

    private static void attrs(StringBuilder sb, String... pairs) {
        for (int i = 0; i + 1 < pairs.length; i += 2)
            if (pairs[i + 1] != null && !pairs[i + 1].isEmpty())
                sb.append(' ').append(pairs[i]).append("=\"").append(attr(pairs[i + 1])).append('"');
    }
}
