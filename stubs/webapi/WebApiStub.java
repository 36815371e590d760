/*
 * A stand-in for the app's web API server, written for this project; it serves on loopback
 * (127.0.0.1) only. The real server is not available, so this answers the nine endpoints that
 * data/WebAPI.java calls (settings/, univ/, term/, course/, student/, info/, poll/, comment/,
 * presence/) from a JSON data file that is read again on every request, and from what was posted.
 * Point the app at it with the system property ostadyar.api.url set to baseUrl().
 *
 * Start by hand: java -cp <org.json on the class path, e.g. the Android jar>:<classes> webapi.WebApiStub [port] [dataFile]
 * (port 8080 and stubs/webapi/data.json by default; port 0 picks any free port).
 */
package webapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebApiStub {

    private static final String[] ENDPOINTS =
            {"settings", "univ", "term", "course", "student", "info", "poll", "comment", "presence"};
    private static final String[] TERM_STRINGS = {"id", "univId", "startDate", "enrollmentDate",
            "addDropDate", "dropDate", "initialEnrollmentDate", "endDate", "examsDate", "lastUpdate"};
    private static final String[] TERM_INTS = {"termId", "startDateDay", "startDateMonth",
            "startDateYear", "numberOfWeeksInNowrooz", "numberOfDeletedWeeks"};

    private final HttpServer server;
    private final File dataFile;
    /** Every request's fields by endpoint name (without the slash); presence/ keeps one map per count entry. */
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    /** Latest {present, absent} counts by courseId + "|" + studentId, as posted to presence/. */
    private final Map<String, int[]> presences = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());

    private WebApiStub(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        for (String e : ENDPOINTS)
            received.put(e, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public static WebApiStub start(int port, File dataFile) throws IOException {
        WebApiStub stub = new WebApiStub(port, dataFile);
        stub.server.start();
        return stub;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** What the endpoint ("comment" or "comment/") has received so far, oldest first. */
    public List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> list = received.get(endpoint.replace("/", ""));
        if (list == null)
            return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** The last {present, absent} counts posted for a course's student, or null. */
    public int[] presence(String courseId, String studentId) {
        return presences.get(courseId + "|" + studentId);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/webapi/data.json");
        WebApiStub stub = start(port, data);
        System.out.println("Web API stand-in on " + stub.baseUrl() + " with data " + data.getAbsolutePath());
        System.out.println("Run the app with -Dostadyar.api.url=" + stub.baseUrl());
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/api/".length()).replace("/", "");
            String body = readAll(ex.getRequestBody());
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            if (endpoint.equals("presence")) {
                answer = presence(data, body).toString();
            } else if (received.containsKey(endpoint)) {
                Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
                form.putAll(parseForm(body));
                received.get(endpoint).add(form);
                answer = answer(endpoint, data, form).toString();
            } else {
                status = 404;
                answer = "{}";
            }
        } catch (Exception e) {
            status = 500;
            answer = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String endpoint, JSONObject data, Map<String, String> f) throws Exception {
        JSONObject univ;
        switch (endpoint) {
            case "settings":
                return settings(data, f.get("version"));
            case "univ":
                univ = find(data.optJSONArray("universities"), "id", f.get("univId"));
                if (univ == null)
                    return new JSONObject().put("id", "-1").put("name", "دانشگاهی با این شناسه یافت نشد.")
                            .put("imageUrl", "").put("profId", "").put("profName", "");
                if (!loginMatches(univ, f.get("username"), f.get("password")))
                    return new JSONObject().put("id", "-1").put("name", "نام کاربری یا رمز عبور نادرست است.")
                            .put("imageUrl", "").put("profId", "").put("profName", "");
                return new JSONObject().put("id", univ.optString("id")).put("name", univ.optString("name"))
                        .put("imageUrl", univ.optString("imageUrl")).put("profId", univ.optString("profId"))
                        .put("profName", univ.optString("profName"));
            case "term":
                for (JSONObject t : list(data.optJSONArray("terms")))
                    if (t.optString("univId").equals(f.get("univId")) && t.optBoolean("active"))
                        return termJson(t);
                return new JSONObject();
            case "course": {
                JSONArray out = new JSONArray();
                univ = professor(data, f);
                if (univ == null)
                    return out;
                for (JSONObject c : list(data.optJSONArray("courses")))
                    if (c.optString("termId").equals(f.get("termId")) && c.optString("profId").equals(univ.optString("profId"))) {
                        JSONObject term = find(data.optJSONArray("terms"), "id", c.optString("termId"));
                        out.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name"))
                                .put("majorName", c.optString("majorName")).put("time", c.optString("time"))
                                .put("term", new JSONObject().put("id", c.optString("termId"))
                                        .put("termId", term == null ? 0 : term.optInt("termId")))
                                .put("prof", new JSONObject().put("id", univ.optString("profId"))
                                        .put("name", univ.optString("profName"))
                                        .put("univ", new JSONObject().put("id", univ.optString("id"))
                                                .put("name", univ.optString("name")))));
                    }
                return out;
            }
            case "student": {
                JSONArray out = new JSONArray();
                univ = professor(data, f);
                JSONObject course = find(data.optJSONArray("courses"), "id", f.get("courseId"));
                if (univ == null || course == null || !course.optString("profId").equals(univ.optString("profId")))
                    return out;
                JSONArray ids = course.optJSONArray("students");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject s = find(data.optJSONArray("students"), "id", ids.optString(i));
                    if (s != null)
                        out.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name"))
                                .put("code", s.optLong("code")));
                }
                return out;
            }
            default: // info, poll, comment: already stored; the answer says whether the login matched
                univ = find(data.optJSONArray("universities"), "id", f.get("univId"));
                return new JSONObject().put("result", univ != null && loginMatches(univ, f.get("username"), f.get("password")));
        }
    }

    /** The latest version in the data, and the highest necessity among the versions newer than the caller's. */
    private static JSONObject settings(JSONObject data, String callerVersion) throws Exception {
        long caller;
        try {
            caller = Long.parseLong(callerVersion.trim());
        } catch (Exception e) {
            caller = 0;
        }
        int latest = -1, necessity = 0;
        for (JSONObject v : list(data.optJSONArray("versions"))) {
            latest = Math.max(latest, v.optInt("version"));
            if (v.optInt("version") > caller)
                necessity = Math.max(necessity, v.optInt("upgradeNecessity"));
        }
        return latest < 0 ? new JSONObject() : new JSONObject().put("version", latest).put("upgradeNecessity", necessity);
    }

    private static JSONObject termJson(JSONObject t) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : TERM_STRINGS)
            out.put(k, t.optString(k));
        for (String k : TERM_INTS)
            out.put(k, t.optInt(k));
        return out;
    }

    /** presence/: the header entry (id = professor id, username, password) first, then the counts. */
    private JSONObject presence(JSONObject data, String body) throws Exception {
        JSONArray entries = new JSONArray(body);
        JSONObject head = entries.getJSONObject(0);
        JSONObject univ = find(data.optJSONArray("universities"), "profId", head.optString("id"));
        if (univ == null || !loginMatches(univ, head.optString("username"), head.optString("password")))
            return new JSONObject().put("result", false);
        for (int i = 1; i < entries.length(); i++) {
            JSONObject e = entries.getJSONObject(i);
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("profId", head.optString("id"));
            for (String k : new String[]{"courseId", "studentId", "presentCount", "absentCount"})
                entry.put(k, e.optString(k));
            received.get("presence").add(entry);
            presences.put(entry.get("courseId") + "|" + entry.get("studentId"),
                    new int[]{Integer.parseInt(entry.get("presentCount")), Integer.parseInt(entry.get("absentCount"))});
        }
        return new JSONObject().put("result", true);
    }

    // ---------------------------------------------------------------- helpers

    /** The university of the posted profId whose login matches the posted hashed username and password. */
    private static JSONObject professor(JSONObject data, Map<String, String> f) throws Exception {
        JSONObject univ = find(data.optJSONArray("universities"), "profId", f.get("profId"));
        return univ != null && loginMatches(univ, f.get("username"), f.get("password")) ? univ : null;
    }

    /** The data keeps the login in plain text; the app sends SHA-256 hex digests of it. */
    private static boolean loginMatches(JSONObject univ, String hashedUsername, String hashedPassword) {
        return sha256(univ.optString("username")).equalsIgnoreCase(String.valueOf(hashedUsername))
                && sha256(univ.optString("password")).equalsIgnoreCase(String.valueOf(hashedPassword));
    }

    /**
     * Exactly Utility.getSHA256: SHA-256 of the ASCII bytes, each byte written as the last two
     * decimal digits of (byte + 256), as the app does (not hexadecimal).
     */
    static String sha256(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes("ascii"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(Integer.toString((b & 0xff) + 0x100).substring(1));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) {
        for (JSONObject o : list(array))
            if (value != null && o.optString(key).equals(value))
                return o;
        return null;
    }

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            if (array.optJSONObject(i) != null)
                out.add(array.optJSONObject(i));
        return out;
    }

    private static Map<String, String> parseForm(String encoded) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty())
            return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
