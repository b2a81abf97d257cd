/*
 * Robolectric tests that drive the app's goods screens against the in-process Store tables, which
 * are reset before each test. Each test seeds users, goods or cars straight into Store, clicks
 * through real activities, and checks both the screens and the rows the server saved.
 * AppRun.nextStarted hands over each activity the app asks to start, and AppRun.open launches it,
 * so a flow moves from screen to screen in click order. Lists are checked through rows and first,
 * which skip the pull-to-refresh header and the load-more footer. Dialogs and toasts are read from
 * the Robolectric shadows.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.et.wochegang.activity.FBHuoyuanActivity;
import com.et.wochegang.activity.FBHuoyuanNextActivity;
import com.et.wochegang.activity.FindThingsActivity;
import com.et.wochegang.activity.HuoyuanActivity;
import com.et.wochegang.activity.HuoyuanList;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.ZhyActivity;
import com.et.wochegang.activity.ZhyContentActivity;
import com.et.wochegang.activity.ZhyContentMoreActivity;
import com.et.wochegang.activity.ZhyMoneyActivity;
import com.et.wochegang.activity.ZhyResultActivity;
import com.et.wochegang.bean.HuoyuanBean;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** Goods: publish, entrust finding goods, my goods and the listing, search goods and bid. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * Application context, used to build the Intents that launch a screen directly without going
	 * through the home screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test, so each test can read Store rows by index, such as get(0), as
		// its own first insert.
		AppRun.freshServer();
	}

	@Test
	public void publishedGoodsShowInMyGoodsAndTheListing() throws Exception {
		JSONObject owner = login("huozhu", "2");
		owner.put("verify_goods_owner", "2");
		owner.put("firm_name", "顺达物流");
		MainActivity main = home();
		main.findViewById(R.id.shouye_fbhy).performClick();
		Activity fb = AppRun.open(started(FBHuoyuanActivity.class));
		fillGoods(fb);
		fb.findViewById(R.id.fbhy_next).performClick();

		Activity next = AppRun.open(started(FBHuoyuanNextActivity.class));
		EditText firm = (EditText) next.findViewById(R.id.fbhy_more_name);
		AppRun.waitFor(() -> "顺达物流".equals(firm.getText().toString()));
		type(next, R.id.fbhy_more_person, "王五");
		type(next, R.id.fbhy_more_phone, "13900000002");
		next.findViewById(R.id.fbhy_next_done).performClick();
		// The publish request answers asynchronously, so the test waits for the dialog holding
		// fbhy_dialog_done before it reads the goods row.
		AppRun.waitFor(() -> shown(R.id.fbhy_dialog_done));
		JSONObject g = Store.rows("goods").get(0);
		assertEquals("1", g.getString("published"));
		// These codes come from fillGoods: start province position 3 gives "13" with area
		// "130102", end province position 9 gives "31", type position 2 gives "2" and style
		// position 1 gives "2".
		assertEquals("13", g.getString("start_pro"));
		assertEquals("130102", g.getString("start_area"));
		assertEquals("31", g.getString("end_pro"));
		assertEquals("2", g.getString("goods_cars_type"));
		assertEquals("2", g.getString("goods_clearing_type"));
		assertEquals("王五", g.getString("linkman"));
		assertEquals("顺达物流", g.getString("company_name"));

		main.findViewById(R.id.main_ll_ch).performClick();
		// Idling the main looper lets the tab switch finish before the test clicks a button inside
		// that tab.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.chehuo_hy).performClick();
		ListView mine = (ListView) AppRun.open(started(HuoyuanActivity.class)).findViewById(R.id.hy_list);
		AppRun.waitFor(() -> AppRun.texts(mine).contains("钢材运输"));
		assertTrue(AppRun.texts(mine).contains("河北省-石家庄市-长安区"));

		// A second user, logged in as a different role, must also see the same goods in the public
		// listing, not only in the owner's own list.
		login("chezhu", "5");
		MainActivity driverMain = home();
		driverMain.findViewById(R.id.main_ll_ch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		driverMain.findViewById(R.id.chehuo_hy_mesg).performClick();
		ListView all = (ListView) AppRun.open(started(HuoyuanList.class)).findViewById(R.id.list_hy);
		AppRun.waitFor(() -> AppRun.texts(all).contains("钢材运输"));
	}

	@Test
	public void entrustingASearchRecordsTheCarAndRoute() throws Exception {
		JSONObject driver = login("chezhu", "5");
		car(driver, "冀A12345");
		home().findViewById(R.id.shouye_wtzc).performClick();
		Activity ft = AppRun.open(started(FindThingsActivity.class));
		TextView carType = (TextView) ft.findViewById(R.id.wtzh_tx_cars_type);
		// The car type shown is read from the seeded car, whose cars_type "2" appears as 高栏, so
		// waiting for it proves the car was loaded.
		AppRun.waitFor(() -> "高栏".equals(carType.getText().toString()));
		type(ft, R.id.wtzh_sp_zhongliang, "15");
		type(ft, R.id.wtzh_sp_tiji, "30");
		pick(ft, R.id.wtzh_start_sp_sheng, 3);
		pick(ft, R.id.wtzh_end_sp_sheng, 9);
		// Setting the end province to 9 and then back to 0 means a region that was chosen and then
		// cleared must not be sent.
		pick(ft, R.id.wtzh_end_sp_sheng, 0);
		ft.findViewById(R.id.wtzh_commit).performClick();
		AppRun.waitFor(() -> Store.rows("goods_entrusts").size() == 1);
		JSONObject e = Store.rows("goods_entrusts").get(0);
		assertEquals("冀A12345", e.getString("cars_number"));
		assertEquals("1301", e.getString("start_city"));
		assertEquals("", e.getString("end_pro") + e.getString("end_city"));
		assertEquals("15", e.getString("weight"));
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myGoodsAndTheListingPageByTen() throws Exception {
		JSONObject company = login("wuliu", "3");
		// Twelve own goods give one full page of ten plus a second page of two.
		for (int i = 1; i <= 12; i++) {
			goods(company, "货物" + i, "13", "1301", "130102");
		}
		// Added through Store directly, not through login, so the logged-in user stays the company
		// while the public listing gains a thirteenth row.
		goods(Store.addUser("li", "pw1234", "13800000009", "1"), "别人的货", "31", "3101", "");
		MainActivity main = home();
		main.findViewById(R.id.main_ll_ch).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		main.findViewById(R.id.chehuo_hy).performClick();
		ListView mine = (ListView) AppRun.open(started(HuoyuanActivity.class)).findViewById(R.id.hy_list);
		AppRun.waitFor(() -> rows(mine) == 10);
		// The newest insert, 货物12, is expected to come first in the list.
		assertEquals("货物12", first(mine));
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor(() -> rows(mine) == 12);
		mine.findViewById(R.id.xlistview_footer_content).performClick();
		// A third load-more finds nothing, so only a toast appears and the row count stays at 12.
		AppRun.waitFor(() -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(mine));

		main.findViewById(R.id.chehuo_hy_mesg).performClick();
		ListView all = (ListView) AppRun.open(started(HuoyuanList.class)).findViewById(R.id.list_hy);
		AppRun.waitFor(() -> rows(all) == 10);
		// The other user's goods were inserted last, so they head the public listing. Its 13 rows
		// page as 10 and then 3.
		assertEquals("别人的货", first(all));
		all.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor(() -> rows(all) == 13);
	}

	@Test
	public void searchByRegionOpensTheDetailAndABidBecomesAnOrder() throws Exception {
		JSONObject owner = Store.addUser("huozhu", "pw1234", "13800000001", "2");
		JSONObject hebei = goods(owner, "河北的货", "13", "1301", "130102");
		goods(owner, "上海的货", "31", "3101", "310101");
		JSONObject driver = login("chezhu", "5");
		car(driver, "冀A12345");
		home().findViewById(R.id.shouye_fbcy).performClick();
		Activity zhy = AppRun.open(started(ZhyActivity.class));
		// Only the start province is chosen, at position 3 (the "13" province), so of the two
		// goods just the 河北 one matches.
		pick(zhy, R.id.zhy_sp_start_sheng, 3);
		zhy.findViewById(R.id.zhy_sousuo).performClick();

		ListView found = (ListView) AppRun.open(started(ZhyResultActivity.class)).findViewById(R.id.list_zhyresult);
		AppRun.waitFor(() -> rows(found) == 1);
		assertTrue(AppRun.texts(found).contains("河北的货"));
		// Position 1 rather than 0, because position 0 of the list is the pull-to-refresh header.
		shadowOf(found).performItemClick(1);
		Activity detail = AppRun.open(started(ZhyContentActivity.class));
		TextView title = (TextView) detail.findViewById(R.id.zhy_content_name);
		AppRun.waitFor(() -> "河北的货".equals(title.getText().toString()));
		assertTrue(text(detail, R.id.zhy_content_start).startsWith("河北省-石家庄市-长安区"));
		// goods_order exists only on the returned object, built by goods() as "HY" plus the row
		// id, for example "HY1".
		assertEquals(hebei.getString("goods_order"), text(detail, R.id.zhy_content_num));

		detail.findViewById(R.id.hy_content_more).performClick();
		Activity more = AppRun.open(started(ZhyContentMoreActivity.class));
		// The contact name comes from the seeded goods row, where goods() always stores 赵六.
		assertEquals("赵六", text(more, R.id.zhy_more_person));
		more.findViewById(R.id.hy_content_more_now).performClick();
		Activity bid = AppRun.open(started(ZhyMoneyActivity.class));
		TextView number = (TextView) bid.findViewById(R.id.baojia_carsNum);
		AppRun.waitFor(() -> "冀A12345".equals(number.getText().toString()));
		type(bid, R.id.baojia_money, "2800");
		bid.findViewById(R.id.zhy_money_done).performClick();
		AppRun.waitFor(() -> "报价成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject order = Store.rows("orders").get(0);
		assertEquals(hebei.getString("id"), order.getString("goods_id"));
		assertEquals(driver.getString("id"), order.getString("rob_user_id"));
		assertEquals("冀A12345", order.getString("cars_number"));
		assertEquals("2800", order.getString("rob_offer"));
	}

	@Test
	public void myGoodsStopLoadingWhenTheLoginLapsesAndEmptyWhenTheGoodsAreGone() throws Exception {
		JSONObject company = login("wuliu", "3");
		for (int i = 1; i <= 12; i++) {
			goods(company, "货物" + i, "13", "1301", "130102");
		}
		// The activity is built directly, without the home screen, so its first page loads as soon
		// as it is set up.
		ListView mine = (ListView) Robolectric.buildActivity(HuoyuanActivity.class).setup().get().findViewById(R.id.hy_list);
		AppRun.waitFor(() -> rows(mine) == 10);
		String token = company.getString("user_token");
		// A different token on the user object makes the server treat the session as replaced, so
		// the next request is refused.
		company.put("user_token", "logged-in-elsewhere");
		// The two messages are the ones expected on refresh and on load-more.
		AppRun.stopsLoading(mine, "请重新登录", "请重新登录");

		// Restoring the token makes the next request succeed. Unpublishing every row then makes
		// that request return no goods.
		company.put("user_token", token);
		for (JSONObject g : Store.rows("goods")) {
			g.put("published", "0");
		}
		// Clearing earlier toasts means the awaited empty-list toast can only come from this
		// refresh.
		ShadowToast.reset();
		AppRun.pull(mine);
		AppRun.waitFor(() -> "未找到我的货源!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(mine));
		// The header hint returns to 下拉刷新 once the refresh has ended.
		assertEquals("下拉刷新", AppRun.hint(mine, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void goodsListsStopLoadingWhenTheServerFailsAndEmptyWhenTheGoodsAreGone() throws Exception {
		JSONObject owner = Store.addUser("huozhu", "pw1234", "13800000001", "2");
		for (int i = 1; i <= 12; i++) {
			goods(owner, "货物" + i, "13", "1301", "130102");
		}
		login("chezhu", "5");
		ListView all = (ListView) Robolectric.buildActivity(HuoyuanList.class).setup().get().findViewById(R.id.list_hy);
		// A bare Intent carries no search criteria, and the test expects the result list to page
		// through all twelve goods.
		ListView found = (ListView) Robolectric.buildActivity(ZhyResultActivity.class,
				new Intent(app, ZhyResultActivity.class)).setup().get().findViewById(R.id.list_zhyresult);
		AppRun.waitFor(() -> rows(all) == 10 && rows(found) == 10);

		// While the block runs, the Goods/goodsList handler throws. Both lists stopping shows they
		// both use that endpoint, and each reports its own messages.
		AppRun.answering("Goods", "goodsList", req -> {
			throw new Exception("down");
		}, () -> {
			AppRun.stopsLoading(all, "请求失败,请重试!", "加载更多失败!");
			AppRun.stopsLoading(found, "数据获取失败!", "加载失败,请重试!");
		});

		// With every goods row unpublished, a pull must clear both lists down to zero rows.
		for (JSONObject g : Store.rows("goods")) {
			g.put("published", "0");
		}
		AppRun.pull(all);
		AppRun.waitFor(() -> rows(all) == 0);
		AppRun.pull(found);
		AppRun.waitFor(() -> rows(found) == 0);
		assertEquals("下拉刷新", AppRun.hint(found, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void searchDropsARegionSetBackToChoose() throws Exception {
		JSONObject owner = Store.addUser("huozhu", "pw1234", "13800000001", "2");
		goods(owner, "河北的货", "13", "1301", "130102");
		goods(owner, "上海的货", "31", "3101", "310101");
		login("chezhu", "5");
		Activity zhy = Robolectric.buildActivity(ZhyActivity.class).setup().get();
		pick(zhy, R.id.zhy_sp_start_sheng, 3);
		pick(zhy, R.id.zhy_sp_end_sheng, 9);
		// Both provinces are set back to position 0 after real picks, and the search must then
		// drop the region filter and return both goods.
		pick(zhy, R.id.zhy_sp_start_sheng, 0);
		pick(zhy, R.id.zhy_sp_end_sheng, 0);
		zhy.findViewById(R.id.zhy_sousuo).performClick();
		ListView found = (ListView) AppRun.open(started(ZhyResultActivity.class)).findViewById(R.id.list_zhyresult);
		AppRun.waitFor(() -> rows(found) == 2);
	}

	@Test
	public void publishingIsRefusedWithoutTitleVerificationOrARightPhone() throws Exception {
		JSONObject owner = login("huozhu", "2");
		Activity fb = Robolectric.buildActivity(FBHuoyuanActivity.class).setup().get();
		fillGoods(fb);
		// An empty title is rejected at once, without a request, so the toast can be read right
		// away.
		type(fb, R.id.fbhy_edit_title, "");
		fb.findViewById(R.id.fbhy_next).performClick();
		assertEquals("请填写标题!", ShadowToast.getTextOfLatestToast());

		type(fb, R.id.fbhy_edit_title, "钢材运输");
		fb.findViewById(R.id.fbhy_next).performClick();
		// The verification check needs a server answer, so the test waits. The refusal dialog must
		// show, and no goods row may exist yet.
		AppRun.waitFor(() -> "未通过认证不能发布货源".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(R.id.mycars_delete_info));
		assertTrue(Store.rows("goods").isEmpty());

		owner.put("verify_goods_owner", "2");
		fb.findViewById(R.id.fbhy_next).performClick();
		Activity next = AppRun.open(started(FBHuoyuanNextActivity.class));
		type(next, R.id.fbhy_more_person, "王五");
		// Seven digits fail the phone format check on the second page.
		type(next, R.id.fbhy_more_phone, "1390000");
		next.findViewById(R.id.fbhy_next_done).performClick();
		assertEquals("请填写正确手机格式!", ShadowToast.getTextOfLatestToast());
		// Passing the first page stores a goods row with published "0". Only a confirmed second
		// page sets it to "1", so a refused confirm leaves it at "0".
		assertEquals("0", Store.rows("goods").get(0).getString("published"));
	}

	@Test
	public void bidAndEntrustNeedAPriceAWeightAndACar() throws Exception {
		JSONObject g = goods(Store.addUser("huozhu", "pw1234", "13800000001", "2"), "河北的货", "13", "1301", "");
		login("chezhu", "5");
		Activity bid = Robolectric.buildActivity(ZhyMoneyActivity.class,
				new Intent(app, ZhyMoneyActivity.class).putExtra("goods_id", g.getString("id"))).setup().get();
		// With no price, the bid is refused before any request is sent.
		bid.findViewById(R.id.zhy_money_done).performClick();
		assertEquals("请填写价格!", ShadowToast.getTextOfLatestToast());
		type(bid, R.id.baojia_money, "2800");
		bid.findViewById(R.id.zhy_money_done).performClick();
		// The driver has no car, so a priced bid is still refused and no order row is written.
		AppRun.waitFor(() -> "请选择车辆".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.rows("orders").isEmpty());

		Activity ft = Robolectric.buildActivity(FindThingsActivity.class).setup().get();
		// Weight is checked first, and only once a weight and volume are filled does the missing
		// car get reported.
		ft.findViewById(R.id.wtzh_commit).performClick();
		assertEquals("请填写货物重量!", ShadowToast.getTextOfLatestToast());
		type(ft, R.id.wtzh_sp_zhongliang, "15");
		type(ft, R.id.wtzh_sp_tiji, "30");
		ft.findViewById(R.id.wtzh_commit).performClick();
		AppRun.waitFor(() -> "请先添加车辆".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Store.rows("goods_entrusts").isEmpty());
	}

	/** 登录后 LoginActivity 存下的用户信息 */
	private JSONObject login(String name, String role) throws Exception {
		// The phone ends in the role string, so role "2" gives 13800000002, and each role in a
		// test gets its own number.
		return AppRun.keepLogin(Store.addUser(name, "pw1234", "1380000000" + role, role));
	}

	private MainActivity home() {
		// setup() runs the activity through create, start and resume, so its views and first
		// requests are live.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Intent started(Class<?> screen) {
		// A one-slot array lets the lambda store the Intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = AppRun.nextStarted()) != null);
		// Fails the test if the app started a different screen than the flow expects.
		assertEquals(screen.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** 标题、货物、重量、运费，始发地河北石家庄长安区，目的地上海，车型高栏，货到付款，发车时间今天 */
	private void fillGoods(Activity fb) {
		type(fb, R.id.fbhy_edit_title, "钢材运输");
		type(fb, R.id.fbhy_edit_name, "钢材");
		type(fb, R.id.fbhy_edit_weight, "20");
		type(fb, R.id.fbhy_edit_money, "3000");
		pick(fb, R.id.fbhy_start_sp_sheng, 3);
		pick(fb, R.id.fbhy_end_sp_sheng, 9);
		pick(fb, R.id.fbhy_sp_type, 2);
		pick(fb, R.id.fbhy_sp_style, 1);
		// The time field opens its date dialog on a touch rather than a click, so a raw
		// ACTION_DOWN at point (0,0) is dispatched.
		TextView time = (TextView) fb.findViewById(R.id.fbhy_edit_time);
		long t = SystemClock.uptimeMillis();
		time.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Accepting the dialog and idling the looper lets the chosen time be written back. The
		// field must no longer show its placeholder.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("点击选择时间".equals(time.getText().toString()));
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 选下拉框的一项；下一级的下拉框随之填好并选第一项 */
	private static void pick(Activity a, int id, int position) {
		((Spinner) a.findViewById(id)).setSelection(position);
		// Idling lets the lower-level spinner refill before the next pick or read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表的数据行数（不算下拉头和加载更多的尾） */
	private static int rows(ListView l) {
		// Example: 12 data rows with one header and one footer give 14 − 1 − 1 = 12. A missing
		// adapter returns −1, so a wait for zero rows cannot pass before the list is set up.
		return l.getAdapter() == null ? -1 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String first(ListView l) {
		// The first data row sits right after the header views.
		return ((HuoyuanBean) l.getAdapter().getItem(l.getHeaderViewsCount())).getName();
	}

	private static boolean shown(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// True only when the newest dialog is still showing and holds the given view, which tells
		// one dialog from another.
		return d != null && d.isShowing() && d.findViewById(id) != null;
	}

	/** 一条已发布的货源，如 Goods/doPublishGoods 和 goods/confirmPublishGoods 所存 */
	private static JSONObject goods(JSONObject owner, String title, String pro, String city, String area) throws Exception {
		// Unix seconds as a string, used for the expected time and both timestamps.
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONObject g = new JSONObject().put("user_id", owner.getString("id")).put("published", "1")
				.put("goods_title", title).put("goods_name", "钢材").put("goods_weight", "20").put("goods_bulk", "")
				.put("goods_cars_type", "").put("goods_cars_length", "").put("goods_cars_width", "")
				.put("goods_carriage", "3000").put("goods_clearing_type", "1").put("goods_expected_time", now)
				.put("start_pro", pro).put("start_city", city).put("start_area", area).put("goods_start_address", "")
				.put("end_pro", "11").put("end_city", "1101").put("end_area", "").put("goods_end_address", "")
				.put("linkman", "赵六").put("goods_phone", "13900000006").put("company_name", "")
				.put("company_area", "").put("goods_add_time", now).put("goods_update_time", now);
		// Store.insert returns the new row's id, which later assertions compare against
		// order.goods_id.
		String id = Store.insert("goods", g);
		return g.put("goods_order", "HY" + id);
	}

	/** 一辆车，如 car/doAddCar 所存（车型 2 高栏） */
	private static void car(JSONObject owner, String number) throws Exception {
		// Every field is stored as a string, cars_type "2" included, matching the type the entrust
		// and bid screens show and read back.
		Store.insert("cars", new JSONObject().put("user_id", owner.getString("id")).put("cars_number", number)
				.put("cars_phone", "13700000007").put("cars_driver", "孙七").put("cars_type", "2")
				.put("cars_type_custom", "").put("cars_length", "9.6").put("cars_width", "2.3")
				.put("cars_weight", "20").put("cars_area", "40").put("cars_driving", "XS123")
				.put("cars_city", "石家庄").put("cars_driving_img", "").put("cars_logo", "")
				.put("cars_status", "0").put("add_time", String.valueOf(System.currentTimeMillis() / 1000)));
	}
}
