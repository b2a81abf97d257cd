/*
 * Posts and downloads run on one static pool of daemon threads. Each call first posts onStart to
 * the main thread. On a worker it then calls open, which sets both timeouts and joins the cookies
 * kept so far into one Cookie header. It reads the status and records any Set-Cookie headers with
 * keepCookies. After that it either reports the status through fail or streams the body with copy.
 * The cookie map is shared by all concurrent requests of one object, and each access to it locks
 * the map.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the afinal library's FinalHttp: asynchronous HTTP over
 * java.net.HttpURLConnection. Each request runs on a daemon worker thread;
 * every callback (onStart, onLoading, onSuccess, onFailure) is posted to the
 * main looper. HTTP status >= 400 or an exception → onFailure(t, status or 0,
 * message). Each object keeps the cookies that responses set and sends them
 * with all its later requests, whichever host name they go to.
 */
public class FinalHttp {
	private static final int TIMEOUT = 30 * 1000;
	/** 下载进度回调的最小间隔 */
	private static final long LOADING_INTERVAL = 200;

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	/** 服务器设下的 cookie：名字 → 值 */
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	/**
	 * POST 表单；params 可为 null（空表单）。结果按 UTF-8 读成字符串。
	 */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				AjaxParams body = params != null ? params : new AjaxParams();
				conn.setRequestProperty("Content-Type", body.getContentType());
				OutputStream out = conn.getOutputStream();
				try {
					body.writeTo(out);
				} finally {
					out.close();
				}
				int code = conn.getResponseCode();
				keepCookies(conn);
				if (code >= 400) {
					fail(main, callBack, code, conn.getResponseMessage());
					return;
				}
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				copy(conn.getInputStream(), buf, -1, null, null);
				final String result = new String(buf.toByteArray(), StandardCharsets.UTF_8);
				main.post(() -> callBack.onSuccess(result));
			} catch (Exception e) {
				main.post(() -> callBack.onFailure(e, 0, e.getMessage()));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	/**
	 * GET 下载到 target 文件，成功后回调该文件；失败时删除不完整的文件。
	 */
	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(callBack::onStart);
		EXECUTOR.execute(() -> {
			final File file = new File(target);
			HttpURLConnection conn = null;
			try {
				conn = open(url);
				int code = conn.getResponseCode();
				keepCookies(conn);
				if (code >= 400) {
					fail(main, callBack, code, conn.getResponseMessage());
					return;
				}
				long total = conn.getContentLengthLong();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(conn.getInputStream(), out, total, main, callBack);
				} finally {
					out.close();
				}
				main.post(() -> callBack.onSuccess(file));
			} catch (Exception e) {
				file.delete();
				main.post(() -> callBack.onFailure(e, 0, e.getMessage()));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		StringBuilder cookie = new StringBuilder();
		synchronized (cookies) {
			for (Map.Entry<String, String> c : cookies.entrySet()) {
				cookie.append(cookie.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
			}
		}
		if (cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie.toString());
		}
		return conn;
	}

	/** 记下回答里的 Set-Cookie；已过期的删去 */
	private void keepCookies(HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
				continue;
			}
			for (String header : h.getValue()) {
				for (HttpCookie c : HttpCookie.parse(header)) {
					synchronized (cookies) {
						if (c.hasExpired()) {
							cookies.remove(c.getName());
						} else {
							cookies.put(c.getName(), c.getValue());
						}
					}
				}
			}
		}
	}

	/** 地址里的非 ASCII 字符（如车牌号里的汉字）按 UTF-8 转成 %XX，如 HTTP 客户端发出请求行时那样 */
	private static String ascii(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			sb.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	private static void fail(Handler main, final AjaxCallBack<?> callBack, final int code, final String message) {
		final IOException e = new IOException("HTTP " + code + " " + message);
		main.post(() -> callBack.onFailure(e, code, message));
	}

	/** 复制流；callBack 不为 null 时按间隔回调 onLoading(total, current) */
	private static void copy(InputStream in, OutputStream out, final long total, Handler main,
			final AjaxCallBack<?> callBack) throws IOException {
		try {
			byte[] buf = new byte[8192];
			long current = 0;
			long last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				current += n;
				long now = System.currentTimeMillis();
				if (callBack != null && now - last >= LOADING_INTERVAL) {
					last = now;
					final long done = current;
					main.post(() -> callBack.onLoading(total, done));
				}
			}
			if (callBack != null) {
				final long done = current;
				main.post(() -> callBack.onLoading(total, done));
			}
		} finally {
			in.close();
		}
	}
}
