// Stands in for the online portal: its sign-on server (accounts, login, registration, password recovery) and its content store (data files, services, sharing).
package com.torrerio.host;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its users, sessions (cookie JSESSIONID), one-time login tickets and the content each user
 * owns. Sign-on pages are HTML forms whose hidden inputs carry the flow (lt, execution, event
 * ids); codes a person would receive (SMS, e-mail safe code, captcha text) go to {@link #outbox}
 * under the phone, e-mail or "captcha". Content answers in the portal's JSON shapes.
 */
public final class PortalServer {
	public static final class User {
		public String nickname, email, phone, password;

		public User(String nickname, String email, String phone, String password) {
			this.nickname = nickname;
			this.email = email;
			this.phone = phone;
			this.password = password;
		}
	}

	static final class Session {
		String user, lt, captcha, smsPhone, smsCode, safeCode, to;
		User account;
		int step;
	}

	static final class Data {
		int id, dir;
		String owner, fileName;
		byte[] bytes = new byte[0];
		long modified = System.nanoTime();
		JSONArray share = new JSONArray();
		final List<Service> services = new ArrayList<>();
	}

	static final class Service {
		int id, dataId;
		String owner, title, type;
		JSONArray share = new JSONArray();
	}

	public final Map<String, User> users = new ConcurrentHashMap<>();
	public final Map<String, String> outbox = new ConcurrentHashMap<>();
	/** Range headers of the download requests, in order (null when none was sent). */
	public final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	private final Map<String, Session> sessions = new ConcurrentHashMap<>();
	private final Map<String, String> tickets = new ConcurrentHashMap<>();
	private final Map<Integer, Data> datas = new ConcurrentHashMap<>();
	private final Map<Integer, Service> services = new ConcurrentHashMap<>();
	private final Random random = new Random();
	private int nextId = 1;
	private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};
	private static final Pattern DATA = Pattern.compile("/web/mycontent/datas/(\\d+)(\\.json|/upload\\.json|/download|/publishstatus\\.r?json|/sharesetting\\.json)");

	/** Serves the sign-on and portal paths on both ports. */
	public PortalServer start() throws Exception {
		for (String p : new String[] {"/login", "/register", "/phoneregister", "/password", "/verifycodeimage", "/shiro-cas", "/web/", "/services/security/logout", "/"})
			Loopback.serve(p, this::handle);
		return this;
	}

	public void addUser(String nickname, String email, String phone, String password) {
		users.put(nickname, new User(nickname, email, phone, password));
	}

	/** Adds a data file owned by the user; dir 0 is none. Returns its id. */
	public synchronized int addData(String owner, String fileName, byte[] bytes, int dir) {
		Data d = new Data();
		d.id = nextId++;
		d.owner = owner;
		d.fileName = fileName;
		d.bytes = bytes;
		d.dir = dir;
		datas.put(d.id, d);
		return d.id;
	}

	/** The stored bytes of the user's data file of that name, or null. */
	public byte[] bytes(String owner, String fileName) {
		for (Data d : datas.values()) if (d.owner.equals(owner) && d.fileName.equals(fileName)) return d.bytes;
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), m = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = Loopback.query(ex), f = "POST".equals(m) && !path.startsWith("/web/") ? form(new String(body, StandardCharsets.UTF_8)) : q;
			Session s = session(ex);
			if (path.equals("/login")) login(ex, m, q, f, s);
			else if (path.equals("/register") || path.equals("/phoneregister")) register(ex, m, path, f, s);
			else if (path.equals("/password")) recover(ex, m, f, s);
			else if (path.equals("/verifycodeimage")) captcha(ex, s);
			else if (path.equals("/shiro-cas")) {
				String user = q.get("ticket") == null ? null : tickets.remove(q.get("ticket"));
				if (user == null) throw new Reply(401, "invalid ticket");
				Session p = newSession(ex);
				p.user = user;
				ex.getResponseHeaders().set("Location", "/");
				Loopback.reply(ex, 302, "text/html", "");
			} else if (path.equals("/services/security/logout")) {
				if (s != null) sessions.values().remove(s);
				ex.getResponseHeaders().set("Location", "/");
				Loopback.reply(ex, 301, "text/html", "");
			} else if (path.equals("/web/datas.json")) list(ex, q, null);
			else if (path.equals("/")) {
				if (s == null || s.user == null) throw new Reply(401, "not logged in");
				Loopback.reply(ex, 200, "text/html;charset=utf-8", "<html><body>" + s.user + "</body></html>");
			} else if (path.startsWith("/web/")) {
				if (s == null || s.user == null) throw new Reply(401, "{\"succeed\":false,\"error\":{\"errorMsg\":\"not logged in\"}}");
				content(ex, m, path, q, body, users.get(s.user));
			} else throw new Reply(404, "not found");
		} catch (Reply r) {
			Loopback.reply(ex, r.status, r.getMessage().startsWith("{") ? "application/json" : "text/html;charset=utf-8", r.getMessage());
		} catch (Exception e) {
			Loopback.reply(ex, 500, "text/plain", e.toString());
		}
	}

	private void login(HttpExchange ex, String m, Map<String, String> q, Map<String, String> f, Session s) throws Exception {
		if ("GET".equals(m) || s == null) {
			s = s == null ? newSession(ex) : s;
			s.lt = "LT-" + UUID.randomUUID();
			page(ex, "", "lt", s.lt, "execution", "e1s1", "_eventId", "submit");
			return;
		}
		String name = f.get("username");
		User u = null;
		for (User c : users.values())
			if ("PHONE_TYPE".equals(f.get("loginType")) ? name.equals(c.phone) : name.equals(c.nickname) || name.equals(c.email)) u = c;
		if (s.lt == null || !s.lt.equals(f.get("lt")) || u == null || !u.password.equals(f.get("password"))) {
			s.lt = "LT-" + UUID.randomUUID();
			page(ex, "用户名或密码错误", "lt", s.lt, "execution", "e1s1", "_eventId", "submit");
			return;
		}
		String ticket = "ST-" + UUID.randomUUID();
		tickets.put(ticket, u.nickname);
		s.lt = null;
		ex.getResponseHeaders().set("Location", q.get("service") + "?ticket=" + ticket);
		Loopback.reply(ex, 302, "text/html", "");
	}

	/** E-mail registration (/register) and phone registration with an SMS code (/phoneregister). */
	private void register(HttpExchange ex, String m, String path, Map<String, String> f, Session s) throws Exception {
		boolean phone = path.equals("/phoneregister");
		if ("GET".equals(m)) {
			newSession(ex);
			if (phone) page(ex, "", "execution", "e1s1", "_eventId_send", "send", "_eventId_register", "register");
			else page(ex, "", "execution", "e1s1", "_eventId", "submit", "submit", "注册");
			return;
		}
		if (s == null || !"e1s1".equals(f.get("execution"))) throw new Reply(400, "no registration flow");
		if (phone && !f.getOrDefault("_eventId_send", "").isEmpty()) {
			s.smsPhone = f.get("phoneNumber");
			s.smsCode = String.format("%06d", random.nextInt(1000000));
			outbox.put(s.smsPhone, s.smsCode);
			page(ex, "验证码已发送", "execution", "e1s1", "_eventId_send", "send", "_eventId_register", "register");
			return;
		}
		String id = f.get(phone ? "phoneNumber" : "email"), nick = f.get("nickname");
		if (phone && (!id.equals(s.smsPhone) || !f.get("SMSVerifyCode").equals(s.smsCode))) throw new Reply(400, "短信验证码错误");
		for (User u : users.values())
			if (id.equals(phone ? u.phone : u.email)) throw new Reply(200, phone ? "手机号已注册" : "邮箱已注册");
		if (users.containsKey(nick)) throw new Reply(200, "昵称已存在");
		addUser(nick, phone ? null : id, phone ? id : null, f.get("password"));
		page(ex, "注册成功");
	}

	/** Password recovery: captcha and account, safe code sent to the account, safe code checked, new password. */
	private void recover(HttpExchange ex, String m, Map<String, String> f, Session s) throws Exception {
		if ("GET".equals(m)) {
			newSession(ex).step = 1;
			page(ex, "", "execution", "e1s1", "_eventId_submit", "submit");
			return;
		}
		if (s == null || !("e1s" + s.step).equals(f.get("execution"))) throw new Reply(400, "no recovery flow");
		if (s.step == 1) {
			String a = f.get("email");
			for (User u : users.values()) if (a.equals("PHONE_TYPE".equals(f.get("userType")) ? u.phone : u.email)) s.account = u;
			s.to = a;
			if (s.account == null || s.captcha == null || !s.captcha.equals(f.get("verifycode"))) throw new Reply(400, "验证码或账号错误");
			s.step = 2;
			page(ex, "", "execution", "e1s2", "_eventId_send", "send", "safecode", "");
		} else if (s.step == 2) {
			s.safeCode = String.format("%06d", random.nextInt(1000000));
			outbox.put(s.to, s.safeCode);
			s.step = 3;
			page(ex, "", "execution", "e1s3", "_eventId_proceed", "proceed");
		} else if (s.step == 3) {
			boolean ok = s.safeCode.equals(f.get("safecode"));
			s.step = ok ? 4 : 3;
			if (ok) page(ex, "", "execution", "e1s4", "_eventId", "submit", "newpassword", "");
			else page(ex, "安全码输入错误", "execution", "e1s3", "_eventId_proceed", "proceed");
		} else {
			if (f.getOrDefault("newpassword", "").isEmpty()) throw new Reply(400, "新密码为空");
			s.account.password = f.get("newpassword");
			sessions.values().remove(s);
			page(ex, "密码已修改");
		}
	}

	/** A PNG of four random digits (3x5 pixel glyphs scaled by 4) for the session's recovery flow. */
	private void captcha(HttpExchange ex, Session s) throws Exception {
		if (s == null) throw new Reply(400, "no session");
		s.captcha = String.format("%04d", random.nextInt(10000));
		outbox.put("captcha", s.captcha);
		BufferedImage img = new BufferedImage(64, 28, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 28; i++) img.setRGB(i % 64, i / 64, 0xffffff);
		for (int k = 0; k < 4; k++)
			for (int b = 0; b < 15; b++)
				if ((DIGITS[s.captcha.charAt(k) - '0'] >> (14 - b) & 1) != 0)
					for (int i = 0; i < 16; i++) img.setRGB(2 + k * 16 + b % 3 * 4 + i % 4, 4 + b / 3 * 4 + i / 4, 0x203080);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray(), null);
	}

	/** My content: data files, uploads, downloads (with Range), publishing, sharing, services. */
	private void content(HttpExchange ex, String m, String path, Map<String, String> q, byte[] body, User u) throws Exception {
		String text = new String(body, StandardCharsets.UTF_8);
		Matcher dm = DATA.matcher(path);
		if (path.equals("/web/users/online.rjson")) {
			if (!u.nickname.equals(q.get("nickname")) && (u.email == null || !u.email.equals(q.get("email"))) && (u.phone == null || !u.phone.equals(q.get("phoneNumber"))))
				throw new Reply(403, "{\"succeed\":false}");
			json(ex, new JSONObject().put("nickname", u.nickname).put("email", u.email == null ? "" : u.email).put("phoneNumber", u.phone == null ? "" : u.phone));
		} else if (path.equals("/web/mycontent/datas.json") && "GET".equals(m)) list(ex, q, u.nickname);
		else if (path.equals("/web/mycontent/datas.json") && "POST".equals(m)) {
			int id = addData(u.nickname, new JSONObject(text).getString("fileName"), new byte[0], 0);
			json(ex, new JSONObject().put("succeed", true).put("childID", String.valueOf(id)));
		} else if (dm.matches()) {
			Data d = datas.get(Integer.parseInt(dm.group(1)));
			if (d == null || !d.owner.equals(u.nickname)) throw new Reply(404, "{\"succeed\":false}");
			String op = dm.group(2);
			if (op.equals(".json") && "DELETE".equals(m)) {
				datas.remove(d.id);
				for (Service sv : d.services) services.remove(sv.id);
				json(ex, new JSONObject().put("succeed", true));
			} else if (op.equals("/upload.json")) {
				d.bytes = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				d.modified = System.nanoTime();
				json(ex, new JSONObject().put("succeed", true));
			} else if (op.equals("/download")) download(ex, d);
			else if (op.equals("/sharesetting.json")) {
				d.share = new JSONArray(text);
				json(ex, new JSONObject().put("succeed", true));
			} else if (op.equals("/publishstatus.json") && text.equals("true")) {
				Service sv = new Service();
				synchronized (this) {
					sv.id = nextId++;
				}
				sv.dataId = d.id;
				sv.owner = d.owner;
				sv.type = q.get("serviceType");
				sv.title = d.fileName.replaceFirst("\\.[^.]*$", "") + "_" + sv.type;
				d.services.add(sv);
				services.put(sv.id, sv);
				json(ex, new JSONObject().put("succeed", true).put("customResult", String.valueOf(sv.id)));
			} else if (op.equals("/publishstatus.json")) {
				Service sv = services.get(Integer.parseInt(q.get("dataServiceId")));
				boolean ok = sv != null && d.services.remove(sv) && services.remove(sv.id) != null;
				json(ex, new JSONObject().put("succeed", ok));
			} else {
				Service sv = services.get(Integer.parseInt(q.get("dataServiceId")));
				json(ex, new JSONObject().put("succeed", sv != null && sv.dataId == d.id));
			}
		} else if (path.equals("/web/mycontent/services.json")) {
			JSONArray c = new JSONArray();
			for (Service sv : services.values())
				if (sv.owner.equals(u.nickname))
					c.put(new JSONObject().put("id", sv.id).put("resTitle", sv.title).put("type", sv.type).put("authorizeSetting", sv.share));
			json(ex, new JSONObject().put("content", c).put("total", c.length()));
		} else if (path.equals("/web/services.json") && "DELETE".equals(m)) {
			JSONArray ids = new JSONArray(q.get("ids"));
			for (int i = 0; i < ids.length(); i++) {
				Service sv = services.get(ids.getInt(i));
				if (sv == null || !sv.owner.equals(u.nickname)) throw new Reply(404, "{\"succeed\":false}");
				services.remove(sv.id);
				datas.get(sv.dataId).services.remove(sv);
			}
			json(ex, new JSONObject().put("succeed", true));
		} else if (path.equals("/web/services/sharesetting.json")) {
			JSONObject o = new JSONObject(text);
			JSONArray ids = o.getJSONArray("ids");
			for (int i = 0; i < ids.length(); i++) {
				Service sv = services.get(ids.getInt(i));
				if (sv == null || !sv.owner.equals(u.nickname)) throw new Reply(404, "{\"succeed\":false}");
				sv.share = o.getJSONArray("entities");
			}
			json(ex, new JSONObject().put("succeed", true));
		} else throw new Reply(404, "{\"succeed\":false}");
	}

	/** A page of data, newest first: the owner's, or (owner null) everyone's shared ones, by folder. */
	private void list(HttpExchange ex, Map<String, String> q, String owner) throws Exception {
		List<Data> all = new ArrayList<>();
		String dirs = q.get("dirIds");
		for (Data d : datas.values())
			if (owner != null ? d.owner.equals(owner) : d.share.length() > 0
					&& (dirs != null ? has(new JSONArray(dirs), String.valueOf(d.dir)) : !"true".equals(q.get("isNotInDir")) || d.dir == 0))
				all.add(d);
		all.sort((a, b) -> Long.compare(b.modified, a.modified));
		int page = Integer.parseInt(q.getOrDefault("currentPage", "1")), size = Integer.parseInt(q.getOrDefault("pageSize", "10"));
		JSONArray c = new JSONArray();
		for (long i = (long) (page - 1) * size; i < Math.min(all.size(), (long) page * size); i++) {
			Data d = all.get((int) i);
			JSONArray its = new JSONArray();
			for (Service sv : d.services) its.put(new JSONObject().put("serviceType", sv.type).put("serviceID", String.valueOf(sv.id)).put("dataID", String.valueOf(d.id)));
			c.put(new JSONObject().put("id", d.id).put("fileName", d.fileName).put("userName", d.owner).put("size", d.bytes.length)
					.put("dataItemServices", its).put("authorizeSetting", d.share));
		}
		json(ex, new JSONObject().put("content", c).put("total", all.size()).put("currentPage", page));
	}

	/** The whole file with its length, or with "Range: bytes=a-b" the bytes a..min(b, end) as 206. */
	private void download(HttpExchange ex, Data d) throws IOException, Reply {
		String range = ex.getRequestHeaders().getFirst("Range");
		ranges.add(range);
		Matcher r = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		if (r == null || !r.matches()) {
			send(ex, 200, "application/zip", d.bytes, null);
			return;
		}
		int a = Integer.parseInt(r.group(1)), b = r.group(2).isEmpty() ? d.bytes.length - 1 : Math.min(Integer.parseInt(r.group(2)), d.bytes.length - 1);
		if (a > b) throw new Reply(416, "bad range");
		send(ex, 206, "application/zip", Arrays.copyOfRange(d.bytes, a, b + 1), "bytes " + a + "-" + b + "/" + d.bytes.length);
	}

	/** The content of the multipart body's file part (the part with a filename). */
	static byte[] filePart(String contentType, byte[] body) throws Reply {
		Matcher b = Pattern.compile("boundary=([^;\\s]+)").matcher(contentType);
		if (!b.find()) throw new Reply(400, "no boundary");
		byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), end = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		for (int at = find(body, delim, 0); at >= 0; at = find(body, end, at + 1) + 2) {
			int head = find(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
			int next = find(body, end, head);
			if (head < 0 || next < 0) break;
			if (new String(body, at, head - at, StandardCharsets.UTF_8).contains("filename=")) return Arrays.copyOfRange(body, head + 4, next);
		}
		throw new Reply(400, "no file part");
	}

	private static boolean has(JSONArray a, String v) throws Exception {
		for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(v)) return true;
		return false;
	}

	private static int find(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i + b.length <= a.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	private Session session(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv[0].equals("JSESSIONID") && kv.length == 2 && sessions.containsKey(kv[1])) return sessions.get(kv[1]);
			}
		return null;
	}

	private Session newSession(HttpExchange ex) {
		String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		Session s = new Session();
		sessions.put(id, s);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		return s;
	}

	/** An HTML page with a message and a form of hidden inputs (name, value pairs). */
	private static void page(HttpExchange ex, String message, String... inputs) throws IOException {
		StringBuilder sb = new StringBuilder("<html><body><p>").append(message).append("</p><form method=\"post\">");
		for (int i = 0; i < inputs.length; i += 2) sb.append("<input type=\"hidden\" name=\"").append(inputs[i]).append("\" value=\"").append(inputs[i + 1]).append("\">");
		Loopback.reply(ex, 200, "text/html;charset=utf-8", sb.append("</form></body></html>").toString());
	}

	private static void json(HttpExchange ex, JSONObject o) throws IOException {
		Loopback.reply(ex, 200, "application/json;charset=utf-8", o.toString());
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b, String contentRange) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (contentRange != null) ex.getResponseHeaders().set("Content-Range", contentRange);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	/** An answer given instead of going on. */
	static final class Reply extends Exception {
		final int status;

		Reply(int status, String body) {
			super(body);
			this.status = status;
		}
	}
}
