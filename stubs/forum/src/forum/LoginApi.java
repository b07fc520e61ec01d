/*
 * Registers the session handlers: api.init checks the API key and answers a copy of config with a
 * new guest token; both logins point the request's session at the matched user and answer an md5
 * of token and user id; logout sets the session's userid back to 0.
 */
package forum;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum stand-in's session methods (a stand-in for the real forum): app init with the API
 * key, password and Facebook login, logout, the current user's info, phrases, options and the
 * guest's privacy consent.
 */
class LoginApi {

	static void register(ForumServer server) {
		server.handlers.put("api.init", c -> {
			if (!server.apiKey().equals(c.param("api_key"))) {
				return ForumServer.error("invalid_api_key");
			}
			return new JSONObject(server.state.getJSONObject("config").toString()).put("apiaccesstoken", server.newSession());
		});
		server.handlers.put("login_login", c -> {
			JSONObject user = server.find("users", "username", c.param("vb_login_username"));
			if (user == null || !user.getString("password_md5").equals(c.param("vb_login_md5password"))) {
				return ForumServer.error("badlogin");
			}
			if (c.param("privacyconsent") != null) {
				user.put("privacyconsent", Boolean.parseBoolean(c.param("privacyconsent")) ? 1 : 0);
			}
			return logIn(c, user);
		});
		server.handlers.put("facebook.login", c -> {
			JSONObject payload = FacebookApi.payload(server, c.param("signed_request"));
			JSONObject user = payload == null ? null : server.find("users", "fbuserid", payload.optString("user_id"));
			return user == null ? ForumServer.error("badlogin_facebook") : logIn(c, user);
		});
		server.handlers.put("user.logout", c -> {
			c.session().put("userid", 0);
			return new JSONObject().put("result", true);
		});
		server.handlers.put("user.fetchCurrentUserinfo", c -> {
			JSONObject user = c.user();
			return new JSONObject().put("eustatus", user == null ? 0 : user.optInt("eustatus"))
					.put("ignorelist", user == null ? new JSONArray() : user.optJSONArray("ignorelist"));
		});
		server.handlers.put("phrase.fetch", c -> {
			JSONObject phrase = server.find("phrases", "varname", c.param("phrase"));
			return phrase == null ? ForumServer.error("invalid_phrase", c.param("phrase")) : new JSONObject().put("phrase", phrase.getString("text"));
		});
		server.handlers.put("options.fetchValues", c -> {
			JSONObject option = server.find("options", "varname", c.param("options"));
			return new JSONObject().put(c.param("options"), option == null ? "" : option.getString("value"));
		});
		server.handlers.put("user.guestPrivacyConsent", c -> {
			c.session().put("privacyconsent", Integer.parseInt(c.param("privacyconsent")));
			return new JSONObject().put("result", true);
		});
	}

	/** The session becomes the user's; answers the session as login_login does. */
	private static JSONObject logIn(ForumServer.Call c, JSONObject user) throws Exception {
		c.session().put("userid", user.getInt("userid"));
		return new JSONObject().put("session", new JSONObject().put("userid", String.valueOf(user.getInt("userid")))
				.put("dbsessionhash", ForumServer.md5(c.param("api_s") + user.getInt("userid"))));
	}
}
