package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Part of the small stand-in back end (stubs/server), in memory.
 * Tasks (the open ones, one task, taking it), wishes (add with picture paths, the owner's list,
 * comments), group buys (the owner's, one with its members) and the function intro.
 * State: tasks[] {Id, Title, Reward, EndTime, Desc, takenBy[storeid]}, wishes[] (made here),
 * groupBuys[] {Group_Guid, ..., Status, members[storeid]}, functionIntro {appName, updatetime, description}.
 */
public class TaskApi implements Api {

    @Override
    public void register(StubServer s) {
        s.on("/StoreServer/Task/GainUnReceiveTaskList", this::openTasks);
        s.on("/StoreServer/Task/GainTaskDetail", this::taskDetail);
        s.on("/StoreServer/Task/ReceiveTask", this::receiveTask);
        s.on("/StoreServer/Wish/AddWish", this::addWish);
        s.on("/StoreServer/Wish/GainMyWishes", this::myWishes);
        s.on("/StoreServer/Wish/CommentWish", this::commentWish);
        s.on("/StoreServer/GroupBuy/GainMyGroupBuys", this::myGroupBuys);
        s.on("/StoreServer/GroupBuy/GainGroupBuyDetail", this::groupBuyDetail);
        s.on("/StoreServer/Store/GainFunctionIntro", this::functionIntro);
    }

    private static JSONObject taskRow(JSONObject t, String storeid) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[] { "Id", "Title", "Reward", "EndTime", "Desc" }) {
            row.put(k, t.get(k));
        }
        row.put("Received", taken(t, storeid) ? 1 : 0);
        return row;
    }

    private static boolean taken(JSONObject task, String storeid) {
        JSONArray by = task.getJSONArray("takenBy");
        return by != null && storeid != null && by.contains(storeid);
    }

    /** The tasks the shop has not taken yet. */
    private Reply openTasks(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in first");
        }
        JSONArray out = new JSONArray();
        JSONArray tasks = req.data().list("tasks");
        for (int i = 0; i < tasks.size(); i++) {
            if (!taken(tasks.getJSONObject(i), req.storeId())) {
                out.add(taskRow(tasks.getJSONObject(i), req.storeId()));
            }
        }
        return Reply.ok(out);
    }

    private Reply taskDetail(Request req) {
        JSONObject t = req.data().find("tasks", "Id", req.param("taskId"));
        if (t == null) {
            return Reply.fail("1003", "No such task");
        }
        return Reply.ok(taskRow(t, req.storeId()));
    }

    private Reply receiveTask(Request req) {
        JSONObject t = req.data().find("tasks", "Id", req.param("taskId"));
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in first");
        }
        if (t == null) {
            return Reply.fail("1003", "No such task");
        }
        if (taken(t, req.storeId())) {
            return Reply.fail("1004", "You have already taken this task");
        }
        if (t.getJSONArray("takenBy") == null) {
            t.put("takenBy", new JSONArray());
        }
        t.getJSONArray("takenBy").add(req.storeId());
        return Reply.ok(taskRow(t, req.storeId()), "Task taken");
    }

    private Reply addWish(Request req) {
        if (req.store() == null) {
            return Reply.fail("1002", "Please log in first");
        }
        String content = req.param("content", "").trim();
        String images = req.param("images", "").trim();
        if (content.isEmpty()) {
            return Reply.fail("1001", "Please write your wish");
        }
        if (images.isEmpty()) {
            return Reply.fail("1001", "Please add at least one picture");
        }
        JSONObject wish = new JSONObject(true);
        wish.put("Id", String.valueOf(req.data().nextId("wishes")));
        wish.put("storeid", req.storeId());
        wish.put("OwnerName", req.param("ownerName", ""));
        wish.put("Content", content);
        wish.put("Images", new JSONArray(java.util.Arrays.<Object>asList((Object[]) images.split(","))));
        wish.put("ProductId", req.param("productId", ""));
        wish.put("ProductName", req.param("productName", ""));
        wish.put("AddTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
        wish.put("Comments", new JSONArray());
        req.data().add("wishes", wish);
        return Reply.ok(wishRow(wish), "Your wish is published");
    }

    private static JSONObject wishRow(JSONObject w) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[] { "Id", "Content", "Images", "ProductName", "AddTime" }) {
            row.put(k, w.get(k));
        }
        row.put("CommentCount", w.getJSONArray("Comments").size());
        return row;
    }

    /** The shop's wishes, newest first. */
    private Reply myWishes(Request req) {
        JSONArray out = new JSONArray();
        List<JSONObject> mine = req.data().findAll("wishes", "storeid", req.storeId());
        for (int i = mine.size() - 1; i >= 0; i--) {
            out.add(wishRow(mine.get(i)));
        }
        return Reply.ok(out);
    }

    /** params wallId, content, type, touserid. */
    private Reply commentWish(Request req) {
        JSONObject wish = req.data().find("wishes", "Id", req.param("wallId"));
        if (wish == null) {
            return Reply.fail("1003", "No such wish");
        }
        String content = req.param("content", "").trim();
        if (content.isEmpty()) {
            return Reply.fail("1001", "Please write a comment");
        }
        JSONObject c = new JSONObject(true);
        c.put("storeid", req.storeId());
        c.put("touserid", req.param("touserid", "0"));
        c.put("Content", content);
        wish.getJSONArray("Comments").add(c);
        return Reply.ok(wishRow(wish), "Comment sent");
    }


    /** The group buys the shop has joined. */
    private Reply myGroupBuys(Request req) {
        JSONArray out = new JSONArray();
        JSONArray all = req.data().list("groupBuys");
        for (int i = 0; i < all.size(); i++) {
            JSONObject g = all.getJSONObject(i);
            if (g.getJSONArray("members").contains(req.storeId())) {
                out.add(handOut(req, g));
            }
        }
        return Reply.ok(out);
    }

    /** The group buy as handed out (without its members); its page (title, prices, end date) is written where its H5GroupUrl points. */
    private static JSONObject handOut(Request req, JSONObject g) {
        JSONObject row = new JSONObject(true);
        row.putAll(g);
        row.remove("members");
        String url = g.getString("H5GroupUrl");
        if (url != null && url.contains("/files/")) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + g.getString("Article_Title") + "</title></head><body><h1>"
                    + g.getString("Article_Title") + "</h1><img src=\"" + g.getString("Article_Img_X") + "\"><p>¥" + g.getString("Group_Price")
                    + " (¥" + g.getString("Article_Market_Price") + ")</p><p>Ends " + g.getString("Group_Enddate") + "</p></body></html>";
            req.server().putFile(url.substring(url.indexOf("/files/") + "/files/".length()), page.getBytes(StandardCharsets.UTF_8));
        }
        return row;
    }

    /** One group buy and its members' shop names. */
    private Reply groupBuyDetail(Request req) {
        JSONObject g = req.data().find("groupBuys", "Group_Guid", req.param("guid"));
        if (g == null) {
            return Reply.fail("1003", "No such group buy");
        }
        JSONObject out = handOut(req, g);
        JSONArray names = new JSONArray();
        JSONArray members = g.getJSONArray("members");
        for (int i = 0; i < members.size(); i++) {
            JSONObject store = req.data().store(members.getString(i));
            names.add(store == null ? members.getString(i) : store.getString("storeName"));
        }
        out.put("Members", names);
        return Reply.ok(out);
    }

    /** The notes of the newest version for the system ("sysflage") asked. */
    private Reply functionIntro(Request req) {
        JSONObject intro = req.data().obj("functionIntro").getJSONObject(req.param("sysflage", "1"));
        if (intro == null) {
            return Reply.fail("1003", "No notes for this system");
        }
        return Reply.ok(intro);
    }
}
