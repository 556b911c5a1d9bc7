// Stand-in for the writer platform's server: the state it keeps and the work behind each path of
// api.book.ApiService. Staff-made things (book classes, competitions, messages, the app update,
// review outcomes, refused words) come from the seed file; everything else is made by calls.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/** Not thread-safe by itself: StubServer calls it under its own lock. */
final class Platform {
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final JsonObject seed;
    private final String base;
    long offset;
    private long lastStamp;
    private int seq = 1000;
    private final Random random = new Random();

    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Object[]> files = new HashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> books = new LinkedHashMap<>();
    private final Map<String, String> bookAliases = new HashMap<>();
    private final Map<String, JsonObject> volumes = new LinkedHashMap<>();
    private final Map<String, JsonObject> chapters = new LinkedHashMap<>();
    final Map<String, JsonObject> posts = new LinkedHashMap<>();
    final Map<String, JsonObject> replies = new LinkedHashMap<>();
    final Map<String, JsonObject> threads = new LinkedHashMap<>();
    private final Set<String> readMarks = new HashSet<>();
    private final Map<String, Integer> pushSettings = new HashMap<>();
    private final Map<String, String> pushBindings = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    private final List<Object[]> pending = new ArrayList<>();

    Platform(JsonObject seed, String base) {
        this.seed = seed;
        this.base = base;
        for (JsonElement e : arr(seed, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject u = newUser(s(a, "userName"), s(a, "userName"));
            u.addProperty("_password", s(a, "password"));
            u.addProperty("penName", s(a, "penName"));
            u.addProperty("isAuthor", s(a, "penName").isEmpty() ? 0 : 1);
            if (!s(a, "mobileNum").isEmpty()) {
                u.addProperty("mobileNum", s(a, "mobileNum"));
                u.addProperty("mobileCheck", 1);
                logins.put("mobile:" + s(a, "mobileNum"), s(u, "userId"));
            }
            for (JsonElement b : arr(a, "bills")) {
                bill(u, s(b.getAsJsonObject(), "title"), n(b.getAsJsonObject(), "amount"), (int) n(b.getAsJsonObject(), "type"));
            }
            u.addProperty("_balance", n(a, "balance"));
        }
    }

    // ---- helpers ----

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long n(JsonObject o, String k) {
        String v = s(o, k);
        try {
            return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else if (v != null) {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    /** A copy without the keys that start with "_" (server-side state). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    private static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    private static void require(boolean ok, String msg) {
        if (!ok) {
            throw fail(msg);
        }
    }

    long now() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    /** Strictly increasing update stamps (seconds), so draft sync never misses a change. */
    private long tick() {
        lastStamp = Math.max(now(), lastStamp + 1);
        return lastStamp;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private JsonObject review() {
        return seed.has("review") ? seed.getAsJsonObject("review") : new JsonObject();
    }

    private boolean approve() {
        return !"false".equals(s(review(), "approve"));
    }

    /** A staff decision that falls due after the seed's review delay. */
    private void later(Runnable r) {
        // Staff decisions in this stub happen on a timer: each falls due once the seed's review
        // delay has passed, due() runs it at the start of the next call or page, and the seed's
        // approve flag decides the outcome, not a person.
        pending.add(new Object[]{now() + n(review(), "seconds"), r});
    }

    private void due() {
        for (Object[] p; (p = pending.stream().filter(x -> (Long) x[0] <= now()).findFirst().orElse(null)) != null; ) {
            pending.remove(p);
            ((Runnable) p[1]).run();
        }
    }

    private String time(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private String store(JsonObject part) {
        require(part != null && part.has("_file"), "缺少文件");
        return storeBytes(nextId() + "-" + s(part, "fileName").replaceAll("[^A-Za-z0-9._-]", "_"), s(part, "contentType"),
                Base64.getDecoder().decode(s(part, "bytes")));
    }

    private String storeBytes(String name, String type, byte[] bytes) {
        files.put("f/" + name, new Object[]{type, bytes});
        return base + "f/" + name;
    }

    private JsonObject firstFile(JsonObject in) {
        return in.entrySet().stream().map(Map.Entry::getValue).filter(v -> v.isJsonObject() && v.getAsJsonObject().has("_file"))
                .map(JsonElement::getAsJsonObject).findFirst().orElse(null);
    }

    private boolean isOurFile(String url) {
        return url.startsWith(base) && files.containsKey(url.substring(base.length()));
    }

    // ---- dispatch ----

    JsonElement call(String path, String auth, JsonObject in) {
        due();
        switch (path) {
            case "user/login": return login(in);
            case "user/smsCode": return smsCode(in);
            case "user/checkMobileNum": return obj("registered", logins.containsKey("mobile:" + s(in, "mobileNum")) ? 1 : 0);
            case "app/conf": return appConf();
            case "app/checkUpdate": return appUpdate();
            case "push/unbind": pushBindings.remove(s(in, "clientId")); return null;
            case "log/upload": return obj("ip", "127.0.0.1", "url", store(firstFile(in)));
            default: break;
        }
        String token = auth != null && !auth.isEmpty() ? auth : s(in, "token");
        String uid = tokens.get(token);
        if (uid == null) {
            throw new Fail(100, "登录已失效，请重新登录");
        }
        JsonObject u = users.get(uid);
        return switch (path) {
            case "user/getAccountInfo" -> payee(u);
            case "user/account" -> { JsonObject o = account(u); o.addProperty("token", token); yield o; }
            case "user/applyWriter" -> applyWriter(u, in);
            case "user/editWriter" -> obj("penName", editPenName(u, in));
            case "user/editWriterInfo" -> editWriterInfo(u, in);
            case "user/setAccountInfo" -> setPayee(u, in);
            case "user/commisionStatus" -> contractStatus(u, in);
            case "app/tipoff" -> { reports.add(obj("userId", uid, "id", s(in, "id"), "type", s(in, "type"), "message", s(in, "message"))); yield null; }
            case "user/recommendSetting" -> { u.addProperty("closeRecommend", s(in, "closeRecommend")); yield null; }
            case "push/binding" -> { pushBindings.put(s(in, "clientId"), uid); yield null; }
            case "book/list" -> bookList(u);
            case "book/create" -> createBook(u, in);
            case "book/edit" -> editBook(u, in);
            case "book/classes" -> arr(seed.getAsJsonObject("classes"), s(in, "site").isEmpty() ? "0" : s(in, "site"));
            case "book/uploadCover" -> uploadCover(u, in);
            case "book/commisionStatus" -> signStatus(book(u, in));
            case "book/applyCommision" -> applySign(u, in);
            case "book/createVolume" -> createVolume(u, in);
            case "book/editVolume" -> editVolume(u, in);
            case "book/volumes" -> volumeList(book(u, in));
            case "book/deleteVolume" -> deleteVolume(u, in);
            case "chapter/list" -> chapterList(u, in);
            case "chapter/content" -> chapterOut(chapter(u, in, "published"), true);
            case "chapter/save" -> saveChapter(u, in);
            case "draft/sync" -> sync(u, in);
            case "draft/content" -> chapterOut(chapter(u, in, "draft", "trash"), true);
            case "draft/delete" -> moveDraft(u, in, "trash", "draft");
            case "draft/recover" -> moveDraft(u, in, "draft", "trash");
            case "draft/remove" -> moveDraft(u, in, "removed", "trash", "draft");
            case "draft/trash" -> trash(u, in);
            case "draft/publish" -> publish(u, in);
            case "upload/image", "post/image", "postReply/image" -> obj("url", store(firstFile(in)));
            case "contract/getUserInfo" -> payeeOf(contract(u).getAsJsonObject("userinfo"));
            case "contract/preview" -> previewContract(u, in);
            case "contract/sign" -> signContract(u, in);
            case "contract/url" -> contractUrl(u, in);
            case "message" -> messageGroups(u);
            case "message/group" -> messagePage(u, in);
            case "message/groupRead" -> markRead(u, in);
            case "message/settings" -> messageSettings(u, in);
            case "message/pushSetting" -> { pushSettings.put(uid + ":" + s(in, "groupId"), (int) n(in, "value")); yield null; }
            case "competition" -> page(arr(seed, "competitions"), in);
            case "messages/feedback" -> feedback(u, in);
            case "feedback" -> feedbackThreads(u);
            case "feedback/group" -> feedbackThread(u, in);
            case "feedback/hasUnread" -> obj("hasUnread", threadsOf(u).stream().filter(t -> unread(t) > 0).count());
            case "post/create", "post/edit", "postReply/create", "postReply/edit" ->
                    forum(u, in, path.startsWith("postReply"), path.endsWith("edit"));
            case "post/view" -> forumOut(find(posts, s(in, "id"), "帖子不存在"), "post_id");
            case "postReply/view" -> forumOut(find(replies, s(in, "id"), "回复不存在"), "ref_id");
            case "account" -> obj("balance", n(u, "_balance"), "history_income", n(u, "_income"));
            case "account/bill" -> bills(u, in);
            case "account/withdraw" -> withdraw(u);
            case "account/exchange" -> exchange(u);
            default -> throw new Fail(404, "no such path");
        };
    }

    // ---- accounts ----

    private JsonObject newUser(String userName, String nickName) {
        String id = nextId();
        JsonObject u = obj("userId", Integer.parseInt(id), "userName", userName, "nickName", nickName,
                "avatarUrl", "", "mobileNum", "", "isAuthor", 0, "rejected", 0, "penName", "", "qq", "",
                "mobileCheck", 0, "accountStatus", 0, "gender", "0", "deviceOnly", 0, "newUser", "1",
                "nickNameEditable", "1", "expLv", "1", "flowerNum", "0", "_balance", 0, "_income", 0,
                "_bills", new JsonArray(), "_payee", new JsonObject());
        users.put(id, u);
        logins.put("name:" + userName, id);
        return u;
    }

    private void takeCode(String mobile, String code) {
        require(!code.isEmpty() && code.equals(smsCodes.get(mobile)), "验证码错误");
        smsCodes.remove(mobile);
    }

    private JsonElement smsCode(JsonObject in) {
        String mobile = s(in, "mobileNum");
        require(mobile.matches("\\d{11}"), "手机号格式错误");
        // The six-digit code is only kept in smsCodes for takeCode and login to compare against;
        // this stub sends no text message, while a real verification service delivers the code to
        // the phone.
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    private JsonElement login(JsonObject in) {
        String via = s(in, "via");
        if (via.equals("dorrezo") && !s(in, "password").isEmpty() && s(in, "password").equals(smsCodes.get(s(in, "userName")))) {
            // the app's phone + SMS code login (MobileLoginActivity, RegisterActivity type 0) sends the number and code this way
            in = obj("mobileNum", s(in, "userName"), "smsCode", s(in, "password"));
            via = "mobile";
        }
        JsonObject u;
        switch (via) {
            case "dorrezo" -> {   // the user name, or the phone number of an account that set a password
                String name = s(in, "userName");
                u = users.get(logins.getOrDefault("name:" + name, logins.get("mobile:" + name)));
                boolean ok = u != null && !s(in, "password").isEmpty() && s(u, "_password").equals(s(in, "password"));
                require(ok || !smsCodes.containsKey(name), "验证码错误");
                require(ok, "用户名或密码错误");
            }
            case "mobile" -> {
                String mobile = s(in, "mobileNum");
                takeCode(mobile, s(in, "smsCode"));
                u = users.get(logins.get("mobile:" + mobile));
                if (u == null) {
                    u = newUser("m" + mobile, mobile.replaceAll("(\\d{3})\\d{4}(\\d+)", "$1****$2"));
                    u.addProperty("mobileNum", mobile);
                    logins.put("mobile:" + mobile, s(u, "userId"));
                }
                u.addProperty("mobileCheck", 1);
                if (!s(in, "password").isEmpty()) {
                    u.addProperty("_password", s(in, "password"));
                }
            }
            case "qq", "weibo", "weixin", "wifi" -> {
                String token = s(in, via.equals("qq") || via.equals("weibo") ? "accessToken" : "authorizationCode");
                // Any access token or authorization code that starts with stub- is accepted
                // without asking the login provider, whereas a real server verifies it with that
                // provider before it signs the user in.
                require(token.startsWith("stub-"), "第三方授权无效");
                String key = via + ":" + (s(in, "openId").isEmpty() ? token : s(in, "openId"));
                u = users.get(logins.get(key));
                if (u == null) {
                    u = newUser(via + "_" + (seq + 1), via + "用户" + (seq + 1));
                    logins.put(key, s(u, "userId"));
                }
            }
            default -> throw fail("不支持的登录方式");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userId"));
        JsonObject out = account(u);
        out.addProperty("token", token);
        return out;
    }

    private JsonObject account(JsonObject u) {
        JsonObject o = pub(u);
        List<JsonObject> mine = booksOf(u);
        long chars = 0;
        for (JsonObject b : mine) {
            chars += charSize(s(b, "bookId"));
        }
        o.addProperty("booksCount", mine.size());
        o.addProperty("charsSize", chars);
        o.addProperty("balance", String.valueOf(n(u, "_balance")));
        o.addProperty("subBalance", "0");
        return o;
    }

    private String penName(JsonObject u, JsonObject in) {
        String pen = s(in, "penName").trim();
        require(!pen.isEmpty(), "笔名不能为空");
        for (JsonObject o : users.values()) {
            require(o == u || !pen.equals(s(o, "penName")), "笔名已被使用");
        }
        u.addProperty("penName", pen);
        return pen;
    }

    /** A changed pen name goes back under staff review: rejected 1, then 0 (approved) or 2. */
    private String editPenName(JsonObject u, JsonObject in) {
        String pen = penName(u, in);
        u.addProperty("rejected", 1);
        later(() -> {
            if (pen.equals(s(u, "penName"))) u.addProperty("rejected", approve() ? 0 : 2);
        });
        return pen;
    }

    private JsonElement applyWriter(JsonObject u, JsonObject in) {
        require(n(u, "isAuthor") != 1, "已是作者");
        penName(u, in);
        u.addProperty("isAuthor", 1);
        return null;
    }

    private JsonElement editWriterInfo(JsonObject u, JsonObject in) {
        if (in.has("mobileNum")) {
            String mobile = s(in, "mobileNum");
            takeCode(mobile, s(in, "smsCode"));
            String holder = logins.get("mobile:" + mobile);
            require(holder == null || holder.equals(s(u, "userId")), "该手机号已绑定其他账号");
            logins.remove("mobile:" + s(u, "mobileNum"));
            logins.put("mobile:" + mobile, s(u, "userId"));
            u.addProperty("mobileNum", mobile);
            u.addProperty("mobileCheck", 1);
        }
        if (in.has("qq")) {
            u.addProperty("qq", s(in, "qq"));
        }
        return obj("mobileNum", s(u, "mobileNum"), "qq", s(u, "qq"));
    }

    private static final String[] PAYEE_KEYS = {"userTrueName", "userQq", "userIdcard", "bankNum", "bankName", "bankProvince", "bankCity"};

    private static JsonObject payeeOf(JsonObject src) {
        JsonObject o = new JsonObject();
        for (String k : PAYEE_KEYS) {
            o.addProperty(k, s(src, k));
        }
        return o;
    }

    private JsonObject payee(JsonObject u) {
        return payeeOf(u.getAsJsonObject("_payee"));
    }

    private JsonElement setPayee(JsonObject u, JsonObject in) {
        if (n(u, "accountStatus") == 20) {
            throw new Fail(1220, "收款信息审核中，请耐心等待");
        }
        JsonObject p = payeeOf(in);
        for (String k : PAYEE_KEYS) {
            require(!s(p, k).isEmpty(), "请填写完整的收款信息");
        }
        u.add("_payee", p);
        u.addProperty("accountStatus", 20);
        later(() -> u.addProperty("accountStatus", approve() ? 60 : 40));
        return null;
    }

    // ---- invite account ----

    private void bill(JsonObject u, String title, long amount, int type) {
        long t = now();
        u.getAsJsonArray("_bills").add(obj("amount", String.valueOf(amount), "created_at", time(t), "order_id", nextId(),
                "trade_no", "T" + t + seq, "title", title, "type", type, "_t", t));
        if (type == 1) {
            u.addProperty("_income", n(u, "_income") + amount);
            u.addProperty("_balance", n(u, "_balance") + amount);
        }
    }

    private JsonElement bills(JsonObject u, JsonObject in) {
        JsonArray all = u.getAsJsonArray("_bills");
        int offset = (int) n(in, "offset");
        int count = in.has("count") ? (int) n(in, "count") : 20;
        JsonArray items = new JsonArray();
        for (int i = all.size() - 1 - offset; i >= 0 && items.size() < count; i--) {
            items.add(pub(all.get(i).getAsJsonObject()));
        }
        long stamp = all.size() == 0 ? 0 : n(all.get(all.size() - 1).getAsJsonObject(), "_t");
        return obj("items", items, "offset", offset + items.size(), "timestamp", stamp);
    }

    private JsonElement withdraw(JsonObject u) {
        long status = n(u, "accountStatus");
        if (status == 0) throw new Fail(1200, "请先完善收款信息");
        if (status == 20) throw new Fail(1220, "收款信息审核中，请耐心等待");
        if (status == 40) throw new Fail(1240, "收款信息未通过审核，请修改");
        long bal = n(u, "_balance");
        require(bal > 0 && bal >= n(seed, "minWithdraw"), "余额不足，满" + n(seed, "minWithdraw") + "元可提现");
        bill(u, "提现", bal, 2);
        u.addProperty("_balance", 0);
        return null;
    }

    private JsonElement exchange(JsonObject u) {
        long bal = n(u, "_balance");
        require(bal > 0, "余额不足");
        bill(u, "兑换", bal, 2);
        u.addProperty("_balance", 0);
        return null;
    }

    // ---- books and volumes ----

    private List<JsonObject> booksOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if (s(b, "_owner").equals(s(u, "userId"))) l.add(b);
        }
        return l;
    }

    private JsonObject book(JsonObject u, JsonObject in) {
        String id = s(in, "bookId");
        JsonObject b = books.get(bookAliases.getOrDefault(id, id));
        require(b != null && s(b, "_owner").equals(s(u, "userId")), "作品不存在");
        return b;
    }

    private List<JsonObject> chaptersOf(String bookId, String... states) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : chapters.values()) {
            if (s(c, "bookId").equals(bookId) && List.of(states).contains(s(c, "_state"))) l.add(c);
        }
        l.sort(Comparator.comparingLong(c -> n(c, "chapterOrder")));
        return l;
    }

    private static int size(String text) {
        return text.replaceAll("\\s", "").length();
    }

    private long charSize(String bookId) {
        long sum = 0;
        for (JsonObject c : chaptersOf(bookId, "published")) sum += size(s(c, "content"));
        return sum;
    }

    private String className(String classId) {
        for (Map.Entry<String, JsonElement> site : seed.getAsJsonObject("classes").entrySet()) {
            for (JsonElement e : site.getValue().getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (s(c, "classId").equals(classId)) return s(c, "className");
                for (JsonElement sub : arr(c, "sub")) {
                    if (s(sub.getAsJsonObject(), "classId").equals(classId)) return s(sub.getAsJsonObject(), "className");
                }
            }
        }
        return "";
    }

    private JsonObject bookOut(JsonObject b) {
        JsonObject o = pub(b);
        String id = s(b, "bookId");
        List<JsonObject> out = chaptersOf(id, "published");
        o.addProperty("totalChapters", String.valueOf(out.size()));
        o.addProperty("totalVolumes", volumesOf(id).size());
        o.addProperty("charSize", charSize(id));
        o.addProperty("className", className(s(b, "classId")));
        if (!out.isEmpty()) {
            JsonObject last = out.get(out.size() - 1);
            o.addProperty("lastChapterTitle", s(last, "chapterName"));
            o.addProperty("lastChapterUpdateTime", n(last, "updatedAt"));
        }
        return o;
    }

    private JsonElement bookList(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonObject b : booksOf(u)) a.add(bookOut(b));
        return a;
    }

    private JsonElement createBook(JsonObject u, JsonObject in) {
        require(n(u, "isAuthor") == 1, "请先申请成为作者");
        require(!s(in, "bookName").trim().isEmpty(), "书名不能为空");
        int site = s(in, "site").isEmpty() ? 0 : (int) n(in, "site");
        String competition = s(in, "competitionId");
        boolean known = competition.isEmpty();
        for (JsonElement c : arr(seed, "competitions")) known |= s(c.getAsJsonObject(), "id").equals(competition);
        require(known, "征文活动不存在");
        String id = nextId();
        JsonObject ed = seed.has("editor") ? seed.getAsJsonObject("editor") : new JsonObject();
        JsonObject b = obj("bookId", id, "bookName", s(in, "bookName").trim(), "bookDesc", s(in, "bookDesc"),
                "classId", s(seed.getAsJsonObject("unclassified"), String.valueOf(site)), "bookCoverUrl", "",
                "inReviewCoverUrl", "", "bookCoverStatus", 0, "lastChapterTitle", "", "lastChapterUpdateTime", 0,
                "editor", s(ed, "name"), "editorQQ", s(ed, "qq"), "qyeditor", s(ed, "name"), "qyeditorQQ", s(ed, "qq"),
                "fullFlag", 0, "inReview", 1, "vipEnabled", 0, "site", site, "bookStatus", "00", "commission", "0",
                "updatedAt", now(), "applyId", "0", "isCompetition", competition.isEmpty() ? 0 : 1,
                "_owner", s(u, "userId"), "_sign", -1);
        books.put(id, b);
        volumes.put(nextId(), obj("volId", String.valueOf(seq), "volName", s(seed, "defaultVolume"), "volDesc", "",
                "volOrder", 1, "isEditable", 0, "isDeletable", 0, "bookId", id));
        later(() -> {   // staff accept the new book: it leaves review under a new id, applyId = old id
            String nid = nextId();
            books.remove(id);
            b.addProperty("bookId", nid);
            b.addProperty("applyId", id);
            b.addProperty("inReview", 0);
            books.put(nid, b);
            bookAliases.put(id, nid);
            for (JsonObject o : volumes.values()) if (s(o, "bookId").equals(id)) o.addProperty("bookId", nid);
            for (JsonObject o : chapters.values()) if (s(o, "bookId").equals(id)) o.addProperty("bookId", nid);
        });
        return bookOut(b);
    }

    private JsonElement editBook(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        require(n(b, "fullFlag") != 1, "完本作品不能修改");
        for (String k : new String[]{"bookName", "bookDesc", "classId"}) {
            if (!s(in, k).isEmpty()) b.addProperty(k, s(in, k));
        }
        if (n(b, "inReview") == 1 && in.has("site")) b.addProperty("site", n(in, "site"));
        b.addProperty("updatedAt", now());
        return bookOut(b);
    }

    private JsonElement uploadCover(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        String url = store(in.has("cover") ? in.getAsJsonObject("cover") : firstFile(in));
        b.addProperty("inReviewCoverUrl", url);
        b.addProperty("bookCoverStatus", 1);
        later(() -> {
            if (url.equals(s(b, "inReviewCoverUrl"))) {
                if (approve()) b.addProperty("bookCoverUrl", url);
                b.addProperty("inReviewCoverUrl", "");
                b.addProperty("bookCoverStatus", 0);
            }
        });
        return obj("bookId", s(b, "bookId"), "bookCoverUrl", s(b, "bookCoverUrl"), "inReviewCoverUrl", url, "bookCoverStatus", 1);
    }

    private List<JsonObject> volumesOf(String bookId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject v : volumes.values()) if (s(v, "bookId").equals(bookId)) l.add(v);
        l.sort(Comparator.comparingLong(v -> n(v, "volOrder")));
        return l;
    }

    /** The book's volume with this id, or its first volume (drafts without one say "1000"). */
    private JsonObject volumeFor(String bookId, String volId) {
        JsonObject v = volumes.get(volId);
        return v != null && s(v, "bookId").equals(bookId) ? v : volumesOf(bookId).get(0);
    }

    private JsonObject volOut(JsonObject v) {
        JsonObject o = pub(v);
        o.remove("bookId");
        long count = 0;
        for (JsonObject c : chaptersOf(s(v, "bookId"), "published")) if (s(c, "volId").equals(s(v, "volId"))) count++;
        o.addProperty("chaptersCount", count);
        return o;
    }

    private JsonElement volumeList(JsonObject b) {
        JsonArray a = new JsonArray();
        for (JsonObject v : volumesOf(s(b, "bookId"))) a.add(volOut(v));
        return a;
    }

    private JsonElement createVolume(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        require(!s(in, "volName").trim().isEmpty(), "卷名不能为空");
        List<JsonObject> vs = volumesOf(s(b, "bookId"));
        String id = nextId();
        JsonObject v = obj("volId", id, "volName", s(in, "volName").trim(), "volDesc", s(in, "volDesc"),
                "volOrder", n(vs.get(vs.size() - 1), "volOrder") + 1, "isEditable", 1, "isDeletable", 1, "bookId", s(b, "bookId"));
        volumes.put(id, v);
        return volOut(v);
    }

    private JsonObject volume(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        JsonObject v = volumes.get(s(in, "volId"));
        require(v != null && s(v, "bookId").equals(s(b, "bookId")), "分卷不存在");
        return v;
    }

    private JsonElement editVolume(JsonObject u, JsonObject in) {
        JsonObject v = volume(u, in);
        require(n(v, "isEditable") == 1, "该卷不能修改");
        require(!s(in, "volName").trim().isEmpty(), "卷名不能为空");
        v.addProperty("volName", s(in, "volName").trim());
        v.addProperty("volDesc", s(in, "volDesc"));
        return volOut(v);
    }

    private JsonElement deleteVolume(JsonObject u, JsonObject in) {
        JsonObject v = volume(u, in);
        require(n(v, "isDeletable") == 1, "该卷不能删除");
        for (JsonObject c : chaptersOf(s(v, "bookId"), "published", "draft")) {
            require(!s(c, "volId").equals(s(v, "volId")), "该卷下还有章节，不能删除");
        }
        volumes.remove(s(v, "volId"));
        return null;
    }

    // ---- chapters and drafts ----

    private JsonObject chapter(JsonObject u, JsonObject in, String... states) {
        JsonObject b = book(u, in);
        JsonObject c = chapters.get(s(in, "chapterId"));
        require(c != null && s(c, "bookId").equals(s(b, "bookId")) && List.of(states).contains(s(c, "_state")), "章节不存在");
        return c;
    }

    private JsonObject chapterOut(JsonObject c, boolean content) {
        JsonObject o = pub(c);
        boolean out = "published".equals(s(c, "_state"));
        o.addProperty("chapterSize", size(s(c, "content")));
        o.addProperty("isPublished", out && n(c, "effectedAt") <= now() ? 1 : 0);
        o.addProperty("isDelete", "trash".equals(s(c, "_state")) || "removed".equals(s(c, "_state")) ? 1 : 0);
        o.addProperty("volName", s(volumes.get(s(c, "volId")), "volName"));
        if (!content) o.remove("content");
        return o;
    }

    /** Copies the editable fields of a request or an uploaded draft onto a chapter. */
    private void fill(JsonObject c, JsonObject in, String bookId) {
        c.addProperty("bookId", bookId);
        c.addProperty("volId", s(volumeFor(bookId, s(in, "volId")), "volId"));
        c.addProperty("chapterName", s(in, "chapterName"));
        c.addProperty("chapterIntro", s(in, "chapterIntro"));
        c.addProperty("content", s(in, "content"));
        c.addProperty("isVip", n(in, "isVip"));
        if (!s(in, "localId").isEmpty()) c.addProperty("localId", s(in, "localId"));
    }

    private JsonObject newChapter(String state) {
        String id = nextId();
        JsonObject c = obj("chapterId", id, "localId", "", "createdAt", now(), "publishedAt", 0, "effectedAt", 0,
                "chapterPrice", 0, "chapterStatus", 0, "chapterOrder", 0, "isEditable", 1, "isDeletable", 1,
                "isLocked", 0, "disableEditTips", "", "_state", state, "_draft", "draft".equals(state));
        chapters.put(id, c);
        return c;
    }

    /** Refused words: code -999 with the scan result as msg, unless the author insists (isForced=1). */
    private boolean riskCheck(JsonObject in) {
        require(!s(in, "chapterName").trim().isEmpty() && !s(in, "content").trim().isEmpty(), "章节标题和内容不能为空");
        if (n(in, "isForced") == 1) return true; // goes to staff review instead
        JsonArray hits = new JsonArray();
        List<String> parts = new ArrayList<>();
        parts.add(s(in, "chapterName"));
        for (String p : s(in, "content").split("\n")) if (!p.trim().isEmpty()) parts.add(p.trim());
        for (int i = 0; i < parts.size(); i++) {
            for (JsonElement w : arr(seed, "refusedWords")) {
                if (parts.get(i).contains(w.getAsString())) {
                    hits.add(obj("index", i, "riskLevel", "REJECT", "riskTypeDesc", "违禁内容", "description", "命中违禁词",
                            "content", parts.get(i), "matchedItem", w.getAsString()));
                }
            }
        }
        if (hits.size() > 0) {
            throw new Fail(-999, StubServer.GSON.toJson(obj("code", "1100", "description", "内容含有违禁词",
                    "requestId", UUID.randomUUID().toString(), "riskLevel", "REJECT", "score", "100", "message", "检测到违规内容",
                    "riskDetail", hits)));
        }
        return false;
    }

    private void toReview(JsonObject c, boolean risky) {
        c.addProperty("chapterStatus", risky ? 2 : 0);
        if (risky) later(() -> c.addProperty("chapterStatus", approve() ? 0 : 3));
    }

    private void release(JsonObject c, long effectedAt) {
        if (!"published".equals(s(c, "_state"))) {
            long order = 0;
            for (JsonObject o : chaptersOf(s(c, "bookId"), "published")) order = Math.max(order, n(o, "chapterOrder"));
            c.addProperty("chapterOrder", order + 1);
            c.addProperty("_state", "published");
        }
        c.addProperty("effectedAt", effectedAt > now() ? effectedAt : 0);
        c.addProperty("publishedAt", effectedAt > now() ? effectedAt : now());
        c.addProperty("updatedAt", tick());
    }

    private JsonElement publish(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        boolean risky = riskCheck(in);
        JsonObject c = chapters.get(s(in, "chapterId"));
        if (c == null || !s(c, "bookId").equals(s(b, "bookId"))) c = newChapter("draft");
        fill(c, in, s(b, "bookId"));
        toReview(c, risky);
        release(c, n(in, "effectedAt"));
        JsonObject o = chapterOut(c, false);
        o.addProperty("localId", s(in, "localId"));
        return o;
    }

    private JsonElement saveChapter(JsonObject u, JsonObject in) {
        JsonObject c = chapter(u, in, "published");
        boolean risky = riskCheck(in);
        fill(c, in, s(c, "bookId"));
        toReview(c, risky);
        if (n(c, "effectedAt") > now() && n(in, "effectedAt") > now()) {
            c.addProperty("effectedAt", n(in, "effectedAt"));
            c.addProperty("publishedAt", n(in, "effectedAt"));
        }
        c.addProperty("updatedAt", tick());
        return chapterOut(c, false);
    }

    private JsonElement chapterList(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        JsonArray a = new JsonArray();
        for (JsonObject v : volumesOf(s(b, "bookId"))) {
            JsonObject o = volOut(v);
            JsonArray list = new JsonArray();
            for (JsonObject c : chaptersOf(s(b, "bookId"), "published")) {
                if (s(c, "volId").equals(s(v, "volId"))) list.add(chapterOut(c, false));
            }
            o.add("chapters", list);
            a.add(o);
        }
        return a;
    }

    private JsonElement moveDraft(JsonObject u, JsonObject in, String to, String... from) {
        JsonObject c = chapter(u, in, from);
        c.addProperty("_state", to);
        c.addProperty("_trashedAt", now());
        c.addProperty("updatedAt", tick());
        return obj("bookId", s(c, "bookId"), "chapterId", s(c, "chapterId"), "inReview", s(in, "inReview"));
    }

    private JsonElement trash(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        long days = n(seed, "trashDays");
        JsonArray a = new JsonArray();
        for (JsonObject c : chaptersOf(s(b, "bookId"), "trash")) {
            long left = days - (now() - n(c, "_trashedAt")) / 86400;
            if (left <= 0) {
                c.addProperty("_state", "removed");
                c.addProperty("updatedAt", tick());
            } else {
                JsonObject o = chapterOut(c, false);
                o.addProperty("remainDays", left);
                a.add(o);
            }
        }
        return a;
    }

    /**
     * Uploaded drafts carry syncFlag A (new), M (modified), C (deleted), R (publish), I (withdraw a
     * scheduled chapter) and updatedAt = the server time the client last saw. Answers carry N (take
     * this copy), D (drop the local copy) or C (conflict: the server copy changed since). Every draft
     * changed after "timestamp" is answered too, newest first.
     */
    private JsonElement sync(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        String bookId = s(b, "bookId");
        Map<String, JsonObject> answers = new LinkedHashMap<>();
        for (JsonElement e : arr(in, "chapters")) {
            JsonObject up = e.getAsJsonObject();
            String flag = s(up, "syncFlag");
            JsonObject c = chapters.get(s(up, "chapterId"));
            if (c != null && !s(c, "bookId").equals(bookId)) c = null;
            String state = s(c, "_state");
            String answer;
            if (c == null && (flag.equals("A") || flag.equals("M") && s(up, "chapterId").isEmpty())) {
                c = newChapter("draft");
                fill(c, up, bookId);
                c.addProperty("updatedAt", tick());
                answer = "N";
            } else if (c == null) {
                answers.put("x" + s(up, "localId"), obj("bookId", bookId, "chapterId", s(up, "chapterId"),
                        "localId", s(up, "localId"), "syncFlag", "D", "updatedAt", tick()));
                continue;
            } else if (flag.equals("A") || flag.equals("M")) {
                if (!state.equals("draft")) {
                    answer = "D";
                } else if (n(c, "updatedAt") > n(up, "updatedAt")) {
                    answer = "C";
                } else {
                    fill(c, up, bookId);
                    c.addProperty("updatedAt", tick());
                    answer = "N";
                }
            } else if (flag.equals("C") && state.equals("draft")) {
                c.addProperty("_state", "trash");
                c.addProperty("_trashedAt", now());
                c.addProperty("updatedAt", tick());
                answer = "D";
            } else if (flag.equals("R") && state.equals("draft")) {
                fill(c, up, bookId);
                toReview(c, false);
                release(c, 0);
                answer = "D";
            } else if (flag.equals("I") && state.equals("published") && n(c, "effectedAt") > now()) {
                c.addProperty("_state", "draft");
                c.addProperty("_draft", true);
                c.addProperty("effectedAt", 0);
                c.addProperty("updatedAt", tick());
                answer = "N";
            } else {
                answer = state.equals("draft") ? "N" : "D";
            }
            JsonObject o = chapterOut(c, true);
            o.addProperty("syncFlag", answer);
            o.addProperty("localId", s(up, "localId"));
            answers.put(s(c, "chapterId"), o);
        }
        long since = n(in, "timestamp");
        for (JsonObject c : chapters.values()) {
            if (s(c, "bookId").equals(bookId) && "true".equals(s(c, "_draft")) && n(c, "updatedAt") > since
                    && !answers.containsKey(s(c, "chapterId"))) {
                JsonObject o = chapterOut(c, true);
                o.addProperty("syncFlag", "draft".equals(s(c, "_state")) ? "N" : "D");
                answers.put(s(c, "chapterId"), o);
            }
        }
        List<JsonObject> l = new ArrayList<>(answers.values());
        l.sort(Comparator.comparingLong((JsonObject o) -> n(o, "updatedAt")).reversed());
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    // ---- contract ----

    private JsonObject contract(JsonObject u) {
        if (!u.has("_contract")) {
            u.add("_contract", obj("userinfo", new JsonObject(), "uStatus", 0, "uMsg", "", "idcard", new JsonObject(), "iStatus", 0, "iMsg", ""));
        }
        return u.getAsJsonObject("_contract");
    }

    private int sign(JsonObject b) {
        if (n(b, "inReview") == 1) return 9;
        int st = (int) n(b, "_sign");
        return st >= 0 ? st : charSize(s(b, "bookId")) >= n(seed, "signMinChars") ? 4 : 3;
    }

    private JsonElement signStatus(JsonObject b) {
        int st = sign(b);
        JsonArray titles = arr(seed, "signTitles");
        String msg = st == 3 ? "作品字数达到" + n(seed, "signMinChars") + "字后可申请签约" : st == 2 ? s(b, "_signMsg") : "";
        return obj("status", st, "bookId", s(b, "bookId"), "message", msg,
                "title", titles.size() > st ? titles.get(st).getAsString() : "");
    }

    private JsonElement applySign(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        int st = sign(b);
        require(st == 4 || st == 2, st == 3 ? "作品字数不足，暂不能申请签约" : "当前状态不能申请签约");
        b.addProperty("_sign", 0);
        later(() -> {
            b.addProperty("_sign", approve() ? 5 : 2);
            b.addProperty("_signMsg", s(review(), "opinion"));
        });
        return null;
    }

    private JsonElement contractStatus(JsonObject u, JsonObject in) {
        if (in.has("mobileNum")) editWriterInfo(u, obj("mobileNum", s(in, "mobileNum"), "smsCode", s(in, "smsCode")));
        JsonObject k = contract(u);
        return obj("bookId", s(in, "bookId"), "userinfo", obj("status", n(k, "uStatus"), "message", s(k, "uMsg")),
                "idcard", obj("status", n(k, "iStatus"), "message", s(k, "iMsg")));
    }

    /** Checks and stores the author's contract details; both must pass (status 60) to go on. */
    private void contractInfo(JsonObject u, JsonObject in) {
        JsonObject k = contract(u);
        if (in.has("userinfo")) {
            JsonObject p = payeeOf(in.getAsJsonObject("userinfo"));
            boolean full = true;
            for (String key : PAYEE_KEYS) full &= !s(p, key).isEmpty();
            k.add("userinfo", p);
            k.addProperty("uStatus", full ? 60 : 40);
            k.addProperty("uMsg", full ? "" : "作者信息不完整");
        }
        if (in.has("idcard")) {
            JsonObject id = in.getAsJsonObject("idcard");
            boolean ok = isOurFile(s(id, "frontUrl")) && isOurFile(s(id, "backUrl"));
            k.add("idcard", id);
            k.addProperty("iStatus", ok ? 60 : 40);
            k.addProperty("iMsg", ok ? "" : "请上传身份证正反面照片");
        }
        require(n(k, "uStatus") == 60, s(k, "uMsg").isEmpty() ? "请填写作者信息" : s(k, "uMsg"));
        require(n(k, "iStatus") == 60, s(k, "iMsg").isEmpty() ? "请上传身份证照片" : s(k, "iMsg"));
    }

    private String contractText(JsonObject u, JsonObject b, String state) {
        JsonObject p = contract(u).getAsJsonObject("userinfo");
        return state + "\n作品：" + s(b, "bookName") + "\n作者：" + s(p, "userTrueName") + "（" + s(u, "penName") + "）\n"
                + "证件号：" + s(p, "userIdcard") + "\n收款账号：" + s(p, "bankName") + " " + s(p, "bankNum") + "\n";
    }

    private JsonElement previewContract(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        int st = sign(b);
        require(st == 5 || st == 7 || st == 6 || st == 8, "当前状态不能签约");
        contractInfo(u, in);
        if (st == 5) b.addProperty("_sign", 7);
        // The file stored under a .pdf name is the UTF-8 text from contractText with an
        // application/pdf type, not a real PDF document.
        String url = storeBytes("contract-" + s(b, "bookId") + "-preview.pdf", "application/pdf",
                contractText(u, b, "合同预览").getBytes(StandardCharsets.UTF_8));
        return obj("url", url);
    }

    private JsonElement signContract(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        int st = sign(b);
        require(st == 5 || st == 7, "当前状态不能签约");
        contractInfo(u, in);
        JsonObject sign = in.has("signinfo") ? in.getAsJsonObject("signinfo") : new JsonObject();
        require(isOurFile(s(sign, "nameUrl")) && isOurFile(s(sign, "penNameUrl")), "请先上传签名");
        b.addProperty("_sign", 6);
        later(() -> {   // staff approve the author's signature (8), then countersign (1): the book may charge
            b.addProperty("_sign", approve() ? 8 : 7);
            if (approve()) {
                later(() -> {
                    storeBytes("contract-" + s(b, "bookId") + ".pdf", "application/pdf",
                            contractText(u, b, "合同（已签署）").getBytes(StandardCharsets.UTF_8));
                    b.addProperty("_sign", 1);
                    b.addProperty("vipEnabled", 1);
                });
            }
        });
        return null;
    }

    private JsonElement contractUrl(JsonObject u, JsonObject in) {
        JsonObject b = book(u, in);
        String name = "f/contract-" + s(b, "bookId") + (sign(b) == 1 ? ".pdf" : "-preview.pdf");
        require(files.containsKey(name), "合同尚未生成");
        return obj("url", base + name, "bookId", s(b, "bookId"));
    }

    // ---- messages, competitions, feedback ----

    private List<JsonObject> messagesOf(String groupId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(seed, "messages")) {
            if (s(e.getAsJsonObject(), "groupId").equals(groupId)) l.add(e.getAsJsonObject());
        }
        return l;
    }

    private JsonElement messageGroups(JsonObject u) {
        JsonArray a = new JsonArray();
        for (JsonElement e : arr(seed, "messageGroups")) {
            JsonObject g = e.getAsJsonObject();
            JsonObject latest = null;
            int unread = 0;
            for (JsonObject m : messagesOf(s(g, "groupId"))) {
                if (latest == null || n(m, "timestamp") > n(latest, "timestamp")) latest = m;
                if (!readMarks.contains(s(u, "userId") + ":" + s(m, "id"))) unread++;
            }
            a.add(obj("groupId", s(g, "groupId"), "icon", s(g, "icon"), "title", s(g, "title"), "type", s(g, "type"),
                    "templateId", 0, "content", latest == null ? "" : s(latest, "title"),
                    "timestamp", latest == null ? 0 : n(latest, "timestamp"), "unread", unread));
        }
        return a;
    }

    /** Newest first; "baseline" (the newest timestamp of page 1) keeps later pages stable. */
    private JsonElement page(JsonArray all, JsonObject in) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : all) l.add(e.getAsJsonObject());
        l.sort(Comparator.comparingLong((JsonObject o) -> n(o, "timestamp")).reversed());
        long baseline = in.has("baseline") ? n(in, "baseline") : l.isEmpty() ? 0 : n(l.get(0), "timestamp");
        int page = Math.max(1, (int) n(in, "page"));
        int size = seed.has("pageSize") ? (int) n(seed, "pageSize") : 20;
        JsonArray items = new JsonArray();
        int skip = (page - 1) * size;
        for (JsonObject o : l) {
            if (n(o, "timestamp") <= baseline && skip-- <= 0 && items.size() < size) {
                JsonObject c = pub(o);
                c.remove("groupId");
                items.add(c);
            }
        }
        return obj("baseline", String.valueOf(baseline), "items", items);
    }

