package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * Bank card, real name, shop (micro) cards and pickup cards of the current shop.
 * <ul>
 * <li>Bank cards: list "bankcards" {id, storeid, accountholder, bankType, bankCardcode, bankName, bankSubbranch,
 * province, city, Area}. Binding takes the form's "area" and keeps it as "Area" (the key the screens read); it
 * sets the store's "isbank" to 1 (approval pending) and "isbank_id" to the card's id.</li>
 * <li>Real name: list "realnames" {id, storeid, realName, idNum, idCorrectsidePicture, idOppositePicture} (picture
 * paths "/upload/..."; handed out as full URLs); a submission sets the store's "isidentity" to 1.</li>
 * <li>Shop cards: list "shopCards" {id, cardid, password, balance, valid ("1" usable, "2" frozen), exptime,
 * storeid}; moving a card's balance into the account (FinanceApi.credit) empties it and ties it to the shop.</li>
 * <li>Pickup cards: list "pickupCards" {id, cardno, password, title, exptime, storeid}; adding one by number and
 * password ties it to the shop.</li>
 * </ul>
 */
public class CardApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/FinanceServer/Finance/GainBindBankList", this::bankList);
        s.on("/FinanceServer/Finance/GainBindBankById", this::bankById);
        s.on("/FinanceServer/Finance/SetBindBank", this::setBindBank);
        s.on("/StoreServer/Store/RealNameAuthentication", this::realName);
        s.on("/StoreServer/Store/GainRealNameAuthentication", this::gainRealName);
        s.on("/FinanceServer/Finance/GainShoppingcardList", this::shopCards);
        s.on("/FinanceServer/Finance/CheckShoppingcard", this::checkShopCard);
        s.on("/FinanceServer/Finance/CommitShoppingcardBalance", this::commitShopCard);
        s.on("/StoreServer/Store/GainPickupCardList", this::pickupCards);
        s.on("/StoreServer/Store/BindPickupCard", this::bindPickupCard);
    }

    private static final String[] BANK_FIELDS = {"accountholder", "bankType", "bankCardcode", "bankName", "bankSubbranch", "province", "city", "area"};

    private Reply bankList(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in");
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : req.data().findAll("bankcards", "storeid", req.storeId())) {
            out.add(withoutStore(card));
        }
        return Reply.ok(out);
    }

    private static JSONObject bankCard(Request req, Object id) {
        JSONObject card = req.data().find("bankcards", "id", id);
        return card != null && String.valueOf(card.get("storeid")).equals(req.storeId()) ? card : null;
    }

    private Reply bankById(Request req) {
        JSONObject card = bankCard(req, req.param("id"));
        return card == null ? Reply.fail("1002", "No such bank card") : Reply.ok(withoutStore(card));
    }

    private static JSONObject withoutStore(JSONObject row) {
        JSONObject out = new JSONObject(true);
        out.putAll(row);
        out.remove("storeid");
        return out;
    }

    private Reply setBindBank(Request req) {
        JSONObject store = req.store();
        if (store == null) {
            return Reply.fail("1002", "Please log in");
        }
        JSONObject form = JSON.parseObject(req.param("json", "{}"));
        for (String f : BANK_FIELDS) {
            if (form.getString(f) == null || form.getString(f).trim().isEmpty()) {
                return Reply.fail("1001", "Please fill in " + f);
            }
        }
        if (!form.getString("bankCardcode").matches("\\d{12,20}")) {
            return Reply.fail("1001", "The card number must be 12 to 20 digits");
        }
        JSONObject card = bankCard(req, form.getIntValue("id"));
        if (card == null) {
            card = req.data().add("bankcards", new JSONObject(true));
            card.put("storeid", store.get("id"));
        }
        for (String f : BANK_FIELDS) {
            card.put("area".equals(f) ? "Area" : f, form.getString(f).trim());
        }
        store.put("isbank", 1);
        store.put("isbank_id", card.getIntValue("id"));
        return Reply.ok(card.getIntValue("id"), "Your bank card has been submitted");
    }

    private Reply realName(Request req) {
        JSONObject store = req.store();
        JSONObject form = JSON.parseObject(req.param("json", "{}"));
        if (store == null || !req.storeId().equals(form.getString("storemasterguid"))) {
            return Reply.fail("1002", "Please log in");
        }
        if (store.getIntValue("isidentity") == 1 || store.getIntValue("isidentity") == 2) {
            return Reply.fail("1003", "Your real name is already being checked or checked");
        }
        if (!String.valueOf(form.getString("idNum")).matches("\\d{17}[\\dXx]")) {
            return Reply.fail("1001", "The ID number must be 18 characters");
        }
        for (String f : new String[]{"realName", "idCorrectsidePicture", "idOppositePicture"}) {
            if (form.getString(f) == null || !form.getString(f).startsWith(f.equals("realName") ? "" : "/upload/")) {
                return Reply.fail("1001", "Please fill in " + f);
            }
        }
        JSONObject row = req.data().find("realnames", "storeid", req.storeId());
        if (row == null) {
            row = req.data().add("realnames", new JSONObject(true));
            row.put("storeid", store.get("id"));
        }
        for (String f : new String[]{"realName", "idNum", "idCorrectsidePicture", "idOppositePicture"}) {
            row.put(f, form.getString(f));
        }
        store.put("isidentity", 1);
        return Reply.ok(row.getIntValue("id"), "Your real-name check has been submitted");
    }

    private Reply gainRealName(Request req) {
        JSONObject row = req.data().find("realnames", "storeid", req.storeId());
        if (row == null) {
            return Reply.fail("1002", "No real-name submission yet");
        }
        JSONObject out = withoutStore(row);
        out.put("idCorrectsidePicture", req.data().baseUrl() + row.getString("idCorrectsidePicture"));
        out.put("idOppositePicture", req.data().baseUrl() + row.getString("idOppositePicture"));
        return Reply.ok(out);
    }


    private Reply shopCards(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in");
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : req.data().findAll("shopCards", "storeid", req.storeId())) {
            out.add(shopCardView(card));
        }
        return out.isEmpty() ? Reply.fail("1004", "You have no micro card yet") : Reply.ok(out);
    }

    private static JSONObject shopCardView(JSONObject card) {
        JSONObject v = new JSONObject(true);
        for (String f : new String[]{"cardid", "balance", "valid", "exptime"}) {
            v.put(f, card.get(f));
        }
        return v;
    }

    /** The card of that number and password that still holds money, or a refusal saying why not. */
    private static Object usableShopCard(Request req) {
        JSONObject card = req.data().find("shopCards", "cardid", req.param("cardno", ""));
        if (card == null || !card.getString("password").equals(req.param("cardpass"))) {
            return Reply.fail("1003", "Wrong card number or password");
        }
        if (!"1".equals(card.getString("valid"))) {
            return Reply.fail("1005", "This card is frozen");
        }
        if (card.getBigDecimal("balance").compareTo(new BigDecimal("0.01")) < 0) {
            return Reply.fail("1006", "This card has been used up");
        }
        return card;
    }

    private Reply checkShopCard(Request req) {
        Object card = usableShopCard(req);
        if (card instanceof Reply) {
            return (Reply) card;
        }
        JSONObject data = new JSONObject(true);
        data.put("cardno", ((JSONObject) card).getString("cardid"));
        data.put("remaining_sum", ((JSONObject) card).getString("balance"));
        return Reply.ok(data);
    }

    private Reply commitShopCard(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in");
        }
        Object found = usableShopCard(req);
        if (found instanceof Reply) {
            return (Reply) found;
        }
        JSONObject card = (JSONObject) found;
        BigDecimal amount = card.getBigDecimal("balance");
        FinanceApi.credit(req.data(), req.storeId(), amount, "Micro card " + card.getString("cardid"));
        card.put("balance", "0.00");
        card.put("storeid", req.store().get("id"));
        return Reply.ok("MC" + System.currentTimeMillis() + card.getString("cardid"), "Your account has been topped up by " + amount);
    }

    private Reply pickupCards(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in");
        }
        JSONArray out = new JSONArray();
        for (JSONObject card : req.data().findAll("pickupCards", "storeid", req.storeId())) {
            out.add(pickupView(card));
        }
        return Reply.ok(out);
    }

    private static JSONObject pickupView(JSONObject card) {
        JSONObject v = new JSONObject(true);
        for (String f : new String[]{"id", "cardno", "title", "exptime"}) {
            v.put(f, card.get(f));
        }
        return v;
    }

    private Reply bindPickupCard(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in");
        }
        JSONObject card = req.data().find("pickupCards", "cardno", req.param("cardno", "").trim());
        if (card == null || !card.getString("password").equals(req.param("cardpass"))) {
            return Reply.fail("1003", "Wrong card number or password");
        }
        if (card.get("storeid") != null) {
            return Reply.fail("1005", "This card has already been added");
        }
        card.put("storeid", req.store().get("id"));
        return Reply.ok(pickupView(card), "The card has been added");
    }
}
