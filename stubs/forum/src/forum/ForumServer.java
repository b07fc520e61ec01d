package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small working stand-in for the forum server the app talks to (the real one can't be had).
 * It binds 127.0.0.1, keeps its state in memory, loaded from the seed files in stubs/forum/seed,
 * and answers the API methods the app's requests send (api.php?api_m=...), each area's methods
 * registered by its *Api class.
 */
public class ForumServer {

	/** One API method: answers a JSONObject (sent as JSON) or a byte[] (sent raw). */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	public final Map<String, Handler> handlers = new HashMap<>();
	public final Map<String, JSONObject> sessions = new HashMap<>();
	public final JSONObject state = new JSONObject();
	private final HttpServer http;
	private final String apiKey;

	public ForumServer(int port, String apiKey, File seedDir) throws IOException, JSONException {
		this.apiKey = apiKey;
		File[] seeds = seedDir.listFiles((dir, name) -> name.endsWith(".json"));
		Arrays.sort(seeds);
		for (File seed : seeds) {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> keys = data.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = data.get(key);
				if (value instanceof JSONArray && state.has(key)) {
					for (int i = 0; i < ((JSONArray) value).length(); i++) {
						state.getJSONArray(key).put(((JSONArray) value).get(i));
					}
				} else {
					state.put(key, value);
				}
			}
		}
		LoginApi.register(this);
		RegisterApi.register(this);
		FacebookApi.register(this);
		ActivityApi.register(this);
		NotificationApi.register(this);
		CalendarApi.register(this);
		ProfileApi.register(this);
		AlbumApi.register(this);
		CommentApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/forum";
	}

	public String apiKey() {
		return apiKey;
	}

	public void stop() {
		http.stop(0);
	}

	/** The state array under key, created if absent. */
	public JSONArray list(String key) throws JSONException {
		if (!state.has(key)) {
			state.put(key, new JSONArray());
		}
		return state.getJSONArray(key);
	}

	/** The first object of list(key) whose field equals value (compared as text), or null. */
	public JSONObject find(String key, String field, Object value) throws JSONException {
		JSONArray items = list(key);
		for (int i = 0; i < items.length(); i++) {
			JSONObject object = items.getJSONObject(i);
			if (object.has(field) && String.valueOf(object.get(field)).equals(String.valueOf(value))) {
				return object;
			}
		}
		return null;
	}

	/** One more than the largest id field of list(key); the id field is named by idField. */
	public int nextId(String key, String idField) throws JSONException {
		int max = 0;
		JSONArray items = list(key);
		for (int i = 0; i < items.length(); i++) {
			max = Math.max(max, items.getJSONObject(i).optInt(idField));
		}
		return max + 1;
	}

	/** Starts a guest session and returns its token. */
	public String newSession() throws JSONException {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new JSONObject().put("userid", 0));
		return token;
	}

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject error(String code) throws JSONException {
		return new JSONObject().put("errors", new JSONArray().put(new JSONArray().put(code)));
	}

	public static JSONObject error(String code, String extra) throws JSONException {
		return new JSONObject().put("errors", new JSONArray().put(new JSONArray().put(code).put(extra)));
	}

	private synchronized void serve(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json";
		try {
			Call call = new Call(exchange);
			Handler handler = handlers.get(call.param("api_m"));
			Object answer;
			if (handler == null) {
				answer = error("invalid_api_method", call.param("api_m"));
			} else if (!"api.init".equals(call.param("api_m")) && call.session() == null) {
				answer = error("invalid_accesstoken");
			} else {
				answer = handler.handle(call);
			}
			if (answer instanceof byte[]) {
				body = (byte[]) answer;
				type = "application/octet-stream";
			} else {
				body = answer.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = ("{\"errors\":[[\"server_error\"]]}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** One request: its parameters (query, form or multipart), files and session. */
	public class Call {
		private final Map<String, String> params = new HashMap<>();
		private final Map<String, byte[]> files = new HashMap<>();

		Call(HttpExchange exchange) throws IOException {
			parseForm(exchange.getRequestURI().getRawQuery());
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parseMultipart(bytes.toByteArray(), contentType.substring(contentType.indexOf("boundary=") + 9));
			} else {
				parseForm(bytes.toString(StandardCharsets.UTF_8));
			}
		}

		private void parseForm(String form) {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}

		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + boundary)) {
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd < 0) {
					continue;
				}
				String headers = part.substring(0, headerEnd);
				String content = part.substring(headerEnd + 4, part.length() - 2);
				int nameStart = headers.indexOf("name=\"") + 6;
				String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
				if (headers.contains("filename=\"")) {
					files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
				} else {
					params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		public byte[] file(String name) {
			return files.get(name);
		}

		public ForumServer server() {
			return ForumServer.this;
		}

		/** The session of the request's api_s token, or null. */
		public JSONObject session() {
			return param("api_s") == null ? null : sessions.get(param("api_s"));
		}

		/** The session's user id, 0 for a guest. */
		public int userId() {
			JSONObject session = session();
			return session == null ? 0 : session.optInt("userid");
		}

		/** The session's user, or null for a guest. */
		public JSONObject user() throws JSONException {
			return find("users", "userid", userId());
		}
	}

	/** Starts the stand-in: [port] [api key]; prints the URL and key to store in the app. */
	public static void main(String[] args) throws IOException, JSONException {
		ForumServer server = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "forumkey", new File("stubs/forum/seed"));
		System.out.println("Forum URL: " + server.url() + "  API key: " + server.apiKey());
	}
}
