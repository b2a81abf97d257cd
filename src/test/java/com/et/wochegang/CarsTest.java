/*
 * Drives the car screens under Robolectric against the test server. Each test starts with an empty
 * store and logs in a driver (role "5") or an owner (role "1"). Screens are reached through a new
 * MainActivity's tabs, and each next screen is opened from the intent the previous one started.
 * Cars and car sources are seeded straight into the Store, or created through the add-car and
 * two-step publishing screens. Tests then check stored rows, list texts, toasts and dialogs.
 * Failures are made by swapping one server action for DOWN, or by overwriting a user's token, to
 * check that list spinners stop. Region spinners are set by visible text, and the tests check the
 * codes those choices are stored as.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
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
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.et.wochegang.activity.AddCarActivity;
import com.et.wochegang.activity.CheyuanActivity;
import com.et.wochegang.activity.CheyuanList;
import com.et.wochegang.activity.FBCheyuanActivity;
import com.et.wochegang.activity.FBCheyuanNextActivity;
import com.et.wochegang.activity.FindCarActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.RenZhengOnePeople;
import com.et.wochegang.activity.SetCarsActivity;
import com.et.wochegang.activity.ZcyActivity;
import com.et.wochegang.activity.ZcyContentActivity;
import com.et.wochegang.activity.ZcyMessageCallCar;
import com.et.wochegang.activity.ZcyResultActivity;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import standin.server.StandInServer;
import standin.server.Store;

/** Cars: my cars, publishing a car source, entrusting a search, car listings, search and messaging the driver. */
@RunWith(RobolectricTestRunner.class)
public class CarsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/** The stand-in's answer while it is down (HTTP 500). */
	private static final StandInServer.Action DOWN = req -> {
		throw new Exception("server down");
	};

	@Before
	public void setUp() {
		// No user is kept here; each test logs in the role it needs.
		AppRun.freshServer();
	}

	/** A logged-in user as LoginActivity stores it. */
	private JSONObject login(String name, String role) {
		// The phone is built from the role, e.g. role "5" gives 13900000005, so a driver and an
		// owner never share a phone.
		return AppRun.keepLogin(Store.addUser(name, "pw1234", "1390000000" + role, role));
	}

	/** Clicks a main tab, then an entry on it; returns the screen the entry opens. */
	private <T extends Activity> T fromTab(int tab, int entry, Class<T> expected) {
		// A new MainActivity per call, so repeated calls start from the main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tab).performClick();
		// Idling lets the tab's page build before its entry is clicked. Draining the started
		// intents ensures next() sees only what the entry starts.
		idle();
		while (AppRun.nextStarted() != null) {
		}
		main.findViewById(entry).performClick();
		return next(expected);
	}

	private <T extends Activity> T next(Class<T> expected) {
		// The lambda cannot assign a local, so the one-element array carries the intent out of the
		// wait.
		Intent[] started = new Intent[1];
		AppRun.waitFor(() -> (started[0] = AppRun.nextStarted()) != null);
		Intent i = started[0];
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return AppRun.open(i);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void pick(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		// The adapter may be set or refilled after the screen opens, e.g. a city list after a
		// province is picked, so the item is awaited. A missing item makes the wait time out after
		// 15 s.
		AppRun.waitFor(() -> s.getAdapter() != null && position(s, item) >= 0);
		s.setSelection(position(s, item));
		idle();
	}

	private static int position(Spinner s, String item) {
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			// Items are compared with equals against the text, so the adapter's items must be
			// equal strings.
			if (item.equals(s.getAdapter().getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Touches a date field and confirms today's date in the picker. */
	private static void today(Activity a, int id) {
		long t = SystemClock.uptimeMillis();
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a photo as SelectPicActivity returns it. */
	private static void photo(Activity a, int id) throws Exception {
		// The click starts the picker for a result. Replying with that same intent keeps its
		// request code, so the screen accepts the all-black 40x30 PNG.
		a.findViewById(id).performClick();
		File f = File.createTempFile("car", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("photo_path", f.getPath()));
	}

	private static void toast(String text) {
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ListView list(Activity a, int id, int rows) {
		ListView l = (ListView) a.findViewById(id);
		// rows + 2 allows for the header and footer. The check is at least, so extra rows also
		// pass.
		AppRun.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() >= rows + 2);
		return l;
	}

	@Test
	public void addEditListAndDeleteACar() throws Exception {
		login("driver", "5");
		Activity mine = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		mine.findViewById(R.id.my_cars_add).performClick();
		Activity add = next(AddCarActivity.class);
		// All fields except the two photos, with 厢式 and 6.8 chosen by text.
		fillCar(add, "浙A12345");
		photo(add, R.id.addcar_add_upimg_xingshi);
		photo(add, R.id.addcar_img_touxiang);
		add.findViewById(R.id.addcar_add_done).performClick();
		dialogWith(R.id.addcar_dialog_done);
		JSONObject car = Store.rows("cars").get(0);
		// 厢式 is stored as cars_type "3", and the logo path becomes an http URL once uploaded.
		assertEquals("3", car.getString("cars_type"));
		assertEquals("6.8", car.getString("cars_length"));
		assertTrue(car.getString("cars_logo").startsWith("http://"));

		// The tab is opened again so the list is loaded fresh with the new car.
		Activity mine2 = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		ListView cars = list(mine2, R.id.mycars_list, 1);
		AppRun.waitFor(() -> "1".equals(((TextView) mine2.findViewById(R.id.mycars_num)).getText().toString()));
		// The row's texts in view order: plate, driver, type, length, weight.
		shows(cars, "浙A12345 | 王师傅 | 厢式 | 6.8 | 10");
		shadowOf(cars).performItemClick(1);
		Activity edit = next(SetCarsActivity.class);
		assertEquals("杭州", ((TextView) edit.findViewById(R.id.set_cars_edit_city)).getText().toString());
		type(edit, R.id.set_cars_edit_weight, "12");
		pick(edit, R.id.set_cars_edit_type, "冷藏");
		edit.findViewById(R.id.set_cars_done).performClick();
		toast("修改成功");
		// car is the row object fetched earlier, so these checks depend on the edit updating the
		// Store's row in place; 冷藏 is stored as "4".
		assertEquals("12", car.getString("cars_weight"));
		assertEquals("4", car.getString("cars_type"));
		assertTrue(edit.isFinishing());

		// The listener is called directly on position 1, the first data row. It must return true.
		assertTrue("the long press is consumed, so no click opens the car over the dialog",
				cars.getOnItemLongClickListener().onItemLongClick(cars, cars.getChildAt(1), 1, 1));
		ShadowDialog.getLatestDialog().findViewById(R.id.mycars_delete_done).performClick();
		toast("删除成功");
		assertEquals(0, Store.rows("cars").size());
		// A count of two is only header and footer: the deleted car left the list.
		AppRun.waitFor(() -> cars.getAdapter().getCount() == 2);
	}

	@Test
	public void loadMoreOfMyCarsKeepsTheSearchedPlateAfterTheBoxIsEdited() throws Exception {
		JSONObject driver = login("driver", "5");
		// Eleven 浙A and eleven 沪B plates, 22 cars, so one search prefix fills a first page of ten
		// and leaves one for load more.
		for (int n = 10; n < 21; n++) {
			car(driver, "浙A100" + n);
			car(driver, "沪B100" + n);
		}
		Activity mine = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		ListView cars = list(mine, R.id.mycars_list, 10);
		type(mine, R.id.mycars_carsnum, "浙A");
		mine.findViewById(R.id.mycars_carsnum_done).performClick();
		AppRun.waitFor(() -> !AppRun.rows(cars).contains("沪B"));
		// The box now says 沪B but is not searched. Load more must still use 浙A: 10 + 1 rows plus
		// header and footer make 13.
		type(mine, R.id.mycars_carsnum, "沪B");
		cars.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor(() -> cars.getAdapter().getCount() == 13);
		String shown = AppRun.rows(cars);
		assertTrue(shown, shown.contains("浙A10010") && !shown.contains("沪B"));
	}

	@Test
	public void publishedCarSourceIsInMySourcesTheListingAndSearch() throws Exception {
		JSONObject driver = login("driver", "5");
		// Verification "2" lets publishing pass the check that
		// publishingNeedsACarATitleVerificationAndAPhone shows refusing.
		driver.put("verify_person", "2");
		car(driver, "浙A12345");
		FBCheyuanActivity fb = fromTab(R.id.main_ll_sy, R.id.shouye_fbhy, FBCheyuanActivity.class);
		carShown(fb);
		type(fb, R.id.fbcy_edit_title, "杭州回上海");
		route(fb, R.id.fbcy_start_sp_sheng, R.id.fbcy_start_sp_shi, R.id.fbcy_end_sp_sheng, R.id.fbcy_end_sp_shi);
		type(fb, R.id.fbcy_start_edit_free, "文三路");
		today(fb, R.id.fbcy_edit_time);
		fb.findViewById(R.id.fbcy_next).performClick();
		Activity more = next(FBCheyuanNextActivity.class);
		type(more, R.id.fbcy_edit_more_person, "王师傅");
		type(more, R.id.fbcy_edit_more_hone, "13911112222");
		type(more, R.id.fbcy_edit_more_site, "杭州西湖区");
		more.findViewById(R.id.fbcy_next_done).performClick();
		dialogWith(R.id.fbhy_dialog_done);
		// The first step already stored the source row; the second step publishes it and adds the
		// contact fields.
		JSONObject source = Store.rows("car_sources").get(0);
		assertEquals("1", source.getString("published"));
		assertEquals("13911112222", source.getString("source_phone"));
		assertEquals("杭州西湖区", source.getString("company_area"));

		Activity mine = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		mine.findViewById(R.id.mycar_cars).performClick();
		idle();
		// Start and end regions as the lists show them, then type, length and weight.
		String row = "浙江省-杭州市-上城区 | 上海市-市辖区-黄浦区 | 厢式 | 6.8 | 10";
		shows(list(mine, R.id.cars_lists, 1), row);

		login("owner", "1");
		// A second source by the same driver, seeded with start codes 11/1101 and type "1", so the
		// listing has two rows.
		source(driver, "11", "1101", "1");
		Activity all = fromTab(R.id.main_ll_ch, R.id.chehuo_cy_mesg, CheyuanList.class);
		shows(list(all, R.id.list_cy, 2), row);

		Activity zcy = fromTab(R.id.main_ll_sy, R.id.shouye_fbcy, ZcyActivity.class);
		pick(zcy, R.id.zcy_sp_start_sheng, "浙江省");
		pick(zcy, R.id.zcy_sp_type, "厢式");
		zcy.findViewById(R.id.zcy_sousuo).performClick();
		ListView found = list(next(ZcyResultActivity.class), R.id.zcy_result_list, 1);
		// Three is one row plus header and footer: filtering by 浙江省 and 厢式 leaves out the second
		// source.
		assertEquals(3, found.getAdapter().getCount());
		shows(found, row);
	}

	@Test
	public void entrustFindingACar() {
		login("owner", "1");
		FindCarActivity find = fromTab(R.id.main_ll_sy, R.id.shouye_wtzc, FindCarActivity.class);
		route(find, R.id.wtzc_start_sp_sheng, R.id.wtzc_start_sp_shi, R.id.wtzc_end_sp_sheng, R.id.wtzc_end_sp_shi);
		type(find, R.id.wtzc_sp_weight, "8");
		pick(find, R.id.wtzc_sp_leixing, "高栏");
		pick(find, R.id.wtzc_sp_length, "9.6");
		today(find, R.id.wtzc_fache_time);
		find.findViewById(R.id.wtzc_commit).performClick();
		AppRun.waitFor(() -> Store.rows("car_entrusts").size() == 1);
		JSONObject e = Store.rows("car_entrusts").get(0);
		// 高栏 is stored as type "2", and the route as city codes 3301 and 3101, in one joined
		// string so a mismatch shows every field.
		assertEquals("8|2|9.6|3301|3101", e.optString("weight") + "|" + e.optString("type") + "|"
				+ e.optString("length") + "|" + e.optString("start_city") + "|" + e.optString("end_city"));
		// The confirmation is a dialog whose only visible text is 提交成功.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).equals("提交成功"));
	}

	@Test
	public void openACarSourceCallAndMessageTheDriver() throws Exception {
		login("owner", "1");
		Activity detail = openSource();
		TextView tell = (TextView) detail.findViewById(R.id.zcy_content_tell);
		// The driver's phone is filled in after the source loads, so it is awaited before the
		// call.
		AppRun.waitFor(() -> "13911112222".equals(tell.getText().toString()));
		shows(detail.getWindow().getDecorView(), "浙A12345");
		detail.findViewById(R.id.zcy_content_phone).performClick();
		toast("通话成功,请等待!");
		// The call is recorded as a calls row addressed to the source's phone.
		assertEquals("13911112222", Store.rows("calls").get(0).getString("to"));

		detail.findViewById(R.id.zcy_content_message).performClick();
		Activity msg = next(ZcyMessageCallCar.class);
		type(msg, R.id.message_callcar_classify, "钢材");
		type(msg, R.id.message_callcar_weight, "5");
		route(msg, R.id.msg_sp_start_sheng, R.id.msg_sp_start_shi, R.id.msg_sp_end_sheng, R.id.msg_sp_end_shi);
		today(msg, R.id.message_callcar_time);
		msg.findViewById(R.id.zcy_message_done).performClick();
		dialogWith(R.id.zcy_dialog_done);
		ShadowDialog.getLatestDialog().findViewById(R.id.zcy_dialog_done).performClick();
		// Confirming the sent message goes back to MainActivity.
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		JSONObject sms = Store.rows("sms").get(0);
		assertEquals("13911112222", sms.getString("phone"));
		// The SMS content opens with the route text, the goods and the weight in tons.
		assertTrue(sms.getString("content").startsWith("浙江省-杭州市-上城区 到 上海市-市辖区-黄浦区，货物钢材，重量5吨"));
	}

	@Test
	public void addingACarChecksItsFieldsAndThePlate() throws Exception {
		car(login("driver", "5"), "浙A12345");
		Activity add = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		add.findViewById(R.id.my_cars_add).performClick();
		add = next(AddCarActivity.class);
		// Checks come in order: phone first, then plate, then the licence photo. Each toast is
		// checked at once, with no waiting.
		add.findViewById(R.id.addcar_add_done).performClick();
		assertEquals("请填写手机号!", ShadowToast.getTextOfLatestToast());
		fillCar(add, "");
		add.findViewById(R.id.addcar_add_done).performClick();
		assertEquals("请填写车牌号!", ShadowToast.getTextOfLatestToast());
		type(add, R.id.addcar_add_carnum, "浙A12345");
		add.findViewById(R.id.addcar_add_done).performClick();
		assertEquals("请上传行驶证照片!", ShadowToast.getTextOfLatestToast());
		photo(add, R.id.addcar_add_upimg_xingshi);
		photo(add, R.id.addcar_img_touxiang);
		add.findViewById(R.id.addcar_add_done).performClick();
		// The plate seeded before the screen opened is refused by the server, so the car count
		// stays one.
		toast("该车牌号已存在");
		assertEquals(1, Store.rows("cars").size());

		// 添加成功的对话框用返回键关掉，再换个车牌提交：又弹出对话框，两辆都存下
		type(add, R.id.addcar_add_carnum, "浙A54321");
		add.findViewById(R.id.addcar_add_done).performClick();
		dialogWith(R.id.addcar_dialog_done);
		Dialog added = ShadowDialog.getLatestDialog();
		added.onBackPressed();
		type(add, R.id.addcar_add_carnum, "浙A67890");
		add.findViewById(R.id.addcar_add_done).performClick();
		// A new dialog instance must show; the one closed with back does not count.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != added && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.addcar_dialog_done) != null);
		// The seeded car plus 浙A54321 and 浙A67890.
		assertEquals(3, Store.rows("cars").size());
	}

	@Test
	public void publishingNeedsACarATitleVerificationAndAPhone() throws Exception {
		JSONObject driver = login("driver", "5");
		fromTab(R.id.main_ll_sy, R.id.shouye_fbhy, FBCheyuanActivity.class);
		// With no car, opening the publish screen shows a dialog that leads to adding a car.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		TextView info = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mycars_delete_info);
		assertEquals("您还没有车辆信息，应先添加车辆否则不可发布车源！", info.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.mycars_delete_done).performClick();
		next(AddCarActivity.class);

		car(driver, "浙A12345");
		FBCheyuanActivity fb = fromTab(R.id.main_ll_sy, R.id.shouye_fbhy, FBCheyuanActivity.class);
		carShown(fb);
		fb.findViewById(R.id.fbcy_next).performClick();
		assertEquals("请填写标题!", ShadowToast.getTextOfLatestToast());
		type(fb, R.id.fbcy_edit_title, "杭州回上海");
		fb.findViewById(R.id.fbcy_next).performClick();
		assertEquals("请选择发车时间!", ShadowToast.getTextOfLatestToast());
		route(fb, R.id.fbcy_start_sp_sheng, R.id.fbcy_start_sp_shi, R.id.fbcy_end_sp_sheng, R.id.fbcy_end_sp_shi);
		today(fb, R.id.fbcy_edit_time);
		// Title and time pass, but the unverified driver is refused, and the dialog's button leads
		// to verification. No source row exists yet.
		fb.findViewById(R.id.fbcy_next).performClick();
		toast("未通过认证不能发布车源");
		ShadowDialog.getLatestDialog().findViewById(R.id.mycars_delete_done).performClick();
		next(RenZhengOnePeople.class);
		assertEquals(0, Store.rows("car_sources").size());

		// Changing the user object is enough for the next click to pass verification.
		driver.put("verify_person", "2");
		fb.findViewById(R.id.fbcy_next).performClick();
		Activity more = next(FBCheyuanNextActivity.class);
		// A seven-digit phone fails the format check on the second step, so the row stored by step
		// one stays unpublished.
		type(more, R.id.fbcy_edit_more_hone, "1391111");
		more.findViewById(R.id.fbcy_next_done).performClick();
		assertEquals("请填写正确手机格式!", ShadowToast.getTextOfLatestToast());
		assertEquals("0", Store.rows("car_sources").get(0).getString("published"));
	}

	@Test
	public void entrustAndMessageCheckTheirFields() throws Exception {
		login("owner", "1");
		FindCarActivity find = fromTab(R.id.main_ll_sy, R.id.shouye_wtzc, FindCarActivity.class);
		find.findViewById(R.id.wtzc_commit).performClick();
		// The entrust screen asks for weight first, then time.
		assertEquals("请填写货物重量!", ShadowToast.getTextOfLatestToast());
		type(find, R.id.wtzc_sp_weight, "8");
		find.findViewById(R.id.wtzc_commit).performClick();
		assertEquals("请选择发货时间!", ShadowToast.getTextOfLatestToast());

		openSource().findViewById(R.id.zcy_content_message).performClick();
		Activity msg = next(ZcyMessageCallCar.class);
		msg.findViewById(R.id.zcy_message_done).performClick();
		// The message screen asks for the goods name first; with time set, the start province is
		// next. No SMS or entrust row is stored.
		assertEquals("填写货物名称!", ShadowToast.getTextOfLatestToast());
		type(msg, R.id.message_callcar_classify, "钢材");
		type(msg, R.id.message_callcar_weight, "5");
		today(msg, R.id.message_callcar_time);
		msg.findViewById(R.id.zcy_message_done).performClick();
		assertEquals("选择出发省!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Store.rows("sms").size() + Store.rows("car_entrusts").size());
	}

	@Test
	public void carListingsStopLoadingWhenTheServerFailsOrFindsNothing() throws Exception {
		login("owner", "1");
		// The one seeded source fills both the listing and the search result.
		source(Store.addUser("driver", "pw1234", "13911112222", "5"), "33", "3301", "3");
		ListView all = list(fromTab(R.id.main_ll_ch, R.id.chehuo_cy_mesg, CheyuanList.class), R.id.list_cy, 1);
		fromTab(R.id.main_ll_sy, R.id.shouye_fbcy, ZcyActivity.class).findViewById(R.id.zcy_sousuo).performClick();
		ListView found = list(next(ZcyResultActivity.class), R.id.zcy_result_list, 1);
		// Only car/listCarSource fails, so both lists' refresh and load more must stop their
		// spinners.
		AppRun.answering("car", "listCarSource", DOWN, () -> {
			AppRun.stopsLoading(all);
			AppRun.stopsLoading(found);
		});
		// The Store row is changed in place: unpublished, the source drops out of both lists on
		// their next refresh.
		Store.rows("car_sources").get(0).put("published", "0");
		AppRun.pull(found);
		AppRun.waitFor(() -> "下拉刷新".equals(AppRun.hint(found, R.id.xlistview_header_hint_textview)));
		// An empty string means no data rows were left between header and footer.
		assertEquals("", AppRun.rows(found));
		AppRun.pull(all);
		AppRun.waitFor(() -> "下拉刷新".equals(AppRun.hint(all, R.id.xlistview_header_hint_textview)));
		assertEquals("", AppRun.rows(all));
	}

	@Test
	public void myCarsAndSourcesStopLoadingWhenTheServerFails() throws Exception {
		JSONObject driver = login("driver", "5");
		car(driver, "浙A12345");
		source(driver, "33", "3301", "3");
		Activity mine = fromTab(R.id.main_ll_ch, R.id.chehuo_cy, CheyuanActivity.class);
		ListView cars = list(mine, R.id.mycars_list, 1);
		// listCar fails for refresh and load more. Then an expired token must still return the
		// footer to 查看更多, and the token is put back for what follows.
		AppRun.answering("car", "listCar", DOWN, () -> AppRun.stopsLoading(cars));
		String token = driver.getString("user_token");
		driver.put("user_token", "expired");
		AppRun.loadMore(cars);
		driver.put("user_token", token);

		mine.findViewById(R.id.mycar_cars).performClick();
		idle();
		ListView sources = list(mine, R.id.cars_lists, 1);
		AppRun.answering("car", "getMySourceList", DOWN, () -> AppRun.stopsLoading(sources));
		AppRun.pull(sources);
		// Once the server answers again, a refresh shows the seeded source.
		AppRun.waitFor(() -> AppRun.rows(sources).contains("浙江省-杭州市"));
	}

	@Test
	public void myCarsShowOnePageAfterThePhoneTurns() {
		login("driver", "5");
		ActivityController<CheyuanActivity> c = Robolectric.buildActivity(CheyuanActivity.class).setup();
		c.get().findViewById(R.id.mycar_cars).performClick();
		idle();
		// The sources page is shown before the turn, so the recreated screen must keep both pages
		// with one visible.
		AppRun.turnShowsOnePage(c, R.id.mycar_fram);
	}

	@Test
	public void leavingMyCarsBeforeTheListsArriveDoesNotCrash() throws Exception {
		login("driver", "5");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_ch).performClick();
		idle();
		while (AppRun.nextStarted() != null) {
		}
		main.findViewById(R.id.chehuo_cy).performClick();
		// the server answers nothing while the test holds its store: the user leaves first
		AppRun.beforeReplies(() -> {
			ActivityController<CheyuanActivity> mine = Robolectric.buildActivity(CheyuanActivity.class,
					AppRun.nextStarted()).setup();
			mine.get().findViewById(R.id.mycar_cars).performClick();
			idle();
			mine.pause().stop().destroy();
		});
	}

	@Test
	public void searchIgnoresARouteSetBackToPleaseChoose() throws Exception {
		login("owner", "1");
		// The only source is seeded with start codes 11/1101. Once both provinces return to 请选择,
		// the search must find it, applying no route.
		source(Store.addUser("driver", "pw1234", "13911112222", "5"), "11", "1101", "1");
		Activity zcy = fromTab(R.id.main_ll_sy, R.id.shouye_fbcy, ZcyActivity.class);
		route(zcy, R.id.zcy_sp_start_sheng, R.id.zcy_sp_start_shi, R.id.zcy_sp_end_sheng, R.id.zcy_sp_end_shi);
		pick(zcy, R.id.zcy_sp_end_sheng, "浙江省");
		// The end province is changed after the full route, then both provinces are set back to
		// 请选择.
		pick(zcy, R.id.zcy_sp_start_sheng, "请选择");
		pick(zcy, R.id.zcy_sp_end_sheng, "请选择");
		zcy.findViewById(R.id.zcy_sousuo).performClick();
		shows(list(next(ZcyResultActivity.class), R.id.zcy_result_list, 1), "北京市-市辖区");
	}

	@Test
	public void entrustSendsNoRouteOrLengthLeftAtPleaseChoose() {
		login("owner", "1");
		FindCarActivity find = fromTab(R.id.main_ll_sy, R.id.shouye_wtzc, FindCarActivity.class);
		route(find, R.id.wtzc_start_sp_sheng, R.id.wtzc_start_sp_shi, R.id.wtzc_end_sp_sheng, R.id.wtzc_end_sp_shi);
		pick(find, R.id.wtzc_start_sp_sheng, "请选择");
		pick(find, R.id.wtzc_end_sp_sheng, "请选择");
		type(find, R.id.wtzc_sp_weight, "8");
		today(find, R.id.wtzc_fache_time);
		find.findViewById(R.id.wtzc_commit).performClick();
		AppRun.waitFor(() -> Store.rows("car_entrusts").size() == 1);
		JSONObject e = Store.rows("car_entrusts").get(0);
		// Provinces reset to 请选择, and length never picked, must all be sent as empty fields.
		assertEquals("||||", e.optString("start_pro") + "|" + e.optString("start_city") + "|" + e.optString("end_pro")
				+ "|" + e.optString("end_city") + "|" + e.optString("length"));
	}

	/**
	 * Fills every text field and spinner of the add-car screen except the photos; an empty plate
	 * reaches the plate check.
	 */
	private static void fillCar(Activity add, String plate) {
		type(add, R.id.addcar_add_phone, "13911112222");
		type(add, R.id.addcar_add_name, "王师傅");
		type(add, R.id.addcar_add_carnum, plate);
		pick(add, R.id.addcar_add_sp_type, "厢式");
		pick(add, R.id.addcar_add_sp_length, "6.8");
		type(add, R.id.addcar_add_weight, "10");
		type(add, R.id.addcar_always_city, "杭州");
	}

	/** A driver's published car source from Hangzhou, opened from the car listing. */
	private Activity openSource() throws Exception {
		// The seeded source uses the phone 13911112222, which the detail and call tests expect.
		source(Store.addUser("driver", "pw1234", "13911112222", "5"), "33", "3301", "3");
		Activity all = fromTab(R.id.main_ll_ch, R.id.chehuo_cy_mesg, CheyuanList.class);
		shadowOf(list(all, R.id.list_cy, 1)).performItemClick(1);
		return next(ZcyContentActivity.class);
	}

	/** A car of the user's in the store, as car/doAddCar keeps it. */
	private static void car(JSONObject user, String plate) throws Exception {
		Store.insert("cars", carRow(user, plate));
	}

	private static JSONObject carRow(JSONObject user, String plate) throws Exception {
		// cars_phone comes from the user row, and status "0" is passed as given.
		return new JSONObject().put("user_id", user.getString("id")).put("cars_number", plate)
				.put("cars_type", "3").put("cars_length", "6.8").put("cars_width", "2.3").put("cars_weight", "10")
				.put("cars_area", "40").put("cars_city", "杭州").put("cars_phone", user.getString("phone"))
				.put("cars_driver", "王师傅").put("cars_status", "0");
	}

	/** A published car source from province/city to Shanghai, as the two publishing steps keep it. */
	private static void source(JSONObject user, String pro, String city, String type) throws Exception {
		// A car row with source fields added: start codes, end codes 31/3101, published "1" and
		// source_time in whole seconds.
		Store.insert("car_sources", carRow(user, "浙A12345").put("cars_type", type).put("published", "1")
				.put("start_pro", pro).put("start_city", city).put("end_pro", "31").put("end_city", "3101")
				.put("source_phone", user.getString("phone")).put("source_linkman", "王师傅")
				.put("source_time", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	/** Picks 浙江省 杭州市 as start and 上海市 市辖区 as end in a screen's region spinners. */
	private static void route(Activity a, int startPro, int startCity, int endPro, int endCity) {
		// Each city is picked after its province, and pick waits until the city list holds it.
		pick(a, startPro, "浙江省");
		pick(a, startCity, "杭州市");
		pick(a, endPro, "上海市");
		pick(a, endCity, "市辖区");
	}

	/** The chosen car's details appear once the plate spinner is laid out and its first plate looked up. */
	private static void carShown(Activity fb) {
		TextView weight = (TextView) fb.findViewById(R.id.fbcy_txt_weight);
		AppRun.waitFor(() -> {
			// Advancing the clock 20 ms each round lets delayed posts run. "10吨" comes from the
			// seeded cars_weight "10".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return "10吨".equals(weight.getText().toString());
		});
	}

	private static void shows(View v, String part) {
		String texts = AppRun.texts(v);
		// On failure, the message is all the texts the view shows.
		assertTrue(texts, texts.contains(part));
	}

	private static void dialogWith(int id) {
		// Waits for the newest dialog to contain the view id, which tells apart the dialogs these
		// screens open.
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
	}
}
