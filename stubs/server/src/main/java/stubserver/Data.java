package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * The server's in-memory state, seeded from stubserver/seed.json at each start: one JSON object whose top-level
 * keys each hold a list (accounts, stores, categories, goods, ...) or an object. An area adds its own top-level
 * keys (in the seed, or created empty by list/obj on first use); rows of lists have an "id".
 * "@BASE@" in the seed stands for the server's URL, so the file URLs it hands out reach it.
 */
public final class Data {
    private final JSONObject root;
    private final String baseUrl;

    private Data(JSONObject root, String baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
    }

    static Data load(String baseUrl) throws IOException {
        try (InputStream in = Data.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("stubserver/seed.json is not on the class path");
            }
            String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8).replace("@BASE@", baseUrl);
            return new Data(JSON.parseObject(text, Feature.OrderedField), baseUrl);
        }
    }

    public String baseUrl() {
        return baseUrl;
    }

    public JSONObject root() {
        return root;
    }

    /** The top-level list of that key, created empty when missing. */
    public JSONArray list(String key) {
        JSONArray a = root.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            root.put(key, a);
        }
        return a;
    }

    /** The top-level object of that key, created empty when missing. */
    public JSONObject obj(String key) {
        JSONObject o = root.getJSONObject(key);
        if (o == null) {
            o = new JSONObject(true);
            root.put(key, o);
        }
        return o;
    }

    /** The first row of list(key) whose field equals value (compared as text), or null. */
    public JSONObject find(String key, String field, Object value) {
        List<JSONObject> all = findAll(key, field, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The rows of list(key) whose field equals value (compared as text). */
    public List<JSONObject> findAll(String key, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        if (value == null) {
            return out;
        }
        for (int i = 0; i < list(key).size(); i++) {
            JSONObject row = list(key).getJSONObject(i);
            if (row != null && Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Appends the row to list(key), giving it the next "id" when it has none; returns it. */
    public JSONObject add(String key, JSONObject row) {
        if (!row.containsKey("id")) {
            row.put("id", nextId(key));
        }
        list(key).add(row);
        return row;
    }

    /** Removes the rows of list(key) whose field equals value; true when any was removed. */
    public boolean remove(String key, String field, Object value) {
        return list(key).removeAll(findAll(key, field, value));
    }

    /** One more than the largest numeric "id" in list(key) (1 for an empty list). */
    public int nextId(String key) {
        int max = 0;
        for (int i = 0; i < list(key).size(); i++) {
            Integer id = list(key).getJSONObject(i).getInteger("id");
            if (id != null && id > max) {
                max = id;
            }
        }
        return max + 1;
    }

    // The accounts and their shops: accounts[] {phone, password, storeid, OAuthType{QQ,SinaWeibo,Wechat}, ...},
    // stores[] {id, storeName, storeLogo, ...}.

    public JSONObject accountByPhone(String phone) {
        return find("accounts", "phone", phone);
    }

    /** The account whose OAuthType binds that platform ("QQ", "SinaWeibo", "Wechat") to the open id, or null. */
    public JSONObject accountByOauth(String platformName, String openId) {
        if (platformName == null || openId == null || openId.isEmpty()) {
            return null;
        }
        for (int i = 0; i < list("accounts").size(); i++) {
            JSONObject a = list("accounts").getJSONObject(i);
            JSONObject oauth = a.getJSONObject("OAuthType");
            if (oauth != null && openId.equals(oauth.getString(platformName))) {
                return a;
            }
        }
        return null;
    }

    /** The shop of that id, or null. */
    public JSONObject store(String storeid) {
        return find("stores", "id", storeid);
    }

    /** The account owning the shop of that id, or null. */
    public JSONObject accountOfStore(String storeid) {
        return find("accounts", "storeid", storeid);
    }
}
