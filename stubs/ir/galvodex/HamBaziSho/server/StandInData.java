/*
 * Part of the stand-in for the app's backend, which can't be had here (see StandInServer). The
 * server's state, kept in memory: its records, the media files it serves, and the small seed it
 * starts from. Records the app reads as they are carry their JSON keys as field names (Gson
 * writes them; transient fields stay out of the JSON); the others are written by StandInServer.
 */
package ir.galvodex.HamBaziSho.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds every record StandInServer reads and changes; nothing here locks, so the server guards it
 * with its own monitor. seed(), run once on each fresh instance, builds seven users (the first, id
 * 1, is the demo user), ten actors, ten scenarios, thirteen videos, six messages, three teasers
 * and one rule. Each file path a seeded record names passes through generated(), which registers a
 * fixed small file in media chosen by extension (.pdf, .mp4, else PNG), so every such path can be
 * fetched. Users, videos and messages draw ids from the next counters; actors, scenarios and
 * teasers get fixed ones.
 */
public class StandInData {

    /** Signed-in seed user: a test can store this token instead of signing in. */
    public static final String DEMO_MOBILE = "09120000001";
    public static final String DEMO_TOKEN = "stand-in-demo-token";

    public static class User {
        public int id;
        public int active = 1;
        public String fb_token;
        public String api_token;
        public String mobile;
        public String email;
        public String first_name;
        public String last_name;
        public String national_code;
        public Integer gender;
        public Integer province;
        public String city;
        public String address;
        public String lon;
        public String lat;
        public String job;
        public Integer education;
        public int invitor_id;
        public String birth;
        public String pic;
        public int hambaziCount;
        public int point;
        public int rank;
        public String created_at;
        public String updated_at;
    }

    public static class Actor {
        public int id;
        public String first_name;
        public String last_name;
        public String actor_pic;
        public transient boolean child;
        public transient String info;
    }

    /** A scenario: the actor's video, its text (pdf or picture) and its price. */
    public static class Scenario {
        public int id;
        public int actorId;
        public String title;
        public String shortText;
        public String tarikh;
        public String endDate;
        public String price;
        /** "1" while users can register in it, "0" once it is closed. */
        public String state;
        public String pdf;
        public String thumbnail;
        public String vid;
        public String createAt;
    }

    /** A user's video in a scenario: state 0 not sent, 1 pending, 2 approved, -1 rejected. */
    public static class Video {
        public int id;
        public int userId;
        public int scenarioId;
        public int state;
        public String video;
        public String thumbnail;
        public String adminComment;
        public String userComment;
        public String sendDate;
        public String createAt;
        public String updateAt;
        public final Set<Integer> likes = new HashSet<>();
    }

    public static class Message {
        public int id;
        public String txt;
        public int type;
        public int seen;
        public String created_at_shamsi;
        /** 0 for a global message. */
        public transient int userId;
    }

    public static class Teaser {
        public int id;
        public String data;
        public String link;
        public String thumbnail;
        public int type;
        public int section;
        public String create_at;
        public String update_at;
    }

    public static class Rule {
        public String txt;
    }

    public static class VersionInfo {
        public int id = 1;
        public String version = "1.0";
        public String info = "نسخه اول برنامه";
        public int is_force = 0;
        public String created_at = "2019-03-21 10:00:00";
        public String updated_at = "2019-03-21 10:00:00";
        public String created_at_shamsi = "1398/01/01";
    }

    public static class Feedback {
        public final int userId;
        public final String type;
        public final String txt;

        Feedback(int userId, String type, String txt) {
            this.userId = userId;
            this.type = type;
            this.txt = txt;
        }
    }

    public static class MediaFile {
        public final String contentType;
        public final byte[] bytes;

        MediaFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final List<User> users = new ArrayList<>();
    public final List<Actor> actors = new ArrayList<>();
    public final List<Scenario> scenarios = new ArrayList<>();
    public final List<Video> videos = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Teaser> teasers = new ArrayList<>();
    public final List<Rule> rules = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final VersionInfo version = new VersionInfo();
    /** Served files by path (no leading slash), as the JSON hands them out. */
    public final Map<String, MediaFile> media = new LinkedHashMap<>();
    /** Pending verification codes by mobile number. */
    final Map<String, String> codes = new HashMap<>();
    int nextUserId = 1;
    int nextVideoId = 1;
    int nextMessageId = 1;

    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    static final byte[] PDF = ("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
            + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1);
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** Registers a generated file for path, by its extension, and returns the path. */
    String generated(String path) {
        if (path == null) {
            return null;
        }
        if (path.endsWith(".pdf")) {
            media.put(path, new MediaFile("application/pdf", PDF));
        } else if (path.endsWith(".mp4")) {
            media.put(path, new MediaFile("video/mp4", MP4));
        } else {
            media.put(path, new MediaFile("image/png", PNG));
        }
        return path;
    }

