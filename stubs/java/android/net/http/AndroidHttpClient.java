package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for android.net.http.AndroidHttpClient, which is gone from the
 * SDK: hands on to Apache HttpClient's DefaultHttpClient, whose HttpParams
 * (timeouts, buffer size) the caller may set through getParams().
 */
@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient client;

	private AndroidHttpClient(String userAgent) {
		client = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return client.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	/** 关闭连接管理器，释放连接 */
	public void close() {
		client.getConnectionManager().shutdown();
	}
}
