// Stand-in for the CRM server that can't be had here: the SOAP web service (logon and add uploads).
package crmstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST …/webservices/SOAP: dispatches on the first element inside the SOAP Body. "logon" checks
 * the credentials and opens a session; "add" stores a person, company (with its people), lead,
 * note or communication for a live session and answers with the new crm ids.
 */
final class Soap {

    private static final String ENVELOPE_OPEN = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final String ENVELOPE_CLOSE = "</soap:Body></soap:Envelope>";

    /** A request the service refuses: answered with a SOAP Fault and 500. */
    private static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Store st;

    Soap(Store st) {
        this.st = st;
    }

    CrmStubServer.Reply handle(String body) {
        try {
            wellFormed(body);
            Node doc = Node.parse(body);
            Node soapBody = doc.find("body");
            Node op = soapBody == null ? null : soapBody.firstChild();
            if (op == null)
                throw new Fault("soap:Client", "No operation in the SOAP Body.");
            switch (op.local()) {
                case "logon":
                    return logon(op);
                case "add":
                    return add(doc, op);
                default:
                    throw new Fault("soap:Client", "Unsupported operation " + op.name + ".");
            }
        } catch (Fault f) {
            return CrmStubServer.Reply.xml(500, ENVELOPE_OPEN + "<soap:Fault><faultcode>" + f.code + "</faultcode><faultstring>"
                    + Feeds.text(f.getMessage()) + "</faultstring></soap:Fault>" + ENVELOPE_CLOSE);
        }
    }

