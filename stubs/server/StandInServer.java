/*
 * Stand-in for the app's server (the used-car shop's back end behind TLHttpCenter.BASE_URL_MAIN,
 * which cannot be had): a small working replacement on 127.0.0.1, built on the JDK's
 * com.sun.net.httpserver. It answers the paths the DAOs call with {"code","msg","data"} from the
 * data in Data, keeps sessions by cookie, and serves plain placeholder pictures itself.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import static server.Json.obj;

/**
 * The stand-in server. {@link #start(int)} runs it in-process; {@link #main(String[])} runs it on
 * its own. Login codes are printed on the console, since there is no SMS here.
 */
public final class StandInServer {

    static final String SUCCESS = "100000";
    static final String ERR_PARAM = "100001";
    static final String ERR_SYSTEM = "100002";
    static final String ERR_UNLOGIN = "100003";
    static final String ERR_CHECKCODE = "100004";
    static final String ERR_APPOINTED = "100005";

    /** A visitor's or a user's own data: marks, bookings, timeline, conditions, sell requests. */
    static final class Profile {
        String phone;
        boolean noticeConsult = true;
        int points;
        Consult consult;
        final Set<String> favs = new LinkedHashSet<>();
        final Set<String> notLike = new HashSet<>();
        final Set<String> booked = new HashSet<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
        final List<Message> timeline = new ArrayList<>();
        final List<String> searchLogs = new ArrayList<>();
        final List<Map<String, Object>> sells = new ArrayList<>();
    }

    /** Saved buying conditions. */
    static final class Consult {
        List<String> brands, series, body;
        int minPrice, maxPrice;
        String yearMin, yearMax;
    }

    static final class Message {
        String id, type, text;
        int status;
        Date time;
        List<String> carIds = new ArrayList<>();
    }

    static final class Session {
        String phone;
        Profile profile = new Profile();
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Profile> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> printedCodes = new HashMap<>();
    private final Map<String, Integer> favCounts = new HashMap<>();
    private final Set<String> bookedCars = new HashSet<>();
    private final List<String> suggestions = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/pages/", this::handle);
        for (Data.Car c : Data.cars) {
            favCounts.put(c.id, c.favCount);
        }
    }

