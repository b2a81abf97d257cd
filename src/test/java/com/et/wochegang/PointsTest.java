/*
 * Drives the points screen that the "mine" tab opens: current points, the exchange log, the points
 * store, and exchanging an item through its detail and order screens. `setUp` gives a fresh server
 * one logged-in user with 600 points. Tests change that user's server row (score or token) and
 * insert log rows before opening screens, then wait until the lists show the server's data.
 * `orderFromStore` chains store tab, item detail and order screen, filling the count and ticking
 * the terms checkbox so that tests only press the done button.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.et.wochegang.activity.JiFenActivity;
import com.et.wochegang.activity.JiFenDingDanActivity;
import com.et.wochegang.activity.JiFenXieYiActivity;
import com.et.wochegang.activity.JifenStoreActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

/** Points: current points, exchange log, the points store and exchanging an item. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	/**
	 * Application context used to overwrite the saved token through `LocationDatas`.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Server-side row of the logged-in user; score and token changes made to it are what the
	 * server answers with.
	 */
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		AppRun.freshServer();
		user = Store.addUser("zhang", "pw1234", "13800000001", "1");
		// `put` returns the same object, so the login saved is the user with 600 points.
		AppRun.keepLogin(user.put("score", "600"));
	}

	/** The intent with which the "mine" tab opens the points screen. */
	private Intent pointsIntent() {
		// A new main screen is built for each call, and the intent is caught before any points
		// screen starts, so callers can open it as they need.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_wd).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.wd_jifen) != null);
		main.findViewById(R.id.wd_jifen).performClick();
		Intent points = AppRun.nextStarted();
		assertEquals(JiFenActivity.class.getName(), points.getComponent().getClassName());
		return points;
	}

	/** The points screen as the "mine" tab opens it. */
	private JiFenActivity openPoints() {
		return AppRun.open(pointsIntent());
	}

	private static ListView filled(Activity a, int id) {
		AppRun.waitFor(() -> a.findViewById(id) != null);
		ListView list = (ListView) a.findViewById(id);
		// Waits for more than two adapter entries, not just for an adapter.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** The texts of every row the list's adapter holds (the screen shows only the first few). */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each entry is rendered through `getView`, so rows scrolled out of sight are checked
			// too.
			b.append(AppRun.texts(list.getAdapter().getView(i, null, list))).append(" | ");
		}
		return b.toString();
	}

	/** Store tab → item → order screen with the count filled in and the terms ticked. */
	private JiFenDingDanActivity orderFromStore(JiFenActivity points, int row, String count) {
		points.findViewById(R.id.jifen_ll_spdh).performClick();
		ListView store = filled(points, R.id.jifen_shangpin_list);
		// `row` is the list position handed to the click, so its header offset is the caller's
		// concern.
		shadowOf(store).performItemClick(row);
		Intent item = AppRun.nextStarted();
		assertEquals(JifenStoreActivity.class.getName(), item.getComponent().getClassName());
		JifenStoreActivity detail = AppRun.open(item);
		detail.findViewById(R.id.jifen_store_duihuan).performClick();
		// The count and checkbox are set straight on the views, without typing or clicking.
		JiFenDingDanActivity order = AppRun.open(AppRun.nextStarted());
		((EditText) order.findViewById(R.id.dingdan_et)).setText(count);
		((CheckBox) order.findViewById(R.id.jifen_store_dd_check)).setChecked(true);
		return order;
	}

	@Test
	public void threeTabsShowScoreLogAndStore() throws Exception {
		JSONObject line = new JSONObject("{cash_id:'3',cash_name:'保温杯',cash_des:'不锈钢保温杯500ml',"
				+ "cash_cost:'300',cash_img:'',count:'1',time:'1700000000'}");
		// The log row is tied to the user by id, so it appears in this user's exchange log.
		Store.insert("cash_log", line.put("user_id", user.getString("id")));
		// 250 points cover 车载手机支架 but not 保温杯, so the first tab lists the former and not the
		// latter.
		user.put("score", "250");
		JiFenActivity points = openPoints();
		TextView total = (TextView) points.findViewById(R.id.jifen_total);
		AppRun.waitFor(() -> "250".equals(total.getText().toString()));
		ListView affordable = (ListView) points.findViewById(R.id.jifen_list_dqjf);
		AppRun.waitFor(() -> rows(affordable).contains("车载手机支架"));
		assertFalse(rows(affordable).contains("保温杯"));

		points.findViewById(R.id.jifen_ll_dhjl).performClick();
		AppRun.waitFor(() -> points.findViewById(R.id.jifen_list_dhjl) != null);
		ListView log = (ListView) points.findViewById(R.id.jifen_list_dhjl);
		AppRun.waitFor(() -> rows(log).contains("不锈钢保温杯500ml"));

		points.findViewById(R.id.jifen_ll_spdh).performClick();
		ListView store = filled(points, R.id.jifen_shangpin_list);
		String shown = rows(store);
		// The store tab lists every item whatever the score, including 保温杯 and 车载手机支架 with its
		// price of 200.
		assertTrue(shown, shown.contains("车载手机支架") && shown.contains("200") && shown.contains("保温杯"));
	}

	@Test
	public void exchangingAnItemLowersTheScoreAndAddsToTheLog() throws Exception {
		// Row 2 is 车载手机支架, and a count of 2 costs 400 of the 600 points.
		JiFenDingDanActivity order = orderFromStore(openPoints(), 2, "2");
		order.findViewById(R.id.jifen_store_dd_xieyi).performClick();
		JiFenXieYiActivity terms = AppRun.open(AppRun.nextStarted());
		terms.findViewById(R.id.jifen_xieyi_back).performClick();
		// The terms screen's back button finishes only that screen; the order screen stays for the
		// done click.
		assertTrue(terms.isFinishing());
		order.findViewById(R.id.jifen_store_dd_done).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.jifen_duihuan_success_done) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		done.findViewById(R.id.jifen_duihuan_success_done).performClick();
		// The done button of the success dialog closes it.
		assertFalse(done.isShowing());

		JiFenActivity points = openPoints();
		TextView total = (TextView) points.findViewById(R.id.jifen_total);
		// 600 − 2 × 200 leaves 200, which the freshly opened points screen shows.
		AppRun.waitFor(() -> "200".equals(total.getText().toString()));
		points.findViewById(R.id.jifen_ll_dhjl).performClick();
		AppRun.waitFor(() -> points.findViewById(R.id.jifen_list_dhjl) != null);
		ListView log = (ListView) points.findViewById(R.id.jifen_list_dhjl);
		AppRun.waitFor(() -> rows(log).contains("车载手机支架"));
		// The new log row shows the total of 400 spent.
		assertTrue(rows(log).contains("400"));
	}

	@Test
	public void orderIsRefusedForTooFewPointsOrAnEmptyCount() throws Exception {
		JiFenDingDanActivity order = orderFromStore(openPoints(), 1, "");
		CheckBox terms = (CheckBox) order.findViewById(R.id.jifen_store_dd_check);
		terms.setChecked(false);
		// With the terms unticked, the done button is not clickable at all.
		assertFalse(order.findViewById(R.id.jifen_store_dd_done).isClickable());
		terms.setChecked(true);
		order.findViewById(R.id.jifen_store_dd_done).performClick();
		// An empty count gives "please fill in the exchange amount" and sends nothing.
		AppRun.waitFor(() -> "请填写兑换数量".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) order.findViewById(R.id.dingdan_et)).setText("2");
		order.findViewById(R.id.jifen_store_dd_done).performClick();
		// Two of the row 1 item cost more than 600 points, so the toast reads "not enough points".
		AppRun.waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("600", user.getString("score"));
		// A refused exchange must leave both the score and the exchange log unchanged.
		assertTrue(Store.rows("cash_log").isEmpty());
	}

	@Test
	public void pointsTabsShowOnePageAfterThePhoneTurns() {
		// Built from the "mine" tab's intent so it carries the same extras as a real open.
		ActivityController<JiFenActivity> c = Robolectric.buildActivity(JiFenActivity.class, pointsIntent()).setup();
		c.get().findViewById(R.id.jifen_ll_dhjl).performClick();
		// Runs the queued main-looper work so the log tab is in place before the turn.
		shadowOf(getMainLooper()).idle();
		AppRun.turnShowsOnePage(c, R.id.jfdh_frame);
	}

	@Test
	public void failedRefreshAndLoadMoreStopTheSpinners() throws Exception {
		JiFenActivity points = openPoints();
		ListView affordable = filled(points, R.id.jifen_list_dqjf);
		points.findViewById(R.id.jifen_ll_dhjl).performClick();
		AppRun.waitFor(() -> points.findViewById(R.id.jifen_list_dhjl) != null);
		ListView log = (ListView) points.findViewById(R.id.jifen_list_dhjl);
		AppRun.waitFor(() -> log.getAdapter() != null);
		points.findViewById(R.id.jifen_ll_spdh).performClick();
		// All three lists are filled before the failures start, so each later refresh runs on a
		// list that was already loaded.
		ListView store = filled(points, R.id.jifen_shangpin_list);

		// the login runs out on the server (status 2), the store is down (status 0)
		user.put("user_token", "expired");
		// Re-clicking each tab while both failures hold starts another load on each list.
		AppRun.answering("Member", "getAllCash", req -> StandInServer.fail("商城维护中"), () -> {
			points.findViewById(R.id.jifen_ll_dqjf).performClick();
			AppRun.stopsLoading(affordable);
			points.findViewById(R.id.jifen_ll_dhjl).performClick();
			AppRun.stopsLoading(log);
			points.findViewById(R.id.jifen_ll_spdh).performClick();
			AppRun.stopsLoading(store);
		});
	}

	@Test
	public void leavingThePointsScreenBeforeItsRepliesComeDoesNotCrash() throws Exception {
		Intent intent = pointsIntent();
		// Only the saved token is replaced, after the intent was caught, so the screen opens
		// logged in while every reply it gets is an error.
		LocationDatas.setShare(app, "user_token", "expired");
		// the server answers nothing while the test holds its store: the user leaves first
		AppRun.answering("Member", "getAllCash", req -> StandInServer.fail("商城维护中"),
				() -> AppRun.beforeReplies(() -> {
					ActivityController<JiFenActivity> screen = Robolectric.buildActivity(JiFenActivity.class, intent)
							.setup();
					screen.get().findViewById(R.id.jifen_ll_dhjl).performClick();
					screen.get().findViewById(R.id.jifen_ll_spdh).performClick();
					// Runs the queued work so all three tabs have started their requests before
					// the back button.
					shadowOf(getMainLooper()).idle();
					screen.get().findViewById(R.id.jifen_back).performClick();
					assertTrue(screen.get().isFinishing());
					// Destroying the screen before the replies run makes them reach a destroyed
					// activity.
					screen.pause().stop().destroy();
				}));
	}
}
