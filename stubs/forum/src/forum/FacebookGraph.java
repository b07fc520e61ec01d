package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * A plain stand-in for Facebook's Graph service (a sign-in service that can't be reached here).
 * On 127.0.0.1 it answers GET /me?access_token=... with the seed "facebook_users" entry of that
 * token, and the REST logout (auth.expireSession) with true. Point the SDK at url() through
 * com.facebook.android.Facebook's GRAPH_BASE_URL and restServerUrl() through its RESTSERVER_URL.
 */
public class FacebookGraph {

	private final ForumServer forum;
	private final HttpServer http;

	public FacebookGraph(ForumServer forum, int port) throws IOException {
		this.forum = forum;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public String restServerUrl() {
		return url() + "restserver.php";
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			String token = param(exchange.getRequestURI().getRawQuery(), "access_token");
			JSONObject user = token == null ? null : forum.find("facebook_users", "token", token);
			if (user == null) {
				status = 400;
				body = new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
						.put("type", "OAuthException").put("code", 190)).toString();
			} else if (exchange.getRequestURI().getPath().equals("/restserver.php")) {
				body = "true";
			} else if (exchange.getRequestURI().getPath().equals("/me")) {
				JSONObject me = new JSONObject(user.toString());
				me.remove("token");
				body = me.toString();
			} else {
				status = 404;
				body = "{}";
			}
		} catch (Exception e) {
			status = 500;
			body = "{}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String param(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}
}
