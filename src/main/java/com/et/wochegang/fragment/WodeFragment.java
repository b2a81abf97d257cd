package com.et.wochegang.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.activity.ContactActivity;
import com.et.wochegang.activity.FankuiActivity;
import com.et.wochegang.activity.JiFenActivity;
import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.activity.MoneyMessageActivity;
import com.et.wochegang.activity.NoticeActivity;
import com.et.wochegang.activity.PiaojuActivity;
import com.et.wochegang.activity.RenZhengCompnay;
import com.et.wochegang.activity.RenZhengOnePeople;
import com.et.wochegang.activity.RenZhengWuLiu;
import com.et.wochegang.activity.SelfMessageActivity;
import com.et.wochegang.activity.TuiguangActivity;
import com.et.wochegang.activity.WdGongJuXiangActivity;
import com.et.wochegang.activity.Wd_help_Activity;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.picturetools.CircleImageViewNew;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SubStringTools;
import com.et.wochegang.update.UpdateManager;
import com.et.wochegang_test.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile tab showing unread counters, avatar, version label and menu entries, most of which need
 * a stored user token.
 */
public class WodeFragment extends Fragment implements View.OnClickListener{
	
	private Intent intent;
	private TextView message,wd_phone,gg,outTV,update_version;
	private String getToken,getPath,getPhone,getUrl,getRole,getVersion;
	private ImageView wd_touxiang;
	private Bitmap bit;
	private RelativeLayout wd_baojia,wd_gonggao,out,rl_baojia,rl_gg;
	private RelativeLayout wd_jifen;
	private LinearLayout wd_piaoju,wd_tuiguang,wd_gengxin,wd_fankui,wd_renzheng,wd_lianxi,wd_help,wd_gongju;
	String UPDATE_SERVERAPK = "ApkUpdateAndroid.apk";
	CircleImageViewNew circleImg;
	private String TAG="WodeFragment---";
	//加载图片的工具
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View wodeLayout = inflater.inflate(R.layout.wode_layout, container, false);
		
		Log.d(TAG, "onCreateView------");
		

		return wodeLayout;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// These are cleared before binding so only values read in onStart are used.
		getPath=null;
		getToken=null;
		initView();
		
		Log.d(TAG, "onViewCreated------");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The token is re-read on every start so a login or logout done in another screen shows
		// when this tab returns.
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		// Both counters are requested whether or not a token is stored.
		getMessageNum();
		getGgNum();
		Log.d(TAG, "onstart-------");
		
		if(!("".equals(getToken))&&getToken!=null){
			getPhone=null;
			getPhone =LocationDatas.getShare(getActivity(), "phone");
			
			try {
				// Any failure while masking the phone is ignored, and the label keeps its previous
				// text.
				String mPhone = SubStringTools.hidePhone(getPhone);
				wd_phone.setText(mPhone);
			} catch (Exception e) {
			}
		}
		
