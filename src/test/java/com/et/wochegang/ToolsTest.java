/*
 * Exercises the toolbox and the "mine" tab's help, contact and feedback screens under Robolectric,
 * with driver li logged in before every test. Navigation helpers go from a new MainActivity's
 * "mine" tab into the toolbox and open each started activity. Input helpers type text, pick
 * spinner regions by id, return a photo result and confirm a date dialog. Each test seeds server
 * tables through Store, drives a screen, then checks the shown rows, the toasts and the stored
 * rows. The lists carry a header at position 0 and a footer, so an adapter count is always the row
 * count plus two; for example, 13 means 11 rows.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.Wd_CYDH_Activity;
import com.et.wochegang.activity.Wd_LCSJL_Activity;
import com.et.wochegang.constants.PublicData;
import com.et.wochegang_test.activity.R;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.StandInServer;
import standin.server.Store;

/** The toolbox: useful numbers, frequent customers, mileage records, logistics parks; help, contact, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * The application context is where the app's preferences and system services live, such as the
	 * TelephonyManager that helpCallsFeedback sets to a ready SIM.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppRun.freshServer();
		// Li is the first user, so the tests that read Store.rows("users").get(0) get li's id;
		// li's phone 13800000002 is later checked as a call's caller.
		Store.addUser("li", "pw1234", "13800000002", "1");
		AppRun.logIn("li", "pw1234");
	}

	/** Clicks an entry of the "mine" tab and opens the screen it starts. */
	private <T extends Activity> T fromMine(int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_wd).performClick();
		// The entries of the "mine" tab appear only after it has loaded, so the click waits for
		// the requested entry.
		AppRun.waitFor(() -> main.findViewById(entry) != null);
		// The empty loop drains the intents started while MainActivity came up, so that the
		// nextStarted after the click is the entry's own screen.
		while (AppRun.nextStarted() != null) {
		}
		main.findViewById(entry).performClick();
		return AppRun.open(AppRun.nextStarted());
	}

	/** Clicks an entry of the toolbox and gives the screen it starts. */
	private Intent toolIntent(int entry) {
		// Every call builds a new MainActivity and toolbox screen, so each tool a test opens
		// starts from a fresh path.
		fromMine(R.id.wd_gongju).findViewById(entry).performClick();
		return AppRun.nextStarted();
	}

	private <T extends Activity> T tool(int entry) {
		return AppRun.open(toolIntent(entry));
	}

	/**
	 * The arguments are taken two at a time as key and value, so an odd count runs past the end of
	 * the array; JSONException becomes an AssertionError so callers need no throws clause.
	 */
	private static JSONObject row(String... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			try {
				o.put(kv[i], kv[i + 1]);
			} catch (org.json.JSONException e) {
				throw new AssertionError(e);
			}
		}
		return o;
	}

	private void toast(String text) {
		// Only the newest toast is compared, and an earlier toast with the same text also matches;
		// that is why one test resets ShadowToast before it waits for a repeated message.
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The rows a list shows (without the pull-to-refresh header). */
	private static String rows(ListView list) {
		// A count above two means at least one data row besides the header and footer, so this
		// helper cannot be used to read a list that should be empty.
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return AppRun.rows(list);
	}

	/** Clicks the call icon of a list's first row. */
	private static void callFirst(ListView list) {
		rows(list);
		// The adapter builds a fresh view for position 1, the first data row after the header, and
		// its call icon is clicked.
		list.getAdapter().getView(1, null, list).findViewById(R.id.wd_jianykh_listview_item_sphone).performClick();
	}

	/** Clicks "查看更多" when no more rows are left: the footer stops loading. */
	private void loadMoreUntilNoMore(ListView list) {
		// The "没有更多数据" toast is how the end of the data shows up; a wait for a row count would not
		// detect it.
		AppRun.loadMore(list);
		toast("没有更多数据");
	}

	/** Clicks the photo box and returns a picture as SelectPicActivity would. */
	private static void photo(Activity a, int box) throws Exception {
		// A real 40×30 PNG is written so the screen can decode it; the click starts the picker,
		// and its result is delivered straight back under the extra photo_path.
		File f = File.createTempFile("dash", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(a, box);
		Intent pick = AppRun.nextStarted();
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
	}

	/** Picks province, city and county in a trip screen's spinners by region id. */
	private static void region(Activity a, int sheng, int shi, int xian, String pro, String city, String area) {
		// Each id is turned into a display name through PublicData's province, city and county
		// lists; the three spinners are set in that order, each confirmed by select before the
		// next.
		select((Spinner) a.findViewById(sheng), PublicData.sSheng.get(index(PublicData.sSheng, pro)).getName());
		select((Spinner) a.findViewById(shi), PublicData.sCity.get(index(PublicData.sCity, city)).getName());
		select((Spinner) a.findViewById(xian), PublicData.sXian.get(index(PublicData.sXian, area)).getName());
	}

	private static int index(java.util.List<com.et.wochegang.bean.GetCityBean> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			// This is a linear search by region id; an unknown id fails the test instead of
			// returning -1.
			if (id.equals(list.get(i).getId())) {
				return i;
			}
		}
		throw new AssertionError("no region " + id);
	}

	private static void select(Spinner s, String name) {
		for (int i = 0; i < s.getCount(); i++) {
			// The match uses equals on the spinner's items, so they must be strings; after
			// setSelection the helper waits until the spinner reports the new item.
			if (name.equals(s.getItemAtPosition(i))) {
				s.setSelection(i);
				AppRun.waitFor(() -> name.equals(s.getSelectedItem()));
				return;
			}
		}
		throw new AssertionError("no " + name);
	}

	/** Starts a trip and opens its end screen. */
	private Activity startTrip(String car, String km) throws Exception {
		Activity list = tool(R.id.wd_gongju_lichengjl);
		click(list, R.id.wd_lcsjl_new);
		Activity add = AppRun.open(AppRun.nextStarted());
		type(add, R.id.wd_lcsjl_add_carnum, car);
		// The start region 44/4401/440111 is stored as start_area 440111, and the search result
		// shows it as 广东省广州市白云区 followed by the typed street.
		region(add, R.id.wd_lcsjl_add_sp_sheng, R.id.wd_lcsjl_add_sp_shi, R.id.wd_lcsjl_add_sp_xian, "44", "4401", "440111");
		type(add, R.id.wd_lcsjl_add_edit_start_free, "货运路18号");
		type(add, R.id.wd_lcsjl_add_lcnum, km);
		photo(add, R.id.wd_lcsjl_add_img_add);
		// A valid start opens the trip's end screen, which is returned so the caller can finish
		// the trip.
		click(add, R.id.wd_lcsjl_add_start_bt);
		return AppRun.open(AppRun.nextStarted());
	}

	private void endTrip(Activity end, String km, boolean withPhoto) throws Exception {
		// The end region 11/1101/110105 becomes end_area; withPhoto false leaves the photo box
		// empty so that the refusal can be tested.
		region(end, R.id.wd_lcsjl_end_sp_sheng, R.id.wd_lcsjl_end_sp_shi, R.id.wd_lcsjl_end_sp_xian, "11", "1101", "110105");
		type(end, R.id.wd_lcsjl_end_edit_free, "物流大道1号");
		type(end, R.id.wd_lcsjl_end_lcnum, km);
		if (withPhoto) {
			photo(end, R.id.wd_lcsjl_end_img_add);
		}
		click(end, R.id.wd_lcsjl_end_end_bt);
	}

	/** Touches a date field and confirms today's date in the dialog. */
	private static void today(Activity a, int field) {
		long t = SystemClock.uptimeMillis();
		View v = a.findViewById(field);
		// One ACTION_DOWN is enough to open the date dialog; its positive button keeps the preset
		// date.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ten characters is the length of the formatted date, so the wait ends once the confirmed
		// date is in the field.
		AppRun.waitFor(() -> ((EditText) v).length() == 10);
	}

	@Test
	public void usefulNumberIsAddedListedAndCalled() {
		// The screen is built through its own controller so it can be restarted later; with no
		// numbers stored, it first toasts "暂无常用电话".
		ActivityController<Wd_CYDH_Activity> c = Robolectric.buildActivity(Wd_CYDH_Activity.class,
				toolIntent(R.id.wd_gongju_cyphone)).setup();
		toast("暂无常用电话");
		click(c.get(), R.id.wd_cydh_add);
		Activity add = AppRun.open(AppRun.nextStarted());
		type(add, R.id.wd_cydh_add_name, "王师傅");
		type(add, R.id.wd_cydh_add_carsnum, "鲁Q12345");
		type(add, R.id.wd_cydh_add_phone, "13900000009");
		type(add, R.id.wd_cydh_add_citys, "临沂");
		type(add, R.id.wd_cydh_add_company, "顺达物流");
		type(add, R.id.wd_cydh_add_weight, "30");
		type(add, R.id.wd_cydh_add_area, "40");
		click(add, R.id.wd_cydh_add_done);
		toast("添加成功");
		assertTrue(add.isFinishing());
		// Weight 30 and area 40 must reach the stored row as cars_weight and cars_area.
		assertEquals("30", Store.rows("phones").get(0).optString("cars_weight"));
		assertEquals("40", Store.rows("phones").get(0).optString("cars_area"));

		// The restart cycle reloads the list, which must now show the new number's driver, plate
		// and company.
		c.pause().stop().restart().start().resume();
		ListView list = (ListView) c.get().findViewById(R.id.wd_cydh_list);
		String shown = rows(list);
		assertTrue(shown, shown.contains("王师傅") && shown.contains("鲁Q12345") && shown.contains("顺达物流"));
		callFirst(list);
		toast("通话成功,请等待!");
		// The call is recorded from li's phone to the entry's number 13900000009.
		JSONObject call = Store.rows("calls").get(0);
		assertEquals("13800000002", call.optString("from"));
		assertEquals("13900000009", call.optString("to"));
	}

	@Test
	public void frequentCustomerIsFoundAndCalled() {
		// The rows for 钱 are inserted before 赵, and the one for 孙 is in 上海 with plate 沪B, so "京A"
		// matches 11 of the 12 rows.
		for (int n = 0; n < 10; n++) {
			Store.insert("cars", row("cars_driver", "钱师傅" + n, "cars_number", "京A0000" + n, "cars_phone",
					"1370000001" + n, "cars_city", "北京", "user_id", "99"));
		}
		Store.insert("cars", row("cars_driver", "赵师傅", "cars_number", "京A11111", "cars_phone", "13700000007",
				"cars_city", "北京", "user_id", "99"));
		Store.insert("cars", row("cars_driver", "孙师傅", "cars_number", "沪B22222", "cars_phone", "13700000008",
				"cars_city", "上海", "user_id", "99"));
		Activity a = tool(R.id.wd_gongju_chayankh);
		type(a, R.id.wd_jianyan_content, "京A");
		click(a, R.id.wd_jianyan_search);
		ListView list = (ListView) a.findViewById(R.id.wd_jianyan_list);
		String shown = rows(list);
		assertTrue(shown, shown.contains("赵师傅") && shown.contains("13700000007"));
		// The first page must show 赵 but not 钱0, and never 孙.
		assertFalse(shown, shown.contains("孙师傅") || shown.contains("钱师傅0"));
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The footer click loads the rest: all 11 matches plus header and footer give 13, and 钱0
		// then appears.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 13);
		shown = rows(list);
		assertTrue(shown, shown.contains("赵师傅") && shown.contains("钱师傅0"));
		callFirst(list);
		toast("通话成功,请等待!");
		// 赵 is still the first row, so the call goes to 13700000007.
		assertEquals("13700000007", Store.rows("calls").get(0).optString("to"));
	}

	@Test
	public void customersAndNumbersStopLoadingAndShowOnlyWhatMatches() {
		Store.insert("cars", row("cars_driver", "赵师傅", "cars_number", "京A11111", "cars_phone", "13700000007",
				"cars_city", "北京", "user_id", "99"));
		Activity a = tool(R.id.wd_gongju_chayankh);
		type(a, R.id.wd_jianyan_content, "京A");
		click(a, R.id.wd_jianyan_search);
		ListView customers = (ListView) a.findViewById(R.id.wd_jianyan_list);
		assertTrue(rows(customers).contains("赵师傅"));
		// The customer list is paged past its end before the next search, so that search starts
		// from a list that has stopped loading.
		loadMoreUntilNoMore(customers);
		type(a, R.id.wd_jianyan_content, "粤B");
		click(a, R.id.wd_jianyan_search);
		toast("暂无客户信息");
		// Searching 粤B matches nothing: the screen toasts, and only the header and footer are
		// left.
		assertEquals(2, customers.getAdapter().getCount());
		AppRun.pull(customers);
		// A pull must return the header hint to "下拉刷新", which shows that loading stopped.
		AppRun.waitFor(() -> "下拉刷新".equals(AppRun.hint(customers, R.id.xlistview_header_hint_textview)));

		Store.insert("phones", row("name", "王师傅", "cars_number", "鲁Q12345", "phone", "13900000009",
				"cars_city", "临沂", "firm", "顺达物流", "m_id", Store.rows("users").get(0).optString("id")));
		Activity b = tool(R.id.wd_gongju_cyphone);
		ListView numbers = (ListView) b.findViewById(R.id.wd_cydh_list);
		assertTrue(rows(numbers).contains("王师傅"));
		loadMoreUntilNoMore(numbers);
		type(b, R.id.wd_cydh_content, "李师傅");
		click(b, R.id.wd_cydh_search);
		toast("暂无常用电话");
		// The search for 李师傅 matches nothing, so the list again holds only header and footer.
		assertEquals(2, numbers.getAdapter().getCount());
	}

	@Test
	public void tripIsRecordedFromStartToEndAndFoundByDate() throws Exception {
		// addtime is in Unix seconds; this trip is ten days old, so a search limited to today
		// leaves it out.
		Store.insert("trips", row("user_id", Store.rows("users").get(0).optString("id"),
				"cars_number", "鲁Q00000", "start_km", "1", "end_km", "2", "start_pro", "11", "end_pro", "11",
				"addtime", String.valueOf(System.currentTimeMillis() / 1000 - 10 * 24 * 3600)));
		// Ten trips dated now bring the seeded rows to 11, so the trip saved below is row index
		// 11.
		for (int n = 0; n < 10; n++) {
			Store.insert("trips", row("user_id", Store.rows("users").get(0).optString("id"), "cars_number",
					"鲁Q2000" + n, "start_km", "1", "end_km", "2", "addtime", String.valueOf(System.currentTimeMillis() / 1000)));
		}
		Activity end = startTrip("鲁Q12345", "1000");
		endTrip(end, "1250.5", true);
		toast("里程记录已保存");
		assertTrue(end.isFinishing());
		JSONObject t = Store.rows("trips").get(11);
		assertEquals("1000", t.optString("start_km"));
		assertEquals("440111", t.optString("start_area"));
		assertEquals("110105", t.optString("end_area"));
		assertTrue(t.optString("start_pic").length() > 0 && t.optString("end_pic").length() > 0);

		ListView all = (ListView) AppRun.<Wd_LCSJL_Activity>open(new Intent(app, Wd_LCSJL_Activity.class))
				.findViewById(R.id.wd_lcsjl_listview);
		// The distance is 1250.5 − 1000 = 250.5, shown with two decimals as 250.50km.
		assertTrue(rows(all).contains("250.50km"));
		// Both a thrown error and a fail reply from drivingList must stop the list loading, each
		// with the message passed to stopsLoading.
		AppRun.answering("car", "drivingList", req -> {
			throw new Exception("down");
		}, () -> AppRun.stopsLoading(all, "获取里程记录失败", "获取里程记录失败"));
		AppRun.answering("car", "drivingList", req -> StandInServer.fail("请重新登录"),
				() -> AppRun.stopsLoading(all, "请重新登录", "请重新登录"));

		Activity check = tool(R.id.wd_gongju_lichengcx);
		// Start and end dates are both set to today, which keeps the ten-day-old 鲁Q00000 out of
		// every page.
		today(check, R.id.wd_lcsjl_check_stime);
		today(check, R.id.wd_lcsjl_check_etime);
		click(check, R.id.wd_lcsjl_check_bt);
		Activity result = AppRun.open(AppRun.nextStarted());
		ListView found = (ListView) result.findViewById(R.id.wd_lcsjl_check_result_listview);
		String shown = rows(found);
		assertTrue(shown, shown.contains("鲁Q12345") && shown.contains("广东省广州市白云区货运路18号"));
		assertFalse(shown, shown.contains("鲁Q20000"));
		// The first page shows the new trip but not 鲁Q20000, and the total reads 10 records.
		assertTrue(AppRun.texts(result.getWindow().getDecorView()).contains("您共有10条记录"));
		found.findViewById(R.id.xlistview_footer_content).performClick();
		// Loading more makes 11 rows (13 with header and footer), and the total then reads 11; one
		// further load reaches the end.
		AppRun.waitFor(() -> found.getAdapter().getCount() == 13);
		shown = rows(found);
		assertTrue(shown, shown.contains("鲁Q12345") && shown.contains("鲁Q20000"));
		assertFalse(shown, shown.contains("鲁Q00000"));
		assertTrue(AppRun.texts(result.getWindow().getDecorView()).contains("您共有11条记录"));
		loadMoreUntilNoMore(found);
	}

	@Test
	public void tripSearchPagesStayWithTheDriverWhoSearched() {
		Store.addUser("wang", "pw1234", "13800000003", "5");
		// Each driver gets 11 trips dated now; plate "鲁Q1000" + 10 gives 鲁Q100010, li's last trip,
		// which must be on the first page.
		for (int n = 0; n < 11; n++) {
			Store.insert("trips", row("user_id", Store.rows("users").get(0).optString("id"), "cars_number",
					"鲁Q1000" + n, "start_km", "1", "end_km", "2", "addtime", String.valueOf(System.currentTimeMillis() / 1000)));
			Store.insert("trips", row("user_id", Store.rows("users").get(1).optString("id"), "cars_number",
					"京B2000" + n, "start_km", "1", "end_km", "2", "addtime", String.valueOf(System.currentTimeMillis() / 1000)));
		}
		Activity check = tool(R.id.wd_gongju_lichengcx);
		// No dates are touched before the search, and it still returns li's trips.
		click(check, R.id.wd_lcsjl_check_bt);
		ListView found = (ListView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.wd_lcsjl_check_result_listview);
		assertTrue(rows(found).contains("鲁Q100010"));
		// The login changes to wang after the search has run; the next page must still be li's
		// trips (鲁Q10000 and no 京B), while a new search must find wang's.
		AppRun.logIn("wang", "pw1234");
		found.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor(() -> found.getAdapter().getCount() == 13);
		String shown = rows(found);
		assertTrue(shown, shown.contains("鲁Q10000") && !shown.contains("京B"));
		click(check, R.id.wd_lcsjl_check_bt);
		assertTrue(rows((ListView) AppRun.open(AppRun.nextStarted()).findViewById(R.id.wd_lcsjl_check_result_listview))
				.contains("京B200010"));
	}

	@Test
	public void eachLoggedInDriverSeesOnlyTheirOwnTripsUntilLogout() throws Exception {
		endTrip(startTrip("鲁Q11111", "1000"), "1100", true);
		// Waiting on the trips count makes sure li's save has finished before the login changes to
		// wang.
		AppRun.waitFor(() -> Store.rows("trips").size() == 1);
		Store.addUser("wang", "pw1234", "13800000003", "5");
		AppRun.logIn("wang", "pw1234");
		endTrip(startTrip("鲁Q22222", "2000"), "2100", true);
		AppRun.waitFor(() -> Store.rows("trips").size() == 2);

		String wangs = rows((ListView) tool(R.id.wd_gongju_lichengjl).findViewById(R.id.wd_lcsjl_listview));
		// Each driver's record list holds only the trips that driver recorded.
		assertTrue(wangs, wangs.contains("鲁Q22222") && !wangs.contains("鲁Q11111"));
		AppRun.logIn("li", "pw1234");
		String lis = rows((ListView) tool(R.id.wd_gongju_lichengjl).findViewById(R.id.wd_lcsjl_listview));
		assertTrue(lis, lis.contains("鲁Q11111") && !lis.contains("鲁Q22222"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_wd).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.wd_out) != null);
		// channel_id is set on li's stored row so the logout can be seen clearing it.
		JSONObject li = Store.rows("users").get(0).put("channel_id", "device");
		click(main, R.id.wd_out);
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_done).performClick();
		AppRun.waitFor(() -> li.optString("channel_id").isEmpty());
		Activity after = AppRun.open(new Intent(app, Wd_LCSJL_Activity.class));
		// After logout the record screen must report zero records.
		AppRun.waitFor(() -> AppRun.texts(after.getWindow().getDecorView()).contains("您共有0条记录"));
	}

	@Test
	public void pickedRegionShowsItsParks() {
		// Both parks are in 44/4401; the first page shows only 白云货运物流园 (area 440111) before any
		// region is picked.
		Store.insert("parks", row("park_name", "荔湾物流园", "park_phone", "020-1", "park_assis", "芳村大道1号",
				"pro", "44", "city", "4401", "area", "440103"));
		Store.insert("parks", row("park_name", "白云货运物流园", "park_phone", "020-2", "park_assis", "货运路18号",
				"pro", "44", "city", "4401", "area", "440111"));
		Activity a = tool(R.id.wd_gongju_yuanqucx);
		ListView list = (ListView) a.findViewById(R.id.wd_wlyq_list);
		assertTrue(rows(list).contains("白云货运物流园"));
		click(a, R.id.wd_wlyq_address);
		View p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) p.findViewById(R.id.id_province)).setCurrentItem(index(PublicData.sSheng, "44") - 1);
		((android.view.ViewGroup) p).getChildAt(1).performClick();
		assertEquals("广东省-广州市-荔湾区", AppRun.texts(a.findViewById(R.id.wd_wlyq_address)));
		click(a, R.id.wd_wlyq_search);
		// Searching that region leaves one park row, so the count is 3 with header and footer.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(rows(list).contains("荔湾物流园 | 电话:020-1 | 地址:广东省广州市荔湾区芳村大道1号"));
	}

	@Test
	public void parksStopLoadingAndReportABadAnswer() throws Exception {
		Activity a = tool(R.id.wd_gongju_yuanqucx);
		ListView list = (ListView) a.findViewById(R.id.wd_wlyq_list);
		assertTrue(rows(list).contains("白云货运物流园"));
		loadMoreUntilNoMore(list);
		AppRun.answering("car", "logistics_park",
				req -> StandInServer.ok(new org.json.JSONArray().put(row("park_name", "海港物流园"))), () -> {
					AppRun.pull(list);
					toast("物流园区信息获取失败！");
				});
		// After the bad answer the header is back to "下拉刷新", and getCount matching the adapter
		// count means no extra header or footer view was added.
		assertEquals("下拉刷新", AppRun.hint(list, R.id.xlistview_header_hint_textview));
		assertEquals(list.getAdapter().getCount(), list.getCount());

		// The keyword 海港 matches no park, so the pull toasts "该地区暂无物流园区" and loading stops again.
		type(a, R.id.wd_wlyq_content, "海港");
		AppRun.pull(list);
		toast("该地区暂无物流园区");
		assertEquals("下拉刷新", AppRun.hint(list, R.id.xlistview_header_hint_textview));
	}

	@Test
	public void helpContactAndFeedback() {
		Activity helpPage = fromMine(R.id.wd_help);
		WebView help = (WebView) helpPage.findViewById(R.id.wd_help_webview);
		// The help page must load the app's step page; a volume key must leave it open, while back
		// must finish it.
		assertTrue(shadowOf(help).getLastLoadedUrl().endsWith("/apph5/step-wuliugongsi-app.html"));
		helpPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(helpPage.isFinishing());
		helpPage.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(helpPage.isFinishing());

		Activity contact = fromMine(R.id.wd_lianxi);
		// The SIM is set to ready after the contact screen opens and before the click, and the
		// click must then start a dial intent for tel:4000000000.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		click(contact, R.id.contact_phone);
		Intent dial = AppRun.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		Activity f = fromMine(R.id.wd_fankui);
		type(f, R.id.fankui_content, "希望增加夜间配货");
		click(f, R.id.fankui_send);
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.fankui_dialog_return) != null);
		// The feedback must be stored before the dialog offers its return button, and that button
		// must finish the screen.
		assertEquals("希望增加夜间配货", Store.rows("feedback").get(0).optString("content"));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.fankui_dialog_return).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void numbersAndCustomersCheckTheirFields() {
		Store.insert("phones", row("name", "王师傅", "cars_number", "鲁Q12345", "phone", "13900000009",
				"cars_city", "临沂", "firm", "顺达物流", "m_id", Store.rows("users").get(0).optString("id")));
		Activity numbers = tool(R.id.wd_gongju_cyphone);
		// An empty keyword is refused with "关键词不能为空！".
		click(numbers, R.id.wd_cydh_search);
		toast("关键词不能为空！");
		click(numbers, R.id.wd_cydh_add);
		Activity add = AppRun.open(AppRun.nextStarted());
		// The add form checks the driver name first, and the weight only after the other fields
		// are filled.
		click(add, R.id.wd_cydh_add_done);
		toast("请添加司机姓名！");
		type(add, R.id.wd_cydh_add_name, "李师傅");
		type(add, R.id.wd_cydh_add_carsnum, "鲁Q54321");
		type(add, R.id.wd_cydh_add_phone, "13900000009");
		type(add, R.id.wd_cydh_add_citys, "临沂");
		type(add, R.id.wd_cydh_add_company, "顺达物流");
		click(add, R.id.wd_cydh_add_done);
		toast("请添加车载重量！");
		type(add, R.id.wd_cydh_add_weight, "30");
		type(add, R.id.wd_cydh_add_area, "40");
		click(add, R.id.wd_cydh_add_done);
		// 13900000009 is already in li's numbers, so the add is refused with "该电话已存在", the screen
		// stays open, and the table keeps one row.
		toast("该电话已存在");
		assertFalse(add.isFinishing());
		assertEquals(1, Store.rows("phones").size());

		Activity customers = tool(R.id.wd_gongju_chayankh);
		// The customer search refuses an empty keyword in the same way, and "京A" finds nothing
		// because no cars are stored.
		click(customers, R.id.wd_jianyan_search);
		toast("关键词不能为空！");
		type(customers, R.id.wd_jianyan_content, "京A");
		click(customers, R.id.wd_jianyan_search);
		toast("暂无客户信息");
	}

	@Test
	public void tripNeedsCarNumberPhotoAndAnEndNotBelowTheStart() throws Exception {
		Activity list = tool(R.id.wd_gongju_lichengjl);
		click(list, R.id.wd_lcsjl_new);
		Activity add = AppRun.open(AppRun.nextStarted());
		click(add, R.id.wd_lcsjl_add_start_bt);
		// Without a car number the start is refused before the other fields are checked.
		toast("请填写车牌号!");
		type(add, R.id.wd_lcsjl_add_carnum, "鲁Q12345");
		region(add, R.id.wd_lcsjl_add_sp_sheng, R.id.wd_lcsjl_add_sp_shi, R.id.wd_lcsjl_add_sp_xian, "44", "4401", "440111");
		type(add, R.id.wd_lcsjl_add_edit_start_free, "货运路18号");
		type(add, R.id.wd_lcsjl_add_lcnum, "1000");
		File notAPicture = File.createTempFile("dash", ".png");
		// This setting makes Robolectric's BitmapFactory reject the empty temp file instead of
		// decoding it into a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		click(add, R.id.wd_lcsjl_add_img_add);
		shadowOf(add).receiveResult(AppRun.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", notAPicture.getPath()));
		click(add, R.id.wd_lcsjl_add_start_bt);
		// The undecodable photo counts as no photo, so the start is refused and no end screen is
		// started.
		toast("请选择仪表盘照片！");
		assertNull(AppRun.nextStarted());
		Activity end = startTrip("鲁Q12345", "1000");
		endTrip(end, "1200", false);
		// The end screen refuses a missing photo in the same way.
		toast("请选择仪表盘照片！");
		// After the reset, the next wait needs a new toast, not the earlier one with the same
		// text.
		ShadowToast.reset();
		click(end, R.id.wd_lcsjl_end_img_add);
		shadowOf(end).receiveResult(AppRun.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", notAPicture.getPath()));
		click(end, R.id.wd_lcsjl_end_end_bt);
		toast("请选择仪表盘照片！");
		endTrip(end, "900", true);
		// An end reading of 900 is below the start of 1000, so the end is refused, the screen
		// stays open, and no trip is stored.
		toast("结束里程不能小于起始里程");
		assertFalse(end.isFinishing());
		assertTrue(Store.rows("trips").isEmpty());
	}

	@Test
	public void emptyFeedbackIsRefused() {
		Activity f = fromMine(R.id.wd_fankui);
		click(f, R.id.fankui_send);
		// Sending with an empty box only toasts; nothing is written to the feedback table.
		toast("请填写反馈内容");
		assertTrue(Store.rows("feedback").isEmpty());
	}
}
