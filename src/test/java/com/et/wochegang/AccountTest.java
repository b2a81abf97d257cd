/*
 * Robolectric tests that drive the account screens by clicking real views, then check both the UI
 * and the Store rows. Each test starts from AppRun.freshServer. main() builds MainActivity and
 * drains its started intents; after that, next() takes the following started intent, checks its
 * class and opens it. Helpers chain the navigation: login, selfMessage and recoverStepTwo each
 * click through to their screen. Conditions that settle later are passed to AppRun.waitFor, and
 * saved login values are read through LocationDatas.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.et.wochegang.activity.ChangePassword;
import com.et.wochegang.activity.FindPasswordNew;
import com.et.wochegang.activity.FindPasswordThreeActivity;
import com.et.wochegang.activity.FindPasswordTwoActivity;
import com.et.wochegang.activity.LoginActivity;
import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.SelfMessageActivity;
import com.et.wochegang.activity.ShowImageActivity;
import com.et.wochegang.activity.SignUpActivity;
import com.et.wochegang.tool.LocationDatas;
import com.et.wochegang.tool.SelectPicActivity;
import com.et.wochegang_test.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.Store;

/** Account: register, log in and out, recover and change the password, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppRun.freshServer();
	}

	private MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drains every intent started during setup, so the next next() call sees only screens
		// opened by the test's own clicks.
		while (AppRun.nextStarted() != null) {
		}
		return main;
	}

	/** The next screen the program started, which must be of class c, opened. */
	private <T extends Activity> T next(Class<T> c) {
		Intent i = AppRun.nextStarted();
		// Fails at once when navigation went elsewhere, comparing on the component's class name.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return AppRun.open(i);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void toast(String text) {
		// Unlike a direct assertEquals on the latest toast, this also accepts a toast that appears
		// later.
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static JSONObject user(String name) {
		// Scans the users rows by user_name and returns null when no row matches.
		for (JSONObject u : Store.rows("users")) {
			if (name.equals(u.optString("user_name"))) {
				return u;
			}
		}
		return null;
	}

	/** A user logged in as LoginActivity stores it. */
	private JSONObject loggedIn() {
		// Adds zhang (password pw1234, phone 13800000001, role 5) to Store and returns
		// AppRun.keepLogin's result for that row.
		return AppRun.keepLogin(Store.addUser("zhang", "pw1234", "13800000001", "5"));
	}

	/** The "mine" tab's avatar → personal info. */
	private SelfMessageActivity selfMessage() {
		MainActivity main = main();
		main.findViewById(R.id.main_ll_wd).performClick();
		// The avatar view may not exist right after the tab click, hence the wait before clicking
		// it.
		AppRun.waitFor(() -> main.findViewById(R.id.wd_touxiang) != null);
		main.findViewById(R.id.wd_touxiang).performClick();
		return next(SelfMessageActivity.class);
	}

	private LoginActivity login(String name, String password) {
		main().findViewById(R.id.title_denglu).performClick();
		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_check).performClick();
		// Ticking the remember box must set LocationDatas.remember; logsIn then expects the typed
		// password to be saved.
		assertTrue(LocationDatas.remember);
		login.findViewById(R.id.login_done).performClick();
		return login;
	}

	private void logsIn(String name, String password) {
		LoginActivity login = login(name, password);
		// A successful login finishes the screen, so the checks below run only after that.
		AppRun.waitFor(login::isFinishing);
		assertEquals("登陆成功!", ShadowToast.getTextOfLatestToast());
		JSONObject u = user(name);
		// The saved token and id must equal the Store row's values, and the saved password must be
		// the one typed.
		assertEquals(u.optString("user_token"), LocationDatas.getShare(app, "user_token"));
		assertEquals(password, LocationDatas.getShare(app, "user_password"));
		assertEquals(u.optString("id"), LocationDatas.getShare(app, "id"));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	private SignUpActivity signUp() {
		main().findViewById(R.id.title_zhuce).performClick();
		return next(SignUpActivity.class);
	}

	/** Fills the sign-up form; the code is what the stand-in sent to the phone. */
	private String fillSignUp(SignUpActivity s, String name, String phone) {
		type(s, R.id.signup_username, name);
		type(s, R.id.signup_phone, phone);
		s.findViewById(R.id.signup_yanzhengma).performClick();
		// The code arrives later, so the form is finished only once Store holds a code for this
		// phone.
		AppRun.waitFor(() -> Store.lastCode(phone) != null);
		type(s, R.id.signup_edit_passwored, "secret1");
		type(s, R.id.signup_edit_passwored_again, "secret1");
		s.findViewById(R.id.rl_geti).performClick();
		return Store.lastCode(phone);
	}

	@Test
	public void registerThenLogInWithTheNewUser() {
		SignUpActivity s = signUp();
		fillSignUp(s, "li", "13900000002");
		// Sending a code has already started the countdown label on the button.
		assertTrue(((TextView) s.findViewById(R.id.signup_yanzhengma)).getText().toString().endsWith("秒后重新获取"));
		// lastCode is read after the voice request, so it is whichever code was sent last.
		s.findViewById(R.id.signup_yuyinyzm_linear).performClick();
		toast("语音验证码已发送,请注意接听");
		String code = Store.lastCode("13900000002");
		type(s, R.id.signup_edit_yanzheng, code);
		s.findViewById(R.id.btn_signup).performClick();
		AppRun.waitFor(s::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		JSONObject u = user("li");
		assertEquals("5", u.optString("role"));
		// Registering also logs the user in: the saved token matches the new row.
		assertEquals(u.optString("user_token"), LocationDatas.getShare(app, "user_token"));
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());

		// Clearing the saved values lets the same user log in from scratch.
		LocationDatas.clearShare(app);
		logsIn("li", "secret1");
	}

	@Test
	public void logoutClearsTheSavedLogin() {
		loggedIn();
		MainActivity main = main();
		main.findViewById(R.id.main_ll_wd).performClick();
		AppRun.waitFor(() -> main.findViewById(R.id.wd_out) != null);
		// Set before logout, so the assertion below shows that logout cleared it rather than
		// finding it already false.
		LocationDatas.remember = true;
		main.findViewById(R.id.wd_out).performClick();
		// Logout is confirmed through the button in the dialog that the click opened.
		ShadowDialog.getLatestDialog().findViewById(R.id.logout_done).performClick();
		assertEquals("", LocationDatas.getShare(app, "user_token"));
		assertEquals("", LocationDatas.getShare(app, "id"));
		assertFalse(LocationDatas.remember);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	/** Log-in screen's "forgot" link → user name → code. */
	private FindPasswordTwoActivity recoverStepTwo(String name) {
		main().findViewById(R.id.title_denglu).performClick();
		next(LoginActivity.class).findViewById(R.id.login_forget).performClick();
		FindPasswordNew one = next(FindPasswordNew.class);
		type(one, R.id.find_username, name);
		one.findViewById(R.id.find_p_next).performClick();
		// The next screen opens only after the user lookup, so the test waits for a started
		// activity before calling next().
		AppRun.waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		FindPasswordTwoActivity two = next(FindPasswordTwoActivity.class);
		// Step two shows the user name entered in step one.
		assertEquals("zhang", ((TextView) two.findViewById(R.id.find2_user)).getText().toString());
		two.findViewById(R.id.find2_sendma).performClick();
		toast("验证码已发送,请注意查收");
		return two;
	}

	@Test
	public void recoverThePasswordThenLogInWithTheNewOne() throws Exception {
		loggedIn();
		// Drops the saved login, so recovery starts from a logged-out state.
		LocationDatas.clearShare(app);
		FindPasswordTwoActivity two = recoverStepTwo("zhang");
		// Store's last code for zhang's phone is the one that find2_sendma requested.
		type(two, R.id.find2_write, Store.lastCode("13800000001"));
		two.findViewById(R.id.find2_next).performClick();
		AppRun.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		FindPasswordThreeActivity three = next(FindPasswordThreeActivity.class);
		type(three, R.id.find3_first, "newpass1");
		type(three, R.id.find3_again, "newpass1");
		three.findViewById(R.id.find3_done).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.change_dialog_back) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.change_dialog_back).performClick();
		assertTrue(three.isFinishing());
		assertEquals("newpass1", user("zhang").optString("password"));
		// 点了对话框的按钮，三秒后不再第二次打开主界面
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		// Lets the three-second delay pass in real time, then runs the main looper so that any
		// delayed start would have happened.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppRun.nextStarted());
		// Drains whatever is left, so logsIn's next() sees only the login flow.
		while (AppRun.nextStarted() != null) {
		}
		logsIn("zhang", "newpass1");
	}

	@Test
	public void loginWithoutRememberKeepsNoPassword() {
		Store.addUser("zhang", "pw1234", "13800000001", "1");
		// A password saved earlier must be wiped by a login made without the remember box.
		LocationDatas.setShare(app, "user_password", "remembered-before");
		AppRun.logIn("zhang", "pw1234");
		assertEquals(user("zhang").optString("user_token"), LocationDatas.getShare(app, "user_token"));
		assertEquals("", LocationDatas.getShare(app, "user_password"));
	}

	@Test
	public void changeThePasswordFromPersonalInfo() {
		JSONObject u = loggedIn();
		// Seeds the saved password, so the later check shows it was replaced with changed1.
		LocationDatas.setShare(app, "user_password", "pw1234");
		SelfMessageActivity self = selfMessage();
		self.findViewById(R.id.grxx_mima).performClick();
		ChangePassword change = next(ChangePassword.class);
		type(change, R.id.change_old, "pw1234");
		type(change, R.id.change_new, "changed1");
		type(change, R.id.change_again, "changed1");
		change.findViewById(R.id.change_done).performClick();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.change_dialog_back_two) != null);
		// u is checked directly, so the change must land in the same row object that loggedIn
		// returned.
		assertEquals("changed1", u.optString("password"));
		assertEquals("changed1", LocationDatas.getShare(app, "user_password"));
		ShadowDialog.getLatestDialog().findViewById(R.id.change_dialog_back_two).performClick();
		assertTrue(change.isFinishing());
		assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
	}

	@Test
	public void changeTheAvatarAndShowIt() throws Exception {
		JSONObject u = loggedIn();
		SelfMessageActivity self = selfMessage();
		TextView rz = (TextView) self.findViewById(R.id.self_rz);
		// Waits until the profile shows 未认证, then checks that role 5 is shown as 个体车主.
		AppRun.waitFor(() -> "未认证".equals(rz.getText().toString()));
		assertEquals("个体车主", ((TextView) self.findViewById(R.id.self_user_type)).getText().toString());

		self.findViewById(R.id.grxx_touxiang).performClick();
		// The avatar tap starts SelectPicActivity; the intent is kept so its result can be
		// delivered back to self.
		Intent selectIntent = AppRun.nextStarted();
		SelectPicActivity select = AppRun.open(selectIntent);
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = AppRun.nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A real PNG file gives the picker a file Uri, which getPath returns directly as the path.
		File png = File.createTempFile("avatar", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			out.write(PNG);
		}
		// Simulates the gallery returning the file; SelectPicActivity must then finish with that
		// path.
		shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertTrue(select.isFinishing());
		Intent picked = shadowOf(select).getResultIntent();
		assertEquals(png.getPath(), picked.getStringExtra("photo_path"));

		// Hands the chosen path back to the profile screen; the wait ends once Store's row has a
		// non-empty avatar.
		shadowOf(self).receiveResult(selectIntent, Activity.RESULT_OK, picked);
		AppRun.waitFor(() -> u.optString("avatar").length() > 0);
		String url = u.optString("avatar");
		// The same URL must then be saved locally as imgUrl.
		AppRun.waitFor(() -> url.equals(LocationDatas.getShare(app, "imgUrl")));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());

		self.findViewById(R.id.grxx_img_touxiang).performClick();
		Intent show = AppRun.nextStarted();
		// Tapping the avatar opens the large view with the stored URL as its url extra.
		assertEquals(url, show.getStringExtra("url"));
		ShowImageActivity image = AppRun.open(show);
		assertEquals("图片加载中!", ShadowToast.getTextOfLatestToast());
		ImageView big = (ImageView) image.findViewById(R.id.show_image_img);
		// The image appears later, so the test waits for a drawable instead of asserting at once.
		AppRun.waitFor(() -> big.getDrawable() != null);
	}

	/** A 1×1 PNG. */
	private static final byte[] PNG = java.util.Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");

	@Test
	public void signUpRefusesEmptyFieldsTakenNameAndWrongCode() {
		Store.addUser("zhang", "pw1234", "13800000001", "1");
		SignUpActivity s = signUp();
		// An empty form fails on the phone check first.
		s.findViewById(R.id.btn_signup).performClick();
		assertEquals("请填写手机号码!", ShadowToast.getTextOfLatestToast());
		// A four-digit number is refused before any code is requested.
		type(s, R.id.signup_phone, "1390");
		s.findViewById(R.id.signup_yanzhengma).performClick();
		assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());

		String code = fillSignUp(s, "zhang", "13900000002");
		// Moving focus from the name field to the phone field is what raises the taken-name toast
		// here.
		s.findViewById(R.id.signup_username).requestFocus();
		s.findViewById(R.id.signup_phone).requestFocus();
		toast("用户名已存在");
		type(s, R.id.signup_edit_yanzheng, code);
		// Clears the earlier toast, so the next wait can succeed only on a new one from the
		// sign-up click.
		ShadowToast.reset();
		s.findViewById(R.id.btn_signup).performClick();
		toast("用户名已存在");

		type(s, R.id.signup_username, "li");
		// Picks a code that surely differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(s, R.id.signup_edit_yanzheng, code.equals("000000") ? "111111" : "000000");
		s.findViewById(R.id.btn_signup).performClick();
		toast("验证码错误");
		// With the two passwords now different, the mismatch message is asserted at once, without
		// a wait.
		type(s, R.id.signup_edit_passwored_again, "secret2");
		s.findViewById(R.id.btn_signup).performClick();
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
		assertFalse(s.isFinishing());
		// Only the seeded zhang exists, so none of the failed attempts created a user.
		assertEquals(1, Store.rows("users").size());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		Store.addUser("zhang", "pw1234", "13800000001", "1");
		LoginActivity login = login("zhang", "");
		assertEquals("用户名密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "wrong1");
		login.findViewById(R.id.login_done).performClick();
		// The wrong-password reply comes later, so the toast is awaited.
		toast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("", LocationDatas.getShare(app, "user_token"));
	}

	@Test
	public void recoveryRefusesUnknownNameWrongCodeAndBadPasswords() {
		loggedIn();
		LocationDatas.clearShare(app);
		main().findViewById(R.id.title_denglu).performClick();
		next(LoginActivity.class).findViewById(R.id.login_forget).performClick();
		FindPasswordNew one = next(FindPasswordNew.class);
		one.findViewById(R.id.find_p_next).performClick();
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
		type(one, R.id.find_username, "nobody");
		one.findViewById(R.id.find_p_next).performClick();
		toast("用户不存在");
		// An unknown user must not move on to step two.
		assertNull(AppRun.nextStarted());

		FindPasswordTwoActivity two = recoverStepTwo("zhang");
		String code = Store.lastCode("13800000001");
		// The same trick as in sign-up: a code that is certain to differ from the real one.
		type(two, R.id.find2_write, code.equals("000000") ? "111111" : "000000");
		two.findViewById(R.id.find2_next).performClick();
		toast("验证码错误");
		assertNull(AppRun.nextStarted());
		type(two, R.id.find2_write, code);
		two.findViewById(R.id.find2_next).performClick();
		AppRun.waitFor(() -> shadowOf(two).peekNextStartedActivity() != null);
		FindPasswordThreeActivity three = next(FindPasswordThreeActivity.class);
		three.findViewById(R.id.find3_done).performClick();
		assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
		type(three, R.id.find3_first, "short");
		type(three, R.id.find3_again, "short");
		three.findViewById(R.id.find3_done).performClick();
		assertEquals("密码不能小于六位!", ShadowToast.getTextOfLatestToast());
		type(three, R.id.find3_again, "newpass2");
		type(three, R.id.find3_first, "newpass1");
		three.findViewById(R.id.find3_done).performClick();
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
		assertFalse(three.isFinishing());
		assertEquals("pw1234", user("zhang").optString("password"));
	}

	@Test
	public void changePasswordRefusesShortMismatchedAndWrongOld() {
		JSONObject u = loggedIn();
		selfMessage().findViewById(R.id.grxx_mima).performClick();
		ChangePassword change = next(ChangePassword.class);
		type(change, R.id.change_old, "bad");
		type(change, R.id.change_new, "abc");
		type(change, R.id.change_again, "abc");
		change.findViewById(R.id.change_done).performClick();
		// Length is checked before the mismatch and before the old password, so the wrong old
		// password is not reported yet.
		assertEquals("密码不能小于六位", ShadowToast.getTextOfLatestToast());
		type(change, R.id.change_again, "changed2");
		type(change, R.id.change_new, "changed1");
		change.findViewById(R.id.change_done).performClick();
		assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
		// New and repeated now match, so only the wrong old password is left to be refused.
		type(change, R.id.change_new, "changed2");
		change.findViewById(R.id.change_done).performClick();
		toast("原密码错误");
		assertEquals("pw1234", u.optString("password"));
	}
}
