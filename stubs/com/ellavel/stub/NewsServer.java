// A stand-in for the app's CMS server (lists, article bodies, picture sets, comments,
// short links, account unbinding, sharing, feedback, reading time), serving from
// stubs/server/data.json. It is for tests and the start only, not the real server.
package com.ellavel.stub;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class NewsServer {
	static final String DATA = "stubs/server/data.json";
	static final String IMAGES = "stubs/server/images";
	static final List<String> SNAMES = Arrays.asList("sina", "qq", "renren", "kaixin");

	/** Every request's parameters in arrival order, each with "path" too. */
	public final List<Map<String, String>> requests = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());

	private final HttpServer server;
	private final ExecutorService executor;
	/** part type -> part object, in data-file order */
	private final Map<String, JSONObject> parts = new LinkedHashMap<String, JSONObject>();
	/** id -> item (list items and heads) */
	private final Map<String, JSONObject> articles = new HashMap<String, JSONObject>();
	/** id -> comments posted since start */
	private final Map<String, List<Map<String, String>>> comments = new HashMap<String, List<Map<String, String>>>();
	private final List<Map<String, String>> unbinds = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> shares = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> apptimes = new ArrayList<Map<String, String>>();

	private NewsServer() throws Exception {
		String text = new String(Files.readAllBytes(new File(DATA).toPath()), "UTF-8");
		JSONObject all = new JSONObject(text).getJSONObject("parts");
		Iterator<String> keys = all.keys();
		while (keys.hasNext()) {
			String type = keys.next();
			JSONObject part = all.getJSONObject(type);
			parts.put(type, part);
			if (part.has("head")) {
				JSONObject head = part.getJSONObject("head");
				articles.put(head.getString("id"), head);
			}
			JSONArray items = part.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				articles.put(item.getString("id"), item);
			}
		}
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "NewsServer");
				t.setDaemon(true);
				return t;
			}
		});
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					ex.close();
				}
			}
		});
	}

	public static NewsServer start() throws Exception {
		NewsServer s = new NewsServer();
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
		p.put("path", path);
		requests.add(p);

		if (path.equals("/list.php")) {
			reply(ex, list(p).toString());
		} else if (path.equals("/api_v2.php")) {
			reply(ex, api(p).toString());
		} else if (path.equals("/draw.php")) {
			JSONObject item = articles.get(get(p, "gid"));
			if (item == null || !item.has("pics")) {
				reply(ex, "");
				return;
			}
			JSONArray pics = item.getJSONArray("pics");
			JSONArray out = new JSONArray();
			for (int i = 0; i < pics.length(); i++) {
				JSONObject pic = pics.getJSONObject(i);
				JSONObject o = new JSONObject();
				o.put("id", item.getString("id") + "_" + (i + 1));
				o.put("icon", pic.getString("icon"));
				o.put("title", pic.getString("title"));
				o.put("des", pic.getString("des"));
				out.put(o);
			}
			reply(ex, out.toString());
		} else if (path.startsWith("/images/")) {
			// A trailing size segment (an avatar's "/120") serves the image itself.
			String name = path.substring("/images/".length()).replaceFirst("/\\d+$", "");
			File f = new File(IMAGES, name);
			if (name.length() == 0 || name.contains("/") || name.contains("..") || !f.isFile()) {
				notFound(ex);
				return;
			}
			send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
		} else if (path.startsWith("/s/")) {
			String id = path.substring(3);
			if (!articles.containsKey(id)) {
				notFound(ex);
				return;
			}
			ex.getResponseHeaders().set("Location", "/api_v2.php?action=article&id=" + id);
			ex.sendResponseHeaders(302, -1);
		} else {
			notFound(ex);
		}
	}

	private JSONObject list(Map<String, String> p) throws Exception {
		String type = get(p, "type");
		int page = num(get(p, "page"), 0);
		int count = num(get(p, "count"), 20);
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONObject head = null;
		if ("keyword".equals(get(p, "parttype"))) {
			for (JSONObject part : parts.values()) {
				JSONArray arr = part.getJSONArray("items");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject item = arr.getJSONObject(i);
					for (String k : item.optString("keyword").split(",")) {
						if (k.trim().length() > 0 && k.trim().equals(type.trim())) {
							items.add(item);
							break;
						}
					}
				}
			}
		} else {
			JSONObject part = parts.get(type);
			if (part == null) {
				return fail(0, "栏目不存在");
			}
			JSONArray arr = part.getJSONArray("items");
			for (int i = 0; i < arr.length(); i++) {
				items.add(arr.getJSONObject(i));
			}
			head = part.optJSONObject("head");
		}
		JSONArray list = new JSONArray();
		for (int i = page * count; i >= 0 && i < page * count + count && i < items.size(); i++) {
			JSONObject item = items.get(i);
			JSONObject o = copy(item, "id", "title", "des", "icon", "adddate", "author", "keyword");
			o.put("mp3", "1".equals(item.optString("mp3")) ? "1" : "0");
			list.put(o);
		}
		JSONObject r = new JSONObject();
		r.put("code", 1);
		r.put("list", list);
		if (page == 0 && head != null) {
			r.put("head", new JSONArray().put(copy(head, "id", "title", "des", "icon", "adddate")));
		}
		return r;
	}

	private JSONObject api(Map<String, String> p) throws Exception {
		String action = get(p, "action");
		String id = get(p, "id");
		JSONObject item = articles.get(id);
		JSONObject r = new JSONObject();
		if (action.equals("commentcount")) {
			r.put("count", item == null ? 0 : item.optInt("comments") + posted(id).size());
		} else if (action.equals("wzpl")) {
			if (get(p, "content").trim().length() == 0) {
				return fail("0", "评论内容不能为空");
			}
			if (item == null) {
				return fail("0", "文章不存在");
			}
			posted(id).add(pick(p, "id", "name", "content"));
			return fail("1", "评论成功");
		} else if (action.equals("article")) {
			if (item == null) {
				return fail(0, "文章不存在");
			}
			r.put("code", 1);
			for (String k : new String[] { "id", "title", "adddate", "author", "content" }) {
				r.put(k, item.optString(k));
			}
			r.put("shorturl", url() + "/s/" + id);
			r.put("share_image", item.optString("icon"));
		} else if (action.equals("shorturl")) {
			if (item == null) {
				return fail(0, "文章不存在");
			}
			r.put("code", 1);
			r.put("shorturl", url() + "/s/" + id);
		} else if (action.equals("unbind")) {
			if (!SNAMES.contains(get(p, "sname"))) {
				return fail(0, "账号类型错误");
			}
			store(unbinds, pick(p, "sname", "uid"));
			return fail(1, "解除绑定成功");
		} else if (action.equals("share")) {
			if (get(p, "content").trim().length() == 0) {
				return fail(0, "分享内容不能为空");
			}
			store(shares, pick(p, "sname", "aid", "content", "picurl", "uid"));
			return fail(1, "分享成功");
		} else if (action.equals("feedback")) {
			if (get(p, "content").trim().length() == 0) {
				return fail(0, "反馈内容不能为空");
			}
			store(feedbacks, pick(p, "content", "contact"));
			return fail(1, "感谢您的反馈");
		} else if (action.equals("apptime")) {
			if (id.length() == 0) {
				return fail(0, "缺少id");
			}
			store(apptimes, pick(p, "id", "type", "from", "start", "end", "flag"));
			r.put("code", 1);
		} else {
			return fail(0, "未知操作");
		}
		return r;
	}

	private List<Map<String, String>> posted(String id) {
		synchronized (comments) {
			List<Map<String, String>> l = comments.get(id);
			if (l == null) {
				l = Collections.synchronizedList(new ArrayList<Map<String, String>>());
				comments.put(id, l);
			}
			return l;
		}
	}

	private static void store(List<Map<String, String>> l, Map<String, String> m) {
		synchronized (l) {
			l.add(m);
		}
	}

	private static JSONObject fail(Object code, String msg) throws Exception {
		JSONObject r = new JSONObject();
		r.put("code", code);
		r.put("msg", msg);
		return r;
	}

	private static JSONObject copy(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.optString(k));
		}
		return o;
	}

	private static Map<String, String> pick(Map<String, String> p, String... keys) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys) {
			m.put(k, get(p, k));
		}
		return m;
	}

	private static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void parse(String s, Map<String, String> into) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, String body) throws Exception {
		send(ex, 200, "text/plain; charset=utf-8", body.getBytes("UTF-8"));
	}

	private static void notFound(HttpExchange ex) throws Exception {
		send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
