// Stand-in for the app's portal server, which can't be had: a small working replacement (see the class comment).
package portal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's portal server, which can't be had: a small working replacement on this
 * machine. It answers each HttpClientHelper member at /android/api/<member> (a form POST) from a
 * store that it loads at start from the data files in stubs/server/data and changes as
 * requests come. It also serves the files under stubs/server/www (pages, images, the APK, video)
 * and takes the avatar upload.
 *
 * Start: mvn -q compile exec:java -Dexec.mainClass=portal.PortalServer [-Dportal.port=8089]
 */
public class PortalServer {

	/** One answer of the server: a body computed from the parameters and the store. */
	public interface Route {
		String answer(Map<String, String> p) throws Exception;
	}

	public final JSONObject store;
	final File www;
	private final Map<String, Route> routes = new HashMap<>();
	private final HttpServer http;

	public PortalServer(int port, File dataDir, File www) throws IOException {
		this.store = new JSONObject();
		File[] files = dataDir.listFiles((dir, name) -> name.endsWith(".json"));
		java.util.Arrays.sort(files);
		for (File f : files) {
			store.putAll(JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		}
		this.www = www;
		this.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/android/api/", this::api);
		http.createContext("/android/fileOper/fileUpload!uploadHeadImage.action", this::upload);
		http.createContext("/", this::file);
		AccountRoutes.register(this);
		StationRoutes.register(this);
		HomeRoutes.register(this);
		InfoRoutes.register(this);
		PromotionRoutes.register(this);
		MallRoutes.register(this);
		MonitorRoutes.register(this);
		IncomeRoutes.register(this);
		MyRoutes.register(this);
		SettingsRoutes.register(this);
		DiscoveryRoutes.register(this);
	}

	/** Starts a server on the port (0: a free one) with the data and files in stubs/server. */
	public static PortalServer start(int port) throws IOException {
		File base = new File(System.getProperty("portal.base", "stubs/server"));
		PortalServer server = new PortalServer(port, new File(base, "data"), new File(base, "www"));
		server.http.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		PortalServer server = start(Integer.getInteger("portal.port", 8089));
		System.out.println("portal server on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The SMS code last sent to the mobile (the stand-in for the SMS gateway keeps it), or null. */
	public synchronized String smsCode(String mobile) {
		JSONObject sms = store.getJSONObject("sms").getJSONObject(mobile);
		return sms == null ? null : sms.getString("code");
	}

	void route(String member, Route route) {
		routes.put(member, route);
	}

	/** The store's list of this name. */
	public JSONArray table(String name) {
		JSONArray table = store.getJSONArray(name);
		if (table == null) {
			table = new JSONArray();
			store.put(name, table);
		}
		return table;
	}

	/**
	 * The first row of the table whose field equals the value (compared as text), or null. Under
	 * the lock that requests are answered under, so that a test may read while the app writes.
	 */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (Object row : table(table)) {
			JSONObject o = (JSONObject) row;
			if (String.valueOf(o.get(field)).equals(String.valueOf(value))) {
				return o;
			}
		}
		return null;
	}

	/** The next id of a table: one more than the largest value of the field. */
	int nextId(String table, String field) {
		int max = 0;
		for (Object row : table(table)) {
			max = Math.max(max, ((JSONObject) row).getIntValue(field));
		}
		return max + 1;
	}

	/** An absolute URL for a path under www (e.g. images/a.png); absolute URLs stay as they are. */
	String abs(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return path;
		}
		return url() + "/" + path;
	}

	static final double EARTH_KM = 6371.0;

	/** Page pageNo (counted from 1) of pageSize items, from the form. */
	static <T> List<T> page(List<T> items, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = Math.min(items.size(), (Integer.parseInt(p.get("pageNo")) - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	/** The time now as the app shows it, e.g. 2026-12-16 10:12:00. */
	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** Haversine distance in km between two points. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double la1 = Math.toRadians(lat1), la2 = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * EARTH_KM * Math.asin(Math.sqrt(h));
	}

	/** Two decimals. */
	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** Adds one to the count of the row: "success", or "fail" without a row. */
	static String bump(JSONObject row, String field) {
		if (row == null) {
			return FAIL;
		}
		row.put(field, row.getIntValue(field) + 1);
		return SUCCESS;
	}

	static String json(Object value) {
		return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
	}

	static final String SUCCESS = "\"success\"";
	static final String FAIL = "\"fail\"";

	private synchronized String dispatch(String member, Map<String, String> params) throws Exception {
		Route route = routes.get(member);
		return route == null ? null : route.answer(params);
	}

	private void api(HttpExchange ex) throws IOException {
		String member = ex.getRequestURI().getPath().substring("/android/api/".length());
		Map<String, String> params = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			params.putAll(form(query));
		}
		try {
			String body = dispatch(member, params);
			if (body == null) {
				send(ex, 404, "text/plain", ("no route " + member).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Serves www/<path>; an image asked for as name_small.ext falls back to name.ext. */
	private void file(HttpExchange ex) throws IOException {
		String path = URLDecoder.decode(ex.getRequestURI().getPath(), "UTF-8");
		File f = new File(www, path);
		if (!f.isFile() && path.contains("_small.")) {
			f = new File(www, path.replace("_small.", "."));
		}
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/** The avatar upload: a multipart form with the field userId and the file field image. */
	private void upload(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		Map<String, byte[]> parts = Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9));
		String userId = parts.containsKey("userId") ? new String(parts.get("userId"), StandardCharsets.UTF_8) : "";
		synchronized (this) {
			JSONObject user = find("users", "userId", userId);
			if (user == null || !parts.containsKey("image")) {
				send(ex, 200, "application/json; charset=UTF-8", FAIL.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = "images/head_" + userId + "_" + System.currentTimeMillis() + ".png";
			File f = new File(www, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), parts.get("image"));
			user.put("imageurl", url() + "/" + name);
		}
		send(ex, 200, "application/json; charset=UTF-8", SUCCESS.getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
