package forum;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The forum stand-in's posts and comments. State: "nodes" ({nodeid, parentid, userid, title,
 * rawtext}) from seed/comment.json: topics (parentid 0, the calendar events' nodes), their posts,
 * and the posts' comments.
 */
class CommentApi {

	static void register(ForumServer server) {
		// The node with its posts and each post's comments.
		server.handlers.put("node.fetchPosts", call -> {
			JSONObject node = server.find("nodes", "nodeid", call.param("nodeid"));
			return node == null ? ForumServer.error("invalid_node") : new JSONObject().put("node", tree(server, node, 2));
		});

		// A member's comment under a node; answers the new node's id.
		server.handlers.put("content_text.add", call -> {
			JSONObject parent = server.find("nodes", "nodeid", call.param("data[parentid]"));
			String text = call.param("data[rawtext]") == null ? "" : call.param("data[rawtext]").trim();
			if (call.userId() == 0) {
				return ForumServer.error("nopermission_loggedin");
			} else if (parent == null) {
				return ForumServer.error("invalid_node");
			} else if (text.isEmpty()) {
				return ForumServer.error("required_field_x_missing_or_invalid", "rawtext");
			}
			int nodeId = server.nextId("nodes", "nodeid");
			server.list("nodes").put(new JSONObject().put("nodeid", nodeId).put("parentid", parent.getInt("nodeid"))
					.put("userid", call.userId()).put("title", "").put("rawtext", text));
			return new JSONObject().put("result", nodeId);
		});

		// Replaces the text of one's own node.
		server.handlers.put("content_text.update", call -> {
			JSONObject node = server.find("nodes", "nodeid", call.param("nodeid"));
			String text = call.param("data[rawtext]") == null ? "" : call.param("data[rawtext]").trim();
			if (node == null) {
				return ForumServer.error("invalid_node");
			} else if (call.userId() == 0 || node.getInt("userid") != call.userId()) {
				return ForumServer.error("no_permission");
			} else if (text.isEmpty()) {
				return ForumServer.error("required_field_x_missing_or_invalid", "rawtext");
			}
			node.put("rawtext", text);
			return new JSONObject().put("result", true);
		});
	}

	/** The node as the app reads it, with its children down to depth levels. */
	private static JSONObject tree(ForumServer server, JSONObject node, int depth) throws JSONException {
		JSONObject user = server.find("users", "userid", node.get("userid"));
		JSONArray children = new JSONArray();
		JSONArray nodes = server.list("nodes");
		for (int i = 0; depth > 0 && i < nodes.length(); i++) {
			if (nodes.getJSONObject(i).getInt("parentid") == node.getInt("nodeid")) {
				children.put(tree(server, nodes.getJSONObject(i), depth - 1));
			}
		}
		return new JSONObject().put("nodeid", node.getInt("nodeid")).put("userid", node.getInt("userid"))
				.put("username", user == null ? "" : user.getString("username")).put("title", node.getString("title"))
				.put("rawtext", node.getString("rawtext")).put("children", children);
	}
}
