// Stand-in for the findq8 app's web API: the in-memory state and the API methods that act on it.
package standin;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/** State seeded from stubs/classifieds.json; every API method runs under this object's lock. */
final class ClassifiedsState {
    static final int PAGE = 10;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** A refusal: the reply carries Status "0" and these descriptions. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String ar;
        Refusal(String en, String ar) { super(en); this.ar = ar; }
    }

    interface Method { JSONObject run(JSONObject req) throws Exception; }

    /** A category of the classifieds tree, or a store / store category / sub-category / offer. */
    static final class Node {
        String id, name, ar, type; int level, views; JSONObject d; Node up; final List<Node> kids = new ArrayList<>();
    }

    static final class User { String id, name, email, mobile; int free, added; }

    static final class Device { String id, userId, otpId, code; boolean verified, active = true; }

    static final class Ad {
        long id; Node cat; JSONObject city; String user, title, desc, price, date; int views;
        final List<String> images = new ArrayList<>();
        final Set<String> favs = new HashSet<>(), spam = new HashSet<>();
    }

    private final String imgBase;
    private final Map<String, Method> api = new HashMap<>();
    private final JSONArray ads, banners, support;
    private final int freeAds, addedAds;
    private final Map<String, JSONObject> cities = new LinkedHashMap<>();
    private final List<Node> roots = new ArrayList<>(), stores = new ArrayList<>();
    private final Map<String, Node> cats = new HashMap<>(), storeById = new HashMap<>(), storeCats = new HashMap<>(),
            storeSubs = new HashMap<>(), offers = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final TreeMap<Long, Ad> classifieds = new TreeMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAd = 1, nextUser = 1, nextDevice = 1, nextOtp = 1;

    ClassifiedsState(String seed, String imgBase) throws Exception {
        this.imgBase = imgBase;
        JSONObject s = new JSONObject(seed);
        ads = s.getJSONArray("ads");
        banners = s.getJSONArray("banners");
        support = s.getJSONArray("support");
        freeAds = s.getJSONObject("quota").getInt("FreeAdsLimit");
        addedAds = s.getJSONObject("quota").getInt("AddedAdsLimits");
        JSONArray a = s.getJSONArray("cities");
        for (int i = 0; i < a.length(); i++) {
            JSONArray c = a.getJSONArray(i);
            cities.put(c.getString(0), new JSONObject().put("CityID", c.getString(0)).put("CityName", c.getString(1))
                    .put("CityNameAr", c.getString(2)));
        }
        load(s.getJSONArray("categories"), null, roots, "sub");
        load(s.getJSONArray("stores"), null, stores, "categories", "sub", "offers");
        index(roots, 0, cats);
        index(stores, 1, storeById);
        index(stores, 2, storeCats);
        index(stores, 3, storeSubs);
        index(stores, 4, offers);
        a = s.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = newUser(o.getString("id"), o.getString("mobile"));
            u.name = o.optString("name");
            u.email = o.optString("email");
            u.free = o.optInt("free", freeAds);
            u.added = o.optInt("added", addedAds);
        }
        a = s.getJSONArray("classifieds");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ad ad = new Ad();
            ad.id = o.getLong("id"); ad.cat = cats.get(o.getString("cat")); ad.user = o.getString("user");
            ad.city = o.isNull("city") ? null : cities.get(o.getString("city"));
            ad.title = o.getString("title"); ad.desc = o.getString("desc"); ad.price = o.getString("price");
            ad.date = o.getString("date"); ad.views = o.optInt("views");
            JSONArray img = o.getJSONArray("img");
            for (int j = 0; j < img.length(); j++) ad.images.add(img.getString(j));
            if (ad.cat == null || !users.containsKey(ad.user)) throw new IllegalArgumentException("bad seed classified " + ad.id);
            classifieds.put(ad.id, ad);
            nextAd = Math.max(nextAd, ad.id + 1);
        }

        api.put("GetAds", this::getAds);
        api.put("GetCategories", this::getCategories);
        api.put("GetAllCategories", this::getAllCategories);
        api.put("GetClassifieds", this::getClassifieds);
        api.put("SetClassifiedView", r -> ok("View counted", "تم احتساب المشاهدة").put("Views", String.valueOf(++ad(r, "ClassifiedID").views)));
        api.put("SetFavouriteAd", this::setFavourite);
        api.put("MarkSpam", this::markSpam);
        api.put("GetFavAds", r -> { User u = auth(r, "userid", "mobilenumber"); return list(u.id, a2 -> a2.favs.contains(u.id)); });
        api.put("GetMyAds", r -> { User u = auth(r, "userid", "mobilenumber"); return list(u.id, a2 -> a2.user.equals(u.id)); });
        api.put("DeleteAds", this::deleteAds);
        api.put("PostClassified", this::postClassified);
        api.put("GetProfileInfo", this::profile);
        api.put("RegisterUser", this::register);
        api.put("ActivateUser", this::activate);
        api.put("DeactivateUser", this::deactivate);
        api.put("GetStores", r -> stores(stores, "StoresResponse", "Stores"));
        api.put("GetStoreCategories", r -> stores(find(storeById.get(str(r, "storeid")), "store").kids,
                "StoreCategoriesResponse", "StoreCategories"));
        api.put("GetStoreSubCategories", r -> stores(find(storeCats.get(str(r, "storecategoryid")), "store category").kids,
                "StoreSubCategoriesResponse", "StoreSubCategories"));
        api.put("GetStoreOffers", r -> stores(find(storeSubs.get(str(r, "storesuubcategoryid")), "store sub-category").kids,
                "StoreOffersResponse", "StoreOffers"));
        api.put("SetOfferView", r -> ok("View counted", "تم احتساب المشاهدة")
                .put("Views", String.valueOf(++find(offers.get(str(r, "StoreOfferID")), "offer").views)));
    }

    boolean knows(String method) { return api.containsKey(method); }

    synchronized JSONObject call(String method, JSONObject req) throws Exception {
        try {
            return api.get(method).run(req);
        } catch (Refusal r) {
            return new JSONObject().put("StatusInfo", status("0", r.getMessage(), r.ar));
        }
    }

    synchronized byte[] image(String path) { return pictures.get(path); }

    // ---- the API methods

    private JSONObject getAds(JSONObject r) throws Exception {
        List<JSONObject> on = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++)
            if ("1".equals(ads.getJSONObject(i).optString("status", "1"))) on.add(ads.getJSONObject(i));
        on.sort(Comparator.comparingInt(o -> o.optInt("priority")));
        JSONArray out = new JSONArray();
        for (JSONObject o : on)
            out.put(new JSONObject().put("AdID", o.getString("id")).put("Code", o.getString("code"))
                    .put("ImageURL", imgBase + o.getString("img")).put("RedirectLink", o.getString("link"))
                    .put("CreatedDate", o.getString("date")).put("Status", "1").put("PhoneNumber", o.getString("phone"))
                    .put("EmailID", o.getString("email")).put("Priority", o.getString("priority")));
        return ok().put("AdsResponse", new JSONObject().put("Ads", out));
    }

    /** Children of categoryid (none: the top level), with the number of classifieds under categoryid. */
    private JSONObject getCategories(JSONObject r) throws Exception {
        String id = str(r, "categoryid");
        Node parent = id.isEmpty() ? null : find(cats.get(id), "category");
        JSONArray out = new JSONArray();
        for (Node c : parent == null ? roots : parent.kids) out.put(catJson(c, false));
        int count = 0;
        for (Ad a : classifieds.values()) if (parent == null || under(a.cat, parent)) count++;
        return ok().put("Response", new JSONObject().put("Banners", bannerJson())
                .put("ClassifiedsCount", String.valueOf(count)).put("Categories", out));
    }

    private JSONObject getAllCategories(JSONObject r) throws Exception {
        JSONArray out = new JSONArray();
        for (Node c : roots) out.put(catJson(c, true));
        return ok().put("AllCategoriesResponse", new JSONObject().put("Categories", out)
                .put("Cities", new JSONArray(cities.values())));
    }

    /** Classifieds under the deepest category sent (its whole subtree) and in cityid if sent, newest first, a page at a time. */
    private JSONObject getClassifieds(JSONObject r) throws Exception {
        Node cat = deepest(r);
        String city = str(r, "cityid"), uid = str(r, "userid");
        List<Ad> all = new ArrayList<>();
        for (Ad a : classifieds.descendingMap().values())
            if ((cat == null || under(a.cat, cat)) && (city.isEmpty() || a.city != null && city.equals(a.city.optString("CityID"))))
                all.add(a);
        int from = 0;
        if ("0".equals(str(r, "isfirstid"))) {
            long after = number(str(r, "classifiedid"));
            while (from < all.size() && all.get(from).id >= after) from++;
        }
        JSONArray out = new JSONArray();
        for (Ad a : all.subList(from, Math.min(all.size(), from + PAGE))) out.put(adJson(a, uid));
        return ok().put("ClassifiedsResponse", new JSONObject().put("Banners", bannerJson())
                .put("ClassifiedsCount", String.valueOf(all.size())).put("Classifieds", out));
    }

    private JSONObject list(String uid, Predicate<Ad> which) throws Exception {
        JSONArray out = new JSONArray();
        for (Ad a : classifieds.descendingMap().values()) if (which.test(a)) out.put(adJson(a, uid));
        return ok().put("ClassifiedsResponse", new JSONObject().put("Banners", new JSONArray())
                .put("ClassifiedsCount", String.valueOf(out.length())).put("Classifieds", out));
    }

    private JSONObject setFavourite(JSONObject r) throws Exception {
        User u = auth(r, "userid", "mobilenumber");
        Ad a = ad(r, "classifiedID");
        if (a.favs.remove(u.id)) return ok("Removed from favourites", "تمت الإزالة من المفضلة").put("isFav", "False");
        a.favs.add(u.id);
        return ok("Added to favourites", "تمت الإضافة إلى المفضلة").put("isFav", "True");
    }

    private JSONObject markSpam(JSONObject r) throws Exception {
        User u = auth(r, "userid", "mobilenumber");
        Ad a = ad(r, "classifiedID");
        a.spam.add(u.id);
        return ok("Reported as spam", "تم الإبلاغ عن الإعلان").put("SpamReports", String.valueOf(a.spam.size()));
    }

    private JSONObject deleteAds(JSONObject r) throws Exception {
        User u = auth(r, "userid", "mobilenumber");
        List<Ad> gone = new ArrayList<>();
        if ("1".equals(str(r, "isdeleteall"))) {
            for (Ad a : classifieds.values()) if (a.user.equals(u.id)) gone.add(a);
        } else {
            Ad a = ad(r, "classifiedID");
            if (!a.user.equals(u.id)) throw new Refusal("This ad is not yours", "هذا الإعلان ليس لك");
            gone.add(a);
        }
        for (Ad a : gone) {
            classifieds.remove(a.id);
            for (String p : a.images) pictures.remove(p);
        }
        return ok(gone.size() + " ad(s) deleted", "تم حذف الإعلانات").put("Deleted", String.valueOf(gone.size()));
    }

    private JSONObject postClassified(JSONObject r) throws Exception {
        JSONObject c = r.optJSONObject("userclassified");
        if (c == null) throw new Refusal("No ad was sent", "لم يتم إرسال الإعلان");
        User u = auth(c, "customerid", "mobileNumber");
        if (posted(u.id) >= u.free + u.added) throw new Refusal("Limit Reached", "لقد بلغت الحد الأقصى للإعلانات");
        Node cat = deepest(c);
        String desc = str(c, "classifieddesc"), price = str(c, "Price"), city = str(c, "CityID");
        if (cat == null || !cat.kids.isEmpty()) throw new Refusal("Choose a category down to its last level", "اختر الفئة حتى آخر مستوى");
        if (desc.isEmpty()) throw new Refusal("Enter a description", "أدخل الوصف");
        if (price.isEmpty()) throw new Refusal("Enter a price", "أدخل السعر");
        if (!city.isEmpty()) find(cities.get(city), "city");
        List<byte[]> pics = new ArrayList<>();
        JSONArray imgs = c.optJSONArray("classifiedimages");
        for (int i = 0; imgs != null && i < imgs.length(); i++) {
            String data = str(imgs.getJSONObject(i), "imagedata");
            try {
                byte[] b = data.isEmpty() ? new byte[0] : Base64.getMimeDecoder().decode(data);
                if (b.length > 0) pics.add(b);
            } catch (IllegalArgumentException e) {
                throw new Refusal("A picture could not be read", "تعذرت قراءة إحدى الصور");
            }
        }
        Ad a = new Ad();
        a.id = nextAd++; a.cat = cat; a.user = u.id; a.desc = desc; a.price = price;
        a.city = city.isEmpty() ? null : cities.get(city);
        a.title = desc.split("\\R", 2)[0];
        if (a.title.length() > 40) a.title = a.title.substring(0, 40);
        a.date = LocalDateTime.now().format(DATE);
        for (byte[] p : pics) {
            String name = "ads/" + a.id + "-" + (a.images.size() + 1) + ".jpg";
            pictures.put(name, p);
            a.images.add(name);
        }
        classifieds.put(a.id, a);
        return ok("Your ad was posted", "تم نشر إعلانك").put("ClassifiedID", String.valueOf(a.id));
    }

    private JSONObject profile(JSONObject r) throws Exception {
        User u = auth(r, "userid", "mobilenumber");
        return ok().put("ProfileInfo", new JSONObject().put("FreeAdsLimit", String.valueOf(u.free))
                        .put("AddedAdsLimits", String.valueOf(u.added)).put("TotalAdsLimit", String.valueOf(u.free + u.added))
                        .put("postedAds", String.valueOf(posted(u.id))))
                .put("Support", new JSONObject().put("MobileNumbers", support));
    }

    /** Finds or makes the user of that number, adds a device and "sends" its one-time code (printed on System.out). */
    private JSONObject register(JSONObject r) throws Exception {
        String m = mobile(str(r, "mobilenumber"));
        if (m.matches("\\d{0,4}")) throw new Refusal("Please enter your mobile number", "الرجاء إدخال رقم الهاتف النقال");
        if (!m.matches("\\d{5,15}")) throw new Refusal("Invalid mobile number", "رقم الهاتف النقال غير صحيح");
        User u = null;
        for (User x : users.values()) if (x.mobile.equals(m)) u = x;
        if (u == null) u = newUser(String.valueOf(nextUser), m);
        if (!str(r, "name").isEmpty()) u.name = str(r, "name");
        if (!str(r, "email").isEmpty()) u.email = str(r, "email");
        Device d = new Device();
        d.id = String.valueOf(nextDevice++); d.userId = u.id; d.otpId = String.valueOf(nextOtp++);
        d.code = String.format("%04d", random.nextInt(10000));
        devices.put(d.id, d);
        System.out.println("SMS to " + m + ": your code is " + d.code);
        return ok("A code was sent by SMS", "تم إرسال الرمز برسالة نصية").put("RegisterUser", new JSONObject()
                .put("userid", u.id).put("userdeviceid", d.id).put("otpid", d.otpId)
                .put("description", "A code was sent by SMS to " + m).put("deviceudidid", d.id).put("isverified", "false"));
    }

    private JSONObject activate(JSONObject r) throws Exception {
        Device d = device(r);
        boolean right = d.code.equals(str(r, "otp"));
        d.verified |= right;
        return ok(right ? "Activated" : "Wrong code", right ? "تم التفعيل" : "الرمز غير صحيح")
                .put("ActivateUser", new JSONObject().put("isverified", String.valueOf(right)));
    }

    private JSONObject deactivate(JSONObject r) throws Exception {
        device(r).active = false;
        return ok("Deactivated", "تم إلغاء التفعيل");
    }

    // ---- lookups

    private static boolean under(Node n, Node top) {
        for (; n != null; n = n.up) if (n == top) return true;
        return false;
    }

    /** The deepest of category1id..category5id that is not empty, or null. */
    private Node deepest(JSONObject r) {
        for (int i = 5; i >= 1; i--) {
            String id = str(r, "category" + i + "id");
            if (!id.isEmpty()) return find(cats.get(id), "category");
        }
        return null;
    }

    private static long number(String s) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { throw new Refusal("Unknown ad", "إعلان غير معروف"); }
    }

    private Ad ad(JSONObject r, String key) {
        Ad a = classifieds.get(number(str(r, key)));
        if (a == null) throw new Refusal("Unknown ad", "إعلان غير معروف");
        return a;
    }

    private int posted(String uid) {
        int n = 0;
        for (Ad a : classifieds.values()) if (a.user.equals(uid)) n++;
        return n;
    }

    /** A mobile number as stored: without "+", spaces or dashes. */
    private static String mobile(String m) { return m.replaceAll("[+\\s-]", ""); }

    /** The user named by uidKey; the mobile number and the device (deviceid), when sent, must be that user's, the device signed in. */
    private User auth(JSONObject r, String uidKey, String mobileKey) {
        User u = users.get(str(r, uidKey));
        String m = mobile(str(r, mobileKey)), dev = str(r, "deviceid");
        if (u == null || !m.isEmpty() && !m.equals(u.mobile)) throw new Refusal("Unknown user", "مستخدم غير معروف");
        Device d = devices.get(dev);
        if (!dev.isEmpty() && (d == null || !d.userId.equals(u.id) || !d.active || !d.verified))
            throw new Refusal("This device is not signed in", "هذا الجهاز غير مسجل الدخول");
        return u;
    }

    /** The device of userdeviceid, which must be that user's (userid, mobilenumber) and still signed in. */
    private Device device(JSONObject r) {
        User u = users.get(str(r, "userid"));
        Device d = devices.get(str(r, "userdeviceid"));
        String m = mobile(str(r, "mobilenumber")), dev = str(r, "deviceid");
        if (u == null || d == null || !d.userId.equals(u.id) || !d.active || !m.isEmpty() && !m.equals(u.mobile)
                || !dev.isEmpty() && !dev.equals(d.id))
            throw new Refusal("Unknown user or device", "مستخدم أو جهاز غير معروف");
        return d;
    }

    // ---- seeding

    /** Reads nodes (id, name or title, ar); a node's kids are under keys[0], theirs under keys[1] (the last key repeats). */
    private static void load(JSONArray a, Node up, List<Node> into, String... keys) throws Exception {
        String[] deeper = keys.length > 1 ? Arrays.copyOfRange(keys, 1, keys.length) : keys;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Node n = new Node();
            n.d = o; n.up = up; n.id = o.getString("id");
            n.name = o.has("title") ? o.getString("title") : o.getString("name");
            n.ar = o.getString("ar");
            n.level = up == null ? 1 : up.level + 1;
            n.type = o.optString("type", up == null ? "1" : up.type);
            n.views = o.optInt("views");
            into.add(n);
            if (o.has(keys[0])) load(o.getJSONArray(keys[0]), n, n.kids, deeper);
        }
    }

    /** Indexes by id the nodes at the given level (0: all levels); ids must be unique there. */
    private static void index(List<Node> nodes, int level, Map<String, Node> into) {
        for (Node n : nodes) {
            if ((level == 0 || n.level == level) && into.put(n.id, n) != null) throw new IllegalArgumentException("duplicate id " + n.id);
            index(n.kids, level, into);
        }
    }

    private User newUser(String id, String mobile) {
        User u = new User();
        u.id = id; u.mobile = mobile; u.name = ""; u.email = ""; u.free = freeAds; u.added = addedAds;
        users.put(id, u);
        nextUser = Math.max(nextUser, Long.parseLong(id) + 1);
        return u;
    }

    // ---- replies

    static JSONObject status(String code, String en, String ar) throws Exception {
        return new JSONObject().put("Status", code).put("StatusDescription", en).put("StatusDescriptionAr", ar);
    }

    static JSONObject ok(String en, String ar) throws Exception {
        return new JSONObject().put("StatusInfo", status("1", en, ar));
    }

    static JSONObject ok() throws Exception { return ok("Success", "تمت العملية بنجاح"); }

    /** A request value as text; missing, JSON null and the text "null" (String.valueOf of a null) are all "". */
    static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        String s = v == null || v == JSONObject.NULL ? "" : String.valueOf(v).trim();
        return "null".equals(s) ? "" : s;
    }

    static <T> T find(T found, String what) {
        if (found == null) throw new Refusal("Unknown " + what, "غير موجود");
        return found;
    }

    private JSONArray bannerJson() throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < banners.length(); i++)
            out.put(new JSONObject().put("ImageURL", imgBase + banners.getJSONArray(i).getString(0))
                    .put("RedirectURL", banners.getJSONArray(i).getString(1)));
        return out;
    }

    private JSONObject catJson(Node c, boolean deep) throws Exception {
        JSONObject o = new JSONObject().put("CategoryName", c.name).put("CategoryNameAr", c.ar)
                .put("CategoryDesc", c.d.optString("desc", c.name)).put("CategoryDescAr", c.d.optString("descAr", c.ar))
                .put("CategoryID", c.id).put("isNextLevel", String.valueOf(!c.kids.isEmpty()))
                .put("CategoryType", String.valueOf(c.level)).put("ClassifiedType", c.type).put("ImageLoc", c.d.optString("img"));
        if (deep) {
            JSONArray kids = new JSONArray();
            for (Node k : c.kids) kids.put(catJson(k, true));
            o.put("Categories", kids);
        }
        return o;
    }

    private JSONObject adJson(Ad a, String uid) throws Exception {
        User u = users.get(a.user);
        JSONArray imgs = new JSONArray();
        for (String p : a.images) imgs.put(new JSONObject().put("Image", imgBase + p));
        return new JSONObject().put("ClassifiedID", String.valueOf(a.id)).put("CategoryType", String.valueOf(a.cat.level))
                .put("Title", a.title).put("Description", a.desc).put("Price", a.price).put("PostedDate", a.date)
                .put("Views", String.valueOf(a.views)).put("isFav", a.favs.contains(uid) ? "True" : "False")
                .put("City", a.city == null ? JSONObject.NULL : a.city)
                .put("PostedUser", new JSONObject().put("Name", u.name).put("Email", u.email).put("MobileNo", u.mobile))
                .put("ClassifiedImages", imgs);
    }

    /** Stores, store categories, sub-categories or offers (by the kind of the nodes). */
    private JSONObject stores(List<Node> nodes, String response, String key) throws Exception {
        JSONArray out = new JSONArray();
        for (Node n : nodes) out.put(storeJson(n));
        return ok().put(response, new JSONObject().put(key, out));
    }

    private JSONObject storeJson(Node n) throws Exception {
        JSONObject d = n.d;
        switch (n.level) {
            case 1:
                return new JSONObject().put("ID", n.id).put("StoreName", n.name).put("AStoreName", n.ar)
                        .put("StoreDescription", d.getString("desc")).put("AStoreDescription", d.getString("descAr"))
                        .put("StoreLogoLoc", d.getString("logo")).put("Status", "1").put("CreatedDate", d.getString("date"))
                        .put("PhoneNumber", d.getString("phone")).put("Website", d.optString("web"))
                        .put("FBURL", d.optString("fb")).put("TWURL", d.optString("tw")).put("INURL", d.optString("in"))
                        .put("EmailID", d.optString("email")).put("Prioroty", d.optString("priority"))
                        .put("isNew", d.optString("isNew", "false"));
            case 2:
                return new JSONObject().put("ID", n.id).put("StoreID", n.up.id).put("StoreCategoryName", n.name)
                        .put("AStoreCategoryName", n.ar).put("Status", "1");
            case 3:
                return new JSONObject().put("ID", n.id).put("StoreCategoryID", n.up.id).put("StoreSubCategoryName", n.name)
                        .put("AStoreSubCategoryName", n.ar).put("Status", "1");
            default:
                Node sub = n.up, cat = sub.up, store = d.optBoolean("noStore") ? null : cat.up;
                JSONArray imgs = new JSONArray();
                JSONArray img = d.getJSONArray("img");
                for (int i = 0; i < img.length(); i++) imgs.put(new JSONObject().put("bigImageLoc", img.getString(i)));
                return new JSONObject().put("ID", n.id).put("StoreSubCategoryID", sub.id).put("OfferTitle", n.name)
                        .put("AOfferTitle", n.ar).put("OfferDesc", d.getString("desc")).put("AOfferDesc", d.getString("descAr"))
                        .put("Status", "1").put("isApproved", "true").put("CreatedDate", d.getString("date"))
                        .put("ExpiryDate", d.getString("expiry")).put("StoreId", store == null ? "" : store.id)
                        .put("StoreCategoryId", cat.id).put("Views", String.valueOf(n.views)).put("StoreCategory", cat.name)
                        .put("StoreSubCategory", sub.name).put("Store", store == null ? JSONObject.NULL : storeJson(store))
                        .put("StoreOfferImages", imgs);
        }
    }
}
