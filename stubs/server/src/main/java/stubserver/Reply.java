package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

/** Part of the small stand-in back end (stubs/server). A reply in the app's envelope {"ResultCode":"1000"|other,"Message":...,"Data":...}. */
public final class Reply {
    public static final String OK = "1000";

    private final JSONObject body = new JSONObject(true);

    private Reply(String code, String message, Object data) {
        body.put("ResultCode", code);
        body.put("Message", message);
        body.put("Data", data);
    }

    public static Reply ok(Object data) {
        return new Reply(OK, "Success", data);
    }

    public static Reply ok(Object data, String message) {
        return new Reply(OK, message, data);
    }

    public static Reply fail(String code, String message) {
        return new Reply(code, message, null);
    }

    /** Adds a key beside the envelope's (for the few replies read at the top level). */
    public Reply put(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public String toJson() {
        return JSON.toJSONString(body, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }
}
