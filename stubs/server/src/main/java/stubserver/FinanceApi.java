package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * The wallet: the index (money, diamonds, card counts, bank and identity states), the balance, money records and
 * diamond records by page (newest first), withdraw, phone recharge, coupons, the financial product's page.
 * Data: list "finance" (a row per shop: storeid, available_money, assets_freeze_money, already_withdraw_money,
 * gem_num, financial_id), "financeRecords" and "diamondRecords" (rows with storeid and the keys the screens
 * read), "coupons" (storeid of the owner, or 0 for those still to get), "financials" {id, name, url}.
 * The bank and identity states are CardApi's store ints isbank, isbank_id, isidentity.
 */
public class FinanceApi implements Api {
    /** Withdrawals: at least this much. */
    static final BigDecimal MIN_WITHDRAW = new BigDecimal(50);
    static final int TYPE_INCOME = 1, TYPE_RECHARGE = 2, TYPE_WITHDRAW = 3;

    @Override
    public void register(StubServer s) {
        s.on("/FinanceServer/Finance/GainFinanceIndex", this::index);
        s.on("/FinanceServer/Finance/GainFinanceBalance", this::balance);
        s.on("/FinanceServer/Finance/GainFinanceUrl", this::financeUrl);
        s.on("/FinanceServer/Finance/GainFinanceRecords", req -> page(req, "financeRecords"));
        s.on("/FinanceServer/Finance/GainDiamondRecords", req -> page(req, "diamondRecords"));
        s.on("/FinanceServer/Finance/WithdrawCash", this::withdraw);
        s.on("/FinanceServer/Finance/PhoneRecharge", this::recharge);
        s.on("/FinanceServer/Finance/GainCoupons", this::coupons);
    }

    /** The shop's money row, made (all zero) when it has none. */
    static JSONObject account(Data data, String storeid) {
        JSONObject row = data.find("finance", "storeid", storeid);
        if (row == null) {
            row = new JSONObject(true);
            row.put("storeid", Integer.valueOf(storeid));
            row.put("available_money", BigDecimal.ZERO);
            row.put("assets_freeze_money", BigDecimal.ZERO);
            row.put("already_withdraw_money", BigDecimal.ZERO);
            row.put("gem_num", 0);
            data.list("finance").add(row);
        }
        return row;
    }

    /** Adds the amount to the shop's available money and writes an income record (e.g. a micro card moved in). */
    public static void credit(Data data, String storeid, BigDecimal amount, String title) {
        JSONObject acc = account(data, storeid);
        acc.put("available_money", money(acc, "available_money").add(amount));
        addRecord(data, storeid, title, title, amount, "Card", TYPE_INCOME, 4);
    }

    private static BigDecimal money(JSONObject row, String key) {
        BigDecimal v = row.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static String text(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal total(JSONObject acc) {
        return money(acc, "available_money").add(money(acc, "assets_freeze_money")).add(money(acc, "already_withdraw_money"));
    }

    private static void addRecord(Data data, String storeid, String org, String desc, BigDecimal amount,
                                  String mode, int type, int audit) {
        JSONObject acc = account(data, storeid);
        JSONObject r = new JSONObject(true);
        int id = data.nextId("financeRecords");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        r.put("id", id);
        r.put("storeid", acc.get("storeid"));
        r.put("org_name", org);
        r.put("org_id", String.valueOf(type));
        r.put("item_desc", desc);
        r.put("item_amount", text(amount));
        r.put("trans_orderno", "T" + now.replaceAll("\\D", "") + id);
        r.put("business_orderno", "B" + now.replaceAll("\\D", "") + id);
        r.put("trade_mode_name", mode);
        r.put("trans_time", now);
        r.put("finance_balance", text(money(acc, "available_money")));
        r.put("trans_type", type);
        r.put("audit_status", audit);
        data.list("financeRecords").add(r);
    }

    private static int storeInt(JSONObject store, String key) {
        Integer v = store.getInteger(key);
        return v == null ? 0 : v;
    }

    private Reply index(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return Reply.fail("1008", "Please log in first");
        }
        Data data = req.data();
        JSONObject acc = account(data, req.storeId());
        JSONObject out = new JSONObject(true);
        out.put("isidentity", storeInt(store, "isidentity"));
        out.put("isbank", storeInt(store, "isbank"));
        out.put("isbank_id", storeInt(store, "isbank_id"));
        JSONObject financial = data.find("financials", "id", acc.get("financial_id"));
        out.put("financial_id", financial == null ? "" : financial.getString("id"));
        out.put("financial_name", financial == null ? "" : financial.getString("name"));
        out.put("total_money", text(total(acc)));
        out.put("available_money", text(money(acc, "available_money")));
        out.put("shoppingcard_num", data.findAll("shopCards", "storeid", req.storeId()).size());
        out.put("coupons_num", data.findAll("coupons", "storeid", req.storeId()).size());
        out.put("gem_num", storeInt(acc, "gem_num"));
        return Reply.ok(out);
    }

    private Reply balance(Request req) {
        if (req.store() == null) {
            return Reply.fail("1008", "Please log in first");
        }
        JSONObject acc = account(req.data(), req.storeId());
        JSONObject out = new JSONObject(true);
        out.put("total_money", text(total(acc)));
        out.put("available_money", text(money(acc, "available_money")));
        out.put("assets_freeze_money", text(money(acc, "assets_freeze_money")));
        out.put("already_withdraw_money", text(money(acc, "already_withdraw_money")));
        return Reply.ok(out);
    }

    private Reply financeUrl(Request req) {
        JSONObject financial = req.data().find("financials", "id", req.param("financial_id"));
        if (financial == null) {
            return Reply.fail("1001", "No such financial product");
        }
        return Reply.ok(financial.getString("url"));
    }

    /** The shop's rows of that list, newest first: page (from 1) of pageSize rows; an empty page says so. */
    private Reply page(Request req, String key) {
        if (req.store() == null) {
            return Reply.fail("1008", "Please log in first");
        }
        List<JSONObject> rows = req.data().findAll(key, "storeid", req.storeId());
        int size = Math.max(1, req.intParam("pageSize", 10));
        int from = (Math.max(1, req.intParam("page", 1)) - 1) * size;
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1 - from; i >= 0 && out.size() < size; i--) {
            JSONObject r = (JSONObject) rows.get(i).clone();
            r.remove("id");
            r.remove("storeid");
            out.add(r);
        }
        return Reply.ok(out, out.isEmpty() ? "No more records" : "Success");
    }

