package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * The owner's profile and shop face: master info (name, sex, level, experience, logo, bound platforms, identity),
 * name and sex changes, logo (SaveStoreLogo with a URL, SetStoreLogo with a server path), picture uploads (kept
 * and served under /upload/), the shop levels (by points = the shop's saleAmount), the owner's pictures (list,
 * delete), a shop's public profile, star and recommended shops by page, the star shops found by name, the ranking,
 * and messages between shops.
 * Seed keys: storeLevels (highest first), personalImages {id, storeid, pic_url}, storeProfiles {storeid, ...}.
 */
public class ProfileApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/StoreServer/Store/GainStoreMasterInfo", this::masterInfo);
        s.on("/StoreServer/Store/UpdateMasterName", this::updateName);
        s.on("/StoreServer/Store/UpdateGender", this::updateGender);
        s.on("/StoreServer/Store/SaveStoreLogo", this::setLogo);
        s.on("/StoreServer/Store/SetStoreLogo", this::setLogo);
        s.on("/StoreServer/Store/UploadImage", this::upload);
        s.on("/StoreServer/Store/GetStoreLevelList", req -> Reply.ok(req.data().list("storeLevels")));
        s.on("/StoreServer/Store/GetStore", this::store);
        s.on("/StoreServer/Store/GainPersonalImage", this::pictures);
        s.on("/StoreServer/Store/DelPersonalImage", this::deletePictures);
        s.on("/StoreServer/Store/GetMyProfileV4", this::publicProfile);
        s.on("/StoreServer/Store/GetStarStores", req -> page(req, starStores(req.data())));
        s.on("/StoreServer/Store/GainRecommendStores", req -> page(req, recommended(req)));
        s.on("/StoreServer/Store/SearchStores", req -> Reply.ok(search(req)));
        s.on("/StoreServer/Store/GetStoreRanking", req -> Reply.ok(ranking(req.data())));
        s.on("/StoreServer/Store/GainChatMessages", this::messages);
        s.on("/StoreServer/Store/SendChatMessage", this::sendMessage);
    }

    private static Reply notLoggedIn() {
        return Reply.fail("1008", "Please log in first");
    }

    private Reply masterInfo(Request req) {
        JSONObject account = req.account();
        JSONObject store = req.store();
        if (account == null || store == null) {
            return notLoggedIn();
        }
        int points = points(store);
        JSONArray levels = req.data().list("storeLevels");
        int at = levelIndex(levels, points);
        JSONObject level = levels.getJSONObject(at);
        JSONObject out = new JSONObject(true);
        out.put("storeLogo", store.getString("storeLogo"));
        out.put("masterName", account.getString("name"));
        out.put("userName", account.getString("phone"));
        out.put("gender", gender(account));
        out.put("isIdentity", account.getIntValue("isIdentity"));
        out.put("shopLevel", level.getIntValue("level"));
        out.put("levelName", level.getString("levelName"));
        out.put("saleAmount", points);
        out.put("experienceValue", points);
        if (at == 0) { // the highest level
            out.put("needPercentage", 0);
            out.put("experiencePercentage", 100);
        } else {
            int from = level.getIntValue("minAmount");
            int to = levels.getJSONObject(at - 1).getIntValue("minAmount");
            out.put("needPercentage", to - points);
            out.put("experiencePercentage", (points - from) * 100 / (to - from));
        }
        out.put("OAuthType", account.getJSONObject("OAuthType"));
        return Reply.ok(out);
    }

    /** The shop's points: its sales, whole. */
    private static int points(JSONObject store) {
        try {
            return (int) Double.parseDouble(store.getString("saleAmount"));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Index (levels run highest first) of the highest level whose minAmount the points reach. */
    private static int levelIndex(JSONArray levels, int points) {
        for (int i = 0; i < levels.size(); i++) {
            if (points >= levels.getJSONObject(i).getIntValue("minAmount")) {
                return i;
            }
        }
        return levels.size() - 1;
    }

    /** The sex as an index into the app's list (0 male, 1 female); words from the seed are read too. */
    private static int gender(JSONObject account) {
        String g = String.valueOf(account.get("gender"));
        if ("1".equals(g) || "女".equals(g)) {
            return 1;
        }
        return 0;
    }

    private Reply updateName(Request req) {
        JSONObject account = req.account();
        String name = req.param("masterName", "").trim();
        if (account == null) {
            return notLoggedIn();
        }
        if (account.getIntValue("isIdentity") == 1) {
            return Reply.fail("1020", "The name of a checked identity cannot be changed");
        }
        if (name.isEmpty() || name.length() > 16) {
            return Reply.fail("1021", "The name must be 1 to 16 characters");
        }
        account.put("name", name);
        return Reply.ok(null, "Name saved");
    }

    private Reply updateGender(Request req) {
        JSONObject account = req.account();
        String g = req.param("gender", "");
        if (account == null) {
            return notLoggedIn();
        }
        if (!"0".equals(g) && !"1".equals(g)) {
            return Reply.fail("1022", "Unknown sex");
        }
        account.put("gender", Integer.parseInt(g));
        return Reply.ok(null, "Sex saved");
    }

    /** storeLogo: a full URL, or a path on this server ("/upload/..."). */
    private Reply setLogo(Request req) {
        JSONObject store = req.store();
        String logo = req.param("storeLogo", "");
        if (store == null) {
            return notLoggedIn();
        }
        if (logo.startsWith("/")) {
            logo = req.data().baseUrl() + logo;
        }
        if (!logo.startsWith("http")) {
            return Reply.fail("1001", "No picture given");
        }
        store.put("storeLogo", logo);
        return Reply.ok(null, "Logo saved");
    }

    /** image: the file's bytes in Base64; the reply carries "status" and "path" at its top level. */
    private Reply upload(Request req) {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(req.param("image", ""));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) {
            return Reply.fail("1001", "No picture received").put("status", "0");
        }
        String fileName = req.param("fileName", "");
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot).toLowerCase() : ".jpg";
        JSONObject row = new JSONObject(true);
        row.put("storeid", req.storeId());
        row = req.data().add("uploads", row);
        String path = "/upload/" + row.getIntValue("id") + "_" + System.currentTimeMillis() + ext;
        row.put("path", path);
        req.server().putFile(path.substring(1), bytes);
        return Reply.ok(null, "Uploaded").put("status", "1").put("path", path);
    }

    private Reply store(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return notLoggedIn();
        }
        JSONObject out = new JSONObject(true);
        out.put("storeName", store.getString("storeName"));
        out.put("storeLogo", store.getString("storeLogo"));
        out.put("saleAmount", points(store));
        return Reply.ok(out);
    }

    private Reply pictures(Request req) {
        JSONArray out = new JSONArray();
        for (JSONObject p : req.data().findAll("personalImages", "storeid", req.storeId())) {
            JSONObject row = new JSONObject(true);
            row.put("id", p.get("id"));
            row.put("pic_url", p.getString("pic_url"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** picIds: a JSON array of picture ids of the current shop. */
    private Reply deletePictures(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        JSONArray ids;
        try {
            ids = JSON.parseArray(req.param("picIds", "[]"));
        } catch (RuntimeException e) {
            return Reply.fail("1001", "No picture given");
        }
        List<JSONObject> gone = new ArrayList<>();
        for (JSONObject p : req.data().findAll("personalImages", "storeid", req.storeId())) {
            if (ids.contains(p.getString("id")) || ids.contains(p.getInteger("id"))) {
                gone.add(p);
            }
        }
        if (gone.isEmpty()) {
            return Reply.fail("1023", "No such picture");
        }
        req.data().list("personalImages").removeAll(gone);
        return Reply.ok(null, "Deleted");
    }

    private static final String[] PROFILE_KEYS = {"nickname", "birthday", "weixin", "note", "marry", "occupation",
            "company", "school", "hb_movie", "hb_music", "hb_area", "personaldesc"};

    private Reply publicProfile(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return Reply.fail("1024", "No such shop");
        }
        JSONObject saved = req.data().find("storeProfiles", "storeid", req.storeId());
        JSONObject out = new JSONObject(true);
        for (String key : PROFILE_KEYS) {
            out.put(key, saved == null || saved.getString(key) == null ? "" : saved.getString(key));
        }
        if (out.getString("nickname").isEmpty()) {
            out.put("nickname", store.getString("storeName"));
        }
        JSONObject account = req.account();
        out.put("gender", account == null ? 0 : gender(account));
        return Reply.ok(out);
    }

    private static JSONObject card(JSONObject store) {
        JSONObject row = new JSONObject(true);
        row.put("store_id", store.getString("id"));
        row.put("storeName", store.getString("storeName"));
        row.put("storeLogo", store.getString("storeLogo"));
        row.put("saleAmount", store.getString("saleAmount"));
        return row;
    }

    private static List<JSONObject> starStores(Data data) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : data.findAll("stores", "star", true)) {
            out.add(card(s));
        }
        return out;
    }

    private static List<JSONObject> ranking(Data data) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < data.list("stores").size(); i++) {
            out.add(card(data.list("stores").getJSONObject(i)));
        }
        out.sort((a, b) -> Double.compare(Double.parseDouble(b.getString("saleAmount")), Double.parseDouble(a.getString("saleAmount"))));
        return out;
    }

    /** The star shops whose name holds the keyword. */
    private static List<JSONObject> search(Request req) {
        List<JSONObject> out = starStores(req.data());
        out.removeIf(s -> !s.getString("storeName").contains(req.param("keyword", "").trim()));
        return out;
    }

    /** Every other shop, best-selling first. */
    private static List<JSONObject> recommended(Request req) {
        List<JSONObject> out = ranking(req.data());
        out.removeIf(s -> s.getString("store_id").equals(req.storeId()));
        return out;
    }

    /** pageIndex from 1, pageSize rows; a page past the end is empty. */
    private static Reply page(Request req, List<JSONObject> all) {
        int size = Math.max(1, req.intParam("pageSize", 9));
        int from = (Math.max(1, req.intParam("pageIndex", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            out.add(all.get(i));
        }
        return Reply.ok(out);
    }

    private Reply messages(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        if (req.data().store(req.param("tostoreid")) == null) {
            return Reply.fail("1024", "No such shop");
        }
        return Reply.ok(conversation(req.data(), req.storeId(), req.param("tostoreid")));
    }

    private Reply sendMessage(Request req) {
        Reply check = messages(req);
        String content = req.param("content", "").trim();
        if (!Reply.OK.equals(JSON.parseObject(check.toJson()).getString("ResultCode"))) {
            return check;
        }
        if (content.isEmpty()) {
            return Reply.fail("1025", "The message is empty");
        }
        JSONObject msg = new JSONObject(true);
        msg.put("FromStoreId", req.storeId());
        msg.put("ToStoreId", req.param("tostoreid"));
        msg.put("Content", content);
        req.data().add("chatMessages", msg);
        return Reply.ok(conversation(req.data(), req.storeId(), req.param("tostoreid")), "Sent");
    }

    /** The messages between the two shops, oldest first, with the sender's name and logo. */
    private static JSONArray conversation(Data data, String me, String other) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < data.list("chatMessages").size(); i++) {
            JSONObject m = data.list("chatMessages").getJSONObject(i);
            String from = m.getString("FromStoreId");
            String to = m.getString("ToStoreId");
            if ((from.equals(me) && to.equals(other)) || (from.equals(other) && to.equals(me))) {
                JSONObject sender = data.store(from);
                JSONObject row = new JSONObject(true);
                row.put("FromStoreId", from);
                row.put("FromStoreName", sender == null ? "" : sender.getString("storeName"));
                row.put("FromStoreLogo", sender == null ? "" : sender.getString("storeLogo"));
                row.put("Content", m.getString("Content"));
                out.add(row);
            }
        }
        return out;
    }
}
