package com.et.wochegang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang_test.activity.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;
import standin.server.Store;

/** Test helper: runs the program's screens under Robolectric against the stand-in server. */
public class AppRun {

	/** Starts the stand-in server with a fresh store. */
	public static void freshServer() {
		StandInServer.start();
		Store.reset();
	}

	/** Logs in on the log-in screen, as a person would: the app keeps the login and the server's session. */
	public static void logIn(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_done).performClick();
		waitFor(login::isFinishing);
		while (nextStarted() != null) {
		}
	}

	/** Runs the main looper until the condition holds (requests finish on other threads). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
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
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of each row of an XListView (without its header and footer), a line a row. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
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

	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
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
