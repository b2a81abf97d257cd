/*
 * Each put removes the key from the other map, so a key holds one string or one file, and the
 * later put wins. getContentType and writeTo both pick the format by whether any file is set, and
 * one boundary serves the object's whole life.
 */
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the afinal library's AjaxParams: the form fields of a
 * FinalHttp post. Only string fields → application/x-www-form-urlencoded
 * (UTF-8); any file field → multipart/form-data with the file's name and
 * content type.
 */
public class AjaxParams {
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private final String boundary = "----AjaxParams" + UUID.randomUUID().toString().replace("-", "");

	/** 字符串参数；null 值按空串提交 */
	public void put(String key, String value) {
		fileParams.remove(key);
		urlParams.put(key, value == null ? "" : value);
	}

	/** 文件参数；文件为空或不存在时抛出 FileNotFoundException */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException("file not found: " + file);
		}
		urlParams.remove(key);
		fileParams.put(key, file);
	}

	/** 请求体的 Content-Type */
	public String getContentType() {
		if (fileParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=UTF-8";
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** 写出请求体 */
	public void writeTo(OutputStream out) throws IOException {
		if (fileParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
					+ e.getValue() + "\r\n");
		}
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			File file = e.getValue();
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}
			write(out, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: " + type + "\r\n\r\n");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(StandardCharsets.UTF_8));
	}
}
