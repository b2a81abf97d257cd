/*
 * Loads list-row images by URL through a two-level memory cache, with an AsyncTask download on a
 * miss. loadImage checks a hard LinkedHashMap kept in access order, then a map of soft references.
 * On a miss it shows the default resource, downloads and compresses the image off the UI thread,
 * stores it in the hard cache and calls notifyDataSetChanged so the adapter re-binds and finds it
 * cached. Entries pushed out of the hard cache move to the soft cache, and both caches are wiped
 * ten seconds after the last loadImage call.
 */
package com.et.wochegang.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.BaseAdapter;

import com.et.wochegang.bean.ViewHolder;
import com.et.wochegang.picturetools.ImageLoaderr;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ImagerLoaderAdapter {

	private static final String TAG = "ImageLoader";

	private static final int MAX_CAPACITY = 10;

	// 硬引用缓存区
	private HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			5, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// With access order on, the eldest entry is the least recently used; once an insert
			// makes the size 11, that entry is demoted to a soft reference and dropped here, so at
			// most 10 hard entries remain.
			if (size() > MAX_CAPACITY) {
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				return true;
			} else
				return false;
		};

	};

	// 软引用缓存区
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			5);

	/**
	 * Ten seconds; every loadImage restarts this countdown, so the caches are cleared only after
	 * ten seconds with no loadImage call.
	 */
	private static final long DELAY_BEFORE_PURGE = 10000;// MS

	/**
	 * Bound to the looper of the thread that builds this object, which is where clear then runs.
	 */
	private Handler mPurgeHandler = new Handler();

	private Runnable mClearCache = new Runnable() {

		@Override
		public void run() {
			clear();
		}

	};

	// reset purge handler
	private void resetPurgeTimer() {
		// Removing the pending clear first keeps at most one purge queued.
		mPurgeHandler.removeCallbacks(mClearCache);
		mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
	}

	private void clear() {
		mHardBitmapCache.clear();
		mSoftBitmapCache.clear();
	}

	// 从缓存区取图片
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = getFromHardBitmapCache(url);

		if (null == bitmap)
			bitmap = getFromSoftBitmapCache(url);

		return bitmap;

	}

	// 从软引用缓存区获取
	private Bitmap getFromSoftBitmapCache(String url) {

		Bitmap bitmap = null;

		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
		if (null != bitmapReference) {
			bitmap = bitmapReference.get();

			if (null == bitmap) // 缓存区域图片被释放了
				mSoftBitmapCache.remove(url);
		}

		return bitmap;

	}

	// 从硬引用缓存去获取
	private Bitmap getFromHardBitmapCache(String url) {

		synchronized (mHardBitmapCache) {
			Bitmap bitmap = mHardBitmapCache.get(url);
			if (null != bitmap) {
				// Re-inserting moves the entry to the newest end, away from eviction.
				mHardBitmapCache.remove(url);
				mHardBitmapCache.put(url, bitmap);
			}

			return bitmap;
		}

	}

	public void loadImage(String url, BaseAdapter adapter, ViewHolder holder,
			int defaultId) {
		resetPurgeTimer();
		// A null or empty URL only gets the default image, and no task starts.
		if (url == null || "".equals(url)) {
			holder.img.setImageResource(defaultId);
			return;
		}

		Bitmap bitmap = getBitmapFromCache(url); // 先从缓存区获取

		if (null == bitmap) { // 缓存区获取为空
			holder.img.setImageResource(defaultId);
			ImageLoadTask task = new ImageLoadTask();

			// The adapter goes along so onPostExecute can trigger a rebind; until then the row
			// shows defaultId.
			task.execute(url, adapter, holder);
		}

		else {
			holder.img.setImageBitmap(bitmap);
		}

	}

	// 异步小图片加载进程
	class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		String url;
		BaseAdapter adapter;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			try {
				url = (String) params[0];
				adapter = (BaseAdapter) params[1];
				// Any exception here is swallowed, leaving bitmap null, so onPostExecute does
				// nothing and the default image stays.
				bitmap = loadImageFromInternet(url);

			} catch (Exception e) {
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				addImage2Cache(url, result);
				adapter.notifyDataSetChanged();
			}
		}
	}

	// add image into cache

	public void addImage2Cache(String url, Bitmap cachedBitmap) {
		if (null == cachedBitmap || null == url)
			return;
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.put(url, cachedBitmap);
		}

	}

	// 从网络获取数据
	public Bitmap loadImageFromInternet(String url) throws Exception {
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 3000);
		Bitmap bitmap = null;

		try {
			HttpGet get = new HttpGet(url);

			HttpResponse httpResponse = null;

			try {
				httpResponse = client.execute(get);
				int stateCode = httpResponse.getStatusLine().getStatusCode();

				// Any status other than 200 returns null; the outer finally still closes the
				// client.
				if (stateCode != HttpStatus.SC_OK) {
					Log.d(TAG, "func [loadImage] stateCode=" + stateCode);
					return null;
				}
				HttpEntity httpEntity = httpResponse.getEntity();
				if (null != httpEntity) {
					InputStream inputStream = null;

					try {
						inputStream = httpEntity.getContent();
						bitmap = BitmapFactory.decodeStream(inputStream);

						bitmap = ImageLoaderr.compressImage(bitmap);
					} finally {
						// Closing the stream and consuming the entity run even if decoding throws,
						// which releases the connection.
						if (null != inputStream)
							inputStream.close();

						httpEntity.consumeContent();
					}

				}

			} catch (ClientProtocolException e) {
				// The request is aborted and the error printed; the method then returns whatever
				// bitmap holds instead of throwing.
				get.abort();
				e.printStackTrace();
			} catch (IOException e) {
				get.abort();
				e.printStackTrace();
			}

		} finally {
			client.close();
		}

		return bitmap;

	}

}
