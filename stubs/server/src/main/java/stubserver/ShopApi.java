package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * The owner's shop: its info and settings, the seven-day summary, unread messages, its goods ("shopGoods",
 * CatalogApi) by page and keyword, taking one out, changing a price, its sold orders and its customers.
 * GainStoreInfo also writes the shop's page (its storeUrl), which the preview shows.
 * Orders are "shopOrders" {id, storeid, productId, productPrice, customerName, customerPhone, deliveryAddress,
 * daysAgo}; visits are "shopVisits" {storeid, daysAgo, count}; "daysAgo" counts back from the server's start.
 */
public class ShopApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/StoreServer/Store/GainStoreInfo", this::storeInfo);
        s.on("/StoreServer/Store/UpdateStoreInfo", this::updateStoreInfo);
        s.on("/StoreServer/Store/GainSevenDaysSummary", this::sevenDays);
        s.on("/StoreServer/Store/GetNotReadMessageCount", this::notRead);
        s.on("/ProductServer/Product/GetStoreProductList2", this::goods);
        s.on("/ProductServer/Product/DeleteProduct", this::deleteGoods);
        s.on("/ProductServer/Product/UpdateProductPrice", this::updatePrice);
        s.on("/StoreServer/Store/GainSoldOrders", this::orders);
        s.on("/StoreServer/Store/GainCustomers", this::customers);
    }

    private static Reply notLoggedIn() {
        return Reply.fail("1001", "Please log in first");
    }

    private Reply storeInfo(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return notLoggedIn();
        }
        JSONObject out = new JSONObject(true);
        out.put("StoreName", store.getString("storeName"));
        out.put("Gonggao", store.getString("Gonggao") == null ? "" : store.getString("Gonggao"));
        out.put("StoreBackgroundImg", store.getString("StoreBackgroundImg") == null ? "" : store.getString("StoreBackgroundImg"));
        out.put("storeLogo", store.getString("storeLogo"));
        out.put("storeUrl", store.getString("storeUrl"));
        publishPage(req, store);
        return Reply.ok(out);
    }

    /** Writes the shop's page (its storeUrl under /files/): name, notice and goods at the shop's prices. */
    private void publishPage(Request req, JSONObject store) {
        String url = store.getString("storeUrl");
        if (url == null || !url.contains("/files/")) {
            return;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(esc(store.getString("storeName"))).append("</title></head><body><h1>")
                .append(esc(store.getString("storeName"))).append("</h1><p>")
                .append(esc(store.getString("Gonggao"))).append("</p><ul>");
        for (JSONObject held : req.data().findAll("shopGoods", "storeid", req.storeId())) {
            JSONObject goods = req.data().find("goods", "id", held.get("productId"));
            if (goods != null) {
                html.append("<li>").append(esc(goods.getString("productName"))).append(" ¥")
                        .append(esc(held.getString("productPrice"))).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        req.server().putFile(url.substring(url.indexOf("/files/") + "/files/".length()),
                html.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private Reply updateStoreInfo(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return notLoggedIn();
        }
        String name = req.param("storeName", "").trim();
        if (name.isEmpty()) {
            return Reply.fail("1002", "Please enter the shop name");
        }
        store.put("storeName", name);
        store.put("Gonggao", req.param("Gonggao", "").trim());
        return Reply.ok(null, "Saved");
    }

    private static List<JSONObject> orders(Data data, String storeid) {
        return data.findAll("shopOrders", "storeid", storeid);
    }

    /** Orders, their amount and the visits of the last seven days (daysAgo 0 to 6). */
    private Reply sevenDays(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        int sales = 0;
        BigDecimal money = BigDecimal.ZERO;
        for (JSONObject o : orders(req.data(), req.storeId())) {
            if (o.getIntValue("daysAgo") < 7) {
                sales++;
                money = money.add(new BigDecimal(o.getString("productPrice")));
            }
        }
        int visits = 0;
        for (JSONObject v : req.data().findAll("shopVisits", "storeid", req.storeId())) {
            if (v.getIntValue("daysAgo") < 7) {
                visits += v.getIntValue("count");
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("Sales", sales);
        out.put("MoneyCount", money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        out.put("ScanCount", String.valueOf(visits));
        return Reply.ok(out);
    }

    /** The chat messages other shops sent to this one (ProfileApi's "chatMessages") not marked "Read". */
    private Reply notRead(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        int count = 0;
        for (JSONObject m : req.data().findAll("chatMessages", "ToStoreId", req.storeId())) {
            if (!m.getBooleanValue("Read")) {
                count++;
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("count", count);
        return Reply.ok(out);
    }

    /** The shop's goods at its own prices, newest first, whose name holds the keyword; page (from 1) of pageSize. */
    private Reply goods(Request req) {
        Data data = req.data();
        if (req.store() == null) {
            return notLoggedIn();
        }
        String key = req.param("keyword", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> held = data.findAll("shopGoods", "storeid", req.storeId());
        for (int i = held.size() - 1; i >= 0; i--) {
            JSONObject goods = data.find("goods", "id", held.get(i).get("productId"));
            if (goods != null && goods.getString("productName").toLowerCase().contains(key)) {
                JSONObject row = new JSONObject(true);
                row.putAll(goods);
                row.put("id", goods.getString("id"));
                row.put("productPrice", held.get(i).getString("productPrice"));
                rows.add(row);
            }
        }
        int size = Math.max(1, req.intParam("pageSize", 20));
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            out.add(rows.get(i));
        }
        return Reply.ok(out);
    }

    private Reply deleteGoods(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        JSONObject held = CatalogApi.shopGoods(req.data(), req.storeId(), req.param("productId", ""));
        if (held == null) {
            return Reply.fail("1002", "This goods is not in your shop");
        }
        req.data().list("shopGoods").remove(held);
        return Reply.ok(null, "Deleted");
    }

    private Reply updatePrice(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        JSONObject held = CatalogApi.shopGoods(req.data(), req.storeId(), req.param("productId", ""));
        if (held == null) {
            return Reply.fail("1002", "This goods is not in your shop");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(req.param("price", "").trim());
        } catch (NumberFormatException e) {
            price = BigDecimal.ZERO;
        }
        if (price.signum() <= 0) {
            return Reply.fail("1003", "Please enter a price above 0");
        }
        held.put("productPrice", price.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return Reply.ok(null, "The price has been changed");
    }

    /** The shop's orders, newest first, as LogisticsAdapter reads them. */
    private Reply orders(Request req) {
        Data data = req.data();
        if (req.store() == null) {
            return notLoggedIn();
        }
        List<JSONObject> all = orders(data, req.storeId());
        all.sort((a, b) -> Integer.compare(a.getIntValue("daysAgo"), b.getIntValue("daysAgo")));
        JSONArray out = new JSONArray();
        for (JSONObject o : all) {
            JSONObject goods = data.find("goods", "id", o.get("productId"));
            JSONObject row = new JSONObject(true);
            row.put("id", o.get("id"));
            row.put("product", goods == null ? "" : goods.getString("productName"));
            row.put("productImage_300_300", goods == null ? "" : goods.getString("productImage_300_300"));
            row.put("productPrice", o.getString("productPrice"));
            row.put("deliveryAddress", o.getString("deliveryAddress"));
            out.add(row);
        }
        return Reply.ok(out);
    }

    /** The people who bought from the shop (by phone), with their number of orders and the amount spent. */
    private Reply customers(Request req) {
        if (req.store() == null) {
            return notLoggedIn();
        }
        Map<String, JSONObject> byPhone = new LinkedHashMap<>();
        for (JSONObject o : orders(req.data(), req.storeId())) {
            JSONObject c = byPhone.get(o.getString("customerPhone"));
            if (c == null) {
                c = new JSONObject(true);
                c.put("name", o.getString("customerName"));
                c.put("phone", o.getString("customerPhone"));
                c.put("orderCount", 0);
                c.put("amount", "0.00");
                byPhone.put(o.getString("customerPhone"), c);
            }
            c.put("orderCount", c.getIntValue("orderCount") + 1);
            c.put("amount", new BigDecimal(c.getString("amount")).add(new BigDecimal(o.getString("productPrice"))).toPlainString());
        }
        return Reply.ok(new JSONArray(new ArrayList<Object>(byPhone.values())));
    }
}
