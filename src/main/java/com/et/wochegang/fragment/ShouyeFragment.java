/*
 * Builds a home screen with an image banner, role-dependent action tiles and login-aware header
 * controls. onViewCreated shows a dialog when offline, creates an UpdateManager, requests the
 * slide list and wires click listeners. The slide response arrives on mHandler, is parsed into
 * mDatas and sets up the JazzyViewPager banner. A background scheduled task then advances the
 * banner every three seconds by posting to slideHandler on the UI thread. onStart reloads the
 * stored token, role, user name and avatar, and onClick routes taps using that same token and
 * role; onDestroyView stops the slide task.
 */
package com.et.wochegang.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.et.wochegang.activity.FBCheyuanActivity;
import com.et.wochegang.activity.FBHuoyuanActivity;
import com.et.wochegang.activity.FindCarActivity;
import com.et.wochegang.activity.FindThingsActivity;
import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.activity.SelfMessageActivity;
import com.et.wochegang.activity.SignUpActivity;
import com.et.wochegang.activity.ZcyActivity;
import com.et.wochegang.activity.ZhyActivity;
import com.et.wochegang.adapter.PagerAdapters;
import com.et.wochegang.connection.NetCheckTool;
import com.et.wochegang.picturetools.ImageLoaderr;
import com.et.wochegang.threads.PostDateThreadNodialog;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.update.UpdateManager;
import com.et.wochegang.view.JazzyViewPager;
import com.et.wochegang.viewflow.ActivitysInfo;
import com.et.wochegang_test.activity.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class ShouyeFragment extends Fragment implements View.OnClickListener {

	private LinearLayout dlzc;
	private TextView username;
	private RelativeLayout tx;
	private TextView title_denglu;// 登录
	private TextView title_zhuce;// 注册
	/**
	 * Held in a static field, so whichever instance last ran onViewCreated decides which TextView
	 * every instance sees here.
	 */
	public static TextView gg;
	private RelativeLayout rl_fbhy, rl_fbcy, rl_wtzc, rl_wtzh, rl_zhy, rl_zcy;
	private LinearLayout layout;
	private ImageView img1,img2,img3;
	private TextView txt1,txt2,txt3;
	private Intent intent;
	private String getToken;
	private String getRole;
	private String getPath;
	private String getUrl;
	private int picTag;
	private UpdateManager update;
	private Bitmap bit;
	private ImageView touxiang;
	/**
	 * Created anew by startPlay on each banner setup and shut down only by stopPlay.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private List<View> dots;
	private PagerAdapters adapter;

	private JazzyViewPager vp;
	/**
	 * Index of the banner page to show. SlideShowTask writes it on the executor thread and
	 * onPageSelected writes it on the UI thread; slideHandler reads it.
	 */
	private int currentItem = 0;
	String TAG = "ShouyeFragment---";
	/**
	 * Slides parsed by InitImg; its size is the modulus SlideShowTask uses to wrap around.
	 */
	private List<ActivitysInfo> mDatas = new ArrayList<ActivitysInfo>();
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	String custom_img;
	/**
	 * MyPageChangeListener declares its own isAutoPlay, which shadows this constant inside that
	 * class.
	 */
	private static final boolean isAutoPlay = true;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the executor thread only
	 * posts here, so the page change itself runs on that thread.
	 */
	private Handler slideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vp.setCurrentItem(currentItem);
		}
	};

	/**
	 * Receives results from the thread started in getPicUrl. A message with what 200 carries the
	 * response text under "result", what 0 shows a failure toast, and any other code is ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(getActivity(), "轮播图获取失败!", Toast.LENGTH_SHORT)
						.show();
				break;
			case 200:
				String result = msg.getData().getString("result");
				InitImg(result);
				break;
			}
		}
	};

	/**
	 * Expects a body shaped like {"data":[{"custom_img":...},...]} and turns each element into one
	 * ActivitysInfo holding that URL. Malformed JSON or a missing key throws; the catch prints it,
	 * BannerInitObj is skipped, and entries parsed before the failure stay in mDatas.
	 */
	private void InitImg(String result) {
		mDatas.clear();
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				ActivitysInfo bean = new ActivitysInfo();
				JSONObject urlobj = array.getJSONObject(i);
				bean.setUrl(urlobj.getString("custom_img"));
				mDatas.add(bean);
			}
			BannerInitObj();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View shouyeLayout = inflater
				.inflate(R.layout.shouye_layout, container, false);
		return shouyeLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		/** 控制变量初始化 */
		getToken = null;
		getRole = null;
		getPath = null;
		picTag = 1;

		/** 判断当前是否有网络连接 */
		setNetWork();

		/** 判断是否有更新 */
		update = new UpdateManager(getActivity(), 0);

		// picTag was set to 1 just above, so the slide request is sent on every onViewCreated.
		if (picTag == 1) {
			getPicUrl();
			picTag = 2;
		}
		/** 广告条初始化 */
		gg = (TextView) getActivity().findViewById(R.id.shouye_gg);
		initView();
	}

	/** 判断网络 */
	private void setNetWork() {
		// The dialog cannot be dismissed with back. "去设置" opens Wi-Fi settings and finishes the
		// host activity, while "取消" only closes the dialog. Setup carries on either way, so the
		// slide request is still sent.
		if (!NetCheckTool.isNetworkConnected(getActivity())) {
			Dialog alertDialog = new AlertDialog.Builder(getActivity())
					.setMessage("无网络连接！").setCancelable(false)
					.setNegativeButton("去设置", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							startActivity(new Intent(
									Settings.ACTION_WIFI_SETTINGS));
							getActivity().finish();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).create();
			alertDialog.show();
		}
	}

	private void getPicUrl() {
		String url = "http://api.example/api.php?m=Public&a=getSlides";
		// The thread is given mHandler and the codes 200 and 201; mHandler acts only on 200 and 0.
		PostDateThreadNodialog thread = new PostDateThreadNodialog(getActivity(), mHandler,
				null, 200, 201);
		thread.thread(url);
	}

	/**
	 * Reached from mHandler, so it runs on the handler's thread. It starts the slide timer,
	 * collects the four indicator dots, then binds a PagerAdapters over mDatas with a cube
	 * transition and the page-change listener.
	 */
	public void BannerInitObj() {

		startPlay();// 开始轮播
		dots = new ArrayList<View>();
		// Exactly four dot views exist, so onPageSelected marks no dot for a page index of 4 or more.
		dots.add(getActivity().findViewById(R.id.v_dot0s));
		dots.add(getActivity().findViewById(R.id.v_dot1s));
		dots.add(getActivity().findViewById(R.id.v_dot2s));
		dots.add(getActivity().findViewById(R.id.v_dot3s));

		vp = (JazzyViewPager) getActivity().findViewById(R.id.showye_jzvp);
		vp.setTransitionEffect(com.et.wochegang.view.JazzyViewPager.TransitionEffect.CubeOut);
		adapter = new PagerAdapters(getActivity(), mDatas, vp);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new MyPageChangeListener());
	}

	protected Context getApplicationContext() {
		return null;
	}

	private void initView() {

		dlzc = (LinearLayout) getActivity().findViewById(R.id.sy_dlzc);
		username = (TextView) getActivity().findViewById(R.id.title_username);
		tx = (RelativeLayout) getActivity().findViewById(R.id.shouye_tx);
		title_denglu = (TextView) getActivity().findViewById(R.id.title_denglu);
		title_zhuce = (TextView) getActivity().findViewById(R.id.title_zhuce);
		rl_fbhy = (RelativeLayout) getActivity().findViewById(R.id.shouye_fbhy);
		rl_fbcy = (RelativeLayout) getActivity().findViewById(R.id.shouye_fbcy);
		rl_wtzc = (RelativeLayout) getActivity().findViewById(R.id.shouye_wtzc);
		rl_wtzh = (RelativeLayout) getActivity().findViewById(R.id.shouye_wtzh);
		rl_zcy = (RelativeLayout) getActivity().findViewById(R.id.shouye_zcy);
		rl_zhy = (RelativeLayout) getActivity().findViewById(R.id.shouye_zhy);
		touxiang = (ImageView) getActivity().findViewById(R.id.shouye_touxiang);
		layout=(LinearLayout) getActivity().findViewById(R.id.shouye_layout_2);
		img1=(ImageView) getActivity().findViewById(R.id.shouye_fabuhuoyuan);
		img2=(ImageView) getActivity().findViewById(R.id.shouye_fabucheyuan);
		img3=(ImageView) getActivity().findViewById(R.id.shouye_weituozhaoche);
		txt1=(TextView) getActivity().findViewById(R.id.txt_fabuhuoyuan);
		txt2=(TextView) getActivity().findViewById(R.id.txt_fabucheyuan);
		txt3=(TextView) getActivity().findViewById(R.id.txt_weituozhaoche);

		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

		tx.setOnClickListener(this);
		rl_fbhy.setOnClickListener(this);
		rl_fbcy.setOnClickListener(this);
		rl_wtzc.setOnClickListener(this);
		rl_wtzh.setOnClickListener(this);
		rl_zcy.setOnClickListener(this);
		rl_zhy.setOnClickListener(this);
		title_denglu.setOnClickListener(this);
		title_zhuce.setOnClickListener(this);
		username.setOnClickListener(this);

		// 广告条可滚动
		gg.setMovementMethod(ScrollingMovementMethod.getInstance());

	}

	private void startPlay() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// First advance comes after 1 second, then one page every 3 seconds at a fixed rate.
		scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3,
				TimeUnit.SECONDS);
	}

	private void stopPlay() {
		if (scheduledExecutorService != null) {
			// With the default policy of the JDK scheduled executor, periodic runs stop after
			// shutdown. Messages already queued on slideHandler are still delivered.
			scheduledExecutorService.shutdown();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every start, so a login finished in another activity shows up when the user
		// returns here.
		getToken = LocationDatas.getShare(getActivity(), "user_token");
		if(!("".equals(getToken))&&getToken!=null){
			getRole = LocationDatas.getShare(getActivity(), "role");
			// Role "5" hides shouye_layout_2 and relabels three tiles ("发布车源", "找货源", "委托找货").
			// Roles "1" and "2" hide it and relabel two tiles. Any other role keeps the layout's
			// defaults.
			if(getRole.equals("5")){
				layout.setVisibility(View.GONE);
				img1.setImageResource(R.drawable.fbcy);
				txt1.setText("发布车源");
				img2.setImageResource(R.drawable.zhy);
				txt2.setText("找货源");
				txt2.setPadding(20, 0, 0, 0);
				img3.setImageResource(R.drawable.wtzh);
				txt3.setText("委托找货");
			}else if(getRole.equals("1")||getRole.equals("2")){
				layout.setVisibility(View.GONE);
				img1.setImageResource(R.drawable.fbhy);
				txt1.setText("发布货源");
				img2.setImageResource(R.drawable.zcy);
				txt2.setText("找车源");
				txt2.setPadding(20, 0, 0, 0);
			}
		}
		Log.d(TAG, "getToken------" + getToken);
		// 如果token等于空就登录注册是可见的，个人信息视图是不可见的
		if (getToken == null || "".equals(getToken)) {
			/** token为空 **/
			dlzc.setVisibility(View.VISIBLE);
			username.setVisibility(View.GONE);
		} else {
			/** token不为空 **/
			dlzc.setVisibility(View.GONE);
			String name = LocationDatas.getShare(getActivity(), "user_name");
			username.setVisibility(View.VISIBLE);
			username.setText(name);
		}
		// The avatar source is picked in this order: a decoded local file path, then a remote URL
		// through ImageLoader, then the bundled logo.
		getPath = LocationDatas.getShare(getActivity(), "imgPath");
		Log.d(TAG, "path....." + getPath);
		if ((!"".equals(getPath) && getPath != null)) {
			Log.d(TAG, "路径.....");
			try {
				// Decoded with sampling for a 600x800 request. If decoding throws, bit keeps its
				// earlier value (possibly null), and that value is what gets displayed.
				bit = ImageLoaderr.decodeSampledBitmapFromResource(getPath, 600,
						800);
			} catch (Exception e) {
				e.printStackTrace();
			}
			touxiang.setImageBitmap(bit);
		} else {
			getUrl = null;
			getUrl = LocationDatas.getShare(getActivity(), "imgUrl");
			if ((!"".equals(getUrl) && getUrl != null)) {
				Log.d(TAG, "网络.....");
				mImageLoader.displayImage(getUrl, touxiang);
			} else {
				touxiang.setImageResource(R.drawable.logo_img);
			}

		}

	}

	@Override
	public void onDestroyView() {
		// Called before super so the slide task stops while the views it drives still exist.
		stopPlay();
		super.onDestroyView();
		Log.d(TAG, "onDestroyView---------");

	}

	@Override
	public void onStop() {
		super.onStop();
		if (bit != null && bit.isRecycled()) {
			Log.d(TAG, "onStop if 里-----  ifRecycled=" + bit.isRecycled());
			bit.recycle();// 回收图片所占的内存  
			bit = null;
		}
		Log.d(TAG, "onStop---------- bit--    " + bit);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.shouye_fbhy:
			// Uses the token and role from the last onStart. Role "5" opens FBCheyuanActivity,
			// matching the "发布车源" label onStart gave this tile.
			if ((getToken != null && !"".equals(getToken))) {
				if (getRole.equals("5")) {
					// 车主
					intent = new Intent(getActivity(), FBCheyuanActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), FBHuoyuanActivity.class);
					startActivity(intent);
				}

			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT).show();
				goLogin();
			}
			break;
		case R.id.shouye_fbcy:
			if ((getToken != null && !"".equals(getToken))) {
				// Role "5" opens ZhyActivity and roles "1"/"2" open ZcyActivity, matching the
				// relabelled second tile. Any other role opens FBCheyuanActivity.
				if (getRole.equals("5")) {
					intent = new Intent(getActivity(), ZhyActivity.class);
					startActivity(intent);
				} else if (getRole.equals("1") || getRole.equals("2")) {
					intent = new Intent(getActivity(), ZcyActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), FBCheyuanActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT).show();
				goLogin();
			}
			break;
		case R.id.shouye_wtzc:
			if ((getToken != null && !"".equals(getToken))) {
				// Role "5" opens FindThingsActivity; every other logged-in role opens
				// FindCarActivity.
				if (getRole.equals("5")) {
					intent = new Intent(getActivity(), FindThingsActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), FindCarActivity.class);
					startActivity(intent);
				}

			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT).show();
				goLogin();
			}
			break;
		// These two listings open without a login check.
		case R.id.shouye_zhy:
			intent = new Intent(getActivity(), ZhyActivity.class);
			startActivity(intent);
			break;
		case R.id.shouye_zcy:
			intent = new Intent(getActivity(), ZcyActivity.class);
			startActivity(intent);
			break;
		case R.id.shouye_wtzh:
			if ((getToken != null && !"".equals(getToken))) {
				intent = new Intent(getActivity(), FindThingsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请登录!", Toast.LENGTH_SHORT).show();
				goLogin();
			}
			break;
		// The avatar and the user name both open SelfMessageActivity when logged in, and otherwise
		// go to login without a toast.
		case R.id.shouye_tx:
			if ((getToken != null && !"".equals(getToken))) {
				intent = new Intent(getActivity(), SelfMessageActivity.class);
				startActivity(intent);
			} else {
				goLogin();
			}

			break;
		case R.id.title_denglu:
			// 登录
			goLogin();
			break;
		case R.id.title_zhuce:
			// 注册
			intent = new Intent(getActivity(), SignUpActivity.class);
			startActivity(intent);
			break;
		case R.id.title_username:

			if ((getToken != null && !"".equals(getToken))) {
				intent = new Intent(getActivity(), SelfMessageActivity.class);
				startActivity(intent);
			} else {
				goLogin();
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

	/**
	 * 轮播切换任务
	 */
	private class SlideShowTask implements Runnable {
		@Override
		public void run() {
			synchronized (vp) {
				// Wraps at the slide count: with 4 slides, currentItem 3 becomes (3+1)%4 = 0, so
				// the banner returns to the first slide.
				currentItem = (currentItem + 1) % mDatas.size();
				slideHandler.obtainMessage().sendToTarget();
			}
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;
		/**
		 * False while the user is dragging. A scroll that reaches SETTLING, from a swipe or from
		 * the timer's page change, sets it back to true.
		 */
		boolean isAutoPlay = false;

		public void onPageSelected(int position) {
			// Storing the selected page means the next timer tick continues from a page chosen by
			// hand. For example, a swipe to page 2 makes the next tick show page 3.
			currentItem = position;
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int arg0) {
			switch (arg0) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束：当前为末尾则跳转到开头，当前为开头则跳转到末尾
				// Trace: on the last page, a drag released without turning the page goes DRAGGING
				// then IDLE with the flag false, so the pager jumps to page 0. A drag that did
				// turn the page passed through SETTLING, so no jump happens. Page 0 jumps to the
				// last page the same way.
				if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1
						&& !isAutoPlay) {
					vp.setCurrentItem(0);
				} else if (vp.getCurrentItem() == 0 && !isAutoPlay) {
					vp.setCurrentItem(vp.getAdapter().getCount() - 1);
				}
				break;
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}
}
