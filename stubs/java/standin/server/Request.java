/*
 * 应用服务器的替身（stand-in for the app's server）：一次请求的参数。
 * 参数来自查询串和请求体（application/x-www-form-urlencoded 或 multipart/form-data，UTF-8），
 * multipart 里带文件名的部分是上传的文件。登录、注册开始一个会话（cookie "session"），
 * 不带 user_token 的请求就算作会话里的用户。
 */
package standin.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class Request {

	/** 会话 cookie 的名字 */
	static final String SESSION = "session";

	private final Map<String, String> query = new HashMap<String, String>();
	private final Map<String, String> body = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileNames = new HashMap<String, String>();
	/** 请求带来的会话 id，没有就是 null */
	private String session;
	/** 回答要设下的会话 cookie 值："" 是结束会话，null 是不变 */
	String newSession;

	Request(String rawQuery, String contentType, byte[] content, String cookie) {
		parseUrlEncoded(rawQuery, query);
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				c = c.trim();
				if (c.startsWith(SESSION + "=")) {
					session = c.substring(SESSION.length() + 1);
				}
			}
		}
		if (content == null || content.length == 0) {
			return;
		}
		String type = contentType == null ? "" : contentType.toLowerCase();
		if (type.startsWith("multipart/")) {
			parseMultipart(contentType, content);
		} else {
			parseUrlEncoded(new String(content, StandardCharsets.UTF_8), body);
		}
	}

	/** 请求体或查询串里的参数，没有就是 null */
	public String param(String name) {
		String v = body.get(name);
		return v != null ? v : query.get(name);
	}

	public byte[] file(String name) {
		return files.get(name);
	}

	public String fileName(String name) {
		return fileNames.get(name);
	}

	/** 把上传的文件存进服务器，返回送回它的地址；没有这个文件就是 null */
	public String saveFile(String name) {
		byte[] bytes = files.get(name);
		if (bytes == null) {
			return null;
		}
		return Store.saveFile(fileNames.get(name), bytes);
	}

	/** user_token 对应的用户；不带 user_token 时是会话里的用户；都没有就是 null */
	public JSONObject user() {
		String token = param("user_token");
		if (token == null || token.length() == 0) {
			return Store.sessionUser(session);
		}
		return Store.findBy("users", "user_token", token);
	}

	/** 为该用户开始新会话，替掉请求带来的那个 */
	void startSession(JSONObject u) {
		Store.endSession(session);
		session = Store.newSession(u.optString("id"));
		newSession = session;
	}

	/** 结束请求带来的会话 */
	void endSession() {
		Store.endSession(session);
		session = null;
		newSession = "";
	}

	/** 参数（没有就是空串，两端去空白） */
	String text(String name) {
		String v = param(name);
		return v == null ? "" : v.trim();
	}

	/** 整数参数，缺省或不是数字时用 def */
	int number(String name, int def) {
		try {
			return Integer.parseInt(text(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static void parseUrlEncoded(String s, Map<String, String> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart(String contentType, byte[] content) {
		String boundary = null;
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.toLowerCase().startsWith("boundary=")) {
				boundary = part.substring("boundary=".length());
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(content, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < content.length && content[start] == '-' && content[start + 1] == '-') {
				break; // 结束分隔线
			}
			start = skipLineEnd(content, start);
			int next = indexOf(content, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 2 && content[end - 2] == '\r' && content[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && content[end - 1] == '\n') {
				end -= 1;
			}
			readPart(content, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] content, int start, int end) {
		int headersEnd = indexOf(content, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int dataStart = headersEnd + 4;
		if (headersEnd < 0 || headersEnd > end) {
			headersEnd = indexOf(content, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			dataStart = headersEnd + 2;
			if (headersEnd < 0 || headersEnd > end) {
				return;
			}
		}
		String headers = new String(content, start, headersEnd - start, StandardCharsets.UTF_8);
		String name = null;
		String fileName = null;
		for (String line : headers.split("\r?\n")) {
			if (!line.toLowerCase().startsWith("content-disposition")) {
				continue;
			}
			name = attribute(line, "name");
			fileName = attribute(line, "filename");
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(content, dataStart, data, 0, data.length);
		if (fileName != null) {
			files.put(name, data);
			fileNames.put(name, fileName);
		} else {
			body.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	/** Content-Disposition 里 key="value" 的值 */
	private static String attribute(String line, String key) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			int eq = piece.indexOf('=');
			if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
				String v = piece.substring(eq + 1).trim();
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++) {
				if (data[i + j] != target[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
