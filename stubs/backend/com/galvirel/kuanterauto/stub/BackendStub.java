// Stand-in for the app's own HTTP backend (see the class comment below).
package com.galvirel.kuanterauto.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own HTTP backend (api.carwash.example, api.carservice.example, backend.example,
 * app.carapp.example ...): a small server on the JDK's com.sun.net.httpserver that answers proxy-form
 * requests for any host by path, with in-memory state seeded from stubs/backend/data.json (or the file
 * named by the system property backend.data). Form parameters in, {code,msg,data} JSON out.
 * Test hooks: POST pay.provider.example/notify (payload) = the payment provider's notify;
 * POST shop.backend.example/charge (code, amount, shopId[, serviceName]) = a shop charges a pay code;
 * GET sms.backend.example/last?mobile= = the last SMS verify code sent to that phone (plain text).
 */
public class BackendStub {
	static final BigDecimal ZERO = BigDecimal.ZERO.setScale(2);
	static final int RED = 210101, COUPON = 220101, BALANCE = 110101;
	static final int T_REDUCE = 1, T_NEED_PAY = 2, T_GIFT = 3, T_LUCK = 4;

	static class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg, null, false, false); this.code = code; }
	}

	static class User {
		long id; String mobile, pwd, name = ""; int gender, payMode = 1;
		BigDecimal balance = ZERO, saved = ZERO;
		List<JSONObject> vouchers = new ArrayList<>(), records = new ArrayList<>(), cars = new ArrayList<>(),
				cards = new ArrayList<>(), orders = new ArrayList<>();
	}

	static class Bill {
		User user; String serial, code, service, createTime, finishTime, failMsg = ""; long expireAt; int state = 2, catId;
		BigDecimal fee = ZERO; JSONObject shop; JSONArray detail = new JSONArray();
	}

	static class PayOrder {
		long no; User user, target; BigDecimal amount; String method, time; int state = 1; Bill bill; JSONArray payList;
	}

	record Tok(User user, long expireAt) {}

	final JSONObject data;
	final HttpServer server;
	final ExecutorService pool;
	final Random rnd = new SecureRandom();
	final Map<String, User> users = new HashMap<>();
	final Map<String, Tok> tokens = new HashMap<>();
	final Map<String, String> sms = new HashMap<>();
	final Map<String, Bill> bills = new HashMap<>();
	final Map<Long, PayOrder> payOrders = new HashMap<>();
	final Map<String, PayOrder> payloads = new HashMap<>();
	final Map<String, User> boundCards = new HashMap<>();
	final Set<String> usedCodes = new HashSet<>();
	final List<JSONObject> complaints = new ArrayList<>();
	final Map<Integer, Object[]> services = new HashMap<>(); // sub id -> {name, top id, top name}
	User lastLogin;
	long seq = 1000;

	BackendStub(int port) throws IOException {
		String file = System.getProperty("backend.data", "stubs/backend/data.json");
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		for (Object c : data.getJSONArray("categories")) {
			JSONObject top = (JSONObject) c;
			for (Object s : top.getJSONArray("subCategories")) {
				services.put(((JSONObject) s).getInteger("id"), new Object[] { ((JSONObject) s).getString("name"), top.getInteger("id"), top.getString("name") });
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stub"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
	}

	public static BackendStub start(int port) throws IOException {
		BackendStub b = new BackendStub(port);
		b.server.start();
		return b;
	}

	public int port() { return server.getAddress().getPort(); }

	public void stop() { server.stop(0); pool.shutdownNow(); }

	public static void main(String[] args) throws Exception {
		BackendStub b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("BackendStub listening on 127.0.0.1:" + b.port());
		Thread.currentThread().join();
	}

	// ---- HTTP plumbing ----

	void serve(HttpExchange ex) throws IOException {
		Object r; int status = 200;
		try {
			URI u = ex.getRequestURI();
			String host = u.getHost();
			if (host == null) host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			Map<String, String> p = new HashMap<>();
			form(u.getRawQuery(), p);
			form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			synchronized (this) {
				try {
					r = route(host, u.getPath(), p);
				} catch (Fail f) {
					r = env(f.code, f.getMessage(), null);
				}
			}
			if (r == null) { status = 404; r = env(404, "not found: " + u.getPath(), null); }
		} catch (Exception e) {
			e.printStackTrace();
			status = 500; r = env(10001, "服务器内部错误", null);
		}
		String type = r instanceof JSONObject ? "application/json" : r.toString().startsWith("<") ? "text/html" : "text/plain";
		byte[] b = (r instanceof JSONObject ? JSON.toJSONString(r, SerializerFeature.WriteMapNullValue) : r.toString()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(b); }
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	Object route(String host, String path, Map<String, String> p) throws InterruptedException {
		if (host.startsWith("pay.provider.")) return path.equals("/notify") ? notifyPaid(s(p, "payload")) : null;
		if (host.startsWith("shop.backend.")) return path.equals("/charge") ? charge(p) : null;
		if (host.startsWith("sms.backend.")) return path.equals("/last") ? sms.getOrDefault(s(p, "mobile"), "") : null;
		return switch (path) {
		case "/v3/config/get" -> ok(data.getJSONObject("config"));
		case "/v3/activity/submitLocation" -> banners(s(p, "city"));
		case "/v3/user/activity/list" -> "<html><body><h3>银行卡优惠</h3><p>绑定银行卡洗车立减,每周三五折</p></body></html>";
		case "/v3/city/list" -> ok(cities());
		case "/v3/area/list" -> ok(areas(s(p, "areaType"), s(p, "parentCode")));
		case "/v3/category/service/list" -> ok(data.getJSONArray("categories"));
		case "/v3/shop/list" -> ok(shops(p));
		case "/v3/shop/detail" -> shopDetail(s(p, "shopId"));
		case "/v3/shop/service/list", "/shop/service/treeList" -> ok(tree(shop(s(p, "shopId"), true)));
		case "/v3/user/oauth/token" -> token(s(p, "username"), s(p, "password"));
		case "/v3/user/login/verifyCode" -> sendCode(registered(s(p, "mobile"), true));
		case "/v3/user/login/verify" -> ok(jo("password", checkCode(registered(s(p, "mobile"), true), s(p, "verifyCode"), 20001).pwd.toUpperCase()));
		case "/v3/user/register/verifyCode" -> sendCode(registered(s(p, "mobile"), false));
		case "/v3/user/register" -> register(p);
		case "/v3/user/get" -> ok(userJson(auth(p)));
		case "/v3/user/name/update", "/v3/user/gender/update", "/v3/user/payMode/update", "/v3/user/password/update" -> updateUser(auth(p), path, p);
		case "/v3/user/mobile/updateVerifyCode" -> { auth(p); yield sendCode(registered(s(p, "mobile"), false)); }
		case "/v3/user/mobile/update" -> updateMobile(auth(p), p);
		case "/v3/user/wallet/summary/get" -> summary(auth(p));
		case "/v3/user/wallet/voucher/list" -> ok(page(vouchers(auth(p), null, ""), p));
		case "/v3/user/wallet/luckymoney/list" -> ok(page(vouchers(auth(p), true, s(p, "categoryId")), p));
		case "/v3/user/wallet/coupon/list" -> ok(page(vouchers(auth(p), false, s(p, "categoryId")), p));
		case "/user/wallet/luckymoney/list" -> ok(page(vouchers(device(p), true, s(p, "categoryPath").replaceAll(".*/", "")), p));
		case "/user/wallet/coupon/list" -> ok(page(vouchers(device(p), false, s(p, "categoryPath").replaceAll(".*/", "")), p));
		case "/user/wallet/coupon/detail" -> ok(voucher(device(p), s(p, "voucherId")));
		case "/user/wallet/luckymoney/detail" -> ok(voucher(device(p), s(p, "luckmoneyId")));
		case "/v3/user/wallet/balance/changeRecord/list" -> ok(page(reversed(auth(p).records), p));
		case "/v3/user/wallet/vocher/redeemCode/exchange" -> redeem(auth(p), s(p, "redeemCode").trim());
		case "/v3/user/trade/recharge/create" -> rechargeCreate(auth(p), p);
		case "/v3/user/trade/recharge/get" -> ok(rechargeJson(rechargeOrder(auth(p), s(p, "orderNo"))));
		case "/v3/user/trade/recharge/order/cancle" -> rechargeCancel(rechargeOrder(auth(p), s(p, "orderNo")));
		case "/v3/user/trade/consumption/create" -> payCode(auth(p));
		case "/v3/user/trade/consumption/get" -> billGet(bill(auth(p), p), s(p, "state"));
		case "/v3/user/trade/consumption/prepay" -> prepay(bill(auth(p), p), p);
		case "/v3/user/trade/consumption/confirm" -> confirm(bill(auth(p), p), items(p));
		case "/v3/user/trade/consumption/cancle" -> cancelBill(bill(auth(p), p));
		case "/v3/user/trade/consumption/order/list" -> ok(page(reversed(auth(p).orders), p));
		case "/v3/user/consumptionRemark/add" -> remark(order(auth(p), s(p, "orderRecordId")), p);
		case "/v3/user/trade/complaint/add" -> complaint(order(auth(p), s(p, "orderRecordId")), p);
		case "/v3/user/vehicle/list" -> ok(auth(p).cars);
		case "/v3/user/vehicle/add" -> addCar(auth(p), s(p, "brand"), s(p, "model"), s(p, "plateNumber").trim());
		case "/v3/user/vehicle/delete" -> deleteCar(auth(p), s(p, "id"));
		case "/v3/user/vehicle/brand/list" -> ok(brands());
		case "/v3/user/vehicle/model/list" -> ok(models(s(p, "brandId")));
		case "/v3/user/card/list" -> ok(auth(p).cards);
		case "/v3/user/card/create" -> addCard(auth(p), p);
		case "/v3/user/card/status/update" -> cardStatus(card(auth(p), s(p, "cardNumber")), num(p, "status", -1), num(p, "newStatus", -1));
		case "/v3/user/card/cardPay/update" -> cardPay(card(auth(p), s(p, "cardNumber")), "true".equals(s(p, "enableCardPay")));
		default -> null;
		};
	}

	// ---- helpers ----

	static JSONObject env(int code, String msg, Object data) { return jo("code", code, "msg", msg, "data", data); }
	static JSONObject ok(Object data) { return env(200, "success", data); }
	static JSONObject ok(Object data, String msg) { return env(200, msg, data); }
	static Fail biz(String msg) { return new Fail(20000, msg); }

	static JSONObject jo(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }

	static int num(Map<String, String> p, String k, int def) {
		try { return Integer.parseInt(s(p, k).trim()); } catch (NumberFormatException e) { return def; }
	}

	static BigDecimal money(Object o) {
		try { return new BigDecimal(String.valueOf(o).trim()).setScale(2, RoundingMode.HALF_UP); } catch (Exception e) { throw biz("金额不正确"); }
	}

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static String today() { return new SimpleDateFormat("yyyy.MM.dd").format(new Date()); }

	static <T> List<T> reversed(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }

	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int start = Math.max(0, num(p, "start", 0)), limit = Math.max(0, num(p, "limit", 10));
		return new ArrayList<>(l.subList(Math.min(start, l.size()), Math.min(l.size(), start + limit)));
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lon2 - lon1) * r / 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
	}

	static double coord(Map<String, String> p, String k) {
		try { return Double.parseDouble(s(p, k)); } catch (NumberFormatException e) { return 0; }
	}

	String hex(int bytes) { byte[] b = new byte[bytes]; rnd.nextBytes(b); return String.format("%0" + bytes * 2 + "x", new java.math.BigInteger(1, b)); }

	// ---- accounts ----

	User auth(Map<String, String> p) {
		Tok t = tokens.get(s(p, "access_token"));
		if (t == null || t.expireAt() < System.currentTimeMillis()) throw new Fail(10001, "登录超时,请重新登录");
		return t.user();
	}

	/** The older wallet lists send no token: they are the session of the last login on this device. */
	User device(Map<String, String> p) {
		Tok t = tokens.get(s(p, "access_token"));
		if (t != null) return t.user();
		if (lastLogin == null) throw new Fail(10001, "请先登录");
		return lastLogin;
	}

	String registered(String mobile, boolean must) {
		if (!mobile.matches("1\\d{10}")) throw biz("手机号格式不正确");
		if (must && !users.containsKey(mobile)) throw biz("该手机号尚未注册");
		if (!must && users.containsKey(mobile)) throw biz("该手机号已注册");
		return mobile;
	}

	JSONObject sendCode(String mobile) {
		String code = String.format("%06d", rnd.nextInt(1000000));
		sms.put(mobile, code);
		// The code is only kept in sms and printed to stdout, not sent to the phone; a test reads
		// it back through the sms.backend /last hook.
		System.out.println("[backend] SMS to " + mobile + ": verify code " + code);
		return ok(null, "验证码已发送");
	}

	User checkCode(String mobile, String code, int failCode) {
		if (code.isEmpty() || !code.equals(sms.get(mobile))) throw new Fail(failCode, "验证码错误");
		sms.remove(mobile);
		return users.get(mobile);
	}

	static String hash(String pwd) {
		if (!pwd.matches("[0-9a-fA-F]{32}")) throw biz("密码格式不正确");
		return pwd.toLowerCase();
	}

	JSONObject token(String mobile, String pwd) {
		User u = users.get(mobile);
		if (u == null || !u.pwd.equalsIgnoreCase(pwd)) return jo("error", "invalid_grant", "error_description", "用户名或密码错误");
		long ttl = data.getLongValue("tokenExpiresIn");
		String t = hex(16);
		tokens.put(t, new Tok(u, System.currentTimeMillis() + ttl * 1000));
		lastLogin = u;
		return jo("access_token", t, "token_type", "bearer", "refresh_token", hex(16), "expires_in", ttl, "scope", "read write");
	}

	JSONObject register(Map<String, String> p) {
		String mobile = registered(s(p, "mobile"), false);
		String pwd = hash(s(p, "password"));
		checkCode(mobile, s(p, "verifyCode"), 20000);
		User u = new User();
		u.id = ++seq; u.mobile = mobile; u.pwd = pwd;
		users.put(mobile, u);
		return ok(null, "注册成功");
	}

	static JSONObject userJson(User u) { return jo("id", u.id, "name", u.name, "mobile", u.mobile, "gender", u.gender, "payMode", u.payMode); }

	JSONObject updateUser(User u, String path, Map<String, String> p) {
		if (path.contains("/name/")) {
			String name = s(p, "name").trim();
			if (name.isEmpty() || name.length() > 20) throw biz("昵称长度为1-20个字");
			u.name = name;
		} else if (path.contains("/gender/")) {
			int g = num(p, "gender", -1);
			if (g < 0 || g > 2) throw biz("性别不正确");
			u.gender = g;
		} else if (path.contains("/payMode/")) {
			int m = num(p, "payMode", -1);
			if (m < 1 || m > 3) throw biz("支付方式不正确");
			u.payMode = m;
		} else {
			if (!u.pwd.equalsIgnoreCase(s(p, "oldPassword"))) throw biz("原密码错误");
			u.pwd = hash(s(p, "password"));
		}
		return ok(userJson(u), "修改成功");
	}

	JSONObject updateMobile(User u, Map<String, String> p) {
		String mobile = registered(s(p, "mobile"), false);
		checkCode(mobile, s(p, "verifyCode"), 20000);
		users.remove(u.mobile);
		u.mobile = mobile;
		users.put(mobile, u);
		return ok(userJson(u), "修改成功");
	}

	// ---- wallet ----

	static boolean luck(JSONObject v) { return v.getIntValue("type") == T_LUCK; }

	static boolean live(JSONObject v) {
		return !v.getBooleanValue("used") && v.getString("validEnd").compareTo(today()) >= 0;
	}

	List<JSONObject> vouchers(User u, Boolean isLuck, String category) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject v : reversed(u.vouchers)) {
			if (live(v) && (isLuck == null || luck(v) == isLuck)
					&& (category.isEmpty() || v.getString("categoryId").isEmpty() || v.getString("categoryId").equals(category))) r.add(v);
		}
		return r;
	}

	JSONObject voucher(User u, String id) {
		for (JSONObject v : u.vouchers) if (v.getString("id").equals(id)) return v;
		throw biz("优惠券不存在");
	}

	JSONObject summary(User u) {
		BigDecimal luckMoney = ZERO; int coupons = 0;
		for (JSONObject v : vouchers(u, null, "")) {
			if (luck(v)) luckMoney = luckMoney.add(money(v.get("moneyRemain"))); else coupons++;
		}
		return ok(jo("balance", u.balance, "luckymoney", luckMoney, "coupons", coupons, "consumptionCount", u.orders.size(), "savedMoney", u.saved));
	}

	JSONObject redeem(User u, String code) {
		JSONObject t = data.getJSONObject("redeemCodes").getJSONObject(code.toUpperCase());
		if (code.isEmpty() || t == null) throw biz("兑换码不存在");
		if (usedCodes.contains(code.toUpperCase())) throw biz("兑换码已被使用");
		if (t.getString("validEnd").compareTo(today()) < 0) throw biz("兑换码已过期");
		usedCodes.add(code.toUpperCase());
		JSONObject v = jo("id", ++seq, "type", t.getIntValue("type"), "couponType", t.getIntValue("type"), "name", t.getString("name"),
				"title", t.getString("name"), "reduceCost", money(t.getOrDefault("reduceCost", 0)), "needPay", money(t.getOrDefault("needPay", 0)),
				"moneyRemain", money(t.getOrDefault("moneyRemain", 0)), "timesRemain", t.getIntValue("timesRemain"), "leastCost", ZERO, "discount", ZERO,
				"restriction", t.getString("restriction"), "categoryId", t.getString("categoryId"),
				"validStart", t.getString("validStart"), "validEnd", t.getString("validEnd"), "used", false);
		u.vouchers.add(v);
		return ok(v, "兑换成功");
	}

	void record(User u, String value, String reason) {
		u.records.add(jo("id", ++seq, "userId", u.id, "changeTime", now(), "changeReason", reason, "changeValue", value));
	}

	// ---- recharge and third-party payments ----

	PayOrder newPayOrder(User u, BigDecimal amount, String method) {
		if (amount.signum() <= 0 || amount.compareTo(new BigDecimal(50000)) > 0) throw biz("金额不正确");
		if (!method.matches("[123]")) throw biz("不支持的支付方式");
		PayOrder o = new PayOrder();
		o.no = System.currentTimeMillis() * 1000 + (++seq % 1000); o.user = o.target = u; o.amount = amount; o.method = method; o.time = now();
		payOrders.put(o.no, o);
		return o;
	}

	/** The provider's payload for the app's SDK call; its notify names the order by this payload. */
	JSONObject issue(PayOrder o, String key) {
		JSONObject r = jo("orderNo", o.no);
		String subject = o.bill == null ? "账户充值" : o.bill.service, payload;
		if (o.method.equals("2")) {
			// Here sign is random hex, not an RSA signature computed over the other fields as
			// sign_type says, and the whole string serves only as the key that the pay.provider
			// notify hook looks up in payloads.
			payload = "partner=\"2088000000000000\"&seller_id=\"pay@carwash.example\"&out_trade_no=\"" + o.no + "\"&subject=\"" + subject
					+ "\"&total_fee=\"" + o.amount + "\"&notify_url=\"http://pay.provider.example/notify\"&sign=\"" + hex(16) + "\"&sign_type=\"RSA\"";
			r.put(key, payload);
		} else if (o.method.equals("3")) {
			payload = "wx" + o.no + hex(4);
			// The sign and nonce values are random hex rather than values computed by the payment
			// provider, and prepayId is made here from the order number instead of being issued by
			// the provider.
			r.put(key, jo("appId", "wx0000000000000000", "partnerId", "1900000109", "prepayId", payload, "nonceStr", hex(8),
					"timeStamp", String.valueOf(System.currentTimeMillis() / 1000), "pkg", "Sign=WXPay", "sign", hex(16)));
		} else {
			payload = String.valueOf(o.no) + (100000 + rnd.nextInt(900000));
			r.put("tn", payload);
		}
		payloads.put(payload, o);
		return ok(r);
	}

	JSONObject rechargeCreate(User u, Map<String, String> p) {
		User target = s(p, "mobile").isEmpty() ? u : users.get(s(p, "mobile"));
		if (target == null) throw biz("好友手机号尚未注册");
		PayOrder o = newPayOrder(u, money(s(p, "orderAmount")), s(p, "payMethod"));
		o.target = target;
		return issue(o, "payInfo");
	}

	PayOrder rechargeOrder(User u, String no) {
		PayOrder o = null;
		try { o = payOrders.get(Long.parseLong(no.trim())); } catch (NumberFormatException e) { }
		if (o == null || o.user != u || o.bill != null) throw biz("订单不存在");
		return o;
	}

	static JSONObject rechargeJson(PayOrder o) {
		return jo("orderNo", String.valueOf(o.no), "orderState", o.state, "orderAmount", o.amount.toPlainString(), "orderTime", o.time,
				"payMethod", o.method, "mobile", o.target.mobile);
	}

	JSONObject rechargeCancel(PayOrder o) {
		if (o.state == 8) throw biz("订单已支付,不能取消");
		o.state = 9;
		return ok(rechargeJson(o), "订单已取消");
	}

	/** The provider says the payload's order is paid: a recharge credits once, a bill is paid with its plan. */
	JSONObject notifyPaid(String payload) {
		PayOrder o = payloads.get(payload);
		if (o == null) throw biz("支付单不存在");
		if (o.state != 1) return ok(null, o.state == 8 ? "重复通知" : "订单已取消");
		o.state = 8;
		if (o.bill == null) {
			o.target.balance = o.target.balance.add(o.amount);
			record(o.target, o.amount.toPlainString(), o.target == o.user ? "账户充值" : "好友充值(" + o.user.mobile + ")");
		} else if (o.bill.state == 3 || o.bill.state == 4) {
			try {
				pay(o.bill, o.payList, true);
			} catch (Fail f) {
				o.bill.state = 11; o.bill.failMsg = f.getMessage();
			}
		}
		notifyAll();
		return ok(null, "success");
	}

	// ---- pay codes and bills ----

	JSONObject payCode(User u) {
		long now = System.currentTimeMillis();
		Set<String> inUse = new HashSet<>();
		for (Bill b : bills.values()) {
			if (b.user == u && b.state == 2) b.expireAt = Math.min(b.expireAt, now);
			if (b.state == 2 && b.expireAt > now) inUse.add(b.code);
		}
		Bill b = new Bill();
		do b.code = String.format("%06d", rnd.nextInt(1000000)); while (inUse.contains(b.code));
		int expireIn = data.getIntValue("payCodeExpireIn");
		b.user = u; b.serial = String.valueOf(now * 1000 + (++seq % 1000)); b.expireAt = now + expireIn * 1000L;
		bills.put(b.serial, b);
		return ok(jo("code", b.code, "expireIn", expireIn, "serialNumber", b.serial, "state", b.state));
	}

	Bill bill(User u, Map<String, String> p) {
		Bill b = bills.get(s(p, "serialNumber"));
		if (b == null || b.user != u) throw biz("交易不存在");
		return b;
	}

	/** The shop side: a charge turns a live pay code into a bill awaiting the user's plan. */
	JSONObject charge(Map<String, String> p) {
		Bill b = null;
		for (Bill x : bills.values()) if (x.code.equals(s(p, "code")) && x.state == 2 && x.expireAt > System.currentTimeMillis()) b = x;
		if (b == null) throw biz("支付码无效或已过期");
		JSONObject shop = shop(s(p, "shopId"), true);
		BigDecimal fee = money(s(p, "amount"));
		if (fee.signum() <= 0) throw biz("金额不正确");
		JSONArray first = shop.getJSONArray("services").getJSONArray(0);
		int sub = first.getIntValue(0);
		for (Object o : shop.getJSONArray("services")) {
			if (services.get(((JSONArray) o).getIntValue(0))[0].equals(s(p, "serviceName"))) sub = ((JSONArray) o).getIntValue(0);
		}
		b.shop = shop; b.fee = fee; b.service = (String) services.get(sub)[0]; b.catId = (Integer) services.get(sub)[1];
		b.createTime = now(); b.state = 3;
		notifyAll();
		return ok(plan(b));
	}

	/** Vouchers and red packets the bill can use, as pay accounts (v3) and as plans (v2). */
	JSONObject plan(Bill b) {
		User u = b.user;
		JSONObject shop = b.shop == null ? new JSONObject() : b.shop;
		JSONObject j = jo("serialNumber", b.serial, "state", b.state, "shopId", shop.get("id"), "shopName", shop.get("name"),
				"shopAddress", shop.get("address"), "serviceName", b.service, "totalFee", b.fee, "userBalance", u.balance,
				"createTime", b.createTime, "finishTime", b.finishTime, "failMsg", b.failMsg, "orderDetail", b.detail);
		if (b.state != 3 && b.state != 4) return j;
		List<JSONObject> reds = new ArrayList<>(), accounts = new ArrayList<>();
		JSONArray redPlan = new JSONArray(), couponPlan = new JSONArray(), redDetails = new JSONArray();
		BigDecimal redSum = ZERO, rest = b.fee;
		long redExpire = Long.MAX_VALUE;
		for (JSONObject v : vouchers(u, null, String.valueOf(b.catId))) {
			long expire = expireMillis(v);
			if (luck(v)) {
				BigDecimal remain = money(v.get("moneyRemain"));
				reds.add(v); redSum = redSum.add(remain); redExpire = Math.min(redExpire, expire);
				redDetails.add(jo("id", v.getLong("id"), "payType", 2, "moneyRemain", remain, "code", RED));
				BigDecimal take = rest.min(remain);
				if (take.signum() > 0) { redPlan.add(item(2, v.getLongValue("id"), take, v.getString("name"), expire)); rest = rest.subtract(take); }
			} else {
				BigDecimal value = value(v, b.fee);
				accounts.add(jo("code", COUPON, "name", v.getString("name"), "expireDate", expire, "moneySaved", value.min(b.fee),
						"detailList", new JSONArray().fluentAdd(jo("id", v.getLong("id"), "payType", 1, "moneyRemain", value, "code", COUPON))));
				if (couponPlan.isEmpty() && value.signum() > 0) couponPlan.add(item(3, v.getLongValue("id"), value.min(b.fee), v.getString("name"), expire));
			}
		}
		if (!reds.isEmpty()) accounts.add(jo("code", RED, "name", "红包", "expireDate", redExpire, "moneySaved", redSum.min(b.fee), "detailList", redDetails));
		accounts.sort((x, y) -> y.getBigDecimal("moneySaved").compareTo(x.getBigDecimal("moneySaved")));
		j.put("payAccountList", accounts);
		j.put("defaultPayPlan", !couponPlan.isEmpty() ? 1 : !redPlan.isEmpty() ? 2 : 3);
		j.put("luckymoneyPlan", fill(redPlan, b.fee, u.balance));
		j.put("couponPlan", fill(couponPlan, b.fee, u.balance));
		j.put("balancePlan", fill(new JSONArray(), b.fee, u.balance));
		return j;
	}

	static long expireMillis(JSONObject v) {
		try { return new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse(v.getString("validEnd") + " 23:59:59").getTime(); } catch (Exception e) { return 0; }
	}

	/** What a coupon takes off a bill of this fee. */
	static BigDecimal value(JSONObject v, BigDecimal fee) {
		return switch (v.getIntValue("type")) {
		case T_REDUCE -> money(v.get("reduceCost"));
		case T_NEED_PAY -> fee.subtract(money(v.get("needPay"))).max(ZERO);
		default -> fee;
		};
	}

	static JSONObject item(int type, long id, BigDecimal fee, String title, long expire) {
		return jo("id", id, "type", type, "fee", fee, "title", title, "expireDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(expire)));
	}

	/** v2 plan: the discounts given, then the balance, then a third party for the rest. */
	static JSONArray fill(JSONArray plan, BigDecimal fee, BigDecimal balance) {
		BigDecimal rest = fee;
		for (Object o : plan) rest = rest.subtract(((JSONObject) o).getBigDecimal("fee"));
		BigDecimal bal = rest.min(balance);
		long far = expireMillis(jo("validEnd", "2099.12.31"));
		if (bal.signum() > 0) plan.add(item(1, 0, bal, "余额", far));
		if (rest.subtract(bal).signum() > 0) plan.add(item(4, 0, rest.subtract(bal), "第三方支付", far));
		return plan;
	}

	static boolean third(int type) { return type == 4 || type >= 340000 && type < 350000; }

	static JSONArray items(Map<String, String> p) {
		try { return JSON.parseArray(s(p, "payList").isEmpty() ? "[]" : s(p, "payList")); } catch (Exception e) { throw biz("支付方案不正确"); }
	}

	/** Checks a pay list against the bill and the wallet; when apply, takes the balance and the vouchers once. */
	void pay(Bill b, JSONArray list, boolean apply) {
		User u = b.user;
		BigDecimal total = ZERO, bal = ZERO;
		Map<JSONObject, BigDecimal> used = new LinkedHashMap<>();
		for (Object o : list) {
			JSONObject it = (JSONObject) o;
			int type = it.getIntValue("type");
			BigDecimal fee = money(it.get("fee"));
			if (fee.signum() < 0) throw biz("支付方案不正确");
			total = total.add(fee);
			if (type == BALANCE || type == 1) { bal = bal.add(fee); continue; }
			if (third(type)) continue;
			JSONObject v = voucher(u, it.getString("id"));
			BigDecimal cap = luck(v) ? money(v.get("moneyRemain")) : value(v, b.fee);
			if (!live(v) || used.containsKey(v) || fee.compareTo(cap) > 0
					|| !v.getString("categoryId").isEmpty() && !v.getString("categoryId").equals(String.valueOf(b.catId))) throw biz("优惠券不可用:" + v.getString("name"));
			used.put(v, fee);
		}
		if (bal.compareTo(u.balance) > 0) throw biz("余额不足");
		if (total.compareTo(b.fee) < 0) throw biz("支付金额不足");
		if (!apply) return;
		u.balance = u.balance.subtract(bal);
		if (bal.signum() > 0) record(u, bal.negate().toPlainString(), "消费:" + b.shop.getString("name"));
		for (Map.Entry<JSONObject, BigDecimal> e : used.entrySet()) {
			JSONObject v = e.getKey();
			if (luck(v)) {
				v.put("moneyRemain", money(v.get("moneyRemain")).subtract(e.getValue()));
				v.put("used", v.getBigDecimal("moneyRemain").signum() <= 0);
			} else {
				v.put("timesRemain", v.getIntValue("timesRemain") - 1);
				v.put("used", v.getIntValue("timesRemain") <= 0);
			}
			u.saved = u.saved.add(e.getValue());
		}
		b.state = 8; b.failMsg = ""; b.finishTime = now(); b.detail = list;
		String t = b.finishTime;
		u.orders.add(jo("id", ++seq, "serialNumber", b.serial, "shopId", b.shop.get("id"), "shopName", b.shop.get("name"),
				"serviceName", b.service, "tradeTime", t, "amount", b.fee, "statusDesc", "交易成功", "remarked", false,
				"orderServiceName", b.service, "orderTime", t, "orderType", "1", "orderAmount", b.fee));
	}

	/** The app polls with the state it holds: an unchanged waiting state is held back up to a second. */
	JSONObject billGet(Bill b, String state) throws InterruptedException {
		long until = System.currentTimeMillis() + 1000;
		while (state.equals(String.valueOf(b.state)) && (b.state == 2 || b.state == 4) && System.currentTimeMillis() < until) {
			wait(Math.max(1, until - System.currentTimeMillis()));
		}
		return ok(plan(b));
	}

	JSONObject prepay(Bill b, Map<String, String> p) {
		if (b.state != 3 && b.state != 4) throw biz(b.state == 8 ? "该交易已支付" : "交易状态已变更");
		JSONArray list = items(p);
		BigDecimal amount = money(s(p, "orderAmount")), thirdFee = ZERO;
		for (Object o : list) if (third(((JSONObject) o).getIntValue("type"))) thirdFee = thirdFee.add(money(((JSONObject) o).get("fee")));
		if (thirdFee.compareTo(amount) != 0) throw biz("支付金额不正确");
		pay(b, list, false);
		PayOrder o = newPayOrder(b.user, amount, s(p, "payMethod"));
		o.bill = b; o.payList = list;
		b.state = 4;
		notifyAll();
		return issue(o, "prepayInfo");
	}

	JSONObject confirm(Bill b, JSONArray list) {
		if (b.state == 8) return ok(plan(b));
		if (b.state != 3 && b.state != 4) throw biz(b.state == 9 ? "交易已取消" : "交易状态不正确");
		for (Object o : list) if (third(((JSONObject) o).getIntValue("type"))) throw biz("第三方支付尚未到账");
		pay(b, list, true);
		notifyAll();
		return ok(plan(b), "支付成功");
	}

	JSONObject cancelBill(Bill b) {
		if (b.state == 8) return ok(plan(b).fluentPut("failMsg", "交易已完成,不能取消"));
		b.state = 9; b.failMsg = "";
		notifyAll();
		return ok(plan(b), "交易已取消");
	}

	// ---- orders ----

	JSONObject order(User u, String id) {
		for (JSONObject o : u.orders) if (o.getString("id").equals(id.trim())) return o;
		throw biz("订单不存在");
	}

	JSONObject remark(JSONObject o, Map<String, String> p) {
		if (o.getBooleanValue("remarked")) throw biz("该订单已评论");
		int score = num(p, "score", -1);
		if (score < 1 || score > 5) throw biz("请为服务评分");
		o.put("remarked", true); o.put("score", score); o.put("scoreContent", s(p, "scoreContent"));
		return ok(null, "评论成功");
	}

	JSONObject complaint(JSONObject o, Map<String, String> p) {
		if (s(p, "complaintContent").trim().isEmpty() && s(p, "complaintType").isEmpty()) throw biz("请填写投诉内容");
		complaints.add(jo("id", ++seq, "orderRecordId", o.get("id"), "shopId", s(p, "shopId"), "complaintType", s(p, "complaintType"),
				"complaintContent", s(p, "complaintContent"), "time", now()));
		return ok(null, "投诉已提交,我们会尽快处理");
	}

	// ---- shops, places, config ----

	JSONObject banners(String city) {
		List<JSONObject> r = new ArrayList<>();
		for (Object o : data.getJSONArray("banners")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("cityName").isEmpty() || b.getString("cityName").equals(city)) r.add(b);
		}
		r.sort((x, y) -> y.getIntValue("weight") - x.getIntValue("weight"));
		return ok(r);
	}

	List<JSONObject> cities() {
		List<JSONObject> r = new ArrayList<>();
		for (Object o : data.getJSONArray("cities")) {
			JSONObject c = (JSONObject) o;
			r.add(jo("name", c.get("name"), "code", c.get("code"), "baiduLocation", c.get("baiduLocation"), "initial", c.get("initial")));
		}
		r.sort(Comparator.comparing((JSONObject c) -> c.getString("initial")));
		return r;
	}

	List<JSONObject> areas(String type, String parent) {
		List<JSONObject> r = new ArrayList<>();
		for (Object c : data.getJSONArray("cities")) {
			for (Object a : ((JSONObject) c).getJSONArray("areas")) {
				JSONObject area = (JSONObject) a;
				if (type.equals("3") && ((JSONObject) c).getString("code").equals(parent)) r.add(place(area));
				if (type.equals("4") && area.getString("code").equals(parent)) {
					for (Object x : area.getJSONArray("circles")) r.add(place((JSONObject) x));
				}
			}
		}
		return r;
	}

	static JSONObject place(JSONObject a) {
		return jo("code", a.get("code"), "name", a.get("name"), "lat", a.get("lat"), "lon", a.get("lon"), "initial", a.get("initial"));
	}

	JSONObject shop(String id, boolean must) {
		for (Object o : data.getJSONArray("shops")) if (((JSONObject) o).getString("id").equals(id.trim())) return (JSONObject) o;
		if (must) throw biz("网点不存在");
		return null;
	}

	boolean offers(JSONArray svc, String category) {
		Object[] sv = services.get(svc.getIntValue(0));
		return category.isEmpty() || category.equals(svc.getString(0)) || category.equals(String.valueOf(sv[1]));
	}

	JSONObject shopJson(JSONObject s, String category, Double dist) {
		BigDecimal cash = null, face = null;
		for (Object o : s.getJSONArray("services")) {
			JSONArray sv = (JSONArray) o;
			if (!offers(sv, category)) continue;
			if (cash == null || money(sv.get(1)).compareTo(cash) < 0) { cash = money(sv.get(1)); face = money(sv.get(2)); }
		}
		return jo("id", s.get("id"), "name", s.get("name"), "img", s.get("img"), "score", s.get("score"), "orderCount", s.get("orderCount"),
				"minCashPrice", cash, "minFacePrice", face, "distance", dist == null ? null : String.valueOf(Math.round(dist)),
				"beginBusinessHours", s.get("beginBusinessHours"), "endBusinessHours", s.get("endBusinessHours"),
				"address", s.get("address"), "phone", s.get("phone"), "lat", s.get("lat"), "lon", s.get("lon"));
	}

	/** Shops in the area (city, district or circle) offering the service, sorted, from the position sent. */
	List<JSONObject> shops(Map<String, String> p) {
		String area = s(p, "areaCode").trim(), category = s(p, "categoryId").trim();
		double lat = coord(p, "userLocLat"), lon = coord(p, "userLocLon");
		if (lat == 0 && lon == 0) { lat = coord(p, "filterLocLat"); lon = coord(p, "filterLocLon"); }
		List<JSONObject> r = new ArrayList<>();
		for (Object o : data.getJSONArray("shops")) {
			JSONObject s = (JSONObject) o;
			boolean inArea = area.isEmpty() || area.startsWith("-") || s.getJSONArray("codes").contains(area);
			boolean offered = false;
			for (Object sv : s.getJSONArray("services")) offered |= offers((JSONArray) sv, category);
			if (inArea && offered) r.add(shopJson(s, category, distance(lat, lon, s.getDoubleValue("lat"), s.getDoubleValue("lon"))));
		}
		Comparator<JSONObject> byDistance = Comparator.comparingDouble(x -> x.getDoubleValue("distance"));
		Comparator<JSONObject> sort = switch (s(p, "sortType")) {
		case "2" -> Comparator.comparing((JSONObject x) -> x.getBigDecimal("minCashPrice"));
		case "3" -> Comparator.comparingInt((JSONObject x) -> -x.getIntValue("orderCount"));
		case "4" -> Comparator.comparingDouble((JSONObject x) -> -x.getDoubleValue("score"));
		default -> byDistance;
		};
		r.sort(sort.thenComparing(byDistance));
		return page(r, p);
	}

	JSONObject shopDetail(String id) {
		JSONObject s = shop(id, false);
		return ok(jo("shopInfo", s == null ? null : shopJson(s, "", null), "shopSeriveList", s == null ? new JSONArray() : tree(s)));
	}

	/** The shop's services grouped under their categories: [{name, s:[{name, cashPrice, facePrice}]}]. */
	List<JSONObject> tree(JSONObject s) {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (Object o : s.getJSONArray("services")) {
			JSONArray sv = (JSONArray) o;
			Object[] info = services.get(sv.getIntValue(0));
			groups.computeIfAbsent((String) info[2], k -> jo("id", info[1], "name", k, "s", new JSONArray())).getJSONArray("s")
					.add(jo("id", sv.get(0), "name", info[0], "cashPrice", money(sv.get(1)), "facePrice", money(sv.get(2))));
		}
		return new ArrayList<>(groups.values());
	}

	// ---- cars ----

	List<JSONObject> brands() {
		List<JSONObject> r = new ArrayList<>();
		for (Object o : data.getJSONArray("brands")) {
			JSONArray b = (JSONArray) o;
			r.add(jo("id", b.get(0), "name", b.get(1), "icon", "upload\\brand\\" + b.get(0) + ".png", "initial", b.get(2)));
		}
		r.sort(Comparator.comparing((JSONObject b) -> b.getString("initial")));
		return r;
	}

	List<JSONObject> models(String brandId) {
		for (Object o : data.getJSONArray("brands")) {
			JSONArray b = (JSONArray) o;
			if (!b.getString(0).equals(brandId.trim())) continue;
			List<JSONObject> r = new ArrayList<>();
			JSONArray names = b.getJSONArray(3);
			for (int i = 0; i < names.size(); i++) r.add(jo("id", b.getIntValue(0) * 100 + i + 1, "brandId", b.get(0), "name", names.get(i)));
			return r;
		}
		throw biz("品牌不存在");
	}

	JSONObject addCar(User u, String brand, String model, String plate) {
		if (brand.isEmpty() || model.isEmpty() || plate.isEmpty()) throw biz("请填写完整的车辆信息");
		for (JSONObject c : u.cars) if (c.getString("plateNumber").equalsIgnoreCase(plate)) throw biz("该车牌已添加");
		String image = "";
		for (JSONObject b : brands()) if (b.getString("name").equals(brand)) image = b.getString("icon");
		JSONObject car = jo("id", ++seq, "brand", brand, "model", model, "plateNumber", plate.toUpperCase(), "brandImage", image);
		u.cars.add(car);
		return ok(car, "添加成功");
	}

	JSONObject deleteCar(User u, String id) {
		if (!u.cars.removeIf(c -> c.getString("id").equals(id.trim()))) throw biz("车辆不存在");
		return ok(null, "删除成功");
	}

	// ---- cards ----

	static final Map<Integer, String> CARD_STATES = Map.of(1, "未激活", 6, "已激活", 7, "已挂失", 10, "已损毁");

	JSONObject addCard(User u, Map<String, String> p) {
		String no = s(p, "cardNumber").trim();
		JSONObject known = null;
		for (Object o : data.getJSONArray("cards")) if (((JSONObject) o).getString("cardNumber").equals(no)) known = (JSONObject) o;
		if (known == null || !known.getString("securityCode").equals(s(p, "securityCode").trim())) throw biz("卡号或安全码错误");
		if (boundCards.containsKey(no)) throw biz("该卡已被绑定");
		boundCards.put(no, u);
		int type = known.getIntValue("cardType");
		JSONObject card = jo("cardNumber", no, "cardType", type, "status", 1, "statusDesc", CARD_STATES.get(1), "activationDate", "",
				"enableCardPay", type == 0 && "true".equals(s(p, "enableCardPay")));
		u.cards.add(card);
		return ok(card, "添加成功");
	}

	JSONObject card(User u, String no) {
		for (JSONObject c : u.cards) if (c.getString("cardNumber").equals(no.trim())) return c;
		throw biz("卡片不存在");
	}

	JSONObject cardStatus(JSONObject c, int current, int next) {
		int st = c.getIntValue("status");
		if (current != st) throw biz("卡片状态已变更,请刷新");
		boolean allowed = next == 6 && (st == 1 || st == 7) || next == 7 && st == 6 || next == 10 && st != 10;
		if (!allowed) throw biz("当前状态不能" + (next == 6 ? "激活" : next == 7 ? "挂失" : "损毁"));
		c.put("status", next);
		c.put("statusDesc", CARD_STATES.get(next));
		if (next == 6 && c.getString("activationDate").isEmpty()) c.put("activationDate", now().substring(0, 10));
		if (next == 10) c.put("enableCardPay", false);
		return ok(c, "更新成功");
	}

	JSONObject cardPay(JSONObject c, boolean enable) {
		if (c.getIntValue("cardType") == 1) throw biz("电子卡不支持刷卡支付");
		if (c.getIntValue("status") == 10) throw biz("该卡已损毁");
		c.put("enableCardPay", enable);
		return ok(c, "更新成功");
	}
}
