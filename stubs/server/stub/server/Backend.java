/*
 * Stand-in for the app's backend: the state and the answers of the stub server (StubServer).
 * Written from the app's calls: every path answers in the JSON form of the app's beans, envelope
 * Code / Message / RequestId / data, and works on state kept while the server runs, seeded from
 * data.json (times there are day offsets from today, "day": -1 = yesterday, with "at": "HH:mm").
 * Nothing is ever paid here: the payment paths hand out order data and record failures.
 */
package stub.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

public final class Backend {

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter PLAIN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    /** The id under which the bike screens upload a ride (BikeSportFragment). */
    static final int BIKE_ID = 9999;

    // ---------------------------------------------------------------- state, read by tests

    public final List<User> users;
    public final List<Club> clubs;
    public final List<MovementSet> sets;
    public final List<Movement> movements;
    public final List<Activity> activities;
    public final List<Task> tasks;
    /** Points: check-ins (type 2), shares (4), pages read (6) and one per workout upload (1). */
    public final List<Record> records = new ArrayList<>();
    public final List<Workout> workouts;
    public final List<Notice> notices = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<CoinRecord> coins;
    /** The pages of /articlelist and /getevaluationlist. */
    public final List<Page> articles;
    public final List<Page> evaluations;
    public final List<Order> orders = new ArrayList<>();
    public final List<Order> payFailures = new ArrayList<>();
    /** The last code each phone was sent through /sendsms. */
    public final Map<String, String> sms = new HashMap<>();
    /** The JSON body of the last workout upload (/insertuserintegral from md5IntegralPost). */
    public JsonObject lastUpload;

    private final Map<String, Session> tokens = new HashMap<>();
    private final String signKey;
    private final int tokenDays;
    private final String partnerId;
    private final String media;
    private final Map<String, Route> routes = new HashMap<>();

