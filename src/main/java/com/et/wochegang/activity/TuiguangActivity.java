/*
 * Shows a promotion screen whose buttons share one fixed invitation text through the SMS composer
 * or WeChat; the QQ and Weibo buttons only show a toast. onCreate decodes the launcher icon once
 * into bitmap, creates and registers the Weibo and WeChat clients, and only then calls initView,
 * so every click reaches a share method with both clients ready. Weibo replies arrive through
 * onNewIntent, or through onCreate when the activity is recreated, and handleWeiboResponse passes
 * them to onResponse, which turns the result code into a toast.
 */
package com.et.wochegang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang_test.activity.R;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class TuiguangActivity extends BaseActivity implements
		View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Weibo share client created in onCreate; both onCreate and onNewIntent hand incoming intents
	 * to it so that share results reach onResponse.
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	private IWXAPI mIwxapi;
	private Tencent mTencent;
	private LinearLayout tuiguang_back, share_txl, share_wx, share_qq,
			share_wxhy, share_dx, share_wb;
	/**
	 * Launcher icon decoded once in onCreate and reused as the thumbnail for both the Weibo
	 * webpage object and the WeChat message.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang_youli_activity);

		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);// 预先加载缩略图
		// weibo
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 注册到微博
		// A recreated activity may have been started by the Weibo client's reply, so its launch
		// intent is checked here as well as in onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		// wx
		mIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Registers the same id the client was created with; wechatShare sends through this
		// client.
		mIwxapi.registerApp("YOUR_WECHAT_APP_ID");

		initView();
	}

	/**
	 * Needs setContentView to have run first, or findViewById returns null and the first
	 * setOnClickListener call throws; all seven buttons share the one onClick handler.
	 */
	private void initView() {
		tuiguang_back = (LinearLayout) findViewById(R.id.tuiguang_back);
		share_txl = (LinearLayout) findViewById(R.id.share_txl);
		share_wx = (LinearLayout) findViewById(R.id.share_wx);
		share_qq = (LinearLayout) findViewById(R.id.share_qq);
		share_wxhy = (LinearLayout) findViewById(R.id.share_wxhy);
		share_dx = (LinearLayout) findViewById(R.id.share_dx);
		share_wb = (LinearLayout) findViewById(R.id.share_wb);

		tuiguang_back.setOnClickListener(this);
		share_txl.setOnClickListener(this);
		share_wx.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_wxhy.setOnClickListener(this);
		share_dx.setOnClickListener(this);
		share_wb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id: the share_txl and share_dx buttons both open the
		// SMS composer with the same text, and share_wx and share_wxhy call wechatShare with flag
		// 0 and 1.
		switch (v.getId()) {
		case R.id.tuiguang_back:
			finish();
			break;
		case R.id.share_txl:
			// startActivity throws when no app handles the SMS intent built in send; the catch
			// turns that into a toast instead of a crash.
			try {
				send("我正在使用一款神奇的车货匹配平台捷运通，找车配货就是快！");
			} catch (Exception e) {
				Toast.makeText(TuiguangActivity.this, "未找到通讯录!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.share_wx:
			// Flag 0 selects a WeChat chat session.
			wechatShare(0);
			break;
		case R.id.share_qq:
			Toast.makeText(TuiguangActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.share_wxhy:
			// Flag 1 selects the WeChat timeline.
			wechatShare(1);
			break;
		case R.id.share_dx:
			try {
				send("我正在使用一款神奇的车货匹配平台捷运通，找车配货就是快！");
			} catch (Exception e) {
				Toast.makeText(TuiguangActivity.this, "未找到通讯录!", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.share_wb:
			Toast.makeText(TuiguangActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	// /////////////////微博推广/////////////////

	/**
	 * 创建网页对象
	 * 
	 * @return
	 */
	private WebpageObject getWebpageObj() {
		// Each call makes a fresh object with a new GUID as its identify value and the preloaded
		// icon as its thumbnail.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = "捷运通";
		mediaObject.description = "我正在使用一款神奇的车货匹配平台捷运通，找车配货就是快！";

		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = "http://app.example/index.php?a=safari";// 下载地址
		mediaObject.defaultText = "Webpage 默认文案";

		return mediaObject;
	}

	/**
	 * 创建多消息对象并发送到微博
	 */
	private void sendMultiMessage() {
		// Puts the webpage card into a multi-message and sends it through the registered Weibo
		// client, tagged with the current millisecond count as the transaction id.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		weiboMessage.mediaObject = getWebpageObj();
		Log.e("tuiguang_weibo_webpage", weiboMessage.mediaObject + "----");
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		Log.e("tuiguang_weibo_request", request + "------");

		mWeiboShareAPI.sendRequest(TuiguangActivity.this, request);
	}

	// 必须重写，否则无法接收到微博客户端返回的数据
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, a reply delivered to the running activity would never reach onResponse.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	// 微博分享结果回调
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Result codes other than the three listed fall through without any toast.
		switch (baseResp.errCode) {
		case 0: // 成功
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case 1: // 取消
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2: // 失败
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}

	// /////////////////微信推广/////////////////
	private void wechatShare(int flag) {
		// Builds a WeChat web-page message with the same link, title, text and thumbnail as the
		// Weibo card; flag 0 picks a chat session and any other value the timeline, so
		// wechatShare(1) posts to the timeline.
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://app.example/index.php?a=safari";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "捷运通";
		msg.description = "我正在使用一款神奇的车货匹配平台捷运通，找车配货就是快！";
		msg.setThumbImage(bitmap);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds, as a string, serves as the transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		mIwxapi.sendReq(req);
	}

	// /////////////////qq////////////////////////
	private void shareToQzone() {
		// Collects the QZone share fields into a bundle, with the image given as a one-element URL
		// list, and hands it to doShareToQzone.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "测试标题");
		params.putString("summary", "测试内容");
		params.putString("targetUrl", "www.baidu.com");
		final ArrayList<String> picUrl = new ArrayList<String>();
		picUrl.add("http://p2.so.qhimg.com/t015ff633b292550e7c.jpg");

		params.putStringArrayList("imageUrl", picUrl);

		doShareToQzone(params);
	}

	private void doShareToQzone(final Bundle params) {
		// QZone 分享需要传入 Activity
		final Activity activity = TuiguangActivity.this;
		// Runs the QZone share call on a new thread; each of the three listener outcomes shows its
		// own toast.
		new Thread(new Runnable() {
			public void run() {
				mTencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onError(UiError arg0) {
						Toast.makeText(activity, "发送失败!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete(Object arg0) {
						Toast.makeText(activity, "发送成功!", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onCancel() {
						Toast.makeText(activity, "取消发送!", Toast.LENGTH_LONG).show();
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only when the telephony service reports SIM_STATE_READY; any exception inside,
	 * such as a null service, is logged and yields false.
	 */
	public boolean isCanUseSim() {
		boolean isCanUse = false;
		try {
			TelephonyManager mTelephonyManager = (TelephonyManager) TuiguangActivity.this
					.getSystemService(android.content.Context.TELEPHONY_SERVICE);
			int simState = mTelephonyManager.getSimState();
			if (TelephonyManager.SIM_STATE_READY == simState) {
				isCanUse = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isCanUse;
	}

	/**
	 * Opens the SMS composer with str prefilled through the "sms_body" extra; callers catch the
	 * exception thrown when no app handles this type.
	 */
	private void send(String str) {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", str);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

}