		// A stored local image path wins over imgUrl; the network image is loaded only when no
		// path is stored.
		getPath= LocationDatas.getShare(getActivity(), "imgPath");
		Log.d(TAG, "path....."+getPath);
		if(!("".equals(getPath))&&getPath!=null){
			Log.d(TAG, "路径.....");
			try {
				// The image is decoded at reduced size for 600 by 800 bounds. If decoding fails,
				// bit keeps its earlier value, which is still set on the view.
				bit =  ImageLoaderr.decodeSampledBitmapFromResource(getPath, 600, 800); 	
			} catch (Exception e) {
				Toast.makeText(getActivity(), "头像获取失败!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
			this.wd_touxiang.setImageBitmap(bit);     
		}else{
			getUrl=null;
			getUrl =LocationDatas.getShare(getActivity(), "imgUrl");
			
			if(!("".equals(getUrl))&&getUrl!=null){
				Log.d(TAG, "网络.....");
				mImageLoader.displayImage(getUrl, wd_touxiang);
			}
		}
		
		
		// The label colour shows login state: pinlan with a token, qianhui when the token is
		// empty.
		if(!"".equals(getToken)){
			outTV.setTextColor(getActivity().getResources().getColor(R.color.pinlan));
		}else{
			outTV.setTextColor(getActivity().getResources().getColor(R.color.qianhui));
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy---------");
	}
	@Override
	public void onStop() {
		super.onStop();
		
			if(bit!=null&&bit.isRecycled()){
				Log.d(TAG, "onStop if 里-----  ifRecycled="+bit.isRecycled());
				bit.recycle();
				bit=null;
			}
			
		
		Log.d(TAG, "onStop-------bit---   "+bit);
		
	}
	
	private void initView() {
		try {
			// If this fails, the version stays null and the label shows no text.
			getVersion = getVersionName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		
		// The loader must be initialised before displayImage is called in onStart.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		// Views are looked up through the activity, so these ids must be unique within the whole
		// activity layout.
		message =(TextView) getActivity().findViewById(R.id.wd_messageNum);
		gg = (TextView) getActivity().findViewById(R.id.wd_ggNum);
		out =(RelativeLayout) getActivity().findViewById(R.id.wd_out);
		outTV = (TextView) getActivity().findViewById(R.id.zxdl_tv);
		wd_touxiang = (ImageView) getActivity().findViewById(R.id.wd_touxiang);
		wd_baojia = (RelativeLayout) getActivity().findViewById(R.id.wd_baojia);
		wd_gonggao = (RelativeLayout) getActivity().findViewById(R.id.wd_gonggao);
		wd_jifen = (RelativeLayout) getActivity().findViewById(R.id.wd_jifen);
		wd_tuiguang = (LinearLayout) getActivity().findViewById(R.id.wd_tuiguang);
		wd_gengxin = (LinearLayout) getActivity().findViewById(R.id.wd_gengxin);
		wd_fankui = (LinearLayout) getActivity().findViewById(R.id.wd_fankui);
		wd_renzheng = (LinearLayout) getActivity().findViewById(R.id.wd_renzheng);
		wd_help = (LinearLayout) getActivity().findViewById(R.id.wd_help);
		wd_lianxi = (LinearLayout) getActivity().findViewById(R.id.wd_lianxi);
		wd_piaoju = (LinearLayout) getActivity().findViewById(R.id.wd_piaoju);
		wd_phone = (TextView) getActivity().findViewById(R.id.wd_phone);
		rl_baojia = (RelativeLayout) getActivity().findViewById(R.id.wode_rl_baojia);
		rl_gg = (RelativeLayout) getActivity().findViewById(R.id.wode_rl_gg);
		wd_gongju = (LinearLayout) getActivity().findViewById(R.id.wd_gongju);
		update_version = (TextView) getActivity().findViewById(R.id.update_version);
		update_version.setText(getVersion);
		wd_touxiang.setOnClickListener(this);
		wd_baojia.setOnClickListener(this);
		wd_gonggao.setOnClickListener(this);
		wd_jifen.setOnClickListener(this);
		wd_tuiguang.setOnClickListener(this);
		wd_gengxin.setOnClickListener(this);
		wd_fankui.setOnClickListener(this);
		wd_renzheng.setOnClickListener(this);
		wd_help.setOnClickListener(this);
		wd_lianxi.setOnClickListener(this);
		wd_piaoju.setOnClickListener(this);
		out.setOnClickListener(this);
		wd_gongju.setOnClickListener(this);
	}

	/**
	 * Returns the versionName of this app's own package; getPackageInfo throws if that package is
	 * not found.
	 */
	private String getVersionName() throws Exception{
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(),0);
		String versionName = packInfo.versionName;
		return versionName;
	}
	private void getMessageNum(){
		String url = "http://service.example/api.php?m=Member&a=getUnreadOrderMessage&user_token="+getToken;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, null,200, 201);
		thread.thread(url);
	}
	private void getGgNum(){
		String url = "http://service.example/api.php?m=Member&a=getUnreadNoticeNumber&user_token="+getToken;
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, null,400, 401);
		thread.thread(url);
	}
	@Override
	public void onClick(View view) {
		// Every entry except notices, help, contact and update requires a non-empty token and
		// otherwise sends the user to login.
		switch (view.getId()) {
		case R.id.wd_touxiang://头像
			if(!("".equals(getToken))){
				intent =new Intent(getActivity(),SelfMessageActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			break;

		case R.id.wd_baojia://我的报价
			if(!("".equals(getToken))){
				intent = new Intent(getActivity(), MoneyMessageActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}

			break;
		case R.id.wd_gonggao://公告中心
			intent = new Intent(getActivity(), NoticeActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.wd_jifen://积分
			if(!("".equals(getToken))){
				Intent intent =new Intent(getActivity(),JiFenActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			
			
			break;
		case R.id.wd_tuiguang://推广
			
			if(!("".equals(getToken))){
				intent = new Intent(getActivity(), TuiguangActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			
			break;
		case R.id.wd_renzheng://认证
			// The role picks the certification screen: "5", "2" and "3" each have one, and any
			// other role is refused.
			getRole = LocationDatas.getShare(getActivity(), "role");
			if(!("".equals(getToken))){
				if(getRole.equals("5")){
					Intent intent = new Intent(getActivity(), RenZhengOnePeople.class);
					startActivity(intent);
				}else if(getRole.equals("2")){
					Intent intent = new Intent(getActivity(), RenZhengCompnay.class);
					startActivity(intent);
				}else if(getRole.equals("3")){
					Intent intent = new Intent(getActivity(), RenZhengWuLiu.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "子账号没有此权限!", Toast.LENGTH_LONG).show();
				}
				
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			break;
		case R.id.wd_gengxin: //更新
			// Only the constructor is called; no reference to the manager is kept.
			new UpdateManager(getActivity(),2);
			break;
		case R.id.wd_fankui://反馈
			if(!("".equals(getToken))){
				intent =new Intent(getActivity(),FankuiActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			
			break;
		case R.id.wd_help:
			intent = new Intent(getActivity(), Wd_help_Activity.class);
			startActivity(intent);
			break;
		case R.id.wd_lianxi:
			intent = new Intent(getActivity(), ContactActivity.class);
			startActivity(intent);
			break;
		case R.id.wd_piaoju:
			if(!("".equals(getToken))){
				intent = new Intent(getActivity(), PiaojuActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			break;
		case R.id.wd_gongju://工具箱
			if(!("".equals(getToken))){
				intent = new Intent(getActivity(), WdGongJuXiangActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_LONG).show();
				goLogin();
			}
			break;
		case R.id.wd_out://注销退出
			// Logout is offered only with a token; otherwise a notice is shown.
			if(!("".equals(getToken))){
				dialogLogout();		
			}else{
				Toast.makeText(getActivity(), "未登录!", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void goLogin() {
		intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	
	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Replies may arrive after the fragment is detached, and they are dropped then.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 200://获取未读报价数
				String data = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(data);
					int state = jo.getInt("status");
					switch (state) {
					case 1:
						String num = jo.getString("data");
						message.setText(num);
						// The badge shows unless the count is exactly "0"; the count text is set
						// either way.
						if(!num.equals("0")){
							rl_baojia.setVisibility(View.VISIBLE);
						}else{
							rl_baojia.setVisibility(View.GONE);
						}
						break;
					case 0:
						
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				break;
			case 201:
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;
			case 400://获取未读公告数
				 data = msg.getData().getString("result");
				try {
					JSONObject jo = new JSONObject(data);
					int state = jo.getInt("status");
					switch (state) {
					case 1:
						String num = jo.getString("data");
						Log.e("num", num+"--------");
						
						gg.setText(num);
						if(!num.equals("0")){
							rl_gg.setVisibility(View.VISIBLE);
						}else{
							rl_gg.setVisibility(View.GONE);
						}
						break;
					case 0:
						Toast.makeText(getActivity(), jo.getString("info"), Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					
					// Only JSONException is caught here, unlike the 200 branch, which catches any
					// Exception.
					e.printStackTrace();
				}
			
				break;
			case 401:
				Toast.makeText(getActivity(), "网络请求失败!", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
	private void logout() {
		String url = "http://service.example/api.php?m=Public&a=logout";
		// Codes 111 and 112 have no case in mHandler, so the logout reply is ignored. The URL
		// carries no token.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler, 111, 112);
		thread.thread(url);
	}
	private void dialogLogout() {
		View vi = View.inflate(getActivity(), R.layout.dialog_logout, null);
		final CommitDialog cd = new CommitDialog(getActivity(), vi);
		// Outside taps do not dismiss the dialog, so the user must pick done or cancel.
		cd.setCanceledOnTouchOutside(false);
		cd.show();
		Button done = (Button) vi.findViewById(R.id.logout_done);
		done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored data and the remember flag are cleared before the server logout and
				// before leaving, so the login screen starts with nothing stored.
				LocationDatas.remember =false;
				LocationDatas.clearShare(getActivity());
				logout();
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				cd.dismiss();
				startActivity(intent);
				// Finishing this activity means back from the login screen does not return here.
				getActivity().finish();
				
			}
		});
		Button cancel  = (Button) vi.findViewById(R.id.logout_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				cd.dismiss();
			}
		});
	}
}
