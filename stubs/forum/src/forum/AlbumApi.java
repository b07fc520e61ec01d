package forum;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The forum stand-in's albums, pictures and uploaded avatars. State: "albums" ({albumid, userid,
 * title}) and "pictures" ({pictureid, albumid, data: base64 image}) from seed/album.json; an
 * uploaded avatar is kept on its user as "avatar" (base64) with the "avatarurl" that member.fetch
 * answers.
 */
class AlbumApi {

	private static final int PICTURES_PER_PAGE = 12;

	static void register(ForumServer server) {
		// A member's albums (the session user's when no userid is given) with their picture counts.
		server.handlers.put("album.fetchList", call -> {
			String userId = call.param("userid");
			int owner = userId == null || userId.isEmpty() ? call.userId() : Integer.parseInt(userId);
			JSONArray albums = new JSONArray();
			JSONArray all = server.list("albums");
			for (int i = 0; i < all.length(); i++) {
				JSONObject album = all.getJSONObject(i);
				if (album.getInt("userid") == owner) {
					albums.put(new JSONObject().put("albumid", album.getInt("albumid")).put("title", album.getString("title"))
							.put("picturecount", pictures(server, album.getInt("albumid")).length()));
				}
			}
			return new JSONObject().put("albums", albums);
		});

		// One page of an album's pictures; its owner may add one and gets the post hash for that.
		server.handlers.put("album.fetch", call -> {
			JSONObject album = server.find("albums", "albumid", call.param("albumid"));
			if (album == null) {
				return ForumServer.error("invalid_albumid");
			}
			JSONArray all = pictures(server, album.getInt("albumid"));
			int page = call.param("pagenumber") == null ? 1 : Integer.parseInt(call.param("pagenumber"));
			JSONArray pictures = new JSONArray();
			for (int i = (page - 1) * PICTURES_PER_PAGE; i < Math.min(all.length(), page * PICTURES_PER_PAGE); i++) {
				int pictureId = all.getJSONObject(i).getInt("pictureid");
				pictures.put(new JSONObject().put("pictureid", pictureId).put("url", server.url()
						+ "/api.php?api_m=picture.fetch&pictureid=" + pictureId + "&api_key=" + encode(call.param("api_key"))
						+ "&api_s=" + encode(call.param("api_s"))));
			}
			JSONObject answer = new JSONObject().put("pagenumber", page).put("pictures", pictures)
					.put("totalpages", Math.max(1, (all.length() + PICTURES_PER_PAGE - 1) / PICTURES_PER_PAGE));
			if (album.getInt("userid") == call.userId()) {
				String startTime = String.valueOf(System.currentTimeMillis() / 1000);
				answer.put("canaddpicture", 1).put("poststarttime", startTime).put("posthash", ForumServer.md5(call.userId() + startTime));
			}
			return answer;
		});

		// The owner adds the uploaded file to the album; a posthash, when sent, must be the one given.
		server.handlers.put("album.uploadPicture", call -> {
			JSONObject album = server.find("albums", "albumid", call.param("albumid"));
			if (album == null || album.getInt("userid") != call.userId()) {
				return ForumServer.error("no_permission");
			}
			if (call.param("posthash") != null && !call.param("posthash").equals(ForumServer.md5(call.userId() + call.param("poststarttime")))) {
				return ForumServer.error("invalid_posthash");
			}
			if (call.file("picture") == null) {
				return ForumServer.error("required_field_x_missing_or_invalid", "picture");
			}
			server.list("pictures").put(new JSONObject().put("pictureid", server.nextId("pictures", "pictureid"))
					.put("albumid", album.getInt("albumid")).put("data", Base64.getEncoder().encodeToString(call.file("picture"))));
			return new JSONObject().put("result", true);
		});

		server.handlers.put("user.uploadAvatar", call -> {
			if (call.user() == null) {
				return ForumServer.error("nopermission_loggedin");
			}
			if (call.file("picture") == null) {
				return ForumServer.error("required_field_x_missing_or_invalid", "picture");
			}
			// A new url for each upload, so that no cached image of the old one is shown for it.
			call.user().put("avatar", Base64.getEncoder().encodeToString(call.file("picture")))
					.put("avatarurl", ActivityApi.avatarUrl(call, call.userId()) + "&dateline=" + System.currentTimeMillis());
			return new JSONObject().put("result", true);
		});

		server.handlers.put("picture.fetch", call -> {
			JSONObject picture = server.find("pictures", "pictureid", call.param("pictureid"));
			return picture == null ? ForumServer.error("invalid_pictureid") : Base64.getDecoder().decode(picture.getString("data"));
		});

		// An uploaded avatar replaces the generated one that ActivityApi serves.
		ForumServer.Handler generatedAvatar = server.handlers.get("user.fetchAvatar");
		server.handlers.put("user.fetchAvatar", call -> {
			JSONObject user = server.find("users", "userid", call.param("userid"));
			return user != null && user.has("avatar") ? Base64.getDecoder().decode(user.getString("avatar")) : generatedAvatar.handle(call);
		});
	}

	/** The album's pictures, oldest first. */
	private static JSONArray pictures(ForumServer server, int albumId) throws Exception {
		JSONArray pictures = new JSONArray();
		JSONArray all = server.list("pictures");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("albumid") == albumId) {
				pictures.put(all.getJSONObject(i));
			}
		}
		return pictures;
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
