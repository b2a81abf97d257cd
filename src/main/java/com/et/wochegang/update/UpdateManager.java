/*
 * Checks a server for a newer app version, then downloads and installs it. The constructor posts a
 * request whose reply reaches mHandler as message 10 or 11; message 10 compares the server's
 * version string with the installed versionName and, when they differ, stores the download URL and
 * asks the user to confirm. Confirming opens a horizontal progress dialog and starts a worker
 * thread that downloads to apkPath, feeding progress and completion back to mHandler. On
 * completion, update checks that the file's package name and signatures match the running app
 * before launching the installer and ending the process.
 */
package com.et.wochegang.update;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.et.wochegang.constants.StaticDatas;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.FileTool;
import com.et.wochegang_test.activity.R;

import java.io.File;
import java.util.Arrays;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class UpdateManager {
	private Context mContext;
	private String getVersion;
	private String getUpdateUrl;
	// 下载apk
	public static final String apkPath = StaticDatas.SaveDir + "waltercarport.apk";
	private static final String apkName = "waltercarport.apk";
	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载结束
	private static final int DOWNLOAD_FINISH = 2;
	// 进度对话框
	private ProgressDialog mDownloadDialog;
	// 进度
	private int progress;
	public static int count = 1;
	/**
	 * Set by the caller; 2 makes a check that finds the same version show the "no update" dialog,
	 * while any other value stays silent.
	 */
	int isUpdate;

	private FinalHttp fh;
	public UpdateManager(Context context, int isUpdate) {
		this.mContext = context;
		this.isUpdate = isUpdate;
		// The version request is sent from the constructor, so creating an instance is what starts
		// a check.
		updateConnect();
	}

	private String getVersionName(Context context) {
		String versionName = null;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/** 是否更新 */
	public boolean isUpdate() {
		return false;
	}
	
	private void showNoUpdateDia(){
		View vi = View.inflate(mContext, R.layout.dialog_update, null);
        final CommitDialog cd = new CommitDialog(mContext, vi);
        cd.setCanceledOnTouchOutside(false);
        cd.show();
		
        Button update_done = (Button) vi.findViewById(R.id.update_done);
        update_done.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
            	cd.dismiss();
            	
            }
        });
	}

	/** 显示下载对话框 */
	private void showDownloadDialog() {
		mDownloadDialog = new ProgressDialog(mContext);
		mDownloadDialog.setProgressStyle(mDownloadDialog.STYLE_HORIZONTAL);
		mDownloadDialog.setTitle("正在下载最新版本");
		mDownloadDialog.show();
		downloadApk();
	}

	/** 下载apk文件 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {
		public void run() {
			Looper.prepare();
			try {
				FileTool.createFile();
				File f = new File(apkPath);
				// An old file at apkPath is deleted first, so the download starts from an empty
				// target.
				if(f.exists()){
					f.delete();
				}
				
				fh = new FinalHttp();
		        fh.download(getUpdateUrl, apkPath, new AjaxCallBack<File>() {

		            @Override
		            public void onStart() {
		            	super.onStart();
		            	Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
		            }

		            @Override
		            public void onLoading(long count, long current) {
		            	super.onLoading(count, current);
		            	// Progress is a percentage: current 250 of count 1000 gives 25; when
		            	// current equals count, and also when current is 0, it is set to 100.
		            	if (current == count || current == 0) {
		            		progress = 100;
		            	}else{
		            		progress = (int) (((float) current / count) * 100);
		            	}
		            	// The value travels through the shared progress field and is applied by
		            	// mHandler, which runs on the thread that created this UpdateManager.
		            	mHandler.sendEmptyMessage(DOWNLOAD);
		            	
		            }

		            @Override
		            public void onSuccess(File t) {
		            	super.onSuccess(t);
		            	// DOWNLOAD_FINISH makes mHandler call update, which verifies and installs
		            	// the file.
		            	mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
		            	mDownloadDialog.dismiss();
		            	String s = null;
		            	if (t == null) {
		            		s = "null";
						}else {
							s = t.getAbsoluteFile().toString();
						}
		            	Toast.makeText(mContext, s, Toast.LENGTH_LONG).show();
		            }

		            @Override
		            public void onFailure(Throwable t, int errorNo,
		            		String strMsg) {
		            	super.onFailure(t, errorNo, strMsg);
		            	mDownloadDialog.dismiss();
		            	Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();
		            }
		        });

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 更新apk */
	public void update() {
		File apkfile = new File(apkPath);
		// A missing file ends the call silently; a package name or signature mismatch shows the
		// failure Toast instead of installing.
		if (!apkfile.exists()) {
			return;
		}
		if (!hasSameSignature(apkfile.getAbsolutePath())) {
			Toast.makeText(mContext, "下载失败!", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
		 "application/vnd.android.package-archive");
		 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 mContext.startActivity(intent);
		// The process is killed right after the installer intent is sent, so nothing after this
		// call runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** 校验apk与当前应用的包名和签名一致 */
	private boolean hasSameSignature(String path) {
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path,
					PackageManager.GET_SIGNATURES);
			// An unreadable archive, one with no signatures, or one for another package fails
			// before the installed app is looked up.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two Signature arrays element by element in order, so both
			// count and order must match.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	// 与服务器建立连接
	private void updateConnect() {
		String url = "http://api.example/api.php?m=Public&a=getLastVersion";
		// The handler treats 10 as a reply carrying its text under "result" and 11 as a failed
		// request.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(mContext,
				mHandler, null, 10, 11);
		thread.thread(url);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mDownloadDialog.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				update();
				break;
			case 10:
				// The installed versionName is read as each reply arrives; the test below is plain
				// string equality, so any difference, even an older server version, offers a
				// download.
				getVersion = getVersionName(mContext);
				
				String result3 = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(result3);
					int status = jo.getInt("status");
					switch (status) {
					// Status 0 shows the server's info text; statuses other than 0 and 1 do
					// nothing.
					case 0:
						Toast.makeText(mContext, jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					case 1:
						JSONObject obj = jo.getJSONObject("data");
						String version = obj.getString("version");
						if (version.equals(getVersion)) {
							if (isUpdate == 2) {
								showNoUpdateDia();
							}
							return;

						}else {
							// 请求更新地址
							getUpdateUrl = obj.getString("url");
							showDialogDownLoad();
						}

						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				break;
			case 11:
				Toast.makeText(mContext, "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	/**
	 * Confirm dismisses this prompt and starts the download with its progress dialog; cancel only
	 * dismisses.
	 */
	private void showDialogDownLoad(){
		View vi = View.inflate(mContext, R.layout.dialog_download, null);
        final CommitDialog cd = new CommitDialog(mContext, vi);
        cd.setCanceledOnTouchOutside(false);
        cd.show();
		
        Button done = (Button) vi.findViewById(R.id.up_done);
        done.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
            	cd.dismiss();
            	showDownloadDialog();
            	
            }
        });
        Button cancel = (Button) vi.findViewById(R.id.up_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
            	cd.dismiss();
            }
        });
        
	}
}
