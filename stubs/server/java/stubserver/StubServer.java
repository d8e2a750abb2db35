// Stands in for the app's server: the JDK HttpServer answering the calls of HttpApiService from
// data kept in memory, seeded from /seed.json. Every value inside "info" goes out as a string.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {
    /**
     * Rows per page for page(): page p returns rows (p-1)*10 through p*10-1.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * serializeNulls keeps the "info": null of fail() in the JSON. disableHtmlEscaping writes
     * characters such as = and < as they are, not as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Case-insensitive rule: eight or more characters, letters and digits only, and neither all
     * letters nor all digits. For example, "abc12345" passes, while "abcdefgh" and "12345678"
     * fail.
     */
    private static final String PASSWORD = "(?i)^(?!([a-z]*|\\d*)$)[a-z\\d]{8,}$";
    private static final Random RANDOM = new Random();
    /**
     * codes holds the code still waiting to be used for each phone and loses it once register,
     * forgetPassword or bind succeeds. lastCodes keeps the latest code sent per phone for tests
     * and is cleared only by reset.
     */
    private static final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    /**
     * The highest id given out so far for each key, so nextId does not hand out again the id of a
     * deleted row until the next reset.
     */
    private static final Map<String, Integer> lastIds = new HashMap<>();
    /**
     * Lower-case paths, or "*", that handle answers with HTTP 500 until reset.
     */
    private static final Set<String> outages = new HashSet<>();
    private static HttpServer server;
    /**
     * The parsed seed. The lists below are the same List objects held inside it, so a change made
     * through users, houses and the rest is also seen by list(key). reset replaces them all.
     */
    private static Map<String, Object> seed;
    private static List<Map<String, Object>> users, houses, regions, collections, browse, history, orders;
    /**
     * Counter of uploaded head photos across all users, giving each stored file name a new number.
     */
    private static int photos;

    private StubServer() {
    }

    /**
     * Does nothing once a server has started. The server binds to the loopback address only and
     * serves every path through handle on four daemon threads, which do not keep the JVM alive.
     */
    public static synchronized void start(int port) {
        if (server != null) return;
        reset();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static void main(String[] args) throws InterruptedException {
        // The port comes from the first argument, else 8765. A non-number throws
        // NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Stub server listening on http://localhost:" + port + "/");
        // Joining the current thread waits forever, which keeps the process up, since the server
        // threads are daemons.
        Thread.currentThread().join();
    }

    /**
     * Rereads /seed.json, so every change made by earlier calls is dropped. Each list is then
     * taken again from the new seed, because the old ones belong to the discarded map. Codes, ids,
     * outages and the photo counter also start over.
     */
    public static synchronized void reset() {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
            seed = GSON.fromJson(r, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        users = list("users");
        houses = list("houses");
        regions = list("regions");
        collections = list("collections");
        browse = list("browse");
        history = list("history");
        orders = list("orders");
        codes.clear();
        lastCodes.clear();
        lastIds.clear();
        outages.clear();
        photos = 0;
    }

    /**
     * Null when no code was sent to the phone since the last reset. Unlike codes, this still holds
     * a code that was already used.
     */
    public static synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** For tests: the given paths (lower case, "*" for all) answer HTTP 500 with no body until the next reset. */
    public static synchronized void outage(String... paths) {
        outages.addAll(Arrays.asList(paths));
    }

    /** A copy of the stored user, for tests. */
    public static synchronized Map<String, Object> user(String userId) {
        // For an unknown id, find gives null and the HashMap copy constructor then throws
        // NullPointerException. The copy is shallow, so nested lists are shared with the stored
        // user.
        return new HashMap<>(find(users, "userId", userId));
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, Object> out;
        try {
            // Query and body fields go into one map, query first. For a key given in both, v()
            // returns the query value, while vs() returns all of them.
            Map<String, List<String>> q = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), q);
            // A request with no Content-Type gives the text "null" here, so its body is parsed as
            // a form.
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (type.startsWith("multipart/")) multipart(body, type, q);
            else parse(new String(body, UTF_8), q);
            // The path without its leading slash, lower-cased: "/UserLogin.html" becomes
            // "userlogin.html", the form that call() switches on.
            String path = ex.getRequestURI().getPath().substring(1).toLowerCase(Locale.ROOT);
            // All stored state is read and changed under the class lock, the same lock the public
            // synchronized methods take, so requests on the four threads never interleave.
            synchronized (StubServer.class) {
                if (outages.contains(path) || outages.contains("*")) {
                    // A length of -1 sends the 500 with no body, and returning here skips the JSON
                    // answer below.
                    ex.sendResponseHeaders(500, -1);
                    ex.close();
                    return;
                }
                out = call(path, q);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail("参数错误：" + e.getMessage());
        }
        byte[] b = GSON.toJson(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // call() returns null for an unknown path, which goes out as 404 with the JSON body null.
        // Every other answer, failures included, is sent as 200.
        ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /**
     * Routes a lower-cased path to its answer. u and h are looked up on every call from userId and
     * houseId and are null when absent or unknown, so each branch checks the one it needs.
     */
    private static Map<String, Object> call(String path, Map<String, List<String>> q) {
        Map<String, Object> u = find(users, "userId", v(q, "userId"));
        Map<String, Object> h = find(houses, "houseId", v(q, "houseId"));
        switch (path) {
            case "userlogin.html": return login(q);
            case "sendcode": return sendCode(q);
            case "apprequest": return register(q);
            case "forgetpassword": return forgetPassword(q);
            case "weixinlogin": {
                String id = v(q, "wxopenid");
                // The empty check must come first, because unbound users store wxopenid as "",
                // which an empty id would otherwise match.
                Map<String, Object> w = id.isEmpty() ? null : find(users, "wxopenid", id);
                return id.isEmpty() ? fail("微信授权失败") : w == null ? fail("该微信尚未绑定手机号") : ok("登录成功", account(w));
            }
            case "wxbinduser": return bind(q);
            case "servicetel": return ok("成功", m("tel", seed.get("serviceTel")));
            case "backimg": return ok("成功", m("backImg", seed.get("backImg")));
            case "startpage": return ok("成功", seed.get("startPage"));
            case "getversion": return ok("成功", seed.get("version"));
            case "useragreement": {
                // state selects an entry of the seed's agreements map by its key, exactly as sent.
                Object text = ((Map<?, ?>) seed.get("agreements")).get(v(q, "state"));
                return text == null ? fail("没有该协议") : ok("成功", text);
            }
            case "bannerrequest": return ok("成功", seed.get("banners"));
            case "hotwords": return ok("成功", m("hotword", seed.get("hotWords")));
            case "regionlist": return ok("成功", m("sections", seed.get("sections")));
            case "businesslist": {
                // A copy, so removeIf filters only this answer and leaves the seed list unchanged.
                List<Map<String, Object>> list = new ArrayList<>(list("businesses"));
                if (!v(q, "sectionId").isEmpty()) list.removeIf(b -> !v(q, "sectionId").equals(b.get("sectionId")));
                return ok("成功", m("businesses", list));
            }
            case "screenconditions": return ok("成功", m("orientation", seed.get("directions"), "houseAreas", seed.get("areas"),
                    "specialList", seed.get("specials"), "heatingType", seed.get("heatTypes")));
            case "rentinterval": return ok("成功", m("rentList", seed.get("rentList")));
            case "highqualityhousingsource": {
                List<Object> list = new ArrayList<>();
                // Only houses whose quality is "1", and the result is not paged.
                for (Map<String, Object> x : houses) if ("1".equals(x.get("quality"))) list.add(item(x));
                return ok("成功", list);
            }
            case "conditionalscreen": return screen(q, u);
            case "nearbysource": return nearbySource(q);
            case "nearbyhouse": {
                // A missing or non-numeric latitude, longitude or distance throws
                // NumberFormatException, which handle turns into a failure answer.
                double lat = num(v(q, "latitude")), lng = num(v(q, "longitude")), radius = radius(q);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> x : houses) if (matches(x, q) && distance(region(x), lat, lng) <= radius) list.add(x);
                // Houses pass the same filters as in screen, then are sorted nearest first and
                // paged.
                list.sort(Comparator.comparingDouble(x -> distance(region(x), lat, lng)));
                return page(q, items(list));
            }
            case "regiondetail": return regionDetail(q);
        }
        // These paths need an existing house. addcollection and houseorder also need a user, and
        // this check is what lets their branches below use h without a null test.
        if (path.equals("housedetail") || path.equals("appointmentinterface") || path.equals("paytype") || path.equals("addcollection") || path.equals("houseorder")) {
            if (h == null) return fail("房源不存在");
            if (path.equals("housedetail")) return houseDetail(h, u);
            if (path.equals("appointmentinterface")) return ok("成功", item(h));
            if (path.equals("paytype")) return payTypes(h);
        }
        if (path.equals("appointmentdetail")) {
            Map<String, Object> o = find(orders, "orderNo", v(q, "orderNo"));
            return o == null ? fail("订单不存在") : ok("成功", order(o));
        }
        // Any path not matched by now and not in this list is unknown and gets null, hence a 404.
        if (!path.matches("authenticationrequest|userinfo|changephoto|addcollection|cancelcollection|usercollection|browserecord"
                + "|clearbrowserecord|searchhistory|deletehistorysearch|houseorder|orderlist")) return null;
        // Every remaining path needs a known userId.
        if (u == null) return fail("用户不存在，请重新登录");
        String uid = v(q, "userId");
        switch (path) {
            case "authenticationrequest": return authenticate(q, u);
            // isBindWX is "0" while wxopenid is "", which is how newUser and bind leave unbound
            // users.
            case "userinfo": return ok("成功", m("userId", uid, "phone", u.get("phone"), "username", u.get("username"),
                    "companyname", u.get("companyname"), "userphoto", u.get("userphoto"), "nickname", u.get("nickname"),
                    "isBindWX", "".equals(u.get("wxopenid")) ? "0" : "1", "is_audit", u.get("is_audit")));
            case "changephoto": {
                if (v(q, "userphoto").isEmpty()) return fail("请选择图片");
                // Only checks that the field is not empty; a multipart file part arrives as
                // "file:name" with its bytes dropped. The counter is shared across users, so if
                // user 3 makes the first upload since reset, the path is Uploads/head/3_1.jpg.
                u.put("userphoto", "Uploads/head/" + uid + "_" + (++photos) + ".jpg");
                return ok("头像修改成功", m("userphoto", u.get("userphoto")));
            }
            case "addcollection": {
                for (Map<String, Object> c : collections)
                    if (uid.equals(c.get("userId")) && h.get("houseId").equals(c.get("houseId"))) return ok("已收藏", m("collectionId", c.get("collectionId")));
                Map<String, Object> c = m("collectionId", nextId(collections, "collectionId"), "userId", uid, "houseId", h.get("houseId"));
                // Inserted at the front, so usercollection lists the newest first.
                collections.add(0, c);
                return ok("收藏成功", m("collectionId", c.get("collectionId")));
            }
            case "cancelcollection": {
                // Takes every collectionId[] value. Only the caller's own collections are removed,
                // and the call fails when none matched.
                List<String> ids = vs(q, "collectionId[]");
                return collections.removeIf(c -> uid.equals(c.get("userId")) && ids.contains(c.get("collectionId")))
                        ? ok("已取消收藏", m()) : fail("请选择要取消的收藏");
            }
            case "usercollection": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> c : collections)
                    if (uid.equals(c.get("userId"))) list.add(with(item(find(houses, "houseId", c.get("houseId"))), "collectionId", c.get("collectionId")));
                return page(q, list);
            }
            case "browserecord": {
                List<Map<String, Object>> list = new ArrayList<>();
                // Rows come in browse order, which houseDetail keeps most recent first.
                for (Map<String, Object> b : browse) if (uid.equals(b.get("userId"))) list.add(find(houses, "houseId", b.get("houseId")));
                return page(q, items(list));
            }
            case "clearbrowserecord":
                browse.removeIf(b -> uid.equals(b.get("userId")));
                // Succeeds even when the user had no records, and info is an empty list.
                return ok("已清空浏览记录", new ArrayList<>());
            case "searchhistory": {
                List<Object> list = new ArrayList<>();
                // Not paged, and newest first, since screen puts each new keyword at the front.
                for (Map<String, Object> s : history) if (uid.equals(s.get("userId"))) list.add(m("id", s.get("id"), "name", s.get("name")));
                return ok("成功", list);
            }
            case "deletehistorysearch":
                // Fails when no record of this user has that id.
                return history.removeIf(s -> uid.equals(s.get("userId")) && v(q, "id").equals(s.get("id"))) ? ok("删除成功", m()) : fail("记录不存在");
            case "houseorder": {
                // A locked house refuses bookings before the time fields are checked.
                if ("1".equals(h.get("is_lock"))) return fail("该房源已被预订，暂不能预约");
                if (v(q, "orderDate").isEmpty() || v(q, "orderTime").isEmpty()) return fail("请选择预约时间");
                // Numbered from the count of stored orders plus one: with 4 orders, the new one is
                // YY000005.
                String no = String.format("YY%06d", orders.size() + 1);
                // subTime is the server's local time. keeperId comes from the house's community,
                // so order() can name the keeper.
                orders.add(0, m("orderNo", no, "userId", uid, "houseId", h.get("houseId"), "orderDate", v(q, "orderDate"), "orderTime", v(q, "orderTime"),
                        "subTime", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()), "keeperId", region(h).get("keeperId")));
                // appointCount is stored as a string, so it is parsed, increased and written back
                // as text.
                h.put("appointCount", String.valueOf((int) num(h.get("appointCount")) + 1));
                return ok("预约成功", m("orderNo", no));
            }
            // Only orderlist reaches here: the caller's orders, newest first, paged.
            default: {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> o : orders) if (uid.equals(o.get("userId"))) list.add(order(o));
                return page(q, list);
            }
        }
    }

    private static Map<String, Object> login(Map<String, List<String>> q) {
        // Finds the user by phone and compares the password as exact plain text.
        Map<String, Object> u = find(users, "phone", v(q, "phone"));
        if (u == null) return fail("该手机号未注册");
        if (!u.get("password").equals(v(q, "password"))) return fail("密码错误");
        return ok("登录成功", account(u));
    }

    private static Map<String, Object> sendCode(Map<String, List<String>> q) {
        String phone = v(q, "phone");
        // A phone must be 1 followed by ten more digits, eleven in all.
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        boolean known = find(users, "phone", phone) != null;
        // type "1" marks a registration code, which is refused for a phone already registered. Any
        // other type sends a code to any valid phone.
        if ("1".equals(v(q, "type")) && known) return fail("该手机号已注册");
        // Six digits with leading zeros, so 4821 becomes "004821".
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // A new code replaces any earlier one for the phone. It is also returned in info, so the
        // app can read it.
        codes.put(phone, code);
        lastCodes.put(phone, code);
        return ok("验证码已发送", m("code", code));
    }

    // A code must have been sent to the phone, and the caller must send it back as "code".
    private static String codeError(Map<String, List<String>> q, String phone) {
        // Returns the failure message, or null when the sent code matches. It does not consume the
        // code; callers remove it only after all their checks pass.
        String sent = codes.get(phone);
        if (sent == null) return "请先获取验证码";
        if (!v(q, "code").equals(sent)) return "验证码不正确";
        return null;
    }

    private static Map<String, Object> register(Map<String, List<String>> q) {
        String phone = v(q, "phone"), password = v(q, "password");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        // Checks run in this order: phone format, not yet registered, password rule, then code. A
        // bad code is therefore reported only after the rest pass.
        if (find(users, "phone", phone) != null) return fail("该手机号已注册");
        if (!password.matches(PASSWORD)) return fail("密码必须由字母和数字组成，且不少于8位");
        String err = codeError(q, phone);
        if (err != null) return fail(err);
        // Removing the code after success means each code can register only once.
        codes.remove(phone);
        return ok("注册成功", account(newUser(phone, password)));
    }

    private static Map<String, Object> forgetPassword(Map<String, List<String>> q) {
        // The new password comes in newpassword, not in password.
        String phone = v(q, "phone"), password = v(q, "newpassword");
        Map<String, Object> u = find(users, "phone", phone);
        if (u == null) return fail("该手机号未注册");
        if (!password.matches(PASSWORD)) return fail("密码必须由字母和数字组成，且不少于8位");
        String err = codeError(q, phone);
        if (err != null) return fail(err);
        codes.remove(phone);
        u.put("password", password);
        return ok("密码修改成功", m());
    }

    private static Map<String, Object> bind(Map<String, List<String>> q) {
        String openid = v(q, "wxopenid"), phone = v(q, "phone"), password = v(q, "password");
        if (openid.isEmpty()) return fail("微信授权失败");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
        String err = codeError(q, phone);
        if (err != null) return fail(err);
        Map<String, Object> u = find(users, "phone", phone);
        // An existing account is bound only with its own password. A new phone creates an account,
        // and that account needs a password meeting the rule.
        if (u != null && !u.get("password").equals(password)) return fail("密码错误");
        if (u == null && !password.matches(PASSWORD)) return fail("密码必须由字母和数字组成，且不少于8位");
        if (u == null) u = newUser(phone, password);
        // Unbinds the openid from any other user first, so one openid belongs to at most one user.
        for (Map<String, Object> o : users) if (openid.equals(o.get("wxopenid"))) o.put("wxopenid", "");
        u.put("wxopenid", openid);
        // The nickname is kept unless a new non-empty one is sent.
        if (!v(q, "nickname").isEmpty()) u.put("nickname", v(q, "nickname"));
        codes.remove(phone);
        return ok("绑定成功", account(u));
    }

    private static Map<String, Object> authenticate(Map<String, List<String>> q, Map<String, Object> u) {
        // authtype "2" is a company, which also needs a company name and address.
        boolean company = "2".equals(v(q, "authtype"));
        if (v(q, "username").isEmpty() || v(q, "userPhone").isEmpty()) return fail("请填写联系人姓名和电话");
        if (company && (v(q, "companyname").isEmpty() || v(q, "companyaddress").isEmpty())) return fail("请填写商家名称和公司地址");
        // All six fields are overwritten, with "" for any not sent, so a personal request clears
        // earlier company fields.
        for (String k : new String[]{"authtype", "username", "userPhone", "companyname", "companyaddress", "tax_no"}) u.put(k, v(q, k));
        // is_audit becomes "1" after each submission, whatever it was before.
        u.put("is_audit", "1");
        return ok("提交成功，请耐心等待审核", account(u));
    }

    private static Map<String, Object> screen(Map<String, List<String>> q, Map<String, Object> u) {
        String keyword = v(q, "keyword").trim();
        // The search is recorded only for a known user with a keyword on the first page, where the
        // page is missing, 1, below 1 or not a number. Paging further therefore does not record it
        // again.
        if (u != null && !keyword.isEmpty() && (int) num(v(q, "page"), 1) <= 1) {
            // An equal keyword is removed first, so it moves to the front instead of repeating.
            history.removeIf(s -> u.get("userId").equals(s.get("userId")) && keyword.equals(s.get("name")));
            history.add(0, m("id", nextId(history, "id"), "userId", u.get("userId"), "name", keyword));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> x : houses) if (matches(x, q)) list.add(x);
        Comparator<Map<String, Object>> rent = Comparator.comparingDouble(x -> num(x.get("houseRent")));
        Comparator<Map<String, Object>> area = Comparator.comparingDouble(x -> num(x.get("houseArea")));
        // 1 and 2 sort by rent, up and down; 3 and 4 sort by area, up and down. Any other value
        // keeps seed order, and since List.sort is stable, equal values also keep seed order.
        switch (v(q, "sortType")) {
            case "1": list.sort(rent); break;
            case "2": list.sort(rent.reversed()); break;
            case "3": list.sort(area); break;
            case "4": list.sort(area.reversed()); break;
            default:
        }
        return page(q, items(list));
    }

    /**
     * True when the house passes every filter given; an empty or absent filter passes everything.
     */
    private static boolean matches(Map<String, Object> h, Map<String, List<String>> q) {
        // A house whose community or business is missing from the seed throws NullPointerException
        // here.
        Map<String, Object> r = region(h), b = find(list("businesses"), "businessId", r.get("businessId"));
        Map<String, Object> s = find(list("sections"), "sectionId", b.get("sectionId"));
        String lease = v(q, "leaseType"), kw = v(q, "keyword").trim();
        if (!v(q, "sectionId").isEmpty() && !v(q, "sectionId").equals(b.get("sectionId"))) return false;
        if (!v(q, "businessId").isEmpty() && !v(q, "businessId").equals(b.get("businessId"))) return false;
        if (!v(q, "regionId").isEmpty() && !v(q, "regionId").equals(h.get("regionId"))) return false;
        // A leaseType of "0" means any lease type.
        if (!lease.isEmpty() && !lease.equals("0") && !lease.equals(h.get("leaseType"))) return false;
        if (!v(q, "hasElevator").isEmpty() && !v(q, "hasElevator").equals(h.get("hasElevator"))) return false;
        List<String> rent = vs(q, "rent[]");
        double price = num(h.get("houseRent")), size = num(h.get("houseArea"));
        // The first two rent[] values are the lower and upper bound. An upper bound not above the
        // lower means no upper bound, so rent[]=3000&rent[]=0 keeps any rent from 3000 up.
        if (rent.size() >= 2) {
            double lo = num(rent.get(0)), hi = num(rent.get(1));
            if (price < lo || (hi > lo && price > hi)) return false;
        }
        if (!vs(q, "directionIds[]").isEmpty() && !vs(q, "directionIds[]").contains(h.get("directionId"))) return false;
        if (!vs(q, "heatTypeIds[]").isEmpty() && !vs(q, "heatTypeIds[]").contains(h.get("heatTypeId"))) return false;
        // The house must have every special asked for, not just one of them.
        if (!((List<?>) h.get("specialIds")).containsAll(vs(q, "specialIds[]"))) return false;
        // Any one chosen area range may match. Each range includes min and excludes max, so size
        // 60 falls in 60 to 90, not in 30 to 60.
        if (!vs(q, "areaIds[]").isEmpty()) {
            boolean in = false;
            for (String id : vs(q, "areaIds[]")) {
                Map<String, Object> a = find(list("areas"), "areaId", id);
                in |= a != null && size >= num(a.get("min")) && size < num(a.get("max"));
            }
            if (!in) return false;
        }
        // A case-sensitive substring search over the title, community, business, section and the
        // text of the feature list.
        return kw.isEmpty() || ("" + h.get("houseTitle") + r.get("regionName") + b.get("business") + s.get("sectionName") + features(h)).contains(kw);
    }

    private static Map<String, Object> nearbySource(Map<String, List<String>> q) {
        double lat = num(v(q, "latitude")), lng = num(v(q, "longitude")), radius = radius(q);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : regions) {
            double d = distance(r, lat, lng);
            int n = 0;
            // Counts only houses that pass the same filters, so a community is listed when it is
            // within the radius and at least one of its houses matches.
            for (Map<String, Object> x : houses) if (r.get("regionId").equals(x.get("regionId")) && matches(x, q)) n++;
            // distance goes out as rounded metres in a string, and the sort below parses it back.
            if (d <= radius && n > 0) list.add(m("regionId", r.get("regionId"), "regionName", r.get("regionName"), "regionLati", r.get("regionLati"),
                    "regionLongi", r.get("regionLongi"), "houseNum", String.valueOf(n), "distance", String.valueOf(Math.round(d))));
        }
        list.sort(Comparator.comparingDouble(x -> num(x.get("distance"))));
        return ok("成功", list);
    }

    private static Map<String, Object> houseDetail(Map<String, Object> h, Map<String, Object> u) {
        String hid = (String) h.get("houseId");
        // Each call counts as a visit, even from an anonymous caller.
        h.put("visitCount", String.valueOf((int) num(h.get("visitCount")) + 1));
        Map<String, Object> c = null;
        if (u != null) {
            // The house moves to the front of the user's browse record rather than appearing
            // twice.
            browse.removeIf(b -> u.get("userId").equals(b.get("userId")) && hid.equals(b.get("houseId")));
            browse.add(0, m("userId", u.get("userId"), "houseId", hid));
            for (Map<String, Object> x : collections) if (u.get("userId").equals(x.get("userId")) && hid.equals(x.get("houseId"))) c = x;
        }
        Map<String, Object> r = region(h), d = item(h);
        List<Object> pics = new ArrayList<>();
        List<?> paths = (List<?>) h.get("housePics");
        // Picture names count up to the total: with three pictures they end in 1/3, 2/3 and 3/3.
        for (int i = 0; i < paths.size(); i++) pics.add(m("path", paths.get(i), "name", "实景图 " + (i + 1) + "/" + paths.size()));
        String video = (String) h.get("houseVideo"), plan = (String) h.get("houseApartmentImg");
        // An empty video or floor-plan path becomes "" instead of a path-and-name object.
        d.put("houseMedia", m("houseVideo", video.isEmpty() ? "" : m("path", video, "name", "视频"), "housePics", pics,
                "houseApartmentImg", plan.isEmpty() ? "" : m("path", plan, "name", "户型图")));
        Map<String, Object> heat = find(list("heatTypes"), "heatTypeId", h.get("heatTypeId"));
        d.put("houseSupport", m("houseArea", h.get("houseArea"), "houseApartment", h.get("houseApartment"),
                "hasElevator", "1".equals(h.get("hasElevator")) ? "有电梯" : "无电梯", "heatType", heat.get("heatType"),
                "orientation", find(list("directions"), "directionId", h.get("directionId")).get("direction"),
                "houseLevel", h.get("houseLevel"), "houseDecade", r.get("regionDecade")));
        List<Object> facilities = new ArrayList<>();
        for (Object id : (List<?>) h.get("facilityIds")) {
            Map<String, Object> f = find(list("facilities"), "facilityId", id);
            facilities.add(m("name", f.get("name"), "path", f.get("path")));
        }
        d.put("houseFacility", facilities);
        d.put("houseIntroduction", h.get("houseIntroduction"));
        d.put("housekeeperInfo", find(list("keepers"), "keeperId", r.get("keeperId")));
        d.put("houseRegionInfo", m("regionId", r.get("regionId"), "regionName", r.get("regionName"), "regionThumb", r.get("regionThumb"),
                "regionDesc", r.get("regionDescription"), "regionAddr", r.get("regionAddress")));
        List<Map<String, Object>> like = new ArrayList<>();
        // Other houses of the same community, compared by identity so that only this one is left
        // out.
        for (Map<String, Object> x : houses) if (x != h && r.get("regionId").equals(x.get("regionId"))) like.add(x);
        d.put("InRental", items(like));
        // collectionId and isCollect are both "0" when the user has not collected the house or no
        // user was given.
        d.put("collectionId", c == null ? "0" : c.get("collectionId"));
        d.put("isCollect", c == null ? "0" : "1");
        return ok("成功", d);
    }

    private static Map<String, Object> regionDetail(Map<String, List<String>> q) {
        Map<String, Object> r = find(regions, "regionId", v(q, "regionId"));
        if (r == null) return fail("小区不存在");
        // near starts as a copy of all communities, so removing this one does not change the
        // stored list.
        List<Map<String, Object>> in = new ArrayList<>(), near = new ArrayList<>(regions);
        for (Map<String, Object> x : houses) if (r.get("regionId").equals(x.get("regionId"))) in.add(x);
        near.remove(r);
        double lat = num(r.get("regionLati")), lng = num(r.get("regionLongi"));
        near.sort(Comparator.comparingDouble(x -> distance(x, lat, lng)));
        List<Object> remote = new ArrayList<>();
        // The three nearest other communities, or fewer when the seed has fewer.
        for (Map<String, Object> x : near.subList(0, Math.min(3, near.size())))
            remote.add(m("regionId", x.get("regionId"), "regionName", x.get("regionName"), "regionDescription", x.get("regionDescription"),
                    "regionAddress", x.get("regionAddress"), "regionThumb", x.get("regionThumb")));
        return ok("成功", m("regionId", r.get("regionId"), "regionName", r.get("regionName"), "regionAddress", r.get("regionAddress"),
                "regionIntroduce", m("regionDecade", r.get("regionDecade"), "regionWater", r.get("regionWater"), "regionHeat", r.get("regionHeat"),
                        "regionBuild", r.get("regionBuild"), "regionEletric", r.get("regionEletric")),
                "housekeeperInfo", find(list("keepers"), "keeperId", r.get("keeperId")), "InRental", items(in),
                "InRentalNum", String.valueOf(in.size()), "remoteRegion", remote, "regionImgs", r.get("regionImgs")));
    }

    private static Map<String, Object> payTypes(Map<String, Object> h) {
        double rent = num(h.get("houseRent"));
        List<Object> list = new ArrayList<>();
        // For each seed pay type: houseRent = rent × rate / 100, pledge = rent × pledge, and
        // serveFee = a year's rent × fee / 100, each rounded. Rent 2000 with rate 100, pledge 1
        // and fee 5 gives 2000, 2000 and 1200.
        for (Map<String, Object> p : list("payTypes"))
            list.add(m("rentType", p.get("rentType"), "houseRent", String.valueOf(Math.round(rent * num(p.get("rate")) / 100)),
                    "pledge", String.valueOf(Math.round(rent * num(p.get("pledge")))), "serveFee", String.valueOf(Math.round(rent * 12 * num(p.get("fee")) / 100))));
        return ok("成功", list);
    }

    private static Map<String, Object> order(Map<String, Object> o) {
        // The house summary with the order's number, times and keeper added. appointmentTime joins
        // date and time with a space.
        Map<String, Object> d = item(find(houses, "houseId", o.get("houseId")));
        Map<String, Object> k = find(list("keepers"), "keeperId", o.get("keeperId"));
        d.put("orderNo", o.get("orderNo"));
        d.put("subTime", o.get("subTime"));
        d.put("appointmentTime", o.get("orderDate") + " " + o.get("orderTime"));
        d.put("keeperName", k.get("keeperName"));
        d.put("keeperPhone", k.get("keeperPhone"));
        return d;
    }

    // The summary of a house that every list row and booking screen reads.
    private static Map<String, Object> item(Map<String, Object> h) {
        Map<String, Object> r = region(h), b = find(list("businesses"), "businessId", r.get("businessId"));
        Map<String, Object> d = new LinkedHashMap<>();
        for (String k : new String[]{"houseId", "houseTitle", "houseRent", "houseArea", "houseApartment", "houseLevel", "leaseType", "regionId",
                "isSublet", "SubletTime", "is_lock", "visitCount", "appointCount"}) d.put(k, h.get(k));
        // Throws when the house has no pictures, since houseImg is the first one.
        d.put("houseImg", ((List<?>) h.get("housePics")).get(0));
        List<Object> tags = features(h);
        // houseTag and houseTags carry the same list. pruductDescription and houseDescription
        // carry the same text, in the form "section-business community".
        d.put("houseTag", tags);
        d.put("houseTags", tags);
        String place = find(list("sections"), "sectionId", b.get("sectionId")).get("sectionName") + "-" + b.get("business") + " " + r.get("regionName");
        d.put("pruductDescription", place);
        d.put("houseDescription", place);
        d.put("keeperId", r.get("keeperId"));
        return d;
    }

    private static List<Object> items(List<Map<String, Object>> list) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> h : list) out.add(item(h));
        return out;
    }

    private static Map<String, Object> page(Map<String, List<String>> q, List<Object> all) {
        // A page below 1, or not a number, counts as 1. With 23 rows, page 3 gives rows 20 to 22
        // and page 4 fails, while page 1 of an empty list succeeds with an empty list.
        int p = Math.max(1, (int) num(v(q, "page"), 1)), from = (p - 1) * PAGE_SIZE;
        if (p > 1 && from >= all.size()) return fail("没有更多数据了");
        return ok("成功", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()))));
    }

    private static Map<String, Object> newUser(String phone, String password) {
        // New users have is_audit "0" and "" for every profile field and for wxopenid.
        Map<String, Object> u = m("userId", nextId(users, "userId"), "phone", phone, "password", password, "is_audit", "0",
                "username", "", "companyname", "", "userphoto", "", "nickname", "", "wxopenid", "");
        users.add(u);
        return u;
    }

    private static Map<String, Object> account(Map<String, Object> u) {
        return m("userId", u.get("userId"), "is_audit", u.get("is_audit"), "phone", u.get("phone"), "username", u.get("username"));
    }

    private static Map<String, Object> region(Map<String, Object> h) {
        return find(regions, "regionId", h.get("regionId"));
    }

    // Metres between a community and a point (haversine).
    private static double distance(Map<String, Object> r, double lat, double lng) {
        double k = Math.PI / 180, la = num(r.get("regionLati")), lo = num(r.get("regionLongi"));
        double a = Math.pow(Math.sin((la - lat) * k / 2), 2) + Math.cos(la * k) * Math.cos(lat * k) * Math.pow(Math.sin((lo - lng) * k / 2), 2);
        // The Earth is taken as a sphere of radius 6371000 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // The app sends the radius in km ("0.5" to "3"); a value above 100 is taken as metres.
    private static double radius(Map<String, List<String>> q) {
        double d = num(v(q, "distance"));
        // For example, "3" gives 3000 m and "500" gives 500 m; a missing value throws
        // NumberFormatException.
        return d <= 100 ? d * 1000 : d;
    }

    /** The names of the house's features (specials). */
    private static List<Object> features(Map<String, Object> h) {
        List<Object> names = new ArrayList<>();
        // A special id missing from the seed throws NullPointerException.
        for (Object id : (List<?>) h.get("specialIds")) names.add(find(list("specials"), "specialId", id).get("special"));
        return names;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        // Returns the first row whose value equals the given one. Every row must have the key, and
        // a null value never matches.
        for (Map<String, Object> x : list) if (x.get(key).equals(value)) return x;
        return null;
    }

    /** One more than any id of that key given so far, deleted ones included. */
    private static String nextId(List<Map<String, Object>> list, String key) {
        // Starts from the last id given for the key, so deleted rows still count: if ids up to 7
        // were given and the list now tops out at 5, the next is 8. Ids must be integer strings.
        int max = lastIds.getOrDefault(key, 0);
        for (Map<String, Object> x : list) max = Math.max(max, Integer.parseInt((String) x.get(key)));
        lastIds.put(key, max + 1);
        return String.valueOf(max + 1);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(String key) {
        // The live list inside seed, so changes made to it are kept until reset.
        return (List<Map<String, Object>>) seed.get(key);
    }

    private static Map<String, Object> with(Map<String, Object> map, String key, Object value) {
        // Changes and returns the same map, not a copy.
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Keys and values alternate. The LinkedHashMap keeps the JSON fields in the order given.
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(String msg, Object info) {
        // Every answer has status 1 or 0, msg and info.
        return m("status", 1, "msg", msg, "info", info);
    }

    private static Map<String, Object> fail(String msg) {
        return m("status", 0, "msg", msg, "info", null);
    }

    private static double num(Object s) {
        // A null gives the text "null" and, like "", throws NumberFormatException.
        return Double.parseDouble(String.valueOf(s).trim());
    }

    private static double num(String s, double otherwise) {
        try {
            return num(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String v(Map<String, List<String>> q, String key) {
        List<String> list = q.get(key);
        // The first value, or "" when the key is absent, so callers test with isEmpty.
        return list == null || list.isEmpty() ? "" : list.get(0);
    }

    private static List<String> vs(Map<String, List<String>> q, String key) {
        // All values in order, or an empty list that must not be changed.
        return q.getOrDefault(key, Collections.emptyList());
    }

    private static void parse(String s, Map<String, List<String>> q) {
        if (s == null || s.isEmpty()) return;
        // A pair without '=' gives its key an empty value. URLDecoder turns '+' into a space, and
        // repeated keys add their values in order.
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), value = i < 0 ? "" : pair.substring(i + 1);
            q.computeIfAbsent(URLDecoder.decode(k, UTF_8), x -> new ArrayList<>()).add(URLDecoder.decode(value, UTF_8));
        }
    }

    // Form fields of a multipart body; a file part is kept as its file name.
    private static void multipart(byte[] body, String type, Map<String, List<String>> q) {
        // Everything after boundary=, with quotes removed.
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so the text of a part can be turned back into its
        // exact bytes below.
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int i = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(i < 0 ? "" : part.substring(0, i));
            // The preamble and the closing "--" piece have no header block or no name, so they are
            // skipped.
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, i));
            // Drops the CRLF that ends the part before the next boundary.
            String value = part.substring(i + 4).replaceAll("\r\n$", "");
            // A file part is stored as "file:" plus its file name, and its content is dropped. A
            // text value is read again as UTF-8.
            q.computeIfAbsent(name.group(1), x -> new ArrayList<>())
                    .add(file.find() ? "file:" + file.group(1) : new String(value.getBytes(ISO_8859_1), UTF_8));
        }
    }
}
