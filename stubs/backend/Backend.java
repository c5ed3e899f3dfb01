// Stand-in for the app's HTTP back end (https://api.backend.example, APPLIST_URL.DOMAIN), which can't be
// reached here. The tests and the start run it on loopback (127.0.0.1) and point the app at it through the
// system property applist.server. It answers every path the API_ classes call, computing each reply from
// what is sent, the in-memory state (a member per uuid, likes, uploaded pictures, device moves) and the data
// file /backend/data.json (app info, menu, timeline entries, free page, links, profile questions).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final String API = "/native/api/20161206/";
    private static final int PAGE_SIZE = 5;
    private static final String JSON = "application/json; charset=UTF-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern Q_ID = Pattern.compile("questions\\[(\\d+)\\]\\[questionId\\]");
    private static final Pattern Q_ANSWER_ID = Pattern.compile("questions\\[(\\d+)\\]\\[answers\\]\\[(\\d+)\\]\\[answerId\\]");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9_.-]+");

    /** One member: what GetUserProfile answers, its answers per questionId and its likes. */
    private static final class Member {
        final String memberId;
        String nickname = "", image = "", birthday = "0000-00-00", parentMemberId = "";
        int sex, point;
        boolean enablePush = true;
        final Map<Integer, List<Integer>> choices = new HashMap<>(); // single / multi: chosen answerIds
        final Map<Integer, String> texts = new HashMap<>();          // char / text / date: typed answer
        final Set<Integer> likes = new HashSet<>();                   // liked timelineIds

        Member(String memberId, int point) {
            this.memberId = memberId;
            this.point = point;
        }
    }

    /** An answer other than 200 JSON: its status and a dialogMessage. */
    private static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Object lock = new Object();

    // Data file content, indexed at start.
    private final JsonObject data;
    private final Map<String, List<JsonObject>> entriesByModule = new LinkedHashMap<>(); // newest first
    private final Map<Integer, JsonObject> entriesById = new HashMap<>();
    private final List<JsonObject> questions = new ArrayList<>();

    // State, guarded by lock.
    private String newestVersion;
    private final Map<String, Member> memberByUuid = new HashMap<>();
    private final Map<String, Member> memberById = new LinkedHashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final List<String> openedPushIds = new ArrayList<>();
    private final Map<String, String> movingPasswords = new HashMap<>(); // memberId -> password
    private final Map<String, byte[]> uploads = new HashMap<>();         // file name -> JPEG bytes
    private int nextMemberNo = 100001;
    private int nextImageNo = 1;

    private Backend(int port) throws IOException {
        data = loadData();
        newestVersion = data.getAsJsonObject("appInfo").get("newestVersion").getAsString();
        for (JsonElement module : data.getAsJsonArray("timelines")) {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonElement e : module.getAsJsonObject().getAsJsonArray("entries")) {
                entries.add(e.getAsJsonObject());
                entriesById.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            entries.sort(Comparator.comparing((JsonObject e) -> str(e, "lastModified"))
                    .thenComparing(e -> e.get("id").getAsInt()).reversed());
            entriesByModule.put(module.getAsJsonObject().get("moduleId").getAsString(), entries);
        }
        for (JsonElement q : data.getAsJsonArray("questions")) {
            questions.add(q.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on port (0 = a free port) and starts serving. */
    public static Backend start(int port) throws IOException {
        Backend backend = new Backend(port);
        backend.server.start();
        return backend;
    }

    /** "http://127.0.0.1:port", no trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Overrides the data file's newest version (CheckVersion compares the sent version with it). */
    public void setNewestVersion(String version) {
        synchronized (lock) {
            newestVersion = version;
        }
    }

    /** The token RegistDevice stored for uuid, or null. */
    public String deviceToken(String uuid) {
        synchronized (lock) {
            return deviceTokens.get(uuid);
        }
    }

    /** pushIds received by RegistOpenPushNotify, in order. */
    public List<String> openedPushIds() {
        synchronized (lock) {
            return new ArrayList<>(openedPushIds);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                Map<String, String> p = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                try (InputStream in = ex.getRequestBody()) {
                    parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
                }
                reply = route(ex.getRequestURI().getPath(), p);
            } catch (HttpError e) {
                reply = json(e.status, map("dialogMessage", e.getMessage()));
            } catch (RuntimeException e) {
                reply = json(500, map("dialogMessage", "サーバーエラー: " + e));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
            if (reply.body().length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body());
                }
            }
        } finally {
            ex.close();
        }
    }

    /** Adds the pairs of a query string or x-www-form-urlencoded body (UTF-8) to p. */
    private static void parseForm(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                p.put(name, value);
            } catch (IllegalArgumentException e) {
                throw new HttpError(400, "パラメータの形式が正しくありません。");
            }
        }
    }

    private Reply route(String path, Map<String, String> p) {
        if (path.startsWith("/images/profile/")) {
            byte[] jpeg;
            synchronized (lock) {
                jpeg = uploads.get(path.substring("/images/profile/".length()));
            }
            if (jpeg == null) {
                throw notFound(path);
            }
            return new Reply(200, "image/jpeg", jpeg);
        }
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            byte[] png = SAFE_NAME.matcher(name).matches() ? resource("/backend/images/" + name) : null;
            if (png == null) {
                throw notFound(path);
            }
            return new Reply(200, "image/png", png);
        }
        if (path.startsWith("/pages/")) {
            JsonElement page = data.getAsJsonObject("pages").get(path.substring("/pages/".length()));
            if (page == null) {
                throw notFound(path);
            }
            return new Reply(200, "text/html; charset=UTF-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
        }
        synchronized (lock) {
            if (path.equals("/dbac/RegistProfileImg.php")) {
                Member m = member(p);
                return json(map("image", storeImage(m, required(p, "image"))));
            }
            if (!path.startsWith(API)) {
                throw notFound(path);
            }
            if (!p.getOrDefault("uuid", "").isEmpty()) {
                member(p); // first contact gives the uuid a member
            }
            switch (path.substring(API.length())) {
                case "CheckVersion.php": return checkVersion(p);
                case "AppInfo.php": return appInfo();
                case "ServerStatus.php": return json(map("status", "ok"));
                case "GetMenu.php": return menu();
                case "ModuleTimelineList.php": return timelineList(p);
                case "ModuleTimelineDetail.php": return timelineDetail(p);
                case "RegistIine.php": return registIine(p);
                case "GetProfileList.php": return profileList();
                case "GetUserProfile.php": return userProfile(member(p));
                case "RegistUserProfile.php": return registUserProfile(p);
                case "RegistAllowPush.php": return allowPush(p);
                case "ParentMember.php": return parentMember(p);
                case "RegistDevice.php": return registDevice(p);
                case "RegistOpenPushNotify.php": return openPush(p);
                case "RegistMovingDevice.php": return registMovingDevice(p);
                case "RestoreMovingDevice.php": return restoreMovingDevice(p);
                case "ModuleFree.php": return moduleFree(p);
                case "ModuleLinks.php": return moduleLinks(p);
                default: throw notFound(path);
            }
        }
    }

    // ---------------------------------------------------------------- app info and menu

    private Reply checkVersion(Map<String, String> p) {
        boolean needed = compareVersions(newestVersion, required(p, "version")) > 0;
        JsonObject info = data.getAsJsonObject("appInfo");
        return json(map("isNeededUpdate", needed,
                "redirectUrl", abs(str(info, "redirectUrl")),
                "dialogMessage", needed ? "新しいバージョン(" + newestVersion + ")があります。アップデートしてください。" : ""));
    }

    private Reply appInfo() {
        JsonObject info = data.getAsJsonObject("appInfo");
        String initial = entriesByModule.isEmpty() ? "" : entriesByModule.keySet().iterator().next();
        return json(map("dialogMessage", str(info, "dialogMessage"),
                "issetDialog", info.get("issetDialog").getAsBoolean(),
                "initialModule", initial));
    }

    private Reply menu() {
        List<Object> items = new ArrayList<>();
        for (JsonElement el : data.getAsJsonArray("menu")) {
            JsonObject item = el.getAsJsonObject();
            String moduleType = str(item, "moduleType");
            items.add(map("id", item.get("id").getAsInt(),
                    "title", str(item, "title"),
                    "type", item.has("type") ? str(item, "type") : moduleType,
                    "moduleId", str(item, "moduleId"),
                    "url", abs(str(item, "url")),
                    "lastModified", str(item, "lastModified"),
                    "icon", abs(str(item, "icon")),
                    "menuTitle", item.has("menuTitle") ? str(item, "menuTitle") : str(item, "title"),
                    "moduleType", moduleType));
        }
        return json(map("data", items));
    }

    // ---------------------------------------------------------------- timeline

    private Reply timelineList(Map<String, String> p) {
        String moduleId = required(p, "moduleId");
        Member m = member(p);
        List<JsonObject> entries = entriesByModule.get(moduleId);
        if (entries == null) {
            throw notFound("timeline module " + moduleId);
        }
        int page = Math.max(1, p.containsKey("page") ? intParam(p, "page") : 1);
        int totalCount = entries.size();
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(totalCount, page * PAGE_SIZE); i++) {
            JsonObject e = entries.get(i);
            String overview = str(e, "body").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
            if (overview.length() > 40) {
                overview = overview.substring(0, 40);
            }
            Map<String, Object> row = map("id", i + 1, "title", str(e, "title"), "bodyOverview", overview);
            row.putAll(entryFields(e, m));
            row.remove("body");
            rows.add(row);
        }
        return json(map("page", page, "count", rows.size(),
                "totalPage", (totalCount + PAGE_SIZE - 1) / PAGE_SIZE, "totalCount", totalCount, "data", rows));
    }

    private Reply timelineDetail(Map<String, String> p) {
        JsonObject e = entry(p);
        Member m = member(p);
        return json(entryFields(e, m));
    }

    private Reply registIine(Map<String, String> p) {
        JsonObject e = entry(p);
        Member m = member(p);
        int id = e.get("id").getAsInt();
        if (!m.likes.remove(id)) {
            m.likes.add(id);
        }
        return json(map("timelineId", id, "favoriteCount", favoriteCount(e), "hasFavorite", m.likes.contains(id)));
    }

    private JsonObject entry(Map<String, String> p) {
        JsonObject e = entriesById.get(intParam(p, "timelineId"));
        if (e == null) {
            throw notFound("timeline " + p.get("timelineId"));
        }
        return e;
    }

    private Map<String, Object> entryFields(JsonObject e, Member m) {
        int id = e.get("id").getAsInt();
        return map("timelineId", id, "title", str(e, "title"), "body", str(e, "body"),
                "favoriteCount", favoriteCount(e), "lastModified", str(e, "lastModified"),
                "imageUrl", abs(str(e, "imageUrl")), "hasFavorite", m.likes.contains(id));
    }

    private int favoriteCount(JsonObject e) {
        int id = e.get("id").getAsInt();
        int count = e.has("favoriteCount") ? e.get("favoriteCount").getAsInt() : 0;
        for (Member m : memberById.values()) {
            if (m.likes.contains(id)) {
                count++;
            }
        }
        return count;
    }

    // ---------------------------------------------------------------- profile

    private Reply profileList() {
        List<Object> rows = new ArrayList<>();
        for (JsonObject q : questions) {
            List<Object> answers = new ArrayList<>();
            for (JsonElement a : q.getAsJsonArray("answers")) {
                answers.add(map("answerId", a.getAsJsonObject().get("answerId").getAsInt(),
                        "answerText", str(a.getAsJsonObject(), "answerText")));
            }
            rows.add(map("questionId", q.get("questionId").getAsInt(), "questionTitle", str(q, "questionTitle"),
                    "questionType", str(q, "questionType"), "answers", answers));
        }
        return json(map("data", rows));
    }

    private Reply userProfile(Member m) {
        List<Object> rows = new ArrayList<>();
        for (JsonObject q : questions) {
            int qid = q.get("questionId").getAsInt();
            List<Object> answers = new ArrayList<>();
            String display;
            if (isChoice(q)) {
                List<String> texts = new ArrayList<>();
                for (int answerId : m.choices.getOrDefault(qid, Collections.emptyList())) {
                    answers.add(map("answerId", answerId));
                    texts.add(answerText(q, answerId));
                }
                display = String.join("、", texts);
            } else {
                display = m.texts.getOrDefault(qid, "");
                if (!display.isEmpty()) {
                    answers.add(map("answerId", 0));
                }
            }
            rows.add(map("questionId", qid, "display", display, "answers", answers));
        }
        return json(map("memberId", m.memberId, "nickname", m.nickname, "image", m.image, "sex", m.sex,
                "birthday", m.birthday, "enablePush", m.enablePush, "parentMemberId", m.parentMemberId,
                "point", m.point, "questions", rows));
    }

    /** Stores the fields that are sent; questions not sent keep their answers. */
    private Reply registUserProfile(Map<String, String> p) {
        Member m = member(p);
        if (p.containsKey("nickname")) {
            m.nickname = p.get("nickname");
        }
        if (p.containsKey("sex")) {
            m.sex = intParam(p, "sex");
        }
        if (p.containsKey("birthday")) {
            m.birthday = p.get("birthday").isEmpty() ? "0000-00-00" : p.get("birthday");
        }
        if (p.containsKey("enablePush")) {
            m.enablePush = Boolean.parseBoolean(p.get("enablePush"));
        }
        if (p.containsKey("parentMemberId")) {
            m.parentMemberId = p.get("parentMemberId");
        }
        if (Boolean.parseBoolean(p.get("removeImage"))) {
            m.image = "";
        }
        if (!p.getOrDefault("image", "").isEmpty()) {
            storeImage(m, p.get("image"));
        }
        // questions[i][questionId], questions[i][answers][0][answerText], questions[i][answers][j][answerId]
        Map<Integer, TreeMap<Integer, String>> answerIds = new HashMap<>();
        for (Map.Entry<String, String> f : p.entrySet()) {
            Matcher a = Q_ANSWER_ID.matcher(f.getKey());
            if (a.matches()) {
                answerIds.computeIfAbsent(Integer.parseInt(a.group(1)), k -> new TreeMap<>())
                        .put(Integer.parseInt(a.group(2)), f.getValue());
            }
        }
        for (String key : p.keySet()) {
            Matcher qm = Q_ID.matcher(key);
            if (!qm.matches()) {
                continue;
            }
            int index = Integer.parseInt(qm.group(1));
            JsonObject q = question(intParam(p, key));
            if (q == null) {
                continue;
            }
            int qid = q.get("questionId").getAsInt();
            if (isChoice(q)) {
                Set<Integer> sent = new HashSet<>();
                for (String v : answerIds.getOrDefault(index, new TreeMap<>()).values()) {
                    try {
                        sent.add(Integer.parseInt(v.trim()));
                    } catch (NumberFormatException ignored) {
                        // not an answer of this question
                    }
                }
                List<Integer> chosen = new ArrayList<>(); // in the question's list order
                for (JsonElement a : q.getAsJsonArray("answers")) {
                    int answerId = a.getAsJsonObject().get("answerId").getAsInt();
                    if (answerId != 0 && sent.contains(answerId)
                            && (chosen.isEmpty() || !"single".equals(str(q, "questionType")))) {
                        chosen.add(answerId);
                    }
                }
                m.choices.put(qid, chosen);
            } else {
                m.texts.put(qid, p.getOrDefault("questions[" + index + "][answers][0][answerText]", ""));
            }
        }
        return json(map("dialogMessage", "プロフィールを保存しました。"));
    }

    /** Decodes a Base64 JPEG (line breaks allowed), keeps it and points the member's image at it. */
    private String storeImage(Member m, String base64) {
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new HttpError(400, "画像データが正しくありません。");
        }
        if (jpeg.length == 0) {
            throw new HttpError(400, "画像データが正しくありません。");
        }
        String name = m.memberId + "-" + nextImageNo++ + ".jpg";
        uploads.put(name, jpeg);
        m.image = url() + "/images/profile/" + name;
        return m.image;
    }

    private Reply allowPush(Map<String, String> p) {
        Member m = member(p);
        String action = required(p, "action");
        if (action.equals("regist")) {
            m.enablePush = Boolean.parseBoolean(required(p, "allow"));
        } else if (!action.equals("get")) {
            throw new HttpError(400, "action は get か regist です。");
        }
        return json(map("allow", m.enablePush));
    }

    private Reply parentMember(Map<String, String> p) {
        Member m = member(p);
        String action = required(p, "action");
        if (action.equals("get")) {
            return json(map("parentId", m.parentMemberId));
        }
        if (!action.equals("regist")) {
            throw new HttpError(400, "action は get か regist です。");
        }
        String parentId = p.getOrDefault("parentId", "").trim();
        if (parentId.isEmpty()) {
            return json(map("issetDialog", true, "dialogMessage", "保護者IDを入力してください。"));
        }
        m.parentMemberId = parentId;
        return json(map("issetDialog", true, "dialogMessage", "保護者ID「" + parentId + "」を登録しました。"));
    }

    // ---------------------------------------------------------------- push and device move

    private Reply registDevice(Map<String, String> p) {
        String uuid = required(p, "uuid");
        deviceTokens.put(uuid, required(p, "deviceToken"));
        return json(map("result", "ok"));
    }

    private Reply openPush(Map<String, String> p) {
        openedPushIds.add(required(p, "pushId"));
        return json(map("result", "ok"));
    }

    private Reply registMovingDevice(Map<String, String> p) {
        Member m = member(p);
        String password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            return json(map("dialogMessage", "パスワードを入力してください。"));
        }
        movingPasswords.put(m.memberId, password);
        return json(map("dialogMessage", "引き継ぎ情報を登録しました。会員ID: " + m.memberId));
    }

    private Reply restoreMovingDevice(Map<String, String> p) {
        String uuid = required(p, "uuid");
        String memberId = p.getOrDefault("memberId", "").trim();
        String password = p.getOrDefault("password", "");
        String kept = movingPasswords.get(memberId);
        if (kept == null || password.isEmpty() || !kept.equals(password)) {
            return json(map("dialogMessage", "会員IDまたはパスワードが正しくありません。"));
        }
        memberByUuid.put(uuid, memberById.get(memberId));
        return json(map("dialogMessage", "データを引き継ぎました。会員ID: " + memberId));
    }

    // ---------------------------------------------------------------- free page and links

    private Reply moduleFree(Map<String, String> p) {
        String moduleId = required(p, "moduleId");
        JsonElement page = data.getAsJsonObject("free").get(moduleId);
        if (page == null) {
            throw notFound("free module " + moduleId);
        }
        JsonObject o = page.getAsJsonObject();
        return json(map("moduleId", moduleId, "title", str(o, "title"), "body", str(o, "body"),
                "lastModified", str(o, "lastModified")));
    }

    private Reply moduleLinks(Map<String, String> p) {
        String moduleId = required(p, "moduleId");
        JsonElement links = data.getAsJsonObject("links").get(moduleId);
        if (links == null) {
            throw notFound("links module " + moduleId);
        }
        List<Object> rows = new ArrayList<>();
        for (JsonElement el : links.getAsJsonArray()) {
            JsonObject l = el.getAsJsonObject();
            rows.add(map("id", l.get("id").getAsInt(), "menuTitle", str(l, "menuTitle"),
                    "url", abs(str(l, "url")), "imageUrl", abs(str(l, "imageUrl"))));
        }
        return json(map("data", rows));
    }

    // ---------------------------------------------------------------- helpers

    /** This request's uuid's member, made on first contact. */
    private Member member(Map<String, String> p) {
        return memberByUuid.computeIfAbsent(required(p, "uuid"), uuid -> {
            String memberId = "M" + nextMemberNo++;
            Member m = new Member(memberId, data.has("newMemberPoint") ? data.get("newMemberPoint").getAsInt() : 0);
            memberById.put(memberId, m);
            return m;
        });
    }

    private JsonObject question(int questionId) {
        for (JsonObject q : questions) {
            if (q.get("questionId").getAsInt() == questionId) {
                return q;
            }
        }
        return null;
    }

    private static boolean isChoice(JsonObject q) {
        String type = str(q, "questionType");
        return type.equals("single") || type.equals("multi");
    }

    private static String answerText(JsonObject q, int answerId) {
        for (JsonElement a : q.getAsJsonArray("answers")) {
            if (a.getAsJsonObject().get("answerId").getAsInt() == answerId) {
                return str(a.getAsJsonObject(), "answerText");
            }
        }
        return "";
    }

    /** Compares dot-separated version numbers ("4.0.10" > "4.0.9"); missing parts count as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits.length() > 18 ? digits.substring(0, 18) : digits);
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new HttpError(400, "パラメータ " + name + " がありません。");
        }
        return v;
    }

    private static int intParam(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(required(p, name).trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "パラメータ " + name + " は数値です。");
        }
    }

    private static HttpError notFound(String what) {
        return new HttpError(404, "見つかりません: " + what);
    }

    /** A data file path ("/images/a.png") as an absolute URL of this server; other values as they are. */
    private String abs(String value) {
        return value.startsWith("/") ? url() + value : value;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static Reply json(Object body) {
        return json(200, body);
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] resource(String name) {
        try (InputStream in = Backend.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject loadData() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) {
                throw new IOException("resource /backend/data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
