/*
 * Drives the app's three verification screens and its share screen end to end under Robolectric.
 * Each test logs a user in with a role, opens the "mine" tab and clicks through to the screen that
 * role gets. Helpers fill EditTexts, answer the picture chooser with a generated PNG, accept the
 * terms and submit. The test then checks the returned user record, fetches each stored picture
 * over HTTP, and reopens the screen to see the saved values come back. Calls must go in order:
 * loggedIn sets main and user, which every later helper and assertion reads.
 */
package com.et.wochegang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.et.wochegang.activity.MainActivity;
import com.et.wochegang.activity.RenZhengCompnay;
import com.et.wochegang.activity.RenZhengOnePeople;
import com.et.wochegang.activity.RenZhengWuLiu;
import com.et.wochegang.activity.SelfMessageActivity;
import com.et.wochegang.activity.ShowImageActivity;
import com.et.wochegang.activity.TuiguangActivity;
import com.et.wochegang.activity.Xieyi;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.server.Store;

/** Verification as a person, a goods-owner company or a logistics company; sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {
	/**
	 * Used to write the local "role" preference through LocationDatas.setShare, which changes
	 * which verification screen the same wd_renzheng entry opens without logging in again.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	/**
	 * Record returned by keepLogin; after a submission the tests read its verify_* and firm_* keys
	 * and expect them to hold what the server stored.
	 */
	private JSONObject user;

	@Before
	public void setUp() {
		// Runs before every test, so each test's loggedIn starts from the server state this call
		// sets up.
		AppRun.freshServer();
	}

	/** Logged in as LoginActivity stores it, on the "mine" tab. */
	private void loggedIn(String role) {
		// The role string picks the screen: "5" opens RenZhengOnePeople, "2" RenZhengCompnay and
		// "3" RenZhengWuLiu, as the tests below expect.
		user = AppRun.keepLogin(Store.addUser("zhang", "pw1234", "13800000001", role));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_wd).performClick();
		// The tab's views are waited for because every test then clicks wd_renzheng, wd_touxiang
		// or wd_tuiguang, which live on that tab.
		AppRun.waitFor(() -> main.findViewById(R.id.wd_renzheng) != null);
	}

	/** Opens the screen the click starts and waits for its loading dialog to close. */
	private <T extends Activity> T openLoaded(View entry) {
		// Remembering the dialog shown before the click lets the wait tell the new screen's
		// loading dialog from an older, already closed one, which would otherwise end the wait at
		// once; while no dialog exists both are null, so the && stops before d.isShowing().
		Dialog before = ShadowDialog.getLatestDialog();
		entry.performClick();
		// T is taken from the caller's variable type, so a click that opens a different screen
		// fails with a ClassCastException at the caller's assignment.
		T a = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != before && !d.isShowing();
		});
		return a;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks a picture as SelectPicActivity returns it. */
	private static void pick(Activity a, int upId, int color) throws Exception {
		a.findViewById(upId).performClick();
		Intent select = AppRun.nextStarted();
		assertEquals(SelectPicActivity.class.getName(), select.getComponent().getClassName());
		// 40x30 image with one coloured pixel per column; the row i % 30 wraps, so column 35 lands
		// on row 5, and the colour argument makes each picked picture differ.
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 40; i++) {
			img.setRGB(i, i % 30, color);
		}
		File f = File.createTempFile("pic", ".png");
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		shadowOf(a).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("photo_path", f.getPath()));
	}

	/** Agrees to the terms (opening them once), submits and waits for the answer. */
	private void submit(Activity a, int boxId, int termsId, int doneId) {
		// The terms link must open Xieyi before the box is ticked, so a broken link fails here
		// rather than at submission.
		a.findViewById(termsId).performClick();
		assertEquals(Xieyi.class.getName(), AppRun.nextStarted().getComponent().getClassName());
		((CheckBox) a.findViewById(boxId)).setChecked(true);
		// Clearing toasts first makes the wait end only on the toast this submission produces, not
		// on one left from picking or loading.
		ShadowToast.reset();
		a.findViewById(doneId).performClick();
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The stored picture the server sends back at url. */
	private static byte[] fetch(String url) throws Exception {
		// Picture fields hold absolute URLs; the message shows the bad value if one does not.
		assertTrue(url, url.startsWith("http://"));
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/**
	 * A successful verification sets the kind flag to "2" (it stays "0" when refused); each named
	 * picture field must fetch non-empty bytes, and the profile screen opened from the avatar must
	 * show "已认证".
	 */
	private void assertVerified(String kind, String... pictures) throws Exception {
		assertEquals("2", user.getString(kind));
		for (String p : pictures) {
			assertTrue(p, fetch(user.getString(p)).length > 0);
		}
		main.findViewById(R.id.wd_touxiang).performClick();
		SelfMessageActivity self = AppRun.open(AppRun.nextStarted());
		AppRun.waitFor(() -> "已认证".equals(text(self, R.id.self_rz)));
	}

	@Test
	public void personVerificationSendsFieldsAndPicturesAndReadsThemBack() throws Exception {
		loggedIn("5");
		RenZhengOnePeople a = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(a, R.id.wyrz_geren_name, "张三");
		type(a, R.id.wyrz_geren_phone, "13800000002");
		type(a, R.id.wyrz_geren_jiashi, "JS123");
		type(a, R.id.wyrz_geren_idcard, "110101199001011234");
		type(a, R.id.wyrz_geren_xingshi, "XS456");
		pick(a, R.id.wyrz_geren_jiashi_up, 0xff0000);
		pick(a, R.id.wyrz_geren_idcard_up, 0x00ff00);
		pick(a, R.id.wyrz_geren_xingshi_up, 0x0000ff);
		submit(a, R.id.wyrz_person_checkbox, R.id.wyrz_person_xieyi, R.id.wyrz_person_done);
		// A successful submission closes the screen.
		assertTrue(a.isFinishing());
		// Joining the five fields with "|" makes one failing assertion show every mismatch at
		// once.
		assertEquals("张三|13800000002|JS123|110101199001011234|XS456", user.getString("firm_ren") + "|"
				+ user.getString("firm_phone") + "|" + user.getString("firm_jszh") + "|"
				+ user.getString("firm_id_card") + "|" + user.getString("firm_driving"));
		assertVerified("verify_person", "firm_jsz", "firm_id_card_scan", "firm_driving_img");

		// Reopening loads the saved record back; image_gr2 being visible shows a stored picture is
		// displayed.
		RenZhengOnePeople again = openLoaded(main.findViewById(R.id.wd_renzheng));
		assertEquals("张三", text(again, R.id.wyrz_geren_name));
		assertEquals("XS456", text(again, R.id.wyrz_geren_xingshi));
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_gr2).getVisibility());
	}

	@Test
	public void goodsOwnerVerificationSendsFieldsAndPicturesAndReadsThemBack() throws Exception {
		loggedIn("2");
		RenZhengCompnay a = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(a, R.id.qiye_people, "李四");
		type(a, R.id.qiye_phone, "13800000003");
		type(a, R.id.qiye_name, "四海货运");
		type(a, R.id.qiye_address, "北京市朝阳区");
		type(a, R.id.qiye_yingye, "YY789");
		type(a, R.id.qiye_zuzhi, "ZZ012");
		pick(a, R.id.qiye_up_yingye, 0xff0000);
		pick(a, R.id.qiye_up_zuzhi, 0x00ff00);
		// Tapping a picked picture's preview must open ShowImageActivity with a non-empty "path"
		// extra.
		for (int picked : new int[] { R.id.image_qy1, R.id.image_qy2 }) {
			a.findViewById(picked).performClick();
			Intent shown = AppRun.nextStarted();
			assertEquals(ShowImageActivity.class.getName(), shown.getComponent().getClassName());
			assertTrue(shown.getStringExtra("path").length() > 0);
		}
		submit(a, R.id.wyrz_company_checkbox, R.id.wyrz_company_xieyi, R.id.wyrz_company_done);
		assertTrue(a.isFinishing());
		assertEquals("四海货运", user.getString("firm_name"));
		assertEquals("ZZ012", user.getString("firm_authenticode_number"));
		assertVerified("verify_goods_owner", "firm_license", "firm_authenticode");

		RenZhengCompnay again = openLoaded(main.findViewById(R.id.wd_renzheng));
		assertEquals("李四", text(again, R.id.qiye_people));
		assertEquals("YY789", text(again, R.id.qiye_yingye));
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_qy2).getVisibility());
	}

	@Test
	public void logisticsCompanyVerificationSendsFieldsAndPicturesAndReadsThemBack() throws Exception {
		loggedIn("3");
		RenZhengWuLiu a = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(a, R.id.wuliu_name, "五洲物流");
		type(a, R.id.wuliu_people, "王五");
		type(a, R.id.wuliu_phone, "13800000004");
		type(a, R.id.wuliu_address, "上海市浦东新区");
		type(a, R.id.wuliu_yingye, "YY111");
		type(a, R.id.wuliu_zuzhi, "ZZ222");
		type(a, R.id.wuliu_daolu, "DL333");
		pick(a, R.id.wuliu_up_yingye, 0xff0000);
		pick(a, R.id.wuliu_up_zuzhi, 0x00ff00);
		pick(a, R.id.wuliu_up_daolu, 0x0000ff);
		submit(a, R.id.wyrz_wuliu_checkbox, R.id.wyrz_wuliu_xieyi, R.id.wyrz_wuliu_done);
		assertTrue(a.isFinishing());
		assertEquals("王五", user.getString("firm_ren"));
		assertEquals("DL333", user.getString("firm_ysxkz_number"));
		assertVerified("verify_transport", "firm_license", "firm_authenticode", "firm_ysxkz");

		RenZhengWuLiu again = openLoaded(main.findViewById(R.id.wd_renzheng));
		assertEquals("五洲物流", text(again, R.id.wuliu_name));
		assertEquals("ZZ222", text(again, R.id.wuliu_zuzhi));
		assertEquals(View.VISIBLE, again.findViewById(R.id.image_wl3).getVisibility());
	}

	@Test
	public void sharingHandsTheDownloadPageToWeChatAndShowsWeiboResults() throws Exception {
		loggedIn("2");
		main.findViewById(R.id.wd_tuiguang).performClick();
		ActivityController<TuiguangActivity> c = Robolectric.buildActivity(TuiguangActivity.class,
				AppRun.nextStarted()).setup();
		TuiguangActivity a = c.get();
		// Clearing the log makes the count below include only the two share clicks.
		ShadowLog.clear();
		a.findViewById(R.id.share_wx).performClick();
		a.findViewById(R.id.share_wxhy).performClick();
		// Each of share_wx and share_wxhy logs one WXAPI line; the second, from share_wxhy, must
		// name the moments.
		assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
		String sent = ShadowLog.getLogsForTag("WXAPI").get(1).msg;
		assertTrue(sent, sent.contains("moments"));
		String link = sent.substring(sent.indexOf("http://"));
		assertTrue(link, link.endsWith("index.php?a=safari"));
		String page = new String(fetch(link), "UTF-8");
		// The first href=" on the page holds the apk link: for <a href="X">下载 the +6 skips href="
		// and the end stops before ">下载, leaving X.
		String apk = page.substring(page.indexOf("href=\"") + 6, page.indexOf("\">下载"));
		assertEquals("stand-in apk", new String(fetch(apk), "UTF-8"));

		String[] shown = { "分享成功", "取消分享", "分享失败Error Message: 网络错误" };
		// Each intent carries a Weibo result into onNewIntent: code 0 shows success, 1 cancelled,
		// 2 failure with "Error Message: " and the message appended.
		for (int code = 0; code < 3; code++) {
			c.newIntent(new Intent().putExtra("weibo_share_err_code", code)
					.putExtra("weibo_share_err_msg", "网络错误"));
			assertEquals(shown[code], ShadowToast.getTextOfLatestToast());
		}
		a.findViewById(R.id.share_wb).performClick();
		assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingFieldsAndPicturesAreRefusedBeforeSending() throws Exception {
		loggedIn("5");
		RenZhengOnePeople p = openLoaded(main.findViewById(R.id.wd_renzheng));
		((CheckBox) p.findViewById(R.id.wyrz_person_checkbox)).setChecked(true);
		// Step i types steps[i][0] into fields[i], submits and expects the toast steps[i][1]; step
		// 0 types nothing (fields[0] is unused), and at i = 2 the seven-digit "1380000" gives the
		// wrong-number refusal.
		String[][] steps = { { "", "请填写姓名!" }, { "张三", "请填写手机号!" }, { "1380000", "请填写正确手机号!" },
				{ "13800000002", "请填写驾驶证号!" }, { "JS123", "请上传驾驶证照片!" }, { "jsz", "请上传行驶证照片!" } };
		int[] fields = { 0, R.id.wyrz_geren_name, R.id.wyrz_geren_phone, R.id.wyrz_geren_phone,
				R.id.wyrz_geren_jiashi, R.id.wyrz_geren_jiashi_up };
		for (int i = 0; i < steps.length; i++) {
			// The last step picks the driving-licence picture instead of typing, leaving only the
			// vehicle-licence picture missing.
			if (i == 5) {
				pick(p, fields[i], 0xff0000);
			} else if (i > 0) {
				type(p, fields[i], steps[i][0]);
			}
			p.findViewById(R.id.wyrz_person_done).performClick();
			assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
		}
		// 行驶证选了一个读不出的文件：说出来，也不拿驾驶证的照片顶上
		File notPicture = File.createTempFile("pic", ".png");
		notPicture.deleteOnExit();
		Files.write(notPicture.toPath(), "not a picture".getBytes());
		ShadowBitmapFactory.setAllowInvalidImageData(false); // 像手机上一样，不是图片的文件解不出图
		p.findViewById(R.id.wyrz_geren_xingshi_up).performClick();
		shadowOf(p).receiveResult(AppRun.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", notPicture.getPath()));
		assertEquals("未找到图片!", ShadowToast.getTextOfLatestToast());
		// Cleared so the next assertion passes only if the submission itself raises the refusal
		// toast.
		ShadowToast.reset();
		p.findViewById(R.id.wyrz_person_done).performClick();
		assertEquals("请上传行驶证照片!", ShadowToast.getTextOfLatestToast());

		// Switching the local role to "2" makes the same entry open the goods-owner screen for the
		// same user.
		LocationDatas.setShare(app, "role", "2");
		RenZhengCompnay c = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(c, R.id.qiye_people, "李四");
		type(c, R.id.qiye_phone, "13800000003");
		type(c, R.id.qiye_name, "四海货运");
		type(c, R.id.qiye_address, "北京市朝阳区");
		type(c, R.id.qiye_yingye, "YY789");
		pick(c, R.id.qiye_up_zuzhi, 0x00ff00);
		c.findViewById(R.id.qiye_up_yingye).performClick();
		// A non-picture file for the licence must leave that picture missing even though the other
		// picture was picked.
		shadowOf(c).receiveResult(AppRun.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra("photo_path", notPicture.getPath()));
		c.findViewById(R.id.wyrz_company_done).performClick();
		assertEquals("请上传营业执照!", ShadowToast.getTextOfLatestToast());

		LocationDatas.setShare(app, "role", "3");
		RenZhengWuLiu w = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(w, R.id.wuliu_name, "五洲物流");
		w.findViewById(R.id.wyrz_wuliu_done).performClick();
		assertEquals("请填写法人代表!", ShadowToast.getTextOfLatestToast());
		// Every refusal above stayed local: all three verify flags are still "0".
		assertEquals("000", user.getString("verify_person") + user.getString("verify_goods_owner")
				+ user.getString("verify_transport"));
	}

	@Test
	public void serverRefusalsAreShownAndTheScreenStays() throws Exception {
		loggedIn("3");
		RenZhengWuLiu w = openLoaded(main.findViewById(R.id.wd_renzheng));
		type(w, R.id.wuliu_name, "五洲物流");
		type(w, R.id.wuliu_people, "王五");
		// The toast expected below differs from the local "请填写正确手机号!", which shows this number is
		// refused by the server's answer rather than before sending.
		type(w, R.id.wuliu_phone, "23800000004");
		type(w, R.id.wuliu_address, "上海市浦东新区");
		type(w, R.id.wuliu_yingye, "YY111");
		pick(w, R.id.wuliu_up_yingye, 0xff0000);
		submit(w, R.id.wyrz_wuliu_checkbox, R.id.wyrz_wuliu_xieyi, R.id.wyrz_wuliu_done);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertTrue(!w.isFinishing());
		assertEquals("0", user.getString("verify_transport"));

		// Changing the token in the user record leaves the app's stored token out of date, so the
		// test expects loading to be refused with "请重新登录" and no saved field to be filled in.
		user.put("user_token", "other");
		ShadowToast.reset();
		RenZhengWuLiu again = openLoaded(main.findViewById(R.id.wd_renzheng));
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(again, R.id.wuliu_name));
	}
}
