/*
 * Stand-in for the app's backend, which can't be had here: a plain HTTP server (the JDK's
 * com.sun.net.httpserver) on 127.0.0.1 that keeps its state in memory (StandInData, from a small
 * seed) and does the work of each call the app makes:
 * - every ApiService endpoint under /api/<its @POST path>, and FeedBackActivity's /api/sendFeedback,
 *   reading the form fields or multipart parts and the APP_KEY query parameter, and answering
 *   HTTP 200 with the JSON keys the Models read (an unknown token answers body code 401);
 * - the media paths that JSON hands out (pictures, videos, scenario pdf or picture, uploads), at
 *   the root, as AppHelper's base URLs are "/".
 * The one thing it can't do is send the SMS: registerWithMobile prints the code and codeFor gives
 * it to tests. Run on its own with main(port), or from tests with start().
 */
package ir.galvodex.HamBaziSho.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ir.galvodex.HamBaziSho.server.StandInData.Actor;
import ir.galvodex.HamBaziSho.server.StandInData.Feedback;
import ir.galvodex.HamBaziSho.server.StandInData.MediaFile;
import ir.galvodex.HamBaziSho.server.StandInData.Message;
import ir.galvodex.HamBaziSho.server.StandInData.Scenario;
import ir.galvodex.HamBaziSho.server.StandInData.User;
import ir.galvodex.HamBaziSho.server.StandInData.Video;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each exchange runs on a daemon pool thread, where handle parses a StandInRequest and, holding
 * the server's monitor, answers with the status failWith set for that endpoint or builds a Map
 * through answer and signedIn for Gson, nulls kept. Checks go in order: a set failure, then
 * APP_KEY (body code 403, even for an unknown endpoint), then an unknown endpoint (HTTP 404), then
 * the api_token. Paths outside /api/ are looked up in data.media without their leading slash; a
 * RuntimeException becomes HTTP 500 with its text. Test helpers such as reset, failWith and
 * codeFor hold the same monitor; reset swaps in a seeded StandInData and pageSize 6.
 */
public class StandInServer {

    /** The APP_KEY every call must carry. */
    public static final String APP_KEY = "YOUR_APP_KEY";

    private static final Set<String> SIGNED_IN_CALLS = new HashSet<>(Arrays.asList(
            "checkStateRegisterInScenario", "updateInfoRegisterScenario", "uploadVideo", "updateProfilePic",
            "getScenario", "updateUserProfile", "like", "getFileDataOfScenario", "getInputData",
            "searchInputData", "actorsList", "mainPageContent", "childActorsList", "generalProfileInfo",
            "myVideoList", "myMessages", "setInvitor", "globalMessages", "usersVideos", "countUnSeenMessages",
            "readMessages", "rules", "getUserInfo", "top5UsersByPoint", "sendFeedback"));

    public StandInData data = new StandInData();
    /** Items per page of the paged lists (and of the main page's rows). */
    public int pageSize = 6;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final Map<String, Integer> failing = new HashMap<>();
    private int uploadCount = 0;

    private StandInServer(int port) throws IOException {
        data.seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StandInServer start() {
        return start(0);
    }

    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.getBaseUrl()
                + " (signed-in seed user " + StandInData.DEMO_MOBILE + ", api_token " + StandInData.DEMO_TOKEN + ")");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/" */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- for tests ----

    /** Goes back to the seed, as a freshly started server. */
    public synchronized void reset() {
        data = new StandInData();
        data.seed();
        failing.clear();
        pageSize = 6;
    }

    /** The verification code registerWithMobile made for mobile, or null. */
    public synchronized String codeFor(String mobile) {
        return data.codes.get(mobile);
    }

