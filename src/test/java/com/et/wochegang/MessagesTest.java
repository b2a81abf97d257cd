/*
 * Drives the app's order-message and notice screens from the "mine" tab against the local server
 * whose tables `Store` exposes. `setUp` creates an owner, a bidder, one goods row and one car,
 * then posts a bid over HTTP so that one order row exists before each test. Tests reach screens by
 * clicking views, catch the intents with `AppRun.nextStarted`, open them with `AppRun.open`, and
 * poll with `AppRun.waitFor` until replies land. The `owner`, `bidder` and `order` objects are
 * later read back to see what the server changed in them, such as read flags, hidden flags and
 * tokens.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.MessageGetActivity;
import com.et.wochegang.activity.MoneyMessageActivity;
import com.et.wochegang.activity.MoneyMessageContent;
import com.et.wochegang.activity.MoneyMessageContentMore;
import com.et.wochegang.activity.NoticeActivity;
import com.et.wochegang.activity.NoticeContent;
import com.et.wochegang.activity.TestWeb;
import com.et.wochegang.activity.WebViewActivity;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.server.StandInServer;
import standin.server.Store;

/** Order messages (bids sent and received, their details) and the notice list with its pages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	/**
	 * Application context used to build intents and to overwrite the saved token through
	 * `LocationDatas`.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Server-side user rows; their fields change when the app reports reads or when a test
	 * rewrites `user_token`.
	 */
	private JSONObject owner;
	private JSONObject bidder;
	/**
	 * First row of the orders table after the bid; tests poll its flags to see the server's
	 * updates.
	 */
	private JSONObject order;

	@Before
	public void setUp() throws Exception {
		// Each test starts from an empty server, so the order table holds exactly the one bid made
		// below.
		AppRun.freshServer();
		owner = Store.addUser("huozhu", "pw1234", "13800000001", "3");
		bidder = Store.addUser("chezhu", "pw1234", "13800000002", "5");
		JSONObject goods = new JSONObject().put("user_id", owner.getString("id")).put("published", "1")
				.put("goods_title", "钢材十吨").put("goods_order", "HY0001").put("start_pro", "11")
				.put("start_city", "1101").put("start_area", "110101").put("goods_start_address", "东直门")
				.put("end_pro", "11").put("end_city", "1101").put("end_area", "110105")
				.put("goods_end_address", "望京").put("goods_weight", "10").put("goods_bulk", "20")
				.put("goods_clearing_type", "2").put("goods_expected_time", now())
				.put("goods_add_time", now()).put("company_name", "顺达物流").put("company_area", "北京");
		// The inserted row gains an `id`, which the bid form below reads.
		Store.insert("goods", goods);
		JSONObject car = new JSONObject().put("user_id", bidder.getString("id")).put("cars_number", "京A12345")
				.put("cars_driver", "李师傅").put("cars_phone", "13900000009").put("cars_type", "3")
				.put("cars_length", "9.6").put("cars_width", "2.3").put("cars_weight", "15").put("cars_area", "40");
		Store.insert("cars", car);
		// The bid goes through the server's own action rather than a direct insert, so the order
		// row has whatever fields that action writes.
		JSONObject answer = bid(bidder, "goods_id=" + goods.getString("id") + "&cars_id=" + car.getString("id")
				+ "&offer=3000");
		// Status 1 is the success reply; the reply text is the failure message so a refused bid
		// shows why.
		assertEquals(answer.toString(), 1, answer.getInt("status"));
		// Taken after the bid succeeds; with a fresh server it is the only order row.
		order = Store.rows("orders").get(0);
	}

	/** The bidder's bid through the stand-in's own Goods/robGoods action. */
	private static JSONObject bid(JSONObject user, String form) throws Exception {
		// Posts the form as the request body with the user's token in the query, then parses the
		// whole reply as one JSON object.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/api.php?m=Goods&a=robGoods&user_token="
				+ user.getString("user_token")).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String now() {
		// Unix time in seconds as text, e.g. 1700000000123 ms gives "1700000000".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The main screen on its "mine" tab. */
	private ActivityController<MainActivity> mineTab() {
		// `setup()` takes the activity through create, start and resume before the tab is clicked.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.main_ll_wd).performClick();
		// The "mine" page is built only after the tab click, so the wait holds until its order
		// entry exists.
		AppRun.waitFor(() -> c.get().findViewById(R.id.wd_baojia) != null);
		return c;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The rows of an XListView (without its header and footer). */
	private static int rows(ListView list) {
		// Gives -1 while no adapter is set, so a wait for 0 or 1 rows cannot pass before the list
		// is filled. Otherwise it counts only the wrapped data rows and skips the header and
		// footer.
		return list.getAdapter() == null ? -1
				: ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list of the order screen opened from the "mine" tab (a logistics company switches to it). */
	private ListView orderList(ActivityController<MainActivity> main, int listId) {
		// The order entry opens `MoneyMessageActivity` by intent; it is checked and then opened by
		// hand.
		main.get().findViewById(R.id.wd_baojia).performClick();
		Intent i = AppRun.nextStarted();
		assertEquals(MoneyMessageActivity.class.getName(), i.getComponent().getClassName());
		Activity screen = AppRun.open(i);
		// Picks the "received" tab for the received list and the "sent" tab for any other id, then
		// waits for that list to be built.
		screen.findViewById(listId == R.id.get_message_list ? R.id.money_message_get : R.id.money_message_send)
				.performClick();
		AppRun.waitFor(() -> screen.findViewById(listId) != null);
		return (ListView) screen.findViewById(listId);
	}

	/** The user's order list, opened from the "mine" tab once logged in, showing the one bid. */
	private ListView bidShown(JSONObject user, int listId) throws Exception {
		// Each call replaces the saved login, so after two calls the app acts as the second user.
		AppRun.keepLogin(user);
		ListView list = orderList(mineTab(), listId);
		AppRun.waitFor(() -> rows(list) == 1);
		return list;
	}

	/** A long press on the first row, as a finger does it, then the dialog's delete. */
	private void deleteFirst(ListView list) {
		// Child 0 is the list header, so the first data row is child 1 minus the first visible
		// position; with position 0 visible that is child 1.
		View row = list.getChildAt(1 - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the press for two seconds of main-looper time passes the long-press timeout
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The lift is stamped 2000 ms after the down, matching the two seconds already idled.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The long press must open the delete dialog and not also count as a click that starts the
		// detail screen.
		assertNull(AppRun.nextStarted());
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_delete_done).performClick();
	}

	@Test
	public void bidIsReceivedReadInDetailAndDeletedBySender() throws Exception {
		// 货主：“我的”页有一条未读报价，收到的报价列表里有它，点开即读
		AppRun.keepLogin(owner);
		ActivityController<MainActivity> main = mineTab();
		// The owner has one unread bid, so the "mine" page's counter reads "1".
		AppRun.waitFor(() -> "1".equals(text(main.get(), R.id.wd_messageNum)));
		ListView got = orderList(main, R.id.get_message_list);
		AppRun.waitFor(() -> rows(got) == 1);
		assertTrue(AppRun.texts(got).contains("钢材十吨 | 李师傅 | 13900000009"));
		// Position 1 is the first data row because position 0 is the header.
		shadowOf(got).performItemClick(1);
		Intent i = AppRun.nextStarted();
		assertEquals(MessageGetActivity.class.getName(), i.getComponent().getClassName());
		Activity detail = AppRun.open(i);
		AppRun.waitFor(() -> "3000".equals(text(detail, R.id.get_msg_money)));
		assertEquals("李师傅", text(detail, R.id.get_msg_person));
		assertEquals("京A12345", text(detail, R.id.get_msg_carsnum));
		// The car was stored with type "3", and the detail screen shows it as this label.
		assertEquals("厢式", text(detail, R.id.get_msg_carstype));
		detail.findViewById(R.id.msg_phone).performClick();
		assertEquals("tel:13900000009", AppRun.nextStarted().getData().toString());
		detail.findViewById(R.id.msg_sms).performClick();
		assertEquals("smsto:13900000009", AppRun.nextStarted().getData().toString());
		// Opening the detail makes the app report the read; the server sets this flag on the order
		// object shared with the test.
		AppRun.waitFor(() -> order.optInt("item_read_status") == 1);
		// Cycling the main screen back through restart and resume makes it reload the count, which
		// must now read "0", and hide the unread badge.
		main.pause().stop().restart().start().resume();
		AppRun.waitFor(() -> "0".equals(text(main.get(), R.id.wd_messageNum)));
		assertEquals(View.GONE, main.get().findViewById(R.id.wode_rl_baojia).getVisibility());

		// 车主：发出的报价列表里有它，详情和更多信息，长按删除
		AppRun.keepLogin(bidder);
		ListView sent = orderList(mineTab(), R.id.send_message_list);
		AppRun.waitFor(() -> rows(sent) == 1);
		assertTrue(AppRun.texts(sent).contains("钢材十吨 | 李师傅 | 13900000009"));
		shadowOf(sent).performItemClick(1);
		Activity content = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> "3000".equals(text(content, R.id.bjxx_payMoney)));
		// The stored province, city and area codes come back as names joined by dashes, followed
		// by a line break and the street address.
		assertEquals("北京市-市辖区-东城区\n东直门", text(content, R.id.bjxx_start));
		// The clearing type "2" of the goods is shown with this label.
		assertEquals("货到付款", text(content, R.id.bjxx_payType));
		assertEquals("HY0001", text(content, R.id.bjxx_num));
		content.findViewById(R.id.money_message_content_more).performClick();
		Intent more = AppRun.nextStarted();
		assertEquals(MoneyMessageContentMore.class.getName(), more.getComponent().getClassName());
		Activity moreScreen = AppRun.open(more);
		assertEquals("顺达物流", text(moreScreen, R.id.bjxx_company));
		assertEquals("13900000009", text(moreScreen, R.id.bjxx_phone));

		deleteFirst(sent);
		// The toast means "deleted successfully", and the sent list must be empty afterwards.
		AppRun.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(sent) == 0);
		// A delete by the sender does not remove the row. It sets `rob_hidden` on the order, so
		// the owner's copy is untouched.
		assertTrue(order.optBoolean("rob_hidden"));
	}

	@Test
	public void noticeListPagesAndOpeningANoticeMarksItRead() throws Exception {
		// Notice n is dated n hours back, so notice 1 is the newest of the nine.
		for (int n = 1; n <= 9; n++) {
			Store.insert("notices", new JSONObject().put("title", "通知" + n).put("content", "内容" + n)
					.put("time", String.valueOf(Long.parseLong(now()) - 3600 * n)));
		}
		AppRun.keepLogin(owner);
		ActivityController<MainActivity> main = mineTab();
		// Nine new notices plus the three the server already holds (the server-failure test sees
		// three with none added) make 12 unread.
		AppRun.waitFor(() -> "12".equals(text(main.get(), R.id.wd_ggNum)));
		main.get().findViewById(R.id.wd_gonggao).performClick();
		Intent i = AppRun.nextStarted();
		assertEquals(NoticeActivity.class.getName(), i.getComponent().getClassName());
		NoticeActivity notices = AppRun.open(i);
		ListView list = (ListView) notices.findViewById(R.id.ptgg_list);
		// The first page holds 10 rows; clicking the footer loads the remaining 2, giving 12.
		AppRun.waitFor(() -> rows(list) == 10);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		AppRun.waitFor(() -> rows(list) == 12);

		shadowOf(list).performItemClick(1);
		Intent web = AppRun.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The first row opens its page with id "4", and reading it is reported for that same id.
		assertEquals("4", web.getStringExtra("id"));
		AppRun.waitFor(() -> owner.optJSONArray("read_notices") != null
				&& "4".equals(owner.optJSONArray("read_notices").optString(0)));
		main.pause().stop().restart().start().resume();
		// After the read is reported and the screen resumes, the unread count drops from 12 to 11.
		AppRun.waitFor(() -> "11".equals(text(main.get(), R.id.wd_ggNum)));

		// 公告内容页和网页页：程序里没有谁打开它们，按它们读取的 intent 打开
		Activity page = AppRun.open(new Intent(app, NoticeContent.class).putExtra("title", "平台上线公告")
				.putExtra("content", "正式上线").putExtra("img", R.drawable.logo_img));
		assertEquals("平台上线公告", text(page, R.id.ptgg_content_title));
		assertEquals("正式上线", text(page, R.id.ptgg_content_content));
		// The page loads exactly the url passed in its extra.
		Activity testWeb = AppRun.open(new Intent(app, TestWeb.class).putExtra("url", "http://api.example/notice/1.html"));
		assertEquals("http://api.example/notice/1.html",
				shadowOf((WebView) testWeb.findViewById(R.id.test_web)).getLastLoadedUrl());
	}

	@Test
	public void orderScreensNeedALogin() throws Exception {
		ActivityController<MainActivity> main = mineTab();
		// With no saved login, the order entry shows "please log in!" and starts the login screen
		// instead of the order screen.
		main.get().findViewById(R.id.wd_baojia).performClick();
		assertEquals("请登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		AppRun.keepLogin(bidder);
		// Replacing only the saved token keeps the app logged in locally while the server rejects
		// the token, so the list load answers "please log in again".
		LocationDatas.setShare(app, "user_token", "expired");
		orderList(mineTab(), R.id.send_message_list);
		AppRun.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anOrderGoneMeanwhileIsReportedByDetailsAndDelete() throws Exception {
		ListView got = bidShown(owner, R.id.get_message_list);
		ListView sent = bidShown(bidder, R.id.send_message_list);
		// Both lists still show the bid, but the server no longer has it, so every later action
		// meets a missing order.
		Store.rows("orders").clear();

		deleteFirst(sent);
		// The toast means "the offer does not exist"; `ShadowToast.reset()` clears it so the next
		// wait needs a fresh toast.
		AppRun.waitFor(() -> "报价不存在".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		shadowOf(sent).performItemClick(1);
		Activity content = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> "报价不存在".equals(ShadowToast.getTextOfLatestToast()));
		content.findViewById(R.id.money_message_content_more).performClick();
		// With the order missing, the "more" button starts nothing.
		assertNull(AppRun.nextStarted());

		ShadowToast.reset();
		// `bidShown(bidder, …)` left the bidder logged in, so the owner's login is restored before
		// the owner's detail opens.
		AppRun.keepLogin(owner);
		shadowOf(got).performItemClick(1);
		Activity detail = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> "报价不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The money field stays empty and the phone button starts no call, because no detail was
		// loaded.
		assertEquals("", text(detail, R.id.get_msg_money));
		detail.findViewById(R.id.msg_phone).performClick();
		assertNull(AppRun.nextStarted());
	}

	@Test
	public void orderListsStopLoadingWhenTheLoginHasExpired() throws Exception {
		ListView got = bidShown(owner, R.id.get_message_list);
		ListView sent = bidShown(bidder, R.id.send_message_list);
		// 两人的登录在别处失效
		owner.put("user_token", "renewed1");
		bidder.put("user_token", "renewed2");
		AppRun.stopsLoading(got, "请重新登录", "请重新登录");
		AppRun.stopsLoading(sent, "请重新登录", "请重新登录");
	}

	@Test
	public void noticeListsStopLoadingWhenTheServerFails() throws Exception {
		AppRun.keepLogin(owner);
		ActivityController<MainActivity> main = mineTab();
		main.get().findViewById(R.id.wd_gonggao).performClick();
		NoticeActivity notices = AppRun.open(AppRun.nextStarted());
		ListView list = (ListView) notices.findViewById(R.id.ptgg_list);
		// The notice screen and the notice tab on the main screen each show the three notices the
		// server holds.
		AppRun.waitFor(() -> rows(list) == 3);
		main.get().findViewById(R.id.main_ll_wx).performClick();
		AppRun.waitFor(() -> main.get().findViewById(R.id.ptgg2_list) != null);
		ListView tab = (ListView) main.get().findViewById(R.id.ptgg2_list);
		AppRun.waitFor(() -> rows(tab) == 3);

		// While the block runs, the `Member/listNotice` action throws, so each list's refresh
		// fails. The tab and the notice screen each show their own failure toast for refresh and
		// for load-more.
		AppRun.answering("Member", "listNotice", req -> {
			throw new Exception("down");
		}, () -> {
			AppRun.stopsLoading(tab, "网络请求失败!", "网络请求失败!");
			AppRun.stopsLoading(list, "获取公告失败,请重试!", "加载失败,请重试!");
		});
	}

	@Test
	public void leavingTheMessageScreensBeforeTheirRepliesComeDoesNotCrash() throws Exception {
		AppRun.keepLogin(owner);
		// The expired token makes the order lists' replies rejections, and the notice action is
		// made to fail, so every pending reply takes an error path.
		LocationDatas.setShare(app, "user_token", "expired");
		// the server answers nothing while the test holds its store: the user leaves first
		AppRun.answering("Member", "listNotice", req -> StandInServer.fail("公告维护中"),
				() -> AppRun.beforeReplies(() -> {
					ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
					main.get().findViewById(R.id.main_ll_wx).performClick();
					ActivityController<MoneyMessageActivity> orders = Robolectric.buildActivity(MoneyMessageActivity.class)
							.setup();
					orders.get().findViewById(R.id.money_message_get).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					// Each list must already be built when the screens are left, so their requests
					// are in flight.
					assertTrue(main.get().findViewById(R.id.ptgg2_list) != null);
					assertTrue(orders.get().findViewById(R.id.send_message_list) != null);
					assertTrue(orders.get().findViewById(R.id.get_message_list) != null);
					orders.get().findViewById(R.id.money_message_back).performClick();
					main.get().onBackPressed();
					// Leaving the main screen asks for confirmation; the dialog's confirm button
					// is what finishes it.
					ShadowDialog.getLatestDialog().findViewById(R.id.main_exit_done).performClick();
					assertTrue(orders.get().isFinishing() && main.get().isFinishing());
					// Destroying both screens before any reply runs makes the late replies reach
					// destroyed activities.
					orders.pause().stop().destroy();
					main.pause().stop().destroy();
				}));
	}

	@Test
	public void orderScreenShowsOneListAfterThePhoneTurns() throws Exception {
		AppRun.keepLogin(owner);
		ActivityController<MoneyMessageActivity> c = Robolectric.buildActivity(MoneyMessageActivity.class).setup();
		c.get().findViewById(R.id.money_message_get).performClick();
		AppRun.waitFor(() -> c.get().findViewById(R.id.get_message_list) != null);
		// Waits first for the received list to exist, so the turn happens with one tab page
		// already added to the frame.
		AppRun.turnShowsOnePage(c, R.id.money_message_frame);
	}
}
