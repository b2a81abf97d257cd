package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.Store;

/** Test helper: runs the program's screens under Robolectric against the stand-in server. */
public class AppRun {

	/** Starts the stand-in server with a fresh store. */
	public static void freshServer() {
		// Start the server before resetting its store, so every test begins with empty tables.
		StandInServer.start();
		Store.reset();
	}

	/** Keeps a user's login as the log-in screen stores it (id, name, phone, role, score, token); returns the user. */
	public static JSONObject keepLogin(JSONObject user) {
		// These are the six values the log-in screen keeps. optString stores "" for any key the
		// user row lacks.
		for (String k : new String[] { "id", "user_name", "phone", "role", "score", "user_token" }) {
			LocationDatas.setShare(RuntimeEnvironment.getApplication(), k, user.optString(k));
		}
		// Tests later change fields on this same object, for example user_token, to act as the
		// server's side of the login.
		return user;
	}

	/** Logs in on the log-in screen, as a person would: the app keeps the login and the server's session. */
	public static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_done).performClick();
		// Wait until the log-in screen finishes. Then drain every started intent, so later
		// nextStarted() calls only see screens opened afterwards.
		waitFor(login::isFinishing);
		while (nextStarted() != null) {
		}
	}

	/** Runs the main looper until the condition holds (requests finish on other threads). */
	public static void waitFor(BooleanSupplier done) {
		// Give up after 15 s so a condition that never comes true fails the test instead of
		// hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Replies from other threads are posted to the main looper, so idle it before each
			// check. Otherwise their callbacks would never run.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Yield 20 ms so the threads doing requests can progress between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than a silent early return.
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the program started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Opens the screen an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The intent must name an explicit component; an intent without one fails here.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of each row of an XListView (without its header and footer), a line a row. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// Skip position 0 (header) and the last position (footer). A count of 12 gives rows 1 to
		// 10. This holds only with exactly one header and one footer.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			b.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return b.toString();
	}

	/** The texts a person sees on a screen. */
	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	/** The hint an XListView's header or footer shows (id: xlistview_header_ or xlistview_footer_hint_textview). */
	public static String hint(ListView list, int id) {
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	/** A finger pulls an XListView down from its top and lets go: the header starts refreshing. */
	public static void pull(ListView list) {
		// Press at y 5, drag in 50 px steps to y 400, release there. The header must already say
		// 正在刷新... when ACTION_UP returns, before the looper idles.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 50; y <= 400; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_UP, 50, 400, 0));
		assertEquals("正在刷新...", hint(list, R.id.xlistview_header_hint_textview));
	}

	/** Clicks an XListView's "查看更多": the footer loads until the request ends. */
	public static void loadMore(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Checked right after the click, before the looper runs, so the footer must switch to
		// loading on the click itself.
		assertEquals("正在加载...", hint(list, R.id.xlistview_footer_hint_textview));
		waitFor(() -> "查看更多".equals(hint(list, R.id.xlistview_footer_hint_textview)));
	}

	/** Pull to refresh, then "查看更多": each request ends and its spinner stops, so the list can load again. */
	public static void stopsLoading(ListView list) {
		pull(list);
		// Wait for the refresh to end before loading more, so the two requests never overlap.
		waitFor(() -> "下拉刷新".equals(hint(list, R.id.xlistview_header_hint_textview)));
		loadMore(list);
	}

	/** Pull to refresh, then "查看更多", each failing with the toast named: header and footer stop loading. */
	public static void stopsLoading(ListView list, String refreshFailure, String moreFailure) {
		// Clear toasts so one left from earlier steps cannot satisfy the wait.
		ShadowToast.reset();
		pull(list);
		waitFor(() -> refreshFailure.equals(ShadowToast.getTextOfLatestToast()));
		// The header must be back to its idle text by the time the failure toast shows.
		assertEquals("下拉刷新", hint(list, R.id.xlistview_header_hint_textview));
		ShadowToast.reset();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("正在加载...", hint(list, R.id.xlistview_footer_hint_textview));
		waitFor(() -> moreFailure.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("查看更多", hint(list, R.id.xlistview_footer_hint_textview));
	}

	/** Steps of a test that may throw. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps while the stand-in answers m/a with another action, then puts back the one it had. */
	public static void answering(String m, String a, StandInServer.Action with, Steps steps) throws Exception {
		// Remember the current action before replacing it. The finally block puts it back even
		// when the steps throw.
		StandInServer.Action saved = StandInServer.action(m, a);
		StandInServer.on(m, a, with);
		try {
			steps.run();
		} finally {
			StandInServer.on(m, a, saved);
		}
	}

	/** Runs the steps while the stand-in can answer nothing (the test holds its store), then lets replies come 1.5 s. */
	public static void beforeReplies(Steps steps) throws Exception {
		// Requests needing the store's lock wait until the steps end, so nothing the steps trigger
		// is answered while they run.
		synchronized (Store.class) {
			steps.run();
		}
		// Afterwards, give the held-back replies 1.5 s to arrive. The main looper keeps running
		// meanwhile, so late callbacks reach whatever screens remain.
		long until = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Turns the phone (recreates the screen): its frame then holds two pages and shows one of them. */
	public static void turnShowsOnePage(ActivityController<? extends Activity> screen, int frameId) {
		screen.recreate();
		ViewGroup frame = (ViewGroup) screen.get().findViewById(frameId);
		// The pages may be added after the recreate, so wait for the frame to fill first.
		waitFor(() -> frame.getChildCount() > 0);
		int shown = 0;
		for (int i = 0; i < frame.getChildCount(); i++) {
			shown += frame.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, frame.getChildCount());
		assertEquals(1, shown);
	}

	private static void collect(View v, StringBuilder b) {
		// Hidden or gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				// Texts are joined by " | " with none before the first, e.g. "浙A12345 | 王师傅".
				b.append(b.length() > 0 ? " | " : "").append(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), b);
			}
		}
	}
}
