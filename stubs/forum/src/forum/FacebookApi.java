/*
 * Registers facebook.link, which checks the signed request with payload's HMAC-SHA256, needs a
 * session user and refuses a Facebook id another user holds, and facebook.unlink, which removes
 * the stored id and name.
 */
package forum;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * The forum stand-in's Facebook methods: link and unlink the session user's Facebook account,
 * checking the signed request against the app secret (seed "facebook_app_secret").
 */
class FacebookApi {

	static void register(ForumServer server) {
		server.handlers.put("facebook.link", c -> {
			JSONObject payload = payload(server, c.param("signed_request"));
			JSONObject user = c.user();
			if (payload == null) {
				return ForumServer.error("invalid_signed_request");
			}
			if (user == null) {
				return ForumServer.error("no_permission");
			}
			String fbUserId = payload.getString("user_id");
			JSONObject owner = server.find("users", "fbuserid", fbUserId);
			if (owner != null && owner != user) {
				return ForumServer.error("facebook_already_registered");
			}
			user.put("fbuserid", fbUserId).put("fbname", c.param("fbname"));
			return new JSONObject().put("result", true);
		});
		server.handlers.put("facebook.unlink", c -> {
			JSONObject user = c.user();
			if (user == null) {
				return ForumServer.error("no_permission");
			}
			user.remove("fbuserid");
			user.remove("fbname");
			return new JSONObject().put("result", true);
		});
	}

	/** The payload of a signed request ("sig.payload", base64url, HMAC-SHA256), or null if forged. */
	static JSONObject payload(ForumServer server, String signedRequest) throws Exception {
		if (signedRequest == null || signedRequest.indexOf('.') < 0) {
			return null;
		}
		String[] parts = signedRequest.split("\\.", 2);
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(server.state.getString("facebook_app_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] expected = mac.doFinal(parts[1].getBytes(StandardCharsets.UTF_8));
		if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[0]))) {
			return null;
		}
		return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
	}
}
