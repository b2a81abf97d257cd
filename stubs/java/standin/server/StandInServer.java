/*
 * 应用服务器的替身（stand-in for the app's server）。
 * 在 127.0.0.1:80 上用 JDK 的 com.sun.net.httpserver 回答应用的接口：
 * /api.php 和 /index.php 带 m=…&a=…（m 不分大小写），每个动作在内存存储 Store 上做事，
 * 回答 {status, info, data}，登录、注册时设下会话 cookie；/uploads/<名字> 送回存下的文件，/notice/<id>.html 是公告详情页。
 * stubs/hosts 把代码里 .example 下的主机名都指到 127.0.0.1。
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

public final class StandInServer {

	public interface Action {
		JSONObject handle(Request req) throws Exception;
	}

	/** html() 的回答里放网页正文的键 */
	private static final String HTML = "__html";

	private static final Map<String, Action> actions = new HashMap<String, Action>();
	private static boolean started = false;
	private static HttpServer server;

	private StandInServer() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		PublicApi.register();
		MemberApi.register();
		OrderApi.register();
		GoodsCarApi.register();
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 80), 0);
			s.createContext("/", StandInServer::serve);
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stand-in-server");
					t.setDaemon(true);
					return t;
				}
			}));
			s.start();
			server = s;
			System.out.println("[stand-in server] listening on " + s.getAddress());
		} catch (BindException e) {
			// 端口已被本 JVM 里更早的一次启动占用
			System.out.println("[stand-in server] 127.0.0.1:80 already in use, not started again");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 登记一个动作：m 不分大小写（没有 m 的 index.php 用 "" 或 null），a 原样 */
	public static void on(String m, String a, Action action) {
		synchronized (actions) {
			actions.put(key(m, a), action);
		}
	}

	/** 登记着的动作（测试换下一个动作后用它放回去） */
	public static Action action(String m, String a) {
		synchronized (actions) {
			return actions.get(key(m, a));
		}
	}

	public static JSONObject ok(Object data) {
		return ok(data, "操作成功");
	}

	public static JSONObject ok(Object data, String info) {
		return Store.row("status", 1, "info", info, "data", data == null ? "" : data);
	}

	public static JSONObject fail(String info) {
		return Store.row("status", 0, "info", info);
	}

	/** 没登录或 user_token 失效：应用在 status 2 时显示 info（票据页据 "请重新登录" 转到登录） */
	public static JSONObject relogin() {
		return Store.row("status", 2, "info", "请重新登录");
	}

	/** 回答一张网页（text/html）而不是 JSON，例如 index.php?a=safari */
	public static JSONObject html(String html) {
		return Store.row(HTML, html);
	}

	private static String key(String m, String a) {
		return (m == null ? "" : m.toLowerCase(Locale.ROOT)) + "/" + a;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/uploads/")) {
				byte[] bytes = Store.file(path.substring("/uploads/".length()));
				if (bytes == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, contentType(path), bytes);
				}
			} else if (path.startsWith("/notice/") && path.endsWith(".html")) {
				String id = path.substring("/notice/".length(), path.length() - ".html".length());
				String page;
				synchronized (Store.class) {
					page = MemberApi.noticePage(id);
				}
				if (page == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/apph5/step-wuliugongsi-app.html")) {
				// 帮助页（Wd_help_Activity 加载它）
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>使用帮助</h3><p>货主发布货源、车主发布车源，"
						+ "在首页查找车源货源，报价后在“我的-报价消息”中查看。</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/api.php") || path.equals("/index.php")) {
				Request req = new Request(ex.getRequestURI().getRawQuery(),
						ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()),
						ex.getRequestHeaders().getFirst("Cookie"));
				answer(ex, req);
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void answer(HttpExchange ex, Request req) throws IOException {
		String m = req.param("m");
		String a = req.param("a");
		Action action;
		synchronized (actions) {
			action = actions.get(key(m, a));
		}
		JSONObject result;
		int code = 200;
		if (action == null) {
			result = fail("unknown action");
		} else {
			try {
				synchronized (Store.class) {
					result = action.handle(req);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = fail("服务器出错: " + e);
				code = 500;
			}
		}
		System.out.println("[stand-in server] " + ex.getRequestMethod() + " " + ex.getRequestURI()
				+ " -> " + (result.has(HTML) ? "html" : result.optString("status")));
		if (req.newSession != null) {
			ex.getResponseHeaders().add("Set-Cookie", Request.SESSION + "=" + req.newSession
					+ (req.newSession.length() == 0 ? "; Max-Age=0" : "") + "; Path=/");
		}
		if (result.has(HTML)) {
			send(ex, code, "text/html; charset=utf-8", result.optString(HTML).getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, code, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String contentType(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
