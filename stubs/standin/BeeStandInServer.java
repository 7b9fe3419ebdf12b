// 替身：代替 Bee 账号/订单服务器与统一 SDK 服务器（登录校验、下单）。只在 127.0.0.1 的空闲端口上，
// 按 SDK 各请求的协议在内存里作答；短信验证码改为打印到标准输出。订单一律未支付，
// 只有测试自己调用 markPaid 才算已支付。
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BeeStandInServer {
	private static final String SIGN_KEY = "standin";

	private final HttpServer server;
	private final Random random = new Random();
	// 账号名 -> 账号；游客升级后旧名仍指向同一账号（再用旧名游客登录答 25），旧 sid 仍有效
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> sids = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // 手机号 -> 验证码
	private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
	private int seq, guests;

	private static class Account {
		String name, pass, phone, uid;
		boolean guest;
		final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	}

	private BeeStandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public static BeeStandInServer start() {
		try {
			return new BeeStandInServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** 仅供测试：把一个 Bee 订单标为已支付。 */
	public synchronized void markPaid(String orderId) {
		orders.get(orderId).put("pay_status", "1");
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
		String path = ex.getRequestURI().getPath().substring(1);
		JSONObject reply;
		try {
			reply = answer(path.equals("json.php") ? ex.getRequestURI().getQuery() : path, form);
		} catch (Exception e) {
			throw new IOException(e);
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			byte[] out = reply.toString().getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	private synchronized JSONObject answer(String path, Map<String, String> f) throws Exception {
		Map<String, String> data = new LinkedHashMap<String, String>();
		Account acc = sids.get(f.get("sid"));
		String name = f.getOrDefault("account", ""), pass = f.getOrDefault("pass", "");
		switch (path) {
		case "login":
			if (name.isEmpty() || pass.isEmpty()) {
				return reply(2, data);
			}
			acc = accounts.get(name);
			if (acc == null) {
				acc = newAccount(name, pass, false);
			} else if (!pass.equals(acc.pass)) {
				return reply(21, data);
			}
			return signIn(acc, data);
		case "guest":
			name = f.getOrDefault("guest", "");
			if (name.isEmpty()) {
				do {
					name = "guest" + (++guests);
				} while (accounts.containsKey(name));
				return signIn(newAccount(name, null, true), data);
			}
			acc = accounts.get(name);
			return acc == null ? reply(24, data) : acc.guest ? signIn(acc, data) : reply(25, data);
		case "upgrade":
			if (f.getOrDefault("sid", "").isEmpty() || name.isEmpty() || pass.isEmpty()) {
				return reply(2, data);
			}
			if (acc == null || !acc.guest) {
				return reply(acc == null ? 4 : 25, data);
			}
			if (accounts.containsKey(name)) {
				return reply(20, data);
			}
			acc.name = name;
			acc.pass = pass;
			acc.guest = false;
			accounts.put(name, acc);
			return signIn(acc, data);
		case "logout":
			return reply(sids.remove(f.get("sid")) != null ? 0 : 4, data);
		case "code":
			String phone = f.getOrDefault("phone", "");
			if (acc == null || !phone.matches("\\d{11}")) {
				return reply(acc == null ? 4 : 12, data);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("验证码 " + phone + ": " + code);
			return reply(0, data);
		case "bind":
			if (acc == null || acc.phone != null) {
				return reply(acc == null ? 4 : 23, data);
			}
			if (!f.getOrDefault("code", "").equals(codes.get(f.get("phone")))) {
				return reply(13, data);
			}
			acc.phone = f.get("phone");
			codes.remove(acc.phone);
			return reply(0, data);
		case "order":
			if (acc == null) {
				return reply(4, data);
			}
			data.put("order_id", "B" + System.currentTimeMillis() + (++seq));
			for (String k : new String[] { "game_id", "game_role_id", "server_id", "amount", "product_id", "product_name" }) {
				data.put(k, f.get(k));
			}
			data.put("pay_status", "0");
			Map<String, String> item = new LinkedHashMap<String, String>(data);
			item.keySet().retainAll(Arrays.asList("order_id", "product_name", "amount", "pay_status"));
			orders.put(data.get("order_id"), item);
			acc.orders.put(data.get("order_id"), item);
			return reply(0, data);
		case "wxorder":
			if (acc == null || !acc.orders.containsKey(f.get("order_id"))) {
				return reply(acc == null ? 4 : 1, data);
			}
			// 按字母序放入，签名即 MD5(k=v&...&key=SIGN_KEY)
			data.put("appid", "wxstandin");
			data.put("noncestr", Long.toHexString(random.nextLong()));
			data.put("package", "Sign=WXPay");
			data.put("partnerid", "1900000000");
			data.put("prepayid", "wx" + f.get("order_id"));
			data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			String s = data.entrySet().stream().map(Object::toString).collect(Collectors.joining("&"));
			byte[] md5 = MessageDigest.getInstance("MD5").digest((s + "&key=" + SIGN_KEY).getBytes(UTF_8));
			data.put("sign", String.format("%032X", new BigInteger(1, md5)));
			return reply(0, data);
		case "orderlist":
			if (acc == null) {
				return reply(4, data);
			}
			int paid = 0;
			for (Map<String, String> o : acc.orders.values()) {
				paid += "1".equals(o.get("pay_status")) ? 1 : 0;
			}
			return new JSONObject().put("ret", 0).put("total", paid).put("data", new JSONArray(acc.orders.values()));
		case "_c=login&_f=check":
			acc = sids.get(f.get("token"));
			if (acc == null) {
				return reply(1, data);
			}
			data.put("uni_user_id", "uni" + acc.uid);
			data.put("uid", acc.uid);
			return reply(0, data);
		case "_c=pay&_f=order":
			data.put("order_id", "U" + System.currentTimeMillis() + (++seq));
			data.put("amount", f.get("amount"));
			return reply(0, data);
		default:
			return null;
		}
	}

	private Account newAccount(String name, String pass, boolean guest) {
		Account acc = new Account();
		acc.name = name;
		acc.pass = pass;
		acc.guest = guest;
		acc.uid = String.valueOf(100000 + (++seq));
		accounts.put(name, acc);
		return acc;
	}

	private JSONObject signIn(Account acc, Map<String, String> data) throws JSONException {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sids.put(sid, acc);
		data.put("account", acc.name);
		data.put("uid", acc.uid);
		data.put("sid", sid);
		return reply(0, data);
	}

	private static JSONObject reply(int ret, Map<String, String> data) throws JSONException {
		return new JSONObject().put("ret", ret).put("data", new JSONObject(data));
	}
}
