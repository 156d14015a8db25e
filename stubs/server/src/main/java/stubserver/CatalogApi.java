package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * The catalogue: home banners ("banners") and activities ("activities", each with its "productIds"), the
 * recommended goods by page, categories with their children ("categories", children under "Children"), goods
 * of a category, of an activity or matching a keyword, the broadcast of recent additions, and adding goods to
 * the owner's shop. The shop's goods are the list "shopGoods" {storeid, productId, productPrice}; productPrice is
 * the shop's own price, the catalogue price at first. Goods rows carry "flage" 1 when the shop holds them.
 */
public class CatalogApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/ProductServer/Product/GainAdvertisementList", req -> Reply.ok(req.data().list("banners")));
        s.on("/ProductServer/Product/GainActivitiesWithBaoKuanOrTeHui", this::activities);
        s.on("/StoreServer/Store/GainRemindMsgTip", this::broadcast);
        s.on("/ProductServer/Product/TodayRecommedV4", this::recommended);
        s.on("/ProductServer/Product/GetCategory", this::categories);
        s.on("/ProductServer/Product/GetProductsByCategory", this::byCategory);
        s.on("/ProductServer/Product/GainActivityProducts", this::byActivity);
        s.on("/ProductServer/Product/SearchProducts", this::search);
        s.on("/ProductServer/Product/AddProducts", this::addProducts);
    }

    /** The goods as a list row for that shop: its own price and flage 1 when the shop holds it. */
    static JSONObject goodsRow(Data data, JSONObject goods, String storeid) {
        JSONObject row = new JSONObject(true);
        row.putAll(goods);
        JSONObject held = shopGoods(data, storeid, goods.getString("id"));
        row.put("flage", held == null ? 0 : 1);
        if (held != null) {
            row.put("productPrice", held.getString("productPrice"));
        }
        return row;
    }

    /** The row of "shopGoods" for that shop and goods, or null. */
    static JSONObject shopGoods(Data data, String storeid, String productId) {
        for (JSONObject row : data.findAll("shopGoods", "storeid", storeid)) {
            if (String.valueOf(row.get("productId")).equals(productId)) {
                return row;
            }
        }
        return null;
    }

    private static JSONArray rows(Request req, List<JSONObject> goods) {
        JSONArray out = new JSONArray();
        for (JSONObject g : goods) {
            out.add(goodsRow(req.data(), g, req.storeId()));
        }
        return out;
    }

    private static List<JSONObject> allGoods(Data data) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < data.list("goods").size(); i++) {
            out.add(data.list("goods").getJSONObject(i));
        }
        return out;
    }

    /** Page pageIndex (from 1) of pageSize rows. */
    private static List<JSONObject> page(Request req, List<JSONObject> all) {
        int size = Math.max(1, req.intParam("pageSize", 15));
        int from = (Math.max(1, req.intParam("pageIndex", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private Reply activities(Request req) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < req.data().list("activities").size(); i++) {
            JSONObject a = (JSONObject) req.data().list("activities").getJSONObject(i).clone();
            a.remove("productIds");
            out.add(a);
        }
        return Reply.ok(out);
    }

    /** The latest ten additions of goods to any shop, newest first. */
    private Reply broadcast(Request req) {
        Data data = req.data();
        JSONArray out = new JSONArray();
        JSONArray all = data.list("shopGoods");
        for (int i = all.size() - 1; i >= 0 && out.size() < 10; i--) {
            JSONObject row = all.getJSONObject(i);
            JSONObject store = data.store(row.getString("storeid"));
            JSONObject goods = data.find("goods", "id", row.get("productId"));
            if (store != null && goods != null) {
                JSONObject msg = new JSONObject(true);
                msg.put("storeLogo", store.getString("storeLogo"));
                msg.put("storeName", store.getString("storeName"));
                msg.put("tipTile", "上架了 " + goods.getString("productName"));
                out.add(msg);
            }
        }
        return Reply.ok(out);
    }

    private Reply recommended(Request req) {
        return Reply.ok(rows(req, page(req, allGoods(req.data()))));
    }

    /** The top-level categories, each with its children under "Childs". */
    private Reply categories(Request req) {
        JSONArray out = new JSONArray();
        JSONArray all = req.data().list("categories");
        for (int i = 0; i < all.size(); i++) {
            JSONObject c = all.getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.put("Id", String.valueOf(c.get("Id")));
            row.put("Name", c.getString("Name"));
            row.put("ImgUrl", c.getString("ImgUrl"));
            row.put("Desc", c.getString("Desc"));
            row.put("Childs", c.getJSONArray("Children") == null ? new JSONArray() : c.getJSONArray("Children"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** The ids of the category and of its children. */
    private static Set<String> categoryIds(Data data, String id) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(id);
        JSONObject top = data.find("categories", "Id", id);
        if (top != null && top.getJSONArray("Children") != null) {
            for (int i = 0; i < top.getJSONArray("Children").size(); i++) {
                ids.add(String.valueOf(top.getJSONArray("Children").getJSONObject(i).get("Id")));
            }
        }
        return ids;
    }

    private Reply byCategory(Request req) {
        String id = req.param("categoryId", "");
        Set<String> ids = categoryIds(req.data(), id);
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : allGoods(req.data())) {
            if (ids.contains(String.valueOf(g.get("categoryId")))) {
                goods.add(g);
            }
        }
        return Reply.ok(rows(req, page(req, goods)));
    }

    private Reply byActivity(Request req) {
        JSONObject activity = req.data().find("activities", "id", req.param("activityId", ""));
        if (activity == null) {
            return Reply.fail("1002", "This activity has ended");
        }
        List<JSONObject> goods = new ArrayList<>();
        JSONArray ids = activity.getJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject g = req.data().find("goods", "id", ids.get(i));
            if (g != null) {
                goods.add(g);
            }
        }
        return Reply.ok(rows(req, goods));
    }

    /** Goods whose name or brand holds the keyword. */
    private Reply search(Request req) {
        String key = req.param("keyword", "").trim().toLowerCase();
        if (key.isEmpty()) {
            return Reply.fail("1001", "Please enter a keyword");
        }
        List<JSONObject> goods = new ArrayList<>();
        for (JSONObject g : allGoods(req.data())) {
            String text = (g.getString("productName") + " " + g.getString("brand")).toLowerCase();
            if (text.contains(key)) {
                goods.add(g);
            }
        }
        return Reply.ok(rows(req, page(req, goods)));
    }

    /** productIds (comma separated) go into the owner's shop at the catalogue price. */
    private Reply addProducts(Request req) {
        Data data = req.data();
        if (req.store() == null) {
            return Reply.fail("1001", "Please log in first");
        }
        List<JSONObject> goods = new ArrayList<>();
        for (String id : req.param("productIds", "").split(",")) {
            JSONObject g = data.find("goods", "id", id.trim());
            if (g == null) {
                return Reply.fail("1002", "No such goods");
            }
            if (shopGoods(data, req.storeId(), g.getString("id")) != null) {
                return Reply.fail("1003", "Already in your shop");
            }
            goods.add(g);
        }
        for (JSONObject g : goods) {
            JSONObject row = new JSONObject(true);
            row.put("storeid", req.store().get("id"));
            row.put("productId", g.get("id"));
            row.put("productPrice", g.getString("productPrice"));
            data.list("shopGoods").add(row);
        }
        return Reply.ok(null, "Added to your shop");
    }
}
