/*
 * Stand-in for the restaurant backend that the app calls through restful/APIWorker, and for its
 * SMS gateway: instead of texting a sign-up verification code, it prints the code on stdout as
 * "[SMS] to <phone>: verification code <code>". It serves only the routes the app calls, under
 * http://127.0.0.1:<port>/api/<Route> (and the pictures the data names under /images/),
 * computing every reply from the data it ships
 * (/backend/data.json on the class path, else the file stubs/backend/data.json) and from state
 * kept in memory between calls. Not the real server: no persistence, no real SMS, no push.
 * Port: system property "port", else env PORT, else 8089.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** A business error: the reply is HTTP 200 with IsSucceeded false. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject reply;

        Fail(JsonObject reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    private static class User {
        String phone, code, referrer, pushId;
        int lang = 1;
        boolean completed;
        JsonObject profile = new JsonObject();
        Set<String> usedPromos = new HashSet<>();
        // newest first
        List<JsonObject> addresses = new ArrayList<>(), orders = new ArrayList<>(), ledger = new ArrayList<>(),
                wallet = new ArrayList<>(), notes = new ArrayList<>(), checkIns = new ArrayList<>();
    }

    private final JsonObject data;
    private HttpServer http;
    private ExecutorService pool;
    private final Random random = new Random();
    private int nextId = 1000;
    private final Map<String, JsonObject> pending = new HashMap<>();
    private final Map<String, User> users = new HashMap<>(), sessions = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>(), ratings = new ArrayList<>(), exceptions = new ArrayList<>();
    private final Set<String> anonymousDevices = new HashSet<>();

    // the request being handled (handle() is synchronized)
    private Map<String, String> query;
    private JsonObject body;
    private User user;
    private int lang;
    private String tempToken, host;

    private StubServer(JsonObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        String p = System.getProperty("port", System.getenv("PORT"));
        StubServer s = start(p == null || p.trim().isEmpty() ? 8089 : Integer.parseInt(p.trim()));
        System.out.println("Stub backend listening on http://127.0.0.1:" + s.port() + "/api/");
    }

    public static StubServer start(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/backend/data.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/data.json"));
        }
        StubServer s;
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            s = new StubServer(JsonParser.parseReader(r).getAsJsonObject());
        }
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/api/", s);
        s.http.createContext("/images/", StubServer::picture);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    /** Serves a picture the data names, from /backend/images/ on the class path, else stubs/backend/images/. */
    private static void picture(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        boolean valid = name.matches("[\\w-]+\\.png");
        InputStream in = valid ? StubServer.class.getResourceAsStream("/backend/images/" + name) : null;
        if (in == null && valid && new File("stubs/backend/images", name).isFile()) {
            in = new FileInputStream(new File("stubs/backend/images", name));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream i = in) {
                byte[] chunk = new byte[4096];
                for (int n; (n = i.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
        }
        ex.sendResponseHeaders(in == null ? 404 : 200, in == null ? -1 : buf.size());
        try (OutputStream os = ex.getResponseBody()) {
            buf.writeTo(os);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        synchronized (this) {
            try {
                String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT);
                String route = path.substring(path.indexOf("/api/") + 5).replaceAll("/+$", "");
                query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buf.write(chunk, 0, n);
                }
                String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
                body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                user = sessions.get(ex.getRequestHeaders().getFirst("SessionToken"));
                tempToken = ex.getRequestHeaders().getFirst("TempSessionToken");
                host = ex.getRequestHeaders().getFirst("Host");
                int headerLang = num(ex.getRequestHeaders().getFirst("UserLanguage"));
                lang = headerLang == 1 || headerLang == 2 ? headerLang : user != null ? user.lang : 1;
                JsonObject reply;
                try {
                    reply = route(route);
                } catch (Fail f) {
                    reply = f.reply;
                }
                if (reply == null) {
                    status = 404;
                    reply = err(1, "Unknown route " + route);
                }
                out = loc(reply);
            } catch (RuntimeException e) {
                boolean malformed = e instanceof com.google.gson.JsonParseException || e instanceof IllegalStateException
                        || e instanceof UnsupportedOperationException;
                if (!malformed) {
                    e.printStackTrace();
                }
                status = malformed ? 400 : 500;
                out = err(malformed ? 1 : 3, e.toString());
            }
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject route(String route) {
        switch (route) {
            // start-up
            case "common/getapplicationversion": return appVersion();
            case "common/applicationlogexception":
                exceptions.add(body);
                System.out.println("[app exception] " + str(body, "ClassName"));
                return ok();
            case "common/getsystemresource": return withData(data.getAsJsonObject("SystemResources").get(String.valueOf(qi("resourceGroup"))));
            // sign-up and profile
            case "profile/verifymobilenumber": return verifyMobile();
            case "profile/checkvalidationcode": return checkCode();
            case "profile/resendverificationcode": return resendCode();
            case "profile/updateprofile": return updateProfile(me());
            case "profile/addreferralcode": return addReferral(me());
            case "profile/getusercode": return withData(new JsonPrimitive(me().code));
            case "profile/updatelanguage":
                User u = me();
                int id = qi("languageId");
                if (id != 1 && id != 2) {
                    throw fail(1, "Unknown language");
                }
                u.lang = id;
                return ok();
            case "notification/updatenotificationtoken":
                String push = query.get("updatenotificationtoken");
                if (user != null) {
                    user.pushId = push;
                } else {
                    anonymousDevices.add(push);
                }
                return withData(JsonNull.INSTANCE);
            // catalogue
            case "brand/getmerchantbrands": return brands();
            case "brand/getbranddetails": return brandDetails();
            case "category/getbrandcategories": return categories("BrandId", qi("brandId"));
            case "category/getsubcategories": return categories("ParentId", qi("parentCategoryId"));
            case "product/getcategoryitemsbycity":
                List<JsonObject> inCategory = new ArrayList<>();
                for (JsonObject p : all("Products")) {
                    if (num(p.get("CategoryId")) == qi("categoryId")) {
                        inCategory.add(p);
                    }
                }
                return productPage(inCategory);
            case "product/getmostpopularitems": return ranked(qi("brandId"), false);
            case "product/getalsopeopleaddeditems": return ranked(qi("brandId"), true);
            case "product/getproductfulldetails": return productDetails();
            case "branch/getbranchesbybrandid": return branchList();
            case "branch/getbranchdetails": return branchDetails();
            // check-in
            case "branch/getrestaurantclosestbranches": return closestBranches();
            case "branch/checkinresturantcustomer": return checkIn(me());
            case "branch/rateus": return rate(me());
            // loyalty
            case "profile/getuserloyaltydata": return loyalty(me());
            case "profile/getprofilecurrenttier": return withData(new JsonPrimitive(String.valueOf(tier(me()).get("TierId").getAsInt())));
            case "profile/getuserbalancehistory": return page("UserBalanceHistoryModel", ledgerView(me()));
            case "pointsschema/gettierconversionvalues": return with(ok(), "TierModel", data.get("Tiers"));
            case "reward/getredemptionrewards": return redemptionRewards();
            case "reward/redeemreward": return redeem(me());
            case "reward/getrewards": return page("RewardModel", walletView(me()));
            // notifications
            case "notification/getnumberofunreadnotification":
                int unread = 0;
                for (JsonObject n : me().notes) {
                    unread += n.get("IsReaded").getAsBoolean() ? 0 : 1;
                }
                return withData(new JsonPrimitive(String.valueOf(unread)));
            case "notification/getusernotifications": return page("NotificationList", me().notes);
            case "notification/updatesubscribernotificationstatus": return markRead(me());
            // geography and addresses
            case "common/getcitiesbycountryid": return cities();
            case "common/getdeliveryareas": return areas(true);
            case "common/getareasbycityid": return areas(false);
            case "order/getuseraddresses": return with(ok(), "Addresses", toArray(me().addresses));
            case "order/addnewcustomeraddress": return addAddress(me());
            // ordering
            case "order/getordersetupdata": return orderSetup();
            case "order/checkpromotioncode": return checkPromo(me());
            case "order/addorder": return addOrder(me());
            case "order/getuserorders": return userOrders(me());
            case "order/getorderwithitemoptionsdetails": return orderDetails(me());
            default: return null;
        }
    }

    // ---------------------------------------------------------------- start-up

    private JsonObject appVersion() {
        JsonObject v = need("AppVersions", "ApplicationId", qi("applicationId"));
        JsonObject o = pick(ok(), v, "VersionNumber", "ForceUpdate", "LastDateToUpdate");
        JsonObject m = data.getAsJsonObject("Merchant");
        o.addProperty("CanRecieveOrder", m.get("IsOpen").getAsBoolean());
        o.add("ReasonForStoppingOrder", m.get("IsOpen").getAsBoolean() ? JsonNull.INSTANCE : m.get("ClosedReason"));
        return o;
    }

    // ---------------------------------------------------------------- sign-up and profile

    private JsonObject verifyMobile() {
        String phone = str(body, "MobileNumber") == null ? "" : str(body, "MobileNumber").replaceAll("[\\s+-]", "");
        if (!phone.matches("\\d{7,15}")) {
            throw fail(1, "Invalid mobile number");
        }
        String temp = UUID.randomUUID().toString();
        JsonObject v = new JsonObject();
        v.addProperty("Phone", phone);
        pending.put(temp, v);
        sendCode(v);
        return withData(new JsonPrimitive(temp));
    }

    private void sendCode(JsonObject v) {
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        long now = System.currentTimeMillis();
        v.addProperty("Code", code);
        v.addProperty("Expiry", now + 5 * 60 * 1000L);
        v.addProperty("Sent", now);
        System.out.println("[SMS] to " + v.get("Phone").getAsString() + ": verification code " + code);
        System.out.flush();
    }

    private JsonObject pendingVerification() {
        JsonObject v = tempToken == null ? null : pending.get(tempToken);
        if (v == null) {
            throw fail(2, "Unknown verification");
        }
        return v;
    }

    private JsonObject checkCode() {
        JsonObject v = pendingVerification();
        if (System.currentTimeMillis() > v.get("Expiry").getAsLong()) {
            throw fail(6, "Verification code expired");
        }
        if (!v.get("Code").getAsString().equals(String.valueOf(query.get("verificationcode")).trim())) {
            throw fail(5, "Wrong verification code");
        }
        pending.remove(tempToken);
        String phone = v.get("Phone").getAsString();
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            do {
                StringBuilder c = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    c.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                }
                u.code = c.toString();
            } while (byCode(u.code) != null);
            users.put(phone, u);
            ledger(u, 5, loyaltyInt("WelcomePoints"), msg("WelcomeSource"));
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        JsonObject o = ok();
        o.addProperty("SessionToken", token);
        o.addProperty("IsProfileCompleted", u.completed);
        o.addProperty("UserCode", u.code);
        return o;
    }

    private JsonObject resendCode() {
        JsonObject v = pendingVerification();
        if (System.currentTimeMillis() - v.get("Sent").getAsLong() < 60 * 1000L) {
            throw fail(8, "Please wait before asking for a new code");
        }
        sendCode(v);
        return ok();
    }

    private JsonObject updateProfile(User u) {
        try {
            if (str(body, "FirstName") == null || str(body, "FirstName").trim().isEmpty()
                    || str(body, "LastName") == null || str(body, "LastName").trim().isEmpty()) {
                throw fail(1, "Name is required");
            }
            int gender = num(body.get("Gender")), marital = num(body.get("MaritalStatusId"));
            if (gender < 1 || gender > 2 || marital < 1 || marital > 2) {
                throw fail(1, "Invalid gender or marital status");
            }
            for (String k : new String[]{"BirthDate", "WifeBirthdate", "AnniversaryDate"}) {
                if (str(body, k) != null || k.equals("BirthDate")) {
                    dateTime(str(body, k));
                }
            }
        } catch (RuntimeException e) {
            throw e instanceof Fail ? (Fail) e : fail(1, "Invalid date");
        }
        u.profile = body;
        u.completed = true;
        return ok();
    }

    private JsonObject addReferral(User u) {
        User owner = byCode(String.valueOf(query.get("referralid")).trim().toUpperCase(Locale.ROOT));
        if (owner == null) {
            throw fail(9, "Referral code does not exist");
        }
        if (owner == u) {
            throw fail(11, "This is your own code");
        }
        if (u.referrer != null) {
            throw fail(10, "A referral code was already entered");
        }
        u.referrer = owner.code;
        ledger(u, 4, loyaltyInt("ReferralPoints"), msg("ReferralSource"));
        ledger(owner, 4, loyaltyInt("ReferralPoints"), msg("ReferralSource"));
        return ok();
    }

    private User byCode(String code) {
        for (User u : users.values()) {
            if (u.code.equals(code)) {
                return u;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- catalogue

    private JsonObject brands() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : all("Brands")) {
            if (num(b.get("MerchantId")) == qi("merchantId")) {
                JsonObject o = pick(new JsonObject(), b, "Id", "Name", "IsBusy", "MostPopularText", "HasDailyDish");
                o.addProperty("ImageUrl", image(b));
                o.addProperty("MostPopularImageUrl", image(b));
                o.addProperty("CanRecieveOrder", brandOpen(b));
                list.add(o);
            }
        }
        return page("BrandModel", list);
    }

    private JsonObject brandDetails() {
        JsonObject b = need("Brands", "Id", qi("brandId"));
        JsonObject o = pick(ok(), b, "Id", "Name", "Description", "WebSiteUrl", "FaceBookUrl", "InstagramUrl", "TiwtterUrl");
        o.addProperty("ImageUrl", image(b));
        return o;
    }

    private JsonObject categories(String key, int id) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all("Categories")) {
            boolean topLevel = !c.has("ParentId") && !c.has("Hidden");
            if (num(c.get(key)) == id && (topLevel || key.equals("ParentId"))) {
                JsonObject o = pick(new JsonObject(), c, "Id", "Name");
                JsonObject b = find("Brands", "Id", num(c.get("BrandId")));
                JsonObject rules = rules(num(c.get("BrandId")));
                o.addProperty("BackgroundImageUrl", "");
                o.addProperty("CanBeOrdered", brandOpen(b));
                o.addProperty("OpeningHours", hhmm(str(rules, "OrderFromTime")) + " - " + hhmm(str(rules, "OrderToTime")));
                o.addProperty("HasSubCategory", find("Categories", "ParentId", num(c.get("Id"))) != null);
                o.addProperty("IsMostPopular", false);
                list.add(o);
            }
        }
        JsonObject o = page("CategoryModel", list);
        o.addProperty("TotalNumberofResult", list.size());
        return o;
    }

    /** The address of the picture a brand or product of the data names, served under /images/, or "". */
    private String image(JsonObject o) {
        return o.has("Image") ? "http://" + host + "/images/" + o.get("Image").getAsString() : "";
    }

    private int brandOf(JsonObject product) {
        return num(find("Categories", "Id", num(product.get("CategoryId"))).get("BrandId"));
    }

    private JsonObject productItem(JsonObject p) {
        JsonObject o = pick(new JsonObject(), p, "Id", "Name", "CategoryId");
        JsonObject b = find("Brands", "Id", brandOf(p));
        o.addProperty("ImageUrl", image(p));
        o.add("BrandId", b.get("Id"));
        o.add("BrandName", b.get("Name"));
        JsonArray prices = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("Prices")) {
            JsonObject pr = pick(new JsonObject(), e.getAsJsonObject(), "Id", "Price", "OfferPrice");
            pr.add("CurrancyDisplayName", data.getAsJsonObject("Merchant").get("Currency"));
            prices.add(pr);
        }
        o.add("ProductItemPrices", prices);
        return o;
    }

    private boolean orderable(JsonObject p) {
        return !p.has("HasOnlineOrdering") || p.get("HasOnlineOrdering").getAsBoolean();
    }

    /** Per product: quantity ordered, or (together) how many orders held it beside one of the brand's products. */
    private Map<Integer, Integer> scores(int brandId, boolean together) {
        Map<Integer, Integer> scores = new HashMap<>();
        for (JsonObject order : orders) {
            boolean hasBrand = false;
            for (JsonElement l : order.getAsJsonArray("OrderItems")) {
                hasBrand |= num(l.getAsJsonObject().get("BrandId")) == brandId;
            }
            for (JsonElement l : order.getAsJsonArray("OrderItems")) {
                if (!together || hasBrand) {
                    scores.merge(num(l.getAsJsonObject().get("ProductId")), together ? 1 : num(l.getAsJsonObject().get("Quantity")), Integer::sum);
                }
            }
        }
        return scores;
    }

    /** The brand's orderable products by score, then by the data's popularity; alsoAdded keeps side items and bought ones. */
    private JsonObject ranked(int brandId, boolean alsoAdded) {
        Map<Integer, Integer> scores = scores(brandId, alsoAdded);
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject p : all("Products")) {
            boolean side = p.has("Side") && p.get("Side").getAsBoolean();
            if (brandOf(p) == brandId && orderable(p) && (!alsoAdded || side || scores.containsKey(num(p.get("Id"))))) {
                products.add(p);
            }
        }
        products.sort(Comparator.comparingInt((JsonObject p) -> -scores.getOrDefault(num(p.get("Id")), 0))
                .thenComparingInt(p -> -num(p.get("Popularity"))));
        return productPage(products);
    }

    private JsonObject productPage(List<JsonObject> products) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products) {
            list.add(productItem(p));
        }
        return page("ProductItems", list);
    }

    private JsonObject productDetails() {
        JsonObject p = need("Products", "Id", qi("productId"));
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : productItem(p).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.add("ProductItemPriceModel", o.remove("ProductItemPrices"));
        o.add("Description", p.has("Description") ? p.get("Description") : JsonNull.INSTANCE);
        o.addProperty("HasOnlineOrdering", orderable(p));
        o.addProperty("HasOptions", p.getAsJsonArray("Options").size() > 0);
        o.addProperty("IncludedInTotalPriceLimitation", p.has("IncludedInTotalPriceLimitation")
                && p.get("IncludedInTotalPriceLimitation").getAsBoolean());
        o.add("OrderTotalPriceLimitation", rules(brandOf(p)).get("OrderTotalPriceLimitation"));
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.add("Url", o.get("ImageUrl"));
        images.add(image);
        o.add("ProductItemImageModel", images);
        JsonArray options = new JsonArray();
        for (JsonElement id : p.getAsJsonArray("Options")) {
            options.add(find("OptionGroups", "OptionId", num(id)));
        }
        o.add("ProductItemOptions", options);
        return o;
    }

    // ---------------------------------------------------------------- branches and check-in

    private JsonObject branchList() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : all("Branches")) {
            for (JsonElement brand : b.getAsJsonArray("BrandIds")) {
                if (num(brand) == qi("brandId")) {
                    list.add(pick(new JsonObject(), b, "Id", "Name", "Address"));
                    list.get(list.size() - 1).addProperty("ImageUrl", "");
                }
            }
        }
        return page("BranchModel", list);
    }

    private JsonObject branchDetails() {
        JsonObject b = need("Branches", "Id", qi("branchId"));
        JsonObject o = pick(ok(), b, "Id", "Name", "Address", "PhoneNumber", "Latitude", "Longitude", "OpeningHours", "TableNumber");
        o.addProperty("ImageUrl", "");
        return o;
    }

    private JsonObject closestBranches() {
        double lat, lon;
        try {
            lat = Double.parseDouble(query.get("latitude"));
            lon = Double.parseDouble(query.get("longitude"));
        } catch (RuntimeException e) {
            throw fail(1, "latitude and longitude are required");
        }
        List<JsonObject> sorted = all("Branches");
        Map<JsonObject, Double> distance = new HashMap<>();
        for (JsonObject b : sorted) {
            double dLat = Math.toRadians(b.get("Latitude").getAsDouble() - lat);
            double dLon = Math.toRadians(b.get("Longitude").getAsDouble() - lon);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                    * Math.cos(Math.toRadians(b.get("Latitude").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
            distance.put(b, 2 * 6371000 * Math.asin(Math.sqrt(h)));
        }
        sorted.sort(Comparator.comparingDouble(distance::get));
        JsonArray within = new JsonArray();
        for (JsonObject b : sorted) {
            if (distance.get(b) <= loyaltyInt("CheckInRadiusMeters") && num(b.get("TableNumber")) > 0) {
                within.add(pick(new JsonObject(), b, "Id", "Name", "TableNumber"));
            }
        }
        JsonObject branches = new JsonObject();
        branches.add("WithinTheRangeBranches", within.size() > 0 ? within : JsonNull.INSTANCE);
        branches.add("OutSideTheRangeBranch", within.size() > 0 || sorted.isEmpty() ? JsonNull.INSTANCE
                : pick(new JsonObject(), sorted.get(0), "Id", "Name", "TableNumber"));
        branches.add("AllBranches", JsonNull.INSTANCE);
        return with(ok(), "Branches", branches);
    }

    private JsonObject checkIn(User u) {
        JsonObject b = need("Branches", "Id", num(body.get("BranchId")));
        int table = num(body.get("TableNumber"));
        if (table < 1 || table > num(b.get("TableNumber"))) {
            throw fail(1, "Invalid table number");
        }
        JsonObject c = new JsonObject();
        c.addProperty("Id", nextId++);
        c.add("BranchId", b.get("Id"));
        c.addProperty("TableNumber", table);
        c.addProperty("DoesCustomerRequestRedemption", "true".equalsIgnoreCase(str(body, "DoesCustomerRequestRedemption")));
        c.addProperty("CreationDate", utcNow().format(TS));
        u.checkIns.add(0, c);
        ledger(u, 3, loyaltyInt("VisitPoints"), msg("VisitSource", b.get("Name")));
        note(u, msg("VisitSubject"), msg("VisitBody", b.get("Name")), "CheckIn", num(b.get("Id")));
        return withData(new JsonPrimitive(u.code));
    }

    private JsonObject rate(User u) {
        JsonObject b = need("Branches", "Id", num(body.get("BranchId")));
        double value = dbl(body.get("RateValue"));
        if (!(value >= 0 && value <= 5)) {
            throw fail(1, "Invalid rating");
        }
        JsonObject r = new JsonObject();
        r.addProperty("User", u.phone);
        r.add("BranchId", b.get("Id"));
        r.addProperty("RateValue", value);
        r.add("FeedBack", body.has("FeedBack") ? body.get("FeedBack") : new JsonPrimitive(""));
        r.addProperty("CreationDate", utcNow().format(TS));
        ratings.add(r);
        double sum = 0;
        int count = 0;
        for (JsonObject x : ratings) {
            if (num(x.get("BranchId")) == num(b.get("Id"))) {
                sum += x.get("RateValue").getAsDouble();
                count++;
            }
        }
        return withData(new JsonPrimitive(String.format(Locale.ROOT, "%.1f", sum / count)));
    }

    // ---------------------------------------------------------------- loyalty

    private int loyaltyInt(String key) {
        return data.getAsJsonObject("Loyalty").get(key).getAsInt();
    }

    private static boolean isDeduction(int triggerType) {
        return triggerType == 2 || triggerType == 11 || triggerType == 14 || triggerType == 15;
    }

    private void ledger(User u, int triggerType, int points, JsonElement source) {
        JsonObject e = new JsonObject();
        LocalDateTime now = utcNow();
        e.addProperty("TriggerType", triggerType);
        e.addProperty("NumberOfPoints", points);
        e.add("Source", source);
        e.addProperty("CreationDate", now.format(TS));
        e.addProperty("ExpiryDate", isDeduction(triggerType) ? null : now.plusDays(loyaltyInt("PointsValidityDays")).format(TS));
        e.addProperty("ActivationDate", now.format(TS));
        e.addProperty("CurrentStatus", 2);
        u.ledger.add(0, e);
    }

    private boolean expired(JsonObject entry) {
        return !entry.get("ExpiryDate").isJsonNull()
                && LocalDateTime.parse(entry.get("ExpiryDate").getAsString(), TS).isBefore(utcNow());
    }

    /** balance, lifetime credits, redeemed, expired */
    private int[] points(User u) {
        int[] p = new int[4];
        for (JsonObject e : u.ledger) {
            int n = e.get("NumberOfPoints").getAsInt(), type = e.get("TriggerType").getAsInt();
            if (isDeduction(type)) {
                p[0] -= n;
                p[2] += type == 2 || type == 11 ? n : 0;
            } else {
                p[1] += n;
                p[expired(e) ? 3 : 0] += n;
            }
        }
        p[0] = Math.max(0, p[0]);
        return p;
    }

    private List<JsonObject> ledgerView(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : u.ledger) {
            JsonObject c = e.deepCopy();
            c.addProperty("CurrentStatus", expired(e) ? 3 : 2);
            list.add(c);
        }
        return list;
    }

    private JsonObject tier(User u) {
        JsonObject best = null;
        int lifetime = points(u)[1];
        for (JsonObject t : all("Tiers")) {
            if (t.get("MinimumPoints").getAsInt() <= lifetime
                    && (best == null || t.get("MinimumPoints").getAsInt() > best.get("MinimumPoints").getAsInt())) {
                best = t;
            }
        }
        return best;
    }

    private double cash(User u) {
        JsonObject t = tier(u);
        return round(points(u)[0] * t.get("EquivalentCashAmountPerUnit").getAsDouble() / t.get("NumberOfPoints").getAsDouble());
    }

    private JsonObject loyalty(User u) {
        int[] p = points(u);
        JsonObject o = ok();
        o.addProperty("Balance", p[0]);
        o.add("RedeemConvertionData", pick(new JsonObject(), tier(u), "EquivalentCashAmountPerUnit", "NumberOfPoints"));
        o.add("CurrencyDisplayName", data.getAsJsonObject("Merchant").get("Currency"));
        o.addProperty("NumberOfVisits", u.checkIns.size());
        o.addProperty("RedeemedPoints", p[2]);
        o.addProperty("ExpiredPoints", p[3]);
        return o;
    }

    private boolean inWallet(User u, int rewardId) {
        for (JsonObject w : u.wallet) {
            if (num(w.get("RewardId")) == rewardId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject redemptionRewards() {
        JsonArray list = new JsonArray();
        for (JsonObject r : all("Rewards")) {
            if (user == null || !r.get("CanBeRedeemedOnce").getAsBoolean() || !inWallet(user, num(r.get("Id")))) {
                JsonObject o = pick(new JsonObject(), r, "Id", "Title", "Description", "NumberOfPoints", "CanBeRedeemedOnce");
                o.addProperty("ImageUrl", "");
                list.add(o);
            }
        }
        return with(ok(), "Data", list);
    }

    private JsonObject redeem(User u) {
        JsonObject r = need("Rewards", "Id", qi("id"));
        int cost = r.get("NumberOfPoints").getAsInt();
        if (points(u)[0] < cost) {
            throw fail(22, "Not enough points");
        }
        if (r.get("CanBeRedeemedOnce").getAsBoolean() && inWallet(u, num(r.get("Id")))) {
            throw fail(23, "This reward can be redeemed once");
        }
        ledger(u, 11, cost, msg("RewardSource", r.get("Title")));
        JsonObject w = pick(new JsonObject(), r, "Title", "Description");
        w.addProperty("Id", nextId++);
        w.add("RewardId", r.get("Id"));
        w.addProperty("ImageUrl", "");
        w.addProperty("ExpiryDate", LocalDate.now().plusDays(r.get("ValidDays").getAsInt()).toString());
        w.addProperty("HasTaken", false);
        u.wallet.add(0, w);
        note(u, msg("RewardSubject"), msg("RewardBody", r.get("Title"), cost), "Reward", num(w.get("Id")));
        return ok();
    }

    private List<JsonObject> walletView(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : u.wallet) {
            JsonObject c = w.deepCopy();
            c.addProperty("IsExpired", LocalDate.parse(w.get("ExpiryDate").getAsString()).isBefore(LocalDate.now()));
            list.add(c);
        }
        return list;
    }

    // ---------------------------------------------------------------- notifications

    private void note(User u, JsonElement subject, JsonElement message, String type, int reference) {
        JsonObject n = new JsonObject();
        n.addProperty("Id", nextId++);
        n.add("Subject", subject);
        n.add("Message", message);
        n.addProperty("CreationDate", LocalDateTime.now().format(SHOWN));
        n.addProperty("IsReaded", false);
        n.addProperty("Type", type);
        n.addProperty("ReferenceId", reference);
        u.notes.add(0, n);
    }

    private JsonObject markRead(User u) {
        Set<Integer> ids = new HashSet<>();
        for (String s : String.valueOf(query.get("notificationids")).split("[^0-9]+")) {
            if (!s.isEmpty()) {
                ids.add(Integer.parseInt(s));
            }
        }
        if (ids.isEmpty()) {
            throw fail(1, "No notification ids");
        }
        for (JsonObject n : u.notes) {
            if (ids.contains(num(n.get("Id")))) {
                n.addProperty("IsReaded", true);
            }
        }
        return ok();
    }

    // ---------------------------------------------------------------- geography and addresses

    private JsonObject cities() {
        int country = query.containsKey("countryid") ? qi("countryId") : 113;
        JsonArray list = new JsonArray();
        for (JsonObject c : all("Cities")) {
            if (num(c.get("CountryId")) == country) {
                list.add(pick(new JsonObject(), c, "Id", "Name"));
            }
        }
        if (list.size() == 0) {
            throw fail(1, "No cities for this country");
        }
        return with(ok(), "CitiesList", list);
    }

    private JsonObject areas(boolean deliveryOnly) {
        JsonArray list = new JsonArray();
        for (JsonObject a : all("Areas")) {
            if (num(a.get("CityId")) == qi("cityId") && (!deliveryOnly || a.get("InZone").getAsBoolean())) {
                list.add(pick(new JsonObject(), a, "Id", "Name", "CityId", "DeliveryFees"));
            }
        }
        if (list.size() == 0) {
            throw fail(1, "No areas for this city");
        }
        return with(ok(), "AreasList", list);
    }

    private JsonObject addAddress(User u) {
        JsonObject city = need("Cities", "Id", num(body.get("CityId")));
        JsonObject area = find("Areas", "Id", num(body.get("AreaId")));
        if (area == null || num(area.get("CityId")) != num(city.get("Id"))) {
            throw fail(1, "The area is not in this city");
        }
        if (!area.get("InZone").getAsBoolean()) {
            throw fail(49, "Out of the delivery zone");
        }
        JsonObject a = pick(new JsonObject(), body, "Name", "Address", "BuildingNumber", "Floor", "Apartment", "Latitude", "Longitude");
        a.addProperty("Id", nextId++);
        a.add("CityId", city.get("Id"));
        a.add("CityName", city.get("Name"));
        a.add("AreaId", area.get("Id"));
        a.add("AreaName", area.get("Name"));
        a.add("DeliveryFees", area.get("DeliveryFees"));
        u.addresses.add(0, a);
        return withData(new JsonPrimitive(String.valueOf(a.get("Id"))));
    }

    // ---------------------------------------------------------------- ordering

    private JsonObject rules(int brandId) {
        JsonElement r = data.getAsJsonObject("OrderRules").get(String.valueOf(brandId));
        if (r == null) {
            throw fail(1, "Unknown brand");
        }
        return r.getAsJsonObject();
    }

    private static boolean listed(JsonObject rules, String key, int dayId) {
        for (JsonElement d : rules.getAsJsonArray(key)) {
            if (num(d) == dayId) {
                return true;
            }
        }
        return false;
    }

    private static int dayId(LocalDate d) {
        return d.getDayOfWeek().getValue() % 7 + 1;
    }

    private static int minutes(String hhmmss) {
        return Integer.parseInt(hhmmss.substring(0, 2)) * 60 + Integer.parseInt(hhmmss.substring(3, 5));
    }

    /** A To time before the From time means "until midnight", as the app reads it. */
    private static boolean within(JsonObject rules, String from, String to, LocalDateTime t) {
        int f = minutes(str(rules, from)), e = minutes(str(rules, to)), m = t.getHour() * 60 + t.getMinute();
        return m >= f && m <= (e < f ? 24 * 60 : e);
    }

    private boolean brandOpen(JsonObject brand) {
        JsonObject rules = rules(num(brand.get("Id")));
        LocalDateTime now = LocalDateTime.now();
        return data.getAsJsonObject("Merchant").get("IsOpen").getAsBoolean()
                && !listed(rules, "ClosedDays", dayId(now.toLocalDate())) && within(rules, "OrderFromTime", "OrderToTime", now);
    }

    private JsonObject orderSetup() {
        JsonObject r = rules(qi("brandId"));
        JsonObject m = data.getAsJsonObject("Merchant");
        JsonObject o = pick(ok(), r, "Tax", "DeliveryFees", "DeliveryFeesPrices", "OrderTotalPriceLimitation", "MinimumPeriodToOrder",
                "OrderPreparationFromDuration", "OrderPreparationToDuration");
        o.add("CanOrderFromMerchant", m.get("IsOpen"));
        o.add("ReasonForStoppingOrder", m.get("IsOpen").getAsBoolean() ? JsonNull.INSTANCE : m.get("ClosedReason"));
        JsonObject rule = pick(new JsonObject(), r, "MinimumDayToOrder", "MaximumDayToOrder",
                "OrderPreparationFromDuration", "OrderPreparationToDuration");
        JsonArray days = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonObject day = pick(new JsonObject(), r, "OrderFromTime", "OrderToTime", "DeliveryFromTime", "DeliveryToTime");
            day.addProperty("DayId", d);
            day.addProperty("CanOrder", !listed(r, "ClosedDays", d));
            day.addProperty("CanDeliver", !listed(r, "ClosedDays", d) && !listed(r, "NoDeliveryDays", d));
            days.add(day);
        }
        rule.add("DeliveryRuleDefinitionsModel", days);
        o.add("DeliveryRuleModel", rule);
        o.add("UserBalance", user == null ? JsonNull.INSTANCE : new JsonPrimitive(cash(user)));
        return o;
    }

    /** Prices the request's lines from the catalogue; the result is the order's line snapshot. */
    private List<JsonObject> priceLines() {
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : body.has("OrderItems") ? body.getAsJsonArray("OrderItems") : new JsonArray()) {
            JsonObject l = e.getAsJsonObject();
            JsonObject p = need("Products", "Id", num(l.get("ItemID")));
            int quantity = num(l.get("Quantity"));
            JsonObject price = p.getAsJsonArray("Prices").get(0).getAsJsonObject();
            if (num(l.get("PriceId")) >= 0) {
                price = null;
                for (JsonElement pr : p.getAsJsonArray("Prices")) {
                    price = num(pr.getAsJsonObject().get("Id")) == num(l.get("PriceId")) ? pr.getAsJsonObject() : price;
                }
            }
            if (price == null || quantity < 1) {
                throw fail(1, "Invalid price or quantity for product " + num(p.get("Id")));
            }
            double unit = price.get("Price").getAsDouble();
            JsonArray options = new JsonArray();
            for (JsonElement oe : l.has("OrderItemOptions") ? l.getAsJsonArray("OrderItemOptions") : new JsonArray()) {
                int itemId = num(oe.getAsJsonObject().get("ProductOptionItemId"));
                if (itemId < 0) {
                    continue;
                }
                JsonObject item = null;
                for (JsonElement g : p.getAsJsonArray("Options")) {
                    for (JsonElement oi : find("OptionGroups", "OptionId", num(g)).getAsJsonArray("OptionItems")) {
                        item = num(oi.getAsJsonObject().get("ProductOptionItemId")) == itemId ? oi.getAsJsonObject() : item;
                    }
                }
                if (item == null) {
                    throw fail(1, "Option " + itemId + " does not belong to product " + num(p.get("Id")));
                }
                unit += item.get("Price").getAsDouble();
                options.add(pick(new JsonObject(), item, "ProductOptionItemId", "Name", "Price"));
            }
            JsonObject line = productItem(p);
            line.remove("ProductItemPrices");
            line.add("ProductId", line.remove("Id"));
            line.addProperty("Url", "");
            line.add("PriceId", price.get("Id"));
            line.addProperty("Quantity", quantity);
            line.addProperty("TotalPriceWithOptionItemsPrices", round(unit * quantity));
            line.add("SpecialInstructions", l.has("SpecialInstructions") ? l.get("SpecialInstructions") : new JsonPrimitive(""));
            line.add("OrderItemOptions", options);
            lines.add(line);
        }
        return lines;
    }

    private static double subTotal(List<JsonObject> lines) {
        double s = 0;
        for (JsonObject l : lines) {
            s += l.get("TotalPriceWithOptionItemsPrices").getAsDouble();
        }
        return round(s);
    }

    /** PromotionCodeStatus: 0 expired, 1 used, 3 not active yet, 5 below minimum, 6/7/8 brand/category/product, 4 accepted. */
    private int promoStatus(User u, JsonObject promo, List<JsonObject> lines) {
        LocalDate today = LocalDate.now();
        if (today.isBefore(LocalDate.parse(str(promo, "StartDate")))) {
            return 3;
        }
        if (today.isAfter(LocalDate.parse(str(promo, "ExpiryDate")))) {
            return 0;
        }
        if (promo.has("OncePerUser") && promo.get("OncePerUser").getAsBoolean() && u.usedPromos.contains(str(promo, "Code"))) {
            return 1;
        }
        String[] keys = {"BrandId", "CategoryId", "ProductId"};
        for (int k = 0; k < keys.length; k++) {
            boolean match = !promo.has(keys[k]);
            for (JsonObject l : lines) {
                match |= num(l.get(keys[k])) == num(promo.get(keys[k]));
            }
            if (!match) {
                return 6 + k;
            }
        }
        return subTotal(lines) < promo.get("MinimumOrderAmount").getAsDouble() ? 5 : 4;
    }

    private JsonObject promo(String code) {
        for (JsonObject p : all("PromoCodes")) {
            if (str(p, "Code").equalsIgnoreCase(code == null ? "" : code.trim())) {
                return p;
            }
        }
        throw fail(16, "Promotion code does not exist");
    }

    private JsonObject checkPromo(User u) {
        JsonObject promo = promo(str(body, "PromotionCode"));
        JsonObject o = pick(ok(), promo, "PromotionType", "Value", "MinimumOrderAmount");
        o.addProperty("PromotionCodeStatus", promoStatus(u, promo, priceLines()));
        return o;
    }

    private static LocalDateTime dateTime(String text) {
        String[] f = text.trim().split("[^0-9]+");
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < f.length; i++) {
            v[i] = Integer.parseInt(f[i]);
        }
        return LocalDateTime.of(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    private Fail window(int code, JsonObject rules) {
        Fail f = fail(code, code == 37 ? "Ordering is closed at this time" : "Delivery is not available at this time");
        JsonObject w = new JsonObject();
        w.addProperty("FromDate", hhmm(str(rules, "OrderFromTime")));
        w.addProperty("ToDate", hhmm(str(rules, "OrderToTime")));
        w.addProperty("DeliveryFromDate", hhmm(str(rules, "DeliveryFromTime")));
        w.addProperty("DeliveryToDate", hhmm(str(rules, "DeliveryToTime")));
        f.reply.add("OrderPossibilityResult", w);
        return f;
    }

    private void checkTime(JsonObject rules, boolean delivery, LocalDateTime when) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime t = when == null ? now : when;
        int day = dayId(t.toLocalDate());
        boolean closed = listed(rules, "ClosedDays", day), noDelivery = delivery && listed(rules, "NoDeliveryDays", day);
        if (when == null && (closed || !within(rules, "OrderFromTime", "OrderToTime", t))) {
            throw window(37, rules);
        }
        long days = ChronoUnit.DAYS.between(now.toLocalDate(), t.toLocalDate());
        int min = rules.get("MinimumDayToOrder").getAsInt();
        if (when != null && (closed || noDelivery || t.isBefore(now.plusMinutes(rules.get("MinimumPeriodToOrder").getAsInt()))
                || days < min || days > min + rules.get("MaximumDayToOrder").getAsInt()
                || !delivery && !within(rules, "OrderFromTime", "OrderToTime", t))) {
            throw fail(38, "The chosen time is not available");
        }
        if (delivery && (noDelivery || !within(rules, "DeliveryFromTime", "DeliveryToTime", t))) {
            throw window(47, rules);
        }
    }

    private JsonObject addOrder(User u) {
        JsonObject m = data.getAsJsonObject("Merchant");
        if (!m.get("IsOpen").getAsBoolean()) {
            throw fail(45, loc(m.get("ClosedReason")).getAsString());
        }
        List<JsonObject> lines = priceLines();
        if (lines.isEmpty()) {
            throw fail(1, "The order has no items");
        }
        Set<Integer> brandIds = new LinkedHashSet<>();
        for (JsonObject l : lines) {
            JsonObject p = find("Products", "Id", num(l.get("ProductId")));
            if (find("Brands", "Id", num(l.get("BrandId"))).get("IsBusy").getAsBoolean()) {
                throw fail(46, "The brand is busy");
            }
            if (!orderable(p) || p.has("OutOfStock") && p.get("OutOfStock").getAsBoolean()) {
                throw fail(21, "Out of stock: " + loc(p.get("Name")).getAsString());
            }
            brandIds.add(num(l.get("BrandId")));
        }
        int method = num(body.get("OrderDeliveryMethod"));
        JsonObject address = null, branch = null;
        if (method == 1) {
            for (JsonObject a : u.addresses) {
                address = num(a.get("Id")) == num(body.get("ShippingAddressId")) ? a : address;
            }
            if (address == null) {
                throw fail(1, "Unknown address");
            }
            if (!find("Areas", "Id", num(address.get("AreaId"))).get("InZone").getAsBoolean()) {
                throw fail(49, "Out of the delivery zone");
            }
        } else {
            branch = find("Branches", "Id", num(body.get("BranchId")));
            if (method != 2 || branch == null || !branch.get("AcceptsPickup").getAsBoolean()) {
                throw fail(1, "Invalid delivery method or pickup branch");
            }
        }
        String date = str(body, "DeliveryDate");
        LocalDateTime when;
        try {
            when = date == null || date.trim().isEmpty() ? null : dateTime(date);
        } catch (RuntimeException e) {
            throw fail(1, "Invalid DeliveryDate");
        }
        for (int brandId : brandIds) {
            checkTime(rules(brandId), method == 1, when);
        }
        double subTotal = subTotal(lines), discount = 0;
        String code = str(body, "PromotionCode");
        JsonObject promo = code == null || code.trim().isEmpty() ? null : promo(code);
        if (promo != null) {
            int status = promoStatus(u, promo, lines);
            if (status != 4) {
                int[] errors = {19, 18, 1, 17, 0, 15, 14, 14, 14};
                throw fail(errors[status], "The promotion code cannot be used (status " + status + ")");
            }
            double value = promo.get("Value").getAsDouble();
            discount = round(promo.get("PromotionType").getAsInt() == 0 ? subTotal * value / 100 : Math.min(value, subTotal));
        }
        double tax = rules(brandIds.iterator().next()).get("Tax").getAsDouble();
        double taxAmount = round((subTotal - discount) * tax);
        double fees = address == null ? 0 : address.get("DeliveryFees").getAsDouble();
        JsonObject o = new JsonObject();
        o.addProperty("Id", nextId++);
        o.addProperty("CreationDate", utcNow().format(TS));
        o.addProperty("DeliveryDate", when == null ? null : when.format(TS));
        o.addProperty("IsScheduled", when != null);
        o.addProperty("OrderDeliveryMethod", method);
        o.add("ShippingAddressId", address == null ? JsonNull.INSTANCE : address.get("Id"));
        o.add("BranchId", branch == null ? JsonNull.INSTANCE : branch.get("Id"));
        o.addProperty("HasCutlery", body.has("HasCutlery") && body.get("HasCutlery").getAsBoolean());
        o.add("SpecialInstructions", body.has("SpecialInstructions") ? body.get("SpecialInstructions") : JsonNull.INSTANCE);
        o.add("PromotionCode", promo == null ? JsonNull.INSTANCE : promo.get("Code"));
        o.add("CurrencyAbbreviation", m.get("Currency"));
        o.addProperty("Tax", tax);
        o.addProperty("SubTotalAmount", subTotal);
        o.addProperty("DiscountAmount", discount);
        o.addProperty("TaxAmount", taxAmount);
        o.addProperty("DeliveryFees", fees);
        o.addProperty("TotalAmount", round(subTotal - discount + taxAmount + fees));
        o.add("OrderItems", toArray(lines));
        orders.add(o);
        u.orders.add(0, o);
        if (promo != null) {
            u.usedPromos.add(str(promo, "Code"));
        }
        int earned = (int) Math.floor(o.get("TotalAmount").getAsDouble() * loyaltyInt("PointsPerCurrencyUnit"));
        if (earned > 0) {
            ledger(u, 1, earned, msg("OrderSource", o.get("Id")));
        }
        note(u, msg("OrderSubject"), msg("OrderBody", o.get("Id")), "Order", num(o.get("Id")));
        JsonObject reply = ok();
        reply.add("OrderId", o.get("Id"));
        reply.add("OrderPossibilityResult", JsonNull.INSTANCE);
        return reply;
    }

    /** Status from the minutes since the order was placed, by the data's timeline. */
    private int status(JsonObject order) {
        long age = ChronoUnit.MINUTES.between(LocalDateTime.parse(str(order, "CreationDate"), TS), utcNow());
        int status = 1;
        for (JsonElement step : data.getAsJsonObject("Loyalty").getAsJsonArray("OrderStatusMinutes")) {
            status = age >= step.getAsJsonArray().get(0).getAsLong() ? step.getAsJsonArray().get(1).getAsInt() : status;
        }
        return status;
    }

    private JsonObject userOrders(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : u.orders) {
            JsonObject item = pick(new JsonObject(), o, "Id", "CreationDate", "DeliveryDate", "IsScheduled");
            item.addProperty("StatusID", status(o));
            list.add(item);
        }
        return page("UserOrderModel", list);
    }

    private JsonObject orderDetails(User u) {
        for (JsonObject o : u.orders) {
            if (num(o.get("Id")) == qi("id")) {
                JsonObject reply = pick(ok(), o, o.keySet().toArray(new String[0]));
                reply.addProperty("Status", status(o));
                return reply;
            }
        }
        Fail f = fail(1, "Unknown order");
        f.reply.add("OrderItems", new JsonArray());
        throw f;
    }

    // ---------------------------------------------------------------- helpers

    private User me() {
        if (user == null) {
            throw fail(2, "Not signed in");
        }
        return user;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("IsSucceeded", true);
        o.add("Errors", JsonNull.INSTANCE);
        return o;
    }

    private static JsonObject err(int code, String message) {
        JsonObject o = new JsonObject(), e = new JsonObject();
        JsonArray errors = new JsonArray();
        e.addProperty("ErrorCode", code);
        e.addProperty("ErrorMessage", message);
        errors.add(e);
        o.addProperty("IsSucceeded", false);
        o.add("Errors", errors);
        return o;
    }

    private static Fail fail(int code, String message) {
        return new Fail(err(code, message));
    }

    private static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    private static JsonObject withData(JsonElement value) {
        if (value == null) {
            throw fail(1, "Not found");
        }
        return with(ok(), "Data", value);
    }

    /** Replaces every {"ar":..,"en":..} pair by the text of the request's language; copies, never changes, the input. */
    private JsonElement loc(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                a.add(loc(x));
            }
            return a;
        }
        if (!e.isJsonObject()) {
            return e;
        }
        JsonObject o = e.getAsJsonObject();
        if (o.size() == 2 && o.has("ar") && o.has("en")) {
            return o.get(lang == 2 ? "en" : "ar");
        }
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> m : o.entrySet()) {
            r.add(m.getKey(), loc(m.getValue()));
        }
        return r;
    }

    /** A text of data.json's Messages in both languages, with localized arguments. */
    private JsonObject msg(String key, Object... args) {
        JsonArray texts = data.getAsJsonObject("Messages").getAsJsonArray(key);
        JsonObject o = new JsonObject();
        int saved = lang;
        for (int l = 1; l <= 2; l++) {
            lang = l;
            Object[] a = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                a[i] = args[i] instanceof JsonElement ? loc((JsonElement) args[i]).getAsString() : args[i];
            }
            o.addProperty(l == 1 ? "ar" : "en", String.format(texts.get(l - 1).getAsString(), a));
        }
        lang = saved;
        return o;
    }

    private static JsonObject pick(JsonObject target, JsonObject src, String... keys) {
        for (String k : keys) {
            target.add(k, src.has(k) ? src.get(k) : JsonNull.INSTANCE);
        }
        return target;
    }

    private List<JsonObject> all(String array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(array)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String array, String key, int id) {
        for (JsonObject o : all(array)) {
            if (num(o.get(key)) == id && id >= 0) {
                return o;
            }
        }
        return null;
    }

    private JsonObject need(String array, String key, int id) {
        JsonObject o = find(array, key, id);
        if (o == null) {
            throw fail(1, "Unknown " + array + " id " + id);
        }
        return o;
    }

    private JsonObject page(String key, List<JsonObject> all) {
        int page = Math.max(1, qi("pageNumber"));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            a.add(all.get(i));
        }
        return with(ok(), key, a);
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    /** An id or count sent as a number or a numeric string; -1 when absent, empty or not a number. */
    private static int num(Object v) {
        if (v instanceof JsonElement && !((JsonElement) v).isJsonPrimitive()) {
            return -1;
        }
        double d = dbl(v);
        return Double.isNaN(d) ? -1 : (int) d;
    }

    private static double dbl(Object v) {
        try {
            return Double.parseDouble((v instanceof JsonElement ? ((JsonElement) v).getAsString() : (String) v).trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private int qi(String name) {
        return num(query.get(name.toLowerCase(Locale.ROOT)));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String hhmm(String hhmmss) {
        return hhmmss.substring(0, 5);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static LocalDateTime utcNow() {
        return LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    }
}
