/*
 * Static helpers for files under StaticDatas.SaveDir. createFile makes the directory, deleteFile
 * removes a file or a whole directory tree, and BitmaptoFile writes a Bitmap there as a JPEG.
 */
package com.et.wochegang.tool;

import android.graphics.Bitmap;

import com.et.wochegang.constants.StaticDatas;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地文件工具：建保存目录、删除文件、把 Bitmap 存成 jpg 文件以便上传。
 */
public class FileTool {

	/** 创建保存目录 StaticDatas.SaveDir（已存在时不做事） */
	public static File createFile() {
		File dir = new File(StaticDatas.SaveDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 删除文件；是目录时连同其中的文件一起删除 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// Children are deleted first, so each directory is already empty when it is
					// deleted.
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把图片压缩成 jpg 存到保存目录，每次用新的文件名，返回写好的文件。
	 */
	public static File BitmaptoFile(Bitmap bmp) throws IOException {
		File dir = createFile();
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(file));
		// close runs in finally, so the stream is released even if compress or flush throws.
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
		} finally {
			bos.close();
		}
		return file;
	}
}
