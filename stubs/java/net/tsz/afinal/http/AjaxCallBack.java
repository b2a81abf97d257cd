package net.tsz.afinal.http;

/**
 * Stand-in for the afinal library's AjaxCallBack: the callback that FinalHttp
 * calls (on the main thread) while a request runs. Every method does nothing
 * here, so callers override only what they need and may call super.
 *
 * @param <T> the result type: String for post, File for download
 */
public abstract class AjaxCallBack<T> {

	/** 请求开始前 */
	public void onStart() {
	}

	/**
	 * 下载进度
	 *
	 * @param count 总字节数（未知时为 -1）
	 * @param current 已读字节数
	 */
	public void onLoading(long count, long current) {
	}

	/** 请求成功 */
	public void onSuccess(T t) {
	}

	/**
	 * 请求失败
	 *
	 * @param t 原因
	 * @param errorNo HTTP 状态码，没有响应时为 0
	 * @param strMsg 说明
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
