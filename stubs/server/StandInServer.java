// Stand-in for the app's backend, its statistics server and its balance server; the README names it.
// A JDK-only HTTP server reached through the JVM proxy setting; routes by path; data from data.json, state in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer implements HttpHandler {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final long THROTTLE_MS = 60000L, CODE_VALID_MS = 600000L, LOGIN_BIND_MS = 600000L;

	private final HttpServer http;
	private final ExecutorService pool;
	private final File dataFile, filesDir;
	private final SecureRandom random = new SecureRandom();

	private Map<String, Object> data;
	private final Map<Integer, User> users = new HashMap<Integer, User>();
	private final Map<String, User> usersByKey = new HashMap<String, User>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<Integer, Order> ordersBySerial = new HashMap<Integer, Order>();
	private final Map<String, long[]> codes = new HashMap<String, long[]>(); // purpose:phone -> {code, sent at}
	private final Map<String, Long> codeSentAt = new HashMap<String, Long>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> statistics = new ArrayList<Map<String, Object>>();
	private int nextUserId, orderSeq, serialSeq;
	private User pendingLogin;
	private long pendingLoginAt;

	static final class User {
		final int id;
		String phone = "", pwd = "", lastPhone = "";

		User(int id) {
			this.id = id;
		}

		int type() {
			return phone.isEmpty() ? 0 : 1;
		}

		/** The account's IMSI as the login reply gives it (the app stores it and sends it encoded). */
		String imsi() {
			return String.format("46000%010d", id);
		}
	}

	static final class Order {
		String id, phone, paySum, actualPaySum, businessName, content, time, operator = "", random = "", serialno = "";
		int userId, businessType, state, payType, serialnoId;

		Map<String, Object> row() {
			return obj("order_id", id, "state", state, "order_time", time, "business_type", businessType,
					"business_name", businessName, "pay_sum", paySum, "pay_phone", phone, "actual_pay_sum", actualPaySum,
					"content", content);
		}
	}

	private StandInServer(int port) throws IOException {
		dataFile = new File(System.getProperty("standin.data", "stubs/server/data.json"));
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		reset();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the server on the loopback interface; port 0 takes a free port. */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start: " + e, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) {
		StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("stand-in server on port " + server.port());
	}

	// ---- test hooks ----

	/** Forgets everything the app created (users, accounts, codes, orders, feedback, statistics) and reloads the data file. */
	public synchronized void reset() {
		try {
			data = map(Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dataFile.getAbsolutePath() + ": " + e, e);
		}
		for (Map<?, ?> m : Arrays.asList(users, usersByKey, ordersBySerial, codes, codeSentAt, lastCodes)) {
			m.clear();
		}
		for (List<?> l : Arrays.asList(orders, feedback, statistics)) {
			l.clear();
		}
		nextUserId = 10001;
		orderSeq = serialSeq = 0;
		pendingLogin = null;
		for (Map<String, Object> a : list(data.get("accounts"))) {
			User u = newUser();
			u.phone = str(a, "phone");
			u.pwd = str(a, "pwd");
		}
	}

	/** Sets the latest version the update check offers and its update_id (0 none, 1 force, 2 silent, 3 Wi-Fi, 4 optional). */
	public synchronized void setLatestVersion(String version, int versionCode, int updateId) {
		Map<String, Object> v = map(data.get("version"));
		v.put("version", version);
		v.put("version_code", versionCode);
		v.put("update_id", updateId);
	}

	/** The live list under key in the loaded data ("notices", "apps", "adverts", …) for a test to change; reset() reloads it. */
	public synchronized List<Map<String, Object>> dataList(String key) {
		return list(data.get(key));
	}

	/** The last SMS code sent to this phone (registration or password reset), or null. */
	public synchronized String lastSmsCode(String phone) {
		return lastCodes.get(phone);
	}

	/** The orders so far, oldest first, each as its order-list row plus user_id, pay_type, serialno and serialno_id. */
	public synchronized List<Map<String, Object>> orders() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Order o : orders) {
			Map<String, Object> m = o.row();
			m.put("user_id", o.userId);
			m.put("pay_type", o.payType);
			m.put("serialno", o.serialno);
			m.put("serialno_id", o.serialnoId);
			l.add(m);
		}
		return l;
	}

	/** The feedback received: user_id, feedbackType, content (decoded), email. */
	public synchronized List<Map<String, Object>> feedback() {
		return new ArrayList<Map<String, Object>>(feedback);
	}

	/** The statistics rows received: each uploaded object with "endpoint" = "run" or "play" added. */
	public synchronized List<Map<String, Object>> statistics() {
		return new ArrayList<Map<String, Object>>(statistics);
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath().replaceAll("/{2,}", "/");
			String host = uri.getAuthority() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
			if ("POST".equals(ex.getRequestMethod())) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Object reply;
				synchronized (this) {
					reply = post(path, body, base);
				}
				send(ex, reply == null ? 404 : 200, "application/json;charset=UTF-8",
						Json.write(reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod()) && path.equals("/pay/tenpay")) {
				tenpayPage(ex, query(uri.getRawQuery()).get("order_id"));
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
				sendFile(ex, path.substring("/files/".length()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Static files; "Range: bytes=N-" (or N-M) answers 206 with Content-Range, as the APK download needs. */
	private void sendFile(HttpExchange ex, String name) throws IOException {
		File f = new File(filesDir, name);
		if (!f.getCanonicalPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html;charset=utf-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		long len = f.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
		if (partial) {
			String[] r = range.substring(6).split("-", -1);
			from = Long.parseLong(r[0]);
			if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1]));
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		byte[] body = new byte[(int) (to - from + 1)];
		try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		send(ex, partial ? 206 : 200, type, body);
	}

	/** The Tenpay page for an order (CFTPayActivity loads it; its button reports unpaid through payObject). */
	private void tenpayPage(HttpExchange ex, String orderId) throws IOException {
		Order o;
		synchronized (this) {
			o = order(orderId);
		}
		if (o == null) {
			send(ex, 404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = new String(Files.readAllBytes(new File(filesDir, "tenpay.html").toPath()), StandardCharsets.UTF_8);
		html = html.replace("{{order_id}}", o.id).replace("{{amount}}", o.actualPaySum);
		send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// ---- routes ----

	private Object post(String path, String body, String base) {
		Object parsed;
		try {
			parsed = Json.parse(body);
		} catch (RuntimeException e) {
			parsed = null;
		}
		if (path.equals("/feepay4/run") || path.equals("/feepay4/play")) {
			String endpoint = path.substring("/feepay4/".length());
			for (Object row : parsed instanceof List ? (List<?>) parsed : Collections.singletonList(parsed)) {
				if (row instanceof Map) {
					Map<String, Object> m = new LinkedHashMap<String, Object>(map(row));
					m.put("endpoint", endpoint);
					statistics.add(m);
				}
			}
			return obj("result", "200");
		}
		if (!path.startsWith("/protocol/v4_0/")) return null;
		Map<String, Object> q = parsed instanceof Map ? map(parsed) : new HashMap<String, Object>();
		return switch (path.substring("/protocol/v4_0/".length())) {
		case "indexpagedata" -> indexPage(q, base);
		case "userdetail" -> userDetail(q);
		case "rechargeversion" -> version(q, base);
		case "applist" -> appList(q);
		case "noticelist" -> obj("s_total", list(data.get("notices")).size(), "notices",
				page(list(data.get("notices")), num(q, "index"), num(q, "num")));
		case "customservice" -> map(data.get("service"));
		case "feedback" -> feedback(q);
		case "payphonemoneylist" -> moneyList(str(q, "phone_number"));
		case "actualpay" -> obj("actual_pay_sum", actualPay(price(segment(str(q, "phone_number"))), str(q, "pay_sum")));
		case "submitorder" -> submitOrder(q, base);
		case "resubmit" -> resubmit(q, base);
		case "thirdpartypluginspay" -> thirdPartyPay(q);
		case "orderpayresult" -> payResult(q);
		case "orderlist" -> orderList(q);
		case "orderstate" -> orderState(q);
		case "qcoinsdata" -> qcoins();
		case "buyqcoinorder" -> buyStock(q, base, false);
		case "gamecarddata" -> gameCards();
		case "buygamecardorder" -> buyStock(q, base, true);
		case "balance" -> balance(q);
		case "login" -> login(q);
		case "registercode" -> registerCode(q);
		case "register" -> register(q);
		case "modifypwd" -> modifyPwd(q);
		case "retakepwdcode" -> retakePwdCode(q);
		case "retakepassword" -> retakePassword(q);
		default -> null;
		};
	}

	// -- users and accounts --

	private User newUser() {
		User u = new User(nextUserId++);
		users.put(u.id, u);
		return u;
	}

	private User byPhone(String phone) {
		for (User u : users.values()) {
			if (!u.phone.isEmpty() && u.phone.equals(phone)) return u;
		}
		return null;
	}

	private int failOrders(User u) {
		int n = 0;
		for (Order o : orders) {
			if (o.userId == u.id && o.businessType == 1 && o.state == 0) n++;
		}
		return n;
	}

	private Map<String, Object> userInfo(User u) {
		return obj("result", "200", "user_id", u.id, "user_type", u.type(), "user_phone", u.phone, "last_phone",
				u.lastPhone, "failorder", failOrders(u));
	}

	/**
	 * The imsi field is an opaque device key (sent encoded): a new key is a new device user, except that
	 * the first new key after a login belongs to the logged-in account (the app then sends the account's
	 * imsi from the login reply, encoded).
	 */
	private Object indexPage(Map<String, Object> q, String base) {
		String key = str(q, "imsi");
		if (key.isEmpty()) return fail("300", "缺少设备标识");
		User u = usersByKey.get(key);
		if (u == null) {
			boolean bind = pendingLogin != null && System.currentTimeMillis() - pendingLoginAt < LOGIN_BIND_MS;
			u = bind ? pendingLogin : newUser();
			usersByKey.put(key, u);
		}
		pendingLogin = null;
		Map<String, Object> r = userInfo(u);
		r.put("datetime", LocalDateTime.now().format(TIME));
		r.put("advs", list(data.get("adverts")));
		List<Object> functions = new ArrayList<Object>();
		for (Map<String, Object> f : list(data.get("functions"))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(f);
			String html5 = str(f, "html5");
			m.put("html5", html5.isEmpty() || html5.startsWith("http") ? html5 : base + html5);
			functions.add(m);
		}
		r.put("functions", functions);
		return r;
	}

	private Object userDetail(Map<String, Object> q) {
		String key = str(q, "imsi");
		if (key.isEmpty()) return fail("300", "缺少设备标识");
		User u = usersByKey.get(key);
		if (u == null) {
			u = newUser();
			usersByKey.put(key, u);
		}
		return userInfo(u);
	}

	private Object login(Map<String, Object> q) {
		User u = byPhone(str(q, "phone_number"));
		if (u == null) return fail("300", "该手机号未注册");
		if (!u.pwd.equalsIgnoreCase(str(q, "pwd"))) return fail("300", "密码错误");
		pendingLogin = u;
		pendingLoginAt = System.currentTimeMillis();
		return obj("result", "200", "notice", "", "user_id", String.valueOf(u.id), "imsi", u.imsi(), "last_phone",
				u.lastPhone, "failorder", failOrders(u));
	}

	private Object sendCode(String purpose, String phone) {
		long now = System.currentTimeMillis();
		Long last = codeSentAt.get(phone);
		if (last != null && now - last < THROTTLE_MS) {
			return fail("300", "获取验证码过于频繁，请" + ((THROTTLE_MS - (now - last)) / 1000 + 1) + "秒后再试");
		}
		// No SMS is actually sent here: the code is printed to standard output and kept for
		// lastSmsCode, while the server's reply is the same success answer the app expects after a
		// text message.
		int code = random.nextInt(10000);
		codes.put(purpose + ":" + phone, new long[] { code, now });
		codeSentAt.put(phone, now);
		lastCodes.put(phone, String.format("%04d", code));
		System.out.println("[stand-in SMS] to " + phone + ": " + purpose + " code " + lastCodes.get(phone));
		return obj("result", "200", "notice", "");
	}

	/** 0 when the code matches (and is used up), 302 when it differs, 303 when none is valid. */
	private int checkCode(String purpose, String phone, String code) {
		long[] c = codes.get(purpose + ":" + phone);
		if (c == null || System.currentTimeMillis() - c[1] > CODE_VALID_MS) return 303;
		if (!String.format("%04d", c[0]).equals(code.trim())) return 302;
		codes.remove(purpose + ":" + phone);
		return 0;
	}

	private static Object codeFail(int check) {
		return check == 302 ? fail("302", "验证码错误") : fail("303", "验证码已失效，请重新获取");
	}

	private Object registerCode(Map<String, Object> q) {
		String phone = str(q, "phone_number");
		if (!phone.matches("1\\d{10}")) return fail("300", "手机号码格式不正确");
		if (byPhone(phone) != null) return fail("300", "该手机号已注册");
		return sendCode("register", phone);
	}

	private Object register(Map<String, Object> q) {
		User u = users.get(num(q, "user_id"));
		String phone = str(q, "phone_number");
		if (u == null) return fail("300", "用户不存在");
		if (u.type() == 1) return fail("304", "该账号已绑定手机号");
		if (byPhone(phone) != null) return fail("301", "该手机号已注册");
		int check = checkCode("register", phone, str(q, "reg_auth_code"));
		if (check != 0) return codeFail(check);
		u.phone = phone;
		u.pwd = str(q, "pwd");
		return obj("result", "200", "notice", "");
	}

	private Object modifyPwd(Map<String, Object> q) {
		User u = users.get(num(q, "user_id"));
		if (u == null || u.type() != 1 || !u.phone.equals(str(q, "phone_number"))) return fail("300", "账号不存在");
		if (!u.pwd.equalsIgnoreCase(str(q, "original_pwd"))) return fail("300", "原密码错误");
		u.pwd = str(q, "new_pwd");
		return obj("result", "200", "notice", "");
	}

	private Object retakePwdCode(Map<String, Object> q) {
		String phone = str(q, "phone_number");
		if (!phone.matches("1\\d{10}")) return fail("300", "手机号码格式不正确");
		if (byPhone(phone) == null) return fail("300", "该手机号未注册");
		return sendCode("retake", phone);
	}

	private Object retakePassword(Map<String, Object> q) {
		String phone = str(q, "phone_number");
		User u = byPhone(phone);
		if (u == null) return fail("301", "该手机号未注册");
		int check = checkCode("retake", phone, str(q, "retakepwd_code"));
		if (check != 0) return codeFail(check);
		u.pwd = str(q, "new_pwd");
		return obj("result", "200", "notice", "");
	}

	// -- information --

	private Object version(Map<String, Object> q, String base) {
		Map<String, Object> v = map(data.get("version"));
		boolean newer = num(q, "version_code") < num(v, "version_code");
		return obj("version", str(v, "version"), "version_code", num(v, "version_code"), "update_id",
				newer ? num(v, "update_id") : 0, "app_url", base + str(v, "apk"), "description", str(v, "description"),
				"size", new File(filesDir, str(v, "apk").replaceFirst("^files/", "")).length());
	}

	/** Paging by last id: 0 starts at the first app, otherwise after the app with that id. */
	private Object appList(Map<String, Object> q) {
		List<Map<String, Object>> apps = list(data.get("apps"));
		int last = num(q, "last_id"), from = last == 0 ? 0 : apps.size();
		for (int i = 0; i < apps.size() && last != 0; i++) {
			if (num(apps.get(i), "app_id") == last) from = i + 1;
		}
		return obj("s_total", apps.size(), "apps", page(apps, from, num(q, "num")));
	}

	private Object feedback(Map<String, Object> q) {
		String content;
		try {
			content = URLDecoder.decode(str(q, "content"), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			content = str(q, "content");
		}
		if (content.trim().isEmpty()) return fail("300", "反馈内容不能为空");
		feedback.add(obj("user_id", num(q, "user_id"), "feedbackType", num(q, "feedbackType"), "content", content,
				"email", str(q, "email")));
		return obj("result", "200", "notice", "");
	}

	private Object balance(Map<String, Object> q) {
		for (Map<String, Object> t : list(data.get("balance"))) {
			if (str(t, "operator").equals(str(q, "operator")) && matches(t, "brand", str(q, "mobileBrand"))
					&& matches(t, "province", str(q, "province"))) {
				return obj("smsCont", str(t, "smsCont"), "key1", str(t, "key1"), "key2", str(t, "key2"));
			}
		}
		return obj("smsCont", "", "key1", "", "key2", "");
	}

	private static boolean matches(Map<String, Object> t, String key, String value) {
		return str(t, key).equals("*") || str(t, key).equals(value);
	}

	// -- phone recharge --

	/** The number segment (longest prefix) of an 11-digit mobile number, or null. */
	private Map<String, Object> segment(String phone) {
		Map<String, Object> best = null;
		if (phone.matches("1\\d{10}")) {
			for (Map<String, Object> s : list(data.get("segments"))) {
				String p = str(s, "prefix");
				if (phone.startsWith(p) && (best == null || p.length() > str(best, "prefix").length())) best = s;
			}
		}
		return best;
	}

	private Map<String, Object> price(Map<String, Object> segment) {
		return segment == null ? null : prices(str(segment, "operators"));
	}

	/** The price list of an operator, or null. */
	private Map<String, Object> prices(String operator) {
		Object p = map(data.get("prices")).get(operator);
		return p == null ? null : map(p);
	}

	/** The actual pay for an amount by the discount table, "" when the amount is not offered. */
	private static String actualPay(Map<String, Object> price, String paySum) {
		if (price == null || !paySum.trim().matches("\\d{1,6}")) return "";
		int sum = Integer.parseInt(paySum.trim());
		boolean fixed = false;
		for (Object f : (List<?>) price.get("fixed")) {
			fixed |= f.toString().equals(String.valueOf(sum));
		}
		if (!fixed && !(num(price, "is_input") == 1 && sum >= num(price, "min_money") && sum <= num(price, "max_money"))) {
			return "";
		}
		BigDecimal rate = BigDecimal.ONE;
		for (Map<String, Object> d : list(price.get("discounts"))) {
			if (sum >= num(d, "min") && sum <= num(d, "max")) rate = new BigDecimal(str(d, "rate"));
		}
		return new BigDecimal(sum).multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private Object moneyList(String phone) {
		Map<String, Object> seg = segment(phone), price = price(seg);
		if (price == null) {
			return obj("belong_to", "", "operators", "", "is_input", 0, "default_money", "0", "moneylists",
					new ArrayList<Object>(), "paytypes", new ArrayList<Object>());
		}
		List<Object> money = new ArrayList<Object>();
		for (Object f : (List<?>) price.get("fixed")) {
			money.add(obj("pay_sum", f, "actual_pay_sum", actualPay(price, f.toString())));
		}
		Map<String, Object> r = obj("belong_to", str(seg, "belong_to"), "operators", str(seg, "operators"), "is_input",
				num(price, "is_input"), "default_money", str(price, "default_money"), "moneylists", money, "paytypes",
				price.get("paytypes"));
		if (num(price, "is_input") == 1) {
			r.put("min_money", num(price, "min_money"));
			r.put("max_money", num(price, "max_money"));
		}
		return r;
	}

	private Order newOrder(int userId, int businessType, String name, String phone, String paySum, String actual,
			String content) {
		Order o = new Order();
		o.id = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%06d", ++orderSeq);
		o.userId = userId;
		o.businessType = businessType;
		o.businessName = name;
		o.phone = phone;
		o.paySum = paySum;
		o.actualPaySum = actual;
		o.content = content;
		o.time = LocalDateTime.now().format(TIME);
		orders.add(o);
		return o;
	}

	private Order order(String id) {
		for (Order o : orders) {
			if (o.id.equals(id)) return o;
		}
		return null;
	}

	/** A new serial number for paying the order: UnionPay TN (1), Alipay order string (5) or Tenpay page URL (6). */
	private Map<String, Object> pay(Order o, int payType, String base) {
		o.payType = payType;
		o.serialnoId = ++serialSeq;
		if (payType == 5) {
			// The order string has no sign or sign_type field, unlike the order strings the Alipay
			// client SDK is normally given, which the merchant signs. The partner value is fixed
			// here.
			o.serialno = "partner=\"2088000000000001\"&out_trade_no=\"" + o.id + "\"&subject=\"" + o.businessName
					+ "\"&total_fee=\"" + o.actualPaySum + "\"&notify_url=\"" + base + "pay/alipay/notify\"";
		} else if (payType == 6) {
			o.serialno = base + "pay/tenpay?order_id=" + o.id;
		} else {
			// The UnionPay TN is built locally from the current time and a counter. A real TN is
			// issued by UnionPay's servers for the merchant.
			o.serialno = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
					+ String.format("%07d", o.serialnoId);
		}
		ordersBySerial.put(o.serialnoId, o);
		return obj("result", "200", "notice", "", "order_id", o.id, "serialno", o.serialno, "serialno_id", o.serialnoId);
	}

	private static boolean allows(Map<String, Object> price, int payType) {
		for (Object t : list(price.get("paytypes"))) {
			if (Double.parseDouble(t.toString()) == payType) return true;
		}
		return false;
	}

	private Object submitOrder(Map<String, Object> q, String base) {
		int userId = num(q, "user_id"), payType = num(q, "pay_type");
		String phone = str(q, "phone_number"), random = str(q, "random");
		for (Order o : orders) {
			if (o.userId == userId && !random.isEmpty() && o.random.equals(random)) {
				return obj("result", "200", "notice", "", "order_id", o.id, "serialno", o.serialno, "serialno_id",
						o.serialnoId);
			}
		}
		Map<String, Object> seg = segment(phone), price = price(seg);
		if (price == null) return fail("300", "手机号码有误，请重新填写");
		String actual = actualPay(price, str(q, "pay_sum"));
		if (actual.isEmpty()) return fail("300", "不支持当前充值金额");
		String claimed = str(q, "actual_pay_sum");
		if (!isNumber(claimed) || new BigDecimal(actual).compareTo(new BigDecimal(claimed)) != 0) {
			return fail("300", "支付金额有误，请重新选择充值金额");
		}
		if (!allows(price, payType)) return fail("300", "不支持该支付方式");
		String sum = String.valueOf(Integer.parseInt(str(q, "pay_sum").trim()));
		Order o = newOrder(userId, 1, "手机充值", phone, sum, actual,
				str(seg, "belong_to") + str(seg, "operators") + "话费" + sum + "元");
		o.operator = str(seg, "operators");
		o.random = random;
		User u = users.get(userId);
		if (u != null) u.lastPhone = phone;
		return pay(o, payType, base);
	}

	private Object resubmit(Map<String, Object> q, String base) {
		Order o = order(str(q, "order_id"));
		if (o == null || o.userId != num(q, "user_id")) return fail("300", "订单不存在");
		if (o.state != 0) return fail("300", "该订单已支付或已关闭");
		Map<String, Object> price = prices(o.operator);
		if (price != null && !allows(price, num(q, "pay_type"))) return fail("300", "不支持该支付方式");
		return pay(o, num(q, "pay_type"), base);
	}

	/** The app's report of the payment plugin's answer: result 1 makes an unpaid order paid (recharging). */
	private Object thirdPartyPay(Map<String, Object> q) {
		Order o = ordersBySerial.get(num(q, "serialno_id"));
		if (o == null) o = order(str(q, "order_id"));
		if (o == null) return fail("300", "订单不存在");
		if (num(q, "result") == 1 && o.state == 0) o.state = 2;
		return obj("result", "200", "notice", "");
	}

	/** Order-state polling: a paid order completes (state 0 with title and notice), an unpaid one keeps polling (1). */
	private Object payResult(Map<String, Object> q) {
		Order o = ordersBySerial.get(num(q, "serialno_id"));
		if (o == null) return obj("state", 2, "title", "", "notice", "订单不存在");
		if (o.state == 2) o.state = 3;
		if (o.state == 3) {
			return obj("state", 0, "title", "充值成功", "notice", "您为" + o.phone + "充值的" + o.paySum + "元已到账");
		}
		if (o.state <= 1) return obj("state", 1, "title", "", "notice", "");
		return obj("state", 2, "title", "交易关闭", "notice", "订单" + o.id + "已关闭");
	}

	/** Paging by index and num, newest first. */
	private Object orderList(Map<String, Object> q) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			if (orders.get(i).userId == num(q, "user_id")) mine.add(orders.get(i).row());
		}
		return obj("s_total", mine.size(), "orderlists", page(mine, num(q, "index"), num(q, "num")));
	}

	private Object orderState(Map<String, Object> q) {
		Order o = order(str(q, "order_id"));
		if (o == null || o.userId != num(q, "user_id")) {
			return obj("state", -1, "notice", "订单不存在", "paytypes", new ArrayList<Object>());
		}
		Map<String, Object> price = prices(o.operator);
		return obj("state", o.state, "notice", o.state == 0 ? "" : "订单状态已变更", "paytypes",
				o.state == 0 && price != null ? price.get("paytypes") : new ArrayList<Object>());
	}

	// -- Q coins and game cards --

	private Object qcoins() {
		List<Object> l = new ArrayList<Object>();
		for (Map<String, Object> e : list(data.get("qcoins"))) {
			if (num(e, "stock") > 0) l.add(inStock(e));
		}
		return obj("q_moneylists", l);
	}

	private Object gameCards() {
		List<Object> games = new ArrayList<Object>();
		for (Map<String, Object> g : list(data.get("gamecards"))) {
			List<Object> sums = new ArrayList<Object>();
			for (Map<String, Object> a : list(g.get("amounts"))) {
				if (num(a, "stock") > 0) sums.add(inStock(a));
			}
			if (!sums.isEmpty()) {
				games.add(obj("type_name", str(g, "type_name"), "type_id", str(g, "type_id"), "game_moneylists", sums));
			}
		}
		return obj("game_lists", games);
	}

	/** An offer as the app reads it: the data entry without its stock count. */
	private static Map<String, Object> inStock(Map<String, Object> e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(e);
		m.remove("stock");
		return m;
	}

	/** A Q-coin or game-card order from stock (prices are the server's), paid by UnionPay. */
	private Object buyStock(Map<String, Object> q, String base, boolean card) {
		String stockId = str(q, "stock_id");
		Map<String, Object> item = null;
		String name = "Q币充值";
		for (Map<String, Object> g : card ? list(data.get("gamecards")) : list(data.get("qcoins"))) {
			for (Map<String, Object> a : card ? list(g.get("amounts")) : Collections.singletonList(g)) {
				if (str(a, "stock_id").equals(stockId)) {
					item = a;
					name = card ? str(g, "type_name") : name;
				}
			}
		}
		if (item == null || num(item, "stock") <= 0) {
			return obj("result", "300", "notice", "库存不足", "pay_type", 1, "order_id", "", "yinlian_serialno", "",
					"imsi_exists", 0, "is_binding", 0);
		}
		item.put("stock", num(item, "stock") - 1);
		String sum = str(item, card ? "game_sum" : "q_sum"), actual = str(item, card ? "game_actual_sum" : "q_actual_sum");
		User u = users.get(num(q, "user_id"));
		Order o = newOrder(num(q, "user_id"), card ? 3 : 2, name, "", sum, actual, name + " " + sum + "元");
		pay(o, 1, base);
		return obj("result", "200", "notice", "", "pay_type", 1, "order_id", o.id, "yinlian_serialno", o.serialno,
				"imsi_exists", u != null ? 1 : 0, "is_binding", u != null ? u.type() : 0);
	}

	// ---- small helpers ----

	private static Map<String, Object> fail(String code, String notice) {
		return obj("result", code, "notice", notice);
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static <T> List<T> page(List<T> all, int from, int num) {
		int n = num > 0 ? num : 10, start = Math.max(0, Math.min(from, all.size()));
		return new ArrayList<T>(all.subList(start, Math.min(all.size(), start + n)));
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object v) {
		return v instanceof List ? (List<Map<String, Object>>) v : new ArrayList<Map<String, Object>>();
	}

	/** A value as text: "" when absent, whole numbers without ".0". */
	static String str(Map<String, Object> m, String key) {
		Object v = m == null ? null : m.get(key);
		if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? "" : String.valueOf(v);
	}

	/** A value as an int (numbers or numeric strings), 0 when absent or not a number. */
	static int num(Map<String, Object> m, String key) {
		String s = str(m, key).trim();
		return isNumber(s) ? (int) Double.parseDouble(s) : 0;
	}

	private static boolean isNumber(String s) {
		return s.matches("-?\\d+(\\.\\d+)?");
	}

	/** A small JSON reader (objects as LinkedHashMap, arrays as ArrayList, whole numbers as Long) and writer (ASCII out). */
	static final class Json {
		private final String s;
		private int p;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.ws();
			if (j.p != text.length()) throw new IllegalArgumentException("text after JSON at " + j.p);
			return v;
		}

		private void ws() {
			while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
				p++;
			}
		}

		private char next() {
			ws();
			if (p >= s.length()) throw new IllegalArgumentException("JSON ends early");
			return s.charAt(p++);
		}

		private Object value() {
			char c = next();
			if (c == '{' || c == '[') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				List<Object> l = new ArrayList<Object>();
				char close = c == '{' ? '}' : ']', d;
				ws();
				if (p < s.length() && s.charAt(p) == close) {
					p++;
					return c == '{' ? m : l;
				}
				do {
					if (c == '[') {
						l.add(value());
					} else if (next() == '"') {
						String k = string();
						if (next() != ':') throw new IllegalArgumentException("':' expected at " + p);
						m.put(k, value());
					} else {
						throw new IllegalArgumentException("key expected at " + p);
					}
					d = next();
				} while (d == ',');
				if (d != close) throw new IllegalArgumentException(close + " expected at " + p);
				return c == '{' ? m : l;
			}
			if (c == '"') return string();
			p--;
			for (String word : new String[] { "true", "false", "null" }) {
				if (s.startsWith(word, p)) {
					p += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = p;
			while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
				p++;
			}
			String n = s.substring(start, p);
			if (n.isEmpty()) throw new IllegalArgumentException("value expected at " + p);
			return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			StringBuilder b = new StringBuilder();
			while (true) {
				char c = s.charAt(p++);
				if (c == '"') return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(p++);
				int k = "nrtbf".indexOf(e);
				if (e == 'u') {
					b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
					p += 4;
				} else {
					b.append(k >= 0 ? "\n\r\t\b\f".charAt(k) : e);
				}
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(b, v);
			return b.toString();
		}

		private static void write(StringBuilder b, Object v) {
			if (v instanceof Map || v instanceof List) {
				boolean isMap = v instanceof Map;
				b.append(isMap ? '{' : '[');
				String sep = "";
				for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
					b.append(sep);
					if (isMap) {
						quote(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
						b.append(':');
						o = ((Map.Entry<?, ?>) o).getValue();
					}
					write(b, o);
					sep = ",";
				}
				b.append(isMap ? '}' : ']');
			} else if (v instanceof String) {
				quote(b, (String) v);
			} else {
				b.append(v);
			}
		}

		/** Non-ASCII goes out as \\uXXXX, so a reader with any default charset gets the same text. */
		private static void quote(StringBuilder b, String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c == '\n') {
					b.append("\\n");
				} else if (c < 0x20 || c > 0x7e) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
