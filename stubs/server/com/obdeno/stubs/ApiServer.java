package com.obdeno.stubs;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's servers (test scope): the joke site's /app/*.php API, its images and apk,
 * m.mobile-site.example/js/update.json, and on https api.weibo.com 2/users/show.json and
 * 2/statuses/update.json. Listens on ports 80 and 443 where the hosts file (stubs/hosts) maps the
 * app's host names, keeps its state in memory, seeded from stubs/data/seed.txt.
 * Synchronize on ApiServer.class to read or alter the state while the server runs.
 */
public class ApiServer {

	public static class Category {
		public String id, sortRank, typeName, reid, typeDir;
	}

	public static class User {
		public String id, name, pwd, sex, email, face;
	}

	public static class Joke {
		public String id, typeId, title, writer, mid, keywords = "", pubdate, litpic, jsort, description, body;
		public int click, goodPost, badPost;
	}

	public static class Comment {
		public String id, aid, good = "0", bad = "0", dtime, mid, userName, msg;
	}

	public static class Stow {
		public String userId, jokeId, addtime;
	}

	public static class WeiboAccount {
		public String uid, token, screen_name, gender, profile_image_url;
		public List<String> statuses = new ArrayList<String>();
	}

	public static List<Category> categories = new ArrayList<Category>();
	public static List<User> users = new ArrayList<User>();
	/** newest first; typeId "0" = published from the app, not yet in any category */
	public static List<Joke> jokes = new ArrayList<Joke>();
	/** newest first */
	public static List<Comment> comments = new ArrayList<Comment>();
	/** newest first */
	public static List<Stow> stows = new ArrayList<Stow>();
	/** guestbook entries: {contact, content} */
	public static List<String[]> feedback = new ArrayList<String[]>();
	/** ids of jokes the next pushJoke.php hands out (once) */
	public static List<String> push = new ArrayList<String>();
	public static Map<String, WeiboAccount> weibo = new HashMap<String, WeiboAccount>();
	/** served files by path: images, uploads, the apk */
	public static Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** versionCode, versionName, lowVerCode, lowMsg, feature */
	public static String[] app;

