/*
 * Drives the app's start screens under Robolectric against a server store that setUp resets before
 * every test. Each test seeds users or rows through Store, builds StartActivity or MainActivity,
 * and advances the main looper. It then checks which activity is started next, what the
 * preferences hold, and which dialogs or toasts appear. afterSplash, notFirstStart and savedLogin
 * prepare the two start cases: a first start, and a later start with a remembered login. Some
 * tests replace one server answer with AppRun.answering for the length of a block. Replies arrive
 * while the test is running, so checks either poll with AppRun.waitFor or sleep in real time and
 * then idle the main looper before asserting.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.WebViewActivity;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.welcome.GuideActivity;
import com.et.wochegang.welcome.StartActivity;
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

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.StandInServer;
import standin.server.Store;

/** The program's start: splash, guide, auto-login, the main tabs, notices and the update offer. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * The application context is the one the activities use, so preferences written or read
	 * through it are the ones the app code sees.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Resetting the server before every test keeps users, tokens and rows seeded by one test
		// from reaching the next.
		AppRun.freshServer();
	}

	/**
	 * Runs StartActivity through create, start and resume, then advances three seconds of virtual
	 * looper time so the splash timer can fire, and returns the intent that was started after it.
	 */
	private Intent afterSplash() {
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return AppRun.nextStarted();
	}

	private void notFirstStart() {
		// Mode 0 is a private preferences file; commit writes synchronously, so the flag is stored
		// before afterSplash builds StartActivity, which would otherwise treat this as a first
		// start and open the guide.
		app.getSharedPreferences("phone", 0).edit().putBoolean("firststart", false).commit();
	}

	/** A later start of a phone that kept zhang's name, a password and an old login. */
	private JSONObject savedLogin(String password) {
		// The stored user's password is always pw1234, so any other argument makes the saved login
		// wrong; the returned row is what later checks compare the new token and id against.
		JSONObject user = Store.addUser("zhang", "pw1234", "13800000001", "1");
		notFirstStart();
		LocationDatas.setShare(app, "user_name", "zhang");
		LocationDatas.setShare(app, "user_password", password);
		// The token "old" marks the earlier login, so a test can tell whether a new login replaced
		// it.
		LocationDatas.setShare(app, "user_token", "old");
		return user;
	}

	@Test
	public void firstStartShowsGuideThenMainAndLaterStartsSkipIt() {
		// On a first start the splash leads to GuideActivity; the guide's button must start
		// MainActivity and finish the guide.
		Intent guide = afterSplash();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity g = AppRun.open(guide);
		g.findViewById(R.id.button).performClick();
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		assertTrue(g.isFinishing());

		// A second start in the same test goes straight to MainActivity, so the first start's flag
		// has persisted in preferences.
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsInAgainAndStoresTheNewToken() {
		JSONObject user = savedLogin("pw1234");
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
		// With the correct saved password the start still moves on to MainActivity, and the login
		// then completes; waitFor polls until the preference token equals the server's new token,
		// after which the user id must have been copied too.
		AppRun.waitFor(() -> user.optString("user_token").equals(LocationDatas.getShare(app, "user_token")));
		assertEquals(user.optString("id"), LocationDatas.getShare(app, "id"));
	}

	@Test
	public void refusedSavedPasswordKeepsTheOldLogin() throws Exception {
		savedLogin("wrong");
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
		// With a wrong password there is no change to wait for, so the test sleeps a second in
		// real time and drains the looper; the old token must survive and id must read back as an
		// empty string.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("old", LocationDatas.getShare(app, "user_token"));
		assertEquals("", LocationDatas.getShare(app, "id"));
	}

	@Test
	public void failedAutoLoginStopsOnceTheStartHasMovedOn() throws Exception {
		savedLogin("pw1234");
		AtomicInteger logins = new AtomicInteger();
		// The login answer counts every request and throws, so each auto-login attempt fails.
		AppRun.answering("Public", "login", req -> {
			logins.incrementAndGet();
			throw new Exception("server down");
		}, () -> {
			assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
			AppRun.waitFor(() -> logins.get() > 0);
			// The first attempt has been seen; after a short pause and a drain, the count so far
			// becomes the baseline.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			int sent = logins.get();
			// Fifty rounds of a 20 ms sleep plus a looper idle give further attempts about a
			// second to appear; at most one more is allowed beyond the baseline.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(logins.get() + " login requests after the start", logins.get() <= sent + 1);
		});
	}

	@Test
	public void fiveSlidesPageOnToTheFifth() throws Exception {
		// The store starts with three slides: the first is read only for its image, and two more
		// are added with that image, making the five the pager must report.
		String img = Store.rows("slides").get(0).getString("custom_img");
		Store.insert("slides", new JSONObject().put("title", "第四张").put("custom_img", img));
		Store.insert("slides", new JSONObject().put("title", "第五张").put("custom_img", img));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager vp = (ViewPager) main.findViewById(R.id.showye_jzvp);
		AppRun.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() == 5);
		// Pages 1 to 4 are set one at a time with a drain after each, so the pager must end on
		// index 4, the fifth page.
		for (int page = 1; page < 5; page++) {
			vp.setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, vp.getCurrentItem());
	}

	@Test
	public void noticeTabListsNoticesAndOpensOne() {
		Store.addUser("zhang", "pw1234", "13800000001", "1");
		AppRun.logIn("zhang", "pw1234");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		main.findViewById(R.id.main_ll_wd).performClick();
		// The "mine" tab builds its views asynchronously, so the wait first checks that wd_ggNum
		// exists; a new user starts with 3 unread notices.
		AppRun.waitFor(() -> main.findViewById(R.id.wd_ggNum) != null
				&& "3".equals(((TextView) main.findViewById(R.id.wd_ggNum)).getText().toString()));
		main.findViewById(R.id.main_ll_wx).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.ptgg2_list) != null);
		ListView list = (ListView) main.findViewById(R.id.ptgg2_list);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		assertTrue(AppRun.texts(list).contains("积分兑换活动"));
		// Position 0 is the list header, so position 1 is the first notice.
		shadowOf(list).performItemClick(1);
		Intent detail = AppRun.nextStarted();
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		WebViewActivity web = AppRun.open(detail);
		WebView wv = (WebView) web.findViewById(R.id.wv);
		AppRun.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://"));

		// 公告页里读过的一条，“我的”页的未读数随之减少
		c.pause().stop().restart().start().resume();
		// After the restart cycle the "mine" tab is opened again, and its count must fall from 3
		// to 2.
		main.findViewById(R.id.main_ll_wd).performClick();
		AppRun.waitFor(() -> "2".equals(((TextView) main.findViewById(R.id.wd_ggNum)).getText().toString()));
	}

	@Test
	public void mainTabsShowOnePageAfterThePhoneTurns() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.main_ll_wd).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The controller and the R.id.content container go to AppRun.turnShowsOnePage, which
		// performs the turn and the check.
		AppRun.turnShowsOnePage(c, R.id.content);
	}

	@Test
	public void leavingTheMineTabBeforeItsCountsComeDoesNotCrash() throws Exception {
		Store.addUser("zhang", "pw1234", "13800000001", "1");
		AppRun.logIn("zhang", "pw1234");
		// the server answers nothing while the test holds its store: the user leaves first
		AppRun.answering("Member", "getUnreadNoticeNumber", req -> StandInServer.fail("公告维护中"),
				() -> AppRun.beforeReplies(() -> {
					ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
					main.get().findViewById(R.id.main_ll_wd).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					// Back opens an exit dialog; confirming it must finish MainActivity, and the
					// controller then destroys it before the failing unread-count reply is
					// handled, so a crash in that late handler fails the test.
					main.get().onBackPressed();
					ShadowDialog.getLatestDialog().findViewById(R.id.main_exit_done).performClick();
					assertTrue(main.get().isFinishing());
					main.pause().stop().destroy();
				}));
	}

	@Test
	public void newerVersionIsOfferedAndMissingVersionIsReported() throws Exception {
		// A version row 9.9, which reuses the seeded row's download url, must make MainActivity
		// show the update dialog that contains up_done.
		JSONObject v = new JSONObject();
		v.put("version", "9.9");
		v.put("url", Store.rows("versions").get(0).getString("url"));
		Store.insert("versions", v);
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.up_done) != null);

		// Clearing the list from Store.rows is expected to empty the versions table itself; the
		// next MainActivity must then only show the "暂无版本信息" toast and open no new dialog.
		Store.rows("versions").clear();
		Dialog offer = ShadowDialog.getLatestDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		AppRun.waitFor(() -> "暂无版本信息".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(offer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void sameVersionOffersNothing() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// With only the seeded version the check waits a second and drains the looper; a dialog
		// without up_done is allowed, but a toast is not.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d == null || d.findViewById(R.id.up_done) == null);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
