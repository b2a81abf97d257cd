/*
 * Points screen with three tabs and an auto-rotating banner. setTabSelection resets every tab's
 * styling, hides every fragment that exists, then adds or shows the chosen one in one transaction.
 * The banner is a JazzyViewPager with four dot views. A single-thread scheduled executor advances
 * currentItem on a background thread and posts to handler, which moves the pager on the main
 * thread. MyPageChangeListener keeps currentItem and the dots in step with swipes, and onDestroy
 * shuts the executor down.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.adapter.PagerAdapters;
import com.et.wochegang.fragment.JiFenDangQianFragment;
import com.et.wochegang.fragment.JiFenDuiHuanFragment;
import com.et.wochegang.fragment.JiFenStoreFragment;
import com.et.wochegang.view.JazzyViewPager;
import com.et.wochegang.viewflow.ActivitysInfo;
import com.et.wochegang_test.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalBitmap;

public class JiFenActivity extends BaseActivity implements View.OnClickListener{
	//轮播图数据
	private List<ActivitysInfo> mDatas =new ArrayList<ActivitysInfo>();
	//滑动指示的点
	private List<View> dots; 

	
	private FinalBitmap fb;

	/**
	 * Constant true, so BannerInitObj always starts the timer.
	 */
	private static final boolean isAutoPlay = true;
	
	//当前页
	private int currentItem = 0;

	//控件
	private JazzyViewPager vp;
	
	/**
	 * Pager adapter built over mDatas, the banner data list.
	 */
	private PagerAdapters adapter;


	private FragmentManager fragmentManager;
	
	private LinearLayout back;
	private LinearLayout dangqian;
	private LinearLayout duihuan;
	private LinearLayout shangpin;
	
	private ImageView img_dangqian;
	private ImageView img_duihuan;
	private ImageView img_shangpin;
	
	private TextView txt_dangqian;
	private TextView txt_duihuan;
	private TextView txt_shangpin;
	
	private JiFenDangQianFragment dangqianFm;
	private JiFenDuiHuanFragment duihuanFm;
	private JiFenStoreFragment storeFm;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_activity);
		initView();
		
		// Must be set before setTabSelection; the tag lookups reuse fragments the framework
		// restored, and null means the tab has not been created yet.
		fragmentManager = getSupportFragmentManager();
		// 转屏重建时取回已恢复的页面，不再另加一份
		dangqianFm = (JiFenDangQianFragment) fragmentManager.findFragmentByTag("dangqian");
		duihuanFm = (JiFenDuiHuanFragment) fragmentManager.findFragmentByTag("duihuan");
		storeFm = (JiFenStoreFragment) fragmentManager.findFragmentByTag("store");
		//默认选中第一个标签
		setTabSelection(0);
	}
	
	/**
	 * Order matters: clear all styling, hide all fragments, then highlight and add or show one.
	 * For example, the first click on tab 1 adds duihuanFm with tag "duihuan", and later clicks
	 * only show it.
	 */
	private void setTabSelection(int i) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//先隐藏
		hideFragments(transaction);
		switch (i) {
		case 0:
			txt_dangqian.setTextColor(getResources().getColor(R.color.heise));
			img_dangqian.setBackgroundResource(R.drawable.xzs);
			if(dangqianFm==null){
				dangqianFm = new JiFenDangQianFragment();
				// The tag must match the findFragmentByTag lookup in onCreate, or a restored
				// fragment would be added twice.
				transaction.add(R.id.jfdh_frame, dangqianFm, "dangqian");
			}else {
				transaction.show(dangqianFm);
			}
			break;
		case 1:
			txt_duihuan.setTextColor(getResources().getColor(R.color.heise));
			img_duihuan.setBackgroundResource(R.drawable.xzs);
			if(duihuanFm==null){
				duihuanFm = new JiFenDuiHuanFragment();
				transaction.add(R.id.jfdh_frame, duihuanFm, "duihuan");
			}else {
				transaction.show(duihuanFm);
			}
			break;
		case 2:
			txt_shangpin.setTextColor(getResources().getColor(R.color.heise));
			img_shangpin.setBackgroundResource(R.drawable.xzs);
			if(storeFm==null){
				storeFm = new JiFenStoreFragment();
				transaction.add(R.id.jfdh_frame, storeFm, "store");
			}else {
				transaction.show(storeFm);
			}
			break;
		}
		
		// One commit applies the hides and the show together.
		transaction.commit();
	}
	
	/**
	 * 隐藏Fragment
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Null checks are needed because each fragment is created only when its tab is first
		// selected.
		if(dangqianFm!=null){
			transaction.hide(dangqianFm);
		}
		if(duihuanFm!=null){
			transaction.hide(duihuanFm);
		}
		if(storeFm!=null){
			transaction.hide(storeFm);
		}
	}
	
	/**
	 * 清除背景、字体颜色
	 */
	private void clearSelection() {
		// Puts all three tabs in the unselected look so only the tab chosen next ends up
		// highlighted.
		img_dangqian.setBackgroundResource(R.drawable.aa);
		img_duihuan.setBackgroundResource(R.drawable.aa);
		img_shangpin.setBackgroundResource(R.drawable.aa);

		txt_dangqian.setTextColor(getResources().getColor(R.color.qianhui));
		txt_duihuan.setTextColor(getResources().getColor(R.color.qianhui));
		txt_shangpin.setTextColor(getResources().getColor(R.color.qianhui));
	}

	private void initView() {
		back=(LinearLayout) findViewById(R.id.jifen_back);
		dangqian=(LinearLayout) findViewById(R.id.jifen_ll_dqjf);
		duihuan=(LinearLayout) findViewById(R.id.jifen_ll_dhjl);
		shangpin=(LinearLayout) findViewById(R.id.jifen_ll_spdh);
		
		img_dangqian=(ImageView) findViewById(R.id.jifen_dqjf_img);
		img_duihuan=(ImageView) findViewById(R.id.jifen_dhjl_img);
		img_shangpin=(ImageView) findViewById(R.id.jifen_spdh_img);
		
		txt_dangqian=(TextView) findViewById(R.id.jifen_dqjf_txt);
		txt_duihuan=(TextView) findViewById(R.id.jifen_dhjl_txt);
		txt_shangpin=(TextView) findViewById(R.id.jifen_spdh_txt);
		
		//滑动小点点
        dots = new ArrayList<View>();
        // Four dot views; onPageSelected indexes this list by page position, so positions must
        // stay between 0 and 3.
        dots.add(findViewById(R.id.v_dot0));
        dots.add(findViewById(R.id.v_dot1));
        dots.add(findViewById(R.id.v_dot2));
        dots.add(findViewById(R.id.v_dot3));
        
        vp = (JazzyViewPager) findViewById(R.id.jifen_vp);
        
        // Bitmap loader that shows the lbt drawable while an image loads.
        fb = FinalBitmap.create(this);
        fb.configLoadingImage(R.drawable.lbt);
		
		
		
		//初始化viewpage
        BannerInitObj();
        
        back.setOnClickListener(this);
        dangqian.setOnClickListener(this);
        duihuan.setOnClickListener(this);
        shangpin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jifen_back:
			finish();
			break;
		case R.id.jifen_ll_dqjf:
			setTabSelection(0);
			break;
		case R.id.jifen_ll_dhjl:
			setTabSelection(1);
			break;
		case R.id.jifen_ll_spdh:
			setTabSelection(2);
			break;
		}
		
	}
	
	/**
	 * 初始化viewpage
	 */
    public void BannerInitObj() {
		
		// Sets the tablet-style animation between banner pages.
		vp.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		
		
		//循环
        if (isAutoPlay) {
        	startPlay();
        }
		
		// The adapter also receives vp, the pager it is bound to.
		adapter = new PagerAdapters(this, mDatas, vp);
		
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(new MyPageChangeListener());
		
	}

    /**
     * 开始轮播图切换
     */
    private void startPlay(){
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick after 1 second, then every 3 seconds on the executor's thread.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3, TimeUnit.SECONDS);
    }
    
    /**
      * 停止轮播图切换
      */
     private void stopPlay(){
         // Stops future ticks; called from onDestroy so the task no longer posts to handler.
         scheduledExecutorService.shutdown();
     }
    
	 /**
     * 执行轮播图切换任务
     *   
     */  
    private class SlideShowTask implements Runnable{

        @Override
        public void run() {
            synchronized (vp) {
                // Advances with wrap-around; with 4 banners, currentItem 3 becomes 0.
                currentItem = (currentItem+1)%mDatas.size();
                // Posts an empty message because the pager may only be changed on the main thread.
                handler.obtainMessage().sendToTarget();          
            }
        }
        
    }
    

    //切换当前显示的图片
    private Handler handler = new Handler (){
        @Override
        public void handleMessage(Message msg) {
            // Reads currentItem, which both the timer thread and page swipes write.
            vp.setCurrentItem(currentItem);// 切换当前显示的图片
        }
    };
   
    /**
     * Assigned in startPlay; stopPlay assumes startPlay has already run.
     */
    private ScheduledExecutorService scheduledExecutorService;
    
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * The previous page, whose dot is reset when a new page is selected.
		 */
		private int oldPosition = 0;
		
		/**
		 * A separate flag from the class constant: false while the user drags, true once the pager
		 * settles. At idle it tells a drag that moved nowhere apart from a real page change.
		 */
		boolean isAutoPlay = false;    
		
		
		@Override
		public void onPageSelected(int position) {
			// Syncs currentItem so the timer continues from the page the user swiped to.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);  
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);  
			oldPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Wrap-around only fires at idle after a drag that never settled, such as dragging
			// past the end: on the last of 4 pages a leftward drag does not move, so the pager
			// jumps to page 0.
			switch (state) {  
	            case ViewPager.SCROLL_STATE_DRAGGING: 
	                isAutoPlay = false;  
	                break;  
	            case ViewPager.SCROLL_STATE_SETTLING: 
	                isAutoPlay = true;  
	                break;  
	            case ViewPager.SCROLL_STATE_IDLE: 
	                // 当前为最后一张，此时从右向左滑，则切换到第一张  
	                if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1 && !isAutoPlay) {  
	                	vp.setCurrentItem(0);  
	                }   
	                // 当前为第一张，此时从左向右滑，则切换到最后一张  
	                else if (vp.getCurrentItem() == 0 && !isAutoPlay) {  
	                	vp.setCurrentItem(vp.getAdapter().getCount() - 1);  
	                }  
	                break;  
	        }  
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}
	
	 @Override  
	protected void onDestroy() {
		 
		 // Stops the timer before teardown so no tick targets a destroyed screen.
		 stopPlay(); 
		super.onDestroy();
	}
 
}