    Backend(Path dataFile, String baseUrl) throws IOException {
        Data d;
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            d = StubServer.GSON.fromJson(in, Data.class);
        }
        signKey = d.signKey;
        tokenDays = d.tokenDays;
        partnerId = d.partnerId;
        users = d.users;
        clubs = d.clubs;
        sets = d.sets;
        movements = d.movements;
        activities = d.activities;
        tasks = d.tasks;
        workouts = d.workouts;
        coins = d.coins;
        articles = d.articles;
        evaluations = d.evaluations;
        media = baseUrl + "/media/";
        for (Page p : articles) p.url = media + p.url;
        for (Page p : evaluations) p.url = media + p.url;
        for (User u : users) {
            u.registertime = ISO.format(at(u.registerDay, "09:00"));
            u.pic = media + u.pic;
        }
        for (MovementSet s : sets) {
            s.img = media + s.img;
            s.headerurl = media + s.headerurl;
            s.infourl = media + s.infourl;
        }
        for (Movement m : movements) {
            m.png = media + m.png;
            m.gif = media + m.gif;
            for (Element e : m.elements) e.img = media + e.img;
        }
        for (Activity a : activities) {
            a.stime = LocalDate.now().plusDays(a.startDay);
            a.etime = LocalDate.now().plusDays(a.endDay);
            for (Entrant e : a.entrants) e.jointime = at(e.day, "08:00");
        }
        for (Record r : d.records) {
            r.time = at(r.day, r.at);
            records.add(r);
        }
        for (Workout w : workouts) {
            w.time = at(w.day, w.at);
            records.add(pointsOf(w));
        }
        for (CoinRecord c : coins) c.time = at(c.day, c.at);
        for (Notice n : d.notices) {
            for (int i = 0; i < Math.max(1, n.count); i++) {
                Notice copy = StubServer.GSON.fromJson(StubServer.GSON.toJson(n), Notice.class);
                copy.id = notices.size() + 1;
                copy.ctime = at(n.day - i, n.at);
                if (n.count > 1) copy.content = n.content + " (" + (i + 1) + ")";
                copy.content = contentOf(copy);
                notices.add(copy);
            }
        }
        for (Withdrawal w : d.withdrawals) {
            for (int i = 0; i < Math.max(1, w.count); i++) {
                Withdrawal copy = StubServer.GSON.fromJson(StubServer.GSON.toJson(w), Withdrawal.class);
                copy.id = withdrawals.size() + 1;
                copy.txtime = at(w.day - i, w.at);
                copy.cgtime = copy.status == 0 ? copy.txtime : copy.txtime.plusDays(1);
                withdrawals.add(copy);
            }
        }
        routes();
    }

    String signKey() {
        return signKey;
    }

    // ---------------------------------------------------------------- read access for tests

    public User user(String phone) {
        return find(users, u -> u.phone.equals(phone));
    }

    public User user(int id) {
        return find(users, u -> u.id == id);
    }

    /** Logs a user in as /login does and gives the token (for a test that starts logged in). */
    public synchronized String issueToken(String phone) {
        return session(user(phone)).token;
    }

    public Club club(int id) {
        return find(clubs, c -> c.id == id);
    }

    public Activity activity(int aid) {
        return find(activities, a -> a.aid == aid);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply call(String path, StubServer.Request r) {
        Route route = routes.get(path);
        if (route == null) return Reply.fail(404, "接口不存在: " + path);
        User u = null;
        if (route.login) {
            Session s = tokens.get(r.token);
            if (s == null) return Reply.fail(5000, "请先登录");
            if (s.expires.isBefore(LocalDateTime.now())) return Reply.fail(5001, "登录已过期，请重新登录");
            u = user(s.uid);
        }
        try {
            return route.handler.handle(r, u);
        } catch (BadParam e) {
            return Reply.fail(400, "参数错误: " + e.getMessage());
        }
    }

    private void open(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void login(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    private void routes() {
        // account
        open("/gettime", (r, u) -> Reply.ok(map("time", new Date())));
        open("/login", this::login);
        open("/reg", this::register);
        open("/wxlogin", this::wxLogin);
        open("/sendsms", this::sendSms);
        login("/bindphone", this::bindPhone);
        // points, check-ins, tasks, coins, withdrawals
        login("/getuserintegral", (r, u) -> Reply.ok(pointsSummary(u)));
        login("/insertuserintegral", this::insertIntegral);
        login("/getcheckInlist", this::checkInList);
        login("/GetDateIntegral", this::dateTasks);
        login("/getuserhcoinlist", this::coinList);
        login("/tx", this::withdraw);
        login("/gettxinfo", this::withdrawalInfo);
        login("/txlist", this::withdrawalList);
        // notices
        login("/getnoticelist", this::noticeList);
        login("/upnoticestatus", this::noticeStatus);
        // activities and payment
        login("/getactivitylist", this::activityList);
        login("/joinactivity", this::joinActivity);
        login("/getuseractivity", this::userActivity);
        login("/getuseractivitylist", this::userActivityDays);
        login("/getranklistnew", this::ranking);
        login("/getactionelementlist", this::rankElements);
        login("/getorderinfo", this::orderInfo);
        login("/GetActivityMoney", this::activityMoney);
        login("/PayFail", this::payFail);
        // article and evaluation pages
        open("/articlelist", (r, u) -> Reply.ok(map("result", articles)));
        open("/getevaluationlist", (r, u) -> Reply.ok(map("result", evaluations)));
        // exercise sets, movements, history, bike
        open("/GetMovementKeyWord", this::setList);
        open("/GetMovementlist", this::movementList);
        open("/getmovementelement", this::movementElements);
        login("/InsertUserMovementStore", this::storeSet);
        login("/GetSportList", this::sportHistory);
        login("/GetBikeInfo", this::bikeTotals);
        // club
        login("/JoinClub", this::joinClub);
        login("/UpUserReview", this::review);
        login("/GetUserList", this::memberList);
        login("/UpClubProfile", this::clubProfile);
        login("/getdepartmentlist", this::departmentList);
    }

    // ---------------------------------------------------------------- account

    private Reply login(StubServer.Request r, User none) {
        User u = user(need(r, "phone"));
        if (u == null || !u.pwd.equals(need(r, "pwd"))) return Reply.fail(1001, "手机号或密码错误");
        return Reply.ok(userInfo(u, session(u), r.device));
    }

    private Reply register(StubServer.Request r, User none) {
        String phone = need(r, "phone");
        String pwd = need(r, "pwd");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "请输入正确的手机号");
        if (pwd.length() < 6) return Reply.fail(400, "密码至少6位");
        if (user(phone) != null) return Reply.fail(1002, "该手机号已注册");
        User u = new User();
        u.id = users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.phone = phone;
        u.pwd = pwd;
        u.name = "用户" + phone.substring(7);
        u.sex = "";
        u.pic = media + "avatar.png";
        u.registertime = ISO.format(LocalDateTime.now());
        u.msid = sets.get(0).id;
        users.add(u);
        Notice n = new Notice();
        n.id = notices.size() + 1;
        n.uid = u.id;
        n.type = 1;
        n.content = "欢迎加入，每天动一动，积分和H币等你来拿。";
        n.sendname = "系统通知";
        n.ctime = LocalDateTime.now();
        notices.add(n);
        return Reply.ok(userInfo(u, session(u), r.device));
    }

    /** WeChat's sign-in is not rebuilt: the code stands for the openid bound to an account. */
    private Reply wxLogin(StubServer.Request r, User none) {
        String code = need(r, "code");
        for (User u : users) {
            if (code.equals(u.wxid)) return Reply.ok(userInfo(u, session(u), r.device));
        }
        return Reply.fail(1003, "该微信未绑定账号");
    }

    private Reply sendSms(StubServer.Request r, User none) {
        String phone = need(r, "phone");
        if (!phone.matches("1\\d{10}")) return Reply.fail(400, "请输入正确的手机号");
        sms.put(phone, need(r, "msg"));
        return Reply.ok(null);
    }

    private Reply bindPhone(StubServer.Request r, User u) {
        String phone = need(r, "phone");
        User other = user(phone);
        if (other != null && other != u) return Reply.fail(1002, "该手机号已被绑定");
        if (!sms.containsKey(phone)) return Reply.fail(1004, "请先获取验证码");
        if (!sms.get(phone).equals(r.get("msg"))) return Reply.fail(1005, "验证码错误");
        u.phone = phone;
        String pwd = r.get("pwd");
        if (pwd != null && !pwd.isEmpty()) u.pwd = pwd;
        return Reply.ok(null);
    }

    private Session session(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.uid = u.id;
        s.expires = LocalDateTime.now().plusDays(tokenDays).withNano(0);
        tokens.put(s.token, s);
        return s;
    }

    /** userresult.UserInfo: the account, its club state and today's points. */
    private Map<String, Object> userInfo(User u, Session s, String device) {
        Club c = club(u.club);
        Map<String, Object> m = map("id", u.id, "name", u.name, "phone", u.phone, "sex", u.sex,
                "token", s.token, "pic", u.pic, "identifier", device, "timeout", ISO.format(s.expires),
                "registertime", u.registertime, "wxname", u.wxname, "isgzh", u.isgzh,
                "isphone", u.phone.isEmpty() ? 0 : 1, "iswx", u.wxid == null || u.wxid.isEmpty() ? 0 : 1);
        Map<String, Object> points = pointsSummary(u);
        m.put("integral", points.get("integraltotal"));
        m.put("num", points.get("num"));
        m.put("IsCompanyAdmin", c == null ? 0 : u.admin);
        m.put("CompanyAdminCode", c == null ? 0 : c.id);
        m.put("CompanyAdminName", c == null ? "" : c.name);
        m.put("IsReview", c == null ? 0 : u.review);
        m.put("result", points.get("result"));
        return m;
    }

    // ---------------------------------------------------------------- points and check-ins

    /** bean.ScoreInfo: check-in streak, all points, today's workouts, today's point records. */
    private Map<String, Object> pointsSummary(User u) {
        int total = 0;
        List<Map<String, Object>> today = new ArrayList<>();
        for (Record r : records) {
            if (r.uid != u.id) continue;
            total += r.jf;
            if (r.time.toLocalDate().equals(LocalDate.now())) {
                today.add(map("time", ISO.format(r.time), "jf", r.jf, "type", r.type));
            }
        }
        return map("innum", streak(u), "integraltotal", total, "num", workoutsOn(u, LocalDate.now()).size(),
                "result", today);
    }

    /** Days checked in without a gap, up to today (or up to yesterday while today is still open). */
    private int streak(User u) {
        Set<LocalDate> days = checkInDays(u);
        LocalDate d = days.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int n = 0;
        while (days.contains(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    private Set<LocalDate> checkInDays(User u) {
        Set<LocalDate> days = new LinkedHashSet<>();
        for (Record r : records) if (r.uid == u.id && r.type == 2) days.add(r.time.toLocalDate());
        return days;
    }

    /** Form: a check-in, share or read page (integral, type); JSON: a workout. */
    private Reply insertIntegral(StubServer.Request r, User u) {
        if (r.json != null) return upload(r, u);
        Record rec = new Record();
        rec.uid = u.id;
        rec.type = num(r, "type");
        rec.jf = num(r, "integral");
        rec.time = LocalDateTime.now();
        if (rec.type == 2 && checkInDays(u).contains(LocalDate.now())) return Reply.fail(1013, "今日已签到");
        records.add(rec);
        return Reply.okMessage("成功");
    }

    /**
     * A workout or ride (bean.InsertUserJson): kept for the history, the bike totals and the
     * activities; its points go to the user. The first workout of a day earns the H-coins of each
     * running activity the user takes part in. The same "identify" twice answers 1014.
     */
    private Reply upload(StubServer.Request r, User u) {
        String identify = r.get("identify");
        if (identify != null) {
            for (Workout w : workouts) if (identify.equals(w.identify)) return Reply.fail(1014, "该运动记录已上传");
        }
        Workout w = StubServer.GSON.fromJson(r.json, Workout.class);
        w.uid = u.id;
        w.time = LocalDateTime.now();
        if (w.list == null) w.list = new ArrayList<>();
        boolean firstToday = workoutsOn(u, LocalDate.now()).isEmpty();
        workouts.add(w);
        records.add(pointsOf(w));
        lastUpload = r.json.deepCopy();
        int hcoin = 0;
        if (firstToday) {
            for (Activity a : activities) {
                Entrant e = a.entrant(u.id);
                if (e != null && e.status == 1 && a.running() && a.dailyHcoin > 0) {
                    hcoin += a.dailyHcoin;
                    addCoins(u, a.dailyHcoin, "活动运动奖励", a);
                }
            }
        }
        return Reply.ok(map("hcoin", hcoin));
    }

    private static Record pointsOf(Workout w) {
        Record rec = new Record();
        rec.uid = w.uid;
        rec.type = w.type == 0 ? 1 : w.type;
        rec.jf = w.integral;
        rec.time = w.time;
        return rec;
    }

    private List<Workout> workoutsOn(User u, LocalDate day) {
        List<Workout> list = new ArrayList<>();
        for (Workout w : workouts) if (w.uid == u.id && w.time.toLocalDate().equals(day)) list.add(w);
        return list;
    }

    /** bean.MySignJson: the check-ins, oldest first, and their number. */
    private Reply checkInList(StubServer.Request r, User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Record rec : sorted(records, rec -> rec.time, false)) {
            if (rec.uid == u.id && rec.type == 2) list.add(map("checkintime", ISO.format(rec.time)));
        }
        return Reply.ok(map("num", list.size(), "result", list));
    }

    /** Today's tasks (data.json "tasks") with whether each is done and the points it gave. */
    private Reply dateTasks(StubServer.Request r, User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        int total = 0;
        for (Task t : tasks) {
            int got = 0;
            boolean done = false;
            for (Record rec : records) {
                if (rec.uid == u.id && rec.type == t.type && rec.time.toLocalDate().equals(LocalDate.now())) {
                    done = true;
                    got += rec.jf;
                }
            }
            total += got;
            list.add(map("type", t.type, "name", t.name, "jf", t.jf, "finish", done ? 1 : 0, "getjf", got));
        }
        return Reply.ok(map("integral", total, "result", list));
    }

    // ---------------------------------------------------------------- H-coins and withdrawals

    private void addCoins(User u, int hcoin, String sm, Activity a) {
        u.hcoin += hcoin;
        CoinRecord c = new CoinRecord();
        c.uid = u.id;
        c.hcoin = hcoin;
        c.sm = sm;
        c.aid = a == null ? 0 : a.aid;
        c.aname = a == null ? "" : a.name;
        c.time = LocalDateTime.now();
        coins.add(c);
    }

    /** The balance and its history (bean.MyHbInfo: time, hcoin, sm, aname), newest first. */
    private Reply coinList(StubServer.Request r, User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (CoinRecord c : sorted(coins, c -> c.time, true)) {
            if (c.uid == u.id) list.add(map("time", ISO.format(c.time), "hcoin", c.hcoin, "sm", c.sm, "aname", c.aname));
        }
        return Reply.ok(map("hcoin", u.hcoin, "result", page(list, r)));
    }

    /** Withdraws "hcoin" H-coins: 1 H-coin = 10 fen; the request waits for review (status 0). */
    private Reply withdraw(StubServer.Request r, User u) {
        int hcoin = num(r, "hcoin");
        if (hcoin <= 0) return Reply.fail(400, "提现数额不正确");
        if (hcoin > u.hcoin) return Reply.fail(1018, "H币余额不足");
        addCoins(u, -hcoin, "提现", null);
        Withdrawal w = new Withdrawal();
        w.id = withdrawals.size() + 1;
        w.uid = u.id;
        w.money = hcoin * 10;
        w.txtime = LocalDateTime.now();
        w.cgtime = w.txtime;
        withdrawals.add(w);
        return Reply.ok(map("id", w.id, "hcoin", u.hcoin));
    }

    /** One withdrawal ("id", or the latest) and how its review stands. */
    private Reply withdrawalInfo(StubServer.Request r, User u) {
        int id = num(r, "id", 0);
        for (Withdrawal w : sorted(withdrawals, w -> w.txtime, true)) {
            if (w.uid == u.id && (id == 0 || w.id == id)) return Reply.ok(withdrawalItem(w));
        }
        return Reply.fail(1019, "提现记录不存在");
    }

    private Reply withdrawalList(StubServer.Request r, User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Withdrawal w : sorted(withdrawals, w -> w.txtime, true)) if (w.uid == u.id) list.add(withdrawalItem(w));
        return Reply.ok(map("result", page(list, r)));
    }

    private static Map<String, Object> withdrawalItem(Withdrawal w) {
        return map("id", w.id, "status", w.status, "money", w.money, "txtime", PLAIN.format(w.txtime),
                "cgtime", PLAIN.format(w.cgtime));
    }

    // ---------------------------------------------------------------- notices

    /** A page of the user's notices, newest first; "type" 0 = all kinds (the notice centre, which marks them seen). */
    private Reply noticeList(StubServer.Request r, User u) {
        int type = num(r, "type");
        List<Notice> mine = new ArrayList<>();
        for (Notice n : sorted(notices, n -> n.ctime, true)) {
            if (n.uid == u.id && (type == 0 || n.type == type)) mine.add(n);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Notice n : page(mine, r)) {
            list.add(map("id", n.id, "type", n.type, "islook", n.islook, "status", n.status, "content", n.content,
                    "ctime", ISO.format(n.ctime), "hcoin", n.hcoin, "sendname", n.sendname));
            if (type == 0) n.islook = 1;
        }
        return Reply.ok(map("result", list));
    }

    /** Takes up a notice ("id"): a coin notice pays its H-coins, an event notice joins its activity ("AId": every event notice of that activity). */
    private Reply noticeStatus(StubServer.Request r, User u) {
        List<Notice> chosen = new ArrayList<>();
        if (r.get("id") != null) {
            int id = num(r, "id");
            for (Notice n : notices) if (n.id == id && n.uid == u.id) chosen.add(n);
        } else {
            int aid = num(r, "AId");
            for (Notice n : notices) if (n.uid == u.id && n.type == 5 && n.aid == aid && n.status == 0) chosen.add(n);
        }
        if (chosen.isEmpty()) return Reply.fail(1019, "通知不存在");
        for (Notice n : chosen) {
            if (n.status == 1) return Reply.fail(1014, "该通知已处理");
            if (n.type == 5 && activity(n.aid) != null && activity(n.aid).entrant(u.id) == null) {
                Reply joined = join(u, activity(n.aid));
                if (joined.code != 200) return joined;
            }
        }
        for (Notice n : chosen) {
            n.status = 1;
            n.islook = 1;
            if (n.type == 4) addCoins(u, n.hcoin, "领取H币", activity(n.aid));
        }
        return Reply.okMessage("成功");
    }

    /** bean.ContentInfo (HCoin, name, STime, ETime) for coin and event notices; text otherwise. */
    private String contentOf(Notice n) {
        Activity a = activity(n.aid);
        if (n.type == 4) return StubServer.GSON.toJson(map("HCoin", n.hcoin, "name", a == null ? n.sendname : a.name));
        if (n.type == 5 && a != null) {
            return StubServer.GSON.toJson(map("name", a.name, "STime", SLASH.format(a.stime), "ETime", SLASH.format(a.etime)));
        }
        return n.content;
    }

    // ---------------------------------------------------------------- activities

    /** bean.ActivityListJson: joinable (99), joined and running (1) or waiting for review (0), joined and ended (88). */
    private Reply activityList(StubServer.Request r, User u) {
        List<Map<String, Object>> wait = new ArrayList<>();
        List<Map<String, Object>> joining = new ArrayList<>();
        List<Map<String, Object>> old = new ArrayList<>();
        for (Activity a : activities) {
            Entrant e = a.entrant(u.id);
            if (a.etime.isBefore(LocalDate.now())) {
                if (e != null) old.add(activityItem(a, 88, e));
            } else if (e != null) {
                joining.add(activityItem(a, e.status == 1 ? 1 : 0, e));
            } else {
                wait.add(activityItem(a, 99, null));
            }
        }
        return Reply.ok(map("waitlist", wait, "joininglist", joining, "oldjoinlist", old));
    }

    private static Map<String, Object> activityItem(Activity a, int status, Entrant e) {
        return map("aid", a.aid, "name", a.name, "stime", SLASH.format(a.stime), "etime", SLASH.format(a.etime),
                "num", a.entrants.size(), "status", status, "ismoney", a.ismoney, "money", a.money, "days", a.days,
                "jointime", e == null ? "" : ISO.format(e.jointime), "orgid", a.orgid);
    }

    /** Joins by "aid", or by the activity's own "code" (AddCodeActivity). */
    private Reply joinActivity(StubServer.Request r, User u) {
        if (r.get("aid") == null) {
            String code = need(r, "code");
            for (Activity a : activities) if (code.equalsIgnoreCase(a.code)) return join(u, a);
            return Reply.fail(1021, "活动码不正确");
        }
        Activity a = activity(num(r, "aid"));
        return a == null ? Reply.fail(1021, "活动不存在") : join(u, a);
    }

    private Reply join(User u, Activity a) {
        if (a.etime.isBefore(LocalDate.now())) return Reply.fail(1021, "活动已结束");
        if (a.entrant(u.id) != null) return Reply.fail(1021, "您已报名该活动");
        if (a.money > 0) return Reply.fail(1021, "该活动需要支付报名费");
        if (a.orgid != 0 && (u.club != a.orgid || u.review != 1)) return Reply.fail(1021, "该活动仅限本俱乐部成员参加");
        Entrant e = new Entrant();
        e.uid = u.id;
        e.status = a.review ? 0 : 1;
        e.jointime = LocalDateTime.now().withNano(0);
        a.entrants.add(e);
        return Reply.okMessage(a.review ? "报名成功，等待审核" : "报名成功");
    }

    /** "aid", or 0 for the running activity the user is in (none: data null). */
    private Activity chosenActivity(StubServer.Request r, User u) {
        int aid = num(r, "aid", 0);
        if (aid != 0) return activity(aid);
        for (Activity a : activities) {
            Entrant e = a.entrant(u.id);
            if (e != null && e.status == 1 && a.running()) return a;
        }
        return null;
    }

    /** bean.ActivityInfo: days exercised, workouts and H-coins earned in the activity. */
    private Reply userActivity(StubServer.Request r, User u) {
        Activity a = chosenActivity(r, u);
        if (a == null) return num(r, "aid", 0) == 0 ? Reply.ok(null) : Reply.fail(1019, "活动不存在");
        if (a.entrant(u.id) == null) return Reply.fail(1021, "您未参加该活动");
        Standing s = standing(a, user(u.id));
        int hcoin = 0;
        for (CoinRecord c : coins) if (c.uid == u.id && c.aid == a.aid && c.hcoin > 0) hcoin += c.hcoin;
        return Reply.ok(map("aid", a.aid, "name", a.name, "day", s.days.size(), "num", s.num, "hcoin", hcoin,
                "integral", s.integral));
    }

    /** The user's days in the activity: date, workouts and points, newest first. */
    private Reply userActivityDays(StubServer.Request r, User u) {
        Activity a = chosenActivity(r, u);
        if (a == null || a.entrant(u.id) == null) return Reply.fail(1021, "您未参加该活动");
        Map<LocalDate, int[]> days = new TreeMap<>(Comparator.reverseOrder());
        for (Workout w : workoutsIn(a, u)) {
            int[] d = days.computeIfAbsent(w.time.toLocalDate(), k -> new int[2]);
            d[0]++;
            d[1] += w.integral;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<LocalDate, int[]> e : days.entrySet()) {
            list.add(map("date", e.getKey().toString(), "num", e.getValue()[0], "integral", e.getValue()[1]));
        }
        return Reply.ok(map("aid", a.aid, "name", a.name, "result", list));
    }

    /** The approved entrants ("orgid" other than 0: only that club's), best first by the activity's rankBy. */
    private Reply ranking(StubServer.Request r, User u) {
        Activity a = chosenActivity(r, u);
        if (a == null) return Reply.fail(1019, "活动不存在");
        int orgid = num(r, "orgid", 0);
        List<Standing> list = new ArrayList<>();
        for (Entrant e : a.entrants) {
            User x = user(e.uid);
            if (e.status == 1 && x != null && (orgid == 0 || x.club == orgid)) list.add(standing(a, x));
        }
        list.sort(Comparator.comparingInt((Standing s) -> -s.value(a.rankBy)).thenComparingInt(s -> s.user.id));
        List<Map<String, Object>> rows = new ArrayList<>();
        int mine = 0;
        for (int i = 0; i < list.size(); i++) {
            Standing s = list.get(i);
            if (s.user.id == u.id) mine = i + 1;
            rows.add(map("rank", i + 1, "uid", s.user.id, "name", s.user.name, "pic", s.user.pic,
                    "integral", s.integral, "num", s.num, "day", s.days.size()));
        }
        return Reply.ok(map("aid", a.aid, "name", a.name, "rankBy", a.rankBy, "myrank", mine, "result", page(rows, r)));
    }

    /** The measures a ranking can be ordered by, the activity's own one marked. */
    private Reply rankElements(StubServer.Request r, User u) {
        Activity a = chosenActivity(r, u);
        if (a == null) return Reply.fail(1019, "活动不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        String[][] measures = {{"integral", "积分"}, {"num", "运动次数"}, {"day", "运动天数"}};
        for (String[] m : measures) list.add(map("key", m[0], "name", m[1], "selected", m[0].equals(a.rankBy) ? 1 : 0));
        return Reply.ok(map("aid", a.aid, "result", list));
    }

    private Standing standing(Activity a, User u) {
        Standing s = new Standing();
        s.user = u;
        for (Workout w : workoutsIn(a, u)) {
            s.num++;
            s.integral += w.integral;
            s.days.add(w.time.toLocalDate());
        }
        return s;
    }

    private List<Workout> workoutsIn(Activity a, User u) {
        Entrant e = a.entrant(u.id);
        List<Workout> list = new ArrayList<>();
        if (e == null) return list;
        for (Workout w : workouts) {
            LocalDate d = w.time.toLocalDate();
            if (w.uid == u.id && !w.time.isBefore(e.jointime) && !d.isBefore(a.stime) && !d.isAfter(a.etime)) list.add(w);
        }
        return list;
    }

    // ---------------------------------------------------------------- payment (nothing is ever paid)

    /** "id" (aid): a free activity is joined at once (data null); a paid one gets a WeChat order (wxapi.WXRequest). */
    private Reply orderInfo(StubServer.Request r, User u) {
        Activity a = activity(num(r, "id"));
        if (a == null) return Reply.fail(1021, "活动不存在");
        if (a.money == 0) return join(u, a);
        if (a.entrant(u.id) != null) return Reply.fail(1021, "您已报名该活动");
        Order o = order(u, a);
        String appid = r.get("appid") == null ? "" : r.get("appid");
        String noncestr = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> pay = map("appid", appid, "partnerid", partnerId, "prepayid", o.prepayid,
                "package", "Sign=WXPay", "noncestr", noncestr, "timestamp", timestamp);
        pay.put("sign", StubServer.md5("appid=" + appid + "&noncestr=" + noncestr + "&package=Sign=WXPay&partnerid="
                + partnerId + "&prepayid=" + o.prepayid + "&timestamp=" + timestamp + "&key=" + signKey));
        return Reply.ok(pay);
    }

    /** bean.GetPayInfoBen: the order of a paid activity as one string. */
    private Reply activityMoney(StubServer.Request r, User u) {
        Activity a = activity(num(r, "aid"));
        if (a == null) return Reply.fail(1021, "活动不存在");
        if (a.money == 0) return Reply.fail(1021, "该活动无需支付");
        if (a.entrant(u.id) != null) return Reply.fail(1021, "您已报名该活动");
        Order o = order(u, a);
        return Reply.ok(map("str", "orderid=" + o.orderid + "&aid=" + a.aid + "&money=" + a.money
                + "&subject=" + a.name + "&prepayid=" + o.prepayid));
    }

    private Order order(User u, Activity a) {
        Order o = new Order();
        o.orderid = "SO" + (orders.size() + 1);
        // The prepayid is made up here from a random UUID, while a real WeChat Pay prepay id comes
        // from WeChat's unified order API, so this one names no order on WeChat's side and a
        // payment started with it cannot go through.
        o.prepayid = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        o.uid = u.id;
        o.aid = a.aid;
        o.status = "unpaid";
        orders.add(o);
        return o;
    }

    /** Records a failed payment of "aid": the user's open orders of it fail, and the failure is kept. */
    private Reply payFail(StubServer.Request r, User u) {
        Order failure = new Order();
        failure.uid = u.id;
        failure.aid = num(r, "aid");
        failure.status = "failed";
        for (Order o : orders) {
            if (o.uid == u.id && o.aid == failure.aid && o.status.equals("unpaid")) o.status = "failed";
        }
        payFailures.add(failure);
        return Reply.okMessage("已记录");
    }

    // ---------------------------------------------------------------- sets, movements, history, bike

    /** bean.SportLibraryBean: the exercise sets ("Type" 4). */
    private Reply setList(StubServer.Request r, User none) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (MovementSet s : sets) {
            if (String.valueOf(s.type).equals(r.get("Type"))) {
                list.add(map("id", s.id, "label", s.label, "img", s.img, "value", s.value, "infourl", s.infourl,
                        "isvideo", s.isvideo, "headerurl", s.headerurl));
            }
        }
        return Reply.ok(map("result", list));
    }

    private MovementSet set(int id) {
        return find(sets, s -> s.id == id);
    }

    private Movement movement(int id) {
        return find(movements, m -> m.id == id);
    }

    /** bean.SportJsonInfo: the movements of set "id" (bean.SportInfo). */
    private Reply movementList(StubServer.Request r, User none) {
        MovementSet s = set(num(r, "id"));
        if (s == null) return Reply.fail(1019, "运动方案不存在");
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : s.movements) {
            Movement m = movement(id);
            list.add(map("id", m.id, "name", m.name, "type", m.type, "interval", m.interval, "num", m.num,
                    "png", m.png, "gif", m.gif, "place", m.place, "profiles", m.profiles, "bt_text", m.bt_text,
                    "isvideo", m.isvideo));
        }
        return Reply.ok(map("sportresult", list));
    }

    /** bean.SportDetailInfo: a movement's pictures and instructions. */
    private Reply movementElements(StubServer.Request r, User none) {
        Movement m = movement(num(r, "movementid"));
        if (m == null) return Reply.fail(1019, "动作不存在");
        return Reply.ok(map("result", m.elements));
    }

    /** The user's current set ("msid"). */
    private Reply storeSet(StubServer.Request r, User u) {
        int msid = num(r, "msid");
        if (set(msid) == null) return Reply.fail(1019, "运动方案不存在");
        u.msid = msid;
        return Reply.okMessage("添加成功");
    }

    /** bean.GetSportListJson: a page of days, newest first; a day holds one list per workout, one row per movement. */
    private Reply sportHistory(StubServer.Request r, User u) {
        Map<LocalDate, List<Workout>> days = new TreeMap<>(Comparator.reverseOrder());
        for (Workout w : sorted(workouts, w -> w.time, false)) {
            if (w.uid == u.id) days.computeIfAbsent(w.time.toLocalDate(), k -> new ArrayList<>()).add(w);
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<LocalDate, List<Workout>> day : days.entrySet()) {
            List<List<Map<String, Object>>> sessions = new ArrayList<>();
            for (Workout w : day.getValue()) {
                MovementSet s = set(w.id);
                String setName = w.id == BIKE_ID ? "动感单车" : s == null ? "运动" : s.label;
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Item item : w.list) {
                    Movement m = movement(item.mid);
                    rows.add(map("aname", m == null ? String.valueOf(item.mid) : m.name, "mname", setName,
                            "time", HM.format(w.time), "integral", w.integral, "score", w.perfect, "perfect", item.perfect));
                }
                if (rows.isEmpty()) {
                    rows.add(map("aname", setName, "mname", setName, "time", HM.format(w.time), "integral", w.integral,
                            "score", w.perfect, "perfect", w.perfect));
                }
                sessions.add(rows);
            }
            result.add(map("date", ISO.format(day.getKey().atStartOfDay()), "list1", sessions));
        }
        return Reply.ok(map("result", page(result, r)));
    }

    /** bean.BikeInfoJson: every ride added up (Distance in km x 1e6, Calorie in kcal x 1000). */
    private Reply bikeTotals(StubServer.Request r, User u) {
        long distance = 0;
        long calorie = 0;
        int count = 0;
        for (Workout w : workouts) {
            if (w.uid == u.id && (w.id == BIKE_ID || w.CyclingTime > 0)) {
                distance += w.Distance;
                calorie += w.Calorie;
                count++;
            }
        }
        return Reply.ok(map("Distance", distance, "Calorie", calorie, "CyclingCount", count));
    }

    // ---------------------------------------------------------------- club

    private Club clubOf(StubServer.Request r) {
        String code = need(r, "code");
        try {
            return club(Integer.parseInt(code.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Asks to join club "code" (waits for review), or, already in it, picks a "department". */
    private Reply joinClub(StubServer.Request r, User u) {
        Club c = clubOf(r);
        if (c == null) return Reply.fail(1015, "公司代码不正确");
        String dept = r.get("department") == null ? "" : r.get("department");
        if (!dept.isEmpty() && !c.departments.contains(dept)) return Reply.fail(1019, "部门不存在");
        if (u.club == c.id) {
            if (!dept.isEmpty()) u.department = dept;
        } else {
            u.club = c.id;
            u.review = 0;
            u.admin = 0;
            u.department = dept;
        }
        return Reply.ok(map("code", String.valueOf(c.id), "name", c.name));
    }

    /**
     * "type" 1 accepts, 2 refuses or removes the members "uids" / "uids[]" (the club's admin
     * only); a member may withdraw alone (type 2 with his own id).
     */
    private Reply review(StubServer.Request r, User u) {
        Club c = clubOf(r);
        if (c == null) return Reply.fail(1015, "公司代码不正确");
        int type = num(r, "type");
        if (type != 1 && type != 2) throw new BadParam("type");
        List<User> targets = new ArrayList<>();
        List<String> ids = new ArrayList<>(r.all("uids[]"));
        ids.addAll(r.all("uids"));
        if (ids.isEmpty()) throw new BadParam("uids");
        for (String id : ids) {
            User t;
            try {
                t = user(Integer.parseInt(id.trim()));
            } catch (NumberFormatException e) {
                throw new BadParam("uids");
            }
            if (t == null || t.club != c.id) return Reply.fail(1019, "成员不存在");
            targets.add(t);
        }
        boolean self = targets.size() == 1 && targets.get(0) == u && type == 2 && u.admin == 0;
        if (!self) {
            if (u.club != c.id || u.admin != 1 || u.review != 1) return Reply.fail(1016, "没有权限");
            for (User t : targets) if (type == 2 && t.admin == 1) return Reply.fail(1016, "不能移除管理员");
        }
        for (User t : targets) {
            if (type == 1) {
                t.review = 1;
            } else {
                t.club = 0;
                t.review = 0;
                t.department = "";
            }
        }
        return Reply.okMessage(type == 1 ? "已通过" : "已移除");
    }

    /** bean.GetUserListInfo: the club's profile and its people by department (status 1 = exercised today). */
    private Reply memberList(StubServer.Request r, User u) {
        Club c = clubOf(r);
        if (c == null) return Reply.fail(0, "俱乐部不存在");
        if (u.club != c.id || u.review != 1) return Reply.fail(0, "您不是该俱乐部成员");
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (String d : c.departments) groups.put(d, new ArrayList<>());
        for (User m : users) {
            if (m.club != c.id) continue;
            String group = c.departments.contains(m.department) ? m.department : "未分配部门";
            groups.computeIfAbsent(group, k -> new ArrayList<>()).add(map("id", m.id, "name", m.name,
                    "account", m.phone, "company", c.name, "department", m.department,
                    "status", workoutsOn(m, LocalDate.now()).isEmpty() ? 0 : 1, "IsReview", m.review,
                    "IsCompanyAdmin", m.admin));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
            if (!g.getValue().isEmpty()) result.add(map("department", g.getKey(), "list", g.getValue()));
        }
        return Reply.ok(map("clubprofile", c.profile, "result", result));
    }

    private Reply clubProfile(StubServer.Request r, User u) {
        Club c = clubOf(r);
        if (c == null) return Reply.fail(1015, "公司代码不正确");
        if (u.club != c.id || u.admin != 1) return Reply.fail(1016, "没有权限");
        String profile = need(r, "profile");
        if (profile.length() > 80) return Reply.fail(400, "简介不能超过80个字");
        c.profile = profile;
        return Reply.ok(map("code", String.valueOf(c.id), "name", c.name));
    }

    /** bean.SendIDJson: the departments of the club named "code". */
    private Reply departmentList(StubServer.Request r, User u) {
        String code = need(r, "code");
        Club c = find(clubs, x -> x.name.equals(code));
        if (c == null) return Reply.fail(1015, "公司代码不正确");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String d : c.departments) list.add(map("name", d));
        return Reply.ok(map("cname", c.name, "result", list));
    }

    // ---------------------------------------------------------------- helpers

    private static String need(StubServer.Request r, String name) {
        String v = r.get(name);
        if (v == null || v.isEmpty()) throw new BadParam(name);
        return v;
    }

    private static int num(StubServer.Request r, String name) {
        try {
            return Integer.parseInt(need(r, name).trim());
        } catch (NumberFormatException e) {
            throw new BadParam(name);
        }
    }

    /** An optional number: "name", or dflt when it is not sent. */
    private static int num(StubServer.Request r, String name, int dflt) {
        return r.get(name) == null ? dflt : num(r, name);
    }

    /** The page "pagecurrent" (from 1) of "pagesize" rows; without them, all. */
    private static <T> List<T> page(List<T> list, StubServer.Request r) {
        if (r.get("pagecurrent") == null || r.get("pagesize") == null) return list;
        int current = Math.max(1, num(r, "pagecurrent"));
        int size = Math.max(1, num(r, "pagesize"));
        int from = Math.min(list.size(), (current - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** The first row that matches, or null. */
    private static <T> T find(List<T> list, Predicate<T> match) {
        for (T x : list) if (match.test(x)) return x;
        return null;
    }

    private static <T> List<T> sorted(List<T> list, Function<T, LocalDateTime> time, boolean newest) {
        List<T> copy = new ArrayList<>(list);
        Comparator<T> c = Comparator.comparing(time);
        copy.sort(newest ? c.reversed() : c);
        return copy;
    }

    static LocalDateTime at(int day, String hm) {
        return LocalDate.now().plusDays(day).atTime(LocalTime.parse(hm));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    interface Handler {
        Reply handle(StubServer.Request r, User u);
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    static final class BadParam extends RuntimeException {
        BadParam(String name) {
            super(name);
        }
    }

    /** The envelope of every answer: Code, Message, RequestId, data. */
    static final class Reply {
        final int code;
        final String message;
        final Object data;

        private Reply(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply(200, "成功", data);
        }

        static Reply okMessage(String message) {
            return new Reply(200, message, null);
        }

        static Reply fail(int code, String message) {
            return new Reply(code, message, null);
        }

        String toJson() {
            return StubServer.GSON.toJson(map("Code", code, "Message", message,
                    "RequestId", UUID.randomUUID().toString(), "data", data));
        }
    }

    private static final class Session {
        String token;
        int uid;
        LocalDateTime expires;
    }

    private static final class Standing {
        User user;
        int num;
        int integral;
        final Set<LocalDate> days = new LinkedHashSet<>();

        int value(String key) {
            return "num".equals(key) ? num : "day".equals(key) ? days.size() : integral;
        }
    }

    // ---------------------------------------------------------------- data (data.json)

    private static final class Data {
        String signKey;
        int tokenDays;
        String partnerId;
        List<User> users;
        List<Club> clubs;
        List<MovementSet> sets;
        List<Movement> movements;
        List<Activity> activities;
        List<Task> tasks;
        List<Record> records;
        List<Workout> workouts;
        List<Notice> notices;
        List<Withdrawal> withdrawals;
        List<CoinRecord> coins;
        List<Page> articles;
        List<Page> evaluations;
    }

    public static final class User {
        public int id;
        public String phone = "";
        public String pwd;
        public String name;
        public String sex;
        public String pic;
        /** The WeChat openid bound to the account ("" = none). */
        public String wxid = "";
        public String wxname = "";
        public int isgzh;
        public int hcoin;
        /** Club id, 0 = none; review 1 = member, 0 = waiting; admin 1 = the club's admin. */
        public int club;
        public String department = "";
        public int review;
        public int admin;
        /** The current exercise set (/InsertUserMovementStore). */
        public int msid;
        int registerDay;
        public String registertime;
    }

    public static final class Club {
        public int id;
        public String name;
        public String profile = "";
        public List<String> departments = new ArrayList<>();
    }

    public static final class MovementSet {
        public int id;
        public int type = 4;
        public String label;
        public String img;
        public String value;
        public String infourl;
        public int isvideo;
        public String headerurl;
        public List<Integer> movements = new ArrayList<>();
    }

    public static final class Movement {
        public int id;
        public String name;
        public int type;
        public int interval;
        public int num;
        public String png;
        /** The movement's video (the app downloads it to its video folder). */
        public String gif;
        public String place;
        public String profiles;
        public String bt_text;
        public int isvideo;
        public List<Element> elements = new ArrayList<>();
    }

    public static final class Element {
        public String img;
        public String instructions;
    }

    public static final class Activity {
        public int aid;
        public String name;
        /** The code that AddCodeActivity joins it by. */
        public String code;
        int startDay;
        int endDay;
        public transient LocalDate stime;
        public transient LocalDate etime;
        public int days;
        public int ismoney;
        /** In fen; the app shows money / 10 as H-coins. */
        public int money;
        public int orgid;
        /** Joining waits for review (status 0). */
        public boolean review;
        /** H-coins of the first workout of each day while it runs. */
        public int dailyHcoin;
        public String rankBy = "integral";
        public List<Entrant> entrants = new ArrayList<>();

        public Entrant entrant(int uid) {
            return find(entrants, e -> e.uid == uid);
        }

        boolean running() {
            LocalDate today = LocalDate.now();
            return !today.isBefore(stime) && !today.isAfter(etime);
        }
    }

    public static final class Entrant {
        public int uid;
        /** 1 = taking part, 0 = waiting for review. */
        public int status = 1;
        int day;
        public transient LocalDateTime jointime;
    }

    public static final class Task {
        public int type;
        public String name;
        public int jf;
    }

    public static final class Record {
        public int uid;
        /** 1 workout, 2 check-in, 4 share, 6 page read. */
        public int type;
        public int jf;
        int day;
        String at;
        public transient LocalDateTime time;
    }

    /** A workout upload: the keys of bean.InsertUserJson that the answers use, plus who and when. */
    public static final class Workout {
        public int uid;
        public String identify;
        public long CyclingTime;
        public long Distance;
        public long Calorie;
        /** The set, or 9999 for a bike ride. */
        public int id;
        public int integral;
        public int perfect;
        public int type;
        public List<Item> list = new ArrayList<>();
        int day;
        String at;
        public transient LocalDateTime time;
    }

    public static final class Item {
        public int mid;
        public int perfect;
    }

    public static final class Notice {
        public int id;
        public int uid;
        /** 1 system, 4 H-coins, 5 activity. */
        public int type;
        public int islook;
        /** 0 = not taken up yet (coins not collected, activity not joined). */
        public int status;
        public int hcoin;
        public int aid;
        public String content;
        public String sendname;
        int day;
        String at;
        int count;
        public transient LocalDateTime ctime;
    }

    public static final class Withdrawal {
        public int id;
        public int uid;
        /** 0 waiting, 1 paid out, 2 refused. */
        public int status;
        /** In fen. */
        public int money;
        int day;
        String at;
        int count;
        public transient LocalDateTime txtime;
        public transient LocalDateTime cgtime;
    }

    public static final class Page {
        public String title;
        public String url;
    }

    public static final class CoinRecord {
        public int uid;
        public int hcoin;
        public String sm;
        public int aid;
        public String aname = "";
        int day;
        String at;
        public transient LocalDateTime time;
    }

    public static final class Order {
        public String orderid;
        public String prepayid;
        public int uid;
        public int aid;
        /** "unpaid" or "failed": nothing is ever paid here. */
        public String status;
    }
}
