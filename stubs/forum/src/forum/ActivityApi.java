package forum;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum stand-in's activity stream, subscriptions and member avatars. State: "activity"
 * (content items with area type, date and reply/view counts) and "subscriptions" ({userid,
 * activityid}) from seed/activity.json.
 */
class ActivityApi {

	static void register(ForumServer server) {
		// sortby "popular" orders by replies plus views, anything else by date; areatype "all"
		// keeps every area.
		server.handlers.put("activity.fetch", call -> {
			String area = call.param("areatype");
			Comparator<JSONObject> order = "popular".equals(call.param("sortby"))
					? Comparator.comparingInt(a -> a.optInt("replycount") + a.optInt("viewcount"))
					: Comparator.comparingLong(a -> a.optLong("dateline"));
			List<JSONObject> items = new ArrayList<>();
			JSONArray activity = server.list("activity");
			for (int i = 0; i < activity.length(); i++) {
				JSONObject item = activity.getJSONObject(i);
				if ("all".equals(area) || area.equals(item.optString("areatype"))) {
					items.add(item);
				}
			}
			return new JSONObject().put("activities", rows(call, items, order));
		});

		// The session user's subscribed items; searchtype "all" keeps every area.
		server.handlers.put("subscription.fetch", call -> {
			if (call.userId() == 0) {
				return ForumServer.error("nopermission_loggedin");
			}
			String type = call.param("searchtype");
			List<JSONObject> items = new ArrayList<>();
			JSONArray subscriptions = server.list("subscriptions");
			for (int i = 0; i < subscriptions.length(); i++) {
				JSONObject subscription = subscriptions.getJSONObject(i);
				JSONObject item = server.find("activity", "activityid", subscription.get("activityid"));
				boolean typeMatches = "all".equals(type) || type.equals(item.optString("areatype"));
				if (subscription.getInt("userid") == call.userId() && typeMatches) {
					items.add(item);
				}
			}
			return new JSONObject().put("threadbits", rows(call, items, Comparator.comparingLong(a -> a.optLong("dateline"))));
		});

		// A square PNG in a colour taken from the member's name (grey for an unknown id).
		server.handlers.put("user.fetchAvatar", call -> {
			JSONObject user = server.find("users", "userid", call.param("userid"));
			int rgb = user == null ? 0x888888 : Color.HSBtoRGB((user.getString("username").hashCode() & 0xff) / 255f, 0.6f, 0.8f);
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics graphics = image.getGraphics();
			graphics.setColor(new Color(rgb));
			graphics.fillRect(0, 0, 64, 64);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		});
	}

	/**
	 * The URL of a member's avatar; it carries the caller's key and session, as every API call must.
	 */
	static String avatarUrl(ForumServer.Call call, int userId) {
		return call.server().url() + "/api.php?api_m=user.fetchAvatar&userid=" + userId
				+ "&api_key=" + URLEncoder.encode(call.param("api_key"), StandardCharsets.UTF_8)
				+ "&api_s=" + URLEncoder.encode(call.param("api_s"), StandardCharsets.UTF_8);
	}

	/** The items newest (or biggest) first, as the rows the app reads. */
	private static JSONArray rows(ForumServer.Call call, List<JSONObject> items, Comparator<JSONObject> order)
			throws JSONException {
		items.sort(order.reversed());
		JSONArray rows = new JSONArray();
		for (JSONObject item : items) {
			JSONObject user = call.server().find("users", "userid", item.get("userid"));
			rows.put(new JSONObject()
					.put("username", user == null ? "" : user.getString("username"))
					.put("avatarurl", avatarUrl(call, item.getInt("userid")))
					.put("title", item.getString("title"))
					.put("where", item.getString("where"))
					.put("dateline", item.getLong("dateline"))
					.put("areatype", item.getString("areatype")));
		}
		return rows;
	}
}
