/*
 * Registers the handlers for registration settings, the COPPA age check and adding a member. A
 * usecoppa of 2 refuses anyone under 13, while 1 flags them and makes sign-up ask for a parent
 * email. addMember checks name length, then names or emails already taken (ignoring case), then
 * the age rule, then required custom fields. It then appends a user whose group id is 4, 3 or 2,
 * as the moderate and verifyemail settings choose.
 */
package forum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum stand-in's registration methods (a stand-in for the real forum): settings with the
 * custom profile fields, the COPPA date check, and adding a member.
 */
class RegisterApi {

	static void register(ForumServer server) {
		server.handlers.put("register.fetchSettings", call -> {
			JSONObject settings = server.state.getJSONObject("register");
			return new JSONObject().put("usecoppa", settings.optInt("usecoppa"))
					.put("coppa_rules", settings.optString("coppa_rules"))
					.put("forum_rules", settings.optString("forum_rules"))
					.put("privacy", settings.optInt("privacy"))
					.put("customfields", server.list("customprofilefields"));
		});
		server.handlers.put("register.checkDate", call -> {
			int coppa = server.state.getJSONObject("register").optInt("usecoppa");
			boolean under13 = age(call) < 13;
			if (coppa == 2 && under13) {
				return ForumServer.error("under13");
			}
			return new JSONObject().put("usecoppa", coppa == 1 && under13 ? 1 : 0);
		});
		server.handlers.put("register.addMember", call -> addMember(server, call));
	}

	private static Object addMember(ForumServer server, ForumServer.Call call) throws Exception {
		JSONObject settings = server.state.getJSONObject("register");
		String username = call.param("username").trim();
		String email = call.param("email");
		String parentEmail = call.param("parentemail");
		if (username.length() < settings.optInt("minuserlength")) {
			return ForumServer.error("invalid_username_specified_minlength_x", settings.optString("minuserlength"));
		}
		if (username.length() > settings.optInt("maxuserlength")) {
			return ForumServer.error("invalid_username_specified_maxlength_x", settings.optString("maxuserlength"));
		}
		JSONArray users = server.list("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.optString("username").equalsIgnoreCase(username)) {
				return ForumServer.error("usernametaken", username);
			}
			if (!email.isEmpty() && user.optString("email").equalsIgnoreCase(email)) {
				return ForumServer.error("emailtaken", email);
			}
		}
		int coppa = settings.optInt("usecoppa");
		boolean under13 = age(call) < 13;
		if (coppa == 2 && under13) {
			return ForumServer.error("under13");
		}
		if (coppa == 1 && under13 && (parentEmail == null || parentEmail.isEmpty())) {
			return ForumServer.error("fieldmissing_parentemail");
		}
		JSONObject userfield = new JSONObject();
		JSONArray fields = server.list("customprofilefields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			String value = fieldValue(field, call);
			if (value.isEmpty() && field.optInt("required") == 1) {
				return ForumServer.error("required_field_x_missing_or_invalid", field.getString("title"));
			}
			userfield.put(field.getString("profilefieldname"), value);
		}
		String outcome = settings.optInt("moderate") == 1 ? "moderateuser"
				: settings.optInt("verifyemail") == 1 ? "registeremail" : "registration_complete";
		JSONObject user = new JSONObject().put("userid", server.nextId("users", "userid"))
				.put("username", username)
				.put("password_md5", ForumServer.md5(call.param("password")))
				.put("email", email)
				.put("usergroupid", outcome.equals("moderateuser") ? 4 : outcome.equals("registeremail") ? 3 : 2)
				.put("privacyconsent", "true".equals(call.param("privacyconsent")) ? 1 : 0)
				.put("userfield", userfield);
		if (call.param("fbuserid") != null) {
			user.put("fbuserid", call.param("fbuserid"));
		}
		users.put(user);
		return new JSONObject().put("response", outcome);
	}

	/** The posted value of a custom field: its text, or the texts of its chosen options. */
	private static String fieldValue(JSONObject field, ForumServer.Call call) throws Exception {
		String name = "userfield[" + field.getString("profilefieldname") + "]";
		JSONArray options = field.optJSONArray("options");
		if (options == null || options.length() == 0) {
			return call.param(name) == null ? "" : call.param(name).trim();
		}
		List<String> chosen = new ArrayList<>();
		for (int i = 0; i < options.length(); i++) {
			JSONObject option = options.getJSONObject(i);
			String key = option.getString("key");
			if (key.equals(call.param(name)) || call.param(name + "[" + key + "]") != null) {
				chosen.add(option.getString("value"));
			}
		}
		return String.join(", ", chosen);
	}

	/** Whole years from the posted month, day and year to today. */
	private static int age(ForumServer.Call call) {
		Calendar now = Calendar.getInstance();
		int month = Integer.parseInt(call.param("month"));
		int day = Integer.parseInt(call.param("day"));
		int age = now.get(Calendar.YEAR) - Integer.parseInt(call.param("year"));
		if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age;
	}
}