    /** A request that is not well-formed XML is refused, as an XML web service does. */
    private static void wellFormed(String body) {
        try {
            javax.xml.parsers.SAXParserFactory.newInstance().newSAXParser()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(body)), new org.xml.sax.helpers.DefaultHandler());
        } catch (Exception e) {
            throw new Fault("soap:Client", "The request is not well-formed XML: " + e.getMessage());
        }
    }

    private CrmStubServer.Reply logon(Node op) {
        Node u = op.child("username");
        Node p = op.child("password");
        JSONObject user = u == null || p == null ? null : st.authenticate(u.text(), p.text());
        if (user == null)
            throw new Fault("soap:Client", "Invalid user name or password.");
        String sid = st.newSession(user);
        return CrmStubServer.Reply.xml(200, ENVELOPE_OPEN + "<logonresponsetype xmlns=\"http://tempuri.org/type\"><result><sessionid>"
                + sid + "</sessionid></result></logonresponsetype>" + ENVELOPE_CLOSE);
    }

    private CrmStubServer.Reply add(Node doc, Node op) {
        Node sidNode = doc.find("sessionid");
        long userId = st.sessionUser(sidNode == null ? null : sidNode.text().trim());
        if (userId < 0)
            throw new Fault("soap:Client", "Invalid or expired session id.");
        JSONObject user = st.find("users", userId);
        Node records = op.child("records");
        if (records == null)
            throw new Fault("soap:Client", "No records to add.");
        String entity = op.child("entityname") != null ? op.child("entityname").text().trim()
                : records.attrs.getOrDefault("xsi:type", "");
        List<Long> ids = new ArrayList<>();
        switch (entity.toLowerCase(Locale.ROOT)) {
            case "person":
                ids.add(addPerson(records, user, 0));
                break;
            case "company": {
                long companyId = addCompany(records, user);
                ids.add(companyId);
                Node people = records.child("people");
                if (people != null)
                    for (Node person : people.children("records"))
                        ids.add(addPerson(person, user, companyId));
                break;
            }
            case "lead":
                ids.add(addLead(records, user));
                break;
            case "notes":
            case "note":
                ids.add(addNote(records, user));
                break;
            case "communication":
                ids.add(addCommunication(records, user));
                break;
            default:
                throw new Fault("soap:Client", "Unknown entity " + entity + ".");
        }
        StringBuilder sb = new StringBuilder(ENVELOPE_OPEN).append("<addresponse xmlns=\"http://tempuri.org/type\"><result>");
        for (long id : ids)
            sb.append("<records><crmid>").append(id).append("</crmid></records>");
        return CrmStubServer.Reply.xml(200, sb.append("</result></addresponse>").append(ENVELOPE_CLOSE).toString());
    }

    private long addPerson(Node rec, JSONObject user, long companyId) {
        JSONObject p = new JSONObject();
        set(p, "firstName", val(rec, "firstname"));
        set(p, "lastName", val(rec, "lastname"));
        set(p, "title", val(rec, "title"));
        Store.put(p, "primaryUserId", id(rec, "primaryuserid", user.optLong("id")));
        Store.put(p, "teamId", id(rec, "channelid", user.optLong("teamId")));
        if (companyId > 0)
            Store.put(p, "companyId", companyId);
        address(p, rec);
        for (Map.Entry<String, String> phone : phones(rec).entrySet())
            set(p, phone.getKey().equalsIgnoreCase("mobile") ? "mobile" : "phoneNumber", phone.getValue());
        set(p, "email", email(rec));
        return st.insert("persons", p).optLong("id");
    }

    private long addCompany(Node rec, JSONObject user) {
        JSONObject c = new JSONObject();
        set(c, "name", val(rec, "name"));
        Store.put(c, "primaryUserId", id(rec, "primaryuserid", user.optLong("id")));
        Store.put(c, "teamId", id(rec, "channelid", user.optLong("teamId")));
        address(c, rec);
        JSONArray phones = new JSONArray();
        for (Map.Entry<String, String> phone : phones(rec).entrySet()) {
            JSONObject ph = new JSONObject();
            Store.put(ph, "type", phone.getKey());
            Store.put(ph, "number", phone.getValue());
            phones.put(ph);
        }
        Store.put(c, "phones", phones);
        set(c, "email", email(rec));
        return st.insert("companies", c).optLong("id");
    }

    private long addLead(Node rec, JSONObject user) {
        JSONObject lead = new JSONObject();
        for (Node f : rec.children(null))
            set(lead, f.name, f.text());
        Store.put(lead, "userId", user.optLong("id"));
        return st.insert("leads", lead).optLong("id");
    }

    private long addNote(Node rec, JSONObject user) {
        long foreignId = id(rec, "foreignid", 0);
        long table = id(rec, "foreigntableid", 0);
        if (foreignId <= 0 || (table != 10 && table != 13))
            throw new Fault("soap:Client", "A note needs foreignid and foreigntableid 10 or 13.");
        JSONObject n = new JSONObject();
        Store.put(n, "foreignTableId", table);
        Store.put(n, "foreignId", foreignId);
        Node text = rec.child("note");
        Store.put(n, "text", text == null ? "" : text.text());
        Store.put(n, "userId", user.optLong("id"));
        return st.insert("notes", n).optLong("id");
    }

    private long addCommunication(Node rec, JSONObject user) {
        JSONObject c = new JSONObject();
        for (String k : new String[] {"action", "type", "status", "subject", "note", "location"})
            set(c, k, val(rec, k));
        set(c, "datetime", time(val(rec, "datetime")));
        set(c, "todatetime", time(val(rec, "todatetime")));
        if (!c.has("datetime"))
            Store.put(c, "datetime", Store.stamp(Store.now()));
        for (String[] link : new String[][] {{"personid", "personId"}, {"companyid", "companyId"}, {"opportunityid", "opportunityId"}}) {
            long v = id(rec, link[0], 0);
            if (v > 0)
                Store.put(c, link[1], v);
        }
        JSONArray users = new JSONArray();
        users.put(id(rec, "userid", user.optLong("id")));
        Store.put(c, "userIds", users);
        return st.insert("communications", c).optLong("id");
    }

    /** Times as yyyy-MM-ddTHH:mm:ss from their first 19 characters (any fraction or zone dropped). */
    private static String time(String v) {
        if (v == null)
            return null;
        LocalDateTime t = Store.parse(v.length() > 19 ? v.substring(0, 19) : v);
        if (t == null)
            throw new Fault("soap:Client", "Bad date " + v + ".");
        return Store.stamp(t);
    }

    private static void address(JSONObject target, Node rec) {
        Node a = rec.child("address");
        if (a == null)
            return;
        Node r = a.child("records") != null ? a.child("records") : a;
        for (String k : new String[] {"address1", "address2", "city", "state", "postcode", "country"})
            set(target, k, val(r, k));
    }

    /** Phone type (e.g. Mobile, business) to number, in the order sent. */
    private static Map<String, String> phones(Node rec) {
        Map<String, String> phones = new LinkedHashMap<>();
        Node ph = rec.child("phone");
        if (ph != null)
            for (Node r : ph.children("records")) {
                String number = val(r, "number");
                if (number != null)
                    phones.put(val(r, "type") == null ? "business" : val(r, "type"), number);
            }
        return phones;
    }

    private static String email(Node rec) {
        Node e = rec.child("email");
        if (e == null)
            return null;
        Node r = e.child("records") != null ? e.child("records") : e;
        return val(r, "emailaddress");
    }

    /** Text of a direct child (name case-insensitive); empty counts as absent. */
    private static String val(Node rec, String name) {
        Node n = rec.child(name);
        if (n == null || n.text().trim().isEmpty())
            return null;
        return n.text();
    }

    private static long id(Node rec, String name, long fallback) {
        String v = val(rec, name);
        if (v == null)
            return fallback;
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Fault("soap:Client", "Bad " + name + " " + v + ".");
        }
    }

    private static void set(JSONObject o, String k, String v) {
        if (v != null)
            Store.put(o, k, v);
    }

    /**
     * Lenient XML tree. A '<' that does not open a well-formed tag, or opens one named like its
     * parent (a "<note>" typed into a note), is text. An end tag closes the nearest open element
     * of its name, and elements left open in between fall back to text (so a raw "<b>" in a note
     * stays in the note); an end tag with no open element is text. Entities are decoded where
     * recognised, a stray '&' is kept; CDATA is taken as is.
     */
    static final class Node {
        private static final Pattern START = Pattern.compile(
                "<([A-Za-z_][\\w.:-]*)((?:\\s+[\\w.:-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
        private static final Pattern END = Pattern.compile("</([A-Za-z_][\\w.:-]*)\\s*>");
        private static final Pattern ATTR = Pattern.compile("([\\w.:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
        private static final Pattern ENTITY = Pattern.compile("&(amp|lt|gt|quot|apos|#\\d+|#x[0-9a-fA-F]+);");

        final String name;
        final String open;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> kids = new ArrayList<>();
        private Node parent;
        private int innerEnd = -1;

        private Node(String name, String open) {
            this.name = name;
            this.open = open;
        }

        String local() {
            return name.substring(name.indexOf(':') + 1).toLowerCase(Locale.ROOT);
        }

        Node child(String localName) {
            List<Node> c = children(localName);
            return c.isEmpty() ? null : c.get(0);
        }

        /** Direct child elements with this local name (any case), or all with null. */
        List<Node> children(String localName) {
            List<Node> out = new ArrayList<>();
            for (Object k : kids)
                if (k instanceof Node && (localName == null || ((Node) k).local().equalsIgnoreCase(localName)))
                    out.add((Node) k);
            return out;
        }

        Node firstChild() {
            List<Node> c = children(null);
            return c.isEmpty() ? null : c.get(0);
        }

        /** Depth-first search by local name. */
        Node find(String localName) {
            for (Node c : children(null)) {
                if (c.local().equalsIgnoreCase(localName))
                    return c;
                Node deeper = c.find(localName);
                if (deeper != null)
                    return deeper;
            }
            return null;
        }

        /** Decoded text content; inner elements are written back as markup. */
        String text() {
            StringBuilder sb = new StringBuilder();
            for (Object k : kids) {
                if (k instanceof Node) {
                    Node n = (Node) k;
                    sb.append(n.open);
                    if (n.innerEnd >= 0)
                        sb.append(n.text()).append("</").append(n.name).append('>');
                } else {
                    sb.append(k);
                }
            }
            return sb.toString();
        }

        static Node parse(String s) {
            Node root = new Node("#document", "");
            Deque<Node> stack = new ArrayDeque<>();
            stack.push(root);
            StringBuilder text = new StringBuilder();
            int i = 0;
            int n = s.length();
            while (i < n) {
                char c = s.charAt(i);
                if (c == '<') {
                    if (s.startsWith("<![CDATA[", i)) {
                        int end = s.indexOf("]]>", i + 9);
                        end = end < 0 ? n : end;
                        text.append(s, i + 9, end);
                        i = Math.min(n, end + 3);
                        continue;
                    }
                    if (s.startsWith("<?", i) || s.startsWith("<!--", i)) {
                        int end = s.indexOf(s.startsWith("<?", i) ? "?>" : "-->", i);
                        i = end < 0 ? n : end + (s.startsWith("<?", i) ? 2 : 3);
                        continue;
                    }
                    Matcher m = END.matcher(s).region(i, n);
                    if (m.lookingAt() && open(stack, m.group(1)) != null) {
                        flush(stack, text);
                        Node target = open(stack, m.group(1));
                        while (stack.peek() != target)
                            unwind(stack.pop());
                        target.innerEnd = i;
                        stack.pop();
                        i = m.end();
                        continue;
                    }
                    m = START.matcher(s).region(i, n);
                    if (m.lookingAt() && !stack.peek().name.equalsIgnoreCase(m.group(1))) {
                        flush(stack, text);
                        Node node = new Node(m.group(1), m.group());
                        node.parent = stack.peek();
                        Matcher a = ATTR.matcher(m.group(2));
                        while (a.find())
                            node.attrs.put(a.group(1), decode(a.group(2) != null ? a.group(2) : a.group(3)));
                        stack.peek().kids.add(node);
                        if (m.group(3).isEmpty())
                            stack.push(node);
                        else
                            node.innerEnd = m.end();
                        i = m.end();
                        continue;
                    }
                    text.append(c);
                    i++;
                } else if (c == '&') {
                    Matcher m = ENTITY.matcher(s).region(i, n);
                    if (m.lookingAt()) {
                        text.append(decode(m.group()));
                        i = m.end();
                    } else {
                        text.append(c);
                        i++;
                    }
                } else {
                    text.append(c);
                    i++;
                }
            }
            flush(stack, text);
            while (stack.size() > 1)
                unwind(stack.pop());
            return root;
        }

        private static Node open(Deque<Node> stack, String name) {
            for (Node node : stack)
                if (node.name.equalsIgnoreCase(name) && !node.name.equals("#document"))
                    return node;
            return null;
        }

        private static void flush(Deque<Node> stack, StringBuilder text) {
            if (text.length() > 0)
                stack.peek().kids.add(text.toString());
            text.setLength(0);
        }

        /** An element never closed becomes text in its parent: its start tag, then its content. */
        private static void unwind(Node node) {
            List<Object> kids = node.parent.kids;
            int at = kids.indexOf(node);
            kids.remove(at);
            kids.add(at, node.open);
            kids.addAll(at + 1, node.kids);
        }

        static String decode(String s) {
            Matcher m = ENTITY.matcher(s);
            StringBuilder sb = new StringBuilder();
            int last = 0;
            while (m.find()) {
                sb.append(s, last, m.start());
                String e = m.group(1);
                switch (e) {
                    case "amp": sb.append('&'); break;
                    case "lt": sb.append('<'); break;
                    case "gt": sb.append('>'); break;
                    case "quot": sb.append('"'); break;
                    case "apos": sb.append('\''); break;
                    default:
                        try {
                            sb.appendCodePoint(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1)));
                        } catch (IllegalArgumentException bad) {
                            sb.append(m.group());
                        }
                }
                last = m.end();
            }
            return sb.append(s, last, s.length()).toString();
        }
    }
}
