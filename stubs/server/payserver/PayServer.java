/*
 * Stand-in for the payment server that CkSdkHttpClient talks to: a small working replacement on a
 * port of this machine. It prints and records each request it gets.
 *
 *   java stubs/server/payserver/PayServer.java [port] [switchtime] [app_id=sdk_type ...]
 *
 * /config answers each app row with its sdk type from this server's table (default 0) and echoes
 * the row; /order makes a new unique payid; /status answers not paid; /switchtime answers the
 * switch time (seconds, default 7200); /switchresult, /upload and /updateresult accept.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayServer {

	/** One request as it arrived (method, last path segment, decoded parameters) and the answer. */
	public static final class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params;
		public volatile String response;

		Request(String method, String path, Map<String, String> params) {
			this.method = method;
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return method + " " + path + " " + params;
		}
	}

	private static final String[] ECHOED = { "app_id", "app_channel", "app_version", "province" };

	private final HttpServer server;
	private final int switchTime;
	private final Map<String, Integer> sdkTypes;
	private final List<Request> requests = new ArrayList<>();

	public PayServer(int port, int switchTime, Map<String, Integer> sdkTypes) throws IOException {
		this.switchTime = switchTime;
		this.sdkTypes = sdkTypes;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/sdk";
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received so far on this path, such as "/config". */
	public synchronized List<Request> requests(String path) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		path = path.substring(path.lastIndexOf('/'));
		String query = "GET".equals(method) ? ex.getRequestURI().getRawQuery()
				: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Request request = new Request(method, path, parse(query));
		synchronized (this) {
			requests.add(request);
		}
		System.out.println("PayServer: " + request);

		String body;
		switch (path) {
		case "/config":
			body = config(request.params.get("appinfo"));
			break;
		case "/order":
			body = "{\"payid\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}";
			break;
		case "/status":
			body = "{\"payid\":2}";
			break;
		case "/switchtime":
			body = "{\"switchtime\":" + switchTime + "}";
			break;
		case "/switchresult":
		case "/upload":
		case "/updateresult":
			body = "{\"result\":1}";
			break;
		default:
			body = null;
		}
		request.response = body;
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private String config(String appInfo) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String key : ECHOED) {
			String value = appInfo == null ? null : jsonString(appInfo, key);
			if (value != null) {
				row.put(key, value);
			}
		}
		Integer type = sdkTypes.get(row.get("app_id"));
		StringBuilder sb = new StringBuilder("{\"sdk\":").append(type == null ? 0 : type);
		for (Map.Entry<String, String> e : row.entrySet()) {
			sb.append(",\"").append(e.getKey()).append("\":\"")
					.append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}

	/** The string value of a top-level key of a flat JSON object, unescaped; null when absent. */
	static String jsonString(String json, String key) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")
				.matcher(json);
		if (!m.find()) {
			return null;
		}
		String s = m.group(1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
			case 'u':
				sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
				break;
			case 'n':
				sb.append('\n');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'r':
				sb.append('\r');
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		int switchTime = args.length > 1 ? Integer.parseInt(args[1]) : 7200;
		Map<String, Integer> types = new HashMap<>();
		for (int i = 2; i < args.length; i++) {
			String[] kv = args[i].split("=", 2);
			types.put(kv[0], Integer.parseInt(kv[1]));
		}
		PayServer server = new PayServer(port, switchTime, types);
		System.out.println("PayServer: listening on " + server.getAddress());
	}
}
