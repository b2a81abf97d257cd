/*
 * Drives the bill screens under Robolectric against the test server. Each test starts with an
 * empty store and a logged-in user, then opens my bills through the main screen's mine tab. From
 * there it searches by type, customer and dates, adds bills whose pictures come back as
 * SelectPicActivity would return them, or opens a bill's picture. Results are read from list row
 * counts, toasts, started intents and the Store's bills rows. Overwriting user_token on the user
 * object makes later requests end with the 请重新登录 toast.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.et.wochegang.activity.AddPiaojuActivity;
import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.MyPiaojuPic;
import com.et.wochegang.activity.PiaojuActivity;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import standin.server.Store;

/** Bills: my bills (type and date search), adding a bill with pictures, viewing a bill's picture. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The user created in setUp: tests read its id for bill rows and overwrite its user_token to
	 * make the login expire.
	 */
	private JSONObject user;

	@Before
	public void setUp() {
		// The store is emptied before each test, so only the bills a test inserts or adds are
		// listed.
		AppRun.freshServer();
		user = AppRun.keepLogin(Store.addUser("zhang", "pw1234", "13800000001", "1"));
	}

	/** "mine" tab → my bills */
	private PiaojuActivity openBills() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_wd).performClick();
		// The mine tab's page is built after the click, so wd_piaoju is looked up only once it
		// exists.
		AppRun.waitFor(() -> main.findViewById(R.id.wd_piaoju) != null);
		main.findViewById(R.id.wd_piaoju).performClick();
		return AppRun.open(started(PiaojuActivity.class));
	}

	/**
	 * Takes started intents in order until one names c. Any intents before it are consumed and
	 * lost; if none matches, the queue ends empty and the test fails.
	 */
	private Intent started(Class<?> c) {
		for (Intent i = AppRun.nextStarted(); i != null; i = AppRun.nextStarted()) {
			if (i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	private ListView list(PiaojuActivity p, int rows) {
		ListView list = (ListView) p.findViewById(R.id.list_piaoju);
		// Counts data rows as the adapter total minus XListView's header and footer, e.g. 12 − 1 −
		// 1 = 10, and waits for an exact match, not at least.
		AppRun.waitFor(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	/**
	 * Writes a solid 40x30 PNG in one colour to a temp file. billPictureOpens later checks the
	 * width 40 on the loaded bitmap.
	 */
	private String picture(int rgb) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		File f = File.createTempFile("bill", ".png");
		ImageIO.write(img, "png", f);
		return f.getPath();
	}

	/** a cell of the pictures grid (pictures first, then the "add" cell) */
	private View cell(GridView gv, int position) {
		// Grid children exist only after layout. With one picture already picked, the add cell
		// sits at position 1, which is why the second pick passes 1.
		AppRun.waitFor(() -> gv.getChildCount() > position);
		return gv.getChildAt(position);
	}

	private AddPiaojuActivity openAdd(PiaojuActivity p) {
		p.findViewById(R.id.wdpj_add).performClick();
		return AppRun.open(started(AddPiaojuActivity.class));
	}

	/** Taps the grid's "add" cell and gets the picture back as SelectPicActivity returns it. */
	private void pick(AddPiaojuActivity add, int position, String path) {
		cell((GridView) add.findViewById(R.id.gridView), position).findViewById(R.id.add).performClick();
		Intent pick = started(SelectPicActivity.class);
		// The picked path travels back under the extra photo_path, with RESULT_OK, as the result
		// of the intent the add cell started.
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", path));
	}

	private void commit(AddPiaojuActivity add, int type, String customer) {
		((Spinner) add.findViewById(R.id.piaoju_sp_pj_type)).setSelection(type);
		((EditText) add.findViewById(R.id.piaoju_name2)).setText(customer);
		add.findViewById(R.id.piaoju_commit).performClick();
	}

	private void insertBill(String type, String customer, long time) throws Exception {
		// bill_upload_time is whole seconds as a string, e.g. 61500 ms gives "61". An empty
		// bill_upload_path stands for a bill without a picture.
		Store.insert("bills", new JSONObject().put("user_id", user.optString("id")).put("bill_status", type)
				.put("bill_customer", customer).put("bill_upload_path", "")
				.put("bill_upload_time", String.valueOf(time / 1000)));
	}

	/** Picks a date in the field's TimeDialog. */
	private void pickDate(PiaojuActivity p, int field, Calendar day) {
		View v = p.findViewById(field);
		long t = SystemClock.uptimeMillis();
		// The date field is touched with ACTION_DOWN, not clicked. The newest AlertDialog is then
		// taken as the picker this touch opened.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
				day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets posted work run so the chosen date is in the field before a test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(PiaojuActivity p, int type) {
		((Spinner) p.findViewById(R.id.wdpj_sp_name)).setSelection(type);
		p.findViewById(R.id.wdpj_sousuo).performClick();
	}

	@Test
	public void loadMoreKeepsTheSearchAndARefreshDropsIt() throws Exception {
		// Eleven type-1 bills a minute apart plus one type-2 bill an hour old: twelve in all, ten
		// on the first page.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 11; i++) {
			insertBill("1", "甲公司", now - i * 60000L);
		}
		insertBill("2", "丙公司", now - 3600000L);
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PiaojuActivity p = openBills();
		list(p, 10);

		((EditText) p.findViewById(R.id.wdpj_find_name)).setText("丙");
		// Spinner position 1 with name 丙 finds only the type-2 bill, matching the status "2" that
		// position 1 stores in addBillWithTwoPictures.
		search(p, 1);
		ListView l = list(p, 1);
		AppRun.loadMore(l);
		// Load more must keep the customer and type filters. Still one row, and no 甲公司 rows are
		// appended.
		assertEquals(1, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
		assertFalse(AppRun.rows(l).contains("甲公司"));

		// A pull refresh drops the search: ten rows again, then load more reaches all twelve.
		AppRun.pull(l);
		l = list(p, 10);
		AppRun.loadMore(l);
		list(p, 12);
	}

	@Test
	public void failedRefreshAndLoadMoreStopTheirIndicators() throws Exception {
		insertBill("1", "甲公司", System.currentTimeMillis());
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PiaojuActivity p = openBills();
		ListView l = list(p, 1);
		// The first page loaded with a valid token. Both the refresh and the load more now fail,
		// and each must reset its hint.
		user.put("user_token", "expired");
		AppRun.stopsLoading(l, "请重新登录", "请重新登录");
	}

	@Test
	public void addBillWithTwoPictures() throws Exception {
		PiaojuActivity p = openBills();
		AddPiaojuActivity add = openAdd(p);
		// Picture 0 goes in cell 0, and the second in cell 1, where the add cell moved to.
		pick(add, 0, picture(0xFF0000));
		pick(add, 1, picture(0x00FF00));
		commit(add, 1, "顺达物流");
		AppRun.waitFor(() -> "票据添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(add.isFinishing());
		// One bills row per picture: two pictures give two rows, sharing status, customer and user
		// id.
		List<JSONObject> bills = Store.rows("bills");
		assertEquals(2, bills.size());
		for (JSONObject b : bills) {
			assertEquals("2", b.getString("bill_status"));
			assertEquals("顺达物流", b.getString("bill_customer"));
			assertEquals(user.optString("id"), b.getString("user_id"));
		}
	}

	@Test
	public void myBillsFoundByTypeAndByDates() throws Exception {
		Calendar old = Calendar.getInstance();
		// 乙公司's bill is ten days old. Start and end are both set to that day, so the newer 甲公司
		// bill of the same type is left out.
		old.add(Calendar.DAY_OF_MONTH, -10);
		insertBill("1", "甲公司", System.currentTimeMillis());
		insertBill("1", "乙公司", old.getTimeInMillis());
		insertBill("2", "丙公司", System.currentTimeMillis());
		PiaojuActivity p = openBills();
		list(p, 3);

		search(p, 1);
		ListView l = list(p, 1);
		assertTrue(AppRun.texts(l).contains("丙公司"));

		pickDate(p, R.id.wdpj_start_time, old);
		pickDate(p, R.id.wdpj_end_time, old);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old.getTime()),
				((EditText) p.findViewById(R.id.wdpj_start_time)).getText().toString());
		search(p, 0);
		l = list(p, 1);
		assertTrue(AppRun.texts(l).contains("乙公司"));
		assertFalse(AppRun.texts(l).contains("甲公司"));
	}

	@Test
	public void billPictureOpens() throws Exception {
		PiaojuActivity p = openBills();
		AddPiaojuActivity add = openAdd(p);
		pick(add, 0, picture(0x0000FF));
		commit(add, 0, "顺达物流");
		// search reloads the list so the added bill shows; row position 1 is the first data row,
		// after the header.
		AppRun.waitFor(() -> Store.rows("bills").size() == 1);
		search(p, 0);
		ListView l = list(p, 1);
		shadowOf(l).performItemClick(1);
		Intent show = started(MyPiaojuPic.class);
		// The picture screen gets the stored upload path as its url extra.
		assertEquals(Store.rows("bills").get(0).getString("bill_upload_path"), show.getStringExtra("url"));
		MyPiaojuPic pic = AppRun.open(show);
		ImageView iv = (ImageView) pic.findViewById(R.id.my_piaoju_pic);
		// The bitmap arrives after a load, so the test waits; width 40 shows it is the picture
		// that was uploaded.
		AppRun.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
		assertEquals(40, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void addBillRefusedWithoutPictureCustomerOrLogin() throws Exception {
		AddPiaojuActivity add = openAdd(openBills());
		pick(add, 0, picture(0xFF0000));
		// Deleting the only picture leaves none, and this refusal toast is checked at once, with
		// no waiting.
		cell((GridView) add.findViewById(R.id.gridView), 0).findViewById(R.id.delete).performClick();
		commit(add, 0, "顺达物流");
		assertEquals("请填写完整信息!", ShadowToast.getTextOfLatestToast());

		pick(add, 0, picture(0xFF0000));
		commit(add, 0, "");
		// With a picture but an empty customer, the refusal comes as a later toast and the screen
		// stays open.
		AppRun.waitFor(() -> "请填写客户名称".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		user.put("user_token", "expired");
		commit(add, 0, "顺达物流");
		AppRun.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// An expired login sends the user to LoginActivity. None of the three attempts stored a
		// bill.
		started(LoginActivity.class);
		assertTrue(Store.rows("bills").isEmpty());
	}

	@Test
	public void billWithoutPictureShowsNotFoundAndExpiredLoginIsReported() throws Exception {
		// The bill has an empty upload path, so its picture screen reports 未找到图片!.
		insertBill("1", "甲公司", System.currentTimeMillis());
		PiaojuActivity p = openBills();
		shadowOf(list(p, 1)).performItemClick(1);
		AppRun.open(started(MyPiaojuPic.class));
		assertEquals("未找到图片!", ShadowToast.getTextOfLatestToast());

		user.put("user_token", "expired");
		search(p, 0);
		AppRun.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