    public synchronized User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User u : data.users) {
            if (token.equals(u.api_token)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : data.users) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(data.feedbacks);
    }

    /** The user's videos, newest first. */
    public synchronized List<Video> videosOf(User user) {
        List<Video> list = new ArrayList<>();
        for (Video v : data.videos) {
            if (v.userId == user.id) {
                list.add(0, v);
            }
        }
        return list;
    }

    /** A served file (an upload or a generated one) by its path as the JSON gives it. */
    public synchronized MediaFile file(String path) {
        return data.media.get(path);
    }

    public synchronized void setVersion(String version, int isForce) {
        data.version.version = version;
        data.version.is_force = isForce;
    }

    /** Makes the endpoint (its @POST path) answer HTTP 500 until clearFailures. */
    public synchronized void failWith500(String endpoint) {
        failWith(endpoint, 500);
    }

    /** Makes the endpoint answer that HTTP status until clearFailures. */
    public synchronized void failWith(String endpoint, int status) {
        failing.put(endpoint, status);
    }

    public synchronized void clearFailures() {
        failing.clear();
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            StandInRequest req = new StandInRequest(exchange);
            if (req.path.startsWith("/api/")) {
                String endpoint = req.path.substring("/api/".length());
                if (endpoint.endsWith("/")) {
                    endpoint = endpoint.substring(0, endpoint.length() - 1);
                }
                Object answer;
                synchronized (this) {
                    if (failing.containsKey(endpoint)) {
                        send(exchange, failing.get(endpoint), "text/plain", "Failed on purpose".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    answer = answer(endpoint, req);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                MediaFile file;
                synchronized (this) {
                    file = data.media.get(req.path.substring(1));
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, file.contentType, file.bytes);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- endpoints ----

    /** The JSON answer to an endpoint, or null for an unknown one. */
    private Object answer(String endpoint, StandInRequest req) {
        if (!APP_KEY.equals(req.get("APP_KEY"))) {
            return result(403, "کلید برنامه معتبر نیست");
        }
        switch (endpoint) {
            case "registerWithMobile":
                return registerWithMobile(req);
            case "checkAuthCode":
                return checkAuthCode(req);
            case "lastVersionInfo":
                Map<String, Object> version = result(200, "ok");
                version.put("version_info", data.version);
                return version;
            default:
                if (!SIGNED_IN_CALLS.contains(endpoint)) {
                    return null;
                }
                User me = userByToken(req.get("api_token"));
                if (me == null) {
                    return result(401, "توکن نامعتبر است");
                }
                return signedIn(endpoint, me, req);
        }
    }

    private Object signedIn(String endpoint, User me, StandInRequest req) {
        Map<String, Object> m;
        switch (endpoint) {
            case "checkStateRegisterInScenario":
                return checkStateRegisterInScenario(me, req);
            case "updateInfoRegisterScenario":
            case "updateUserProfile":
                return updateUser(me, req, endpoint.equals("updateUserProfile"));
            case "uploadVideo":
                return uploadVideo(me, req);
            case "updateProfilePic":
                StandInRequest.FilePart pic = req.files.get("pic");
                if (pic == null) {
                    return result(422, "تصویری ارسال نشده است");
                }
                me.pic = store("uploads/users/" + me.id, pic);
                me.updated_at = StandInData.now();
                return userResult(me, "تصویر شما ثبت شد");
            case "getScenario":
                return getScenario(me, req);
            case "like":
                return like(me, req);
            case "getFileDataOfScenario":
                Scenario s = scenario(req.getInt("scenario_id", 0));
                if (s == null) {
                    return result(404, "فیلمنامه پیدا نشد");
                }
                m = result(200, "ok");
                m.put("video", s.vid);
                m.put("pdf", s.pdf);
                return m;
            case "getInputData":
                return getInputData(me, req);
            case "searchInputData":
                m = result(200, "ok");
                m.put("videos", page(videoList(approved(0, 0, req.get("data")), me), req, endpoint, pageSize));
                return m;
            case "usersVideos":
                m = result(200, "ok");
                m.put("videos", page(videoList(approved(0, 0, null), me), req, endpoint, pageSize));
                return m;
            case "actorsList":
            case "childActorsList":
                m = result(200, "ok");
                m.put("actors", page(actors(endpoint.equals("childActorsList")), req, endpoint, pageSize));
                return m;
            case "mainPageContent":
                return mainPageContent(me);
            case "generalProfileInfo":
                int likes = 0;
                List<Video> mine = videosOf(me);
                for (Video v : mine) {
                    likes += v.likes.size();
                }
                m = result(200, "ok");
                m.put("count_MyVideos", mine.size());
                m.put("video_likes_count", likes);
                m.put("sum_points", me.point);
                return m;
            case "myVideoList":
                m = result(200, "ok");
                m.put("myVideos", page(videoList(videosOf(me), me), req, endpoint, pageSize));
                return m;
            case "myMessages":
            case "globalMessages":
                List<Message> messages = messagesOf(endpoint.equals("myMessages") ? me.id : 0);
                m = result(200, "ok");
                m.put(endpoint.equals("myMessages") ? "messages" : "global_messages",
                        page(messages, req, endpoint, Math.max(1, messages.size())));
                return m;
            case "setInvitor":
                User invitor = userByMobile(String.valueOf(req.get("mobile")).trim());
                if (invitor == null) {
                    return result(404, "کاربری با این شماره پیدا نشد");
                }
                if (invitor == me) {
                    return result(422, "شماره معرف نمی تواند شماره خود شما باشد");
                }
                me.invitor_id = invitor.id;
                me.updated_at = StandInData.now();
                return result(200, "معرف شما ثبت شد");
            case "countUnSeenMessages":
                int unseen = 0;
                for (Message msg : messagesOf(me.id)) {
                    if (msg.seen != 1) {
                        unseen++;
                    }
                }
                m = result(200, "ok");
                m.put("count", unseen);
                return m;
            case "readMessages":
                for (Message msg : messagesOf(me.id)) {
                    msg.seen = 1;
                }
                return result(200, "پیام ها خوانده شد");
            case "rules":
                m = result(200, "ok");
                m.put("rules", data.rules);
                return m;
            case "getUserInfo":
                return userResult(me, "ok");
            case "top5UsersByPoint":
                return bestUsers(me);
            case "sendFeedback":
                String txt = req.get("txt");
                if (txt == null || txt.trim().isEmpty()) {
                    return result(422, "متن پیام خالی است");
                }
                data.feedbacks.add(new Feedback(me.id, req.get("type"), txt));
                return result(200, "نظر شما ثبت شد");
            default:
                return null;
        }
    }

    private Object registerWithMobile(StandInRequest req) {
        String mobile = req.get("mobile") == null ? "" : req.get("mobile").trim();
        if (!mobile.matches("09[0-9]{9}")) {
            return result(422, "شماره موبایل معتبر نیست");
        }
        String code = String.format("%05d", random.nextInt(100000));
        data.codes.put(mobile, code);
        System.out.println("[stand-in server] verification code for " + mobile + ": " + code);
        return result(200, "کد تایید به شماره شما ارسال شد");
    }

    private Object checkAuthCode(StandInRequest req) {
        String mobile = req.get("mobile") == null ? "" : req.get("mobile").trim();
        String code = req.get("code") == null ? "" : req.get("code").trim();
        String expected = data.codes.get(mobile);
        if (expected == null || !expected.equals(code)) {
            return result(400, "کد تایید اشتباه است");
        }
        data.codes.remove(mobile);
        User u = userByMobile(mobile);
        if (u == null) {
            u = data.addUser(mobile, null, null, null, 0, false);
            u.created_at = StandInData.now();
        }
        // a new sign-in ends the one before: the old token answers 401 from now on
        u.api_token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        String fbToken = req.get("fb_token");
        if (fbToken != null && !fbToken.isEmpty()) {
            u.fb_token = fbToken;
        }
        u.updated_at = StandInData.now();
        return userResult(u, "خوش آمدید");
    }

    private Object checkStateRegisterInScenario(User me, StandInRequest req) {
        Scenario s = null;
        for (Scenario candidate : data.scenarios) {
            if (candidate.actorId == req.getInt("actor_id", 0) && "1".equals(candidate.state)) {
                s = candidate;
            }
        }
        Map<String, Object> m = result(200, "ok");
        m.put("scenario_exsist", s != null);
        m.put("code_scenario_exsist", s != null ? 200 : 404);
        m.put("message_scenario_exsist", s != null ? "فیلمنامه فعال است" : "این بازیگر فیلمنامه فعالی ندارد");
        if (s != null) {
            boolean already = videoOf(me, s.id) != null;
            m.put("scenario_id", s.id);
            m.put("price", s.price);
            m.put("already_in_scenario", already);
            m.put("code_already_in_scenario", already ? 409 : 200);
            m.put("message_already_in_scenario", already ? "شما قبلا در این فیلمنامه ثبت نام کرده اید" : "ok");
        }
        boolean complete = notEmpty(me.first_name) && notEmpty(me.last_name) && notEmpty(me.birth) && me.gender != null;
        m.put("complete_info", complete);
        m.put("code_complete_info", complete ? 200 : 404);
        m.put("message_complete_info", complete ? "ok" : "اطلاعات شما کامل نیست");
        return m;
    }

    /** updateUserProfile (form) and updateInfoRegisterScenario (multipart, with an optional pic). */
    private Object updateUser(User me, StandInRequest req, boolean fullProfile) {
        String email = blankToNull(req.get("email"));
        if (email != null) {
            for (User other : data.users) {
                if (other != me && email.equalsIgnoreCase(other.email)) {
                    return result(409, "این ایمیل قبلا ثبت شده است");
                }
            }
        }
        me.first_name = req.get("first_name");
        me.last_name = req.get("last_name");
        me.email = email;
        me.birth = req.get("birth");
        me.gender = req.getInt("gender", me.gender == null ? 0 : me.gender);
        if (fullProfile) {
            me.national_code = blankToNull(req.get("national_code"));
            me.education = req.getInt("education", 0);
            me.job = req.get("job");
            me.province = req.getInt("province", 0);
            me.city = req.get("city");
        }
        StandInRequest.FilePart pic = req.files.get("pic");
        if (pic != null) {
            me.pic = store("uploads/users/" + me.id, pic);
        }
        me.updated_at = StandInData.now();
        return userResult(me, "اطلاعات شما ثبت شد");
    }

    private Object uploadVideo(User me, StandInRequest req) {
        Scenario s = scenario(req.getInt("scenario_id", 0));
        if (s == null) {
            return result(404, "فیلمنامه پیدا نشد");
        }
        StandInRequest.FilePart video = req.files.get("video");
        if (video == null) {
            return result(422, "فایل ویدئو ارسال نشده است");
        }
        Video v = videoOf(me, s.id);
        if (v != null && (v.state == 1 || v.state == 2)) {
            return result(409, "ویدئوی این فیلمنامه قبلا ارسال شده است");
        }
        if (v == null) {
            v = new Video();
            v.id = data.nextVideoId++;
            v.userId = me.id;
            v.scenarioId = s.id;
            v.createAt = StandInData.now();
            data.videos.add(v);
        }
        v.state = 1;
        v.video = store("uploads/videos/" + v.id, video);
        StandInRequest.FilePart thumbnail = req.files.get("thumbnail");
        if (thumbnail != null) {
            v.thumbnail = store("uploads/thumbnails/" + v.id, thumbnail);
        }
        v.userComment = req.get("message");
        v.adminComment = null;
        v.sendDate = StandInData.todayShamsi();
        v.updateAt = StandInData.now();
        return result(200, "ویدئوی شما ارسال شد و پس از تایید نمایش داده می شود");
    }

    private Object getScenario(User me, StandInRequest req) {
        int actorId = req.getInt("actor_id", 0);
        Actor actor = actor(actorId);
        if (actor == null) {
            return result(404, "بازیگر پیدا نشد");
        }
        // the active scenario, else the latest one
        Scenario scenario = null;
        for (Scenario s : data.scenarios) {
            if (s.actorId == actorId && (scenario == null || !"1".equals(scenario.state) || "1".equals(s.state))) {
                scenario = s;
            }
        }
        Map<String, Object> m = result(200, "ok");
        m.put("scenario", scenario == null ? null : scenarioJson(scenario));
        m.put("videos", page(videoList(approved(actorId, 0, null), me), req, "getScenario", pageSize));
        return m;
    }

    private Object like(User me, StandInRequest req) {
        Video v = video(req.getInt("vid_id", 0));
        if (v == null || v.state != 2) {
            return result(404, "ویدئو پیدا نشد");
        }
        boolean liked = !v.likes.remove(me.id);
        if (liked) {
            v.likes.add(me.id);
        }
        Map<String, Object> m = result(liked ? 200 : -200, liked ? "liked" : "unliked");
        m.put("like_count", v.likes.size());
        return m;
    }

    private Object getInputData(User me, StandInRequest req) {
        Video v = video(req.getInt("vid_id", 0));
        if (v == null || (v.state != 2 && v.userId != me.id)) {
            return result(404, "ویدئو پیدا نشد");
        }
        List<Video> others = approved(0, v.id, null);
        Map<String, Object> m = result(200, "ok");
        m.put("input_data", videoJson(v, me));
        m.put("other_videos", page(videoList(others, me), req, "getInputData", pageSize));
        return m;
    }

    private Object mainPageContent(User me) {
        List<Video> best = approved(0, 0, null);
        best.sort(Comparator.comparingInt((Video v) -> -v.likes.size()));
        List<Actor> grown = actors(false);
        List<Actor> children = actors(true);
        Map<String, Object> m = result(200, "ok");
        m.put("teasers", data.teasers);
        m.put("actors", grown.subList(0, Math.min(pageSize, grown.size())));
        m.put("childActors", children.subList(0, Math.min(pageSize, children.size())));
        m.put("videos", videoList(best.subList(0, Math.min(pageSize, best.size())), me));
        return m;
    }

    /** The five best by points, and the caller's own entry after them when there are more users. */
    private Object bestUsers(User me) {
        List<User> ranked = ranked();
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : ranked.subList(0, Math.min(5, ranked.size()))) {
            list.add(bestUserJson(u));
        }
        if (ranked.size() > 5) {
            list.add(bestUserJson(me));
        }
        Map<String, Object> m = result(200, "ok");
        m.put("users_count", ranked.size());
        m.put("users", list);
        return m;
    }

    // ---- JSON shapes ----

    private static Map<String, Object> result(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        return m;
    }

    private Map<String, Object> userResult(User u, String message) {
        refreshStanding();
        Map<String, Object> m = result(200, message);
        m.put("user", u);
        return m;
    }

    /** One page: the items under data, next_page_url null on the last page. */
    private Map<String, Object> page(List<?> items, StandInRequest req, String endpoint, int perPage) {
        int page = Math.max(1, req.getInt("page", 1));
        int lastPage = Math.max(1, (items.size() + perPage - 1) / perPage);
        int from = (int) Math.min(items.size(), (long) (page - 1) * perPage);
        int to = Math.min(items.size(), from + perPage);
        String url = getBaseUrl() + "api/" + endpoint + "?page=";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("current_page", page);
        m.put("data", new ArrayList<>(items.subList(from, to)));
        m.put("last_page", lastPage);
        m.put("next_page_url", page < lastPage ? url + (page + 1) : null);
        m.put("prev_page_url", page > 1 ? url + (page - 1) : null);
        m.put("per_page", perPage);
        m.put("total", items.size());
        return m;
    }

    private Map<String, Object> scenarioJson(Scenario s) {
        Actor a = actor(s.actorId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("title", s.title);
        m.put("data_type", "video");
        m.put("short_text", s.shortText);
        m.put("tarikh", s.tarikh);
        m.put("end_date", s.endDate);
        m.put("price", s.price);
        m.put("state", s.state);
        m.put("actor_id", a.id);
        m.put("name_actor", a.first_name);
        m.put("family_actor", a.last_name);
        m.put("actor_info", a.info);
        m.put("actor_name", a.first_name);
        m.put("actor_family", a.last_name);
        m.put("create_at", s.createAt);
        m.put("update_at", s.createAt);
        m.put("pdf", s.pdf);
        m.put("thumbnail", s.thumbnail);
        m.put("vid", s.vid);
        return m;
    }

    private Map<String, Object> videoJson(Video v, User viewer) {
        Scenario s = scenario(v.scenarioId);
        Actor a = actor(s.actorId);
        User owner = user(v.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("user_id", v.userId);
        m.put("scenario_id", s.id);
        m.put("actor_id", a.id);
        m.put("name_actor", a.first_name);
        m.put("family_actor", a.last_name);
        m.put("scenario_title", s.title);
        m.put("about_actor", a.info);
        m.put("scenario", s.shortText);
        m.put("video", v.video);
        m.put("video_send_date", v.sendDate);
        m.put("thumbnail", v.thumbnail);
        m.put("state", v.state);
        m.put("admin_comment", v.adminComment);
        m.put("user_comment", v.userComment);
        m.put("create_at", v.createAt);
        m.put("update_at", v.updateAt);
        m.put("scenarios_id", s.id);
        m.put("video_id", v.id);
        m.put("scenarios_video", s.vid);
        m.put("scenarios_pdf", s.pdf);
        m.put("liked", v.likes.contains(viewer.id));
        m.put("like_count", String.valueOf(v.likes.size()));
        m.put("name_user", owner.first_name);
        m.put("family_user", owner.last_name);
        m.put("user_pic", owner.pic);
        m.put("actor_pic", a.actor_pic);
        return m;
    }

    private List<Map<String, Object>> videoList(List<Video> videos, User viewer) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Video v : videos) {
            list.add(videoJson(v, viewer));
        }
        return list;
    }

    private Map<String, Object> bestUserJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("first_name", u.first_name);
        m.put("last_name", u.last_name);
        m.put("mobile", u.mobile);
        m.put("points", u.point);
        m.put("hambazi_count", u.hambaziCount);
        m.put("rank", u.rank);
        m.put("pic", u.pic);
        return m;
    }

    // ---- look-ups ----

    private List<User> ranked() {
        refreshStanding();
        List<User> list = new ArrayList<>(data.users);
        list.sort(Comparator.comparingInt((User u) -> u.rank));
        return list;
    }

    /** Sets each user's rank (by points) and hambaziCount (approved videos). */
    private void refreshStanding() {
        List<User> list = new ArrayList<>(data.users);
        list.sort(Comparator.comparingInt((User u) -> -u.point).thenComparingInt(u -> u.id));
        for (int i = 0; i < list.size(); i++) {
            User u = list.get(i);
            u.rank = i + 1;
            u.hambaziCount = 0;
            for (Video v : data.videos) {
                if (v.userId == u.id && v.state == 2) {
                    u.hambaziCount++;
                }
            }
        }
    }

    private User user(int id) {
        for (User u : data.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    private Actor actor(int id) {
        for (Actor a : data.actors) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    private List<Actor> actors(boolean child) {
        List<Actor> list = new ArrayList<>();
        for (Actor a : data.actors) {
            if (a.child == child) {
                list.add(a);
            }
        }
        return list;
    }

    private Scenario scenario(int id) {
        for (Scenario s : data.scenarios) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    private Video video(int id) {
        for (Video v : data.videos) {
            if (v.id == id) {
                return v;
            }
        }
        return null;
    }

    private Video videoOf(User user, int scenarioId) {
        for (Video v : data.videos) {
            if (v.userId == user.id && v.scenarioId == scenarioId) {
                return v;
            }
        }
        return null;
    }

    /**
     * Approved videos, newest first: of one actor when actorId is not 0, without the video
     * exceptId, and matching text (user, actor or scenario names) when it is given.
     */
    private List<Video> approved(int actorId, int exceptId, String text) {
        String needle = text == null ? "" : text.trim().toLowerCase();
        List<Video> list = new ArrayList<>();
        for (Video v : data.videos) {
            Scenario s = scenario(v.scenarioId);
            Actor a = actor(s.actorId);
            User owner = user(v.userId);
            if (v.state != 2 || v.id == exceptId || (actorId != 0 && a.id != actorId)) {
                continue;
            }
            String haystack = (owner.first_name + " " + owner.last_name + " " + a.first_name + " " + a.last_name
                    + " " + s.title).toLowerCase();
            if (needle.isEmpty() || haystack.contains(needle)) {
                list.add(0, v);
            }
        }
        return list;
    }

    /** The user's messages (0: the global ones), newest first. */
    private List<Message> messagesOf(int userId) {
        List<Message> list = new ArrayList<>();
        for (Message msg : data.messages) {
            if (msg.userId == userId) {
                list.add(0, msg);
            }
        }
        return list;
    }

    /** Keeps an uploaded part under base plus a fresh suffix and its extension; returns the path. */
    private String store(String base, StandInRequest.FilePart part) {
        String name = part.fileName == null ? "" : part.fileName;
        int dot = name.lastIndexOf('.');
        String path = base + "-" + (++uploadCount) + (dot >= 0 ? name.substring(dot).toLowerCase() : "");
        data.media.put(path, new MediaFile(StandInData.contentTypeOf(name, part.contentType), part.bytes));
        return path;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String blankToNull(String s) {
        return notEmpty(s) ? s.trim() : null;
    }
}
