// Stand-in for the app's backend: a small HTTP server on 127.0.0.1 answering the app's /api/*.json calls from in-memory state.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import stubserver.Model.Order;
import stubserver.Model.User;

public class StubServer {

	/** 拒绝请求：回 code 0 和这条可读的消息 */
	static final class Refused extends RuntimeException {
		Refused(String message) { super(message); }
	}

	interface Handler { Object handle(Req q); }

	/** 一次请求：表单参数与请求头里的 hm_token */
	static final class Req {
		final Map<String, String> p;
		final String token, agent;
		final State st;

		Req(State st, Map<String, String> p, String token, String agent) { this.st = st; this.p = p; this.token = token; this.agent = agent; }

		String s(String key) { String v = p.get(key); return v == null ? "" : v.trim(); }

		int i(String key, int def) {
			try { return Integer.parseInt(s(key)); } catch (NumberFormatException e) { return def; }
		}

		/** 参数里的用户id（多数接口是 userId，个别是 id） */
		User user(String key) {
			User u = st.users.get(s(key));
			if (u == null) throw new Refused("请先登录");
			return u;
		}

		User user() { return user("userId"); }

		/** 不带用户id的接口：用 hm_token 找用户 */
		User tokenUser() {
			User u = token == null ? null : st.users.get(st.tokens.get(token));
			if (u == null) throw new Refused("请先登录");
			return u;
		}

		Order order(User u, String no) {
			Order o = st.orderByNo(no);
			if (o == null || !o.userId.equals(u.id)) throw new Refused("订单不存在");
			return o;
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Handler> routes = new HashMap<>();
	private final State st;
	private final HttpServer http;

	private StubServer(int port) throws IOException {
		String dir = System.getProperty("stubs.data");
		st = new State(new File(dir != null ? dir : "stubs/data"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		st.imgBase = "http://127.0.0.1:" + getPort() + "/img/";
		CatalogApi.register(routes, st);
		AccountApi.register(routes, st);
		OrderApi.register(routes, st);
		routes.put("checkUpgrade.json", q -> {
			// 版本号在 User-Agent 的第三段：android;<IMEI>;<versionName>；种子里的 newestVersion 更高就有新版本，是否强制看 upgradeForce
			String[] ua = q.agent == null ? new String[0] : q.agent.split(";");
			boolean upgrade = newer(st.seed.newestVersion, ua.length > 2 ? ua[2] : "");
			return obj("ifNewVersion", upgrade ? 1 : 0, "newestVersion", st.seed.newestVersion, "info", upgrade ? st.seed.upgradeInfo : "",
					"isForce", upgrade ? st.seed.upgradeForce : 0);
		});
		http.createContext("/api/", this::api);
		http.createContext("/img/", this::image);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	/** port 0 = 任一空闲端口 */
	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server: " + e.getMessage(), e);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }

	public String getHost() { return "http://127.0.0.1:" + getPort() + "/api/"; }

	public void stop() { http.stop(0); }

	/** 最近一次发给该手机号/邮箱的验证码（测试里当短信读），没有则 null */
	public String lastCode(String mobileOrEmail) {
		synchronized (st) { return st.codes.get(mobileOrEmail); }
	}

	/** 把订单的下单时间拨回到45分钟支付时限之前，随即按过期处理 */
	public void expireOrder(String orderNo) {
		synchronized (st) {
			Order o = st.orderByNo(orderNo);
			if (o == null) throw new IllegalArgumentException("no order " + orderNo);
			o.created = System.currentTimeMillis() - State.PAY_WINDOW - 1000;
			st.sweep();
		}
	}

	/** 点分版本号 a 是否比 b 新：逐段按数字比（2.0.0 > 1.10.0 > 1.9.1），缺的段和非数字段算 0 */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) return d > 0;
		}
		return false;
	}

	private static int versionPart(String[] parts, int i) {
		try { return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0; } catch (NumberFormatException e) { return 0; }
	}

	private void api(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/api/".length());
		Handler h = routes.get(name);
		if (h == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no endpoint " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		Map<String, Object> reply = new LinkedHashMap<>();
		try {
			Object data;
			synchronized (st) {
				st.sweep();
				data = h.handle(new Req(st, p, ex.getRequestHeaders().getFirst("hm_token"), ex.getRequestHeaders().getFirst("User-Agent")));
			}
			reply.put("code", 1);
			reply.put("message", "");
			reply.put("data", data == null ? obj() : data);
		} catch (Refused e) {
			reply.put("code", 0);
			reply.put("message", e.getMessage());
			reply.put("data", "");
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.put("code", 0);
			reply.put("message", "服务器错误：" + e);
			reply.put("data", "");
		}
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void form(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** /img/<文件名>：stubs/data/img 下的占位图 */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/img/".length());
		File f = new File(new File(st.dataDir, "img"), name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** 端口取自第一个参数，其次系统属性 stubs.port，默认 8089（与 R.string.base_host 一致） */
	public static void main(String[] args) {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubs.port", "8089"));
		StubServer s = start(port);
		System.out.println("stub server at " + s.getHost() + " (Ctrl+C to stop)");
	}
}
