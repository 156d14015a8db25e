package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * Login: /StoreServer/Login/UserLogin with `username` + `password` (the phone and its password), or with the
 * third-party fields `oauthOpenId`, `oauthToken`, `oauthName` ("QQ", "SinaWeibo", "Wechat"): an open id no
 * account has bound gives ResultCode "1012".
 */
public class LoginApi implements Api {
    public static final String OAUTH_UNBOUND = "1012";

    @Override
    public void register(StubServer s) {
        s.on("/StoreServer/Login/UserLogin", this::login);
    }

    private Reply login(Request req) {
        Data data = req.data();
        String openId = req.param("oauthOpenId", "");
        JSONObject account;
        if (!openId.isEmpty()) {
            account = data.accountByOauth(req.param("oauthName"), openId);
            if (account == null) {
                return Reply.fail(OAUTH_UNBOUND, "This account is not bound to a phone number yet");
            }
        } else {
            String phone = req.param("username", "").trim();
            String password = req.param("password", "");
            if (phone.isEmpty() || password.isEmpty()) {
                return Reply.fail("1001", "Please enter the phone number and the password");
            }
            account = data.accountByPhone(phone);
            if (account == null) {
                return Reply.fail("1002", "This phone number is not registered");
            }
            if (!password.equals(account.getString("password"))) {
                return Reply.fail("1003", "Wrong password");
            }
        }
        return Reply.ok(loginData(data, account), "Login successful");
    }

    /**
     * What a login (or a register) replies as Data: the account's shop object itself (id = storeid, storeName,
     * storeLogo, storeUrl, Gonggao, StoreBackgroundImg, shopLevel, saleAmount, sales {myorderrate}, ...), plus
     * "storeid", "username" (the phone), and "myshop" (the shop object again, for readers that take it from
     * there). A copy: changing it changes nothing on the server.
     */
    public static JSONObject loginData(Data data, JSONObject account) {
        JSONObject out = new JSONObject(true);
        JSONObject shop = data.store(account.getString("storeid"));
        if (shop != null) {
            out.putAll(copy(shop));
            out.put("myshop", copy(shop));
        }
        out.put("storeid", account.getString("storeid"));
        out.put("username", account.getString("phone"));
        return out;
    }

    private static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString(), Feature.OrderedField);
    }
}