    /** Starts a server on 127.0.0.1 at the port, or at a free port when it is 0. */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT/pages/, the value for the tl.base.url property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/pages/";
    }

    /** The last SMS or voice code made (and printed) for the phone, or null. */
    public synchronized String codeFor(String phone) {
        return printedCodes.get(phone);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("Stand-in server running at " + server.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // One path (IStrutsAction.RECENT_CONTACT) is called with "pages//app".
            String path = ex.getRequestURI().getPath().substring("/pages/".length());
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.startsWith("img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", image(path.substring(4, path.length() - 4)));
                return;
            }
            if (path.startsWith("report/") || path.startsWith("config/") || path.startsWith("mobile/")) {
                String html = htmlPage(path);
                send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = params(ex);
            Object answer;
            synchronized (this) {
                Session session = session(ex);
                String action = path.startsWith("app/thumbelina/") ? path.substring("app/thumbelina/".length()) : path;
                System.out.println("[stand-in] " + ex.getRequestMethod() + " " + action + " " + params);
                answer = route(action, params, session);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, "application/json;charset=UTF-8",
                    Json.write(err(ERR_SYSTEM, "系统错误")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form parameters from the query string and an x-www-form-urlencoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    /** The session named by the JSESSIONID cookie; a new one (with its cookie) when there is none. */
    private Session session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
                    return sessions.get(kv[1]);
                }
            }
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        sessions.put(id, session);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return session;
    }

    private Object route(String action, Map<String, String> p, Session s) {
        switch (action) {
            case "userAction/sendMessage.json":
                return sendCode(p, "SMS");
            case "userAction/sendVoiceValidate.json":
                return sendCode(p, "voice");
            case "userAction/login.json":
                return login(p, s);
            case "userAction/isLogin.json":
                return ok(s.phone == null ? obj("islogin", false)
                        : obj("islogin", true, "userVO", obj("id", s.phone, "phone", s.phone), "chatID", "tl" + s.phone));
            case "userAction/getUserInfo.json":
                return s.phone == null ? unlogin() : ok(obj("phone", s.phone, "userHeadImg", img("head" + s.phone),
                        "notice_consult", s.profile.noticeConsult));
            case "userAction/logout.json":
                s.phone = null;
                s.profile = new Profile();
                return ok(obj());
            case "userAction/listConfigByUid.json":
                return s.phone == null ? unlogin() : ok(obj("notice_consult", s.profile.noticeConsult));
            case "userAction/setConfig.json":
                return setConfig(p, s);
            case "userAction/addSuggestion.json":
                return addSuggestion(p);
            case "userAction/addPoint.json":
                s.profile.points++;
                return ok(obj());
            case "userAction/getStoreAddr.json":
                return ok(obj("store", Data.STORE, "tel", Data.TEL));
            case "userAction/getDealList.json":
                return s.phone == null ? unlogin() : ok(obj("orderList", reversed(s.profile.orders)));
            case "carListAction/list.json":
                return list(p, s);
            case "carListAction/listCarFav.json":
                return listFav(p, s);
            case "carListAction/listExistBrands.json":
                return ok(obj("brands", brandTree()));
            case "carListAction/listSearchLogs.json":
                return searchLogs(p, s);
            case "carAction/get.json":
                return detail(p, s);
            case "carAction/savaCarFavorite.json":
            case "carAction/delCarFavorite.json":
            case "carAction/setNotLike.json":
            case "carAction/delNotLike.json":
                return mark(action, p, s);
            case "carAction/appoint.json":
                return appoint(p, s);
            case "carAction/sellCar.json":
                return sellCar(p, s);
            case "carAction/listMySellCars.json":
                return ok(obj("requires", page(s.profile.sells, p, "items", 0)));
            case "carAction/delSellCar.json":
                return delSellCar(p, s);
            case "nationwideCarAction/getAllCity.json":
                return ok(obj("position", positions()));
            case "nationwideCarAction/getCityInfo.json":
                return cityInfo(p);
            case "timeLineAction/listTimeLineEasemob.json":
                return timeline(p, s);
            case "timeLineAction/markMessageRead.json":
                return markRead(p, s);
            case "timeLineAction/initMessage.json":
                initTimeline(s.profile);
                return ok(obj());
            case "carCustomAction/loadCondition.json":
                return loadCondition(s);
            case "carCustomAction/saveBuyInfo.json":
                return saveBuyInfo(p, s);
            default:
                return null;
        }
    }

    private static Map<String, Object> ok(Object data) {
        return obj("code", SUCCESS, "msg", "", "data", data);
    }

    private static Map<String, Object> err(String code, String msg) {
        return obj("code", code, "msg", msg, "data", obj());
    }

    private static Map<String, Object> unlogin() {
        return err(ERR_UNLOGIN, "请先登录");
    }

    /** A parameter's value; null when missing, empty or the text "null". */
    private static String param(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
    }

    private static Integer intParam(Map<String, String> p, String key) {
        String v = param(p, key);
        try {
            return v == null ? null : (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static List<String> listParam(Map<String, String> p, String key) {
        String v = param(p, key);
        return v == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(v.split("\\s*,\\s*")));
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    /**
     * One page of the items, 1-based by pageIndex. nextIndex equals currentIndex on the last page.
     * Without a pageSize, the page holds defaultSize items, or all of them when that is 0.
     */
    private static Map<String, Object> page(List<?> all, Map<String, String> p, String itemsKey, int defaultSize) {
        Integer sizeParam = intParam(p, "pageSize");
        int size = sizeParam != null && sizeParam > 0 ? sizeParam : defaultSize > 0 ? defaultSize : Math.max(1, all.size());
        Integer indexParam = intParam(p, "pageIndex");
        int index = indexParam != null && indexParam > 0 ? indexParam : 1;
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int from = Math.min(all.size(), (index - 1) * size);
        int to = Math.min(all.size(), from + size);
        return obj(itemsKey, new ArrayList<>(all.subList(from, to)), "currentIndex", index,
                "nextIndex", index < pages ? index + 1 : index, "totalNumber", all.size());
    }

    // ---- account ----

    private Object sendCode(Map<String, String> p, String how) {
        String phone = param(p, "phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return err(ERR_PARAM, "请输入正确的手机号码");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        printedCodes.put(phone, code);
        System.out.println("[stand-in] " + how + " code for " + phone + ": " + code);
        return ok(obj());
    }

    private Object login(Map<String, String> p, Session s) {
        String phone = param(p, "phone");
        String code = param(p, "checkcode");
        if (phone == null) {
            return err(ERR_PARAM, "请输入正确的手机号码");
        }
        if (code == null || !code.equals(codes.get(phone))) {
            return err(ERR_CHECKCODE, "验证码错误");
        }
        codes.remove(phone);
        Profile user = users.get(phone);
        if (user == null) {
            // A new user keeps what they did as a visitor in this session.
            user = s.profile;
            users.put(phone, user);
        } else if (user.timeline.isEmpty()) {
            user.timeline.addAll(s.profile.timeline);
            if (user.consult == null) {
                user.consult = s.profile.consult;
            }
        }
        user.phone = phone;
        s.phone = phone;
        s.profile = user;
        return ok(obj("phone", phone));
    }

    private Object setConfig(Map<String, String> p, Session s) {
        if (s.phone == null) {
            return unlogin();
        }
        if (!"notice_consult".equals(param(p, "key"))) {
            return err(ERR_PARAM, "未知的设置项");
        }
        String value = param(p, "value");
        s.profile.noticeConsult = "1".equals(value) || "true".equalsIgnoreCase(value);
        return ok(obj());
    }

    private Object addSuggestion(Map<String, String> p) {
        String content = param(p, "content");
        if (content == null) {
            return err(ERR_PARAM, "请输入反馈内容");
        }
        // The app URL-encodes the text itself before the form encoding.
        try {
            content = URLDecoder.decode(content, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // plain text
        }
        suggestions.add(content);
        System.out.println("[stand-in] suggestion: " + content);
        return ok(obj());
    }

    // ---- cars ----

    private static String wan(int yuan) {
        return String.format("%.2f", yuan / 10000.0);
    }

    private static String fullName(Data.Series s) {
        return s.name.startsWith(s.brand.name) ? s.name : s.brand.name + s.name;
    }

    private String img(String name) {
        return baseUrl() + "img/" + name + ".png";
    }

    /** Age in months at today's date; smaller is a newer car. */
    private static int ageMonths(Data.Car c) {
        Calendar now = Calendar.getInstance();
        return (now.get(Calendar.YEAR) - c.year) * 12 + now.get(Calendar.MONTH) + 1 - c.month;
    }

    private Map<String, Object> carModel(Data.Car c, Profile profile) {
        int age = ageMonths(c) / 12;
        double mileage = Math.round(c.mileage / 1000.0) / 10.0;
        return obj("id", c.id, "modelName", c.model, "carAllName", fullName(c.series) + " " + c.model,
                "carShortName", fullName(c.series),
                "yearsRangeName", age < 3 ? "3年以内" : age <= 5 ? "3-5年" : "5年以上",
                "firstLicensePlateDateShow", String.format("%d年%02d月", c.year, c.month),
                "mileageKM", mileage, "mileageRangeName", mileage < 3 ? "3万公里以内" : mileage <= 6 ? "3-6万公里" : "6万公里以上",
                "newPrice", wan(c.series.newPrice), "salePrice", wan(c.price), "downPrice", c.downPrice,
                "pictureBig", img("car" + c.id + "_1"), "pictureSmall", img("car" + c.id + "_s"),
                "new", c.daysListed <= 7, "markDown", c.downPrice > 0, "isfavorite", profile.favs.contains(c.id),
                // hasOrder here tells whether anyone booked the car; the detail's tells the visitor's own booking.
                "hasOrder", bookedCars.contains(c.id), "status", c.status, "recommand", "1".equals(c.qualityAssurance),
                "favCount", favCounts.get(c.id), "levelName", Data.BODIES.get(c.series.body),
                "notLike", profile.notLike.contains(c.id), "emissionStandardName", c.emission,
                "cityName", c.city.name, "qualityAssurance", c.qualityAssurance);
    }

    private List<Object> carModels(List<Data.Car> cars, Profile profile) {
        List<Object> list = Json.list();
        for (Data.Car c : cars) {
            list.add(carModel(c, profile));
        }
        return list;
    }

    /** The cars that the list.json filters allow, in the asked order. */
    private static List<Data.Car> find(Map<String, String> p) {
        String keyword = param(p, "keyword");
        String brand = param(p, "carBrand");
        String series = param(p, "carSeries");
        String body = param(p, "carModel");
        String code = param(p, "code");
        String level = param(p, "level");
        Integer priceMin = intParam(p, "carPriceMin");
        Integer priceMax = intParam(p, "carPriceMax");
        Integer yearMin = intParam(p, "carYearMin");
        Integer yearMax = intParam(p, "carYearMax");
        Integer mileageMax = intParam(p, "mileageMax");
        Integer transmission = intParam(p, "transmissionType");
        List<Data.Car> found = new ArrayList<>();
        for (Data.Car c : Data.cars) {
            if ((brand != null && !brand.equals(c.series.brand.code))
                    || (series != null && !series.equals(c.series.code))
                    || (body != null && !body.equals(c.series.body))
                    || (priceMin != null && c.price < priceMin) || (priceMax != null && c.price > priceMax)
                    || (yearMin != null && c.year < yearMin) || (yearMax != null && c.year > yearMax)
                    || (mileageMax != null && c.mileage > mileageMax)
                    || (transmission != null && c.transmission != transmission)
                    || (code != null && !code.equals("province".equals(level) ? c.city.province.code : c.city.code))
                    || (keyword != null && !matchesKeyword(c, keyword))) {
                continue;
            }
            found.add(c);
        }
        // Default order: latest listed first. "year" sorts by the car's age, so asc is the newest car.
        Comparator<Data.Car> order = Comparator.comparingInt(c -> c.daysListed);
        if ("price".equals(param(p, "sortName"))) {
            order = Comparator.comparingInt(c -> c.price);
        } else if ("year".equals(param(p, "sortName"))) {
            order = Comparator.comparingInt(StandInServer::ageMonths);
        }
        if ("desc".equals(param(p, "sortType"))) {
            order = order.reversed();
        }
        found.sort(order.thenComparing(c -> c.id));
        return found;
    }

    /** Every word of the keyword must occur in the car's brand, series, model, body type or city. */
    private static boolean matchesKeyword(Data.Car c, String keyword) {
        String text = (c.series.brand.name + " " + fullName(c.series) + " " + c.series.code + " " + c.model + " "
                + Data.BODIES.get(c.series.body) + " " + c.city.name).toLowerCase();
        for (String word : keyword.toLowerCase().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private Object list(Map<String, String> p, Session s) {
        String keyword = param(p, "keyword");
        if (keyword != null) {
            s.profile.searchLogs.remove(keyword);
            s.profile.searchLogs.add(0, keyword);
        }
        return ok(obj("page", page(carModels(find(p), s.profile), p, "items", 10)));
    }

    private Object searchLogs(Map<String, String> p, Session s) {
        List<Object> logs = Json.list();
        for (String keyword : s.profile.searchLogs) {
            List<Data.Car> cars = find(Map.of("keyword", keyword));
            int min = Integer.MAX_VALUE;
            for (Data.Car c : cars) {
                min = Math.min(min, c.price);
            }
            logs.add(obj("keyword", keyword, "price", cars.isEmpty() ? "暂无车源" : String.format("%.1f万起", min / 10000.0)));
        }
        return ok(obj("logs", page(logs, p, "items", 16).get("items")));
    }

    private Object listFav(Map<String, String> p, Session s) {
        if (s.phone == null) {
            return unlogin();
        }
        // onlyFav=1 gives the favourites; otherwise the booked cars are listed with them.
        Set<String> ids = new LinkedHashSet<>(reversed(new ArrayList<>(s.profile.favs)));
        if (!"1".equals(param(p, "onlyFav"))) {
            ids.addAll(s.profile.booked);
        }
        List<Data.Car> cars = new ArrayList<>();
        for (String id : ids) {
            cars.add(Data.car(id));
        }
        return ok(obj("cars", page(carModels(cars, s.profile), p, "Items", 0)));
    }

    private Object detail(Map<String, String> p, Session s) {
        Data.Car c = Data.car(param(p, "carId"));
        if (c == null) {
            return err(ERR_PARAM, "车辆不存在");
        }
        Calendar now = Calendar.getInstance();
        Calendar listed = Calendar.getInstance();
        listed.add(Calendar.DAY_OF_MONTH, -c.daysListed);
        int loan = c.price * 7 / 10;
        Map<String, Object> carInfo = obj("id", c.id, "carShortName", fullName(c.series), "modelName", c.model,
                "carAllName", fullName(c.series) + " " + c.model, "carOtherAllName", fullName(c.series) + " " + c.model,
                "salePriceToString", wan(c.price) + "万", "newPriceToString", wan(c.series.newPrice) + "万",
                "status", c.status, "qualityAssurance", c.qualityAssurance,
                "isNewCar", c.mileage < 1000 ? "1" : "0", "downPrice", c.downPrice,
                "firstPriceDouble", c.price - loan, "oneYearInstallment", loan * 105 / 100 / 12,
                "twoYearInstallment", loan * 109 / 100 / 24, "threeYearInstallment", loan * 113 / 100 / 36,
                "firstLicensePlateDateSimpleShow", String.format("%d-%02d", c.year, c.month),
                "firstLicensePlateDate", String.format("%d-%02d-01", c.year, c.month),
                "ageYear", (ageMonths(c) / 12) + "年", "annualExpiresDate", String.format("%d-%02d", now.get(Calendar.YEAR) + 1, c.month),
                "province", c.city.province.name, "city", c.city.name, "cityName", c.city.name,
                "upShelfDate", new SimpleDateFormat("yyyy-MM-dd").format(listed.getTime()),
                "levelName", Data.BODIES.get(c.series.body), "lanvitorNumberShow", c.transfers + "次",
                "mileageKMShow", String.format("%.1f万公里", c.mileage / 10000.0));
        List<Object> pics = Json.list();
        for (int i = 1; i <= 4; i++) {
            pics.add(obj("pictureBig", img("car" + c.id + "_" + i)));
        }
        Data.Seller seller = c.seller;
        Map<String, Object> data = obj("carInfo", carInfo,
                "paramter", obj("gearboxTypeName", c.transmission == 1 ? "自动" : "手动",
                        "emissionStandardName", c.emission, "engineVolumeName", c.engine),
                "carPics", pics,
                "sellerDto", obj("shopName", seller.shopName, "addr", seller.addr, "headImg", img("seller_" + seller.chatId),
                        "canSendMsg", seller.canSendMsg, "cheNiu", seller.cheNiu, "chatId", seller.chatId,
                        "name", seller.name, "tel", seller.tel),
                "contactPerson", seller.name, "contactPhone", seller.tel, "freePhone", Data.TEL,
                "configUrl", baseUrl() + "config/" + c.id + ".html", "reportUrl", baseUrl() + "report/" + c.id + ".html",
                "carFavoriteNum", favCounts.get(c.id), "hasFavorite", s.profile.favs.contains(c.id),
                "hasOrder", s.profile.booked.contains(c.id), "bigimage", img("car" + c.id + "_1"),
                "isNotLike", s.profile.notLike.contains(c.id), "isFlash", c.downPrice > 0 ? "1" : "0");
        if (c.downPrice > 0) {
            Calendar end = Calendar.getInstance();
            end.add(Calendar.DAY_OF_MONTH, 3);
            data.put("flashInfo", obj("carMasterOutPrice", wan(c.price),
                    "endDate", new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(end.getTime())));
        }
        return ok(data);
    }

    /** Favourite and not-like marks of the logged-in user. */
    private Object mark(String action, Map<String, String> p, Session s) {
        if (s.phone == null) {
            return unlogin();
        }
        Data.Car c = Data.car(param(p, "carId"));
        if (c == null) {
            return err(ERR_PARAM, "车辆不存在");
        }
        Profile u = s.profile;
        if (action.endsWith("savaCarFavorite.json") && u.favs.add(c.id)) {
            favCounts.merge(c.id, 1, Integer::sum);
        } else if (action.endsWith("delCarFavorite.json") && u.favs.remove(c.id)) {
            favCounts.merge(c.id, -1, Integer::sum);
        } else if (action.endsWith("setNotLike.json")) {
            u.notLike.add(c.id);
        } else if (action.endsWith("delNotLike.json")) {
            u.notLike.remove(c.id);
        }
        return ok(obj());
    }

    /** Books a car for the given phone, or for the logged-in user when there is none. */
    private Object appoint(Map<String, String> p, Session s) {
        Data.Car c = Data.car(param(p, "carId"));
        if (c == null) {
            return err(ERR_PARAM, "车辆不存在");
        }
        String phone = param(p, "phone");
        if (phone == null && s.phone == null) {
            return unlogin();
        }
        if (phone != null && !phone.matches("1\\d{10}")) {
            return err(ERR_PARAM, "请输入正确的手机号码");
        }
        Profile owner = phone == null ? s.profile : users.computeIfAbsent(phone, k -> {
            Profile profile = new Profile();
            profile.phone = k;
            return profile;
        });
        if (!owner.booked.add(c.id)) {
            return err(ERR_APPOINTED, "该车已预约");
        }
        s.profile.booked.add(c.id);
        bookedCars.add(c.id);
        Calendar pickUp = Calendar.getInstance();
        pickUp.add(Calendar.DAY_OF_MONTH, 3);
        String date = new SimpleDateFormat("yyyy-MM-dd 10:00:00").format(pickUp.getTime());
        owner.orders.add(obj("carId", c.id, "orderSn", 10000 + nextId++, "orderStatus", 0, "getCarTime", date,
                "needPayAmount", c.price, "realPayAmount", 0, "securedTransBeginTime", date,
                "carName", fullName(c.series) + " " + c.model, "carPicture", img("car" + c.id + "_1"),
                "carStore", Data.STORE, "carStoreName", Data.STORE_NAME));
        System.out.println("[stand-in] car " + c.id + " booked for " + owner.phone);
        return ok(obj());
    }

    // ---- selling ----

    private Object sellCar(Map<String, String> p, Session s) {
        if (s.phone == null && param(p, "phone") == null) {
            return unlogin();
        }
        String code = param(p, "series");
        Data.Series series = code == null ? null : Data.series.get(code);
        if (series == null) {
            return err(ERR_PARAM, "请选择车系");
        }
        s.profile.sells.add(0, obj("id", "r" + nextId++, "seriesName", fullName(series),
                "brand", series.brand.code, "series", series.code, "phone", s.phone != null ? s.phone : param(p, "phone")));
        return ok(obj());
    }

    private Object delSellCar(Map<String, String> p, Session s) {
        String id = param(p, "id");
        if (!s.profile.sells.removeIf(r -> r.get("id").equals(id))) {
            return err(ERR_PARAM, "卖车信息不存在");
        }
        return ok(obj());
    }

    // ---- brands and cities ----

    private Map<String, Object> node(int type, String code, String name, String image) {
        return obj("type", type, "code", code, "name", name, "imageUrl", img(image));
    }

    /** Letters, brands, sub-brands and series of the cars on hand. */
    private List<Object> brandTree() {
        Set<Data.Series> onHand = new HashSet<>();
        for (Data.Car c : Data.cars) {
            onHand.add(c.series);
        }
        Map<String, List<Object>> letters = new java.util.TreeMap<>();
        for (Data.Brand b : Data.brands) {
            List<Object> subs = Json.list();
            for (Data.SubBrand sub : b.subs) {
                List<Object> series = Json.list();
                for (Data.Series s : sub.series) {
                    if (onHand.contains(s)) {
                        series.add(node(Data.NODE_TYPE_SERISES, s.code, s.name, "series_" + s.code));
                    }
                }
                if (!series.isEmpty()) {
                    subs.add(obj("name", sub.name, "brandDtos", series));
                }
            }
            if (!subs.isEmpty()) {
                Map<String, Object> brand = node(Data.NODE_TYPE_BRAND, b.code, b.name, "brand_" + b.code);
                brand.put("brandDtos", subs);
                letters.computeIfAbsent(b.letter, k -> Json.list()).add(brand);
            }
        }
        List<Object> tree = Json.list();
        letters.forEach((letter, brands) -> tree.add(obj("letter", letter, "listBrandDtos", brands)));
        return tree;
    }

    private static List<Object> positions() {
        Map<String, List<Object>> regions = new LinkedHashMap<>();
        for (Data.Province p : Data.provinces) {
            List<Object> cities = Json.list();
            for (Data.City c : p.cities) {
                cities.add(obj("code", c.code, "name", c.name, "enName", c.name, "level", "city"));
            }
            regions.computeIfAbsent(p.region, k -> Json.list())
                    .add(obj("code", p.code, "enName", p.name, "level", "province", "citys", cities));
        }
        List<Object> list = Json.list();
        regions.forEach((name, provinces) -> list.add(obj("name", name, "cityDto", provinces)));
        return list;
    }

    private static Object cityInfo(Map<String, String> p) {
        String name = param(p, "name");
        if (name != null) {
            name = name.replaceAll("[市省]$", "");
            for (Data.Province province : Data.provinces) {
                if (province.name.equals(name)) {
                    return ok(obj("cityInfo", obj("code", province.code, "name", province.name, "level", "province")));
                }
                for (Data.City c : province.cities) {
                    if (c.name.equals(name)) {
                        return ok(obj("cityInfo", obj("code", c.code, "name", c.name, "level", "city")));
                    }
                }
            }
        }
        return err(ERR_PARAM, "该城市暂未开通");
    }

    // ---- timeline and buying conditions ----

    private static String dateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private Message addMessage(Profile profile, String type, int status, String text, List<Data.Car> cars) {
        Message m = new Message();
        m.id = "m" + nextId++;
        m.type = type;
        m.status = status;
        m.text = text;
        m.time = new Date();
        for (Data.Car c : cars) {
            m.carIds.add(c.id);
        }
        profile.timeline.add(m);
        return m;
    }

    /** Starts a timeline with the adviser's welcome, once. */
    private void initTimeline(Profile profile) {
        if (profile.timeline.isEmpty()) {
            addMessage(profile, "thumbelina_welcome", 1,
                    "您好，我是您的专属购车顾问。告诉我您的购车条件，我会为您推荐合适的车源。", List.of());
        }
    }

    /** The newest page is index 1; each page lists its messages oldest first. */
    private Object timeline(Map<String, String> p, Session s) {
        List<Message> all = s.profile.timeline;
        Integer sizeParam = intParam(p, "pageSize");
        int size = sizeParam != null && sizeParam > 0 ? sizeParam : 10;
        Integer indexParam = intParam(p, "index");
        int index = indexParam != null && indexParam > 0 ? indexParam : 1;
        int pages = Math.max(1, (all.size() + size - 1) / size);
        int to = Math.max(0, all.size() - (index - 1) * size);
        int from = Math.max(0, to - size);
        List<Object> items = Json.list();
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        for (Message m : all.subList(from, to)) {
            List<Data.Car> cars = new ArrayList<>();
            for (String id : m.carIds) {
                cars.add(Data.car(id));
            }
            items.add(obj("message", obj("id", m.id, "type", m.type, "status", m.status, "message", m.text,
                    "displayTime", hm.format(m.time), "displayDate", dateTime(m.time)),
                    "cars", carModels(cars, s.profile)));
        }
        // The next recommendation goes out at 20:00.
        Calendar next = Calendar.getInstance();
        if (next.get(Calendar.HOUR_OF_DAY) >= 20) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        next.set(Calendar.HOUR_OF_DAY, 20);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        return ok(obj("items", items, "currentIndex", index, "nextIndex", index < pages ? index + 1 : index,
                "currentTime", dateTime(new Date()), "nextPushTime", dateTime(next.getTime())));
    }

    private Object markRead(Map<String, String> p, Session s) {
        String id = param(p, "messageId");
        for (Message m : s.profile.timeline) {
            if (m.id.equals(id)) {
                m.status = 1;
                return ok(obj());
            }
        }
        return err(ERR_PARAM, "消息不存在");
    }

    private Object loadCondition(Session s) {
        Consult c = s.profile.consult;
        if (c == null) {
            return ok(obj());
        }
        List<Object> series = Json.list();
        for (String code : c.series) {
            Data.Series se = Data.series.get(code);
            series.add(node(Data.NODE_TYPE_SERISES, se.code, se.name, "series_" + se.code));
        }
        List<Object> brands = Json.list();
        for (String code : c.brands) {
            for (Data.Brand b : Data.brands) {
                if (b.code.equals(code)) {
                    brands.add(node(Data.NODE_TYPE_BRAND, b.code, b.name, "brand_" + b.code));
                }
            }
        }
        Map<String, Object> consult = obj("series", series, "brand", brands, "body", c.body,
                "minPrice", c.minPrice, "maxPrice", c.maxPrice);
        if (c.yearMin != null) {
            consult.put("yearMin", c.yearMin);
        }
        if (c.yearMax != null) {
            consult.put("yearMax", c.yearMax);
        }
        return ok(obj("consult", consult));
    }

    /** Saves the conditions, then answers on the timeline with the cars that meet them. */
    private Object saveBuyInfo(Map<String, String> p, Session s) {
        Consult c = new Consult();
        c.brands = new ArrayList<>();
        for (String code : listParam(p, "brands")) {
            for (Data.Brand b : Data.brands) {
                if (b.code.equals(code)) {
                    c.brands.add(code);
                }
            }
        }
        c.series = listParam(p, "series");
        c.series.retainAll(Data.series.keySet());
        c.body = listParam(p, "body");
        c.body.retainAll(Data.BODIES.keySet());
        Integer min = intParam(p, "minPrice");
        Integer max = intParam(p, "maxPrice");
        c.minPrice = min != null ? min : 0;
        c.maxPrice = max != null ? max : 10000000;
        c.yearMin = param(p, "yearMin");
        c.yearMax = param(p, "yearMax");
        Profile profile = s.profile;
        profile.consult = c;

        List<String> words = new ArrayList<>();
        words.add(c.maxPrice >= 10000000 ? c.minPrice / 10000 + "万以上" : c.minPrice / 10000 + "-" + c.maxPrice / 10000 + "万");
        for (String body : c.body) {
            words.add(Data.BODIES.get(body));
        }
        if (c.yearMin != null || c.yearMax != null) {
            words.add(c.yearMax == null ? c.yearMin + "年以后" : c.yearMin == null ? c.yearMax + "年以前"
                    : c.yearMin + "-" + c.yearMax + "年");
        }
        Set<String> brandsNamed = new HashSet<>();
        for (String code : c.series) {
            words.add(fullName(Data.series.get(code)));
            brandsNamed.add(Data.series.get(code).brand.code);
        }
        for (Data.Brand b : Data.brands) {
            if (c.brands.contains(b.code) && !brandsNamed.contains(b.code)) {
                words.add(b.name);
            }
        }
        List<Data.Car> matches = new ArrayList<>();
        for (Data.Car car : Data.cars) {
            if (matches.size() < 5 && !"yishou".equals(car.status) && !profile.notLike.contains(car.id) && meets(c, car)) {
                matches.add(car);
            }
        }
        initTimeline(profile);
        addMessage(profile, "thumbelina_custom_set", 1, "我的购车条件：" + String.join("，", words), List.of());
        if (matches.isEmpty()) {
            addMessage(profile, "thumbelina_text", 1, "暂时没有符合您条件的车源，有新车源时会第一时间推荐给您。", List.of());
        } else {
            addMessage(profile, "thumbelina_custom_view", 0, "为您推荐" + matches.size() + "辆车", matches);
        }
        return ok(obj());
    }

    private static boolean meets(Consult c, Data.Car car) {
        Integer yearMin = c.yearMin != null ? Integer.valueOf(c.yearMin.replaceAll("\\D", "")) : null;
        Integer yearMax = c.yearMax != null ? Integer.valueOf(c.yearMax.replaceAll("\\D", "")) : null;
        return ((c.brands.isEmpty() && c.series.isEmpty()) || c.brands.contains(car.series.brand.code)
                || c.series.contains(car.series.code))
                && (c.body.isEmpty() || c.body.contains(car.series.body))
                && car.price >= c.minPrice && car.price <= c.maxPrice
                && (yearMin == null || car.year >= yearMin) && (yearMax == null || car.year <= yearMax);
    }

    // ---- pictures and pages ----

    /** A plain solid PNG, its colour taken from the name; car pictures are 3:2. */
    private byte[] image(String name) throws IOException {
        synchronized (images) {
            byte[] png = images.get(name);
            if (png == null) {
                boolean car = name.startsWith("car");
                BufferedImage image = new BufferedImage(car ? 480 : 120, car ? 320 : 120, BufferedImage.TYPE_INT_RGB);
                int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
                for (int y = 0; y < image.getHeight(); y++) {
                    for (int x = 0; x < image.getWidth(); x++) {
                        image.setRGB(x, y, rgb);
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                png = out.toByteArray();
                images.put(name, png);
            }
            return png;
        }
    }

    /** The inspection report or the parameter page of a car. */
    private static String htmlPage(String path) {
        if (path.equals("mobile/app/sell.html")) {
            // The page the app's why-sell panel opens (SellCarH5Activity).
            return "<html><body><h3>为什么在这里卖车？</h3><p>选好品牌和车系，留下电话，"
                    + "车况评估师会联系您上门看车，当天给出报价。</p></body></html>";
        }
        Data.Car c = Data.car(path.replaceAll("^\\w+/|\\.html$", ""));
        if (c == null) {
            return null;
        }
        String title = fullName(c.series) + " " + c.model;
        return path.startsWith("report/")
                ? "<html><body><h3>" + title + " 车况报告</h3><p>上牌 " + c.year + "-" + c.month + "，行驶 "
                + c.mileage + " 公里，过户 " + c.transfers + " 次。</p></body></html>"
                : "<html><body><h3>" + title + " 参数配置</h3><p>排量 " + c.engine + "，" + (c.transmission == 1 ? "自动" : "手动")
                + "挡，" + c.emission + "，" + Data.BODIES.get(c.series.body) + "。</p></body></html>";
    }
}
