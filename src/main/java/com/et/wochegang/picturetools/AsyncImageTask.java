/*
 * Loads remote images as Drawables, answering from a cache keyed by URL when it can and otherwise
 * downloading on a new thread. On a cache hit, loadImage returns the Drawable at once. On a miss
 * it returns null, fetches the image through loadImageByUrl, caches it and posts it through a
 * Handler so that ImageCallback receives it with the caller's id.
 */
package com.et.wochegang.picturetools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 实现异步加载图片。 思路如下，先从内存缓存中加载，如果没有再从网上下载，并用软引用缓存到内存中。
 *
 */
public class AsyncImageTask {

	/**
	 * Values are soft references, so the garbage collector may clear them, and a cleared entry
	 * counts as a miss.
	 */
	private Map<String, SoftReference<Drawable>> imageMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * 主要方法，缓存命中时直接返回图片，否则返回null并在加载完成后回调
	 */
	public Drawable loadImage(final int id, final String imageUrl,
			final ImageCallback callback) {
		if (imageMap.containsKey(imageUrl)) {
			// 限制容量的
			SoftReference<Drawable> softReference = imageMap.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		// The Handler is created on the thread that calls loadImage, so imageLoaded runs on that
		// thread's Looper and not on the download thread.
		final Handler handler = new Handler() {

			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, id); // 把图片和id绑定
			}
		};

		new Thread() {
			public void run() {
				Drawable drawable = loadImageByUrl(imageUrl); // 获取网络图片
				// A failed download stores a reference to null, which the next loadImage treats as
				// a miss and retries.
				imageMap.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			};
		}.start();
		return null;
	}

	/**
	 * 通过URL加载图片。 这里不需要考虑存和读，只需要直接去加载。
	 */
	public static Drawable loadImageByUrl(String imageUrl) {

		// Any failure while opening or decoding is logged and yields null, and the stream is
		// closed either way.
		InputStream inputStream = null;
		try {
			try {
				inputStream = (InputStream) new URL(imageUrl).getContent();
				return Drawable.createFromStream(inputStream, "src");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 异步加载图片的回调.
	 *
	 */
	public interface ImageCallback {

		public void imageLoaded(Drawable imageDrawable, int id);

	}
}
