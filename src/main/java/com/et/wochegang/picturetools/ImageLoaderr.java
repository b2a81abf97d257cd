/*
 * Two static helpers shrink images. decodeSampledBitmapFromResource decodes a file at a
 * power-of-two sample size chosen by calculateInSampleSize. compressImage re-encodes a Bitmap as
 * JPEG at falling quality until it fits MAX_SIZE.
 */
package com.et.wochegang.picturetools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片缩放与压缩，避免大图占用过多内存。
 */
public class ImageLoaderr {

	/** 压缩后图片的最大字节数 */
	private static final int MAX_SIZE = 100 * 1024;

	/**
	 * 按要求的宽高计算采样率读取本地图片，返回缩小后的 Bitmap（读不到时为 null）。
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path,
			int reqWidth, int reqHeight) {
		// 先只读尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; the second
		// decode then uses the sample size.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 采样率取 2 的幂，使宽高都不小于要求的尺寸 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		// Example: 4000×3000 with a 1000×1000 request gives 2, because halving again would leave
		// only 750 rows.
		while (height / (inSampleSize * 2) >= reqHeight
				&& width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 按质量压缩图片，直到 jpg 数据不大于 100KB（质量最低降到 10），返回压缩后的 Bitmap。
	 */
	public static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps through 100, 90 and so on down to 10, so there are at most ten encodes; at
		// quality 10 the data is kept even if it is still larger.
		while (baos.size() > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(bais);
	}
}
