package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * Goods detail, comments, praise, collections and the cart. State: "comments" {productId, UserName, Content,
 * AddTime}, "skus" {id, productId, Name} (a goods' specs), "praises" {storeid, productId}, "collections" {storeid, productId}, "carts" {storeid (the buyer),
 * shopid (the shop sold from), productId, skuid, goodsnum}; seed "brands" {name, phone} gives the business
 * phone of a goods' brand, "platform" {phone} the platform's. A goods' price in the owner's shop is its
 * "shopGoods" row's productPrice (CatalogApi), else the catalogue's.
 */
public class GoodsApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/ProductServer/Product/GetProductById", this::product);
        s.on("/ProductServer/Product/ReturnCommentsPageListByProductId", this::comments);
        s.on("/ProductServer/Product/AddPraise", this::praise);
        s.on("/ProductServer/Product/AddCollection", this::addCollection);
        s.on("/ProductServer/Product/DeleteCollection", this::deleteCollection);
        s.on("/ProductServer/Product/GetStoreProductList", GoodsApi::collections);
        s.on("/ProductServer/ShopCart/AddShopCart", this::addToCart);
        s.on("/ProductServer/ShopCart/GainCartList", this::cart);
        s.on("/ProductServer/ShopCart/ClearShopCart", req -> {
            req.data().remove("carts", "storeid", req.storeId());
            return Reply.ok(null, "The cart is empty now");
        });
        s.on("/ProductServer/ShopCart/ClearShopCartByProductId", this::removeFromCart);
    }

    private static JSONObject goods(Data data, String id) {
        return data.find("goods", "id", id);
    }

    /** The goods' price in that shop: the shop's own price when it holds the goods, else the catalogue's. */
    private static String price(Data data, String storeid, JSONObject goods) {
        JSONObject held = CatalogApi.shopGoods(data, storeid, goods.getString("id"));
        return held != null ? held.getString("productPrice") : goods.getString("productPrice");
    }

    private static boolean has(Data data, String key, String storeid, String productId) {
        for (JSONObject row : data.findAll(key, "storeid", storeid)) {
            if (productId.equals(row.getString("productId"))) {
                return true;
            }
        }
        return false;
    }

    private Reply product(Request req) {
        Data data = req.data();
        String id = req.param("productId", "");
        JSONObject g = goods(data, id);
        if (g == null) {
            return Reply.fail("1002", "No such goods");
        }
        JSONObject brand = data.find("brands", "name", g.getString("brand"));
        JSONObject d = new JSONObject(true);
        d.put("Id", id);
        d.put("ImageUrl", g.getString("productImage_300_300"));
        d.put("ProductName", g.getString("productName"));
        d.put("BusinessPhone", brand == null ? "" : brand.getString("phone"));
        d.put("BusinessName", g.getString("brand"));
        d.put("JgPhone", data.obj("platform").getString("phone"));
        d.put("Url", req.server().putFile("goods_" + id + ".html", page(g).getBytes(StandardCharsets.UTF_8)));
        d.put("MarketPrice", g.getString("marketPrice"));
        d.put("Superb", 0);
        d.put("SellPrice", price(data, req.storeId(), g));
        d.put("Rebates", g.getString("rebates"));
        d.put("Stock", g.getString("stock"));
        d.put("Sales", g.getIntValue("sales"));
        d.put("IsAdded", CatalogApi.shopGoods(data, req.storeId(), id) != null ? 1 : 0);
        d.put("IsCollection", has(data, "collections", req.storeId(), id) ? 1 : 0);
        d.put("Gifts", new JSONArray());
        JSONArray skus = new JSONArray();
        for (JSONObject k : data.findAll("skus", "productId", id)) {
            JSONObject r = new JSONObject(true);
            r.put("Id", k.getIntValue("id"));
            r.put("Name", k.getString("Name"));
            skus.add(r);
        }
        d.put("Skus", skus);
        d.put("CommentCount", data.findAll("comments", "productId", id).size());
        JSONArray related = new JSONArray();
        List<String> kin = kin(data, g.getString("categoryId"));
        for (JSONObject o : allGoods(data)) {
            if (!id.equals(o.getString("id")) && kin.contains(o.getString("categoryId"))) {
                JSONObject r = new JSONObject(true);
                r.put("Id", o.getString("id"));
                r.put("ImageUrl", o.getString("productImage_300_300"));
                r.put("SellPrice", price(data, req.storeId(), o));
                related.add(r);
            }
        }
        d.put("Relateds", related);
        return Reply.ok(d);
    }

    private static List<JSONObject> allGoods(Data data) {
        return data.list("goods").toJavaList(JSONObject.class);
    }

    /** The ids of the categories under the same top category as that one (itself included). */
    private static List<String> kin(Data data, String categoryId) {
        List<String> out = new ArrayList<>();
        out.add(categoryId);
        for (int i = 0; i < data.list("categories").size(); i++) {
            JSONArray children = data.list("categories").getJSONObject(i).getJSONArray("Children");
            List<String> ids = new ArrayList<>();
            for (int j = 0; children != null && j < children.size(); j++) {
                ids.add(children.getJSONObject(j).getString("Id"));
            }
            if (ids.contains(categoryId)) {
                out.addAll(ids);
            }
        }
        return out;
    }

    /** The goods' own small web page. */
    private static String page(JSONObject g) {
        return "<html><head><meta charset=\"utf-8\"><title>" + g.getString("productName") + "</title></head><body><h1>"
                + g.getString("productName") + "</h1><img src=\"" + g.getString("productImage_300_300")
                + "\"><p>" + g.getString("brand") + " · ¥" + g.getString("productPrice") + "</p></body></html>";
    }

    /** One page (1-based pageindex, pagesize) of the rows. */
    private static <T> List<T> page(Request req, List<T> all) {
        int size = Math.max(1, req.intParam("pagesize", 20));
        int from = Math.max(0, (req.intParam("pageindex", 1) - 1) * size);
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private Reply comments(Request req) {
        List<JSONObject> all = req.data().findAll("comments", "productId", req.param("productId"));
        return Reply.ok(new JSONArray(new ArrayList<Object>(page(req, all))));
    }

    private Reply praise(Request req) {
        String id = req.param("productId", "");
        if (goods(req.data(), id) == null) {
            return Reply.fail("1002", "No such goods");
        }
        if (has(req.data(), "praises", req.storeId(), id)) {
            return Reply.fail("1003", "You already liked it");
        }
        req.data().list("praises").add(row(req.storeId(), id));
        return Reply.ok(new JSONObject(), "Liked");
    }

    private static JSONObject row(String storeid, String productId) {
        JSONObject r = new JSONObject(true);
        r.put("storeid", storeid);
        r.put("productId", productId);
        return r;
    }

    private Reply addCollection(Request req) {
        String id = req.param("productIds", "");
        if (goods(req.data(), id) == null) {
            return Reply.fail("1002", "No such goods");
        }
        if (!has(req.data(), "collections", req.storeId(), id)) {
            req.data().list("collections").add(row(req.storeId(), id));
        }
        return Reply.ok(null, "Collected");
    }

    private Reply deleteCollection(Request req) {
        String ids = "," + req.param("productIds", "") + ",";
        JSONArray all = req.data().list("collections");
        boolean removed = all.removeIf(o -> {
            JSONObject r = (JSONObject) o;
            return String.valueOf(r.get("storeid")).equals(req.storeId()) && ids.contains("," + r.getString("productId") + ",");
        });
        return removed ? Reply.ok(null, "Collection cancelled") : Reply.fail("1002", "Not in your collections");
    }

    /**
     * The shop's collections, newest first, a page (pageindex, pagesize) at a time: rows {id, productImage,
     * productName, productPrice, rebates}: GetStoreProductList (asked with isinstore=2).
     */
    private static Reply collections(Request req) {
        Data data = req.data();
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> mine = data.findAll("collections", "storeid", req.storeId());
        for (int i = mine.size() - 1; i >= 0; i--) {
            JSONObject g = goods(data, mine.get(i).getString("productId"));
            if (g != null) {
                JSONObject r = new JSONObject(true);
                r.put("id", g.getIntValue("id"));
                r.put("productImage", g.getString("productImage_300_300"));
                r.put("productName", g.getString("productName"));
                r.put("productPrice", price(data, req.storeId(), g));
                r.put("rebates", g.getString("rebates"));
                rows.add(r);
            }
        }
        return Reply.ok(new JSONArray(new ArrayList<Object>(page(req, rows))));
    }

    /** Adds goodsnum of the goods (and sku) bought from shop shopid; the same goods and sku add up. */
    private Reply addToCart(Request req) {
        Data data = req.data();
        String id = req.param("productid", "");
        JSONObject g = goods(data, id);
        int num = req.intParam("goodsnum", 0);
        if (g == null) {
            return Reply.fail("1002", "No such goods");
        }
        if (num <= 0) {
            return Reply.fail("1003", "Please choose how many");
        }
        String skuid = req.param("skuid", "0");
        String shop = req.param("shopid", req.storeId());
        int inCart = 0;
        JSONObject line = null;
        for (JSONObject r : data.findAll("carts", "storeid", req.storeId())) {
            if (id.equals(r.getString("productId"))) {
                inCart += r.getIntValue("goodsnum");
                if (skuid.equals(r.getString("skuid")) && shop.equals(r.getString("shopid"))) {
                    line = r;
                }
            }
        }
        if (inCart + num > g.getIntValue("stock")) {
            return Reply.fail("1004", "Not enough stock");
        }
        if (line == null) {
            line = row(req.storeId(), id);
            line.put("shopid", shop);
            line.put("skuid", skuid);
            line.put("goodsnum", 0);
            data.add("carts", line);
        }
        line.put("goodsnum", line.getIntValue("goodsnum") + num);
        return Reply.ok(null, "Added to the cart");
    }

    /** The cart by shop: [{storeid, storeName, totalPrice, CartList: [{id, goodsid, skuid, goodsnum, storeid, title, img_url, zhaiyao, currentPrice}]}]. */
    private Reply cart(Request req) {
        Data data = req.data();
        Map<String, JSONObject> shops = new LinkedHashMap<>();
        for (JSONObject r : data.findAll("carts", "storeid", req.storeId())) {
            JSONObject g = goods(data, r.getString("productId"));
            if (g == null) {
                continue;
            }
            String shopid = r.getString("shopid");
            JSONObject shop = shops.get(shopid);
            if (shop == null) {
                JSONObject store = data.store(shopid);
                shop = new JSONObject(true);
                shop.put("storeid", Integer.parseInt(shopid));
                shop.put("storeName", store == null ? "" : store.getString("storeName"));
                shop.put("totalPrice", BigDecimal.ZERO);
                shop.put("CartList", new JSONArray());
                shops.put(shopid, shop);
            }
            BigDecimal price = new BigDecimal(price(data, shopid, g));
            JSONObject item = new JSONObject(true);
            item.put("id", r.getIntValue("id"));
            item.put("goodsid", g.getIntValue("id"));
            item.put("skuid", r.getIntValue("skuid"));
            item.put("goodsnum", r.getIntValue("goodsnum"));
            item.put("storeid", Integer.parseInt(shopid));
            item.put("title", g.getString("productName"));
            item.put("img_url", g.getString("productImage_300_300"));
            item.put("zhaiyao", g.getString("brand"));
            item.put("currentPrice", price);
            shop.getJSONArray("CartList").add(item);
            shop.put("totalPrice", shop.getBigDecimal("totalPrice").add(price.multiply(BigDecimal.valueOf(r.getIntValue("goodsnum")))));
        }
        return Reply.ok(new JSONArray(new ArrayList<Object>(shops.values())));
    }

    /** productid: the ids of the cart lines to take out of the cart, comma separated. */
    private Reply removeFromCart(Request req) {
        String ids = "," + req.param("productid", "") + ",";
        boolean removed = req.data().list("carts").removeIf(o -> {
            JSONObject r = (JSONObject) o;
            return String.valueOf(r.get("storeid")).equals(req.storeId()) && ids.contains("," + r.getString("id") + ",");
        });
        return removed ? Reply.ok(null, "Removed from the cart") : Reply.fail("1002", "Not in your cart");
    }
}
