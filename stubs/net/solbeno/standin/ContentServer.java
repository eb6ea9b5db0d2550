// Stand-in for the Solbeno content server (http://api.service.example/api/android2/ and
// .../api/content/). It answers every endpoint the app calls, computed from the catalogue in
// stubs/catalogue/ (catalogue.json + media/) and from what the app sends. What the app posts is
// kept in memory and reported with one line on stdout per request.
// Settings (system properties, read on every request):
//   standin.catalogue=<dir>           catalogue directory (default stubs/catalogue)
//   standin.upgrade=available|required
//   standin.disabled=true             site disabled (maintenance)
//   standin.motd=<html>               home message of the day
//   standin.logqueue=<n>              logger_queue_size (default from the catalogue)
//   standin.tasks=run_db_cleanup,run_media_scan,run_cache_clean_up
//   standin.status=<code>             answer every request with this HTTP status (e.g. 503: server down)
//   standin.status.<endpoint>=<code>  answer that endpoint's requests so (e.g. standin.status.dbupgrade=503)
//   standin.interstitial=admob,mopub  ad_config_interstitial providers (refresh_time from the catalogue)
//   standin.adsource=admob|mopub      ad_source (default from the catalogue, "none"); with ads, search pages
//                                     carry the catalogue's in-list ads unless the app says they failed
// Run alone: java -cp <classes>:<android-all.jar> net.solbeno.standin.ContentServer [port]
package net.solbeno.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import com.facebook.scribe.thrift.LogEntry;

