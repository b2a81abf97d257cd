/*
 * Lets the user take a photo or pick one, and returns its file path as the "photo_path" extra.
 * Before launching the camera, takePhoto reserves an output Uri in photoUri: a MediaStore row, or
 * a file in the app folder. pickPhoto opens a picker. onActivityResult resolves the chosen Uri
 * with getPath, which reads file Uris directly, queries the DATA column for other Uris and
 * otherwise copies the content into the cache. Only an existing file ends the screen with
 * RESULT_OK.
 */
package com.et.wochegang.tool;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选取，结果以"photo_path"返回图片文件路径
 */
public class SelectPicActivity extends BaseActivity implements View.OnClickListener {

	/** 拍照 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	/** 相册 */
	private static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private Button takePhotoBtn, pickPhotoBtn, cancelBtn;
	/** 拍照保存位置 */
	private Uri photoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic_layout);
		if (savedInstanceState != null) {
			// photoUri is needed again in onActivityResult, which may run in a recreated instance;
			// onSaveInstanceState stores it under this same key.
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}

		takePhotoBtn = (Button) findViewById(R.id.btn_take_photo);
		pickPhotoBtn = (Button) findViewById(R.id.btn_pick_photo);
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		takePhotoBtn.setOnClickListener(this);
		pickPhotoBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 拍照时本页可能被回收，保存照片位置
		outState.putParcelable("photo_uri", photoUri);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			takePhoto();
			break;
		case R.id.btn_pick_photo:
			pickPhoto();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	/**
	 * 拍照，照片存入相册文件
	 */
	private void takePhoto() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		try {
			// The insert creates an empty image row whose Uri the camera writes into; a failed
			// insert leads to the file fallback.
			photoUri = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			photoUri = null;
		}
		// getExternalFilesDir gives null when external storage is unavailable, and internal
		// storage is used in that case.
		if (photoUri == null) {
			// 没有媒体库时直接存为本应用目录下的文件
			File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
			photoUri = Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the photo to photoUri, which is why the result
		// handler reads photoUri rather than the returned data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		try {
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} catch (Exception e) {
			// When no app can take the photo, the launch throws and the user sees only this toast.
			Toast.makeText(this, "无法打开相机!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从相册选取
	 */
	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
		} catch (Exception e) {
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.setType("image/*");
			startActivityForResult(content, SELECT_PIC_BY_PICK_PHOTO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			// 取消拍照时删掉预先建好的空相册记录
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO && photoUri != null
					&& "content".equals(photoUri.getScheme())) {
				// Only content Uris point at a MediaStore row; a file Uri has no row to delete.
				getContentResolver().delete(photoUri, null, null);
			}
			return;
		}
		Uri uri = null;
		if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
			uri = photoUri;
		} else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data != null) {
			uri = data.getData();
		}
		String picPath = uri == null ? null : getPath(uri);
		// A path returned by the query may not exist. In that case the toast shows and the screen
		// stays open for another try.
		if (picPath != null && new File(picPath).exists()) {
			Intent result = new Intent();
			result.putExtra("photo_path", picPath);
			setResult(RESULT_OK, result);
			finish();
		} else {
			Toast.makeText(this, "选择图片文件不正确", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 由Uri得到图片文件路径
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// The projection has one column, so the path is at index 0; an empty cursor leaves
			// path null.
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} catch (Exception e) {
			// Any query failure is printed and leaves path null, so the copy fallback runs.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (path == null) {
			path = copyToCache(uri);
		}
		return path;
	}

	/**
	 * 没有文件路径的内容(如文档选择器)复制到缓存文件
	 */
	private String copyToCache(Uri uri) {
		File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends the
			// loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