    private static BigDecimal amount(Request req) {
        try {
            return new BigDecimal(req.param("amount", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Moves the amount from the available to the frozen money until the withdrawal is audited. */
    private Reply withdraw(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return Reply.fail("1008", "Please log in first");
        }
        if (storeInt(store, "isbank") != 4 || storeInt(store, "isidentity") != 2) {
            return Reply.fail("1020", "Bind a bank card and pass the real-name check first");
        }
        JSONObject acc = account(req.data(), req.storeId());
        BigDecimal amount = amount(req);
        if (amount == null || amount.compareTo(MIN_WITHDRAW) < 0) {
            return Reply.fail("1021", "At least 50 can be withdrawn");
        }
        if (amount.compareTo(money(acc, "available_money")) > 0) {
            return Reply.fail("1022", "Not enough available money");
        }
        acc.put("available_money", money(acc, "available_money").subtract(amount));
        acc.put("assets_freeze_money", money(acc, "assets_freeze_money").add(amount));
        addRecord(req.data(), req.storeId(), "Withdrawal", "Withdrawal to bank card", amount.negate(), "Bank card",
                TYPE_WITHDRAW, 0);
        return Reply.ok(null, "Withdrawal of " + text(amount) + " submitted");
    }

    /** Pays a phone top-up from the available money. */
    private Reply recharge(Request req) {
        if (req.store() == null) {
            return Reply.fail("1008", "Please log in first");
        }
        String phone = req.param("phone", "").replaceAll("[\\s-]", "");
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        }
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("1023", "Please enter a valid phone number");
        }
        JSONObject acc = account(req.data(), req.storeId());
        BigDecimal amount = amount(req);
        if (amount == null || amount.signum() <= 0) {
            return Reply.fail("1024", "Please choose an amount");
        }
        if (amount.compareTo(money(acc, "available_money")) > 0) {
            return Reply.fail("1022", "Not enough available money");
        }
        acc.put("available_money", money(acc, "available_money").subtract(amount));
        addRecord(req.data(), req.storeId(), "Phone top-up", "Top-up of " + phone, amount.negate(), "Balance",
                TYPE_RECHARGE, 4);
        return Reply.ok(null, "Topped up " + text(amount) + " to " + phone);
    }

    /** type 1: the shop's coupons; 0: those it can still get. */
    private Reply coupons(Request req) {
        if (req.store() == null) {
            return Reply.fail("1008", "Please log in first");
        }
        String owner = "1".equals(req.param("type")) ? req.storeId() : "0";
        JSONArray out = new JSONArray();
        for (JSONObject c : req.data().findAll("coupons", "storeid", owner)) {
            JSONObject r = (JSONObject) c.clone();
            r.remove("id");
            r.remove("storeid");
            out.add(r);
        }
        return Reply.ok(out);
    }
}
