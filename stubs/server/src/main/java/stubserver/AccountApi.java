package stubserver;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * Accounts: SMS codes (5 digits, to the log and StubServer.lastSmsCode), VerifyAccount, sign-up
 * (RegisterStoreForZqzb: a new account and its shop, bound to the platform's open id when the sign-in came
 * from one), password reset by code, password change, and binding or unbinding a platform after login.
 */
public class AccountApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/StoreServer/Store/SendSmsCode", this::sendSmsCode);
        s.on("/StoreServer/Store/VerifySmsCode", this::verifySmsCode);
        s.on("/StoreServer/Store/VerifyAccount", this::verifyAccount);
        s.on("/StoreServer/Store/RegisterStoreForZqzb", this::register);
        s.on("/StoreServer/Store/ResetPassword", this::resetPassword);
        s.on("/StoreServer/Store/ChangePassword", this::changePassword);
        s.on("/StoreServer/Store/BindingOrUnOauthAfterLogin", this::bindOauth);
    }

    /** type "1": a code to sign up (the phone must be new); "2": a code to reset the password (it must be known). */
    private Reply sendSmsCode(Request req) {
        String phone = req.param("phonenumber", "");
        boolean known = req.data().accountByPhone(phone) != null;
        if (phone.isEmpty()) {
            return Reply.fail("1001", "Please enter the phone number");
        }
        if ("1".equals(req.param("type")) && known) {
            return Reply.fail("1005", "This phone number is already registered");
        }
        if ("2".equals(req.param("type")) && !known) {
            return Reply.fail("1002", "This phone number is not registered");
        }
        req.server().sendSmsCode(phone);
        return Reply.ok(null, "The code has been sent");
    }

    private Reply verifySmsCode(Request req) {
        if (!codeMatches(req)) {
            return Reply.fail("1004", "Wrong verification code");
        }
        return Reply.ok(null, "Code accepted");
    }

    private Reply verifyAccount(Request req) {
        JSONObject account = req.data().accountByPhone(req.param("username", "").trim());
        if (account == null || !account.getString("password").equals(req.param("password"))) {
            return Reply.fail("1003", "Wrong phone number or password");
        }
        return Reply.ok(LoginApi.loginData(req.data(), account), "Login successful");
    }

    private Reply register(Request req) {
        Data data = req.data();
        String phone = req.param("phonenumber", "");
        String password = req.param("password", "");
        String openId = req.param("oauthOpenId", "");
        String platform = req.param("oauthName", "");
        if (!codeMatches(req)) {
            return Reply.fail("1004", "Wrong verification code");
        }
        if (data.accountByPhone(phone) != null) {
            return Reply.fail("1005", "This phone number is already registered");
        }
        if (!password.equals(req.param("checkpassword")) || password.length() < 6 || password.length() > 16) {
            return Reply.fail("1006", "The password must be 6 to 16 characters, typed twice alike");
        }
        if (data.accountByOauth(platform, openId) != null) {
            return Reply.fail("1007", "This " + platform + " account is bound to another phone");
        }
        JSONObject store = new JSONObject(true);
        int id = data.nextId("stores");
        store.put("id", id);
        store.put("storeName", req.param("nickName", phone) + "'s shop");
        store.put("storeLogo", req.param("userImage", data.baseUrl() + "/files/store_" + id + "_logo.png"));
        store.put("storeUrl", data.baseUrl() + "/files/store_" + id + ".html");
        store.put("Gonggao", "");
        store.put("StoreBackgroundImg", data.baseUrl() + "/files/store_" + id + "_bg.png");
        store.put("shopLevel", 1);
        store.put("saleAmount", "0.00");
        JSONObject sales = new JSONObject(true);
        sales.put("myorderrate", "0%");
        store.put("sales", sales);
        data.add("stores", store);

        JSONObject oauth = new JSONObject(true);
        oauth.put("QQ", "");
        oauth.put("SinaWeibo", "");
        oauth.put("Wechat", "");
        if (!openId.isEmpty()) {
            oauth.put(platform, openId);
        }
        JSONObject account = new JSONObject(true);
        account.put("phone", phone);
        account.put("password", password);
        account.put("storeid", id);
        account.put("name", req.param("nickName", ""));
        account.put("gender", "");
        account.put("OAuthType", oauth);
        data.add("accounts", account);
        return Reply.ok(LoginApi.loginData(data, account), "Registered");
    }

    private Reply resetPassword(Request req) {
        JSONObject account = req.data().accountByPhone(req.param("phonenumber"));
        String password = req.param("password", "");
        if (account == null) {
            return Reply.fail("1002", "This phone number is not registered");
        }
        if (!codeMatches(req)) {
            return Reply.fail("1004", "Wrong verification code");
        }
        if (password.length() < 6 || password.length() > 16) {
            return Reply.fail("1006", "The password must be 6 to 16 characters");
        }
        account.put("password", password);
        return Reply.ok(null, "The password has been reset");
    }

    private Reply changePassword(Request req) {
        JSONObject account = req.account();
        String password = req.param("password", "");
        if (account == null) {
            return Reply.fail("1008", "Please log in first");
        }
        if (!account.getString("password").equals(req.param("oldpassword"))) {
            return Reply.fail("1003", "The old password is wrong");
        }
        if (password.length() < 6 || password.length() > 16) {
            return Reply.fail("1006", "The new password must be 6 to 16 characters");
        }
        account.put("password", password);
        return Reply.ok(null, "The password has been changed");
    }

    /** status "0" binds the platform's open id to the logged-in account, "1" unbinds it. */
    private Reply bindOauth(Request req) {
        JSONObject account = req.account();
        String platform = req.param("oauthName", "");
        String openId = req.param("oauthOpenId", "");
        if (account == null) {
            return Reply.fail("1008", "Please log in first");
        }
        JSONObject oauth = account.getJSONObject("OAuthType");
        if (!oauth.containsKey(platform) || openId.isEmpty()) {
            return Reply.fail("1001", "Unknown platform account");
        }
        if ("1".equals(req.param("status"))) {
            oauth.put(platform, "");
            return Reply.ok(null, "Unbound");
        }
        JSONObject owner = req.data().accountByOauth(platform, openId);
        if (owner != null && owner != account) {
            return Reply.fail("1007", "This " + platform + " account is bound to another phone");
        }
        oauth.put(platform, openId);
        return Reply.ok(null, "Bound");
    }

    private static boolean codeMatches(Request req) {
        String code = req.server().lastSmsCode(req.param("phonenumber", ""));
        return code != null && code.equals(req.param("smscode"));
    }
}