import net.solbeno.android.net.C;
import net.solbeno.log.Client;
import net.solbeno.log.Counter;
import net.solbeno.log.Event;
import net.solbeno.log.EventType;
import net.solbeno.log.Level;
import net.solbeno.log.Message;
import net.solbeno.log.Payload;
import net.solbeno.log.PayloadList;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryInputTransport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentServer implements HttpHandler {

    public static final String API = "http://api.service.example/api/android2/";
    private static final String MEDIA = API + "media/";
    private static final int[] CTYPES = {1, 4, 50};

    private final File dir;
    private final JSONObject settings;
    /** the catalogue's items by id; a test may put more */
    public final Map<Integer, JSONObject> items = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
    private final Set<String> familyFiltered = new HashSet<String>();
    /** user id -> "ctype-item_id" of the user's favourites */
    private final Map<Integer, Set<String>> favorites = new HashMap<Integer, Set<String>>();
    /** zid -> number of startups */
    private final Map<String, Integer> devices = new HashMap<String, Integer>();

    public final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> crashReports = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> flags = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> itemActions = new ArrayList<Map<String, String>>();
    public final List<Map<String, String>> searches = new ArrayList<Map<String, String>>();
    public int logPosts;
    public long logBytes;
    /** what logsink received: the payloads of the PayloadLists, and the structs in single LogEntries */
    public final List<Payload> logPayloads = new ArrayList<Payload>();
    public final List<TBase<?, ?>> logEntries = new ArrayList<TBase<?, ?>>();
    /** the client of the last X-Client header, decoded */
    public Client client;
    private String clientHeader;

    private HttpServer server;

    public ContentServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        JSONObject cat = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8));
        settings = cat.getJSONObject("settings");
        JSONArray a = settings.getJSONArray("family_filtered_categories");
        for (int i = 0; i < a.length(); i++) {
            familyFiltered.add(a.getString(i));
        }
        a = cat.getJSONArray("items");
        for (int i = 0; i < a.length(); i++) {
            items.put(a.getJSONObject(i).getInt("id"), a.getJSONObject(i));
        }
        a = cat.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject u = a.getJSONObject(i);
            users.put(u.getInt("id"), u);
            Set<String> fav = new LinkedHashSet<String>();
            JSONArray f = u.getJSONArray("favorites");
            for (int j = 0; j < f.length(); j++) {
                fav.add(f.getString(j));
            }
            favorites.put(u.getInt("id"), fav);
        }
    }

    public static ContentServer start(int port) throws IOException, JSONException {
        ContentServer s = new ContentServer(new File(System.getProperty("standin.catalogue", "stubs/catalogue")));
        // listen where the hosts file points the app's API host (127.0.0.1 in stubs/hosts)
        InetAddress address = InetAddress.getByName(new java.net.URL(API).getHost());
        s.server = HttpServer.create(new InetSocketAddress(address, port), 0);
        s.server.createContext("/", s);
        s.server.start();
        log("content server listening on " + address.getHostAddress() + ":" + port + " (" + s.items.size() + " items)");
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String status = System.getProperty("standin.status", System.getProperty("standin.status." + ex.getRequestURI().getPath().replaceFirst(".*/", "")));
            if (status != null) {
                log(status + " (standin.status) " + ex.getRequestMethod() + " " + ex.getRequestURI());
                send(ex, Integer.parseInt(status), "text/plain", "standin.status".getBytes());
                return;
            }
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean post = "POST".equals(ex.getRequestMethod());
            String base = path.startsWith("/api/content/") ? "/api/content/" : "/api/android2/";
            if (!path.startsWith(base)) {
                send(ex, 404, "text/plain", "not found".getBytes());
                return;
            }
            String ep = path.substring(base.length());
            if (ep.startsWith("media/")) {
                media(ex, ep.substring(6));
                return;
            }
            String target = ep + (query == null ? "" : "?" + query);
            // crashreport is the only call the app sends without a signature
            if (!ep.equals("crashreport") && !signed(target, post ? body : null)) {
                log("403 bad signature: " + ex.getRequestMethod() + " " + base + target);
                send(ex, 403, "text/plain", "bad signature".getBytes());
                return;
            }
            Map<String, String> q = parse(query, StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> f = parse(type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? new String(body, StandardCharsets.ISO_8859_1) : null,
                    ep.equals("crashreport") ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
            String zid = ex.getRequestHeaders().getFirst("Zid");
            String xc = ex.getRequestHeaders().getFirst("X-Client");
            if (xc != null && !xc.equals(clientHeader)) {
                clientHeader = xc;
                client = thrift(new Client(), Base64.getDecoder().decode(xc));
                log("X-Client: " + client);
            }
            switch ((base.equals("/api/content/") ? "content/" : "") + ep) {
                case "startup":
                    json(ex, startup(f));
                    break;
                case "counts":
                    String c = counts(q.get("q"), "1".equals(q.get("family_filtered")));
                    log("counts q '" + q.get("q") + "' family filtered " + q.get("family_filtered") + " -> " + c);
                    json(ex, new JSONObject().put("counts", c));
                    break;
                case "search":
                    json(ex, search(q));
                    break;
                case "suggest":
                    json(ex, suggest(q.get("kw")));
                    break;
                case "dbupgrade":
                    json(ex, dbupgrade(f));
                    break;
                case "dl":
                    download(ex, q);
                    break;
                case "rate":
                    json(ex, rate(f, zid));
                    break;
                case "content/flag":
                    flags.add(f);
                    log("flag item " + f.get("ctype") + "-" + f.get("id") + " (zcode " + f.get("zid") + ") by user "
                            + f.get("userid") + ": " + f.get("reason"));
                    json(ex, new JSONObject().put("status", "ok"));
                    break;
                case "iac":
                    itemActions.add(q);
                    log("iac item " + q.get("ctype") + "-" + q.get("itemid") + " action " + q.get("action")
                            + " subtype " + q.get("subtype") + " zid " + zid);
                    json(ex, new JSONObject().put("status", "ok"));
                    break;
                case "syncfavorites":
                    syncFavorites(ex, f);
                    break;
                case "login":
                    login(ex);
                    break;
                case "feedback":
                    feedback.add(f);
                    log("feedback #" + feedback.size() + " zid " + f.get("zid") + " email " + f.get("email")
                            + " downloads " + f.get("downloads") + " favorites " + f.get("favorites") + ": "
                            + f.get("message"));
                    json(ex, new JSONObject().put("status", "ok"));
                    break;
                case "logsink":
                    logPosts++;
                    logBytes += body.length;
                    log("logsink zid " + q.get("zid") + ": " + body.length + " bytes (post #" + logPosts + ", "
                            + logBytes + " bytes in all)");
                    if ("1".equals(q.get("n"))) { // one scribe LogEntry: "base64;" + the Thrift struct its category names
                        LogEntry entry = thrift(new LogEntry(), body);
                        String cat = (String) entry.getFieldValue(LogEntry._Fields.CATEGORY);
                        TBase<?, ?> t = cat.equals("count") ? new Counter() : cat.equals("event") ? new Event() : new Message();
                        logEntries.add(thrift(t, Base64.getDecoder().decode(((String) entry.getFieldValue(LogEntry._Fields.MESSAGE)).substring(7))));
                        log("  " + cat + ": " + t);
                    } else {
                        @SuppressWarnings("unchecked")
                        List<Payload> list = (List<Payload>) thrift(new PayloadList(), body).getFieldValue(PayloadList._Fields.PAYLOADS);
                        for (Payload p : list) {
                            logPayloads.add(p);
                            log("  " + describe(p));
                        }
                    }
                    json(ex, new JSONObject().put("status", "ok"));
                    break;
                case "crashreport":
                    crashReports.add(f);
                    String st = f.containsKey("stacktrace") ? f.get("stacktrace").split("\n")[0].trim() : "";
                    log("crashreport #" + crashReports.size() + " " + f.get("severity") + " version "
                            + f.get("version") + " model " + f.get("model") + " zid " + f.get("zid") + ": " + st);
                    send(ex, 200, "text/plain", "ok".getBytes());
                    break;
                default:
                    log("404 " + ex.getRequestMethod() + " " + base + target);
                    send(ex, 404, "text/plain", "unknown endpoint".getBytes());
            }
        } catch (Exception e) {
            log("400 " + ex.getRequestURI() + ": " + e);
            send(ex, 400, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** sig = md5hex(path-after-base [+ md5hex(raw body)] + C.ZIG); the last &sig= counts. */
    private static boolean signed(String target, byte[] body) {
        int i = target.lastIndexOf("&sig=");
        if (i < 0) {
            return false;
        }
        String sig = target.substring(i + 5).split("&")[0]; // the player appends &use_redirect=1
        String prefix = target.substring(0, i) + (body == null ? "" : md5(body));
        return sig.equals(md5((prefix + C.ZIG).getBytes(StandardCharsets.UTF_8)));
    }

    private JSONObject startup(Map<String, String> f) throws JSONException {
        String zid = f.getOrDefault("zid", "");
        if (zid.isEmpty()) {
            zid = "z" + md5((f.get("build_brand") + f.get("build_model") + f.get("build_product") + f.get("resolution")
                    + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).substring(0, 15);
        }
        devices.merge(zid, 1, Integer::sum);
        String upgrade = System.getProperty("standin.upgrade", "");
        String motd = System.getProperty("standin.motd", "");
        JSONObject r = new JSONObject()
                .put("ad_refresh_interval", settings.getInt("ad_refresh_interval"))
                .put("ad_words", settings.getString("ad_words"))
                .put("ad_source", adSource())
                .put("current_version", settings.getString("current_version"))
                .put("zid", zid)
                .put("upgrade_available", upgrade.equals("available"))
                .put("site_enabled", !Boolean.getBoolean("standin.disabled"))
                .put("msg", settings.getString("maintenance_msg"))
                .put("upgrade_required", upgrade.equals("required"))
                .put("upgrade_message", settings.getString("upgrade_message") + " (" + settings.getString("current_version")
                        + ", you have " + f.get("version_name") + ")")
                .put("upgrade_link", settings.getString("upgrade_link"))
                .put("users", Integer.toString(users.size()))
                .put("uploads", Integer.toString(items.size()))
                .put("motd_id", motd.isEmpty() ? "0" : Integer.toString(motd.hashCode() & 0x7fffffff))
                .put("motd_home", motd)
                .put("motd_dl", "")
                .put("motd_fav", "")
                .put("logger_queue_size", Integer.getInteger("standin.logqueue", settings.getInt("logger_queue_size")))
                .put("counts", counts("", "1".equals(f.get("family_filter"))));
        String interstitial = System.getProperty("standin.interstitial", "");
        if (!interstitial.isEmpty()) {
            r.put("ad_config_interstitial", new JSONObject().put("providers", interstitial)
                    .put("refresh_time", Integer.toString(settings.getInt("interstitial_refresh_time"))));
        }
        for (String task : System.getProperty("standin.tasks", "").split(",")) {
            if (!task.isEmpty()) {
                r.put(task, 1);
            }
        }
        log("startup zid " + zid + " (startup #" + devices.get(zid) + " here, app says " + f.get("startups") + ") "
                + f.get("build_brand") + " " + f.get("build_model") + " " + f.get("resolution") + " version "
                + f.get("version_name") + (f.containsKey("debug") ? " debug" : "") + " -> counts " + r.getString("counts")
                + (upgrade.isEmpty() ? "" : ", upgrade " + upgrade) + (r.getBoolean("site_enabled") ? "" : ", site disabled"));
        return r;
    }

    private String adSource() throws JSONException {
        return System.getProperty("standin.adsource", settings.getString("ad_source"));
    }

    private boolean matches(JSONObject it, int ctype, String q, boolean familyFilter, Set<String> excluded) {
        String cat = Integer.toString(it.optInt("category"));
        if (it.optInt("ctype") != ctype || excluded.contains(cat) || familyFilter && familyFiltered.contains(cat)) {
            return false;
        }
        q = q == null ? "" : q.trim().toLowerCase();
        if (q.startsWith("by:")) {
            return it.optString("username").equalsIgnoreCase(q.substring(3).trim());
        }
        String text = (it.optString("title") + " " + it.optString("tags") + " " + it.optString("description") + " "
                + it.optString("username")).toLowerCase();
        for (String word : q.split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private String counts(String q, boolean familyFilter) {
        StringBuilder sb = new StringBuilder();
        for (int ctype : CTYPES) {
            int n = 0;
            for (JSONObject it : items.values()) {
                if (matches(it, ctype, q, familyFilter, new HashSet<String>())) {
                    n++;
                }
            }
            sb.append(ctype).append('-').append(n).append(';');
        }
        return sb.toString();
    }

    /** order: 0 downloads all time, 1 last week, 2 last month, 3 newest, 4 featured */
    private JSONObject search(Map<String, String> q) throws Exception {
        searches.add(q);
        int ctype = Integer.parseInt(q.get("ctype"));
        final int order = Integer.parseInt(q.getOrDefault("order", "0"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "30"));
        Set<String> excluded = new HashSet<String>(Arrays.asList(q.getOrDefault("category_filter", "").split("-")));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject it : items.values()) {
            if (matches(it, ctype, q.get("q"), "1".equals(q.get("family_filtered")), excluded)
                    && (order != 4 || it.optBoolean("featured"))) {
                found.add(it);
            }
        }
        if (order == 3) {
            found.sort(Comparator.comparing((JSONObject it) -> it.optString("added")).reversed());
        } else if (order < 3) {
            found.sort(Comparator.comparing((JSONObject it) -> it.optJSONArray("downloads").optInt(order)).reversed());
        }
        JSONArray a = new JSONArray();
        JSONObject ads = adSource().equals("none") || "1".equals(q.get("il_ads_failed")) ? null : settings.getJSONObject("in_list_ads");
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            a.put(item(found.get(i), false));
            if (ads != null && (i + 1) % ads.getInt("every") == 0) {
                a.put(new JSONObject().put("ad", ads.getString("size")));
            }
        }
        log("search ctype " + ctype + " q '" + q.get("q") + "' order " + order + " offset " + offset + " excluded '"
                + q.get("category_filter") + "' family filtered " + q.get("family_filtered") + " in-list ads failed "
                + q.get("il_ads_failed") + " -> " + a.length() + " entries of " + found.size() + " found");
        return new JSONObject().put("items", a);
    }

    private JSONObject suggest(String kw) throws JSONException {
        kw = kw == null ? "" : kw.trim().toLowerCase();
        Set<String> s = new LinkedHashSet<String>();
        for (JSONObject it : items.values()) {
            if (kw.isEmpty() || familyFiltered.contains(Integer.toString(it.optInt("category")))) {
                continue;
            }
            if ((" " + it.optString("title").toLowerCase()).contains(" " + kw)) {
                s.add(it.optString("title"));
            }
            for (String tag : it.optString("tags").split(",")) {
                if (tag.startsWith(kw)) {
                    s.add(tag);
                }
            }
        }
        List<String> list = new ArrayList<String>(s).subList(0, Math.min(10, s.size()));
        log("suggest '" + kw + "' -> " + list);
        return new JSONObject().put("suggestions", new JSONArray(list));
    }

    /** item_key_type 0: item_ids are ids ("12-15-12-"); 1: item_ids is the sha1 of a file. */
    private JSONObject dbupgrade(Map<String, String> f) throws Exception {
        int ctype = Integer.parseInt(f.get("ctype"));
        boolean byHash = "1".equals(f.get("item_key_type"));
        Set<String> keys = new HashSet<String>(Arrays.asList(f.getOrDefault("item_ids", "").split("-")));
        JSONArray a = new JSONArray();
        for (JSONObject it : items.values()) {
            if (it.getInt("ctype") == ctype && keys.contains(byHash ? sha1(file(it.getString("file"))) : it.getString("id"))) {
                a.put(item(it, byHash));
            }
        }
        log("dbupgrade ctype " + ctype + (byHash ? " by hash " : " ids ") + f.get("item_ids") + " -> " + a.length() + " items");
        return new JSONObject().put("items", a);
    }

    /** item=<id*i*7>-<i>-<ctype*i*3>; DBUpgrade builds its fallback keys with id and ctype swapped. */
    private void download(HttpExchange ex, Map<String, String> q) throws Exception {
        String[] k = q.get("item").split("-");
        int i = Integer.parseInt(k[1]);
        int id = Integer.parseInt(k[0]) / (7 * i);
        int ctype = Integer.parseInt(k[2]) / (3 * i);
        if (ctype != 1 && ctype != 4 && ctype != 50) {
            int t = id;
            id = ctype;
            ctype = t;
        }
        JSONObject it = items.get(id);
        if (it == null || it.getInt("ctype") != ctype) {
            log("dl " + ctype + "-" + id + ": no such item");
            send(ex, 404, "text/plain", "no such item".getBytes());
            return;
        }
        boolean preview = "1".equals(q.get("pv"));
        File file = file(preview && ctype == 1 ? it.getString("large") : it.getString("file"));
        if (!preview) {
            JSONArray d = it.getJSONArray("downloads");
            for (int j = 0; j < d.length(); j++) {
                d.put(j, d.getInt(j) + 1);
            }
        }
        log("dl " + ctype + "-" + id + (preview ? " preview " : " full ") + file.getName() + " " + file.length() + " bytes"
                + (preview ? "" : ", downloads now " + it.getJSONArray("downloads").getInt(0)));
        sendFile(ex, file);
    }

    private JSONObject rate(Map<String, String> f, String zid) throws JSONException {
        JSONObject it = items.get(Integer.parseInt(f.get("item_id")));
        if (it == null || it.getInt("ctype") != Integer.parseInt(f.get("ctype"))) {
            log("rate " + f.get("ctype") + "-" + f.get("item_id") + ": no such item");
            return new JSONObject().put("status", "unknown item");
        }
        JSONArray votes = it.getJSONArray("votes");
        int v = "1".equals(f.get("rate")) ? 0 : 1;
        votes.put(v, votes.getInt(v) + 1);
        log("rate " + f.get("ctype") + "-" + f.get("item_id") + (v == 0 ? " up" : " down") + " by zid " + zid
                + " -> grade " + grade(it));
        return new JSONObject().put("status", "ok").put("grade", grade(it));
    }

    /** auth_key = <uid*13>-<ms>-<md5(uid + "#sf#" + ms)> */
    private void syncFavorites(HttpExchange ex, Map<String, String> f) throws Exception {
        String[] auth = f.getOrDefault("auth_key", "").split("-");
        int uid = auth.length == 3 ? Integer.parseInt(auth[0]) / 13 : -1;
        boolean ok = users.containsKey(uid) && md5((uid + "#sf#" + auth[1]).getBytes(StandardCharsets.UTF_8)).equals(auth[2]);
        if (!ok) {
            log("syncfavorites: bad auth_key " + f.get("auth_key"));
            send(ex, 403, "text/plain", "bad auth_key".getBytes());
            return;
        }
        Set<String> fav = favorites.get(uid);
        for (String change : f.getOrDefault("changes", "").split(",")) {
            String[] c = change.split("-");
            JSONObject it = c.length == 3 ? items.get(Integer.parseInt(c[1])) : null;
            if (it != null && it.getInt("ctype") == Integer.parseInt(c[0])) {
                if (c[2].equals("1")) {
                    fav.add(c[0] + "-" + c[1]);
                } else {
                    fav.remove(c[0] + "-" + c[1]);
                }
            }
        }
        JSONArray a = new JSONArray();
        for (String key : fav) {
            a.put(item(items.get(Integer.parseInt(key.split("-")[1])), false));
        }
        log("syncfavorites user " + users.get(uid).getString("username") + " changes \"" + f.get("changes") + "\" -> "
                + fav);
        json(ex, new JSONObject().put("favorites", a));
    }

    /** The app reads only the headers x-l (1 = logged in), x-un (display name) and x-ui (user id). */
    private void login(HttpExchange ex) throws IOException, JSONException {
        String name = ex.getRequestHeaders().getFirst("x-u");
        String password = ex.getRequestHeaders().getFirst("x-p");
        JSONObject user = null;
        for (JSONObject u : users.values()) {
            if ((u.getString("username").equalsIgnoreCase(name) || u.getString("email").equalsIgnoreCase(name))
                    && u.getString("password").equals(password)) {
                user = u;
            }
        }
        ex.getResponseHeaders().set("x-l", user == null ? "0" : "1");
        if (user != null) {
            ex.getResponseHeaders().set("x-un", user.getString("name"));
            ex.getResponseHeaders().set("x-ui", user.getString("id"));
        }
        log("login " + name + (user == null ? " failed" : " ok, user id " + user.getInt("id")) + " remember "
                + ex.getRequestHeaders().getFirst("x-r") + " zid " + ex.getRequestHeaders().getFirst("zid"));
        send(ex, 200, "text/plain", (user == null ? "0" : "1").getBytes());
    }

    private JSONObject item(JSONObject it, boolean fingerprint) throws Exception {
        int id = it.getInt("id");
        int ctype = it.getInt("ctype");
        File file = file(it.getString("file"));
        String key = downloadKey(id, ctype);
        JSONObject r = new JSONObject()
                .put("id", id)
                .put("item_id", id)
                .put("ctype", ctype)
                .put("title", it.getString("title"))
                .put("username", it.getString("username"))
                .put("tags", it.getString("tags"))
                .put("description", it.getString("description"))
                .put("size", file.length())
                .put("downloads", it.getJSONArray("downloads").getInt(0))
                .put("category", it.getInt("category"))
                .put("grade", grade(it))
                .put("zcode", (ctype == 1 ? "w" : "r") + id)
                .put("avatar_url", MEDIA + avatar(it.getString("username")))
                .put("download_url", API + "dl?item=" + key + "&pv=0");
        if (ctype == 1) {
            r.put("small_thumb_url", MEDIA + it.getString("thumb")).put("large_thumb_url", MEDIA + it.getString("large"));
        } else {
            // played without signing by the app, so the server signs it
            String pv = "dl?item=" + key + "&pv=1";
            r.put("preview_url", API + pv + "&sig=" + md5((pv + C.ZIG).getBytes(StandardCharsets.UTF_8)))
                    .put("length", it.getInt("length"));
        }
        if (fingerprint) {
            r.put("fingerprint", sha1(file));
        }
        return r;
    }

    private String avatar(String username) throws JSONException {
        for (JSONObject u : users.values()) {
            if (u.getString("username").equals(username)) {
                return u.getString("avatar");
            }
        }
        return "avatar_demo.png";
    }

    /** 0..10, from the up and down votes */
    private static double grade(JSONObject it) {
        JSONArray v = it.optJSONArray("votes");
        int all = v.optInt(0) + v.optInt(1);
        return all == 0 ? 0 : Math.round(100.0 * v.optInt(0) / all) / 10.0;
    }

    private static String downloadKey(int id, int ctype) {
        int i = 2 + (int) (Math.random() * 53);
        return (id * i * 7) + "-" + i + "-" + (ctype * i * 3);
    }

    private File file(String name) {
        return new File(new File(dir, "media"), name);
    }

    /** thumbnails, avatars: plain unsigned GETs */
    private void media(HttpExchange ex, String name) throws IOException {
        File f = file(name);
        if (!name.matches("[\\w-]+\\.(jpg|png|mp3)") || !f.isFile()) {
            log("404 media " + name);
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        sendFile(ex, f);
    }

    private static <T extends TBase<?, ?>> T thrift(T struct, byte[] b) throws TException {
        struct.read(new TBinaryProtocol(new TMemoryInputTransport(b)));
        return struct;
    }

    private static String describe(Payload p) {
        Event e = (Event) p.getFieldValue(Payload._Fields.EVENT);
        Counter c = (Counter) p.getFieldValue(Payload._Fields.COUNTER);
        if (e != null) {
            String type = Byte.toString(e.getType());
            for (EventType t : EventType.values()) {
                type = t.getValue() == e.getType() ? t.name() : type;
            }
            return "event " + type + " zid " + e.getZid() + (e.isSetItem() ? " item " + e.getItem().getCtype() + "-"
                    + e.getItem().getId() + " subtype " + e.getItem().getSubtype() : "") + (e.isSetShown() ? " shown " + e.getShownSize() + " items" : "");
        } else if (c != null) {
            return "count " + c.getFieldValue(Counter._Fields.NAME) + " +" + c.getFieldValue(Counter._Fields.AMOUNT);
        }
        Message m = (Message) p.getFieldValue(Payload._Fields.MESSAGE);
        return Level.findByValue(m.getLevel()) + " " + m.getFieldValue(Message._Fields.MESSAGE);
    }

    private static void sendFile(HttpExchange ex, File f) throws IOException {
        String n = f.getName();
        send(ex, 200, n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".png") ? "image/png" : "image/jpeg",
                Files.readAllBytes(f.toPath()));
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private static Map<String, String> parse(String s, Charset cs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String p : s == null ? new String[0] : s.split("&")) {
            int e = p.indexOf('=');
            if (!p.isEmpty()) {
                m.put(URLDecoder.decode(e < 0 ? p : p.substring(0, e), cs), e < 0 ? "" : URLDecoder.decode(p.substring(e + 1), cs));
            }
        }
        return m;
    }

    private static String md5(byte[] b) {
        return hash("MD5", b);
    }

    private static String sha1(File f) throws IOException {
        return hash("SHA-1", Files.readAllBytes(f.toPath()));
    }

    private static String hash(String algorithm, byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(b)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String line) {
        System.out.println("[standin] " + line);
    }
}