    private JsonElement messagePage(JsonObject u, JsonObject in) {
        JsonArray a = new JsonArray();
        messagesOf(s(in, "groupId")).forEach(a::add);
        return page(a, in);
    }

    private JsonElement markRead(JsonObject u, JsonObject in) {
        for (JsonObject m : messagesOf(s(in, "groupId"))) {
            boolean hit = in.has("messageId") ? s(m, "id").equals(s(in, "messageId"))
                    : !in.has("dateline") || s(in, "dateline").isEmpty() || n(m, "timestamp") <= n(in, "dateline");
            if (hit) readMarks.add(s(u, "userId") + ":" + s(m, "id"));
        }
        return null;
    }

    private JsonElement messageSettings(JsonObject u, JsonObject in) {
        for (JsonElement e : arr(seed, "messageGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (s(g, "groupId").equals(s(in, "groupId"))) {
                return obj("icon", s(g, "icon"), "title", s(g, "title"), "intro", s(g, "intro"),
                        "push", pushSettings.getOrDefault(s(u, "userId") + ":" + s(g, "groupId"), 1));
            }
        }
        throw fail("消息分组不存在");
    }

    private List<JsonObject> threadsOf(JsonObject u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : threads.values()) if (s(t, "_user").equals(s(u, "userId"))) l.add(t);
        return l;
    }

    private static int unread(JsonObject t) {
        int count = 0;
        for (JsonElement m : t.getAsJsonArray("_msgs")) if (n(m.getAsJsonObject(), "read") == 0) count++;
        return count;
    }

    private JsonElement feedback(JsonObject u, JsonObject in) {
        require(!s(in, "content").trim().isEmpty(), "反馈内容不能为空");
        String tid = s(in, "feedbackId");
        JsonObject t = threads.get(tid);
        if (t == null || !s(t, "_user").equals(s(u, "userId"))) {
            require(tid.isEmpty() || "0".equals(tid), "反馈不存在");
            tid = nextId();
            String c = s(in, "content").trim();
            t = obj("_user", s(u, "userId"), "title", c.length() > 20 ? c.substring(0, 20) : c, "questionTimestamp", now(), "_msgs", new JsonArray());
            threads.put(tid, t);
        }
        JsonObject m = fbMsg(t, tid, s(in, "content"), "question", s(u, "nickName"), s(u, "avatarUrl"), 1);
        if (in.has("contact")) m.addProperty("_contact", s(in, "contact"));
        if (in.has("feedback_type")) m.addProperty("_type", s(in, "feedback_type"));
        if (seed.has("feedbackReply")) {
            JsonObject thread = t;
            String threadId = tid;
            later(() -> fbMsg(thread, threadId, s(seed, "feedbackReply"), "answer", s(seed, "feedbackSender"), "", 0));
        }
        return mine(pub(m));
    }

    private JsonObject fbMsg(JsonObject t, String tid, String content, String type, String sender, String avatar, int read) {
        JsonObject m = obj("id", nextId(), "title", s(t, "title"), "content", content, "type", type, "sender", sender,
                "timestamp", now(), "avatarUrl", avatar, "url", "", "feedbackId", Long.parseLong(tid), "action", "", "read", read);
        t.getAsJsonArray("_msgs").add(m);
        return m;
    }

    /** The writer sees their own messages as sent by "我" (ZWFeedbackAdapter draws those on the right). */
    private static JsonObject mine(JsonObject m) {
        if ("question".equals(s(m, "type"))) m.addProperty("sender", "我");
        return m;
    }

    private JsonElement feedbackThreads(JsonObject u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : threads.entrySet()) {
            JsonObject t = e.getValue();
            if (!s(t, "_user").equals(s(u, "userId"))) continue;
            JsonArray msgs = t.getAsJsonArray("_msgs");
            JsonObject last = msgs.get(msgs.size() - 1).getAsJsonObject();
            a.add(obj("groupId", e.getKey(), "hasUnread", unread(t), "questionTimestamp", n(t, "questionTimestamp"),
                    "title", s(t, "title"), "content", s(last, "content"), "timestamp", n(last, "timestamp"),
                    "templateId", 4, "type", "feedback"));
        }
        return a;
    }

    private JsonElement feedbackThread(JsonObject u, JsonObject in) {
        JsonObject t = threads.get(s(in, "groupId"));
        require(t != null && s(t, "_user").equals(s(u, "userId")), "反馈不存在");
        JsonArray a = new JsonArray();   // newest first: the conversation screen shows it reversed
        JsonArray msgs = t.getAsJsonArray("_msgs");
        for (int i = msgs.size() - 1; i >= 0; i--) {
            JsonObject m = msgs.get(i).getAsJsonObject();
            a.add(mine(obj("sender", s(m, "sender"), "title", s(m, "title"), "content", s(m, "content"),
                    "timestamp", n(m, "timestamp"), "templateId", 0, "type", s(m, "type"))));
            m.addProperty("read", 1);
        }
        return a;
    }

    // ---- forum ----

    private static JsonObject find(Map<String, JsonObject> map, String id, String msg) {
        JsonObject o = map.get(id);
        require(o != null, msg);
        return o;
    }

    /** reply_num counts the replies whose key (post_id for a post, ref_id for a reply) names it. */
    private JsonObject forumOut(JsonObject o, String key) {
        JsonObject c = pub(o);
        c.addProperty("reply_num", replies.values().stream().filter(r -> s(r, key).equals(s(o, "id"))).count());
        return c;
    }

    private JsonElement forum(JsonObject u, JsonObject in, boolean reply, boolean edit) {
        Map<String, JsonObject> map = reply ? replies : posts;
        require(!s(in, "content").trim().isEmpty() && (reply || !s(in, "title").trim().isEmpty()), "标题和内容不能为空");
        JsonObject o;
        if (edit) {
            o = find(map, s(in, "id"), "内容不存在");
            require(s(o, "user_id").equals(s(u, "userId")), "只能修改自己的内容");
        } else {
            JsonObject p = reply ? find(posts, s(in, "post_id"), "帖子不存在") : null;
            JsonObject ref = s(in, "ref_id").isEmpty() ? null : find(replies, s(in, "ref_id"), "回复不存在");
            o = obj("id", nextId(), "user_id", s(u, "userId"), "create_time", time(now()), "_category", s(in, "categoryId"));
            if (reply) {
                for (String[] k : new String[][]{{"post_id", s(p, "id")}, {"ref_id", s(ref, "id")},
                        {"ref_user_id", s(ref, "user_id")}, {"ref_content", s(ref, "content")}}) {
                    o.addProperty(k[0], k[1]);
                }
            }
            map.put(s(o, "id"), o);
        }
        if (!reply) o.addProperty("title", s(in, "title"));
        o.addProperty("content", s(in, "content"));
        if (!edit || in.has("image")) {
            JsonArray a = new JsonArray();
            for (JsonElement e : arr(in, "image")) {
                require(!e.isJsonNull() && isOurFile(e.getAsString()), "图片未上传完成");
                a.add(e.getAsString());
            }
            o.add("image", a);
        }
        o.addProperty("update_time", time(now()));
        return obj("id", s(o, "id"));
    }

    // ---- pages (ServerUrls): plain HTML whose links are the ones the app's page client routes ----

    private static final String[] CATEGORIES = {"网文杂谈", "作品自荐", "封面铺子"};

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String t) {
        return java.net.URLEncoder.encode(t, StandardCharsets.UTF_8);
    }

    /** An app link: zlwriter://what?k=v&..., values URL-encoded, written for an href. */
    private static String link(String what, String... kv) {
        StringBuilder b = new StringBuilder("zlwriter://").append(what);
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "?" : "&amp;").append(kv[i]).append('=').append(enc(kv[i + 1]));
        return b.toString();
    }

    private static String a(String href, String text) {
        return "<a href=\"" + href + "\">" + esc(text) + "</a>\n";
    }

    /** Tab (category 1..3) of a post, as BBSPostActivity maps its plate: 3 to the second tab, 4 to the third, others to the first. */
    private static int category(JsonObject post) {
        String plate = s(post, "_category");
        return plate.equals("3") ? 2 : plate.equals("4") ? 3 : 1;
    }

    private String html(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>\n<h1>"
                + esc(title) + "</h1>\n" + body + "<script>window.Native && window.Native.domready();</script>\n</body></html>\n";
    }

    private String authorName(String userId) {
        JsonObject w = users.get(userId);
        return w == null ? "" : s(w, "penName").isEmpty() ? s(w, "nickName") : s(w, "penName");
    }

    private String images(JsonObject o) {
        JsonArray imgs = arr(o, "image");
        List<String> urls = new ArrayList<>();
        imgs.forEach(e -> urls.add(e.getAsString()));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < urls.size(); i++) {
            b.append(a(link("forum/browse", "images", String.join("|", urls), "index", String.valueOf(i)), "图片" + (i + 1)));
        }
        return b.toString();
    }

    private static <T> List<T> newestFirst(java.util.Collection<T> c) {
        List<T> l = new ArrayList<>(c);
        java.util.Collections.reverse(l);
        return l;
    }

    private String replyHtml(JsonObject u, JsonObject r) {
        boolean own = u != null && s(r, "user_id").equals(s(u, "userId"));
        StringBuilder b = new StringBuilder("<li>");
        if (!s(r, "ref_content").isEmpty()) b.append("<blockquote>").append(esc(s(r, "ref_content"))).append("</blockquote>");
        b.append("<p>").append(esc(s(r, "content"))).append("</p>\n<p>").append(esc(authorName(s(r, "user_id")) + " " + s(r, "create_time"))).append("</p>\n");
        b.append(images(r));
        b.append(a(link("forum/reply", "post_id", s(r, "post_id"), "ref_id", s(r, "id"), "desc", s(r, "content")), "回复"));
        b.append(own ? a(link("forum/edit/reply", "reply_id", s(r, "id")), "修改") : a(link("post/report", "id", s(r, "id"), "type", "reply"), "举报"));
        return b.append("</li>\n").toString();
    }

    private String postHtml(JsonObject u, JsonObject p) {
        boolean own = u != null && s(p, "user_id").equals(s(u, "userId"));
        StringBuilder b = new StringBuilder("<div>\n<h2>").append(esc(s(p, "title"))).append("</h2>\n<p>").append(esc(s(p, "content")))
                .append("</p>\n<p>").append(esc(authorName(s(p, "user_id")) + " " + s(p, "create_time") + " " + CATEGORIES[category(p) - 1]))
                .append("</p>\n");
        b.append(images(p));
        b.append(a(link("forum/reply", "post_id", s(p, "id"), "desc", s(p, "title")), "回复"));
        b.append(own ? a(link("forum/edit/post", "post_id", s(p, "id")), "修改") : a(link("post/report", "id", s(p, "id"), "type", "post"), "举报"));
        b.append(a(link("app/openview", "url", base + "static/newpost/collection.html?collect=" + s(p, "id")), "收藏"));
        List<JsonObject> rs = new ArrayList<>();
        for (JsonObject r : replies.values()) if (s(r, "post_id").equals(s(p, "id"))) rs.add(r);
        if (!rs.isEmpty()) {
            b.append("<ul>\n");
            for (JsonObject r : rs) b.append(replyHtml(u, r));
            b.append("</ul>\n");
        }
        return b.append("</div>\n").toString();
    }

    private String posts(JsonObject u, java.util.function.Predicate<JsonObject> which, String none) {
        StringBuilder b = new StringBuilder();
        for (JsonObject p : newestFirst(posts.values())) if (which.test(p)) b.append(postHtml(u, p));
        return b.length() == 0 ? "<p>" + esc(none) + "</p>\n" : b.toString();
    }

    /** The books' figures: published chapters and characters, VIP chapters, sign state. */
    private String bookFigures(JsonObject u, boolean vipChapters) {
        StringBuilder b = new StringBuilder("<ul>\n");
        JsonArray titles = arr(seed, "signTitles");
        for (JsonObject bk : booksOf(u)) {
            List<JsonObject> out = chaptersOf(s(bk, "bookId"), "published");
            long vip = out.stream().filter(c -> n(c, "isVip") == 1).count();
            int st = sign(bk);
            b.append("<li>").append(esc(s(bk, "bookName"))).append("：").append(out.size()).append("章，").append(charSize(s(bk, "bookId")))
                    .append("字，VIP章节").append(vip).append("章，").append(esc(titles.size() > st ? titles.get(st).getAsString() : ""))
                    .append(n(bk, "vipEnabled") == 1 ? "，已开通VIP" : "").append("</li>\n");
            if (vipChapters) {
                for (JsonObject c : out) {
                    if (n(c, "isVip") == 1) b.append("<li>").append(esc(s(c, "chapterName"))).append("：").append(size(s(c, "content")))
                            .append("字，").append(n(c, "chapterPrice")).append("</li>\n");
                }
            }
        }
        return b.append("</ul>\n").toString();
    }

    /** The page at this path (an address of ServerUrls), for the writer whose token the query carries; null when none. */
    String page(String path, Map<String, String> q) {
        due();
        JsonObject u = users.get(tokens.get(q.getOrDefault("token", "")));
        if (path.equals("static/newpost/index.html")) {
            String c = q.getOrDefault("category", "");
            int cat = c.equals("2") ? 2 : c.equals("3") ? 3 : 1;
            return html(CATEGORIES[cat - 1], posts(u, p -> category(p) == cat, "还没有帖子"));
        }
        if (!List.of("static/newpost/released.html", "static/newpost/reply.html", "static/newpost/collection.html",
                "static/user/AuthorWelfare.html", "Incoming/index.html", "Incoming/incoming.html", "Incoming/subscribe.html").contains(path)) {
            return null;
        }
        if (u == null) return html("请登录", a(link("app/login"), "登录"));
        switch (path) {
            case "static/newpost/released.html":
                return html("我的帖子", posts(u, p -> s(p, "user_id").equals(s(u, "userId")), "还没有发过帖子"));
            case "static/newpost/reply.html": {
                StringBuilder b = new StringBuilder("<ul>\n");
                for (JsonObject r : newestFirst(replies.values())) {
                    if (!s(r, "user_id").equals(s(u, "userId"))) continue;
                    b.append("<li>回复帖子：").append(esc(s(posts.get(s(r, "post_id")), "title"))).append("</li>\n").append(replyHtml(u, r));
                }
                return html("我的回复", b.append("</ul>\n").toString());
            }
            case "static/newpost/collection.html": {
                if (!u.has("_collected")) u.add("_collected", new JsonArray());
                JsonArray mine = u.getAsJsonArray("_collected");
                String add = q.getOrDefault("collect", "");
                if (posts.containsKey(add) && !mine.contains(new JsonPrimitive(add))) mine.add(add);
                return html("我的收藏", posts(u, p -> mine.contains(new JsonPrimitive(s(p, "id"))), "还没有收藏"));
            }
            case "static/user/AuthorWelfare.html":
                return html("作者福利", "<p>邀请奖励累计" + n(u, "_income") + "元，余额" + n(u, "_balance") + "元</p>\n"
                        + a(link("account/income"), "邀请奖励"));
            case "Incoming/index.html": {
                long chars = 0;
                for (JsonObject bk : booksOf(u)) chars += charSize(s(bk, "bookId"));
                return html("数据统计", "<p>作品" + booksOf(u).size() + "部，共" + chars + "字</p>\n" + bookFigures(u, false)
                        + a(link("app/openview", "url", base + "Incoming/incoming.html"), "收入")
                        + a(link("app/openview", "url", base + "Incoming/subscribe.html"), "订阅"));
            }
            case "Incoming/incoming.html":
                return html("收入", bookFigures(u, false));
            default:
                return html("订阅", bookFigures(u, true));
        }
    }

    // ---- app ----

    private JsonElement appConf() {
        JsonObject c = seed.has("conf") ? seed.getAsJsonObject("conf").deepCopy() : new JsonObject();
        c.addProperty("logUploadUrl", base + "log/upload");
        return c;
    }

    private JsonElement appUpdate() {
        JsonObject u = seed.getAsJsonObject("update");
        if (u == null) return new JsonObject();
        // The update package is the seed's apk text encoded as UTF-8, so the stored download and
        // its MD5 cover that text rather than an installable package.
        byte[] apk = s(u, "apk").getBytes(StandardCharsets.UTF_8);
        String md5;
        try {
            md5 = java.util.HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(apk));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return obj("title", s(u, "title"), "updateLog", s(u, "updateLog"), "versionCode", n(u, "versionCode"), "versionName", s(u, "versionName"),
                "downloadUrl", storeBytes("writer-" + n(u, "versionCode") + ".apk", "application/octet-stream", apk), "md5", md5);
    }
}
