package com.et.wochegang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.welcome.StartActivity;
import com.et.wochegang_test.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): boots StartActivity as a phone would, with the stand-in server
 * running, lets its timer run and prints each screen it reaches; then starts again with a saved login.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void run() {
		AppRun.freshServer();
		standin.server.Store.addUser("demo", "123456", "13800000000", "1");
		System.out.println("== first start ==");
		Activity guide = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
		guide.findViewById(R.id.button).performClick();
		follow(AppRun.open(AppRun.nextStarted()));
		LocationDatas.setShare(guide, "user_name", "demo");
		LocationDatas.setShare(guide, "user_password", "123456");
		LocationDatas.setShare(guide, "user_token", "saved");
		System.out.println("== later start, login saved ==");
		follow(Robolectric.buildActivity(StartActivity.class).setup().get());
		System.out.println("saved token: " + LocationDatas.getShare(guide, "user_token"));
	}

	/** Prints the screen, lets its timers and requests run, and follows the screens it starts. */
	private static Activity follow(Activity a) {
		while (true) {
			long end = System.currentTimeMillis() + 1500;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("[" + a.getClass().getSimpleName() + "] " + AppRun.texts(a.getWindow().getDecorView()));
			Intent next = AppRun.nextStarted();
			if (next == null) {
				return a;
			}
			a = AppRun.open(next);
		}
	}
}