	private static HttpServer http;

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		reset();
		char[] pw = "changeit".toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(new File("target/stubs.jks"), pw), pw);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Listens where the hosts file points the app's host names.
		InetAddress address = InetAddress.getByName("jokes.example");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", ApiServer::handle);
		https.start();
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", ApiServer::handle);
		http.start();
	}

	/** Drops every change and reads the seed again. */
	public static synchronized void reset() throws Exception {
		categories.clear(); users.clear(); jokes.clear(); comments.clear(); stows.clear();
		feedback.clear(); push.clear(); weibo.clear(); files.clear();
		for (String line : Files.readAllLines(Paths.get("stubs/data/seed.txt"), UTF_8)) {
			String[] f = line.split("\\|", -1);
			if ("category".equals(f[0])) {
				Category c = new Category();
				c.id = f[1]; c.sortRank = f[2]; c.typeName = f[3]; c.reid = f[4]; c.typeDir = f[5];
				categories.add(c);
			} else if ("user".equals(f[0])) {
				addUser(f[1], f[2], md5(f[3]), f[4], f[5], f[6]);
			} else if ("joke".equals(f[0])) {
				addJoke(f[1], f[2], f[3], f[4], f[8], f[9], f[10], f[11]);
				Joke j = jokes.get(0);
				j.click = Integer.parseInt(f[5]); j.goodPost = Integer.parseInt(f[6]); j.badPost = Integer.parseInt(f[7]);
			} else if ("comment".equals(f[0])) {
				addComment(f[1], f[2], user(f[2]).name, f[3], f[4]);
			} else if ("stow".equals(f[0])) {
				addStow(f[1], f[2], f[3]);
			} else if ("app".equals(f[0])) {
				app = new String[] { f[1], f[2], f[3], f[4], f[5] };
				files.put("/app/leha.apk", new byte[Integer.parseInt(f[6])]);
			}
		}
		jokes.sort(Comparator.comparing((Joke j) -> Long.parseLong(j.pubdate)).reversed());
	}

	/** Makes a Weibo account that users/show.json and statuses/update.json answer for. */
	public static synchronized WeiboAccount addWeiboAccount(String uid, String token, String screenName, String gender, String profileImageUrl) {
		WeiboAccount a = new WeiboAccount();
		a.uid = uid; a.token = token; a.screen_name = screenName; a.gender = gender; a.profile_image_url = profileImageUrl;
		weibo.put(uid, a);
		return a;
	}

	public static User user(String id) {
		return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
	}

	public static User userNamed(String name) {
		return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
	}

	public static Joke joke(String id) {
		return jokes.stream().filter(j -> j.id.equals(id)).findFirst().orElse(null);
	}

	static User addUser(String id, String name, String pwd, String sex, String email, String face) throws Exception {
		User u = new User();
		u.id = id; u.name = name; u.pwd = pwd; u.sex = sex; u.email = email; u.face = face;
		users.add(u);
		if (face.startsWith("/")) {
			files.put(face, png(Integer.parseInt(id) * 0x3355AA));
		}
		return u;
	}

	public static Joke addJoke(String id, String typeId, String jsort, String mid, String pubdate, String title, String litpic, String body) throws Exception {
		Joke j = new Joke();
		j.id = id; j.typeId = typeId; j.jsort = jsort; j.mid = mid; j.writer = user(mid).name; j.pubdate = pubdate;
		j.title = title; j.litpic = litpic; j.body = body;
		j.description = body.replaceAll("<[^>]*>", "").trim();
		if (j.description.isEmpty()) {
			j.description = title;
		}
		if (!litpic.isEmpty() && !files.containsKey(litpic)) {
			files.put(litpic, png(Integer.parseInt(id) * 0x9E3779));
		}
		jokes.add(0, j);
		return j;
	}

	static Comment addComment(String jokeId, String userId, String userName, String dtime, String msg) {
		Comment c = new Comment();
		c.id = String.valueOf(comments.size() + 1); c.aid = jokeId; c.mid = userId; c.userName = userName;
		c.dtime = dtime; c.msg = msg;
		comments.add(0, c);
		return c;
	}

	static void addStow(String userId, String jokeId, String addtime) {
		Stow s = new Stow();
		s.userId = userId; s.jokeId = jokeId; s.addtime = addtime;
		stows.add(0, s);
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 32; y++) {
				img.setRGB(x, y, x < 24 ? rgb : ~rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static String md5(String s) throws Exception {
		return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	static void handle(HttpExchange x) throws IOException {
		try {
			Map<String, byte[]> up = new HashMap<String, byte[]>();
			Map<String, String> q = params(x, up);
			String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
			byte[] out;
			int code = 200;
			synchronized (ApiServer.class) {
				out = files.get(path);
				if (out != null) {
					type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
				} else {
					Map<String, Object> r = answer(path, q, up);
					code = r == null ? 404 : r.containsKey("error") ? 400 : 200;
					out = new GsonBuilder().disableHtmlEscaping().create().toJson(r).getBytes(UTF_8);
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(code, out.length);
			x.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			x.sendResponseHeaders(500, -1);
		}
		x.close();
	}

	/** The query, a url-encoded form, or a multipart form (its files into up, by file name). */
	static Map<String, String> params(HttpExchange x, Map<String, byte[]> up) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(p, x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		int b = ct.indexOf("boundary=");
		if (b < 0) {
			form(p, new String(body, UTF_8));
			return p;
		}
		Pattern name = Pattern.compile("name=\"([^\"]*)\"(?:;\\s*filename=\"([^\"]*)\")?");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + ct.substring(b + 9).replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (m.find()) {
				byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (m.group(2) != null) {
					up.put(m.group(2), v);
				} else {
					p.put(m.group(1), new String(v, UTF_8));
				}
			}
		}
		return p;
	}

	static void form(Map<String, String> p, String s) {
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) {
				p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
			}
		}
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> status(String status, String msg, Object... kv) {
		Map<String, Object> m = map(kv);
		m.put("status", status);
		m.put("msg", msg);
		return m;
	}

	static Map<String, Object> ok(Object... kv) {
		return status("200", "成功", kv);
	}

	static Map<String, Object> json(User u) {
		return map("uname", u.name, "pwd", u.pwd, "mid", u.id, "email", u.email, "sex", u.sex, "face", u.face);
	}

	static Map<String, Object> page(Map<String, String> q, List<?> l) {
		int size = num(q.get("pageSize"), 10), from = Math.max(0, (num(q.get("page"), 1) - 1) * size);
		return ok("list", l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
	}

	static int num(String s, int none) {
		return s == null || s.isEmpty() ? none : Integer.parseInt(s);
	}

	/** Jokes in the categories (not the ones published from the app, typeId "0"). */
	static Stream<Joke> listed() {
		return jokes.stream().filter(j -> !"0".equals(j.typeId));
	}

	/** The user's collected (6), commented (7) or own (8) jokes, newest first. */
	static List<Joke> mine(String uid, String type) {
		Stream<String> ids = "6".equals(type) ? stows.stream().filter(s -> s.userId.equals(uid)).map(s -> s.jokeId)
				: "7".equals(type) ? comments.stream().filter(c -> c.mid.equals(uid)).map(c -> c.aid)
				: "8".equals(type) ? jokes.stream().filter(j -> j.mid.equals(uid)).map(j -> j.id) : null;
		return ids == null ? null : ids.distinct().map(ApiServer::joke).collect(Collectors.toList());
	}

	static Map<String, Object> answer(String path, Map<String, String> q, Map<String, byte[]> up) throws Exception {
		String uid = q.get("userId");
		User u = userNamed(String.valueOf(q.get("uname")));
		Joke j = joke(String.valueOf(q.get("jokeId")));
		WeiboAccount w = weibo.values().stream().filter(a -> a.token.equals(q.get("access_token"))).findFirst().orElse(null);
		switch (path) {
		case "/app/arctype.php":
			return ok("list", categories);
		case "/app/archivesArctype.php":
			String t = q.getOrDefault("typeId", "-1"), sort = q.getOrDefault("sort", "");
			return page(q, listed().filter(k -> ("-1".equals(t) || t.equals(k.typeId)) && (sort.isEmpty() || sort.equals(k.jsort))).collect(Collectors.toList()));
		case "/app/goodpost.php":
			return page(q, listed().sorted(Comparator.comparingInt((Joke k) -> -k.goodPost)).collect(Collectors.toList()));
		case "/app/click.php":
			return page(q, listed().sorted(Comparator.comparingInt((Joke k) -> -k.click)).collect(Collectors.toList()));
		case "/app/pushJoke.php":
			List<Joke> pushed = push.stream().map(ApiServer::joke).collect(Collectors.toList());
			push.clear();
			return ok("list", pushed);
		case "/app/login.php":
			return u != null && u.pwd.equalsIgnoreCase(q.get("pwd")) ? ok("user", json(u)) : status("400", "用户名或密码错误");
		case "/app/register.php":
			if (u != null) {
				return status("400", "用户名已存在");
			}
			return ok("uid", addUser(String.valueOf(users.size() + 1), q.get("uname"), q.get("pwd"), q.get("sex"), q.get("email"), "").id);
		case "/app/thirdPartyLogin.php":
			if (u == null) {
				u = addUser(String.valueOf(users.size() + 1), q.get("uname"), q.get("pwd"), q.get("sex"), "", q.get("icon"));
			}
			return ok("user", json(u));
		case "/app/userInfo.php":
			return user(uid) == null ? status("404", "没有这个用户") : ok("user", json(user(uid)));
		case "/app/userJokeStatus.php":
			List<Joke> l = mine(uid, q.get("type"));
			return l == null ? status("400", "类型错误") : ok("count", String.valueOf(l.size()));
		case "/app/myStow.php":
			return page(q, mine(uid, "6"));
		case "/app/myFeedback.php":
			return page(q, mine(uid, "7"));
		case "/app/myPublish.php":
			return page(q, mine(uid, "8"));
		case "/app/addGoodBad.php":
			if (j == null) {
				return status("404", "没有这条笑话");
			}
			if ("1".equals(q.get("type"))) {
				j.goodPost++;
			} else {
				j.badPost++;
			}
			return ok("goodPost", j.goodPost, "badPost", j.badPost);
		case "/app/addStow.php":
			if (j == null || user(uid) == null) {
				return status("404", "没有这条笑话或用户");
			}
			if (stows.stream().anyMatch(s -> s.userId.equals(uid) && s.jokeId.equals(j.id))) {
				return status("300", "已经收藏");
			}
			addStow(uid, j.id, q.get("addtime"));
			return ok();
		case "/app/addFeedback.php":
			if (j == null) {
				return status("404", "没有这条笑话");
			}
			return ok("id", addComment(j.id, uid, q.get("uname"), q.get("time"), q.get("content")).id);
		case "/app/jokeComment.php":
			return page(q, comments.stream().filter(c -> c.aid.equals(q.get("jokeId"))).collect(Collectors.toList()));
		case "/app/addPublish.php":
			if (user(uid) == null) {
				return status("404", "没有这个用户");
			}
			String litpic = "";
			for (Map.Entry<String, byte[]> f : up.entrySet()) {
				litpic = "/app/image/" + f.getKey();
				files.put(litpic, f.getValue());
			}
			String id = String.valueOf(jokes.stream().mapToInt(k -> Integer.parseInt(k.id)).max().orElse(0) + 1);
			return ok("id", addJoke(id, "0", "1", uid, q.get("time"), q.get("title"), litpic, q.get("content")).id);
		case "/app/guestbook.php":
			feedback.add(new String[] { q.get("contact"), q.get("content") });
			return ok();
		case "/app/checkVersion.php":
			return ok("VerCode", app[0], "LowVerCode", app[2], "LowMsg", app[3], "Feature", app[4], "Url", "http://jokes.example/app/leha.apk");
		case "/js/update.json":
			return map("version", app[1], "message", app[4], "apk_url", "http://jokes.example/app/leha.apk");
		case "/2/users/show.json":
			WeiboAccount a = weibo.get(q.get("uid"));
			if (w == null || a == null) {
				return map("error", "invalid_access_token", "error_code", 21332, "request", path);
			}
			// Only id, screen_name, gender and profile_image_url come back, with id as the uid
			// string; Weibo's users/show.json answers with a full user object whose id is a
			// number.
			return map("id", a.uid, "screen_name", a.screen_name, "gender", a.gender, "profile_image_url", a.profile_image_url);
		case "/2/statuses/update.json":
			if (w == null) {
				return map("error", "invalid_access_token", "error_code", 21332, "request", path);
			}
			// Any request method is taken and the text has no length limit here, whereas Weibo's
			// statuses/update.json needs POST and refuses over-long text.
			w.statuses.add(q.get("status"));
			// The id is the uid with the account's status count appended as text, so uid 7 after
			// its second post gives 72. Only id, text and a two-field user come back, where Weibo
			// returns a full status with a numeric id.
			return map("id", w.uid + w.statuses.size(), "text", q.get("status"), "user", map("id", w.uid, "screen_name", w.screen_name));
		default:
			return null;
		}
	}
}
