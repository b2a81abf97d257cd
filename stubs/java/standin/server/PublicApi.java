/*
 * 应用服务器的替身（stand-in for the app's server）：Public/* 和 Push/* 动作——
 * 登录、注册、验证码、找回密码、轮播图、最新版本、推送设备登记。
 */
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;
import static standin.server.StandInServer.relogin;

import org.json.JSONArray;
import org.json.JSONObject;

final class PublicApi {

	private PublicApi() {
	}

	static void register() {
		StandInServer.on("Public", "login", PublicApi::login);
		StandInServer.on("Public", "getSlides", PublicApi::getSlides);
		StandInServer.on("Public", "getLastVersion", PublicApi::getLastVersion);
		StandInServer.on("Public", "checkUsernameisExist", PublicApi::checkUsernameisExist);
		StandInServer.on("Public", "sendPhoneVerifyCode", PublicApi::sendPhoneVerifyCode);
		StandInServer.on("Public", "sendMobileCode", PublicApi::sendMobileCode);
		StandInServer.on("Public", "checkVerifyCode", PublicApi::checkVerifyCode);
		StandInServer.on("Public", "register", PublicApi::register);
		StandInServer.on("Public", "logout", PublicApi::logout);
		StandInServer.on("Public", "getUserInfoByUsername", PublicApi::getUserInfoByUsername);
		StandInServer.on("Public", "resetPassword", PublicApi::resetPassword);
		StandInServer.on("Push", "updateDeviceInfo", PublicApi::updateDeviceInfo);
	}

	/** 登录和注册回给应用的用户资料 */
	static JSONObject userData(JSONObject u) {
		return Store.row("id", u.optString("id"), "user_name", u.optString("user_name"),
				"phone", u.optString("phone"), "role", u.optString("role"),
				"score", u.optString("score"), "user_token", u.optString("user_token"),
				"avatar", u.optString("avatar"));
	}

	static JSONObject userByPhone(String phone) {
		return Store.findBy("users", "phone", phone);
	}

	private static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static JSONObject login(Request req) {
		String name = req.text("username");
		String password = req.param("password");
		if (name.length() == 0 || password == null || password.length() == 0) {
			return fail("用户名密码不能为空");
		}
		JSONObject u = Store.findBy("users", "user_name", name);
		if (u == null) {
			u = userByPhone(name);
		}
		if (u == null || !password.equals(u.optString("password"))) {
			return fail("用户名或密码错误");
		}
		Store.set(u, "last_login", Store.now());
		req.startSession(u);
		return ok(userData(u), "登录成功");
	}

	private static JSONObject getSlides(Request req) {
		JSONArray data = new JSONArray();
		for (JSONObject s : Store.rows("slides")) {
			data.put(Store.row("id", s.optString("id"), "title", s.optString("title"),
					"custom_img", s.optString("custom_img")));
		}
		return ok(data);
	}

	private static JSONObject getLastVersion(Request req) {
		java.util.List<JSONObject> versions = Store.rows("versions");
		if (versions.isEmpty()) {
			return fail("暂无版本信息");
		}
		JSONObject v = versions.get(versions.size() - 1);
		return ok(Store.row("version", v.optString("version"), "url", v.optString("url"),
				"content", v.optString("content")));
	}

	private static JSONObject checkUsernameisExist(Request req) {
		String name = req.text("username");
		if (name.length() == 0) {
			return fail("请填写用户名");
		}
		if (Store.findBy("users", "user_name", name) != null) {
			return fail("用户名已存在");
		}
		return ok("", "用户名可以使用");
	}

	/** msg_type 1 找回密码（手机号须已注册），否则注册（手机号须未注册） */
	private static JSONObject sendCode(Request req, String kind, String info) {
		String phone = req.text("phone");
		if (!isPhone(phone)) {
			return fail("请输入正确的手机号码");
		}
		boolean registered = userByPhone(phone) != null;
		if ("1".equals(req.text("msg_type"))) {
			if (!registered) {
				return fail("该手机号未注册");
			}
		} else if (registered) {
			return fail("该手机号已注册");
		}
		Store.issueCode(phone, kind);
		return ok("", info);
	}

	private static JSONObject sendPhoneVerifyCode(Request req) {
		return sendCode(req, "短信", "验证码已发送,请注意查收");
	}

	private static JSONObject sendMobileCode(Request req) {
		return sendCode(req, "语音", "语音验证码已发送,请注意接听");
	}

	private static JSONObject checkVerifyCode(Request req) {
		String phone = req.text("phone");
		String code = req.text("verify_code");
		if (code.length() == 0 || !code.equals(Store.lastCode(phone))) {
			return fail("验证码错误");
		}
		JSONObject u = userByPhone(phone);
		if (u == null) {
			return fail("该手机号未注册");
		}
		Store.useCode(phone);
		return ok(Store.newResetCode(u.optString("id")), "验证成功");
	}

	private static JSONObject register(Request req) {
		String name = req.text("username");
		String phone = req.text("phone");
		String password = req.text("password");
		String code = req.text("verify");
		if (name.length() == 0) {
			return fail("请填写用户名");
		}
		if (Store.findBy("users", "user_name", name) != null) {
			return fail("用户名已存在");
		}
		if (!isPhone(phone)) {
			return fail("请输入正确的手机号码");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (code.length() == 0 || !code.equals(Store.lastCode(phone))) {
			return fail("验证码错误");
		}
		if (password.length() < 6) {
			return fail("密码不能小于六位");
		}
		if (!password.equals(req.text("re_password"))) {
			return fail("两次密码不一致");
		}
		String role = req.text("role");
		if (!role.matches("[1235]")) {
			return fail("请选择用户类型");
		}
		Store.useCode(phone);
		JSONObject u = Store.addUser(name, password, phone, role);
		Store.set(u, "promoter", req.text("promoter"));
		Store.set(u, "device_id", req.text("device_id"));
		Store.set(u, "platform", req.text("platform"));
		req.startSession(u);
		return ok(userData(u), "注册成功");
	}

	private static JSONObject updateDeviceInfo(Request req) {
		JSONObject u = req.user();
		if (u == null) {
			return relogin();
		}
		Store.set(u, "channel_id", req.text("channel_id"));
		Store.set(u, "push_user_id", req.text("user_id"));
		return ok("", "设备信息已更新");
	}

	private static JSONObject logout(Request req) {
		JSONObject u = req.user();
		if (u != null) {
			// 不再向这台设备推送
			Store.set(u, "channel_id", "");
			Store.set(u, "push_user_id", "");
		}
		req.endSession();
		return ok("", "已退出登录");
	}

	private static JSONObject getUserInfoByUsername(Request req) {
		JSONObject u = Store.findBy("users", "user_name", req.text("username"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok(Store.row("id", u.optString("id"), "user_name", u.optString("user_name"),
				"phone", u.optString("phone")));
	}

	private static JSONObject resetPassword(Request req) {
		String id = req.text("id");
		String password = req.text("password");
		JSONObject u = Store.find("users", id);
		if (u == null) {
			return fail("用户不存在");
		}
		if (password.length() < 6) {
			return fail("密码不能小于六位");
		}
		if (!password.equals(req.text("re_password"))) {
			return fail("两次密码不一致");
		}
		if (!Store.useResetCode(req.text("reset_code"), id)) {
			return fail("验证已失效,请重新获取验证码");
		}
		Store.set(u, "password", password);
		return ok("", "密码重置成功");
	}
}
