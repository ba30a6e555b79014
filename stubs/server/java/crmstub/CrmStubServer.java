// Stand-in for the CRM server that can't be had here: HTTP transport, routing, login and column definitions.
package crmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small CRM server for the app's client code, bound to 127.0.0.1. Routes by path suffix:
 * GET …/SmartPhone/{page} (login JSON), POST …/webservices/SOAP (logon, add), GET
 * …/CustomPages/MobileExtra/MobileExtra.asp (column definitions) and GET /sdata/{inst}j/{feed}/-/{Kind}.
 * Only 200, 400, 401 and 500 are sent, every body on one line.
 */
public class CrmStubServer {

    private static final Pattern FEED_PATH = Pattern.compile("/sdata/[^/]+/([^/]+)/-/([^/]+)/?");

    /** Status, content type and one-line body of a reply. */
    static final class Reply {
        final int status;
        final String type;
        final String body;

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply xml(int status, String body) {
            return new Reply(status, "text/xml; charset=utf-8", body);
        }

        static Reply atom(int status, String body) {
            return new Reply(status, "application/atom+xml; charset=utf-8", body);
        }

        static Reply json(int status, String body) {
            return new Reply(status, "application/json; charset=utf-8", body);
        }

        static Reply text(int status, String body) {
            return new Reply(status, "text/plain; charset=utf-8", body);
        }
    }

    private final Store store;
    private final Feeds feeds;
    private final Soap soap;
    private HttpServer server;
    private ExecutorService executor;
    private final List<String> requests = new ArrayList<>();

    public CrmStubServer(JSONObject seed) {
        store = new Store(seed);
        feeds = new Feeds(store);
        soap = new Soap(store);
    }

    /** Starts serving on 127.0.0.1:port (0 = a free port). */
    public CrmStubServer start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "crm-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null)
            server.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    /** The URL to type in the login screen: the mobile app page of the "crm" install. */
    public String loginUrl() {
        return "http://127.0.0.1:" + port() + "/crm/SmartPhone/SageCRMMobileApp.asp";
    }

    /** The live records of a table (users, teams, companies, persons, opportunities, notes, communications, leads). */
    public List<JSONObject> table(String name) {
        return store.table(name);
    }

    /** Stamps updated = now. */
    public JSONObject touch(JSONObject record) {
        synchronized (store) {
            return store.touch(record);
        }
    }

    /** Makes a record a tombstone: deleted = true, updated = now. */
    public JSONObject delete(JSONObject record) {
        synchronized (store) {
            Store.put(record, "deleted", true);
            return store.touch(record);
        }
    }

    /** Method and URI of every request served so far, in order. */
    public List<String> requests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    // ---- transport

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            synchronized (store) {
                requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
                reply = route(ex, new String(body, StandardCharsets.UTF_8));
            }
        } catch (Feeds.BadQuery e) {
            reply = Reply.text(400, "Bad query: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = Reply.text(500, "Internal error: " + e);
        }
        byte[] bytes = reply.body.replace('\r', ' ').replace('\n', ' ').getBytes(StandardCharsets.UTF_8);
        if (bytes.length > 0)
            ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex, String body) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String lower = path.toLowerCase(Locale.ROOT);
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null || host.trim().isEmpty())
            host = "127.0.0.1:" + port();
        if (lower.endsWith("/webservices/soap"))
            return method.equals("POST") ? soap.handle(body) : Reply.text(400, "POST a SOAP envelope here");
        if (!method.equals("GET"))
            return Reply.text(400, "Unsupported method " + method);
        if (lower.endsWith("/custompages/mobileextra/mobileextra.asp"))
            return definitions(ex);
        Matcher feed = FEED_PATH.matcher(path);
        if (feed.matches()) {
            if (user(ex) == null)
                return Reply.text(401, "");
            return feeds.serve(feed.group(1), feed.group(2), host.trim(), path, ex.getRequestURI().getRawQuery());
        }
        int sp = lower.indexOf("/smartphone/");
        if (sp >= 0)
            return login(ex, host.trim(), path.substring(0, sp));
        return Reply.text(400, "Unknown path " + path);
    }

    /** The Basic-auth user (scheme in any case), or null. */
    private JSONObject user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.trim().toLowerCase(Locale.ROOT).startsWith("basic "))
            return null;
        try {
            String pair = new String(Base64.getMimeDecoder().decode(auth.trim().substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : store.authenticate(pair.substring(0, colon), pair.substring(colon + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- login and definitions

    private Reply login(HttpExchange ex, String host, String before) {
        JSONObject u = user(ex);
        if (u == null)
            return Reply.text(401, "");
        Map<String, Object> reply = new java.util.LinkedHashMap<>();
        reply.put("userId", String.valueOf(u.optLong("id")));
        reply.put("teamId", String.valueOf(u.optLong("teamId")));
        reply.put("domain", host);
        reply.put("installName", before.substring(before.lastIndexOf('/') + 1));
        reply.put("edition", u.optString("edition", "Professional"));
        reply.put("version", store.version);
        reply.put("userAuthenticated", true);
        reply.put("userDisabled", false);
        reply.put("userWebServicesEnabled", u.optBoolean("webServices", true));
        reply.put("userMobileAccess", u.optBoolean("mobileAccess", true));
        reply.put("CRMTimeZone", store.timeZone);
        return Reply.json(200, json(reply));
    }

    private Reply definitions(HttpExchange ex) {
        JSONObject u = user(ex);
        if (u == null)
            return Reply.text(401, "");
        String sid = null;
        String entity = null;
        String query = ex.getRequestURI().getRawQuery();
        for (String part : query == null ? new String[0] : query.split("&")) {
            int eq = part.indexOf('=');
            String name = (eq < 0 ? part : part.substring(0, eq)).trim();
            String value = eq < 0 ? "" : part.substring(eq + 1).trim();
            if (name.equalsIgnoreCase("SID"))
                sid = value;
            else if (name.equalsIgnoreCase("entity"))
                entity = value.toLowerCase(Locale.ROOT);
        }
        if (store.sessionUser(sid) != u.optLong("id"))
            return Reply.text(401, "");
        Map<String, String> cols = entity == null ? null : store.definitions.get(entity);
        if (cols == null)
            return Reply.text(400, "entity must be person or oppo");
        return Reply.json(200, json(cols));
    }

    /** JSON text of a map, its members in the map's order. */
    static String json(Map<?, ?> members) {
        return new JSONObject(members).toString();
    }

    // ---- start program

    /** Args: port, seed file. Prints the login URL and serves until killed. */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: CrmStubServer PORT SEED.json");
            System.exit(2);
        }
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
        CrmStubServer s = new CrmStubServer(seed).start(Integer.parseInt(args[0]));
        System.out.println("CRM stand-in on 127.0.0.1:" + s.port());
        System.out.println("Login URL: " + s.loginUrl());
        for (JSONObject u : s.table("users"))
            System.out.println("  user " + u.optString("username") + " / " + u.optString("password")
                    + (u.optBoolean("disabled", false) ? " (disabled)" : ""));
    }
}