    static String contentTypeOf(String fileName, String sent) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".pdf")) {
            return "application/pdf";
        }
        return sent == null || sent.startsWith("multipart/") ? "application/octet-stream" : sent;
    }

    /** Today in the Persian calendar, as yyyy/m/d, for the dates the server stamps itself. */
    static String todayShamsi() {
        Calendar c = Calendar.getInstance();
        int gy = c.get(Calendar.YEAR);
        int gm = c.get(Calendar.MONTH) + 1;
        int gd = c.get(Calendar.DAY_OF_MONTH);
        int[] sumBefore = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + sumBefore[gm - 1];
        int jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        int jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return jy + "/" + jm + "/" + jd;
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    // ---- seed ----

    User addUser(String mobile, String token, String firstName, String lastName, int point, boolean withPic) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.api_token = token;
        u.first_name = firstName;
        u.last_name = lastName;
        u.point = point;
        u.pic = withPic ? generated("uploads/users/" + u.id + ".png") : null;
        u.created_at = "2019-03-25 09:00:00";
        u.updated_at = u.created_at;
        users.add(u);
        return u;
    }

    private Actor addActor(int id, String firstName, String lastName, boolean child, String info) {
        Actor a = new Actor();
        a.id = id;
        a.first_name = firstName;
        a.last_name = lastName;
        a.actor_pic = generated("uploads/actors/" + id + ".png");
        a.child = child;
        a.info = info;
        actors.add(a);
        return a;
    }

    /** pdfKind: "pdf", "image" or null for a scenario without a text. */
    private Scenario addScenario(int id, int actorId, String title, String price, String state, String pdfKind) {
        Scenario s = new Scenario();
        s.id = id;
        s.actorId = actorId;
        s.title = title;
        s.shortText = "فیلمنامه کوتاه: " + title;
        s.tarikh = "1398/01/15";
        s.endDate = "1398/12/29";
        s.price = price;
        s.state = state;
        s.pdf = "pdf".equals(pdfKind) ? generated("uploads/scenarios/" + id + ".pdf")
                : "image".equals(pdfKind) ? generated("uploads/scenarios/" + id + "-page.png") : null;
        s.thumbnail = generated("uploads/scenarios/" + id + ".png");
        s.vid = generated("uploads/scenarios/" + id + ".mp4");
        s.createAt = "2019-04-04 10:00:00";
        scenarios.add(s);
        return s;
    }

    private Video addVideo(int userId, int scenarioId, int state, String userComment, Integer... likedBy) {
        Video v = new Video();
        v.id = nextVideoId++;
        v.userId = userId;
        v.scenarioId = scenarioId;
        v.state = state;
        v.userComment = userComment;
        v.createAt = "2019-04-10 12:00:00";
        v.updateAt = v.createAt;
        if (state != 0) {
            v.video = generated("uploads/videos/" + v.id + ".mp4");
            v.thumbnail = generated("uploads/thumbnails/" + v.id + ".png");
            v.sendDate = "1398/01/21";
        }
        for (Integer liker : likedBy) {
            v.likes.add(liker);
        }
        videos.add(v);
        return v;
    }

    Message addMessage(int userId, int type, int seen, String txt, String date) {
        Message m = new Message();
        m.id = nextMessageId++;
        m.userId = userId;
        m.type = type;
        m.seen = seen;
        m.txt = txt;
        m.created_at_shamsi = date;
        messages.add(m);
        return m;
    }

    private void addTeaser(int id, int type, String data, String link) {
        Teaser t = new Teaser();
        t.id = id;
        t.type = type;
        t.data = data;
        t.link = link;
        t.thumbnail = generated("uploads/teasers/" + id + ".png");
        t.section = 1;
        t.create_at = "2019-04-01 08:00:00";
        t.update_at = t.create_at;
        teasers.add(t);
    }

    void seed() {
        User demo = addUser(DEMO_MOBILE, DEMO_TOKEN, "سارا", "احمدی", 120, true);
        demo.email = "sara@example.com";
        demo.birth = "1370/7/1";
        demo.gender = -1;
        demo.education = 3;
        demo.province = 8;
        demo.city = "تهران";
        demo.job = "دانشجو";
        addUser("09120000002", "stand-in-token-2", "علی", "رضایی", 300, true);
        addUser("09120000003", "stand-in-token-3", "مریم", "کریمی", 250, true);
        addUser("09120000004", "stand-in-token-4", "حسین", "محمدی", 180, true);
        addUser("09120000005", "stand-in-token-5", "زهرا", "حسینی", 90, false);
        addUser("09120000006", "stand-in-token-6", "رضا", "موسوی", 60, true);
        addUser("09120000007", "stand-in-token-7", "نگار", "جعفری", 30, true);

        addActor(1, "بهرام", "نادری", false, "بازیگر سینما و تلویزیون");
        addActor(2, "شیرین", "کاوه", false, "بازیگر سینما");
        addActor(3, "کامران", "فرهمند", false, "بازیگر و کارگردان");
        addActor(4, "مینا", "سپهری", false, "بازیگر سینما");
        addActor(5, "داوود", "شریفی", false, "بازیگر تئاتر و سینما");
        addActor(6, "پریسا", "نوری", false, "بازیگر سینما");
        addActor(7, "فرهاد", "امینی", false, "بازیگر و مجری");
        addActor(8, "آوا", "راد", true, "بازیگر کودک");
        addActor(9, "آرین", "مهر", true, "بازیگر کودک");
        addActor(10, "نیلا", "ساعی", true, "بازیگر کودک");

        addScenario(11, 1, "گفتگوی پدر و پسر", "15000", "1", "pdf");
        addScenario(12, 2, "نامه", "12000", "1", "image");
        addScenario(13, 3, "تاکسی", "10000", "1", "pdf");
        addScenario(14, 4, "ایستگاه قطار", "20000", "1", "pdf");
        addScenario(15, 5, "بازجویی", "18000", "1", null);
        addScenario(16, 6, "کافه", "15000", "1", "pdf");
        addScenario(17, 7, "مسابقه", "10000", "1", "pdf");
        addScenario(18, 8, "مدرسه", "8000", "1", "pdf");
        addScenario(19, 9, "جشن تولد", "8000", "1", "image");
        addScenario(20, 10, "پارک", "8000", "0", "pdf");

        // the demo user's videos, one in each review state
        addVideo(1, 11, 2, "اولین ویدئوی من", 2, 3);
        addVideo(1, 12, 1, "منتظر تایید");
        addVideo(1, 13, -1, "ویدئوی دوم").adminComment = "صدای ویدئو واضح نیست";
        addVideo(1, 14, 0, null);
        // approved videos of the others (and one pending, which no public list shows)
        addVideo(2, 11, 2, "ویدئوی من", 1, 3, 4, 5);
        addVideo(2, 12, 2, "نامه", 3);
        addVideo(3, 13, 2, "تاکسی", 1, 2);
        addVideo(4, 11, 2, "گفتگو", 6);
        addVideo(5, 18, 2, "مدرسه");
        addVideo(6, 15, 2, "بازجویی", 2, 7);
        addVideo(7, 16, 2, "کافه");
        addVideo(3, 19, 2, "جشن تولد", 4);
        addVideo(2, 16, 1, "در انتظار");

        addMessage(0, 1, 1, "به برنامه خوش آمدید", "1398/01/10");
        addMessage(0, 1, 1, "فیلمنامه های جدید اضافه شد", "1398/01/20");
        addMessage(0, 1, 1, "مسابقه ماهانه آغاز شد", "1398/02/01");
        addMessage(1, 2, 1, "ویدئوی شما تایید شد", "1398/01/22");
        addMessage(1, 2, 0, "ویدئوی شما رد شد، دلیل را در ویدئوهای من ببینید", "1398/01/25");
        addMessage(1, 2, 0, "امتیاز شما افزایش یافت", "1398/02/02");

        addTeaser(1, 3, generated("uploads/teasers/1.mp4"), null);
        addTeaser(2, 1, generated("uploads/teasers/2-banner.png"), null);
        addTeaser(3, 3, generated("uploads/teasers/3.mp4"), null);

        Rule rule = new Rule();
        rule.txt = "<p>قوانین ارسال ویدئو:</p><p>۱. ویدئو باید توسط خود شما ضبط شده باشد.</p>"
                + "<p>۲. پس از پرداخت، ویدئو را تا پایان مهلت ارسال کنید.</p>";
        rules.add(rule);
    }
}
