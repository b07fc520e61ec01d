/*
 * Registers profile handlers that read and change the shared state arrays in place. member.fetch
 * lists the owner's friends or, newest first, his visible visitor messages, and cuts them into
 * pages of 10; a given vmid picks the page holding it, so the 12th item gives page 2. A user
 * counts as banned when his group has banned 1, and sending a visitor message needs a logged-in
 * viewer with neither side banned. user.ban moves a user into a banned group, and
 * profile.doaddlist appends to friendrequests unless the two are already friends or the request is
 * pending. user.save answers -1 without saving when any listed name is in a group with admin or
 * moderator permissions.
 */
package forum;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum stand-in's profile methods (a stand-in for the real forum): member pages with visitor
 * messages or friends, visitor messages, friend requests, permissions, bans and the ignore list.
 * Friend requests are kept in "friendrequests" {userid: who asks, relationid: who is asked}.
 */
class ProfileApi {

	private static final int PER_PAGE = 10;

	static void register(ForumServer server) {
		server.handlers.put("member.fetch", c -> {
			JSONObject owner = server.find("users", "userid", c.param("userid"));
			if (owner == null) {
				return ForumServer.error("invalid_user_specified");
			}
			JSONObject viewer = c.user();
			int ownerId = owner.getInt("userid");
			boolean show = !banned(server, owner);
			List<JSONObject> items = new ArrayList<>();
			if ("friends".equals(c.param("type"))) {
				JSONArray friends = owner.optJSONArray("friends");
				for (int i = 0; friends != null && i < friends.length(); i++) {
					items.add(member(server.find("users", "userid", friends.get(i))));
				}
			} else {
				JSONArray messages = server.list("visitormessages");
				for (int i = messages.length() - 1; i >= 0; i--) {
					JSONObject vm = messages.getJSONObject(i);
					if (vm.getInt("userid") == ownerId && "visible".equals(vm.optString("state"))) {
						items.add(new JSONObject().put("vmid", vm.getInt("vmid")).put("message", vm.getString("message"))
								.put("username", server.find("users", "userid", vm.get("postuserid")).getString("username")));
					}
				}
			}
			int page = c.param("pagenumber") == null ? 1 : Integer.parseInt(c.param("pagenumber"));
			for (int i = 0; c.param("vmid") != null && i < items.size(); i++) {
				if (c.param("vmid").equals(items.get(i).optString("vmid"))) {
					page = i / PER_PAGE + 1;
				}
			}
			JSONObject group = server.find("usergroups", "usergroupid", owner.get("usergroupid"));
			JSONArray fields = new JSONArray()
					.put(new JSONObject().put("title", "User group").put("value", group.getString("title")))
					.put(new JSONObject().put("title", "Join date").put("value",
							new SimpleDateFormat("yyyy-MM-dd").format(new Date(owner.optLong("joindate") * 1000))))
					.put(new JSONObject().put("title", "Posts").put("value", String.valueOf(owner.optInt("posts"))));
			JSONObject answer = new JSONObject()
					.put("member", member(owner).put("canbefriend", viewer != null && viewer != owner
							&& !contains(owner.optJSONArray("friends"), viewer.get("userid")) ? 1 : 0))
					.put("fields", fields)
					.put("showvisitormessages", show ? 1 : 0)
					.put("cansendvisitormessage", canSend(server, viewer, owner) ? 1 : 0)
					.put("pagenumber", page)
					.put("totalpages", Math.max(1, (items.size() + PER_PAGE - 1) / PER_PAGE));
			JSONArray pageItems = new JSONArray();
			for (int i = (page - 1) * PER_PAGE; i < Math.min(items.size(), page * PER_PAGE); i++) {
				pageItems.put(items.get(i));
			}
			return answer.put("friends".equals(c.param("type")) ? "friends" : "visitormessages", pageItems);
		});
		server.handlers.put("visitormessage.add", c -> {
			JSONObject owner = server.find("users", "userid", c.param("userid"));
			if (c.user() == null) {
				return ForumServer.error("nopermission_loggedin");
			}
			if (owner == null || !canSend(server, c.user(), owner)) {
				return ForumServer.error("no_permission");
			}
			int vmid = server.nextId("visitormessages", "vmid");
			server.list("visitormessages").put(new JSONObject().put("vmid", vmid).put("userid", owner.getInt("userid"))
					.put("postuserid", c.userId()).put("message", c.param("message")).put("state", "visible"));
			return new JSONObject().put("vmid", vmid);
		});
		server.handlers.put("user.isBanned", c -> {
			JSONObject user = server.find("users", "userid", c.param("userid"));
			return new JSONObject().put("result", user != null && banned(server, user));
		});
		server.handlers.put("user.hasPermission", c -> new JSONObject().put("result", can(server, c, c.param("group"))));
		server.handlers.put("usergroup.fetchBannedUsergroups", c -> {
			if (!can(server, c, "moderatorpermissions")) {
				return ForumServer.error("nopermission_loggedin");
			}
			JSONObject answer = new JSONObject();
			JSONArray groups = server.list("usergroups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject group = groups.getJSONObject(i);
				if (group.optInt("banned") == 1) {
					answer.put(String.valueOf(group.getInt("usergroupid")), new JSONObject()
							.put("usergroupid", group.getInt("usergroupid")).put("title", group.getString("title")));
				}
			}
			return answer;
		});
		server.handlers.put("user.ban", c -> {
			if (!can(server, c, "moderatorpermissions")) {
				return ForumServer.error("no_permission");
			}
			JSONObject user = server.find("users", "userid", c.param("userid"));
			JSONObject group = server.find("usergroups", "usergroupid", c.param("usergroupid"));
			if (user == null || group == null || group.optInt("banned") != 1) {
				return ForumServer.error("invalid_usergroup_specified");
			}
			user.put("usergroupid", group.getInt("usergroupid")).put("banreason", c.param("reason"));
			return new JSONObject().put("result", true);
		});
		server.handlers.put("user.fetchUsernames", c -> {
			JSONObject answer = new JSONObject();
			for (int i = 0; c.param("userIds%5B" + i + "%5D") != null; i++) {
				JSONObject user = server.find("users", "userid", c.param("userIds%5B" + i + "%5D"));
				if (user != null) {
					answer.put(String.valueOf(user.getInt("userid")), new JSONObject().put("username", user.getString("username")));
				}
			}
			return answer;
		});
		// Saves the ignore list; staff (members of a group with admin or moderator permissions) may
		// not be ignored, which answers -1.
		server.handlers.put("user.save", c -> {
			JSONObject viewer = c.user();
			if (viewer == null) {
				return ForumServer.error("nopermission_loggedin");
			}
			JSONArray ids = new JSONArray();
			for (String name : c.param("ignorelist").split("\n")) {
				JSONObject user = name.isEmpty() ? null : server.find("users", "username", name);
				if (user == null) {
					continue;
				}
				JSONObject group = server.find("usergroups", "usergroupid", user.get("usergroupid"));
				if (group.optInt("adminpermissions") == 1 || group.optInt("moderatorpermissions") == 1) {
					return new JSONObject().put("result", -1);
				}
				ids.put(user.getInt("userid"));
			}
			viewer.put("ignorelist", ids);
			return new JSONObject().put("result", viewer.getInt("userid"));
		});
		server.handlers.put("profile.doaddlist", c -> {
			JSONObject viewer = c.user();
			JSONObject user = server.find("users", "userid", c.param("userid"));
			if (viewer == null || user == null || user == viewer || !"friend".equals(c.param("list"))) {
				return ForumServer.error("no_permission");
			}
			if (!contains(user.optJSONArray("friends"), viewer.get("userid"))) {
				JSONArray requests = server.list("friendrequests");
				for (int i = 0; i < requests.length(); i++) {
					JSONObject request = requests.getJSONObject(i);
					if (request.getInt("userid") == c.userId() && request.getInt("relationid") == user.getInt("userid")) {
						return ForumServer.error("redirect_friendspending");
					}
				}
				requests.put(new JSONObject().put("userid", c.userId()).put("relationid", user.getInt("userid")));
			}
			return new JSONObject().put("result", true);
		});
	}

	private static JSONObject member(JSONObject user) throws Exception {
		return new JSONObject().put("userid", String.valueOf(user.getInt("userid")))
				.put("username", user.getString("username")).put("avatarurl", user.optString("avatarurl"));
	}

	private static boolean banned(ForumServer server, JSONObject user) throws Exception {
		return server.find("usergroups", "usergroupid", user.get("usergroupid")).optInt("banned") == 1;
	}

	private static boolean canSend(ForumServer server, JSONObject viewer, JSONObject owner) throws Exception {
		return viewer != null && !banned(server, viewer) && !banned(server, owner);
	}

	/** Whether the session user's group has the permission group (adminpermissions, moderatorpermissions). */
	private static boolean can(ForumServer server, ForumServer.Call c, String permissionGroup) throws Exception {
		JSONObject user = c.user();
		return user != null && server.find("usergroups", "usergroupid", user.get("usergroupid")).optInt(permissionGroup) == 1;
	}

	private static boolean contains(JSONArray ids, Object id) throws Exception {
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (String.valueOf(ids.get(i)).equals(String.valueOf(id))) {
				return true;
			}
		}
		return false;
	}
}
