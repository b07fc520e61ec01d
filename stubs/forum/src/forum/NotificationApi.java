package forum;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum stand-in's notifications ("api.forum"), counted for the session's member from state:
 * unread private messages ("privatemessages" {touserid, messageread}), visitor messages to him
 * ("visitormessages" {userid, postuserid, state "visible" or "moderation"}), friend requests to him
 * ("friendrequests" {userid asks relationid}), comments on his pictures ("picturecomments"
 * {userid, state, read}) and his subscriptions whose item has replies ("subscriptions", "activity").
 * Only the kinds he has are listed, each with its count as text and a phrase.
 */
class NotificationApi {

	static void register(ForumServer server) {
		server.handlers.put("api.forum", call -> {
			int me = call.userId();
			JSONArray items = new JSONArray();
			add(items, "pmunread", "Unread private messages", count(server, "privatemessages",
					m -> m.optInt("touserid") == me && m.optInt("messageread") == 0));
			add(items, "vmunreadcount", "Unread visitor messages", count(server, "visitormessages",
					m -> m.optInt("userid") == me && m.optInt("postuserid") != me && "visible".equals(m.optString("state"))));
			add(items, "vmmoderatedcount", "Visitor messages awaiting approval", count(server, "visitormessages",
					m -> m.optInt("userid") == me && "moderation".equals(m.optString("state"))));
			add(items, "friendreqcount", "Friend requests", count(server, "friendrequests",
					r -> r.optInt("relationid") == me));
			add(items, "pcunreadcount", "Unread picture comments", count(server, "picturecomments",
					c -> c.optInt("userid") == me && "visible".equals(c.optString("state")) && c.optInt("read") == 0));
			add(items, "pcmoderatedcount", "Picture comments awaiting approval", count(server, "picturecomments",
					c -> c.optInt("userid") == me && "moderation".equals(c.optString("state"))));
			add(items, "Subscription", "Subscriptions with new replies", count(server, "subscriptions",
					s -> s.optInt("userid") == me && replied(server, s.opt("activityid"))));
			int total = 0;
			for (int i = 0; i < items.length(); i++) {
				total += Integer.parseInt(items.getJSONObject(i).getString("total"));
			}
			return new JSONObject().put("notifications_total", total).put("notifications", items);
		});
	}

	private static int count(ForumServer server, String key, Predicate<JSONObject> test) throws JSONException {
		int count = 0;
		JSONArray list = server.list(key);
		for (int i = 0; i < list.length(); i++) {
			if (test.test(list.getJSONObject(i))) {
				count++;
			}
		}
		return count;
	}

	private static boolean replied(ForumServer server, Object activityId) {
		try {
			JSONObject item = server.find("activity", "activityid", activityId);
			return item != null && item.optInt("replycount") > 0;
		} catch (JSONException e) {
			return false;
		}
	}

	private static void add(JSONArray items, String name, String phrase, int count) throws JSONException {
		if (count > 0) {
			items.put(new JSONObject().put("name", name).put("total", String.valueOf(count)).put("phrase", phrase));
		}
	}
}
