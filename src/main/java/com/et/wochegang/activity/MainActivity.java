/*
 * Hosts four fragments in the R.id.content container and switches between them from a bottom bar
 * of four clickable rows. Each tab's fragment is created on its first selection and after that is
 * only hidden or shown, so a fragment keeps its state while another tab is in front.
 * setTabSelection resets every tab's icon and text color, hides all existing fragments, then
 * highlights and shows the chosen one in a single transaction. The back key opens a confirm dialog
 * instead of closing the activity directly.
 */
package com.et.wochegang.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.push.example.BaseActivity;
import com.et.wochegang.dialog.CommitDialog;
import com.et.wochegang.fragment.CheHuoFragment;
import com.et.wochegang.fragment.ShouyeFragment;
import com.et.wochegang.fragment.WoXunFragment;
import com.et.wochegang.fragment.WodeFragment;
import com.et.wochegang_test.activity.R;

/**
 * 主界面：底部四个标签切换首页、车货、我讯、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate before the first setTabSelection call, which needs it to begin a
	 * transaction.
	 */
	private FragmentManager fragmentManager;

	private LinearLayout shouye;
	private LinearLayout chehuo;
	private LinearLayout woxun;
	private LinearLayout wode;

	private ImageView img_shouye;
	private ImageView img_chehuo;
	private ImageView img_woxun;
	private ImageView img_wode;

	private TextView txt_shouye;
	private TextView txt_chehuo;
	private TextView txt_woxun;
	private TextView txt_wode;

	/**
	 * Null until a tab is first chosen or a restored fragment is found by tag; hideFragments and
	 * setTabSelection both test these for null.
	 */
	private ShouyeFragment shouyeFm;
	private CheHuoFragment chehuoFm;
	private WoXunFragment woxunFm;
	private WodeFragment wodeFm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Must run before setTabSelection, which colors the icon and text views that initView
		// looks up.
		initView();

		fragmentManager = getSupportFragmentManager();
		// 转屏重建时取回已恢复的页面，不再另加一份
		shouyeFm = (ShouyeFragment) fragmentManager.findFragmentByTag("shouye");
		// These tag strings must match the ones passed to transaction.add, or a restored fragment
		// would be missed and a second copy added on top of it.
		chehuoFm = (CheHuoFragment) fragmentManager.findFragmentByTag("chehuo");
		woxunFm = (WoXunFragment) fragmentManager.findFragmentByTag("woxun");
		wodeFm = (WodeFragment) fragmentManager.findFragmentByTag("wode");

		//默认选中第一个标签
		setTabSelection(0);
	}

	private void initView() {
		shouye = (LinearLayout) findViewById(R.id.main_ll_sy);
		chehuo = (LinearLayout) findViewById(R.id.main_ll_ch);
		woxun = (LinearLayout) findViewById(R.id.main_ll_wx);
		wode = (LinearLayout) findViewById(R.id.main_ll_wd);

		img_shouye = (ImageView) findViewById(R.id.img_sy);
		img_chehuo = (ImageView) findViewById(R.id.img_ch);
		img_woxun = (ImageView) findViewById(R.id.img_wx);
		img_wode = (ImageView) findViewById(R.id.img_wd);

		txt_shouye = (TextView) findViewById(R.id.txt_sy);
		txt_chehuo = (TextView) findViewById(R.id.txt_ch);
		txt_woxun = (TextView) findViewById(R.id.txt_wx);
		txt_wode = (TextView) findViewById(R.id.txt_wd);

		shouye.setOnClickListener(this);
		chehuo.setOnClickListener(this);
		woxun.setOnClickListener(this);
		wode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ll_sy:
			setTabSelection(0);
			break;
		case R.id.main_ll_ch:
			setTabSelection(1);
			break;
		case R.id.main_ll_wx:
			setTabSelection(2);
			break;
		case R.id.main_ll_wd:
			setTabSelection(3);
			break;
		}
	}

	/**
	 * i runs from 0 to 3 in the order shouye, chehuo, woxun, wode. Any other value still clears
	 * the highlights and hides every fragment, then commits a transaction that shows nothing. For
	 * example, setTabSelection(2) when only shouyeFm exists hides shouyeFm, creates woxunFm and
	 * adds it under tag "woxun", and leaves only the woxun row highlighted.
	 */
	private void setTabSelection(int i) {
		// Resetting all four tabs first means only the chosen tab ends up highlighted, without
		// tracking which tab was active before.
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		//先隐藏
		hideFragments(transaction);
		// The hides are queued before the add or show below, and all of them run at commit, so the
		// chosen fragment ends up visible.
		switch (i) {
		case 0:
			txt_shouye.setTextColor(getResources().getColor(R.color.pinlan));
			img_shouye.setBackgroundResource(R.drawable.xzs);
			// A newly added fragment is visible and needs no show call. An existing one must be
			// shown, because hideFragments has just hidden it.
			if (shouyeFm == null) {
				shouyeFm = new ShouyeFragment();
				transaction.add(R.id.content, shouyeFm, "shouye");
			} else {
				transaction.show(shouyeFm);
			}
			break;
		case 1:
			txt_chehuo.setTextColor(getResources().getColor(R.color.pinlan));
			img_chehuo.setBackgroundResource(R.drawable.xzs);
			if (chehuoFm == null) {
				chehuoFm = new CheHuoFragment();
				transaction.add(R.id.content, chehuoFm, "chehuo");
			} else {
				transaction.show(chehuoFm);
			}
			break;
		case 2:
			txt_woxun.setTextColor(getResources().getColor(R.color.pinlan));
			img_woxun.setBackgroundResource(R.drawable.xzs);
			if (woxunFm == null) {
				woxunFm = new WoXunFragment();
				transaction.add(R.id.content, woxunFm, "woxun");
			} else {
				transaction.show(woxunFm);
			}
			break;
		case 3:
			txt_wode.setTextColor(getResources().getColor(R.color.pinlan));
			img_wode.setBackgroundResource(R.drawable.xzs);
			if (wodeFm == null) {
				wodeFm = new WodeFragment();
				transaction.add(R.id.content, wodeFm, "wode");
			} else {
				transaction.show(wodeFm);
			}
			break;
		}
		// Nothing changes on screen until commit, which schedules the transaction to run on the
		// main thread.
		transaction.commit();
	}

	/**
	 * 隐藏Fragment
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// The null checks skip tabs whose fragment has not been created yet.
		if (shouyeFm != null) {
			transaction.hide(shouyeFm);
		}
		if (chehuoFm != null) {
			transaction.hide(chehuoFm);
		}
		if (woxunFm != null) {
			transaction.hide(woxunFm);
		}
		if (wodeFm != null) {
			transaction.hide(wodeFm);
		}
	}

	/**
	 * 清除背景、字体颜色
	 */
	private void clearSelection() {
		img_shouye.setBackgroundResource(R.drawable.aa);
		img_chehuo.setBackgroundResource(R.drawable.aa);
		img_woxun.setBackgroundResource(R.drawable.aa);
		img_wode.setBackgroundResource(R.drawable.aa);

		txt_shouye.setTextColor(getResources().getColor(R.color.qianhui));
		txt_chehuo.setTextColor(getResources().getColor(R.color.qianhui));
		txt_woxun.setTextColor(getResources().getColor(R.color.qianhui));
		txt_wode.setTextColor(getResources().getColor(R.color.qianhui));
	}

	// 按返回键时询问是否退出
	@Override
	public void onBackPressed() {
		// This replaces the default finish, so back closes the activity only when the dialog's
		// confirm button is pressed.
		exitDialog();
	}

	private void exitDialog() {
		View vi = View.inflate(this, R.layout.exit_dialog, null);
		// cd is final so the two button listeners below can dismiss it.
		final CommitDialog cd = new CommitDialog(this, vi);
		cd.show();
		// The buttons are looked up in the inflated view vi rather than the activity, because they
		// belong to the dialog's layout.
		Button done = (Button) vi.findViewById(R.id.main_exit_done);
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd.dismiss();
				finish();
			}
		});
		Button cancel = (Button) vi.findViewById(R.id.main_exit_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cd.dismiss();
			}
		});
	}
}
